/*
 * Shows a message thread with the user whose id and name arrive in the launching intent, and lets
 * the current user send to them. onCreate loads the newest page through getData, and pulling down
 * loads older pages keyed by the earliest message's createTime; both put rows in front of the list
 * the adapter shares. Each getData call also restarts a handler poll that waits three seconds,
 * then calls getNewMsg every second to fetch the single latest message. That message is appended
 * when its time is later than the last row. A successful send appends the server's returned
 * message to the same list.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.LeaveMessageAdapter;
import com.jalvezo.visualtourism.bean.ErrorResponse;
import com.jalvezo.visualtourism.bean.MessageBean;
import com.jalvezo.visualtourism.bean.MessageListResponse;
import com.jalvezo.visualtourism.bean.SendMessageResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.SoftKeyboardFixerForFullscreen;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    TextView sendBtn;
    EditText edit;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    LeaveMessageAdapter adapter;
    /**
     * Filled from the "user_id" intent extra in onCreate; it names the other party for every list
     * query, block-list check and send.
     */
    String userId = "";
    String userName = "";
    /**
     * Ordered with the earliest loaded message at index 0 and the newest at the end; the adapter
     * holds this same list, so each change here is followed by notifyDataSetChanged.
     */
    List<MessageBean> data = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * The pending poll task, kept so a later getData call or onDestroy can cancel it.
     */
    Runnable runnable;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper and the poll
     * callbacks run on the same thread as the view updates they make.
     */
    Handler handler = new Handler();
    private String log_from = LeaveMessageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        // The guard avoids registering twice; registration is what lets teenagerTimeUp receive
        // events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        SoftKeyboardFixerForFullscreen.assistActivity(this);

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");

        initView();

        // The empty cursor asks for the newest page, and this call also starts the polling loop.
        getData("");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.leave_message_back);
        title = (TextView) findViewById(R.id.leave_message_title);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.leave_message_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.leave_message_recycler);
        edit = (EditText) findViewById(R.id.leave_message_edit);
        sendBtn = (TextView) findViewById(R.id.leave_message_send_btn);

        title.setText(userName);

        initRecycler();

        back.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    private void initRecycler() {
        refreshLayout.setEnableRefresh(true);
        // Only pulling down for older messages is offered; newer messages arrive through polling
        // instead.
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaveMessageAdapter(data, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Index 0 holds the earliest loaded message, so its createTime is the cursor for the
            // next older page. With nothing loaded yet, the first page is asked again.
            getData(data.isEmpty() ? "" : data.get(0).createTime);
        });
    }

    private void getData(String afterTime) {
        // Requests at most 50 messages for userId, with afterTime as the cursor (empty for the
        // newest page).
        DataManager.messageList(LeaveMessageActivity.this, userId, afterTime, 50, response -> {
            if (Utils.getResponseType("messageQuery", "messageList", response, Config.ARR_TYPE)) {
                LogF.d("VisualTourism_log", "message response = " + response.toString());
                String json = Utils.parseOutData("messageQuery", response);
                MessageListResponse res = gson.fromJson(json, MessageListResponse.class);
                if (res != null && res.messageList != null) {
                    if (res.messageList.size() > 0) {
                        for (int i = 0; i < res.messageList.size(); i++) {
                            // Each item is inserted at index 0 in turn, so the page lands in front
                            // of the existing rows in reverse response order: response [a, b, c]
                            // on data [x] gives [c, b, a, x].
                            data.add(0, res.messageList.get(i));
                        }

                        adapter.notifyDataSetChanged();

                        // Only the first load jumps to the newest message at the bottom; loading
                        // older pages leaves the scroll position where it is.
                        if (afterTime.equals(""))
                            recyclerView.scrollToPosition(data.size() - 1);

                        // A short page, such as 37 of 50, means no older messages remain, so
                        // pull-to-refresh is switched off.
                        if (res.messageList.size() < 50)
                            refreshLayout.setEnableRefresh(false);
                    } else {
                        // An empty page with rows already shown means the end was reached; an
                        // empty first load turns refresh off without the toast.
                        if (data.size() > 0)
                            ToastUtils.s(this, "没有更多了");
                        refreshLayout.setEnableRefresh(false);
                    }

                    // Reached only when the response parses to a non-null list.
                    refreshLayout.finishRefresh();
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            // Ending the refresh on error lets the user pull again.
            refreshLayout.finishRefresh();
        });

        // Cancelling the old task first keeps a single poll loop; without it, each pull-to-refresh
        // would add another once-a-second loop. Each call also restarts the three-second delay.
        if (runnable != null)
            handler.removeCallbacks(runnable);

        // Poll for the newest message every second after an initial delay
        runnable = new Runnable() {
            @Override
            public void run() {
                getNewMsg();
                // The task reposts itself after each run, so polling continues until getData or
                // onDestroy removes it.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    private void getNewMsg() {
        // The empty cursor with a limit of 1 asks only for the latest message.
        DataManager.messageList(LeaveMessageActivity.this, userId, "", 1, response -> {
            if (Utils.getResponseType("messageQuery", "messageList", response, Config.ARR_TYPE)) {
                LogF.d("VisualTourism_log", "new message response = " + response.toString());
                String json = Utils.parseOutData("messageQuery", response);
                MessageListResponse res = gson.fromJson(json, MessageListResponse.class);
                if (res != null && res.messageList != null && res.messageList.size() > 0) {
                    String newTime = res.messageList.get(0).createTime;
                    // With an empty list, any result counts as new. Otherwise it must be strictly
                    // later than the last row, so a message already shown with an equal time is
                    // not added twice.
                    boolean isNewer = data.isEmpty()
                            || isNewMsg(newTime, data.get(data.size() - 1).createTime);
                    if (isNewer) {
                        LogF.d("VisualTourism_log", "add new msg");
                        data.addAll(res.messageList);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(data.size() - 1);
                    }
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
        });
    }

    private boolean isNewMsg(String newTime, String oldTime) {
        // Expects ISO-8601 text with milliseconds and an offset such as +08:00 or Z.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        try {
            Date newDate = simpleDateFormat.parse(newTime);
            Date oldDate = simpleDateFormat.parse(oldTime);
            long difference = newDate.getTime() - oldDate.getTime();
            if (difference > 0)
                return true;
            else
                return false;
        } catch (ParseException e) {
            // If either string fails to parse, the result is false, so the polled message is not
            // appended.
            e.printStackTrace();
            return false;
        }
    }

    private void sendMessage() {
        // With no logged-in user, nothing is sent and no feedback is shown.
        if (MyApplication.userBean == null)
            return;

        // Both directions are checked: first the current user's own block list, then the list of
        // users who have blocked them. Either match stops the send with a toast before the text is
        // read.
        if (Utils.isInBlack(MyApplication.userBean.blackList.list, userId)) {
            ToastUtils.s(LeaveMessageActivity.this, "您已经拉黑对方，请解除黑名单后重新发送");
            return;
        }
        if (Utils.isInOthersBlack(MyApplication.userBean.reverseBlackList.list, userId)) {
            ToastUtils.s(LeaveMessageActivity.this, "由于对方的隐私设置，TA无法收到你的消息");
            return;
        }

        String content = edit.getText().toString();
        // Whitespace-only input counts as empty.
        if (content.trim().equals(""))
            ToastUtils.l(this, "请输入留言内容");
        else {
            DataManager.sendMessage(this, userId, content, response -> {
                if (Utils.getResponseType("messageMutation", "sendMessage", response, Config.OBJ_TYPE)) {
                    String json = Utils.parseOutData("messageMutation", response);
                    SendMessageResponse sendMessageResponse = gson.fromJson(json, SendMessageResponse.class);
                    if (sendMessageResponse != null && sendMessageResponse.sendMessage != null) {
                        // The server's returned message goes at the end, keeping the newest-last
                        // order.
                        data.add(sendMessageResponse.sendMessage);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(data.size() - 1);
                    }

                    // The input is cleared on any response of the sendMessage type, even when its
                    // body yields no message.
                    edit.getText().clear();
                }
            }, (error) -> {
                Utils.writeLog(error, log_from);
                try {
                    // Reads the error body as UTF-8 JSON. A missing or unparsable body throws and
                    // is caught below, leaving only the log entry. Only a first error whose
                    // message upper-cases to "FORBIDDEN" shows the privacy toast.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    ErrorResponse errorResponse = gson.fromJson(responseBody, ErrorResponse.class);
                    if (errorResponse.errors.size() > 0) {
                        if (errorResponse.errors.get(0).message.toUpperCase().equals("FORBIDDEN"))
                            showToast("由于对方的隐私设置，TA无法收到你的消息");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leave_message_back)
            finish();
        else if (v.getId() == R.id.leave_message_send_btn) {
            sendMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean aBoolean) {
        // The time-up event is acted on only while isFront is set, so an instance in the
        // background shows no dialog.
        if (isFront)
            showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so the handler doesn't keep querying after the screen is gone.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }
}
