/*
 * Collects a description for a report against a user or a video and sends it through
 * DataManager.report. onCreate reads the report type, the chosen reason and the two ids from the
 * intent, and initView then wires the views. A text watcher keeps report_desc, the character
 * counter and the submit button in step as the user types. The description is required only when
 * the reason is exactly "其他", so in that case submit starts disabled and turns on once the trimmed
 * text is non-empty. A report whose response check passes closes the screen.
 */
package com.jalvezo.visualtourism.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportActivity extends BaseActivity {
    RelativeLayout back;
    TextView tv_title;
    TextView tv_reason;
    TextView tv_num;
    TextView submit;
    EditText et_describe;

    //type 举报类型 0 - 用户举报 1 - 视频举报
    int reportType = 0;
    /**
     * Filled from intent extras in onCreate, where a missing id becomes an empty string.
     */
    String userId = "";
    String videoId = "";
    String reason = "";
    String report_desc = "";//举报描述信息

    /**
     * Prefix added to every log line and error log written by this screen.
     */
    private String log_from = ReportActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters to match.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        reportType = getIntent().getIntExtra("type", 0);
        reason = getIntent().getStringExtra("reason");
        userId = getIntent().getStringExtra("userId");
        videoId = getIntent().getStringExtra("videoId");
        // A missing extra comes back as null, so both ids are turned into empty strings and the
        // request never gets a null id.
        if (userId == null)
            userId = "";

        if (videoId == null)
            videoId = "";

        initView();
    }

    private void initView() {
        back = findViewById(R.id.iv_back);
        back.setOnClickListener(v -> finish());

        tv_title = findViewById(R.id.report_title);
        // Any type other than 0 is shown as a video report.
        if (reportType == 0)
            tv_title.setText("用户举报");
        else
            tv_title.setText("视频举报");

        submit = findViewById(R.id.report_submit);
        tv_reason = findViewById(R.id.report_reason_tv);
        tv_reason.setText(reason);

        tv_num = findViewById(R.id.report_reason_num);
        //判断选择项是 其他 还是具体选择项
        if (!"其他".equals(reason)) {
            //具体选择项时，描述为选填
            setSubEnable(true);
            tv_num.setText("(选填) 0/200");
        } else {
            //其他选项时，描述为必填
            setSubEnable(false);
            tv_num.setText("(必填) 0/200");
        }

        submit.setOnClickListener(v -> {
            sendSubmit();
        });

        et_describe = findViewById(R.id.report_edit);
        et_describe.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // report_desc holds the trimmed text, so outer spaces don't count: typing "  ab "
                // shows "(选填) 2/200", and text made only of spaces keeps submit disabled in the
                // required case.
                report_desc = s.toString().trim();
                //判断选择项是 其他 还是具体选择项
                if (!"其他".equals(reason)) {
                    //具体选择项时，描述为选填
                    if (report_desc.length() > 0) {
                        tv_num.setText("(选填) " + report_desc.length() + "/200");

                        // The toast fires on every change while the trimmed length is 200 or more;
                        // it only warns and does not shorten the text.
                        if (report_desc.length() >= 200) {
                            ToastUtils.s(ReportActivity.this, "请将描述限制在200字以内");
                        }
                    } else tv_num.setText("(选填) 0/200");
                } else {
                    //其他选项时，描述为必填
                    if (report_desc.length() > 0) {
                        setSubEnable(true);
                        tv_num.setText("(必填) " + report_desc.length() + "/200");

                        if (report_desc.length() >= 200) {
                            ToastUtils.s(ReportActivity.this, "请将描述限制在200字以内");
                        }
                    } else {
                        setSubEnable(false);
                        tv_num.setText("(必填) 0/200");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Both colours are the same blue; the disabled one uses #AARRGGBB form with alpha 0x72, about
     * 45% opacity.
     */
    private void setSubEnable(boolean enable) {
        submit.setEnabled(enable);
        if (enable)
            submit.setTextColor(Color.parseColor("#3185fd"));
        else
            submit.setTextColor(Color.parseColor("#723185fd"));
    }

    private void sendSubmit() {
        // The reason is put in brackets before the text: reason "垃圾广告" with description "spam"
        // gives "[垃圾广告]spam", and with no description only "[垃圾广告]" is sent.
        String desc = "[" + reason + "]" + report_desc;

        DataManager.report(this, userId, videoId, desc, response -> {
            LogF.d("VisualTourism_log", log_from + ", send report response = " + response.toString());
            // The screen closes only when this check passes; otherwise it stays open with no
            // message.
            if (Utils.getResponseType("appMutation", "report", response, Config.BOL_TYPE)) {
                ToastUtils.s(this, "感谢您的反馈，我们回尽快处理");
                finish();
            }
        }, error -> {
            // The error is logged and passed to Utils.formatError with this activity; the screen
            // stays open so submit can be pressed again.
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
        });
    }

    /**
     * Runs on the main thread and calls showTeenagerPassDialog only while isFront is true.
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
