/*
 * Lets the user pick one of eight fixed report reasons and forwards that choice to ReportActivity,
 * along with the report type and target ids this screen received. onCreate reads the intent
 * extras. initView sets the title from the type and makes this activity the click listener for the
 * back button and all eight reason rows. onClick maps each row id to its reason label and calls
 * toReport. This activity stays on the back stack after starting ReportActivity, so leaving the
 * report screen returns to this list.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportReasonsActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView tv_title;

    LinearLayout reasonA;
    LinearLayout reasonB;
    LinearLayout reasonC;
    LinearLayout reasonD;
    LinearLayout reasonE;
    LinearLayout reasonF;
    LinearLayout reasonG;
    LinearLayout reasonH;

    //type 举报类型 0 - 用户举报 1 - 视频举报
    int reportType = 0;
    String userId = "";
    String videoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_reasons);

        // Guarded because EventBus rejects a second registration of the same subscriber; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        reportType = getIntent().getIntExtra("type", 0);
        // These can be null when the caller omits them; they are passed on unchanged, and
        // ReportActivity turns null into an empty string.
        userId = getIntent().getStringExtra("userId");
        videoId = getIntent().getStringExtra("videoId");

        initView();
    }

    private void initView() {
        back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.report_reason_title);
        if (reportType == 0)
            tv_title.setText("举报用户");
        else
            tv_title.setText("举报视频");

        reasonA = findViewById(R.id.reason_a_ll);
        reasonB = findViewById(R.id.reason_b_ll);
        reasonC = findViewById(R.id.reason_c_ll);
        reasonD = findViewById(R.id.reason_d_ll);
        reasonE = findViewById(R.id.reason_e_ll);
        reasonF = findViewById(R.id.reason_f_ll);
        reasonG = findViewById(R.id.reason_g_ll);
        reasonH = findViewById(R.id.reason_h_ll);

        // One listener serves all nine views; onClick tells them apart by view id.
        back.setOnClickListener(this);
        reasonA.setOnClickListener(this);
        reasonB.setOnClickListener(this);
        reasonC.setOnClickListener(this);
        reasonD.setOnClickListener(this);
        reasonE.setOnClickListener(this);
        reasonF.setOnClickListener(this);
        reasonG.setOnClickListener(this);
        reasonH.setOnClickListener(this);
    }

    /**
     * The extra keys must match the ones ReportActivity.onCreate reads; renaming a key on only one
     * side would lose that value.
     */
    private void toReport(String reason) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("type", reportType);
        intent.putExtra("reason", reason);
        intent.putExtra("userId", userId);
        intent.putExtra("videoId", videoId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The label "其他" for the last row is the one ReportActivity treats as needing a written
        // description, so the two strings must stay identical; clicks on any other id do nothing.
        if (v.getId() == R.id.iv_back)
            finish();
        else if (v.getId() == R.id.reason_a_ll)
            toReport("色情低俗");
        else if (v.getId() == R.id.reason_b_ll)
            toReport("政治敏感");
        else if (v.getId() == R.id.reason_c_ll)
            toReport("违法犯罪");
        else if (v.getId() == R.id.reason_d_ll)
            toReport("谣言欺诈");
        else if (v.getId() == R.id.reason_e_ll)
            toReport("垃圾广告");
        else if (v.getId() == R.id.reason_f_ll)
            toReport("侵犯未成年人权益");
        else if (v.getId() == R.id.reason_g_ll)
            toReport("盗版他人的作品");
        else if (v.getId() == R.id.reason_h_ll)
            toReport("其他");
    }

    /**
     * Runs on the main thread and shows the dialog only when isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isUp) {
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
