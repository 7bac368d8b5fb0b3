/*
 * Drives a video's comment sheet end to end under Robolectric through an AppRunner. Each test
 * signs in, seeds comments and replies through DataManager, opens the sheet from a profile's video
 * list, a comment notice or a launched intent, and then checks rows, reply footers, the input bar
 * and what the server stores. setUp and tearDown clear the static user around each test and
 * bracket it with EventBus registration, so onCount collects every comment-count event posted
 * during that test. The sheet and the input bar are separate dialogs that can be shown together,
 * so the helpers search all shown dialogs rather than only the latest.
 */
package com.jalvezo.visualtourism.social;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.CommentNoticeListActivity;
import com.jalvezo.visualtourism.activity.VideoListPlayActivity;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.InputCommentDialog;
import com.jalvezo.visualtourism.view.VideoCommentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jalvezo.visualtourism.social.Social.assertContains;
import static com.jalvezo.visualtourism.social.Social.texts;
import static com.jalvezo.visualtourism.social.Social.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video's comments: reading them in pages, replies, posting, and the comment notice. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private AppRunner app;
    /**
     * Filled by onCount in posting order, so the last entry is the newest count; JUnit makes a new
     * instance per test, so it starts empty each time.
     */
    private final List<CommentNumChangeBean> counts = new ArrayList<>();
    /**
     * Set only by openComments; the post test reads the video page's comment count from it after
     * the sheet closes.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        // The user is static, so a sign-in from an earlier test in the same process would
        // otherwise carry over; each test signs in itself.
        MyApplication.userBean = null;
        Utils.showNIWDialog = true;
        app = new AppRunner();
        // The default EventBus is process-wide; registering here is what routes
        // CommentNumChangeBean posts to onCount.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the runner stops, so events from shutdown are not recorded and later
        // tests never reach this instance.
        EventBus.getDefault().unregister(this);
        app.stop();
        MyApplication.userBean = null;
    }

    /**
     * With EventBus's default posting thread mode, this runs on whichever thread posted, which is
     * why counts is read only after the app has been run.
     */
    @Subscribe
    public void onCount(CommentNumChangeBean bean) {
        counts.add(bean);
    }

    /**
     * Seeds a comment on videoId through the runner's server and returns the new id; the tests
     * pass empty commentId and replyUserId for a top-level comment, and an existing comment and
     * author for a reply under it.
     */
    private String comment(String videoId, String commentId, String replyUserId, String text) throws Exception {
        JSONObject r = Social.send(app, (ok, err) -> DataManager.addComment(Social.context(), videoId, commentId,
                replyUserId, text, ok, err));
        // Any missing level of data.commentMutation.addComment throws JSONException, failing the
        // test.
        return r.getJSONObject("data").getJSONObject("commentMutation").getJSONObject("addComment").getString("id");
    }

    /** The comment sheet of the video on the page of u2's profile list. */
    private VideoCommentDialog openComments(int cell) {
        VideoListPlayActivity list = WatchTest.openFromProfile(app, "u2", cell, 3);
        WatchTest.answerNotOnWifi(app);
        page = WatchTest.page(app, list, cell);
        // Tapping the page's comment area opens the sheet, and when the video has no comments, the
        // input bar opens over it as well.
        page.findViewById(R.id.main_pinglun_ll).performClick();
        // Waits for either dialog because the input bar may be the latest one; the sheet is then
        // picked out of all shown dialogs.
        until(app, () -> ShadowDialog.getLatestDialog() instanceof VideoCommentDialog
                || ShadowDialog.getLatestDialog() instanceof InputCommentDialog, 10000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VideoCommentDialog) {
                return (VideoCommentDialog) d;
            }
        }
        throw new AssertionError("no comment sheet");
    }

    private static RecyclerView rows(Dialog sheet) {
        return sheet.findViewById(R.id.comment_list);
    }

    /** The top-level rows shown (the load-more footer left out). */
    private static int shown(Dialog sheet) {
        // The adapter always carries one footer row, so an adapter with 11 items means 10 comments
        // are shown.
        return rows(sheet).getAdapter().getItemCount() - 1;
    }

    /**
     * A person's five drags across the list (as laid out on the screen), each of ten moves by
     * step: up (step < 0, towards its end) or down. With hold, the finger stays still before it
     * lifts, so the list does not fling on.
     */
    private void drag(RecyclerView list, int step, boolean hold) {
        // Each of the five gestures gets its own down time, so the list sees separate drags rather
        // than one long one.
        for (int i = 0; i < 5; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int k = 1; k <= 10; k++) {
                // Moves come 50 ms apart; with step -40 the finger ends 400 px above where it went
                // down (400 + 10 × -40 = 0).
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, MotionEvent.ACTION_MOVE, 100, 400 + k * step, 0));
            }
            if (hold) {
                // Advancing the looper clock by a second makes the lift come long after the last
                // move, so the velocity the list measures is near zero and it stops where the
                // finger stops.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            }
            // Without hold, the lift is at t+550, only 50 ms after the last move at t+500, so the
            // list keeps the drag's speed and flings.
            long up = hold ? SystemClock.uptimeMillis() : t + 550;
            // A last move at the final position and lift time gives the velocity sample zero
            // distance over the hold.
            list.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_MOVE, 100, 400 + 10 * step, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 100, 400 + 10 * step, 0));
            // Waits for any fling to settle so the next gesture does not land on a moving list.
            until(app, () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 5000);
        }
    }

    private static InputCommentDialog input() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can still list a bar that was dismissed, hence the isShowing check.
            if (d instanceof InputCommentDialog && d.isShowing()) {
                return (InputCommentDialog) d;
            }
        }
        throw new AssertionError("no input bar");
    }

    private static TextView footer(View row) {
        RecyclerView replies = row.findViewById(R.id.reply_recycler);
        // The reply list's last item is its footer row, whose text switches between the expand,
        // expand-more and collapse labels.
        return Social.row(replies, replies.getAdapter().getItemCount() - 1).findViewById(R.id.comment_reply_footer_text);
    }

    @Test
    public void readAVideosCommentsPageByPage() throws Exception {
        Social.signIn(app, "+86:13800000002");
        // Two replies under the existing comment cm1, then 11 top-level comments, the newest of
        // which is listed first.
        comment("v1", "cm1", "u1", "回复1");
        comment("v1", "cm1", "u1", "回复2");
        for (int i = 1; i <= 11; i++) {
            comment("v1", "", "", "第" + i + "条");
        }
        VideoCommentDialog sheet = openComments(2);
        until(app, () -> rows(sheet).getAdapter() != null, 10000);
        // 16 = 11 top-level + 2 replies seeded here + 3 the server already holds, so the header
        // counts replies too.
        assertContains(Social.dialogTexts(sheet), "16条评论");
        // The comment text is drawn white (Utils.getContent): the sheet under it is dark.
        int back = ((ColorDrawable) ((View) rows(sheet).getParent().getParent()).getBackground()).getColor();
        // Each channel averages below 0x40 when the sum is under 192, which keeps white text
        // readable.
        assertTrue(Color.red(back) + Color.green(back) + Color.blue(back) < 3 * 0x40);
        // Only a first page of 10 top-level comments comes at first.
        assertEquals(10, shown(sheet));
        View first = Social.row(rows(sheet), 0);
        assertContains(texts(first), "@旅行者阿杰");
        assertContains(texts(first), "第11条");
        assertContains(texts(first), "刚刚");

        // Dragging up to the end asks for the next page: 11 seeded + 2 existing top-level comments
        // make 13 rows, indices 0 to 12.
        drag(rows(sheet), -40, false);
        until(app, () -> shown(sheet) == 13, 10000);
        // The oldest comment comes last, with its newest reply under it.
        View last = Social.row(rows(sheet), 12);
        assertContains(texts(last), "拍得真好！");
        assertContains(texts(last), "回复 小鹿：回复2");
        // Every comment is there: the footer says so and asks for no further page.
        until(app, () -> Social.contains(texts(Social.row(rows(sheet), 13)), "暂时没有更多了"), 10000);

        // Its replies, expanded after the list has scrolled back and forth, show under it with
        // whom they answer.
        drag(rows(sheet), 20, true);
        drag(rows(sheet), -40, true);
        // Three replies: the two seeded here plus one already on the server, of which only the
        // newest shows before expanding.
        assertEquals("展开3条回复", footer(Social.row(rows(sheet), 12)).getText().toString());
        footer(Social.row(rows(sheet), 12)).performClick();
        until(app, () -> texts(Social.row(rows(sheet), 12)).toString().contains("回复 小鹿：回复1"), 10000);
        assertContains(texts(Social.row(rows(sheet), 12)), "谢谢～早上七点去的");
        // A reply to one of them goes under the same comment.
        RecyclerView replies = Social.row(rows(sheet), 12).findViewById(R.id.reply_recycler);
        // Row 1 of the expanded replies is the second shown; tapping it opens the input bar
        // addressed to that reply's author.
        Social.row(replies, 1).findViewById(R.id.reply_wrapper).performClick();
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("同感");
        input().findViewById(R.id.input_comment_send).performClick();
        until(app, () -> texts(Social.row(rows(sheet), 12)).toString().contains("同感"), 10000);
    }

    @Test
    public void openTheCommentsFromACommentNoticeWithTheReplyPinned() throws Exception {
        Social.signIn(app, "+86:13800000001");
        CommentNoticeListActivity notices = app.launch(CommentNoticeListActivity.class,
                new Intent(Social.context(), CommentNoticeListActivity.class));
        RecyclerView list = notices.findViewById(R.id.comment_notice_list_recycler);
        // More than one item is awaited because the adapter also carries a footer row besides the
        // notices.
        until(app, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 10000);
        Social.row(list, 0).findViewById(R.id.comment_notice_list_item_wrapper).performClick();
        app.runUntil(VideoViewActivity.class, 10000);
        // Opening from a notice opens the sheet and then the input bar, already addressed to the
        // notice's author.
        until(app, () -> Social.latestDialog() instanceof InputCommentDialog, 10000);
        assertEquals("回复@旅行者阿杰", ((EditText) input().findViewById(R.id.input_comment_edit)).getHint().toString());
        VideoCommentDialog sheet = null;
        // The loop keeps the last VideoCommentDialog found among the shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VideoCommentDialog) {
                sheet = (VideoCommentDialog) d;
            }
        }
        RecyclerView rows = rows(sheet);
        // Two top-level rows, with the comment the notice points at pinned first and its reply
        // shown under it.
        assertEquals(2, shown(sheet));
        View pinned = Social.row(rows, 0);
        assertContains(texts(pinned), "拍得真好！");
        assertContains(texts(pinned), "谢谢～早上七点去的");

        // The reply goes to the notice's author, under the same comment.
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("不客气");
        input().findViewById(R.id.input_comment_send).performClick();
        until(app, () -> texts(Social.row(rows, 0)).toString().contains("回复 旅行者阿杰：不客气"), 10000);
        JSONObject r = Social.send(app, (ok, err) -> DataManager.getReplyByCommentId(Social.context(), "cm1", "", 10, ok, err));
        assertTrue(r.toString().contains("不客气"));
        // The newest count event holds 4 after the reply is posted.
        assertEquals(4, counts.get(counts.size() - 1).num);
    }

    @Test
    public void aNoticeWhoseCommentIsGoneOpensTheCommentsWithNothingPinned() {
        Social.signIn(app, "+86:13800000001");
        Intent intent = new Intent(Social.context(), VideoViewActivity.class);
        intent.putExtra("videoId", "v1");
        intent.putExtra("showComment", true);
        // A replyId the server does not hold, with no parent, leaves nothing to pin, yet the input
        // bar still opens.
        intent.putExtra("parentId", "");
        intent.putExtra("replyId", "cm-gone");
        intent.putExtra("replyUserId", "u4");
        intent.putExtra("replyUserName", "大理文旅");
        app.launch(VideoViewActivity.class, intent);
        until(app, () -> Social.latestDialog() instanceof InputCommentDialog, 10000);
        VideoCommentDialog sheet = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VideoCommentDialog) {
                sheet = (VideoCommentDialog) d;
            }
        }
        // Both comments show in the order the server lists them, neither moved to the top.
        assertEquals(2, shown(sheet));
        assertContains(texts(Social.row(rows(sheet), 0)), "门票要提前约吗？");
        assertContains(texts(Social.row(rows(sheet), 1)), "拍得真好！");
    }

    @Test
    public void offlineAPageOrAPostThatFailsLeavesNoSpinnerAndKeepsTheText() throws Exception {
        Social.signIn(app, "+86:13800000002");
        for (int i = 1; i <= 11; i++) {
            comment("v1", "", "", "第" + i + "条");
        }
        VideoCommentDialog sheet = openComments(2);
        until(app, () -> rows(sheet).getAdapter() != null, 10000);
        // With the runner's server stopped, every later request from the sheet fails.
        app.server.stop();
        // The next page is asked for and does not come: the footer stops loading.
        drag(rows(sheet), -40, false);
        // Runs for a second rather than waiting on a condition, since the failed page request
        // brings no rows to wait for; row 10 is the footer after the first 10 comments.
        app.run(1000);
        assertFalse(texts(Social.row(rows(sheet), 10)).toString().contains("加载中"));
        // A comment that could not be sent comes back to the bar.
        sheet.findViewById(R.id.show_comment_rl).performClick();
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("断网了");
        input().findViewById(R.id.input_comment_send).performClick();
        // The failed post's text is put back on the sheet's bar, so the person can send it again.
        until(app, () -> "断网了".equals(((TextView) sheet.findViewById(R.id.show_comment_text)).getText().toString()), 10000);
    }

    @Test
    public void expandAndCollapseTheRepliesUnderAComment() throws Exception {
        Social.signIn(app, "+86:13800000003");
        for (int i = 1; i <= 5; i++) {
            // Five replies under cm1 plus the one it already has make six, which the collapsed
            // footer announces.
            comment("v1", "cm1", "u1", "回复" + i);
        }
        VideoCommentDialog sheet = openComments(2);
        until(app, () -> rows(sheet).getAdapter() != null, 10000);
        View row = Social.row(rows(sheet), 1);
        assertContains(texts(row), "拍得真好！");
        RecyclerView replies = row.findViewById(R.id.reply_recycler);
        assertEquals("展开6条回复", footer(row).getText().toString());
        footer(row).performClick();
        // Item counts include the footer: 5 means four replies shown, then 7 means all six.
        until(app, () -> replies.getAdapter().getItemCount() == 5, 10000);
        assertEquals("展开更多回复", footer(row).getText().toString());
        footer(row).performClick();
        until(app, () -> replies.getAdapter().getItemCount() == 7, 10000);
        assertEquals("收起", footer(row).getText().toString());
        footer(row).performClick();
        // Collapsing and expanding again are checked right after idling rather than polled, so
        // they must not wait on the server.
        Social.idle();
        // Collapsed, one reply preview and the footer remain.
        assertEquals(2, replies.getAdapter().getItemCount());
        assertEquals("展开6条回复", footer(row).getText().toString());
        footer(row).performClick();
        Social.idle();
        assertEquals(5, replies.getAdapter().getItemCount());
    }

    @Test
    public void postACommentAndAReply() throws Exception {
        Social.signIn(app, "+86:13800000001");
        // Cell 1's video has no comments, so the sheet says so and the input bar opens on its own.
        VideoCommentDialog sheet = openComments(1);
        // No comments yet: the sheet says so and the input bar opens at once.
        until(app, () -> Social.latestDialog() instanceof InputCommentDialog, 10000);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.no_comment_text).getVisibility());
        // An empty comment is not sent (the code gives no message): the bar stays open.
        input().findViewById(R.id.input_comment_send).performClick();
        app.run(100);
        assertTrue(input().isShowing());
        // No count event means the empty send changed nothing.
        assertTrue(counts.isEmpty());
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("好想去");
        input().findViewById(R.id.input_comment_send).performClick();
        until(app, () -> rows(sheet).getAdapter() != null && shown(sheet) == 1, 10000);
        assertContains(Social.dialogTexts(sheet), "1条评论");
        // The first count event names the video of cell 1, which is v2.
        assertEquals("v2", counts.get(0).id);
        // A second comment goes on top; the first moves down a row.
        sheet.findViewById(R.id.show_comment_rl).performClick();
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("第二条");
        input().findViewById(R.id.input_comment_send).performClick();
        until(app, () -> shown(sheet) == 2, 10000);

        // Tapping the first comment answers its author, under it.
        Social.row(rows(sheet), 1).findViewById(R.id.comment_wrapper).performClick();
        assertEquals("回复@小鹿", ((EditText) input().findViewById(R.id.input_comment_edit)).getHint().toString());
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("我也是");
        input().findViewById(R.id.input_comment_send).performClick();
        until(app, () -> texts(Social.row(rows(sheet), 1)).toString().contains("回复 小鹿：我也是"), 10000);
        assertFalse(texts(Social.row(rows(sheet), 0)).toString().contains("我也是"));
        // Two comments and one reply make the header's three.
        assertContains(Social.dialogTexts(sheet), "3条评论");

        // A draft typed and left stays in the bar.
        sheet.findViewById(R.id.show_comment_rl).performClick();
        ((EditText) input().findViewById(R.id.input_comment_edit)).setText("草稿");
        // Dismissing the bar without sending keeps the typed draft on the sheet's bar.
        input().dismiss();
        Social.idle();
        assertEquals("草稿", ((TextView) sheet.findViewById(R.id.show_comment_text)).getText().toString());
        JSONObject r = Social.send(app, (ok, err) -> DataManager.getCommentByVideoId("v2", "", 10, "", 1,
                Social.context(), ok, err));
        // The stored count is 2 because only top-level comments count there, and the draft was
        // never sent.
        assertTrue(r.toString().contains("\"count\":2"));
        assertFalse(r.toString().contains("草稿"));
        // The reply is stored under the comment answered.
        org.json.JSONArray list = r.getJSONObject("data").getJSONObject("commentQuery")
                .getJSONObject("listByVideoId").getJSONArray("list");
        // The list comes newest first, so index 1 is the first comment, which holds the reply.
        assertEquals("好想去", list.getJSONObject(1).getString("text"));
        assertTrue(list.getJSONObject(1).toString().contains("我也是"));
        // The video's page behind the sheet counts all three.
        sheet.dismiss();
        // The page behind the sheet shows 3 once the sheet is dismissed, replies included.
        assertEquals("3", ((TextView) page.findViewById(R.id.tv_commentCount)).getText().toString());
    }
}
