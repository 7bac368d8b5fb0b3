package com.jalvezo.visualtourism.home;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.Response;
import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.adapter.PLVideoAdapter2;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.robolectric.Shadows.shadowOf;

/** What the home-area tests share: a fresh app process, the network, the clock, and the home screen's parts. */
final class Home {
    static final String U1 = "+86:13800000001";

    private Home() {
    }

    /** Each test is a new install in a new process: no user, no cached ads or downloads, on Wi-Fi. */
    static void freshProcess() {
        // The same device for every test: the storage root the app's paths were made from.
        String root = Config.DOWNLOAD_PATH.substring(0, Config.DOWNLOAD_PATH.length() - "/DCIM/Camera/".length());
        new File(root).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(new File(root).toPath());
        MyApplication.userBean = null;
        Utils.showNIWDialog = true;
        MyApplication.instance.stopTeenagerTimer();
        delete(new File(Config.AD_PATH));
        delete(new File(Config.APK_DOWNLOAD_DIR));
        network(ConnectivityManager.TYPE_WIFI);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** The active network: a type of ConnectivityManager, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static java.net.ProxySelector connected;

    /** The connection drops (true) or comes back: requests are refused while the device still reports its network. */
    static void connectionDrops(boolean dropped) {
        if (dropped) {
            connected = java.net.ProxySelector.getDefault();
            java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
                @Override
                public List<java.net.Proxy> select(java.net.URI uri) {
                    return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                            new java.net.InetSocketAddress("127.0.0.1", 1)));
                }

                @Override
                public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
                }
            });
        } else {
            java.net.ProxySelector.setDefault(connected);
        }
    }

    /** Turns the app until the condition holds, or fails after ms. */
    static void until(AppRunner app, String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + app.current);
            }
            app.run(20);
        }
    }

    /**
     * A returning user: signed in during an earlier run of the app, whose process has ended since
     * (the application starts again), so the session is only in the app's kept cookie jar.
     */
    static void signedInEarlier(AppRunner app, String mobile) {
        AtomicReference<Object> answer = new AtomicReference<>();
        DataManager.login(RuntimeEnvironment.getApplication(), mobile, "123456",
                (Response.Listener<JSONObject>) answer::set, answer::set);
        until(app, "login", () -> answer.get() != null, 15000);
        if (!(answer.get() instanceof JSONObject)) {
            throw new AssertionError("login failed: " + answer.get());
        }
        MyApplication.userBean = null;
        MyApplication.instance.onCreate();
    }

    /** Launches the app and waits for the home screen with its first video playing. */
    static MainActivity start(AppRunner app) {
        app.launch(SplashActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 20000);
        until(app, "the first video playing", () -> feed(main).getAdapter() != null && feed(main).getAdapter().getCount() > 0
                && player(main, feed(main).getCurrentItem()).isPlaying(), 15000);
        return main;
    }

    static VerticalViewPager feed(Activity main) {
        return main.findViewById(R.id.fragment_main_vvp2);
    }

    static List<VideoItemBean> videos(Activity main) {
        return ((PLVideoAdapter2) feed(main).getAdapter()).mDatas;
    }

    static VideoItemBean shown(Activity main) {
        return videos(main).get(feed(main).getCurrentItem());
    }

    static View page(Activity main, int position) {
        return feed(main).findViewById(position);
    }

    static PLVideoTextureView player(Activity main, int position) {
        View page = page(main, position);
        return page == null ? null : (PLVideoTextureView) page.findViewById(R.id.pl_item_player);
    }

    /** Swipes the feed page by page to the position and waits until that video plays. */
    static void swipeTo(AppRunner app, Activity main, int position) {
        swipe(app, main, position);
        until(app, "video " + position + " playing", () -> player(main, position) != null && player(main, position).isPlaying(), 10000);
    }

    /** Swipes the feed page by page to the position. */
    static void swipe(AppRunner app, Activity main, int position) {
        while (feed(main).getCurrentItem() != position) {
            int cur = feed(main).getCurrentItem();
            feed(main).setCurrentItem(cur < position ? cur + 1 : cur - 1, false);
            later(20);
            app.run(10);
        }
    }

    static void longPress(Activity main) {
        page(main, feed(main).getCurrentItem()).findViewById(R.id.pl_item_video_holder).performLongClick();
    }

    /** Taps the bottom bar's tab. */
    static void tab(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.main_container_tabs);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
    }

    static Fragment page(FragmentActivity main, Class<? extends Fragment> cls) {
        for (Fragment container : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : container.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f)) {
                    return f;
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The pull-down gesture on a pull-to-refresh layout, as its spinner reports it. */
    static void pullDown(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend stand-in answers to a query now (as JSON text). */
    static String graphql(AppRunner app, String query) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.server.url()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        JSONObject body = new JSONObject();
        try {
            body.put("query", query);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The last intent with the action that the app started for another program, or null. */
    static android.content.Intent outside(AppRunner app, String action) {
        for (int i = app.outside.size() - 1; i >= 0; i--) {
            if (action.equals(app.outside.get(i).getAction())) {
                return app.outside.get(i);
            }
        }
        return null;
    }

    /** Moves the device clock (and what is due on the main looper) on. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
