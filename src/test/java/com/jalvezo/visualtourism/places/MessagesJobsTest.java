/*
 * Drives the message screens in Robolectric against the backend that app.server runs: the message
 * centre, a chat, and the comment and like notice lists. Each test signs in as a seeded user
 * through Steps, launches a screen and waits for the backend's replies to be drawn. It then checks
 * the views, the extras handed to the next screen, and what a Peer reads back from the backend.
 * MyApplication.userBean is cleared both before Steps.start and after Steps.stop, so a sign-in
 * never carries over between tests. The offline tests point Config.API_URL at an unreachable port,
 * then restore app.server.url() before the next pull.
 */
package com.jalvezo.visualtourism.places;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.CommentNoticeListActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageListActivity;
import com.jalvezo.visualtourism.activity.VideoViewActivity;
import com.jalvezo.visualtourism.activity.ZanNoticeListActivity;
import com.jalvezo.visualtourism.utils.Config;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalvezo.visualtourism.places.Steps.rowWith;
import static com.jalvezo.visualtourism.places.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message jobs, each from the screen a person starts it on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    /**
     * The running app and its backend, made fresh for each test by setUp.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        // userBean is static, so it is cleared before start; otherwise an earlier test's sign-in
        // would leave the app already logged in.
        MyApplication.userBean = null;
        app = Steps.start();
    }

    @After
    public void tearDown() {
        // Cleared again after stop, so the static sign-in is empty for whatever test class runs
        // next in the same JVM.
        Steps.stop(app);
        MyApplication.userBean = null;
    }

    /**
     * Signs in as the first seed user and opens the centre. It returns only after the seeded
     * conversation's name is drawn, so callers never see the empty layout from before the first
     * reply.
     */
    private LeaveMessageListActivity messageCentre() {
        Steps.logIn(app, "13800000001");
        LeaveMessageListActivity centre = app.launch(LeaveMessageListActivity.class, new Intent());
        Steps.waitForText(app, "旅行者阿杰");
        return centre;
    }

    /**
     * Row 0 of this list is the notices header, the conversation rows follow it, and an end row
     * comes last once there are no more pages.
     */
    private static RecyclerView list(LeaveMessageListActivity centre) {
        return centre.findViewById(R.id.leave_msg_list_recycler);
    }

    /** The chat's messages as shown, oldest first: "S:" for sent bubbles, "R:" for received ones. */
    static String bubbles(LeaveMessageActivity chat) {
        // A row counts as sent when it holds a send_msg_text view, and as received otherwise. Each
        // entry ends with "|", so a three-message chat gives "R:a|S:b|R:c|". startsWith and
        // endsWith checks therefore match at message boundaries.
        StringBuilder out = new StringBuilder();
        for (View row : Steps.allRows((RecyclerView) chat.findViewById(R.id.leave_message_recycler))) {
            // Only sent bubbles carry send_msg_text, so the view's presence alone picks both the
            // prefix and which text id to read.
            boolean sent = row.findViewById(R.id.send_msg_text) != null;
            out.append(sent ? "S:" : "R:").append(text(row, sent ? R.id.send_msg_text : R.id.receive_msg_text)).append('|');
        }
        return out.toString();
    }

    /**
     * The seed data has an unread comment notice, an unread like notice and an unread message from
     * the one seeded contact, so all three dots start visible.
     */
    @Test
    public void messageCentreShowsConversationsUnreadStateAndNotices() {
        LeaveMessageListActivity centre = messageCentre();
        List<View> rows = Steps.rows(list(centre));
        View header = rows.get(0);
        // Row 0 is the header, which carries the comment and like notice dots.
        assertEquals(View.VISIBLE, header.findViewById(R.id.leave_msg_list_comment_dot).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.leave_msg_list_zan_dot).getVisibility());
        View row = rowWith(list(centre), "旅行者阿杰");
        assertEquals("厉害！", text(row, R.id.leave_msg_list_item_content));
        // The row shows the latest message's text, and its dot marks unread messages in that
        // conversation.
        assertEquals(View.VISIBLE, row.findViewById(R.id.leave_msg_list_item_dot).getVisibility());
        // One conversation, fewer than a page: the end row follows and load-more is off.
        assertEquals(3, rows.size());
        // With the header at 0 and one conversation at 1, index 2 is the end row.
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.no_more_text).getVisibility());
        assertFalse(Steps.loadMoreOn((SmartRefreshLayout) centre.findViewById(R.id.leave_msg_list_refresh)));
    }

    @Test
    public void openAConversationFromTheMessageCentre() throws Exception {
        LeaveMessageListActivity centre = messageCentre();
        View row = rowWith(list(centre), "旅行者阿杰");
        // The dot is hidden on the click itself, before the chat screen has loaded anything.
        row.findViewById(R.id.leave_msg_list_item_ll).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.leave_msg_list_item_dot).getVisibility());
        // Runs the app until a LeaveMessageActivity is on top, giving up at the limit of 10000.
        LeaveMessageActivity chat = app.runUntil(LeaveMessageActivity.class, 10000);
        assertEquals("旅行者阿杰", text(chat, R.id.leave_message_title));
        Steps.waitForText(app, "厉害！");
        // The three seeded messages, oldest first: two received and one sent by the signed-in
        // user.
        assertEquals("R:你好，西湖那条视频用的什么设备？|S:就是手机拍的|R:厉害！|", bubbles(chat));
        // Read now: the conversation has nothing unread on the backend.
        JSONArray snapshot = new Peer(app.server, "+86:13800000001").query("messageQuery",
                "{messageQuery{messageSnapshot(offset:\"\",size:10){contactId unread}}}").getJSONArray("messageSnapshot");
        // Opening the chat marks it read on the backend. get(0) is the only conversation this user
        // has in the seed.
        assertEquals(0, snapshot.getJSONObject(0).getInt("unread"));
    }

    @Test
    public void commentNoticesOpenTheVideoWithTheComment() {
        LeaveMessageListActivity centre = messageCentre();
        View header = Steps.rows(list(centre)).get(0);
        // As with conversation rows, the comment dot hides on the click itself.
        header.findViewById(R.id.leave_msg_list_comment_ll).performClick();
        assertEquals(View.GONE, header.findViewById(R.id.leave_msg_list_comment_dot).getVisibility());
        CommentNoticeListActivity notices = app.runUntil(CommentNoticeListActivity.class, 10000);
        Steps.waitForText(app, "谢谢～早上七点去的");
        RecyclerView rows = notices.findViewById(R.id.comment_notice_list_recycler);
        View row = rowWith(rows, "谢谢～早上七点去的");
        assertEquals("旅行者阿杰", text(row, R.id.comment_notice_list_item_name));
        // Notice times show month and day only.
        assertEquals("03-01", text(row, R.id.comment_notice_list_item_time));
        // The click opens the video with extras that point at the comment. cm1 is the comment that
        // was replied to (parentId) and cm2 is the reply (replyId), along with the replier's id
        // and name, so the player can open its comment view there.
        row.findViewById(R.id.comment_notice_list_item_wrapper).performClick();
        VideoViewActivity video = app.runUntil(VideoViewActivity.class, 10000);
        Intent i = video.getIntent();
        assertEquals("v1", i.getStringExtra("videoId"));
        assertTrue(i.getBooleanExtra("showComment", false));
        assertEquals("cm1", i.getStringExtra("parentId"));
        assertEquals("cm2", i.getStringExtra("replyId"));
        assertEquals("u2", i.getStringExtra("replyUserId"));
        assertEquals("旅行者阿杰", i.getStringExtra("replyUserName"));
    }

    @Test
    public void likeNoticesOpenTheLikedVideo() {
        LeaveMessageListActivity centre = messageCentre();
        View header = Steps.rows(list(centre)).get(0);
        header.findViewById(R.id.leave_msg_list_zan_ll).performClick();
        ZanNoticeListActivity notices = app.runUntil(ZanNoticeListActivity.class, 10000);
        RecyclerView rows = notices.findViewById(R.id.zan_notice_list_recycler);
        // Waits until this notice list's own rows contain the liker's name, rather than searching
        // for the text anywhere in the app.
        Steps.waitFor(app, () -> Steps.hasText(rows, "旅行者阿杰"), 10000);
        View row = rowWith(rows, "旅行者阿杰");
        assertEquals("03-03", text(row, R.id.zan_notice_list_item_time));
        row.findViewById(R.id.zan_notice_list_item_wrapper).performClick();
        VideoViewActivity video = app.runUntil(VideoViewActivity.class, 10000);
        assertEquals("v3", video.getIntent().getStringExtra("videoId"));
    }

    /** A notice list with a full first page ends on the empty page after it; a pull lost to the network can be done again. */
    @Test
    public void noticeListsEndAfterAFullPageAndPullAgainAfterANetworkError() throws Exception {
        // A second seeded user, signed in with its own session, creates the extra notices.
        Peer ajie = new Peer(app.server, "+86:13800000002");
        // With the seed's one like and one comment, ten of each.
        for (int i = 1; i <= 17; i++) {
            // upsertFavorite toggles the like. Seventeen calls from no like give nine likes and
            // eight unlikes and end liked, so with the seed's one like notice there are ten.
            ajie.like("v7");
        }
        // Nine comments plus the seed's one make ten comment notices.
        for (int i = 1; i <= 9; i++) {
            ajie.comment("v3", "好看" + i);
        }
        // The peer's activity happens before sign-in, so both lists load it on their first page.
        Steps.logIn(app, "13800000001");
        // The like list and the comment list are checked the same way, one after the other.
        endsAfterAFullPage(app.launch(ZanNoticeListActivity.class, new Intent()),
                R.id.zan_notice_list_refresh, R.id.zan_notice_list_recycler);
        endsAfterAFullPage(app.launch(CommentNoticeListActivity.class, new Intent()),
                R.id.comment_notice_list_refresh, R.id.comment_notice_list_recycler);
    }

    /**
     * Expects exactly a full first page of ten. A load-more while offline must fail without ending
     * paging. A second load-more, back online, gets an empty page, after which the list shows ten
     * rows plus the end row and paging stops.
     */
    private void endsAfterAFullPage(android.app.Activity screen, int refreshId, int listId) {
        RecyclerView list = screen.findViewById(listId);
        SmartRefreshLayout refresh = screen.findViewById(refreshId);
        // Ten items is a full page, so the screen cannot yet tell it has everything and load-more
        // stays on.
        Steps.waitFor(app, () -> list.getAdapter().getItemCount() == 10, 10000);
        // Nothing listens on port 1 on the loopback address, so the next request fails to connect.
        Config.API_URL = "http://127.0.0.1:1/api";
        Steps.andWaitForReplies(app, () -> Steps.pullUp(refresh));
        // The real backend URL is restored before the retry.
        Config.API_URL = app.server.url();
        // This second pull only runs if the failed one left load-more on and not stuck loading.
        Steps.andWaitForReplies(app, () -> Steps.pullUp(refresh));
        List<View> rows = Steps.allRows(list);
        // Eleven rows are the ten notices and the end row at index 10. The empty second page added
        // nothing.
        assertEquals(11, rows.size());
        assertEquals(View.VISIBLE, rows.get(10).findViewById(R.id.no_more_text).getVisibility());
        assertFalse(Steps.loadMoreOn(refresh));
        assertFalse(Steps.loading(refresh));
    }

    /** Opened without network, the message centre and a chat load when pulled once it is back. */
    @Test
    public void screensOpenedOfflineLoadWhenPulledAgain() {
        // Signs in while the URL still points at the backend, so the offline part only affects the
        // screens' own loads.
        Steps.logIn(app, "13800000001");
        // Port 1 refuses connections, so every load from the screens below fails.
        Config.API_URL = "http://127.0.0.1:1/api";
        // One-element arrays let the lambdas passed to andWaitForReplies hand back the launched
        // screens.
        LeaveMessageListActivity[] centre = new LeaveMessageListActivity[1];
        // Launching inside andWaitForReplies lets the centre's failed first load finish before the
        // test goes on.
        Steps.andWaitForReplies(app, () -> centre[0] = app.launch(LeaveMessageListActivity.class, new Intent()));
        LeaveMessageActivity[] chat = new LeaveMessageActivity[1];
        Steps.andWaitForReplies(app, () -> chat[0] = chatWith("u2", "旅行者阿杰"));
        SmartRefreshLayout refresh = chat[0].findViewById(R.id.leave_message_refresh);
        // A pull while offline must fail and then stop the refreshing state, which the next
        // assertion checks.
        Steps.andWaitForReplies(app, () -> Steps.pullDown(refresh));
        assertFalse("the failed pull ends", refresh.isRefreshing());

        // Back online; the next pull on the same layout must load the chat.
        Config.API_URL = app.server.url();
        // Pull-down in the chat reloads the conversation.
        Steps.pullDown(refresh);
        Steps.waitFor(app, () -> bubbles(chat[0]).endsWith("S:就是手机拍的|R:厉害！|"), 10000);
        // The chat's back button finishes it, and app.back() returns the screen now on top.
        chat[0].findViewById(R.id.leave_message_back).performClick();
        assertTrue(app.back() == centre[0]);
        // The centre loaded nothing while offline; a pull-up on its layout must now fetch the
        // conversations.
        Steps.pullUp((SmartRefreshLayout) centre[0].findViewById(R.id.leave_msg_list_refresh));
        Steps.waitFor(app, () -> Steps.hasText(list(centre[0]), "旅行者阿杰"), 10000);
    }

    /**
     * Opens a chat directly with the two extras the chat screen reads, the other user's id and
     * display name.
     */
    private LeaveMessageActivity chatWith(String userId, String name) {
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", name);
        return app.launch(LeaveMessageActivity.class, intent);
    }

    @Test
    public void conversationPagesBackAndShowsNewMessagesAsTheyArrive() throws Exception {
        Peer ajie = new Peer(app.server, "+86:13800000002");
        // Fifty new messages on top of the three seeded ones make 53 in the conversation.
        for (int i = 1; i <= 50; i++) {
            ajie.send("u1", "第" + i + "条");
        }
        Steps.logIn(app, "13800000001");
        LeaveMessageActivity chat = chatWith("u2", "旅行者阿杰");
        // Waits for the newest message, which shows that the first page has been drawn.
        Steps.waitForText(app, "第50条");
        String shown = bubbles(chat);
        // The newest 50, oldest first; the three earlier messages are an older page.
        assertTrue(shown, shown.startsWith("R:第1条|R:第2条|"));
        // The seeded messages, older than all fifty, are not on the first page.
        assertFalse(shown.contains("厉害！"));

        SmartRefreshLayout refresh = chat.findViewById(R.id.leave_message_refresh);
        // Pull-down loads the older page, which is placed before the shown messages.
        Steps.pullDown(refresh);
        // After the older page the history runs from the three seeded messages straight into 第1条,
        // with nothing missing or repeated at the join.
        Steps.waitFor(app, () -> bubbles(chat).startsWith("R:你好，西湖那条视频用的什么设备？|S:就是手机拍的|R:厉害！|R:第1条|"), 10000);
        assertFalse("the oldest message is shown: pull-down is off", refresh.isEnabled());

        ajie.send("u1", "刚到大理");
        // The chat shows messages that arrive while it is open only after time passes, so the
        // clock is moved on by 4000 before waiting.
        Steps.advance(app, 4000);
        Steps.waitFor(app, () -> bubbles(chat).endsWith("R:第50条|R:刚到大理|"), 10000);
    }

    @Test
    public void sendAMessageAndAnEmptyOneIsRefused() throws Exception {
        Steps.logIn(app, "13800000001");
        LeaveMessageActivity chat = chatWith("u2", "旅行者阿杰");
        Steps.waitForText(app, "厉害！");
        EditText edit = chat.findViewById(R.id.leave_message_edit);

        // Whitespace only counts as empty: the send is refused with a toast and nothing is sent.
        edit.setText("   ");
        chat.findViewById(R.id.leave_message_send_btn).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());

        edit.setText("下周去大理，有推荐吗？");
        chat.findViewById(R.id.leave_message_send_btn).performClick();
        // The sent message appears as the last bubble, as a sent one.
        Steps.waitFor(app, () -> bubbles(chat).endsWith("S:下周去大理，有推荐吗？|"), 10000);
        // The input box is emptied after a successful send.
        assertEquals("", edit.getText().toString());
        // The receiver reads the newest message (size 1) of its conversation with u1 and finds the
        // sent text and sender.
        JSONArray got = new Peer(app.server, "+86:13800000002").query("messageQuery",
                "{messageQuery{messageList(userId:\"u1\",offset:\"\",size:1){senderId content}}}").getJSONArray("messageList");
        assertEquals("下周去大理，有推荐吗？", got.getJSONObject(0).getString("content"));
        assertEquals("u1", got.getJSONObject(0).getString("senderId"));
    }
}
