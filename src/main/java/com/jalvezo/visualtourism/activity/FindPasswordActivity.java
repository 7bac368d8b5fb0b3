/*
 * Resets the account password by phone: the user picks an area code, requests a verification code
 * for the area-code:phone identity, then submits a 4-character code with a new password. Three
 * text watchers copy trimmed input into shared fields, and setButtonState reads those fields to
 * enable the submit button. A 60-second MyCountDownTimer locks the code button after each request,
 * and a failed request resets it early. With find_type 0 a successful change goes on to
 * loginByPass, which returns result 1 when login yields an auth record; any other find_type just
 * closes the screen.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.appsdk.Appsdk;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.AuthResponse;
import com.jalvezo.visualtourism.bean.ErrorResponse;
import com.jalvezo.visualtourism.bean.LoginSuccNoticeBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    Button find_password_btn;
    LinearLayout find_password_text_wrap;
    LinearLayout find_password_cancel_wrapper;
    TextView area_code_text;//地区码
    /**
     * Prefix of every identity sent to the server in the form area_code:phone; replaced by the
     * code chosen on the area-code screen.
     */
    String area_code="+86";//地区码的具体值
    TextView find_password_get_code_text;//获取验证码
    EditText find_password_phone_edit;
    EditText find_password_identify_code_edit;//验证码
    EditText find_password_newpass_edit;//新密码
    /**
     * Null while no countdown runs: onFinish clears it, and onDestroy cancels it only when it is
     * set.
     */
    MyCountDownTimer timer;
    TextView find_password_privacy;
    TextView find_password_agreement;
    /**
     * These three fields are trimmed copies of the inputs, kept current by the text watchers and
     * checked by setButtonState; starting empty keeps the submit button off until all three are
     * filled.
     */
    String identifyCode="";
    String newPass="";
    String phoneNum="";
    Gson gson=new Gson();
    /**
     * Read from the find_type extra: 0 means the flow ends by signing in with the new password,
     * and any other value means it ends by closing the screen.
     */
    int type=0;
    private String log_from=FindPasswordActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // Guarded because EventBus throws when a subscriber that is already registered is
        // registered again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        type=getIntent().getIntExtra("find_type",0);
        initView();
    }

    private void initView() {
        find_password_btn=findViewById(R.id.find_password_btn);
        find_password_text_wrap=findViewById(R.id.find_password_text_wrap);

        // Only the login flow shows the extra text block and the login label; the other flow uses
        // a different label and hides the block.
        if(type==0) {
            find_password_btn.setText("登录");
            find_password_text_wrap.setVisibility(View.VISIBLE);
        }else {
            find_password_btn.setText("确定");
            find_password_text_wrap.setVisibility(View.GONE);
        }
        find_password_btn.setOnClickListener(this);
        find_password_cancel_wrapper=findViewById(R.id.find_password_cancel_wrapper);
        find_password_cancel_wrapper.setOnClickListener(this);
        area_code_text=findViewById(R.id.area_code_text);
        area_code_text.setOnClickListener(this);
        find_password_phone_edit=findViewById(R.id.find_password_phone_edit);
        find_password_get_code_text=findViewById(R.id.find_password_get_code_text);
        find_password_get_code_text.setOnClickListener(this);

        find_password_phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters enables the code request, so a 10- or 12-digit entry
                // leaves it grey and disabled; the area code is not counted.
                phoneNum=s.toString().trim();
                if(phoneNum.length()==11){
                    find_password_get_code_text.setEnabled(true);
                    find_password_get_code_text.setTextColor(Color.parseColor("#ffffff"));
                }else {
                    find_password_get_code_text.setEnabled(false);
                    find_password_get_code_text.setTextColor(Color.parseColor("#94929d"));
                }
                // Every watcher ends here so the submit button tracks all three fields together.
                setButtonState();
            }
        });

        find_password_identify_code_edit=findViewById(R.id.find_password_identify_code_edit);
        find_password_identify_code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                identifyCode=s.toString().trim();
                setButtonState();
            }
        });

        find_password_newpass_edit=findViewById(R.id.find_password_newpass_edit);
        find_password_newpass_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPass=s.toString().trim();
                setButtonState();
            }
        });

        find_password_agreement=findViewById(R.id.find_password_agreement);
        find_password_agreement.setOnClickListener(this);
        find_password_privacy=findViewById(R.id.find_password_privacy);
        find_password_privacy.setOnClickListener(this);
    }

    private void setButtonState(){
        // Example: an 11-digit phone, code 1234 and password abc enable the button; a 3-character
        // code or a blank password disables it. Password length beyond non-empty is not checked.
        if(phoneNum.length()==11&&identifyCode.length()==4&&!newPass.equals("")){
            find_password_btn.setEnabled(true);
            find_password_btn.setTextColor(Color.parseColor("#000000"));
        }else {
            find_password_btn.setEnabled(false);
            // #72000000 is ARGB, so the disabled label is black with partial alpha.
            find_password_btn.setTextColor(Color.parseColor("#72000000"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 0 with data is used; its code extra becomes both the stored prefix
        // and the shown label.
        if(resultCode==0&&data!=null){
            area_code=data.getStringExtra("code");
            area_code_text.setText(data.getStringExtra("code"));
        }
    }

    private void getCode(String phone){
        // 60 000 ms counted in 1 000 ms steps; the countdown starts before the request is sent,
        // and each tick keeps the code button disabled.
        timer=new MyCountDownTimer(60*1000,1000);
        timer.start();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
        // When the zone renders as a GMT offset such as GMT+08:00, stripping GMT leaves only
        // +08:00 after the milliseconds.
        String time = sdf.format(System.currentTimeMillis()).replace("GMT", "");
        // The token is generated from the same phone and time values that go into the request; the
        // success callback does nothing, so the running countdown is the only feedback.
        DataManager.sendMobileCode(this, phone, time, Appsdk.generateToken(phone, time),
                response -> {

                },
                error -> {
                    Utils.writeLog(error,log_from);
                    try {
                        // networkResponse is null when no response was received (e.g. timeout)
                        if(error.networkResponse!=null){
                            String result=new String(error.networkResponse.data,"utf-8");
                            ErrorResponse errorResponse=gson.fromJson(result,ErrorResponse.class);
                            // Only the first server error message is logged.
                            if(errorResponse.errors.size()>0){
                                Log.e("VisualTourism_log",errorResponse.errors.get(0).message);
                            }
                        }
                    } catch (Exception e) {
                        // Also an error body that is no JSON, is empty or has no errors.
                        e.printStackTrace();
                    }
                    ToastUtils.s(MyApplication.context,"获取验证码失败");
                    // Cancel stops further ticks, and calling onFinish directly restores the retry
                    // label, re-enables the button and clears the timer field at once instead of
                    // after 60 seconds.
                    timer.cancel();
                    timer.onFinish();
                }
        );
    }

    /**
     * On success the screen closes (from the login screen it logs in with the new password
     * first); on failure it stays open so the user can try again with the same input.
     */
    private void updatePass(){
        // Uses the same area_code:phone identity as the code request, e.g. +86 and an 11-digit
        // number give +86: followed by the digits.
        DataManager.updatePassword(this, area_code + ":" + phoneNum, identifyCode, newPass,
                response -> {
                    ToastUtils.s(MyApplication.context,"修改密码成功");
                    // Type 0 chains into loginByPass, which closes the screen only if login
                    // returns auth data.
                    if(type==0){loginByPass();}else{finish();}
                },
                error -> {
                    Utils.writeLog(error,log_from);
                    ToastUtils.s(MyApplication.context,"修改密码失败");
                }
        );
    }

    private void loginByPass(){
        // Same identity string as updatePass, now paired with the password that was just set.
        String uid=area_code+":"+phoneNum;
        //这里通过手机号和密码登录
        DataManager.login(this, uid, newPass,
                response -> {
                    //登录完成
                    LoginSuccNoticeBean noticeBean=new LoginSuccNoticeBean();
                    noticeBean.isLoginDone=true;
                    // The notice is posted as soon as the login call succeeds, before the response
                    // body is checked.
                    EventBus.getDefault().post(noticeBean);

                    // The userQuery output taken out by Utils.parseOutData is mapped onto
                    // AuthResponse, and only its auth field is used.
                    String outData=Utils.parseOutData("userQuery",response);
                    AuthResponse result=gson.fromJson(outData,AuthResponse.class);
                    if(result.auth!=null){
                        // Stored in the static MyApplication.userBean field before the screen
                        // closes with result 1 for the caller.
                        MyApplication.userBean=result.auth;
                        setResult(1);
                        //成功登录后,关闭当前页面
                        finish();
                    }else {
                        // With no auth record the screen stays open and only a log line is
                        // written.
                        Log.e("VisualTourism_log","用户密码登录信息为空");
                    }

                },
                error -> {
                    try {
                        // Without a network response, for example on a timeout, nothing is logged
                        // and the screen stays open.
                        if(error.networkResponse!=null){
                            String result=new String(error.networkResponse.data,"utf-8");
                            Log.e("VisualTourism_log",result);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.find_password_btn){
            updatePass();
        }else if(view.getId()==R.id.find_password_cancel_wrapper){
            finish();
        }else if(view.getId()==R.id.area_code_text){
            //跳转到地区码选择页面
            startActivityForResult(new Intent(this,AreaCodeSelectActivity.class),0);
        }else if(view.getId()==R.id.find_password_get_code_text){
            // The code is requested for the area_code:phone identity, matching the later update
            // and login calls.
            getCode(area_code+":"+phoneNum);
        }else if(view.getId()==R.id.find_password_agreement){
            // destination 0 opens the agreement page in WebViewActivity, and destination 1 below
            // opens the privacy page.
            Intent intent=new Intent(this,WebViewActivity.class);
            intent.putExtra("destination",0);
            startActivity(intent);
        }else if(view.getId()==R.id.find_password_privacy){
            Intent intent=new Intent(this,WebViewActivity.class);
            intent.putExtra("destination",1);
            startActivity(intent);
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 59 999 ms remaining displays 59; disabling on every
            // tick keeps the code button off for the whole countdown.
            find_password_get_code_text.setText(""+millisUntilFinished/1000);
            find_password_get_code_text.setEnabled(false);
        }

        @Override
        public void onFinish() {
            find_password_get_code_text.setText("重新获取");
            find_password_get_code_text.setEnabled(true);
            // Clearing the field tells onDestroy there is nothing left to cancel.
            timer=null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean b){
        // Any Boolean posted on the default bus triggers this; the dialog shows only while
        // BaseActivity's isFront flag is set.
        if(isFront)showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise update this screen's views after it is
        // destroyed.
        if(timer!=null)timer.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
