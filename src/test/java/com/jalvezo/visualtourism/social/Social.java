package com.jalvezo.visualtourism.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.bean.AuthResponse;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the watching and social tests: sign-in, waiting on the looper, finding views. */
final class Social {
    private Social() {
    }

    interface Call {
        void send(Response.Listener<JSONObject> ok, Response.ErrorListener err);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends one of DataManager's requests and waits for its reply (fails on an error reply). */
    static JSONObject send(AppRunner app, Call call) {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.send(reply::set, reply::set);
        until(app, () -> reply.get() != null, 15000);
        if (!(reply.get() instanceof JSONObject)) {
            fail("request failed: " + reply.get());
        }
        return (JSONObject) reply.get();
    }

    /** Signs in with the seed's mobile and password, as LoginActivity does, and keeps the user. */
    static void signIn(AppRunner app, String mobile) {
        JSONObject r = send(app, (ok, err) -> DataManager.login(context(), mobile, "123456", ok, err));
        MyApplication.userBean = new Gson().fromJson(Utils.parseOutData("userQuery", r), AuthResponse.class).auth;
    }

    /** On the login screen the app opened: logs in with the seed's u1 by password, back to the screen below. */
    static void logInOnTheScreen(AppRunner app) {
        LoginActivity login = app.runUntil(LoginActivity.class, 5000);
        login.findViewById(R.id.login_change_type_text).performClick();
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        until(app, () -> MyApplication.userBean != null && login.isFinishing(), 10000);
        app.back();
    }

    /** Turns the main looper until the condition holds, or fails after ms. */
    static void until(AppRunner app, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in " + ms + " ms on " + app.current);
            }
            app.run(5);
            // Lets animations and smooth scrolls move on, as the screen's clock would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in a view tree. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** A field of the backend stand-in's objects, read as the tests' window on what it holds. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the screen's window in touch mode, as a person's first touch does on a device. */
    static void touchMode(android.app.Activity screen) {
        Object info = org.robolectric.util.ReflectionHelpers.getField(screen.getWindow().getDecorView(), "mAttachInfo");
        org.robolectric.util.ReflectionHelpers.setField(info, "mInTouchMode", true);
    }

    /** Every view of a tree. */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(all(g.getChildAt(i)));
            }
        }
        return out;
    }

    static List<String> dialogTexts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A RecyclerView laid out and showing its rows. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row of a RecyclerView at the position, after layout. */
    static View row(RecyclerView list, int position) {
        idle();
        if (list.getHeight() == 0) {
            laidOut(list);
        }
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, h != null);
        return h.itemView;
    }

    static void assertContains(List<String> texts, String text) {
        for (String t : texts) {
            if (t.contains(text)) {
                return;
            }
        }
        fail("\"" + text + "\" not in " + texts);
    }

    static boolean contains(List<String> texts, String text) {
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
