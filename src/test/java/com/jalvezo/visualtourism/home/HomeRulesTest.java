/*
 * Exercises the start-up rules on Robolectric, reading each outcome from the latest dialog, the
 * splash ad view, or the lists the feed filters return. Each test starts from a reset process and
 * a new AppRunner. The version test publishes a version on the runner's server before every launch
 * and sorts the resulting dialog by which button it holds. The ad tests first run the ad download
 * service by hand so the video gets cached, then steer the once-a-day rule by moving the stored ad
 * time. Shared static state such as MyApplication.userBean and the ShadowDialog record is set and
 * cleared inside the tests, so step order within a test matters.
 */
package com.jalvezo.visualtourism.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.service.DownloadAdService;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start and the feed rest on: version comparison, splash ad days and expiry, feed filtering. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to move the stored splash
     * ad time back by exactly one day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // Clears process-wide state before the runner is built, so nothing from an earlier test
        // leaks in; tearDown repeats the reset after stopping the runner.
        Home.freshProcess();
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
        Home.freshProcess();
    }

    /** Starts the app; returns the update dialog's kind ("force", "select") or null when home opens without one. */
    private String startWithServerVersion(String version) throws Exception {
        app.server.publishVersion("normal", version, "v" + version, "PK".getBytes(StandardCharsets.UTF_8));
        // Clearing the shadow dialog record keeps a dialog left over from an earlier launch in the
        // same test from being read as this launch's answer.
        ShadowDialog.reset();
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Polls for up to 15 s until either a dialog appears or MainActivity is current; reaching
        // home with no dialog means no update was offered.
        Home.until(app, "a dialog or home", () -> ShadowDialog.getLatestDialog() != null || app.current instanceof MainActivity, 15000);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) {
            return null;
        }
        // A force-update dialog is recognised by its confirm button; any other dialog is counted
        // as the optional kind.
        return d.findViewById(R.id.force_update_sure_btn) != null ? "force" : "select";
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        // The installed app is 1.0.0.
        assertEquals("force", startWithServerVersion("2.0.0"));
        // Against the installed 1.0.0, a higher major or minor version gives the forced dialog, a
        // higher patch gives only the optional one, and an equal or lower version gives none.
        assertEquals("force", startWithServerVersion("1.1.0"));
        assertEquals("select", startWithServerVersion("1.0.1"));
        assertNull(startWithServerVersion("1.0.0"));
        assertNull("an older major is no update", startWithServerVersion("0.5.0"));
    }

    /** Starts the app and reports whether the splash ad played (it is skipped at once). */
    private boolean adPlays() {
        // Each call launches the splash again; whether the ad plays depends on the cached ad file
        // and on the stored last ad day.
        SplashActivity splash = app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Home.until(app, "the ad or home", () -> app.current instanceof MainActivity
                || splash.findViewById(R.id.splash_ad_rl).getVisibility() == View.VISIBLE, 15000);
        boolean played = splash.findViewById(R.id.splash_ad_rl).getVisibility() == View.VISIBLE;
        if (played) {
            // Skipping at once lets the splash move on to MainActivity, which the next launch and
            // the test's end expect.
            splash.findViewById(R.id.splash_skip_text).performClick();
            app.runUntil(MainActivity.class, 5000);
        }
        return played;
    }

    @Test
    public void splashAdPlaysOnceADayUntilItExpires() {
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.runUntil(MainActivity.class, 15000);
        // The first start has no cached ad, so it goes to home and asks for the ad download
        // service; Robolectric only records that request, so the test builds the service and runs
        // it itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadAdService.class, service).create().startCommand(0, 1);
        // Waits for the ad video to be written under Config.AD_PATH, the cache the next splash
        // checks.
        Home.until(app, "the ad cached", () -> new File(Config.AD_PATH, "ad1.mp4").isFile(), 15000);

        assertEquals(true, adPlays());
        // The second launch on the same day finds today's ad time already stored, so the ad is
        // skipped.
        assertEquals("played today", false, adPlays());
        // The last ad day was yesterday.
        Utils.setSplashAdTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - DAY);
        assertEquals("a new day", true, adPlays());
    }

    @Test
    public void adEndTimeDecidesExpiry() throws Exception {
        SplashActivity splash = app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // getIsAdOutTime is private, so it is reached by reflection; it takes the ad end time as a
        // date-time string.
        Method outTime = SplashActivity.class.getDeclaredMethod("getIsAdOutTime", String.class);
        outTime.setAccessible(true);
        assertEquals(true, outTime.invoke(splash, "2000-01-01T00:00:00"));
        assertEquals(false, outTime.invoke(splash, "2099-12-31T23:59:59"));
        assertEquals("unreadable counts as expired", true, outTime.invoke(splash, "soon"));
        // Lets the launched splash finish its start, so the runner ends on home before teardown.
        app.runUntil(MainActivity.class, 15000);
    }

    /**
     * Builds a feed item holding only an id and an author id, the two fields the filters compare.
     */
    private static VideoItemBean video(String id, String userId) {
        VideoItemBean v = new VideoItemBean();
        v.id = id;
        v.userId = userId;
        return v;
    }

    /**
     * Reduces a feed to its ids in order, so filter results compare as plain lists.
     */
    private static List<String> ids(List<VideoItemBean> feed) {
        List<String> out = new ArrayList<>();
        for (VideoItemBean v : feed) {
            out.add(v.id);
        }
        return out;
    }

    @Test
    public void feedLeavesOutNotInterestedVideosPerUserAndBlockedAuthors() {
        Context context = RuntimeEnvironment.getApplication();
        UserBean me = new UserBean();
        me.id = "u1";
        // The not-interested marks are kept per logged-in user, so a user must be set before any
        // video is marked.
        MyApplication.userBean = me;
        Utils.setUninterestedVideoId(context, "v2");
        Utils.setUninterestedVideoId(context, "v5");
        List<VideoItemBean> feed = new ArrayList<>(Arrays.asList(video("v1", "u2"), video("v2", "u2"),
                video("v5", "u3"), video("v6", "u4"), video("v2", "u4")));
        // Trace: v2 and v5 are marked, so both v2 entries (by u2 and by u4) and v5 go, leaving v1
        // and v6 in their order; matching is by video id, not by author.
        assertEquals(Arrays.asList("v1", "v6"), ids(Utils.filteringUninterestedVideo(feed, context)));

        UserBean blocked = new UserBean();
        blocked.id = "u4";
        // Expecting only v1 means the block filter sees the feed already cut to v1 and v6 by the
        // call above, and then drops v6 because its author u4 is on the block list.
        assertEquals(Arrays.asList("v1"), ids(Utils.filteringBlackVideo(feed, Arrays.asList(blocked))));

        // Another user's choices are their own; logged out nothing is left out.
        me.id = "u3";
        // With u3 as the viewer, the marks made as u1 do not apply, so v2 stays.
        List<VideoItemBean> other = new ArrayList<>(Arrays.asList(video("v2", "u2")));
        assertEquals(Arrays.asList("v2"), ids(Utils.filteringUninterestedVideo(other, context)));
        MyApplication.userBean = null;
        // With no user logged in, the filter keeps every video.
        assertEquals(Arrays.asList("v2"), ids(Utils.filteringUninterestedVideo(other, context)));
    }
}
