package com.jalvezo.visualtourism.create;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.activity.VideoEditActivityNew;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the create-and-publish tests share: the app run, a signed-in user and a video file. */
class CreateRun {
    final AppRunner app;

    CreateRun() throws Exception {
        app = new AppRunner();
        ShadowToast.reset();
    }

    /** Signs in with the seed user's password, as the login screen does, and keeps the viewer. */
    void signIn(String mobile) throws Exception {
        call((ok, err) -> DataManager.login(RuntimeEnvironment.getApplication(), "+86:" + mobile, "123456", ok, err));
        JSONObject viewer = call((ok, err) -> DataManager.getUserInfo(RuntimeEnvironment.getApplication(), ok, err));
        MyApplication.userBean = new com.google.gson.Gson().fromJson(
                viewer.getJSONObject("data").getJSONObject("userQuery").getJSONObject("viewer").toString(),
                com.jalvezo.visualtourism.bean.UserBean.class);
    }

    interface Call {
        void send(Response.Listener<JSONObject> ok, Response.ErrorListener err);
    }

    /** Sends a request through DataManager and waits for its answer. */
    static JSONObject call(Call call) {
        AtomicReference<Object> value = new AtomicReference<>();
        call.send(value::set, value::set);
        long end = System.currentTimeMillis() + 15000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        if (!(value.get() instanceof JSONObject)) {
            VolleyError e = (VolleyError) value.get();
            throw new AssertionError("request failed: " + (e == null || e.networkResponse == null ? e : new String(e.networkResponse.data)));
        }
        return (JSONObject) value.get();
    }

    /**
     * A video on the device: the stand-in's seed clip copied to external storage, with what the
     * device's media decoder reports for it (8 s, 720x1280, the given place or none).
     */
    static String video(String name, String location) throws Exception {
        File file = new File(Config.VIDEO_STORAGE_DIR, name);
        file.getParentFile().mkdirs();
        try (InputStream in = CreateRun.class.getResourceAsStream("/server/media/v1.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        describe(file.getAbsolutePath(), location);
        return file.getAbsolutePath();
    }

    /**
     * After "next" in the editor: the stand-in's licence refusal delivered, then what a licensed
     * editor gives instead (the edited file, and its report of success to the app's listener).
     */
    static void generated(VideoEditActivityNew edit) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        video(new File(Config.EDITED_FILE_PATH).getName(), null);
        TXVideoEditer editer = (TXVideoEditer) field(edit, "mTXVideoEditer");
        ((TXVideoEditer.TXVideoGenerateListener) sdk(editer, "generateListener"))
                .onGenerateComplete(new TXVideoEditConstants.TXGenerateResult());
    }

    static void describe(String path, String location) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        if (location != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_LOCATION, location);
        }
    }

    /** Turns the main looper until the condition holds (real time, for replies from the stand-in). */
    static void until(String what, long ms, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** Lets Robolectric's clock run forward, for timers and delayed posts. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        T v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        return v;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog d, int id) {
        return (T) d.findViewById(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app handed to an SDK stand-in (its kept state). */
    static Object sdk(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void stop() {
        app.stop();
        MyApplication.userBean = null;
    }
}
