/*
 * Robolectric tests that drive the app's screens end to end against the backend that AppRunner
 * exposes as app.server. Each test launches an activity, uses until() to wait for network results
 * to land, taps views by id, and asserts on view state, toasts, dialogs and what was sent out.
 * Most tests reach the full-screen vertical list through openFromProfile. They then dismiss the
 * off-wifi question with answerNotOnWifi and fetch pages with page(). setUp and tearDown clear the
 * static signed-in user, so each test starts logged out unless it signs in itself.
 */
package com.jalvezo.visualtourism.social;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.HotActivity;
import com.jalvezo.visualtourism.activity.LandmarkActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.HotVideoListPlayActivity;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.activity.ReportActivity;
import com.jalvezo.visualtourism.activity.ReportReasonsActivity;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.activity.ZanNoticeListActivity;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.pili.pldroid.player.widget.PLVideoView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import android.widget.EditText;
import org.json.JSONObject;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.adapter.OpusAdapter;
import com.jalvezo.visualtourism.utils.Utils;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static com.jalvezo.visualtourism.social.Social.assertContains;
import static com.jalvezo.visualtourism.social.Social.texts;
import static com.jalvezo.visualtourism.social.Social.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watching a list of videos full-screen, and what a person does on a page. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Created anew in setUp for each test and stopped in tearDown. Tests launch activities through
     * it, wait on it, and reach its backend as app.server.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // userBean is static and outlives a single test, so it is cleared before the runner
        // starts; otherwise an earlier test's sign-in would carry over.
        MyApplication.userBean = null;
        // A static flag reset to true each time, so every test starts from the same value whatever
        // an earlier test's dialog answer left behind; answerNotOnWifi expects the dialog to
        // appear.
        Utils.showNIWDialog = true;
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        // The runner is stopped first, then the user is cleared again, since tests that sign in
        // set it during the run.
        app.stop();
        MyApplication.userBean = null;
    }

    /** Opens a user's profile and taps the video grid's cell at the position. */
    static VideoListPlayActivity openFromProfile(AppRunner app, String userId, int cell, int cells) {
        // The profile screen takes the user's id from the "id" extra.
        Intent intent = new Intent(Social.context(), PerfileActivity.class);
        intent.putExtra("id", userId);
        PerfileActivity profile = app.launch(PerfileActivity.class, intent);
        // Waits up to 15 s until the visible grid exists and holds exactly cells items, so the tap
        // cannot land before the list has loaded. A caller that passes the wrong count times out
        // here.
        until(app, () -> videoGrid(profile.findViewById(R.id.viewpager)) != null
                && videoGrid(profile.findViewById(R.id.viewpager)).getAdapter().getItemCount() == cells, 15000);
        RecyclerView grid = videoGrid(profile.findViewById(R.id.viewpager));
        // Scrolling first makes the recycler bind a row for that position before Social.row
        // fetches it.
        grid.scrollToPosition(cell);
        Social.row(grid, cell).findViewById(R.id.iv_path).performClick();
        // Returns the list activity once it has started, or fails after 10 s.
        return app.runUntil(VideoListPlayActivity.class, 10000);
    }

    /** The "作品" tab's grid (the page of the profile's tabs holding the video cells). */
    static RecyclerView videoGrid(View tabs) {
        // Social.all walks the whole view tree under the tabs. Several pages can carry the same
        // recycler id, so the first one that is visible and has an OpusAdapter is taken. The
        // method returns null until such a view exists, which is what openFromProfile's wait polls
        // on.
        for (View v : Social.all(tabs)) {
            if (v.getId() == R.id.frag_my_recyclerview && v.getVisibility() == View.VISIBLE
                    && ((RecyclerView) v).getAdapter() instanceof OpusAdapter) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    static VerticalViewPager pager(VideoListPlayActivity a) {
        // The vertical pager that holds one page per video.
        return a.findViewById(R.id.video_list_vvp);
    }

    /**
     * Pages are looked up with their list position as the view id. findViewById returns null until
     * the pager has built that page, so the wait comes first and fails after 10 s.
     */
    static View page(AppRunner app, VideoListPlayActivity a, int position) {
        VerticalViewPager pager = pager(a);
        until(app, () -> pager.findViewById(position) != null, 10000);
        return pager.findViewById(position);
    }

    static String title(View page) {
        // Callers compare with contains, so the title label may hold more than the video's name.
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Off wifi the page waits for the question; "继续播放" plays it. */
    static void answerNotOnWifi(AppRunner app) {
        // Waits for the newest dialog to be showing, checks that it is the off-wifi question, then
        // taps its play button. idle runs the queued work that the click posts.
        until(app, () -> Social.latestDialog() != null && Social.latestDialog().isShowing(), 10000);
        Dialog d = Social.latestDialog();
        assertContains(Social.dialogTexts(d), "当前为非WiFi环境");
        d.findViewById(R.id.not_in_wifi_dialog_play_btn).performClick();
        Social.idle();
    }

    /** A person's pull-up on the last page. */
    static void pullUp(View layout) {
        // All three events share the down time t. The finger goes down at y 1500, moves to y 900
        // after 50 ms (a 600-pixel upward drag), and lifts at 60 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, 900, 0));
    }

    @Test
    public void swipeThroughAProfilesVideosToTheEnd() {
        // Taps u2's second of three cells, so the list opens at position 1.
        VideoListPlayActivity list = openFromProfile(app, "u2", 1, 3);
        answerNotOnWifi(app);
        View second = page(app, list, 1);
        assertTrue(title(second).contains("洱海边骑行一整天"));
        PLVideoTextureView player = second.findViewById(R.id.pl_item_player);
        // Playback must be running before the tap below; otherwise the assertFalse after the pause
        // would pass without proving anything.
        until(app, player::isPlaying, 5000);

        // Tapping the video pauses it and shows the play icon; tapping again resumes.
        second.findViewById(R.id.pl_item_video_holder).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, second.findViewById(R.id.pl_item_bofang_img).getVisibility());
        second.findViewById(R.id.pl_item_video_holder).performClick();
        assertTrue(player.isPlaying());

        // Swipe on to the last page: it plays, and pulling up there finds no more videos.
        pager(list).setCurrentItem(2, false);
        View last = page(app, list, 2);
        until(app, () -> ((PLVideoTextureView) last.findViewById(R.id.pl_item_player)).isPlaying(), 5000);
        // Moving to another page stops the earlier page's player.
        assertFalse(player.isPlaying());
        assertTrue(title(last).contains("清晨的故宫"));
        // The pull goes to the refresh layout on the activity, not to the page. The backend has
        // nothing past the third video, so a toast reports it.
        pullUp(list.findViewById(R.id.video_list_srl));
        until(app, () -> "已经没有更多视频了".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void likeAndUnlikeAVideo() {
        // Liking needs a signed-in user.
        Social.signIn(app, "+86:13800000001");
        VideoListPlayActivity list = openFromProfile(app, "u2", 0, 3);
        answerNotOnWifi(app);
        View page = page(app, list, 0);
        TextView count = page.findViewById(R.id.tv_favoriteCount);
        // The count starts at 0. Each tap on the heart toggles the like, and the label changes
        // only after the server replies, which is why each check waits.
        assertEquals("0", count.getText().toString());
        page.findViewById(R.id.iv_followed).performClick();
        until(app, () -> "1".equals(count.getText().toString()), 10000);
        page.findViewById(R.id.iv_followed).performClick();
        until(app, () -> "0".equals(count.getText().toString()), 10000);
    }

    @Test
    public void openTheVideosPlace() {
        // The third cell is the video that carries a place.
        VideoListPlayActivity list = openFromProfile(app, "u2", 2, 3);
        answerNotOnWifi(app);
        View page = page(app, list, 2);
        assertEquals("北京-故宫博物院", ((TextView) page.findViewById(R.id.tv_location)).getText().toString());
        // Tapping the location row opens the place screen, passing the place id in the "id" extra.
        page.findViewById(R.id.main_video_location_ll).performClick();
        LandmarkActivity place = app.runUntil(LandmarkActivity.class, 10000);
        assertEquals("p1", place.getIntent().getExtras().getString("id"));
    }

    @Test
    public void openTheAuthorsProfileFromAPlacesVideo() {
        // Opens a place screen directly. Its grid should hold exactly one video.
        Intent intent = new Intent(Social.context(), LandmarkActivity.class);
        intent.putExtra("id", "p1");
        LandmarkActivity place = app.launch(LandmarkActivity.class, intent);
        RecyclerView grid = place.findViewById(R.id.frag_my_recyclerview);
        until(app, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 15000);
        Social.row(grid, 0).findViewById(R.id.iv_path).performClick();
        VideoListPlayActivity list = app.runUntil(VideoListPlayActivity.class, 10000);
        answerNotOnWifi(app);
        View page = page(app, list, 0);
        // A place's list hides the place row; the author's avatar opens the profile.
        assertEquals(View.GONE, page.findViewById(R.id.main_video_location_ll).getVisibility());
        page.findViewById(R.id.riv_avatar).performClick();
        PerfileActivity profile = app.runUntil(PerfileActivity.class, 10000);
        // The avatar passes the author's id to the profile screen, and the wait then checks that
        // the author's name has loaded.
        assertEquals("u2", profile.getIntent().getExtras().getString("id"));
        until(app, () -> Social.contains(app.visibleText(), "旅行者阿杰"), 10000);
    }

    @Test
    public void openAVideosAdvertFromTheHomeFeed() {
        // Starts from the splash screen the way a launcher intent would, and allows up to 30 s to
        // reach MainActivity.
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        // The brand video carries the route advert a2 (a button); find its page in the feed.
        VerticalViewPager feed = main.findViewById(R.id.fragment_main_vvp2);
        until(app, () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0, 15000);
        View button = null;
        // Steps through the feed one page at a time. idle lets each page be built before it is
        // looked up by its position id. The loop stops at the first page whose title matches, and
        // button stays null if no page matches.
        for (int i = 0; i < feed.getAdapter().getCount() && button == null; i++) {
            feed.setCurrentItem(i, false);
            Social.idle();
            View page = feed.findViewById(i);
            if (page != null && title(page).contains("来大理")) {
                button = page.findViewById(R.id.bt_showAd);
            }
        }
        assertTrue("brand video not in the feed", button != null);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The ad button opens the route screen with the route id as its "id" extra.
        HotActivity route = app.runUntil(HotActivity.class, 10000);
        assertEquals("r1", route.getIntent().getStringExtra("id"));
    }

    /** Records what the app hands the WeChat SDK, and hands it on to the real SDK. */
    static List<BaseReq> recordWechat() {
        // Each sendReq argument is collected in call order into the returned list.
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI real = MyApplication.iwxapi;
        // The dynamic proxy replaces MyApplication.iwxapi for every IWXAPI method. It forwards
        // every call, sendReq included, to the previous instance and returns that result, so the
        // app behaves as it did before.
        MyApplication.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(real, args);
                });
        return sent;
    }

    @Test
    public void shareAVideoToAWechatFriendAndToMoments() {
        Social.signIn(app, "+86:13800000001");
        // Installed before any share, so both requests are recorded.
        List<BaseReq> sent = recordWechat();
        VideoListPlayActivity list = openFromProfile(app, "u2", 1, 3);
        answerNotOnWifi(app);
        View page = page(app, list, 1);
        // The first share tap opens a sheet, kept in share so the end of the test can check that
        // the sheet closed.
        page.findViewById(R.id.main_share_ll).performClick();
        Dialog share = Social.latestDialog();
        share.findViewById(R.id.wx_share_session_ll).performClick();
        Social.idle();
        // A second share tap opens a new sheet, taken as the latest dialog, for the timeline
        // scene.
        page.findViewById(R.id.main_share_ll).performClick();
        Social.latestDialog().findViewById(R.id.wx_share_timeline_ll).performClick();
        Social.idle();

        // Exactly two requests are expected, in tap order: the friend request first, then the
        // timeline one.
        assertEquals(2, sent.size());
        SendMessageToWX.Req friend = (SendMessageToWX.Req) sent.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("https://share.example/h5/v2/u1", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        // To a friend, the title is the app's fixed title and the description is the video's
        // title. To the timeline, the video's title goes into the title field.
        assertEquals("视觉旅行", friend.message.title);
        assertEquals("洱海边骑行一整天", friend.message.description);
        assertEquals("洱海边骑行一整天", moments.message.title);
        assertTrue(friend.message.thumbData.length > 0);
        // The transaction id must start with the "appshare" prefix and needs a non-empty
        // thumbnail.
        assertTrue(friend.transaction.startsWith("appshare"));
        assertFalse(share.isShowing());
    }

    @Test
    public void shareAVideoAfterLoggingInFromTheShareSheet() {
        // No sign-in here, unlike the share test above.
        List<BaseReq> sent = recordWechat();
        VideoListPlayActivity list = openFromProfile(app, "u2", 1, 3);
        answerNotOnWifi(app);
        page(app, list, 1).findViewById(R.id.main_share_ll).performClick();
        Dialog share = Social.latestDialog();
        // Logged out, sharing asks to log in first; the sheet stays for the share after it.
        share.findViewById(R.id.wx_share_session_ll).performClick();
        // After logging in on the login screen, the same sheet object is tapped again.
        Social.logInOnTheScreen(app);
        share.findViewById(R.id.wx_share_session_ll).performClick();
        Social.idle();
        // One request only: the tap made while logged out sent nothing.
        assertEquals(1, sent.size());
        assertEquals("https://share.example/h5/v2/u1",
                ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl);
    }

    @Test
    public void saveAVideoToTheGallery() {
        VideoListPlayActivity list = openFromProfile(app, "u2", 2, 3);
        answerNotOnWifi(app);
        View page = page(app, list, 2);
        page.findViewById(R.id.pl_item_video_holder).performLongClick();
        // A long press opens the operation layer, which belongs to the activity rather than to the
        // page.
        assertEquals(View.VISIBLE, list.findViewById(R.id.main_operation_rl).getVisibility());
        list.findViewById(R.id.main_download_ll).performClick();
        // The progress layer shows right after the download tap and is hidden again by the time
        // the success toast appears.
        assertEquals(View.VISIBLE, list.findViewById(R.id.main_download_progress_rl).getVisibility());
        until(app, () -> "文件已保存到DCIM/Camera文件夹".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(View.GONE, list.findViewById(R.id.main_download_progress_rl).getVisibility());
        // The saved file is named "v1.mp4" and sits under Config.DOWNLOAD_PATH; it must exist and
        // be non-empty.
        File saved = new File(Config.DOWNLOAD_PATH + "v1.mp4");
        assertTrue(saved.isFile() && saved.length() > 0);
    }

    @Test
    public void deleteOnesOwnVideo() {
        Social.signIn(app, "+86:13800000001");
        // u1 is the signed-in user here, so the profile shows their own two videos.
        VideoListPlayActivity list = openFromProfile(app, "u1", 0, 2);
        answerNotOnWifi(app);
        View page = page(app, list, 0);
        assertTrue(title(page).contains("龙井村"));
        Social.touchMode(list);
        page.findViewById(R.id.pl_item_video_holder).performLongClick();
        // On one's own video the menu offers delete and hides report.
        assertEquals(View.VISIBLE, list.findViewById(R.id.main_delete_ll).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.main_report_ll).getVisibility());
        list.findViewById(R.id.main_delete_ll).performClick();
        until(app, () -> "删除视频成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The pager drops from 2 pages to 1 once the delete succeeds.
        until(app, () -> pager(list).getAdapter().getCount() == 1, 5000);
        // Asks the backend for the deleted video v7 directly. The reply must hold a null video.
        JSONObject r = Social.send(app, (ok, err) -> DataManager.video(Social.context(), "v7", ok, err));
        assertTrue(r.toString().contains("\"video\":null"));
    }

    @Test
    public void markAVideoNotInterested() {
        Social.signIn(app, "+86:13800000001");
        VideoListPlayActivity list = openFromProfile(app, "u2", 0, 3);
        answerNotOnWifi(app);
        Social.touchMode(list);
        page(app, list, 0).findViewById(R.id.main_share_ll).performClick();
        Dialog share = Social.latestDialog();
        // The share sheet offers the not-interested item on another user's video.
        assertEquals(View.VISIBLE, share.findViewById(R.id.operation_uninterested_ll).getVisibility());
        share.findViewById(R.id.operation_uninterested_ll).performClick();
        // The list falls from 3 pages to 2, the video id v6 is stored locally, and page 0 now
        // shows a different video.
        until(app, () -> pager(list).getAdapter().getCount() == 2, 5000);
        assertTrue(Utils.getUninterestedVideoId(list).contains("v6"));
        assertFalse(title(page(app, list, 0)).contains("苍山徒步"));
    }

    @Test
    public void reportAVideo() throws Exception {
        Social.signIn(app, "+86:13800000001");
        VideoListPlayActivity list = openFromProfile(app, "u2", 1, 3);
        answerNotOnWifi(app);
        page(app, list, 1).findViewById(R.id.pl_item_video_holder).performLongClick();
        list.findViewById(R.id.main_report_ll).performClick();
        ReportReasonsActivity reasons = app.runUntil(ReportReasonsActivity.class, 10000);
        assertContains(app.visibleText(), "垃圾广告");
        // Picks the reason row whose label is checked above. The stored report content is that
        // label in square brackets followed by the typed text.
        reasons.findViewById(R.id.reason_e_ll).performClick();
        ReportActivity report = app.runUntil(ReportActivity.class, 10000);
        assertContains(app.visibleText(), "视频举报");
        ((EditText) report.findViewById(R.id.report_edit)).setText("广告太多");
        report.findViewById(R.id.report_submit).performClick();
        until(app, () -> "感谢您的反馈，我们回尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(report.isFinishing());
        // Reads the backend's stored reports by reflection through Social.field, then checks the
        // newest one: the reported user, the video, and the combined content.
        List<?> reports = (List<?>) Social.field(Social.field(app.server, "store"), "reports");
        Object last = reports.get(reports.size() - 1);
        assertEquals("u2", Social.field(last, "reportedId"));
        assertEquals("v2", Social.field(last, "videoId"));
        assertEquals("[垃圾广告]广告太多", Social.field(last, "content"));
    }

    @Test
    public void watchOneVideoFromALikeNotice() {
        Social.signIn(app, "+86:13800000001");
        ZanNoticeListActivity notices = app.launch(ZanNoticeListActivity.class,
                new Intent(Social.context(), ZanNoticeListActivity.class));
        RecyclerView rows = notices.findViewById(R.id.zan_notice_list_recycler);
        until(app, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1, 10000);
        // Tapping a like notice opens the single-video screen, not the swipeable list.
        Social.row(rows, 0).findViewById(R.id.zan_notice_list_item_wrapper).performClick();
        VideoViewActivity video = app.runUntil(VideoViewActivity.class, 10000);
        until(app, () -> Social.contains(app.visibleText(), "西湖断桥的黄昏"), 10000);
        assertContains(app.visibleText(), "杭州-西湖");
        PLVideoView player = video.findViewById(R.id.common_video_play_item_player);
        until(app, player::isPlaying, 5000);
        // Own video: no follow badge; the like and comment counts are the video's.
        assertEquals(View.GONE, video.findViewById(R.id.common_video_followed_icon).getVisibility());
        assertEquals("1", ((TextView) video.findViewById(R.id.common_video_play_tv_favoriteCount)).getText().toString());
        // Tapping the play image pauses playback.
        video.findViewById(R.id.common_video_play_click_img).performClick();
        assertFalse(player.isPlaying());

        // A download that fails on the network ends its progress layer with a message.
        app.server.stop();
        video.findViewById(R.id.common_video_download_ll).performClick();
        until(app, () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.GONE, video.findViewById(R.id.common_video_download_progress_rl).getVisibility());
    }

    @Test
    public void watchARoutesVideos() {
        Intent intent = new Intent(Social.context(), HotActivity.class);
        intent.putExtra("id", "r1");
        HotActivity route = app.launch(HotActivity.class, intent);
        RecyclerView days = route.findViewById(R.id.recyclerview);
        // The route screen lists three day rows. Tapping the first row's image opens the route's
        // video list.
        until(app, () -> days.getAdapter() != null && days.getAdapter().getItemCount() == 3, 10000);
        Social.row(days, 0).findViewById(R.id.one_item_first_img).performClick();
        HotVideoListPlayActivity videos = app.runUntil(HotVideoListPlayActivity.class, 10000);
        VerticalViewPager pager = videos.findViewById(R.id.hot_play_video_list_vvp);
        until(app, () -> pager.findViewById(0) != null, 10000);
        View page = pager.findViewById(0);
        assertContains(texts(page), "古城夜色");
        PLVideoTextureView player = page.findViewById(R.id.hot_play_video_player);
        until(app, player::isPlaying, 5000);
        page.findViewById(R.id.hot_play_video_video_holder).performClick();
        assertFalse(player.isPlaying());
        // The back button finishes the activity.
        videos.findViewById(R.id.hot_play_video_iv_back).performClick();
        assertTrue(videos.isFinishing());
    }

    /** The signed-in user posts a video, through the app's own upload and addVideo calls. */
    private void publish(String title) throws Exception {
        // Writes a small clip to a temp file for the upload.
        File clip = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        java.util.concurrent.atomic.AtomicReference<Object> up = new java.util.concurrent.atomic.AtomicReference<>();
        // The same callback takes both outcomes. On success it receives the token reply as a
        // String, which the parse below expects.
        DataManager.uploadImage(Social.context(), clip.getPath(), up::set, up::set);
        until(app, () -> up.get() != null, 15000);
        // The path from the upToken reply is what addVideo registers as the new video's file.
        String path = new JSONObject((String) up.get()).getJSONObject("upToken").getString("path");
        // Social.send blocks until the backend answers addVideo.
        Social.send(app, (ok, err) -> DataManager.addVideo(Social.context(), title, path, "杭州", "", 360, 640,
                java.util.Collections.singletonList("自然风光"), ok, err));
    }

    @Test
    public void loadMoreVideosNearTheEndOfTheList() throws Exception {
        Social.signIn(app, "+86:13800000001");
        // Nine posts on top of u1's two existing videos make eleven.
        for (int i = 1; i <= 9; i++) {
            publish("新视频" + i);
        }
        // The grid shows the first 10 of 11; the second-to-last page fetches the rest.
        VideoListPlayActivity list = openFromProfile(app, "u1", 8, 10);
        answerNotOnWifi(app);
        until(app, () -> pager(list).getAdapter().getCount() == 11, 10000);
        // Jumps to index 10, the eleventh page, which holds one of u1's original videos listed
        // last.
        pager(list).setCurrentItem(10, false);
        assertTrue(title(page(app, list, 10)).contains("西湖断桥的黄昏"));
    }
}
