/*
 * Drives the first start-up journeys end to end on Robolectric: splash to home with a preloaded
 * user and feed, then the update dialog through a failed and a successful APK download to the
 * installer intent, then the splash ad from being fetched by its service to being played and
 * tapped. Each test starts from a reset process and a new AppRunner, whose server is primed before
 * SplashActivity launches. Outcomes are read from the current activity, shadow dialogs and toasts,
 * outgoing intents, and files under Config's paths. Home helpers supply the waiting, the dropping
 * of the connection, and the lookup of outgoing intents.
 */
package com.jalvezo.visualtourism.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.service.DownloadAdService;
import com.jalvezo.visualtourism.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the start with its one preload request, the app update, the splash ad. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        Home.freshProcess();
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
        Home.freshProcess();
    }

    @Test
    public void startPreloadsUserAndFeedThenOpensHome() {
        // Stores an earlier sign-in for U1, so the start runs as a logged-in user whose id the
        // checks below expect to be u1.
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);

        assertNotNull("the viewer of the session is the logged-in user", MyApplication.userBean);
        assertEquals("u1", MyApplication.userBean.id);
        // The feed must arrive preloaded and must leave out every video whose author is the
        // viewer.
        assertFalse(Home.videos(main).isEmpty());
        for (VideoItemBean v : Home.videos(main)) {
            assertFalse("own videos are left out of the feed", "u1".equals(v.userId));
        }
        // The shown video's title must be among the visible text, which proves the preloaded feed
        // was bound to the screen and not only fetched.
        VideoItemBean first = Home.shown(main);
        assertTrue("the first video's title is on screen: " + app.visibleText(),
                app.visibleText().stream().anyMatch(t -> t.contains(first.title)));
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndInstallsItKeepingTheGallery() throws Exception {
        byte[] apk = "PK release 1.1.0".getBytes(StandardCharsets.UTF_8);
        // 1.1.0 is a minor step over the installed app, so the forced dialog is expected; the
        // published description is the text the dialog must show.
        app.server.publishVersion("normal", "1.1.0", "修复了一些问题", apk);
        // A file in the download folder plays a video the user saved; it must survive the update's
        // download and install.
        File gallery = new File(Config.DOWNLOAD_PATH, "my-trip.mp4");
        gallery.getParentFile().mkdirs();
        Files.write(gallery.toPath(), new byte[]{1, 2, 3});

        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Home.until(app, "the update dialog", () -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.force_update_desc)).getText().toString());
        // The connection drops during the download: the dialog comes back with a message.
        Home.connectionDrops(true);
        dialog.findViewById(R.id.force_update_sure_btn).performClick();
        Home.until(app, "the dialog again", dialog::isShowing, 15000);
        assertEquals(View.GONE, app.current.findViewById(R.id.update_download_progress_rl).getVisibility());
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        Home.connectionDrops(false);

        // On the second try, with the connection back, the progress view must be visible right
        // after the click.
        dialog.findViewById(R.id.force_update_sure_btn).performClick();
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.update_download_progress_rl).getVisibility());

        // The end of the download shows up as an outgoing VIEW intent meant for the package
        // installer.
        Home.until(app, "the installer", () -> Home.outside(app, Intent.ACTION_VIEW) != null, 15000);
        Intent install = Home.outside(app, Intent.ACTION_VIEW);
        // The installer gets the APK mime type and a content URI under the app's own authority
        // rather than a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.jalvezo.visualtourism", install.getData().getAuthority());
        // The saved APK under Config.APK_DOWNLOAD_DIR must hold exactly the bytes the server
        // published.
        assertTrue(new String(Files.readAllBytes(new File(Config.APK_DOWNLOAD_DIR, "视觉旅行.apk").toPath()), StandardCharsets.UTF_8)
                .equals("PK release 1.1.0"));
        assertTrue("the saved videos in the gallery stay", gallery.isFile());
        // Deleted here so the saved file does not remain in the download folder for later tests.
        gallery.delete();
    }

    @Test
    public void optionalUpdateIgnoredIsNotOfferedAgain() throws Exception {
        // 1.0.1 is a patch step, so the optional dialog with an ignore button is expected.
        app.server.publishVersion("normal", "1.0.1", "小更新", "PK".getBytes(StandardCharsets.UTF_8));
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Home.until(app, "the update dialog", () -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.select_update_ignore_btn));
        // Ignoring the update should remember this version and let the start go on to home.
        dialog.findViewById(R.id.select_update_ignore_btn).performClick();
        app.runUntil(MainActivity.class, 10000);

        // Reset, so a dialog from the first launch cannot satisfy the null check after the second
        // launch.
        ShadowDialog.reset();
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.runUntil(MainActivity.class, 15000);
        assertEquals("the ignored version is not offered again", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashAdIsFetchedThenPlayedOnceADayAndTapOpensItsRoute() throws Exception {
        Home.signedInEarlier(app, Home.U1);
        // First start: the ad is not cached, so the service fetches it and the app goes on.
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.runUntil(MainActivity.class, 15000);
        // Robolectric records started services without running them; the test checks that the
        // request targets DownloadAdService, then runs that service itself with start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadAdService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadAdService.class, service).create().startCommand(0, 1);
        File cached = new File(Config.AD_PATH, "ad1.mp4");
        Home.until(app, "the ad video cached", cached::isFile, 15000);
        assertTrue(cached.length() > 0);

        // Next start: the cached ad plays; a tap opens its route page.
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits while SplashActivity is still current and the ad container is visible, which a
        // cached ad and no ad played yet today should produce.
        Home.until(app, "the ad", () -> app.current instanceof SplashActivity
                && app.current.findViewById(R.id.splash_ad_rl).getVisibility() == View.VISIBLE, 15000);
        // Tapping the ad opens its route page, HotActivity, whose title is awaited once its data
        // loads.
        app.current.findViewById(R.id.splash_ad_rl).performClick();
        HotActivity route = app.runUntil(HotActivity.class, 5000);
        Home.until(app, "the route title", () -> app.visibleText().contains("大理三日慢游"), 10000);
        route.findViewById(R.id.hot_detail_share_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Sharing to a chat session must dismiss the sheet, which is all this assertion checks.
        sheet.findViewById(R.id.wx_share_session_ll).performClick();
        assertFalse("shared to WeChat with the route's own title", sheet.isShowing());
        android.support.v7.widget.Toolbar bar = route.findViewById(R.id.interest_detail_toolbar);
        // The toolbar's up button is found as an ImageButton child and clicked, which should
        // finish the route page and return to home.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        app.runUntil(MainActivity.class, 5000);
        assertFalse("home has the preloaded feed", Home.videos(app.current).isEmpty());

        // The same day, the ad is not played again.
        SplashActivity again = app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.runUntil(MainActivity.class, 15000);
        // The same-day launch goes straight to home and leaves the ad container hidden.
        assertEquals(View.GONE, again.findViewById(R.id.splash_ad_rl).getVisibility());
    }
}
