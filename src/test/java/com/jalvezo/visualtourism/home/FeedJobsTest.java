/*
 * Robolectric tests that drive the home screen: the bottom bar, the record button, the video feed,
 * its long-press menu, share sheet, downloads and event-driven updates. Each test resets the app's
 * static state through Home, launches the app through AppRunner, and mostly waits with Home.start
 * until MainActivity shows its first video playing. It then clicks real views and asserts on pager
 * pages, tab colours, players, dialogs, toasts and started activities. Shared statics such as the
 * signed-in user, the Wi-Fi warning flag and the shadowed network are reset before and after every
 * test, so tests can run in any order.
 */
package com.jalvezo.visualtourism.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.RecordActivity;
import com.jalvezo.visualtourism.activity.ReportReasonsActivity;
import com.jalvezo.visualtourism.activity.SearchActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.PullBlackNoticeBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.ShareDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4-15: the bottom bar, the record button and the home feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * The runner for the current test; one test replaces it midway, and tearDown stops whichever
     * runner is current then.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the runner is built, so the app starts with no user, on Wi-Fi,
        // with the Wi-Fi warning flag set and with the ad and download folders emptied.
        Home.freshProcess();
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        // Stopping first and then resetting keeps a network type, user or flag changed by this
        // test from reaching the next one.
        app.stop();
        Home.freshProcess();
    }

    /**
     * Reads the text colour of the tab's custom TextView; the tests treat Color.WHITE as the
     * highlighted tab, with the same indexes that Home.tab clicks.
     */
    private static int tabColor(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.main_container_tabs);
        return ((TextView) tabs.getTabAt(index).getCustomView()).getCurrentTextColor();
    }

    /**
     * The bottom bar's selected page, read from the container pager rather than from the tabs.
     */
    private static int pageShown(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.main_container_pager)).getCurrentItem();
    }

    /**
     * A snapshot copy, because Home.videos returns the adapter's own list, which deleting or
     * not-interested actions change in place.
     */
    private List<String> ids(MainActivity main) {
        List<String> ids = new ArrayList<>();
        for (VideoItemBean v : Home.videos(main)) {
            ids.add(v.id);
        }
        return ids;
    }

    @Test
    public void bottomBarSwitchesTabsAndMineAsksForLogin() {
        MainActivity main = Home.start(app);
        Home.tab(main, 1);
        assertEquals(1, pageShown(main));
        assertEquals(Color.WHITE, tabColor(main, 1));
        Home.tab(main, 3);
        assertEquals(3, pageShown(main));
        assertEquals(Color.WHITE, tabColor(main, 3));
        assertNotEquals(Color.WHITE, tabColor(main, 1));
        Home.tab(main, 4);
        // While logged out, tab 4 opens LoginActivity instead of switching pages, so the pager
        // must still be on page 3.
        app.runUntil(LoginActivity.class, 5000);
        assertEquals("logged out, the tab stays", 3, pageShown(main));
    }

    @Test
    public void signingOutReturnsToTheHomeTab() {
        // The session is set up before launch, so MainActivity starts signed in.
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);
        Home.tab(main, 4);
        // The settings icon exists only once the page for tab 4 has loaded, so the test polls
        // until it is found and shown.
        Home.until(app, "my page", () -> main.findViewById(R.id.my_setting_img) != null
                && main.findViewById(R.id.my_setting_img).isShown(), 10000);
        main.findViewById(R.id.my_setting_img).performClick();
        app.runUntil(com.jalvezo.visualtourism.activity.SettingActivity.class, 5000);
        app.current.findViewById(R.id.ll_logout).performClick();
        // The logout click opens a confirmation AlertDialog; its positive button performs the
        // sign-out.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After SettingActivity finishes, back returns to MainActivity, which must have cleared
        // the user and moved to the highlighted page 0.
        Home.until(app, "sign-out", () -> app.current.isFinishing(), 10000);
        app.back();
        assertNull(MyApplication.userBean);
        assertEquals(0, pageShown(main));
        assertEquals(Color.WHITE, tabColor(main, 0));
    }

    @Test
    public void recordButtonAsksLoginThenPermissionsAndAPublishedVideoOpensMine() {
        MainActivity main = Home.start(app);
        main.findViewById(R.id.main_start_record).performClick();
        app.runUntil(LoginActivity.class, 5000);
        // The logged-out half ends on the login screen, so the runner is stopped and rebuilt after
        // a reset, as setUp does; the checked IOException is wrapped because the test declares no
        // throws.
        app.stop();

        Home.freshProcess();
        try {
            app = new AppRunner();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Home.signedInEarlier(app, Home.U1);
        MainActivity again = Home.start(app);
        again.findViewById(R.id.main_start_record).performClick();
        RecordActivity record = app.runUntil(RecordActivity.class, 10000);
        // The record screen is opened with an empty tag list.
        assertEquals(new ArrayList<String>(), record.getIntent().getStringArrayListExtra("tagList"));

        // A result of CODE_UPLOAD_SUCCESS stands for a published video; when MainActivity receives
        // it after back, it must switch to page 4 and highlight that tab.
        record.setResult(Config.CODE_UPLOAD_SUCCESS);
        record.finish();
        app.back();
        assertEquals(4, pageShown(again));
        assertEquals("the 我的 tab is the highlighted one", Color.WHITE, tabColor(again, 4));
        assertNotEquals(Color.WHITE, tabColor(again, 0));
    }

    @Test
    public void feedPlaysPausesOnTapAndSwipesToTheNext() {
        MainActivity main = Home.start(app);
        View page = Home.page(main, 0);
        // The cover turning GONE marks the first frame; by then the loading view must be hidden
        // too.
        Home.until(app, "the first frame", () -> page.findViewById(R.id.pl_item_cover).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, page.findViewById(R.id.pl_item_loading).getVisibility());

        // Each tap on the holder toggles the player: the first pauses and shows the play icon, the
        // second resumes and hides it.
        page.findViewById(R.id.pl_item_video_holder).performClick();
        assertFalse(Home.player(main, 0).isPlaying());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pl_item_bofang_img).getVisibility());
        page.findViewById(R.id.pl_item_video_holder).performClick();
        assertTrue(Home.player(main, 0).isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.pl_item_bofang_img).getVisibility());

        Home.swipeTo(app, main, 1);
        // swipeTo waits for video 1 to play, so by this check the player on page 0 must have
        // stopped.
        assertFalse("the previous video stops", Home.player(main, 0).isPlaying());
    }

    @Test
    public void feedPagesRefreshesAndRetriesWhenOffline() {
        // -1 leaves no active network, so the launch shows the no-network view instead of the
        // feed.
        Home.network(-1);
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 10000);
        View noNet = main.findViewById(R.id.no_net_rl);
        assertEquals(View.VISIBLE, noNet.getVisibility());

        Home.network(ConnectivityManager.TYPE_WIFI);
        // The retry click is only expected to work because the network was switched back to Wi-Fi
        // first.
        main.findViewById(R.id.retry_text).performClick();
        Home.until(app, "the feed after retry", () -> noNet.getVisibility() == View.GONE
                && Home.feed(main).getAdapter().getCount() > 0 && Home.player(main, 0) != null && Home.player(main, 0).isPlaying(), 10000);

        // If the first batch holds 10 videos, swiping to page 8 must fetch more until the list
        // exceeds 10, and then page 10 is the first video of the new batch.
        int first = Home.videos(main).size();
        Home.swipeTo(app, main, first - 2);
        Home.until(app, "the next batch", () -> Home.videos(main).size() > first, 10000);
        // The pages are rebuilt with the batch: the watched one prepares its player again.
        Home.until(app, "the watched video to play on", () -> Home.player(main, first - 2) != null
                && Home.player(main, first - 2).isPlaying(), 5000);
        // swipeTo also waits until the first video of the new batch plays.
        Home.swipeTo(app, main, first);

        Home.swipeTo(app, main, 0);
        // The adapter object itself is kept: a refresh builds a new adapter, so a change of
        // identity shows that the feed was rebuilt.
        Object before = Home.feed(main).getAdapter();
        Home.pullDown((SwipeRefreshLayout) main.findViewById(R.id.fragment_main_srl2));
        Home.until(app, "a new feed", () -> Home.feed(main).getAdapter() != before
                && Home.player(main, 0) != null && Home.player(main, 0).isPlaying(), 10000);
    }

    @Test
    public void notOnWifiWarnsOnceAndRemembersTheChoice() {
        // A mobile network triggers the not-on-Wi-Fi warning, and the first video must stay paused
        // while it shows.
        Home.network(ConnectivityManager.TYPE_MOBILE);
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 10000);
        Home.until(app, "the warning", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.not_in_wifi_dialog_play_btn) != null, 10000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertFalse(Home.player(main, 0).isPlaying());
        // The checkbox row is ticked before play, so the choice is stored and not only applied to
        // this session.
        warning.findViewById(R.id.not_in_wifi_dialog_checkbox_ll).performClick();
        warning.findViewById(R.id.not_in_wifi_dialog_play_btn).performClick();
        Home.until(app, "playing", () -> Home.player(main, 0).isPlaying(), 5000);
        assertFalse(warning.isShowing());

        // The app is started again: the choice is remembered.
        Utils.showNIWDialog = true;
        // With the flag set again as in a new process and the dialog record reset, only the stored
        // choice can keep the warning from appearing on the second start.
        ShadowDialog.reset();
        MainActivity again = Home.start(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Home.player(again, 0).isPlaying());
    }

    @Test
    public void searchButtonOpensSearch() {
        MainActivity main = Home.start(app);
        main.findViewById(R.id.search_icon_wrapper).performClick();
        app.runUntil(SearchActivity.class, 5000);
    }

    @Test
    public void longPressMenuOffersWhatFitsTheViewer() {
        MainActivity main = Home.start(app);
        // Logged out, the menu hides the not-interested and delete entries, and report sends the
        // user to login.
        Home.longPress(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_operation_rl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_uninterested_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_delete_ll).getVisibility());
        main.findViewById(R.id.main_report_ll).performClick();
        app.runUntil(LoginActivity.class, 5000);
    }

    @Test
    public void notInterestedLeavesTheVideoOutForGoodAndReportOpensReasons() {
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);
        // The feed holds the video twice in a row (a page that repeats the last of the one before).
        Home.videos(main).add(1, Home.videos(main).get(0));
        // The pager only picks up the inserted duplicate after notifyDataSetChanged.
        Home.feed(main).getAdapter().notifyDataSetChanged();
        List<String> before = ids(main);
        String dropped = before.get(0);
        Home.longPress(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_uninterested_ll).getVisibility());
        main.findViewById(R.id.main_uninterested_ll).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_operation_rl).getVisibility());
        assertFalse(ids(main).contains(dropped));
        // Both copies of the dropped id are removed: a feed [A, A, B, ...] becomes [B, ...], so
        // before.get(2) is now shown.
        assertEquals("the video that followed takes its place", before.get(2), Home.shown(main).id);
        Home.until(app, "the video that followed playing", () -> Home.player(main, 0).isPlaying(), 5000);

        Object adapter = Home.feed(main).getAdapter();
        // A fresh feed is fetched to check that the not-interested choice is kept beyond the list
        // in memory.
        Home.pullDown((SwipeRefreshLayout) main.findViewById(R.id.fragment_main_srl2));
        Home.until(app, "a new feed", () -> Home.feed(main).getAdapter() != adapter, 10000);
        assertFalse("not interested is remembered", ids(main).contains(dropped));

        // Captured before the menu opens, to compare with the extras of the report screen; type 1
        // marks a video report.
        VideoItemBean shown = Home.shown(main);
        Home.longPress(main);
        main.findViewById(R.id.main_report_ll).performClick();
        ReportReasonsActivity report = app.runUntil(ReportReasonsActivity.class, 5000);
        assertEquals(1, report.getIntent().getIntExtra("type", 0));
        assertEquals(shown.id, report.getIntent().getStringExtra("videoId"));
        assertEquals(shown.userId, report.getIntent().getStringExtra("userId"));
    }

    @Test
    public void refreshEndsWhenEveryVideoIsNotInteresting() {
        Home.signedInEarlier(app, Home.U1);
        MainActivity main = Home.start(app);
        // Every id in the current feed is marked as not interesting, so the refresh may filter out
        // a whole batch; the spinner must still stop.
        for (String id : ids(main)) {
            Utils.setUninterestedVideoId(main, id);
        }
        SwipeRefreshLayout srl = main.findViewById(R.id.fragment_main_srl2);
        Home.pullDown(srl);
        Home.until(app, "the refresh ended", () -> !srl.isRefreshing(), 10000);
    }

    @Test
    public void shareSheetAsksLoginToShareAndHidesOwnerActions() {
        MainActivity main = Home.start(app);
        Home.page(main, 0).findViewById(R.id.main_share_ll).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // For a viewer who does not own the video, the sheet hides the delete entry, and sharing
        // asks for login.
        assertTrue(sheet instanceof ShareDialog);
        assertEquals(View.GONE, sheet.findViewById(R.id.operation_delete_ll).getVisibility());
        sheet.findViewById(R.id.wx_share_session_ll).performClick();
        app.runUntil(LoginActivity.class, 5000);
    }

    @Test
    public void downloadSavesTheVideoToTheGalleryAndHoldsBack() {
        MainActivity main = Home.start(app);
        VideoItemBean shown = Home.shown(main);
        File saved = new File(Config.DOWNLOAD_PATH, shown.id + ".mp4");
        // Deleted first, so the final check only passes for a file written in this run.
        saved.delete();
        View ring = main.findViewById(R.id.main_download_progress_rl);

        // A download that fails ends the ring with a message: the connection drops, the file
        // can't be written (a folder of its name is in the way), the gallery can't take it.
        for (File inTheWay : new File[]{null, new File(Config.APK_DOWNLOAD_DIR, shown.id + ".mp4"), saved}) {
            Home.connectionDrops(inTheWay == null);
            if (inTheWay != null) {
                inTheWay.mkdirs();
            }
            // Cleared so that the latest toast belongs to this attempt.
            ShadowToast.reset();
            Home.longPress(main);
            main.findViewById(R.id.main_download_ll).performClick();
            Home.until(app, "the ring gone after a failure", () -> ring.getVisibility() == View.GONE, 15000);
            assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            // The blocking folder is removed so that the next case and the final download can
            // write.
            if (inTheWay != null) {
                inTheWay.delete();
            }
        }

        Home.longPress(main);
        main.findViewById(R.id.main_download_ll).performClick();
        assertEquals(View.VISIBLE, ring.getVisibility());
        // While the progress ring shows, back must not finish the activity.
        main.onBackPressed();
        assertFalse("back is held while the download runs", main.isFinishing());

        Home.until(app, "the saved video", () -> ring.getVisibility() == View.GONE, 15000);
        // The file must exist and be non-empty, and the saving message must appear as the latest
        // toast.
        assertTrue(saved.isFile() && saved.length() > 0);
        assertEquals("文件已保存到DCIM/Camera文件夹", ShadowToast.getTextOfLatestToast());
        saved.delete();
    }

    @Test
    public void ownVideoKeptAfterLoginCanBeDeleted() throws Exception {
        MainActivity main = Home.start(app);
        int own = -1;
        // Finds the first video whose author is u1; the loop stops once own is set, and the test
        // needs such a video in the logged-out feed.
        for (int i = 0; i < Home.videos(main).size() && own < 0; i++) {
            if ("u1".equals(Home.videos(main).get(i).userId)) {
                own = i;
            }
        }
        assertTrue(own >= 0);
        Home.swipeTo(app, main, own);
        String id = Home.videos(main).get(own).id;
        app.run(200);

        // Tab 4 while logged out opens login; after logIn the feed must reload at item 0 with the
        // viewed video kept in front and more videos after it.
        Home.tab(main, 4);
        logIn();
        Home.until(app, "the feed reloaded with the video kept", () -> Home.feed(main).getCurrentItem() == 0
                && id.equals(Home.shown(main).id) && Home.videos(main).size() > 1, 10000);

        Home.longPress(main);
        // For the owner, the menu offers delete; confirming hides the menu and removes the page,
        // and the next video plays at position 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_delete_ll).getVisibility());
        main.findViewById(R.id.main_delete_ll).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_operation_rl).getVisibility());
        Home.until(app, "the page removed", () -> !ids(main).contains(id), 10000);
        Home.until(app, "the video that followed playing", () -> Home.player(main, 0).isPlaying(), 5000);
        // Asks the server directly; a null video in the answer shows that the delete reached it.
        assertTrue(Home.graphql(app, "{ videoQuery { video(id:\"" + id + "\"){ id } } }").contains("\"video\":null"));
    }

    /** Logs in as u1 with the password on the login screen, which then closes. */
    private void logIn() {
        // Switches the screen to password login, ticks its checkbox, fills in u1's number and
        // password, waits for the screen to finish and goes back.
        LoginActivity login = app.runUntil(LoginActivity.class, 5000);
        login.findViewById(R.id.login_change_type_text).performClick();
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000001");
        ((android.widget.CompoundButton) login.findViewById(R.id.login_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        Home.until(app, "login", login::isFinishing, 10000);
        app.back();
    }

    @Test
    public void loginAfterAnOfflineStartLoadsTheFeed() {
        // The app starts offline and comes back online only afterwards, so the feed first loads
        // after the login from tab 4.
        Home.network(-1);
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 10000);
        Home.network(ConnectivityManager.TYPE_WIFI);
        Home.tab(main, 4);
        logIn();
        Home.until(app, "the feed", () -> Home.feed(main).getAdapter().getCount() > 0
                && Home.player(main, 0) != null && Home.player(main, 0).isPlaying(), 10000);
        for (VideoItemBean v : Home.videos(main)) {
            // Every video loaded after this login must be non-null and must not belong to u1.
            assertEquals(false, v == null || "u1".equals(v.userId));
        }
    }

    @Test
    public void feedFollowsFollowAndCommentEvents() {
        MainActivity main = Home.start(app);
        VideoItemBean shown = Home.shown(main);
        // Holds the author of the last video whose author differs from the shown one; the follow
        // checks rely on the feed having such an author.
        String other = null;
        for (VideoItemBean v : Home.videos(main)) {
            if (!v.userId.equals(shown.userId)) {
                other = v.userId;
            }
        }
        FollowStateChangeBean follow = new FollowStateChangeBean();
        follow.userId = other;
        follow.isFollow = true;
        // The checks follow the post directly, so the feed must apply the event before post
        // returns: only videos by that author become followed.
        EventBus.getDefault().post(follow);
        for (VideoItemBean v : Home.videos(main)) {
            assertEquals(v.userId.equals(other), v.user.followed);
        }

        CommentNumChangeBean comments = new CommentNumChangeBean();
        comments.id = shown.id;
        comments.num = 7;
        // The count changes on the shown bean itself and on the counter text of page 0.
        EventBus.getDefault().post(comments);
        assertEquals(7, shown.commentCount);
        assertEquals("7", ((TextView) Home.page(main, 0).findViewById(R.id.tv_commentCount)).getText().toString());

        Object before = Home.feed(main).getAdapter();
        PullBlackNoticeBean blocked = new PullBlackNoticeBean();
        blocked.id = other;
        // A block notice for that author must reload the feed, which is seen as a new adapter
        // object.
        EventBus.getDefault().post(blocked);
        Home.until(app, "the feed reloaded", () -> Home.feed(main).getAdapter() != before, 10000);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Home.start(app);
        // The first back only shows a toast and keeps the activity; the second finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
