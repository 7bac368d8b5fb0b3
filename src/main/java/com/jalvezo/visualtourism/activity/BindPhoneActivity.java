/*
 * Binds a phone number to the signed-in user. The user picks an area code and types an
 * eleven-character number, which enables the get-code link, then enters a four-character code,
 * which enables the submit button. The code request and the bind request both send the mobile as
 * area code, a colon and the number, and both use succListener, which tells the two replies apart
 * by mutation name. A successful bind reloads the user info into MyApplication.userBean, shows a
 * toast and closes the screen. Between onCreate and onDestroy the activity also listens on the
 * default EventBus for the teenager time-up event.
 */
package com.jalvezo.visualtourism.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.appsdk.Appsdk;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.SpinnerAdapter;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

    LinearLayout bind_phone_cancel_wrapper;
    Spinner bind_phone_area_code_spinner;
    EditText bind_phone_phone_edit;
    TextView bind_phone_get_code_text;
    EditText bind_phone_identify_code_edit;
    Button bind_phone_login_btn;

    SpinnerAdapter spinnerAdapter;

    /**
     * Updated whenever the spinner reports a selection; this value is used until one arrives.
     */
    String area_code = "+86";
    /**
     * identifyCode and phoneNum hold the trimmed text of their fields, so each watcher can check
     * both lengths.
     */
    String identifyCode = "";
    String phoneNum = "";

    //timer
    MyCountDownTimer timer;

    private String log_from = BindPhoneActivity.class.getSimpleName();

    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        gson = new Gson();
        bind_phone_cancel_wrapper = findViewById(R.id.bind_phone_cancel_wrapper);
        bind_phone_cancel_wrapper.setOnClickListener(this);
        bind_phone_area_code_spinner = findViewById(R.id.bind_phone_area_code_spinner);
        spinnerAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.area_code_array));
        bind_phone_area_code_spinner.setAdapter(spinnerAdapter);
        bind_phone_area_code_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the code from the row's displayed text, so the adapter's rows must be
                // TextViews or this cast fails.
                area_code = ((TextView)view).getText().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bind_phone_phone_edit = findViewById(R.id.bind_phone_phone_edit);
        bind_phone_get_code_text = findViewById(R.id.bind_phone_get_code_text);
        bind_phone_get_code_text.setOnClickListener(this);
        bind_phone_phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code link is enabled only at exactly 11 characters after trimming; 10 or
                // 12 characters disable it again.
                phoneNum = s.toString().trim();
                if (phoneNum.length() == 11) {
                    bind_phone_get_code_text.setEnabled(true);
                    bind_phone_get_code_text.setTextColor(Color.parseColor("#00bfa5"));
                }else{
                    bind_phone_get_code_text.setEnabled(false);
                    bind_phone_get_code_text.setTextColor(Color.parseColor("#60ffffff"));
                }
                // Submit needs both fields to be valid; the code length here is the identifyCode
                // value the other watcher saved last.
                if (phoneNum.length() == 11 && identifyCode.length() == 4) {
                    setBtnEnabled(true);
                }else{
                    setBtnEnabled(false);
                }
            }
        });
        bind_phone_identify_code_edit = findViewById(R.id.bind_phone_identify_code_edit);
        bind_phone_identify_code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                identifyCode = s.toString().trim();
                if (phoneNum.length() == 11 && identifyCode.length() == 4) {
                    setBtnEnabled(true);
                }else{
                    setBtnEnabled(false);
                }
            }
        });
        bind_phone_login_btn = findViewById(R.id.bind_phone_login_btn);
        bind_phone_login_btn.setOnClickListener(this);
    }

    /**
     * Sets the enabled state and the text colour together; the disabled colour is black at reduced
     * alpha.
     */
    private void setBtnEnabled(boolean enable) {
        if (enable) {
            bind_phone_login_btn.setEnabled(true);
            bind_phone_login_btn.setTextColor(Color.parseColor("#000000"));
        }else{
            bind_phone_login_btn.setEnabled(false);
            bind_phone_login_btn.setTextColor(Color.parseColor("#73000000"));
        }
    }

    private void getCode(String mobile) {
        // The countdown of 60 seconds in one-second steps starts before the request is sent, so
        // the link is disabled even if the request fails.
        timer = new MyCountDownTimer(1000 * 60,1000);
        timer.start();
        // Builds an ISO-like timestamp that ends in the zone name; when the zone prints as
        // GMT+08:00, removing "GMT" leaves a +08:00 suffix.
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz").format(System.currentTimeMillis());
        time = time.replace("GMT","");
        // The request gets the same time string together with the token computed from it and from
        // the mobile.
        String token = Appsdk.generateToken(mobile, time);
        LogF.d("VisualTourism_log", log_from + " mobile=" + mobile + ",time=" + time);
        DataManager.bindMobileCode(this, mobile, time, token, succListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.writeLog(error, log_from);
                Utils.formatError(error, BindPhoneActivity.this);
            }
        });
    }

    private void bindSucc() {
        DataManager.getUserInfo(this, result -> {
            // Fetches the user again after binding so that MyApplication.userBean holds the
            // server's current state. If viewer is null the old bean stays, but the toast and
            // finish still happen.
            String outData = Utils.parseOutData("userQuery", result);
            ViewerResponse viewerResponse = gson.fromJson(outData, ViewerResponse.class);
            if (viewerResponse.viewer != null) {
                MyApplication.userBean = viewerResponse.viewer;
            }
            // The toast and finish are posted to the main thread, whatever thread the callback ran
            // on.
            runOnUiThread(() -> {
                ToastUtils.s(this, "绑定手机号成功");
                finish();
            });
        },error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_phone_cancel_wrapper) {
            finish();
        }else if(v.getId() == R.id.bind_phone_get_code_text) {
            // With area code +86 and the number 12345678901, the mobile sent is +86:12345678901.
            getCode(area_code + ":" + phoneNum);
        }else if(v.getId() == R.id.bind_phone_login_btn) {
            DataManager.bindMobile(this, area_code + ":" + phoneNum, identifyCode, succListener, error -> {
                Utils.writeLog(error, log_from);
                Utils.formatError(error, this);
            });
        }
    }

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The bindMobileCode reply is checked first, and a match only logs because the
            // countdown is already running. Only a bindMobile match goes on to bindSucc; any other
            // reply is ignored.
            if (Utils.getResponseType("userMutation", "bindMobileCode", response, Config.BOL_TYPE)) {
                LogF.d("VisualTourism_log", log_from + " 绑定手机号获取验证码成功");
            }else if(Utils.getResponseType("userMutation", "bindMobile", response, Config.BOL_TYPE)) {
                bindSucc();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean is) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 59400 ms remaining displays 59, and keeps the link
            // disabled for the whole count.
            bind_phone_get_code_text.setText(""+millisUntilFinished / 1000);
            bind_phone_get_code_text.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Turns the link back on with a retry label, whatever the current phone length is.
            bind_phone_get_code_text.setText("重新获取");
            bind_phone_get_code_text.setEnabled(true);
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here to pair with the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
