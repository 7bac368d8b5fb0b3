/*
 * Checks the rules the app's helpers keep without driving whole screens: Utils time and number
 * formatting, the paging steps of VideoCommentReplyAdapter's footer, LoadMoreWrapper's row types,
 * and the follow and block toggles as the server and the local lists keep them. Only the toggle
 * test starts an AppRunner and signs in, and it stops the runner and clears the static userBean in
 * a finally block. The other tests use plain beans and an unattached RecyclerView that
 * Social.laidOut measures and lays out.
 */
package com.jalvezo.visualtourism.social;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.visualtourism.AppRunner;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.LoadMoreWrapper;
import com.jalvezo.visualtourism.adapter.VideoCommentReplyAdapter;
import com.jalvezo.visualtourism.bean.CommentBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the watching and social jobs rest on: relative times, reply paging, follow and block state, counts. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    /** A time as the backend writes it (Beijing offset), some ms before now. */
    private static String ago(long ms) {
        // Writes the time at UTC+8 with milliseconds and an offset such as +08:00; ms becomes
        // nanoseconds for minusNanos, so 30 000 ms is 30 000 000 000 ns, which a long holds
        // easily.
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).minusNanos(ms * 1000000L)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    @Test
    public void commentTimesReadRelativeToNow() {
        assertEquals("刚刚", Utils.getLongTime(ago(30 * 1000L)));
        // The extra 500 ms keeps each case above its whole unit even though the written time drops
        // digits below the millisecond; exactly 5 minutes could otherwise read as 4.
        assertEquals("5分钟前", Utils.getLongTime(ago(5 * 60 * 1000L + 500)));
        assertEquals("2小时前", Utils.getLongTime(ago(2 * 3600 * 1000L + 500)));
        assertEquals("3天前", Utils.getLongTime(ago(3 * 86400 * 1000L + 500)));
        // A year and a day back reads as an empty string.
        assertEquals("", Utils.getLongTime(ago(366 * 86400 * 1000L)));
        // A time written in another offset reads the same.
        String utc = OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(90)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
        // 90 minutes back, written in UTC, reads "1小时前": the offset is taken into account and the
        // hours are rounded down.
        assertEquals("1小时前", Utils.getLongTime(utc));
        // Text that is not a time gives an empty string rather than an exception.
        assertEquals("", Utils.getLongTime("昨天"));
    }

    /**
     * A reply to comment cm1 by u1 that is minutesAgo old; the callers pass larger ages for later
     * ids, so each added reply is older than the one before it.
     */
    private static CommentBean reply(String id, int minutesAgo) {
        CommentBean c = new CommentBean();
        c.id = id;
        c.commentId = "cm1";
        c.text = "回复" + id;
        c.createTime = ago(minutesAgo * 60000L);
        c.user = new UserBean();
        c.user.id = "u1";
        c.user.fullName = "小鹿";
        c.user.avatar = "";
        return c;
    }

    @Test
    public void repliesPageThreeFiveThenTenFromTheServerThenFoldLocally() {
        List<CommentBean> shown = new ArrayList<>();
        shown.add(reply("r1", 60));
        // The adapter gets the test's own list and a total of 20 replies. The test adds rows to
        // this list to act out the server's answers, and the folding checks read its size, so the
        // adapter has to change this same list in place.
        VideoCommentReplyAdapter adapter = new VideoCommentReplyAdapter(Social.context(), shown, 20);
        List<Object[]> asked = new ArrayList<>();
        // The listener only records each request (the time of the last shown reply, the page size
        // and the comment id), so no row is added unless the test adds it.
        adapter.setLoadMoreReplyListener((createTime, size, commentId, row) -> asked.add(new Object[]{createTime, size, commentId}));
        RecyclerView list = new RecyclerView(Social.context());
        list.setLayoutManager(new LinearLayoutManager(Social.context()));
        list.setAdapter(adapter);

        // With 1 of the 20 replies shown, the footer offers the full count.
        assertEquals("展开20条回复", footer(list, adapter).getText().toString());
        footer(list, adapter).performClick();
        // The first request asks for 3 more replies, after the time of the one shown reply.
        assertEquals(3, asked.get(0)[1]);
        assertEquals(shown.get(0).createTime, asked.get(0)[0]);
        assertEquals("cm1", asked.get(0)[2]);
        for (int i = 2; i <= 4; i++) {
            shown.add(reply("r" + i, 60 + i));
        }
        adapter.notifyDataSetChanged();
        assertEquals("展开更多回复", footer(list, adapter).getText().toString());
        footer(list, adapter).performClick();
        assertEquals(5, asked.get(1)[1]);
        // The second request asks for 5, after the time of r4, the last of the four rows shown.
        assertEquals(shown.get(3).createTime, asked.get(1)[0]);
        for (int i = 5; i <= 20; i++) {
            shown.add(reply("r" + i, 60 + i));
        }
        adapter.notifyDataSetChanged();
        // All 20 loaded: "收起" folds to the first reply, then each "展开" shows 4, 9, 19, all.
        assertEquals("收起", footer(list, adapter).getText().toString());
        // Folding leaves 1 row; each later tap grows the list by 3, 5, 10 and then the remaining
        // 1, reaching 4, 9, 19 and 20, all locally, since asked still holds only the two earlier
        // requests.
        int[] steps = {1, 4, 9, 19, 20};
        for (int step : steps) {
            footer(list, adapter).performClick();
            assertEquals(step, shown.size());
        }
        assertEquals(2, asked.size());
        assertEquals("收起", footer(list, adapter).getText().toString());
    }

    private static TextView footer(RecyclerView list, VideoCommentReplyAdapter adapter) {
        Social.laidOut(list);
        // The footer is the adapter's last row; laying the list out first makes it bind that row
        // before it is read.
        return Social.row(list, adapter.getItemCount() - 1).findViewById(R.id.comment_reply_footer_text);
    }

    @Test
    public void theLoadMoreFooterLeavesTheWrappedRowsTheirOwnKinds() {
        // A list of two kinds of row: a comment (0) and a notice (1).
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Each position is its own view type, so row 0 is type 0 and row 1 is type 1.
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                row.setText(type == 0 ? "评论" : "通知");
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };
        RecyclerView list = new RecyclerView(Social.context());
        list.setLayoutManager(new LinearLayoutManager(Social.context()));
        // Once wrapped, the two rows must still be created with types 0 and 1, so their texts show
        // whether the wrapper passes the inner adapter's types through.
        list.setAdapter(new LoadMoreWrapper(rows));
        Social.laidOut(list);
        assertEquals("评论", ((TextView) Social.row(list, 0)).getText().toString());
        assertEquals("通知", ((TextView) Social.row(list, 1)).getText().toString());
    }

    @Test
    public void followAndBlockToggleOnTheServerAndInTheViewersLists() throws Exception {
        // The only test here that needs the server, so it builds its own runner and stops it in
        // finally.
        AppRunner app = new AppRunner();
        try {
            Social.signIn(app, "+86:13800000001");
            // upsertFollow toggles: true on the first call for u3 and false on the second, read
            // from data.userMutation.upsertFollow.
            assertTrue(bool(app, Social.send(app, (ok, err) -> DataManager.upsertFollow("u3", Social.context(), ok, err)), "upsertFollow"));
            assertFalse(bool(app, Social.send(app, (ok, err) -> DataManager.upsertFollow("u3", Social.context(), ok, err)), "upsertFollow"));
            assertTrue(bool(app, Social.send(app, (ok, err) -> DataManager.upsertBlackList(Social.context(), "u4", ok, err)), "upsertBlackList"));
            // A viewer fetched fresh from the server holds u4 in its own block list and not in the
            // list of users who blocked it.
            UserBean viewer = viewer(app);
            assertTrue(Utils.isInBlack(viewer.blackList.list, "u4"));
            assertFalse(Utils.isInOthersBlack(viewer.reverseBlackList.list, "u4"));
            // The viewer's block list kept on the phone follows the same toggles.
            UserBean u4 = viewer.blackList.list.get(0);
            // The local helpers act on MyApplication.userBean, so the fetched viewer is put there
            // first; false removes u4 from the phone's list and true adds it back, without any
            // server call.
            MyApplication.userBean = viewer;
            Utils.updateLocalBlackList(false, u4);
            assertFalse(Utils.isInBlack(MyApplication.userBean.blackList.list, "u4"));
            Utils.updateLocalBlackList(true, u4);
            assertTrue(Utils.isInBlack(MyApplication.userBean.blackList.list, "u4"));
            // The second upsertBlackList call returns false, and the server's copy then no longer
            // holds u4.
            assertFalse(bool(app, Social.send(app, (ok, err) -> DataManager.upsertBlackList(Social.context(), "u4", ok, err)), "upsertBlackList"));
            assertFalse(Utils.isInBlack(viewer(app).blackList.list, "u4"));

            // Someone who blocked the viewer shows in the viewer's reverse list.
            Social.signIn(app, "+86:13800000003");
            // With u3 signed in, u4 shows in u3's reverse list, the case ProfileTest uses for a
            // profile that cannot be followed.
            assertTrue(Utils.isInOthersBlack(viewer(app).reverseBlackList.list, "u4"));
        } finally {
            app.stop();
            MyApplication.userBean = null;
        }
    }

    private static boolean bool(AppRunner app, JSONObject reply, String field) throws Exception {
        // A missing "data", "userMutation" or field key throws JSONException, which fails the
        // test.
        return reply.getJSONObject("data").getJSONObject("userMutation").getBoolean(field);
    }

    private static UserBean viewer(AppRunner app) {
        // Asks the server for the signed-in user, and Gson maps the userQuery part of the reply to
        // ViewerResponse.
        JSONObject r = Social.send(app, (ok, err) -> DataManager.getUserInfo(Social.context(), ok, err));
        return new Gson().fromJson(Utils.parseOutData("userQuery", r), ViewerResponse.class).viewer;
    }

    @Test
    public void countsOfTenThousandAndMoreReadInW() {
        assertEquals("0", Utils.formatNum(0));
        assertEquals("9999", Utils.formatNum(9999));
        // Below 10 000 the count is written as it is; from 10 000 it is divided by 10 000 and
        // shown with one decimal and a "w", so 12 500 reads 1.3w and 1 200 000 reads 120.0w.
        assertEquals("1.0w", Utils.formatNum(10000));
        assertEquals("1.3w", Utils.formatNum(12500));
        assertEquals("120.0w", Utils.formatNum(1200000));
    }
}
