package com.jalvezo.visualtourism;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.visualtourism.stub.server.BackendServer;
import com.jalvezo.visualtourism.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a person would: the backend stand-in on 127.0.0.1 with the
 * app's settings pointed at it, the launcher activity first, then each activity the app starts,
 * with the main looper turning and the system's permission dialog answered.
 */
public class AppRunner {
    public final BackendServer server;
    public Activity current;
    private ActivityController<? extends Activity> controller;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    /** Intents the app started for other programs (camera, gallery, WeChat, installer, ...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** Screens started from outside the app (launch): the screen below gets no result from them. */
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    public AppRunner() throws IOException {
        server = BackendServer.start(0);
        Config.API_URL = server.url();
        Config.UPLOAD_HOST = server.uploadHost();
        ProxySelector.setDefault(LOCAL_ONLY);
    }

    /**
     * Keeps every run on this machine: the AMap map view fetches tiles and checks its key on
     * AMap's own hosts; such requests go to a closed local port.
     */
    private static final ProxySelector SYSTEM = ProxySelector.getDefault();
    private static final ProxySelector LOCAL_ONLY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (host == null || "127.0.0.1".equals(host) || "localhost".equals(host)) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    };

    /** Starts an activity as the launcher (or another app) would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        show(Robolectric.buildActivity(cls, intent).setup());
        launched.add(controller);
        return cls.cast(current);
    }

    private void show(ActivityController<? extends Activity> next) {
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop();
        }
        controller = next;
        stack.add(next);
        current = next.get();
        onScreen(current);
    }

    /** Called for each screen reached. */
    protected void onScreen(Activity activity) {
    }

    /** Turns the main looper for ms, answering permission requests and following started activities. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs until the current screen is of the class, or fails after ms. */
    public <T extends Activity> T runUntil(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cls.isInstance(current) && System.currentTimeMillis() < end) {
            step();
        }
        if (!cls.isInstance(current)) {
            throw new AssertionError("did not reach " + cls.getSimpleName() + ", still on " + current);
        }
        return cls.cast(current);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && (next.getComponent() == null
                || !RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName()))) {
            outside.add(next);
        } else if (next != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(cls, delivered(next)).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent as the system hands it to the started screen: through a Parcel, so its extras
     * (lists of beans) are copies, not the starting screen's own objects.
     */
    private static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(AppRunner.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** The system's permission dialog, answered "allow". */
    private void answerPermissions() {
        if (current == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** The texts a person sees on the current screen. */
    public List<String> visibleText() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the current screen into a PNG file. */
    public void screenshot(File file) throws IOException {
        View decor = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * After the current screen has finished: destroys it, hands its result to the screen below it
     * (as the system does for startActivityForResult) and shows that screen again. A screen below
     * that finishes itself on taking the result is not resumed: it is destroyed in turn and hands
     * its own result further down, as the platform does; with none left below, the app is left.
     */
    public Activity back() {
        ActivityController<? extends Activity> done = controller;
        done.pause().stop().destroy();
        while (true) {
            ActivityController<? extends Activity> below = null;
            for (int i = stack.indexOf(done) - 1; i >= 0 && below == null; i--) {
                if (!stack.get(i).get().isFinishing() && !stack.get(i).get().isDestroyed()) {
                    below = stack.get(i);
                }
            }
            if (below == null) {
                if (done == controller) {
                    throw new AssertionError("no screen below " + done.get());
                }
                // The last screen closed itself: the app is left, as to the launcher.
                current = done.get();
                return current;
            }
            below.restart().start();
            if (!launched.contains(done)) {
                ShadowActivity result = shadowOf(done.get());
                shadowOf(below.get()).receiveResult(done.get().getIntent(), result.getResultCode(), result.getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.resume();
                controller = below;
                current = below.get();
                onScreen(current);
                return current;
            }
            below.stop().destroy();
            done = below;
        }
    }

    /** Hands another program's result for the request back to the current screen, as the system does. */
    public void reply(Intent request, int resultCode, Intent data) {
        shadowOf(current).receiveResult(request, resultCode, data);
    }

    /** The person leaves the app (home button) and comes back to the same screen. */
    public void leaveAndReturn() {
        controller.pause().stop();
        controller.restart().start().resume();
    }

    public void stop() {
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        server.stop();
        ProxySelector.setDefault(SYSTEM);
    }
}
