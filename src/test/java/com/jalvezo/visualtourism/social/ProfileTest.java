/*
 * Drives the profile screen and the screens it opens under Robolectric through AppRunner: a seeded
 * user is signed in with Social.signIn, PerfileActivity is launched for another user's id, and
 * Social.until turns the looper until the asynchronous replies have filled the header, tabs and
 * lists. Each test starts signed out with a fresh AppRunner and stops it afterwards, because
 * MyApplication.userBean is static and would otherwise carry one test's login into the next.
 * Follow and block state is checked on screen and also by asking the server directly through
 * follows, so a label that changed without the server recording the change still fails.
 */
package com.jalvezo.visualtourism.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.FollowerActivity;
import com.jalvezo.visualtourism.activity.FollowingActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageListActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.PerfileActivity;
import com.jalvezo.visualtourism.activity.PerfileModifyActivity;
import com.jalvezo.visualtourism.activity.SearchActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalvezo.visualtourism.social.Social.assertContains;
import static com.jalvezo.visualtourism.social.Social.texts;
import static com.jalvezo.visualtourism.social.Social.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Profiles, follows, blocks, the follow lists, the "我的" tab and the user search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Built anew in setUp and stopped in tearDown; its server, looper turns, back navigation and
     * current screen are what every helper and test below works through.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // userBean is static, so it is cleared before each test as well as after, leaving the test
        // signed out until it calls Social.signIn or logs in on the screen.
        MyApplication.userBean = null;
        // Set before the runner is built, so every test starts with the same value whatever an
        // earlier test left in this static flag.
        Utils.showNIWDialog = true;
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        // Stops the runner so its server and screens don't reach the next test; userBean is
        // cleared again because sign-in or an on-screen login sets it during the test.
        app.stop();
        MyApplication.userBean = null;
    }

    /**
     * Launches PerfileActivity with the user id as the "id" extra and returns only once the tab
     * bar holds two tabs, waiting up to 15 s and failing otherwise; callers read header texts
     * straight after it returns, without waiting again.
     */
    private PerfileActivity profile(String id) {
        Intent intent = new Intent(Social.context(), PerfileActivity.class);
        intent.putExtra("id", id);
        PerfileActivity p = app.launch(PerfileActivity.class, intent);
        TabLayout tabs = p.findViewById(R.id.tab);
        until(app, () -> tabs.getTabCount() == 2, 15000);
        return p;
    }

    /**
     * The cast fails with a ClassCastException if the id names a view that is not a TextView, and
     * a missing id gives a NullPointerException; either one fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the screen's whole window, so a view anywhere in its layout is found.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Reads the server's state, not the screen's: it asks for the users that from follows, passing
     * "" and 10 as the other arguments, and searches the raw JSON text. Example: from u1, to u3
     * looks for "id":"u3" with its closing quote, so an id such as u30 is not taken for u3.
     */
    private boolean follows(String from, String to) throws Exception {
        JSONObject r = Social.send(app, (ok, err) -> DataManager.getUserFollowingList(from, "", 10, Social.context(), ok, err));
        return r.toString().contains("\"id\":\"" + to + "\"");
    }

    /**
     * Looks only at the newest dialog Robolectric has seen, so a menu followed by its confirmation
     * dialog is handled by two calls in a row. Fails unless that dialog is still showing and holds
     * the text, then returns it so the caller can press a button.
     */
    private static Dialog shownDialog(String text) {
        Dialog d = Social.latestDialog();
        assertTrue(d != null && d.isShowing());
        assertContains(Social.dialogTexts(d), text);
        return d;
    }

    /**
     * Signed in as u1, the profile of u2 is filled from the seeded server data; the final wait
     * checks that the works tab's grid holds as many videos as its title counts, 3.
     */
    @Test
    public void aUsersProfileWithCountsHeaderAndTabs() {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u2");
        assertEquals("旅行者阿杰", text(p, R.id.tv_fullName));
        assertEquals("旅行达人", text(p, R.id.user_tag_tv));
        assertEquals("平台认证旅行达人", text(p, R.id.tv_introduction));
        assertEquals("北京", text(p, R.id.tv_position));
        assertTrue(text(p, R.id.tv_old).endsWith("岁"));
        assertEquals("1", text(p, R.id.tv_following_count));
        assertEquals("3", text(p, R.id.tv_follower_count));
        assertEquals("3", text(p, R.id.tv_favorite_count));
        TabLayout tabs = p.findViewById(R.id.tab);
        assertEquals("作品 3", tabs.getTabAt(0).getText().toString());
        assertEquals("想去 0", tabs.getTabAt(1).getText().toString());
        until(app, () -> WatchTest.videoGrid(p.findViewById(R.id.viewpager)) != null
                && WatchTest.videoGrid(p.findViewById(R.id.viewpager)).getAdapter().getItemCount() == 3, 10000);

        // The viewer's own "want to go" places: one place (the city entry is not counted).
        PerfileActivity own = profile("u1");
        TabLayout ownTabs = own.findViewById(R.id.tab);
        assertEquals("想去 1", ownTabs.getTabAt(1).getText().toString());
        // Selecting the tab loads its page asynchronously, so the wait is on the visible text
        // rather than on the tab itself.
        ownTabs.getTabAt(1).select();
        until(app, () -> Social.contains(app.visibleText(), "洱海"), 10000);
        // A certified user shows the certified introduction.
        PerfileActivity other = profile("u4");
        assertEquals("资深城市向导", text(other, R.id.tv_introduction));
    }

    @Test
    public void followAndUnfollow() throws Exception {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u3");
        assertEquals("+ 关注", text(p, R.id.tv_flow));
        // The same ll_flow view works both ways: it follows while the label reads "+ 关注" and
        // unfollows once it reads "已关注".
        p.findViewById(R.id.ll_flow).performClick();
        until(app, () -> "已关注".equals(text(p, R.id.tv_flow)), 10000);
        // Checked on the server after the label has changed, so a label that changed without the
        // server following u3 still fails here.
        assertTrue(follows("u1", "u3"));
        // A certified user once followed can be messaged.
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_leave_message).getVisibility());
        p.findViewById(R.id.ll_flow).performClick();
        until(app, () -> "+ 关注".equals(text(p, R.id.tv_flow)), 10000);
        assertFalse(follows("u1", "u3"));
    }

    @Test
    public void blockAndUnblockAUser() throws Exception {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u4");
        // The settings icon opens a menu dialog, and its block entry opens a second, confirmation
        // dialog; each shownDialog call therefore reads the newest dialog.
        p.findViewById(R.id.guest_setting_img).performClick();
        shownDialog("拉黑").findViewById(R.id.dialog_pull_black).performClick();
        shownDialog("确认加入黑名单?").findViewById(R.id.black_dialog_sure_btn).performClick();
        // The toast and the blocked notice both come after the server reply, so each is waited on;
        // the local block list kept in MyApplication.userBean is then checked.
        until(app, () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()), 10000);
        until(app, () -> Social.contains(app.visibleText(), "你已经拉黑对方，无法查看TA的作品"), 10000);
        assertTrue(Utils.isInBlack(MyApplication.userBean.blackList.list, "u4"));

        // Blocking again only says so.
        p.findViewById(R.id.guest_setting_img).performClick();
        shownDialog("拉黑").findViewById(R.id.dialog_pull_black).performClick();
        // Read straight after the click with no wait, so this toast has to appear without a server
        // round trip.
        assertEquals("TA已经在您的黑名单列表里了", ShadowToast.getTextOfLatestToast());

        // Following a blocked user asks to unblock first; yes unblocks and follows.
        p.findViewById(R.id.ll_flow).performClick();
        // Confirming here has to remove the block both locally and on the server and then follow,
        // which the next three lines check.
        shownDialog("是否取消拉黑TA?").findViewById(R.id.black_dialog_sure_btn).performClick();
        until(app, () -> "已关注".equals(text(p, R.id.tv_flow)), 10000);
        assertFalse(Utils.isInBlack(MyApplication.userBean.blackList.list, "u4"));
        assertTrue(follows("u1", "u4"));
        until(app, () -> !Social.contains(app.visibleText(), "你已经拉黑对方"), 10000);
        // The tabs were built again twice: the "想去" list shows its end row once.
        ((TabLayout) p.findViewById(R.id.tab)).getTabAt(1).select();
        // Half a second lets the selected tab's page load before the end rows are counted; two
        // "没有更多了" rows would mean its list was filled twice.
        app.run(500);
        assertEquals(1, app.visibleText().stream().filter("没有更多了"::equals).count());
    }

    @Test
    public void aUserWhoBlockedTheViewerCannotBeFollowed() {
        Social.signIn(app, "+86:13800000003");
        PerfileActivity p = profile("u4");
        // u4 has blocked u3 in the seeded data, so u3, signed in here, sees the privacy notice
        // instead of u4's works.
        until(app, () -> Social.contains(app.visibleText(), "由于对方隐私设置，你无法查看TA的作品"), 10000);
        p.findViewById(R.id.ll_flow).performClick();
        // The toast is read straight after the click, so the refusal has to come without a server
        // reply.
        assertEquals("由于对方隐私设置，不能关注", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageTheUserOrEditOnesOwnProfile() {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u2");
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_leave_message).getVisibility());
        p.findViewById(R.id.btn_leave_message).performClick();
        // The target's id and name travel as the "user_id" and "user_name" extras, read back from
        // the launched screen's intent.
        LeaveMessageActivity message = app.runUntil(LeaveMessageActivity.class, 10000);
        assertEquals("u2", message.getIntent().getStringExtra("user_id"));
        assertEquals("旅行者阿杰", message.getIntent().getStringExtra("user_name"));
        // The collapsed header's message button does the same.
        assertEquals(View.VISIBLE, p.findViewById(R.id.top_message_rl).getVisibility());
        p.findViewById(R.id.top_message_rl).performClick();
        // The second tap opens another LeaveMessageActivity on top, seen as the current screen
        // changing away from the first one.
        until(app, () -> app.current != message, 10000);
        assertTrue(app.current instanceof LeaveMessageActivity);

        // On one's own profile the edit entry is shown, and btn_message opens the message list
        // rather than a message to one user.
        PerfileActivity own = profile("u1");
        assertEquals(View.VISIBLE, own.findViewById(R.id.ll_modify).getVisibility());
        own.findViewById(R.id.ll_modify).performClick();
        app.runUntil(PerfileModifyActivity.class, 10000);
        own.findViewById(R.id.btn_message).performClick();
        app.runUntil(LeaveMessageListActivity.class, 10000);
    }

    @Test
    public void followingListWithInlineFollow() throws Exception {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u3");
        // The tap opens u3's list of followees, expected to hold two rows; row 0 is u2, whom u1
        // already follows, so its button reads "已关注".
        p.findViewById(R.id.following_count_wrapper).performClick();
        FollowingActivity following = app.runUntil(FollowingActivity.class, 10000);
        RecyclerView rows = following.findViewById(R.id.frag_my_recyclerview);
        until(app, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 10000);
        assertEquals("TA关注的", text(following, R.id.following_page_title));
        View row = Social.row(rows, 0);
        assertEquals("旅行者阿杰", text(row, R.id.tv_fullName));
        assertEquals("已关注", text(row, R.id.follow_state_text));
        row.findViewById(R.id.follow_state_text).performClick();
        // The row is looked up again at each poll instead of reusing row, so the new text is still
        // read if the adapter binds it into another holder view.
        until(app, () -> "关注".equals(text(Social.row(rows, 0), R.id.follow_state_text)), 10000);
        assertFalse(follows("u1", "u2"));
        Social.row(rows, 0).findViewById(R.id.follow_state_text).performClick();
        until(app, () -> "已关注".equals(text(Social.row(rows, 0), R.id.follow_state_text)), 10000);
        assertTrue(follows("u1", "u2"));

        // A video thumbnail plays that video.
        Social.row(rows, 0).findViewById(R.id.riv_001).performClick();
        // The thumbnail passes the video as a serialized VideoItemBean under "videoData"; its id
        // must be v6, and its title must then show on screen.
        VideoViewActivity video = app.runUntil(VideoViewActivity.class, 10000);
        assertEquals("v6", ((com.jalvezo.visualtourism.bean.VideoItemBean) video.getIntent()
                .getSerializableExtra("videoData")).id);
        until(app, () -> Social.contains(app.visibleText(), "苍山徒步路线分享"), 10000);
        // Not interested from its long-press panel keeps this video out of the feeds.
        video.findViewById(R.id.common_video_play_click_img).performLongClick();
        video.findViewById(R.id.common_video_uninterested_ll).performClick();
        // The choice is kept on the device and read back through Utils with the video screen as
        // the context.
        assertTrue(Utils.getUninterestedVideoId(video).contains("v6"));
    }

    @Test
    public void followersListAndBlockingOneOfThem() throws Exception {
        Social.signIn(app, "+86:13800000001");
        PerfileActivity p = profile("u2");
        p.findViewById(R.id.follower_count_wrapper).performClick();
        FollowerActivity followers = app.runUntil(FollowerActivity.class, 10000);
        RecyclerView rows = followers.findViewById(R.id.frag_my_recyclerview);
        // Waits for all four rows to be bound before names are read at positions 0 and 2.
        until(app, () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 10000);
        assertEquals("TA的粉丝", text(followers, R.id.follower_page_title));
        assertEquals("老周", text(Social.row(rows, 0), R.id.tv_fullName));
        assertEquals("小鹿", text(Social.row(rows, 2), R.id.tv_fullName));
        // A follower's profile; blocking them there drops them from the list behind it.
        Social.row(rows, 0).findViewById(R.id.user_info_wrapper).performClick();
        // runUntil returns the new profile on top of the list; its two-tab wait matches the one in
        // profile().
        PerfileActivity follower = app.runUntil(PerfileActivity.class, 10000);
        until(app, () -> ((TabLayout) follower.findViewById(R.id.tab)).getTabCount() == 2, 10000);
        assertEquals("老周", text(follower, R.id.tv_fullName));
        follower.findViewById(R.id.guest_setting_img).performClick();
        shownDialog("拉黑").findViewById(R.id.dialog_pull_black).performClick();
        shownDialog("确认加入黑名单?").findViewById(R.id.black_dialog_sure_btn).performClick();
        // The person leaves at once: the answers reach the profile after it is gone.
        follower.finish();
        app.back();
        until(app, () -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the block, the list behind shrinks from four rows to three, and its first row
        // becomes 大理文旅.
        until(app, () -> rows.getAdapter().getItemCount() == 3, 10000);
        app.run(500);
        assertEquals("大理文旅", text(Social.row(rows, 0), R.id.tv_fullName));
        // Back on the profile, its grid is asked again by the list left and by the profile: each
        // video once.
        followers.finish();
        app.back();
        app.run(1500);
        // After 1.5 s the grid must still hold exactly 3 videos; answers to the two requests for
        // it must not add any video twice.
        assertEquals(3, WatchTest.videoGrid(p.findViewById(R.id.viewpager)).getAdapter().getItemCount());
    }

    @Test
    public void offlineTheCountsStillOpenTheListsAndAPullThereEnds() {
        // No answer comes: the profile is not loaded, nor is either list's first page.
        app.server.stop();
        // Launched directly instead of through profile(), because with the server stopped the tabs
        // never come and the two-tab wait would fail.
        Intent intent = new Intent(Social.context(), PerfileActivity.class);
        intent.putExtra("id", "u3");
        PerfileActivity p = app.launch(PerfileActivity.class, intent);
        // Following first, then followers; the helper finishes each list and goes back, so the
        // second tap is made on the profile again.
        pullTheListOpenedFrom(p, R.id.following_count_wrapper, FollowingActivity.class, R.id.following_page_srl);
        pullTheListOpenedFrom(p, R.id.follower_count_wrapper, FollowerActivity.class, R.id.follower_page_srl);
    }

    /** Taps a count on u3's profile: its list opens for u3, and a pull on it, with nothing loaded, leaves it open. */
    private void pullTheListOpenedFrom(PerfileActivity p, int count, Class<? extends Activity> cls, int refreshLayout) {
        p.findViewById(count).performClick();
        Activity list = app.runUntil(cls, 10000);
        // The id comes from the launching intent under "userId", not from loaded data, so it is
        // set even offline.
        assertEquals("u3", list.getIntent().getStringExtra("userId"));
        app.run(500);
        // The pull runs with nothing loaded; the list must then still be open half a second later.
        WatchTest.pullUp(list.findViewById(refreshLayout));
        app.run(500);
        assertFalse(list.isFinishing());
        list.finish();
        app.back();
    }

    @Test
    public void theMyTab() {
        Social.signIn(app, "+86:13800000001");
        // Starts from the launcher intent through the splash screen, which is why MainActivity is
        // given up to 30 s to appear.
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.runUntil(MainActivity.class, 30000);
        TabLayout bar = main.findViewById(R.id.main_container_tabs);
        until(app, () -> bar.getTabCount() == 5, 10000);
        ((View) bar.getTabAt(4).getCustomView().getParent()).performClick();
        // The tab's page loads asynchronously, so the wait needs two texts of u1's profile before
        // anything is read.
        until(app, () -> Social.contains(app.visibleText(), "喜欢慢慢走，慢慢看")
                && Social.contains(app.visibleText(), "作品 2"), 15000);
        List<String> shown = app.visibleText();
        assertContains(shown, "小鹿");
        assertContains(shown, "想去 1");
        View my = main.findViewById(R.id.tv_following_count).getRootView();
        assertEquals("1", text(my, R.id.tv_following_count));
        assertEquals("1", text(my, R.id.tv_follower_count));
        // A like and a comment not yet seen: the dot shows before the message centre is opened.
        until(app, () -> main.findViewById(R.id.notice_red_dot).getVisibility() == View.VISIBLE, 10000);
        // Opened from one's own counts, the list's title is "我的关注" and not the "TA关注的" shown for
        // another user.
        main.findViewById(R.id.following_count_wrapper).performClick();
        FollowingActivity following = app.runUntil(FollowingActivity.class, 10000);
        assertEquals("我的关注", text(following, R.id.following_page_title));
    }

    @Test
    public void loggingInFromAnotherUsersProfileKeepsTheirVideos() {
        PerfileActivity p = profile("u2");
        // Nobody is signed in here, so tapping follow brings up the login screen that
        // logInOnTheScreen fills in as u1 before returning to this profile.
        p.findViewById(R.id.ll_flow).performClick();
        Social.logInOnTheScreen(app);
        app.run(1500);
        // u2's three videos, not the two of the user now logged in.
        assertEquals(3, WatchTest.videoGrid(p.findViewById(R.id.viewpager)).getAdapter().getItemCount());
    }

    @Test
    public void searchUsersByName() {
        SearchActivity search = app.launch(SearchActivity.class, new Intent(Social.context(), SearchActivity.class));
        EditText box = search.findViewById(R.id.search_edit);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty box does not search and only shows this toast.
        assertEquals("请输入用户名称", ShadowToast.getTextOfLatestToast());
        box.setText("没有这个人");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown name leaves the list empty and shows the no-result view.
        until(app, () -> search.findViewById(R.id.search_no_result_ll).getVisibility() == View.VISIBLE, 10000);
        box.setText("阿杰");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_result_list);
        // The search matches part of a name: "阿杰" finds the one user whose name contains it, and
        // the no-result view hides again.
        until(app, () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1, 10000);
        assertEquals(View.GONE, search.findViewById(R.id.search_no_result_ll).getVisibility());
        View row = Social.row(results, 0);
        assertEquals("旅行者阿杰", text(row, R.id.search_result_user_name));
        assertEquals("平台认证旅行达人", text(row, R.id.search_result_user_desc));
        row.findViewById(R.id.search_result_ll).performClick();
        PerfileActivity p = app.runUntil(PerfileActivity.class, 10000);
        // The row opens the profile with the user's id under the "id" extra.
        assertEquals("u2", p.getIntent().getExtras().getString("id"));
    }
}
