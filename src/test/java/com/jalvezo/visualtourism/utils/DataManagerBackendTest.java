/*
 * Robolectric tests that call DataManager's request methods against a BackendServer running
 * in-process. For each test, Config.API_URL and Config.UPLOAD_HOST point at that server, and the
 * old values are put back afterwards. Every call goes through send, which hands both Volley
 * listeners to one Reply. Reply.await runs the main looper until a result arrives, and ok() or
 * error() then asserts which kind it was. Calls in one test share a session, so login and quit
 * change what later viewer calls return. upload drives the Qiniu UploadManager against the same
 * server and reads the stored bytes back.
 */
package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalvezo.appsdk.Appsdk;
import com.jalvezo.visualtourism.stub.server.BackendServer;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DataManager's own requests, sent with Volley to the backend stand-in started in-process on a
 * free port (the real MyApplication installs the cookie handler that carries the session).
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerBackendTest {
    private BackendServer server;
    private Context context;
    /**
     * The original Config values, saved so tearDown can restore the static fields for any code
     * that runs later.
     */
    private String apiUrl;
    private String uploadHost;

    /** A reply: the JSON of a 2xx, or the error of anything else. */
    private static final class Reply {
        /**
         * Both listeners write into this reference: a JSONObject on success, a VolleyError on
         * failure.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        JSONObject ok() {
            Object v = await();
            // An error becomes an AssertionError that carries the response body the server sent,
            // or the error itself when no response came back.
            if (v instanceof VolleyError) {
                VolleyError e = (VolleyError) v;
                throw new AssertionError("request failed: " + (e.networkResponse == null ? e
                        : new String(e.networkResponse.data, StandardCharsets.UTF_8)));
            }
            return (JSONObject) v;
        }

        VolleyError error() {
            Object v = await();
            assertTrue("expected an error, got " + v, v instanceof VolleyError);
            return (VolleyError) v;
        }

        Object await() {
            // Polls for up to 15 s. Each round runs the queued main-looper tasks, where Volley
            // delivers its callbacks, and then sleeps 10 ms.
            long end = System.currentTimeMillis() + 15000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // A null value after the deadline means neither listener fired.
            assertNotNull("no reply in time", value.get());
            return value.get();
        }
    }

    private interface Call {
        /**
         * Lets each test pass a lambda that forwards the two listeners to one DataManager method.
         */
        void send(com.android.volley.Response.Listener<JSONObject> ok, com.android.volley.Response.ErrorListener err);
    }

    private static Reply send(Call call) {
        Reply r = new Reply();
        // The type that ends up in the shared reference tells success from failure.
        call.send(r.value::set, r.value::set);
        return r;
    }

    private static JSONObject data(JSONObject reply, String ns) throws Exception {
        // Replies nest their result as data.<namespace>, for example data.userQuery.
        return reply.getJSONObject("data").getJSONObject(ns);
    }

    private static String message(VolleyError e) throws Exception {
        // Reads the first message of the errors array in the response body. It needs a
        // networkResponse, so it applies only to HTTP error replies.
        return new JSONObject(new String(e.networkResponse.data, StandardCharsets.UTF_8))
                .getJSONArray("errors").getJSONObject(0).getString("message");
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port; url() and uploadHost() then report the
        // addresses to use.
        server = BackendServer.start(0);
        apiUrl = Config.API_URL;
        uploadHost = Config.UPLOAD_HOST;
        Config.API_URL = server.url();
        Config.UPLOAD_HOST = server.uploadHost();
    }

    @After
    public void tearDown() {
        Config.API_URL = apiUrl;
        Config.UPLOAD_HOST = uploadHost;
        // The server is stopped only after the config has been restored.
        server.stop();
    }

    private JSONObject viewer() throws Exception {
        JSONObject r = send((ok, err) -> DataManager.getUserInfo(context, ok, err)).ok();
        // optJSONObject returns null both for an absent viewer and for a JSON null, and tests read
        // that null as "not logged in".
        return data(r, "userQuery").optJSONObject("viewer");
    }

    private void login(String phone) throws Exception {
        // The seeded accounts share the fixed password, and a successful login returns an auth
        // object.
        JSONObject r = send((ok, err) -> DataManager.login(context, "+86:" + phone, "123456", ok, err)).ok();
        assertNotNull(data(r, "userQuery").getJSONObject("auth"));
    }

    @Test
    public void passwordLoginSetsTheSessionAndQuitEndsIt() throws Exception {
        // The test starts with no session.
        assertTrue(viewer() == null);

        // A wrong password gets a 400 with the message shown.
        VolleyError wrong = send((ok, err) -> DataManager.login(context, "+86:13800000001", "bad", ok, err)).error();
        assertEquals(400, wrong.networkResponse.statusCode);
        assertEquals("账号或密码错误", message(wrong));

        JSONObject r = send((ok, err) -> DataManager.login(context, "+86:13800000001", "123456", ok, err)).ok();
        JSONObject auth = data(r, "userQuery").getJSONObject("auth");
        assertEquals("u1", auth.getString("id"));
        assertEquals("小鹿", auth.getString("fullName"));
        assertEquals(0, auth.getJSONObject("blackList").getJSONArray("list").length());
        assertEquals("u1", viewer().getString("id"));

        // quit ends the session, so viewer is null again.
        send((ok, err) -> DataManager.quit(context, ok, err)).ok();
        assertTrue(viewer() == null);
    }

    @Test
    public void smsLoginChecksTheCode() throws Exception {
        String mobile = "+86:13912345678";
        String ts = "2026-12-17T10:00:00.000+08:00";
        // authMobileCode sends a token computed from the mobile number and the timestamp. A
        // made-up token is refused with 400.
        VolleyError forged = send((ok, err) -> DataManager.authMobileCode(context, mobile, ts, "forged", ok, err)).error();
        assertEquals(400, forged.networkResponse.statusCode);

        // Appsdk.generateToken builds the matching token. The server then records a 4-digit code
        // that lastSmsCode reads back.
        send((ok, err) -> DataManager.authMobileCode(context, mobile, ts, Appsdk.generateToken(mobile, ts), ok, err)).ok();
        String code = server.lastSmsCode(mobile);
        assertEquals(4, code.length());

        // Picks a code that is sure to differ: when the real code is 0000, 1111 is used instead.
        String wrongCode = code.equals("0000") ? "1111" : "0000";
        VolleyError refused = send((ok, err) -> DataManager.authMobile(context, mobile, wrongCode, ok, err)).error();
        assertEquals("验证码错误", message(refused));
        assertTrue(viewer() == null);

        JSONObject r = send((ok, err) -> DataManager.authMobile(context, mobile, code, ok, err)).ok();
        JSONObject user = data(r, "userQuery").getJSONObject("authMobile");
        assertEquals(mobile, user.getJSONArray("identityList").getJSONObject(0).getString("name"));
        // An account signed in by code reports that it has no password, and its id becomes the
        // session's viewer.
        assertFalse(user.getBoolean("hasPassword"));
        assertEquals(user.getString("id"), viewer().getString("id"));
    }

    @Test
    public void feedPageAndFollowToggle() throws Exception {
        login("13800000001");
        JSONArray feed = data(send((ok, err) -> DataManager.getVideoList(context, 10, ok, err)).ok(), "videoQuery")
                .getJSONArray("aggregate");
        assertTrue(feed.length() > 0);
        // Every feed item is checked: none belongs to the viewer, its user object matches userId,
        // and its path lies under the server's /media/ directory.
        for (int i = 0; i < feed.length(); i++) {
            JSONObject v = feed.getJSONObject(i);
            assertFalse("own video in the feed", "u1".equals(v.getString("userId")));
            assertEquals(v.getString("userId"), v.getJSONObject("user").getString("id"));
            assertTrue(v.getString("path").startsWith(server.baseUrl() + "/media/"));
        }

        JSONObject before = data(send((ok, err) -> DataManager.getUserStatisticCount("u4", context, ok, err)).ok(),
                "userQuery").getJSONObject("user");
        assertFalse(before.getBoolean("followed"));
        // upsertFollow toggles. The first call follows and returns true, and the follower count
        // rises by one. The second call unfollows and returns false.
        JSONObject f = send((ok, err) -> DataManager.upsertFollow("u4", context, ok, err)).ok();
        assertTrue(data(f, "userMutation").getBoolean("upsertFollow"));
        JSONObject after = data(send((ok, err) -> DataManager.getUserStatisticCount("u4", context, ok, err)).ok(),
                "userQuery");
        assertEquals("u1", after.getJSONObject("viewer").getString("id"));
        assertTrue(after.getJSONObject("user").getBoolean("followed"));
        assertEquals(before.getJSONObject("followerList").getInt("count") + 1,
                after.getJSONObject("user").getJSONObject("followerList").getInt("count"));

        JSONObject unf = send((ok, err) -> DataManager.upsertFollow("u4", context, ok, err)).ok();
        assertFalse(data(unf, "userMutation").getBoolean("upsertFollow"));
    }

    @Test
    public void commentAndReplyToIt() throws Exception {
        login("13800000001");
        JSONObject c = data(send((ok, err) -> DataManager.addComment(context, "v2", "", "", "好美的洱海", ok, err)).ok(),
                "commentMutation").getJSONObject("addComment");
        // A top-level comment has an empty commentId; a reply's commentId is its parent's id.
        assertEquals("", c.getString("commentId"));
        String id = c.getString("id");

        // A second user replies to u1's comment.
        login("13800000002");
        JSONObject reply = data(send((ok, err) -> DataManager.addComment(context, "v2", id, "u1", "谢谢！", ok, err)).ok(),
                "commentMutation").getJSONObject("addComment");
        assertEquals(id, reply.getString("commentId"));
        assertEquals("u1", reply.getJSONObject("replyUser").getString("id"));

        // The page lists one top-level comment with its reply nested inside it. The video's
        // commentCount of 2 counts both.
        JSONObject page = data(send((ok, err) -> DataManager.getCommentByVideoId("v2", "", 10, "", 1, context, ok, err))
                .ok(), "commentQuery").getJSONObject("listByVideoId");
        assertEquals(1, page.getInt("count"));
        JSONObject top = page.getJSONArray("list").getJSONObject(0);
        assertEquals("好美的洱海", top.getString("text"));
        assertEquals(1, top.getJSONObject("replyList").getInt("count"));
        assertEquals("谢谢！", top.getJSONObject("replyList").getJSONArray("list").getJSONObject(0).getString("text"));

        JSONObject video = data(send((ok, err) -> DataManager.video(context, "v2", ok, err)).ok(), "videoQuery")
                .getJSONObject("video");
        assertEquals(2, video.getInt("commentCount"));
    }

    @Test
    public void uploadThenAddVideoShowsInTheUsersList() throws Exception {
        login("13800000001");
        // upToken returns the key, the upload token and the final public path for a file named
        // a.mp4.
        JSONObject t = data(send((ok, err) -> DataManager.upToken(context, "a.mp4", ok, err)).ok(), "userMutation")
                .getJSONObject("upToken");
        String path = t.getString("path");
        assertTrue(path.startsWith(server.baseUrl() + "/") && path.endsWith(".mp4"));

        byte[] bytes = "not really a video, but bytes all the same".getBytes(StandardCharsets.UTF_8);
        upload(new Configuration.Builder(), t, bytes);

        JSONObject added = send((ok, err) -> DataManager.addVideo(context, "湖边散步", path, "杭州", "", 360, 640,
                Arrays.asList("自然风光", "夜景"), ok, err)).ok();
        assertTrue(data(added, "videoMutation").getBoolean("addVideo"));

        JSONObject list = data(send((ok, err) -> DataManager.getUserVideoList("u1", "", 10, context, ok, err)).ok(),
                "userQuery").getJSONObject("user").getJSONObject("videoList");
        // The newest video comes first, so the one just added is element 0.
        JSONObject newest = list.getJSONArray("list").getJSONObject(0);
        assertEquals(path, newest.getString("path"));
        assertEquals("湖边散步", newest.getString("title"));
        assertEquals(640, newest.getJSONObject("videoSize").getInt("height"));
    }

    /** Uploads the bytes with the real Qiniu SDK to the upload host, then reads them back. */
    private void upload(Configuration.Builder config, JSONObject upToken, byte[] bytes) throws Exception {
        // Writes the bytes to a temp file and uploads them over plain http through a FixedZone
        // that points at the upload host. It waits up to 15 s, running the looper, for the
        // completion handler. It then checks the returned key and fetches path to compare every
        // byte served.
        File file = File.createTempFile("edited", ".mp4");
        Files.write(file.toPath(), bytes);
        UploadManager uploader = new UploadManager(config
                .zone(new FixedZone(new String[]{Config.UPLOAD_HOST})).useHttps(false).build());
        AtomicReference<ResponseInfo> info = new AtomicReference<>();
        AtomicReference<JSONObject> res = new AtomicReference<>();
        // The final null means default upload options.
        uploader.put(file.getPath(), upToken.getString("key"), upToken.getString("token"), (key, i, r) -> {
            res.set(r);
            info.set(i);
        }, null);
        long end = System.currentTimeMillis() + 15000;
        while (info.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("upload: " + info.get(), info.get() != null && info.get().isOK());
        assertEquals(upToken.getString("key"), res.get().getString("key"));
        try (InputStream in = new URL(upToken.getString("path")).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, and the loop stops at any count that is not
            // positive.
            while ((n = in.read(buf)) > 0) {
                served.write(buf, 0, n);
            }
            assertArrayEquals(bytes, served.toByteArray());
        }
        file.delete();
    }

    @Test
    public void blockUploadIsStoredWholeAndForgedTokensAreRefused() throws Exception {
        login("13800000002");
        JSONObject t = data(send((ok, err) -> DataManager.upToken(context, "a.mp4", ok, err)).ok(), "userMutation")
                .getJSONObject("upToken");
        // 700 KiB of random bytes. Seed 7 gives the same data on every run.
        byte[] bytes = new byte[700 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        // Past the put threshold the SDK sends mkblk, bput and mkfile instead of one form.
        upload(new Configuration.Builder().putThreshhold(512 * 1024).chunkSize(256 * 1024), t, bytes);

        // Replaces the token's first colon-delimited middle field so the token no longer matches.
        // retryMax(0) makes a single attempt, and the server answers 401.
        String forged = t.getString("token").replaceFirst(":[^:]+:", ":AAAA:");
        JSONObject bad = new JSONObject(t.toString()).put("token", forged);
        UploadManager uploader = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{Config.UPLOAD_HOST})).useHttps(false).retryMax(0).build());
        AtomicReference<ResponseInfo> info = new AtomicReference<>();
        uploader.put(new byte[]{1, 2, 3}, bad.getString("key"), forged, (key, i, r) -> info.set(i), null);
        long end = System.currentTimeMillis() + 15000;
        while (info.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(info.get());
        assertEquals(401, info.get().statusCode);
    }

    @Test
    public void profileUpdatesAnswer200Or202() throws Exception {
        login("13800000001");
        // A gender update answers 200 in the body's statusCode, while a fullName update answers
        // 202. Both changes then show through viewer.
        JSONObject g = send((ok, err) -> DataManager.modifyUserInfo("gender", "MALE", context, ok, err)).ok();
        assertEquals(200, g.getInt("statusCode"));
        JSONObject n = send((ok, err) -> DataManager.modifyUserInfo("fullName", "小鹿同学", context, ok, err)).ok();
        assertEquals(202, n.getInt("statusCode"));
        JSONObject me = viewer();
        assertEquals("MALE", me.getString("gender"));
        assertEquals("小鹿同学", me.getString("fullName"));

        // The avatar: uploadImage gets a token, uploads, and hands back the token reply.
        File small = File.createTempFile("small", ".jpg");
        Files.write(small.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        AtomicReference<Object> up = new AtomicReference<>();
        // On success uploadImage delivers the token reply as a String. An error would arrive as a
        // VolleyError, which the instanceof check below would reject.
        DataManager.uploadImage(context, small.getPath(), up::set, up::set);
        long end = System.currentTimeMillis() + 15000;
        while (up.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("upload: " + up.get(), up.get() instanceof String);
        String path = new JSONObject((String) up.get()).getJSONObject("upToken").getString("path");
        // Setting the avatar to the uploaded path answers 202, and viewer then reports that path.
        JSONObject a = send((ok, err) -> DataManager.modifyUserInfo("avatar", path, context, ok, err)).ok();
        assertEquals(202, a.getInt("statusCode"));
        assertEquals(path, viewer().getString("avatar"));
    }
}
