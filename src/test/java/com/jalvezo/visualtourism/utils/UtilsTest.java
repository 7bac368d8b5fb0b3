/*
 * Checks Utils against hand-built inputs under Robolectric, which runs with the plain Application
 * class in place of whatever the manifest names, and ShadowToast records every toast that
 * formatError shows. getUrl is checked against a prefix added to the shared static Config.urlMap
 * for the length of one test. parseOutData and getResponseType are checked against literal GraphQL
 * reply JSON. formatError is checked against VolleyErrors that do or do not carry a response body.
 */
package com.jalvezo.visualtourism.utils;

import android.app.Application;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of Utils that every request and screen rests on: media URLs, reading the reply of a
 * GraphQL request, and showing its error.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class UtilsTest {

    @Test
    public void getUrlResolvesStoredPathsByTheirPrefix() {
        Config.urlMap.put("zz", "media.test:8080/");
        try {
            // Null and empty input both give an empty string rather than an exception.
            assertEquals("", Utils.getUrl(null));
            assertEquals("", Utils.getUrl(""));
            // A known prefix becomes an https URL on the mapped host.
            assertEquals("https://media.test:8080/video/u1/a.mp4", Utils.getUrl("zz:/video/u1/a.mp4"));
            // The frame-grab suffix survives, whether added before or after.
            assertEquals(Utils.getUrl("zz:/v.mp4") + "?vframe/jpg/offset/0", Utils.getUrl("zz:/v.mp4?vframe/jpg/offset/0"));
            // Full URLs and unknown prefixes pass unchanged.
            assertEquals("http://127.0.0.1:8080/f/x.mp4", Utils.getUrl("http://127.0.0.1:8080/f/x.mp4"));
            assertEquals("yy:/video/a.mp4", Utils.getUrl("yy:/video/a.mp4"));
        } finally {
            // Config.urlMap is static and shared, so the test prefix is removed even when an
            // assertion fails, and later tests see the map as it was.
            Config.urlMap.remove("zz");
        }
    }

    @Test
    public void parseOutDataReturnsTheNamespaceOrTheWholeReply() throws Exception {
        // The result is compared with the string form of the inner object, so parseOutData returns
        // data.userQuery serialized, not the JSONObject itself.
        JSONObject reply = new JSONObject("{\"data\":{\"userQuery\":{\"viewer\":{\"id\":\"u1\"}}}}");
        assertEquals(new JSONObject("{\"viewer\":{\"id\":\"u1\"}}").toString(),
                Utils.parseOutData("userQuery", reply));

        JSONObject otherNamespace = new JSONObject("{\"data\":{\"videoQuery\":{}}}");
        // When data lacks the namespace asked for, the whole reply comes back serialized rather
        // than an empty object.
        assertEquals(otherNamespace.toString(), Utils.parseOutData("userQuery", otherNamespace));

        JSONObject noData = new JSONObject("{\"errors\":[{\"message\":\"x\"}]}");
        // The same fallback applies when data is missing or is JSON null.
        assertEquals(noData.toString(), Utils.parseOutData("userQuery", noData));

        JSONObject nullData = new JSONObject("{\"data\":null}");
        assertEquals(nullData.toString(), Utils.parseOutData("userQuery", nullData));
    }

    @Test
    public void getResponseTypeChecksOnlyTheKindOfTheField() throws Exception {
        // One namespace holds a field of each JSON kind, including an explicit null, so that each
        // kind can be checked against each type constant.
        JSONObject reply = new JSONObject("{\"data\":{\"ns\":{"
                + "\"obj\":{\"id\":\"1\"},\"arr\":[],\"yes\":true,\"no\":false,\"text\":\"maybe\",\"none\":null}}}");

        assertTrue(Utils.getResponseType("ns", "obj", reply, Config.OBJ_TYPE));
        assertFalse(Utils.getResponseType("ns", "arr", reply, Config.OBJ_TYPE));
        // An explicit JSON null does not count as an object.
        assertFalse(Utils.getResponseType("ns", "none", reply, Config.OBJ_TYPE));
        assertFalse(Utils.getResponseType("ns", "missing", reply, Config.OBJ_TYPE));
        // A namespace that is not in data gives false rather than an exception.
        assertFalse(Utils.getResponseType("other", "obj", reply, Config.OBJ_TYPE));

        assertTrue(Utils.getResponseType("ns", "arr", reply, Config.ARR_TYPE));
        assertFalse(Utils.getResponseType("ns", "obj", reply, Config.ARR_TYPE));
        assertFalse(Utils.getResponseType("ns", "none", reply, Config.ARR_TYPE));

        // BOL_TYPE asks only whether a boolean is there: false counts as well as true.
        assertTrue(Utils.getResponseType("ns", "yes", reply, Config.BOL_TYPE));
        assertTrue(Utils.getResponseType("ns", "no", reply, Config.BOL_TYPE));
        assertFalse(Utils.getResponseType("ns", "text", reply, Config.BOL_TYPE));
        assertFalse(Utils.getResponseType("ns", "none", reply, Config.BOL_TYPE));
        assertFalse(Utils.getResponseType("ns", "missing", reply, Config.BOL_TYPE));

        // A reply without data, and an unknown kind, give false.
        assertFalse(Utils.getResponseType("ns", "obj", new JSONObject("{\"errors\":[]}"), Config.OBJ_TYPE));
        assertFalse(Utils.getResponseType("ns", "obj", reply, 0));
    }

    @Test
    public void formatErrorToastsTheMessageOfASingleError() {
        // Toasts shown with this context are recorded, so ShadowToast can report their text and
        // count.
        Application app = RuntimeEnvironment.getApplication();

        Utils.formatError(errorWithBody("{\"errors\":[{\"message\":\"手机号格式错误\"}]}"), app);
        // A single error is shown with its message text unchanged.
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        Utils.formatError(errorWithBody("{\"errors\":[{\"message\":\"a\"},{\"message\":\"b\"}]}"), app);
        // Two errors still show a toast, which brings the count to 2, but its text is empty and
        // the messages are not joined.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        // No errors, a body that is not JSON, and no response at all show nothing.
        Utils.formatError(errorWithBody("{\"errors\":[]}"), app);
        Utils.formatError(errorWithBody("<html>Bad Gateway</html>"), app);
        // A VolleyError built from a message alone has no network response.
        Utils.formatError(new VolleyError("timeout"), app);
        // The count is still 2 from the calls above, so none of these three cases showed a toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * This builds a 400 response with no headers and no timing, whose data is the body as UTF-8
     * bytes, so formatError has only the body to read.
     */
    private static VolleyError errorWithBody(String body) {
        return new VolleyError(new NetworkResponse(400, body.getBytes(StandardCharsets.UTF_8), false, 0L,
                Collections.<Header>emptyList()));
    }
}
