/*
 * Collects feedback text, an optional contact and screenshot attachments, then sends them through
 * DataManager.feedback. The grid adapter and the upload callback share paths. Each picked image is
 * uploaded at once and the stored path from the response is appended, while the adapter's delete
 * callback removes entries by index. Submitting sends whatever paths the list holds at that
 * moment, so an upload still running is not included.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.FeedBackAttachAdapter;
import com.jalvezo.visualtourism.bean.UpTokenResponse;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback: a text, a contact and screenshots. A screenshot is picked from the gallery and
 * uploaded at once; its stored path joins the attachments. Sending passes the device info as the
 * type and the app's version name.
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Ties the gallery result back to the check in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    EditText contentEdit;
    EditText contactEdit;
    GridView attachGrid;
    FeedBackAttachAdapter adapter;
    /**
     * The same list instance is given to the adapter, so changing it here and calling
     * notifyDataSetChanged updates the grid.
     */
    List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        RelativeLayout back = findViewById(R.id.feedback_back_rl);
        back.setOnClickListener(v -> finish());
        contentEdit = findViewById(R.id.feedback_content_edit);
        contactEdit = findViewById(R.id.feedback_contact_edit);
        attachGrid = findViewById(R.id.feedback_attach_grid);
        adapter = new FeedBackAttachAdapter(paths, this);
        // Removing by index shifts the later attachments down by one; the grid is redrawn to
        // match.
        adapter.setOnDeleteItemListener(pos -> {
            paths.remove(pos);
            adapter.notifyDataSetChanged();
        });
        attachGrid.setAdapter(adapter);
        attachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap on position paths.size(), one past the last attachment, opens the picker.
                // With two attachments only position 2 does; taps on 0 and 1 do nothing here.
                if (position == paths.size()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            }
        });
        TextView submit = findViewById(R.id.feedback_submit);
        submit.setOnClickListener(v -> submit());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data adds nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            DataManager.uploadImage(this, data.getData(), response -> {
                // The upload response is parsed as UpTokenResponse, and its upToken.path is the
                // stored path that joins the attachments.
                UpTokenResponse upTokenResponse = new Gson().fromJson(response, UpTokenResponse.class);
                paths.add(upTokenResponse.upToken.path);
                adapter.notifyDataSetChanged();
            }, error -> {
                // On a failed upload the error is logged and passed to formatError; the attachment
                // list stays as it was.
                Utils.writeLog(error, "FeedbackActivity");
                Utils.formatError(error, this);
            });
        }
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // Only the text is required, and it is trimmed, so whitespace alone counts as empty. The
        // contact may be empty.
        if (content.isEmpty()) {
            showToast("请输入反馈内容");
            return;
        }
        DataManager.feedback(this, content, paths, contactEdit.getText().toString().trim(),
                Utils.getDeviceInfo(), Utils.getVerName(this), response -> {
                    LogF.d("VisualTourism_log", "FeedbackActivity feedback res = " + response.toString());
                    showToast("感谢您的反馈");
                    // Finishes only on success; on failure the screen stays open with the user's
                    // input intact.
                    finish();
                }, error -> {
                    Utils.writeLog(error, "FeedbackActivity");
                    Utils.formatError(error, this);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean type) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
