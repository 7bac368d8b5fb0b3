/*
 * Checks the rules beneath the places and messages screens: the nearest-city lookup in city.json
 * and the picker's located-city row, the unread state reported when the message centre closes, the
 * paging of the conversation list, and the refusal of messages to a user who has blocked the
 * sender. Location is set through the system properties amap.latitude, amap.longitude and
 * amap.error. tearDown clears them so they do not reach later tests. ReadWatcher is registered on
 * the default EventBus and keeps each posted all-read answer in order.
 */
package com.jalvezo.visualtourism.places;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.AreaCountryActivity;
import com.jalvezo.visualtourism.activity.CommentNoticeListActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageListActivity;
import com.jalvezo.visualtourism.activity.ZanNoticeListActivity;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.bean.IfAllNoticeReadBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.jalvezo.visualtourism.places.Steps.rowWith;
import static com.jalvezo.visualtourism.places.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the places and messages jobs rest on: the nearest city in city.json, the unread
 * state behind the red dot, conversation paging and the refusal of a blocked sender.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {
    /**
     * The running app and its backend, made fresh for each test by setUp.
     */
    private AppRunner app;

    /** Takes the "all read" answer the message centre posts when it closes. */
    public static class ReadWatcher {
        /**
         * Answers are kept in the order they are posted, so index 0 comes from the first time the
         * centre closes.
         */
        public final List<Boolean> answers = new ArrayList<>();

        @Subscribe
        public void onRead(IfAllNoticeReadBean bean) {
            // Keeps only the flag saying whether everything was read.
            answers.add(bean.isAllRead);
        }
    }

    @Before
    public void setUp() throws Exception {
        MyApplication.userBean = null;
        app = Steps.start();
    }

    @After
    public void tearDown() {
        Steps.stop(app);
        MyApplication.userBean = null;
        // The location properties are cleared here, after the app is stopped, so a failing test
        // still leaves no fake location behind.
        System.clearProperty("amap.latitude");
        System.clearProperty("amap.longitude");
        System.clearProperty("amap.error");
    }

    /**
     * Walks the city tree from root to the place nearest the point and returns its name.
     */
    private static String nearest(CityItemBean root, double lat, double lon) {
        return root.getCityByPoint(lat, lon).getName();
    }

    @Test
    public void nearestCityInCityJsonAndTheLocatedCityRow() {
        // Builds the place tree from the city.json asset.
        CityItemBean root = CityItemBean.getCitys("city.json", RuntimeEnvironment.getApplication());
        // Places outside China are found too, such as a country-level entry.
        assertEquals("泰国", nearest(root, 13.70, 100.60));
        // A district beats its city when it is nearer; a province without a point is skipped.
        assertEquals("东城区", nearest(root, 39.93, 116.42));
        // A point close to the city's own coordinates returns the city rather than a district.
        assertEquals("北京", nearest(root, 39.904, 116.391));
        assertEquals("大理", nearest(root, 25.70, 100.10));
        assertEquals("大阪", nearest(root, 34.90, 136.20));

        // No app-wide fix yet: the picker asks for location, locates once and shows the place.
        System.setProperty("amap.latitude", "35.60");
        // Together with the latitude set just above, this gives the location the picker's locate
        // step will report.
        System.setProperty("amap.longitude", "139.80");
        // Runs queued main-thread work first, so nothing still queued can set aMapLocation again
        // after it is cleared on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // With no stored location, the picker has to locate by itself.
        MyApplication.aMapLocation = null;
        // The picker is launched with no stored location.
        AreaCountryActivity picker = app.launch(AreaCountryActivity.class, new Intent());
        RecyclerView list = picker.findViewById(R.id.country_recycler);
        Steps.waitFor(app, () -> Steps.hasText(list, "东京"), 10000);
        // Row 1 is the located-city row, filled from the place nearest the fix.
        assertEquals("东京", text(Steps.rows(list).get(1), R.id.local_city_text));

        // A failed locate (at 0,0) is no fix: no place is shown for it.
        System.setProperty("amap.error", "12");
        // With amap.error set, the locate attempt fails.
        AreaCountryActivity failed = app.launch(AreaCountryActivity.class, new Intent());
        // Runs for 200 and then checks, because the row text never changes and there is nothing to
        // wait for.
        app.run(200);
        // The unknown-city text means no place was looked up for the failed fix.
        assertEquals("未知城市", text(Steps.rows((RecyclerView) failed.findViewById(R.id.country_recycler)).get(1),
                R.id.local_city_text));
    }

    @Test
    public void redDotStaysUntilEveryUnreadConversationIsOpened() throws Exception {
        // The third seed user sends u1 a message, so u1 has a new unread conversation.
        new Peer(app.server, "+86:13800000003").send("u1", "欢迎来大理");
        // u1 has read 旅行者阿杰's messages on another phone.
        new Peer(app.server, "+86:13800000001").call(
                "{messageQuery{messageList(userId:\"u2\",offset:\"\",size:50){id}}}");
        // The finally block always unregisters the watcher, so it does not stay on the global
        // EventBus for later tests.
        ReadWatcher watcher = new ReadWatcher();
        EventBus.getDefault().register(watcher);
        // Everything that needs the watcher runs inside this try block.
        try {
            Steps.logIn(app, "13800000001");
            LeaveMessageListActivity centre = app.launch(LeaveMessageListActivity.class, new Intent());
            RecyclerView list = centre.findViewById(R.id.leave_msg_list_recycler);
            Steps.waitForText(app, "旅行者阿杰");
            // The new conversation is unread, and the one already read elsewhere is not.
            assertEquals(View.VISIBLE, rowWith(list, "大理文旅").findViewById(R.id.leave_msg_list_item_dot).getVisibility());
            // The read on the other phone, made through the backend, is reflected here.
            assertEquals(View.GONE, rowWith(list, "旅行者阿杰").findViewById(R.id.leave_msg_list_item_dot).getVisibility());
            View header = Steps.rows(list).get(0);
            // Opens and closes the comment notices and then the like notices, which marks both
            // read.
            header.findViewById(R.id.leave_msg_list_comment_ll).performClick();
            app.runUntil(CommentNoticeListActivity.class, 10000);
            Steps.waitForText(app, "谢谢～早上七点去的");
            // The notice screen is closed with its own back button, and app.back() makes the
            // centre current again.
            app.current.findViewById(R.id.comment_notice_list_back).performClick();
            app.back();
            header.findViewById(R.id.leave_msg_list_zan_ll).performClick();
            app.runUntil(ZanNoticeListActivity.class, 10000);
            app.current.findViewById(R.id.zan_notice_list_back).performClick();
            app.back();
            // Closing the centre posts the all-read answer that the watcher collects.
            centre.findViewById(R.id.leave_msg_list_back).performClick();
            // Finishes closing the centre.
            Steps.close(app);
            // One conversation is still unread, so the first answer is false.
            assertEquals("大理文旅's message is still unread", Boolean.FALSE, watcher.answers.get(0));

            // The centre is opened again to check what the backend now stores as read.
            LeaveMessageListActivity again = app.launch(LeaveMessageListActivity.class, new Intent());
            RecyclerView list2 = again.findViewById(R.id.leave_msg_list_recycler);
            Steps.waitForText(app, "大理文旅");
            // The notices seen are read on the backend too.
            View header2 = Steps.rows(list2).get(0);
            // The notice dots stay off after reopening, because the backend stores them as read.
            assertEquals(View.GONE, header2.findViewById(R.id.leave_msg_list_comment_dot).getVisibility());
            assertEquals(View.GONE, header2.findViewById(R.id.leave_msg_list_zan_dot).getVisibility());
            // Opening the last unread conversation leaves nothing unread.
            rowWith(list2, "大理文旅").findViewById(R.id.leave_msg_list_item_ll).performClick();
            app.runUntil(LeaveMessageActivity.class, 10000);
            Steps.waitForText(app, "欢迎来大理");
            app.current.findViewById(R.id.leave_message_back).performClick();
            app.back();
            again.findViewById(R.id.leave_msg_list_back).performClick();
            Steps.close(app);
            // The second close reports everything as read.
            assertEquals(Boolean.TRUE, watcher.answers.get(1));
        } finally {
            // Unregisters the watcher whether the test passes or fails.
            EventBus.getDefault().unregister(watcher);
        }
    }

    /**
     * Conversation rows give their name and the end row gives "END". The header has neither view
     * and is skipped, so the list holds only conversations and the end marker.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Goes through every row the list holds.
        for (View row : Steps.allRows(list)) {
            View name = row.findViewById(R.id.leave_msg_list_item_name);
            if (name != null) {
                out.add(text(row, R.id.leave_msg_list_item_name));
            } else if (row.findViewById(R.id.no_more_text) != null) {
                out.add("END");
            }
        }
        return out;
    }

    @Test
    public void conversationsPageByTenNewestFirst() throws Exception {
        // The third seed user starts a conversation with u1.
        new Peer(app.server, "+86:13800000003").send("u1", "你好");
        // The sender signed up with 13800000004 appears later in the list as 老周.
        Peer.signUp(app.server, "+86:13800000004").send("u1", "你好");
        // Nine new accounts each send after that, making them the nine newest conversations.
        for (int i = 1; i <= 9; i++) {
            Peer.signUp(app.server, "+86:1390000000" + i).send("u1", "你好");
        }
        Steps.logIn(app, "13800000001");
        LeaveMessageListActivity centre = app.launch(LeaveMessageListActivity.class, new Intent());
        RecyclerView list = centre.findViewById(R.id.leave_msg_list_recycler);
        SmartRefreshLayout refresh = centre.findViewById(R.id.leave_msg_list_refresh);
        Steps.waitForText(app, "用户0009");
        List<String> first = names(list);
        // The first page holds ten of the twelve conversations, newest first: the nine new senders
        // and then 老周 at index 9.
        assertEquals(10, first.size());
        // The last sender is the newest conversation, so it comes first.
        assertEquals("用户0009", first.get(0));
        assertEquals("老周", first.get(9));

        // The second page holds the two older conversations, and the end row follows them.
        Steps.pullUp(refresh);
        Steps.waitFor(app, () -> names(list).size() == 13, 10000);
        // After the first ten come the two older conversations and then the end row.
        assertEquals("[大理文旅, 旅行者阿杰, END]", names(list).subList(10, 13).toString());
        // Load-more is switched off once the end row is shown.
        assertFalse(Steps.loadMoreOn(refresh));
    }

    @Test
    public void aBlockedSenderIsRefusedWithThePrivacyMessage() throws Exception {
        // Blocked after the sender signed in: the backend refuses.
        Steps.logIn(app, "13800000001");
        // Opens the chat with the second seed user before that user blocks u1.
        Intent toAjie = new Intent();
        toAjie.putExtra("user_id", "u2");
        toAjie.putExtra("user_name", "旅行者阿杰");
        LeaveMessageActivity chat = app.launch(LeaveMessageActivity.class, toAjie);
        Steps.waitForText(app, "厉害！");
        // The block happens after the sender signed in, so only the backend can refuse the
        // message.
        new Peer(app.server, "+86:13800000002").block("u1");
        EditText edit = chat.findViewById(R.id.leave_message_edit);
        // Types a message into the chat box.
        edit.setText("在吗");
        chat.findViewById(R.id.leave_message_send_btn).performClick();
        Steps.waitFor(app, () -> "由于对方的隐私设置，TA无法收到你的消息".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused message stays in the input box.
        assertEquals("在吗", edit.getText().toString());

        // Blocked before: the app knows it from the sign-in and sends nothing.
        ShadowToast.reset();
        // The third seed user is already blocked by the recipient, so the app refuses the send
        // from what it learned at sign-in.
        Steps.logIn(app, "13800000003");
        Intent toZhou = new Intent();
        toZhou.putExtra("user_id", "u4");
        toZhou.putExtra("user_name", "老周");
        LeaveMessageActivity chat2 = app.launch(LeaveMessageActivity.class, toZhou);
        ((EditText) chat2.findViewById(R.id.leave_message_edit)).setText("你好");
        // Tries to send to the user who blocked this sender.
        chat2.findViewById(R.id.leave_message_send_btn).performClick();
        // Checked without waiting, which shows the refusal comes without a backend round trip.
        assertEquals("由于对方的隐私设置，TA无法收到你的消息", ShadowToast.getTextOfLatestToast());

        // The recipient's newest message from u1 is still the seeded one, so the refused message
        // never arrived.
        JSONArray ajieSees = new Peer(app.server, "+86:13800000002").query("messageQuery",
                "{messageQuery{messageList(userId:\"u1\",offset:\"\",size:1){content}}}").getJSONArray("messageList");
        assertEquals("厉害！", ajieSees.getJSONObject(0).getString("content"));
        // The backend holds no message from the third seed user to u4.
        assertEquals(0, new Peer(app.server, "+86:13800000003").query("messageQuery",
                "{messageQuery{messageList(userId:\"u4\",offset:\"\",size:1){content}}}").getJSONArray("messageList").length());
    }
}
