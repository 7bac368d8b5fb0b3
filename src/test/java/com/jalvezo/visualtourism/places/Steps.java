package com.jalvezo.visualtourism.places;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the places and messages screens, for this area's tests. */
final class Steps {
    private Steps() {
    }

    static AppRunner start() throws IOException {
        return new AppRunner();
    }

    static void stop(AppRunner app) {
        app.stop();
    }

    /**
     * Signs in on the login screen (the one showing, or a new one) with mobile number and
     * password; the login screen closes.
     */
    static void logIn(AppRunner app, String mobile) {
        LoginActivity login = app.current instanceof LoginActivity ? (LoginActivity) app.current
                : app.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_change_type_text).performClick();
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        waitFor(app, () -> MyApplication.userBean != null && login.isFinishing(), 10000);
    }

    static Intent extras(String key, String value) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        intent.putExtras(bundle);
        return intent;
    }

    /** Turns the main looper (and answers what the app starts) until the condition holds. */
    static void waitFor(AppRunner app, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            app.run(20);
        }
        assertTrue("condition not met in " + ms + " ms on " + app.current, done.getAsBoolean());
    }

    /** Does the action, then runs until the requests it sent are answered and handed on. */
    static void andWaitForReplies(AppRunner app, Runnable action) {
        com.android.volley.RequestQueue queue = com.jalvezo.visualtourism.utils.Utils.getRequestQueue(
                org.robolectric.RuntimeEnvironment.getApplication());
        java.util.concurrent.atomic.AtomicInteger sent = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
        com.android.volley.RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.incrementAndGet();
                open.incrementAndGet();
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        };
        queue.addRequestEventListener(listener);
        try {
            action.run();
            waitFor(app, () -> sent.get() > 0 && open.get() <= 0, 10000);
        } finally {
            queue.removeRequestEventListener(listener);
        }
    }

    /** Waits until the screen shows the text. */
    static void waitForText(AppRunner app, String text) {
        waitFor(app, () -> app.visibleText().contains(text), 10000);
    }

    /** Moves the app's clock on (the chat polls on it), running what falls due. */
    static void advance(AppRunner app, long ms) {
        for (long t = 0; t < ms; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            app.run(30);
        }
    }

    /** Pulls the list down (pull-to-refresh), which the person can only do while it is on. */
    static void pullDown(com.scwang.smartrefresh.layout.SmartRefreshLayout layout) {
        assertTrue("pull-down is off", layout.isEnabled());
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field(
                android.support.v4.widget.SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    /**
     * Pulls the list up at its end (load more), which the person can only do while it is on and
     * the last pull has finished loading; the load starts as the looper turns.
     */
    static void pullUp(com.scwang.smartrefresh.layout.SmartRefreshLayout layout) {
        assertTrue("load-more is off", loadMoreOn(layout));
        assertTrue("the last pull is still loading", !loading(layout));
        try {
            java.lang.reflect.Method m = com.scwang.smartrefresh.layout.SmartRefreshLayout.class.getDeclaredMethod("loadMore");
            m.setAccessible(true);
            m.invoke(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean loading(com.scwang.smartrefresh.layout.SmartRefreshLayout layout) {
        return (Boolean) field(com.scwang.smartrefresh.layout.SmartRefreshLayout.class, layout, "loadingMore");
    }

    static boolean loadMoreOn(com.scwang.smartrefresh.layout.SmartRefreshLayout layout) {
        return (Boolean) field(com.scwang.smartrefresh.layout.SmartRefreshLayout.class, layout, "enableLoadMore");
    }

    static Object field(Class<?> cls, Object o, String name) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the current screen; when nothing is below it, the app's task ends there. */
    static void close(AppRunner app) {
        try {
            app.back();
        } catch (AssertionError nothingBelow) {
            // the screen is destroyed all the same
        }
    }

    /** The row views a recycler shows now, laid out. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** Every row of a recycler's adapter, each bound as the list binds it when scrolled to. */
    @SuppressWarnings("unchecked")
    static List<View> allRows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The first row holding a text view with exactly this text. */
    static View rowWith(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (hasText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
