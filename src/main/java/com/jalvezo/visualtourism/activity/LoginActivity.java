/*
 * Runs the login screen, which offers SMS-code login, phone-plus-password login and a WeChat
 * authorisation request. Text watchers and the agreement checkbox copy each input into a string
 * field and then recompute whether the login button is enabled. Clicks build an "areaCode:phone"
 * identifier and pass it to DataManager, whose replies all arrive at the shared succListener or
 * errorListener. succListener tells password replies from SMS replies, stores the returned user in
 * MyApplication.userBean, posts a video-list refresh event and finishes; onResume also finishes
 * whenever a user is already set. After each code request, a MyCountDownTimer keeps the get-code
 * text disabled for 60 seconds.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.appsdk.Appsdk;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.AuthMobileResponse;
import com.jalvezo.visualtourism.bean.AuthResponse;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.LoginSuccNoticeBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    LinearLayout login_cancel_wrapper;
    Button login_login_btn;
    EditText login_identify_code_edit;
    EditText login_phone_edit;
    TextView login_get_code_text;
    TextView login_change_type_text;
    RelativeLayout login_code_rl;
    RelativeLayout login_pass_rl;
    RelativeLayout login_account_rl;
    LinearLayout login_phone_ll;
    EditText login_account_edit;
    EditText login_pass_edit;
    ImageView login_wx_login_img;
    AppCompatCheckBox login_checkbox;
    TextView login_agreement;
    TextView login_privacy;
    TextView area_code_text;
    TextView forget_password_entrance;

    /**
     * Prefix joined to the phone number with ":" in every request; replaced by the "code" extra
     * that the area-code picker returns.
     */
    String area_code = "+86";
    String phoneNum = "";
    String identifyCode = "";
    String account = "";
    String password = "";

    /**
     * True means SMS-code mode. Only the change-type click flips it, and that click also clears
     * all four inputs.
     */
    boolean isPhoneLogin = true;
    /**
     * Starts true; only the checkbox listener changes it afterwards.
     */
    boolean isAgree = true;

    /**
     * Prefix added to log lines and passed to Utils.writeLog so entries can be traced to this
     * screen.
     */
    private String log_from = LoginActivity.class.getSimpleName();

    Gson gson;

    /**
     * Null whenever no countdown is running: onFinish resets it, and onDestroy cancels it only
     * when it is set.
     */
    MyCountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //页面统计
        ZhugeHelper.getInstance().showPage("登录页");
        gson = new Gson();
        // initView must run after setContentView, because its findViewById calls search that
        // layout; gson is created first so succListener can parse replies.
        initView();
    }

    /**
     * Binds views and wires listeners. Every button-state rule reads the string fields, so each
     * watcher stores its text before it decides.
     */
    private void initView(){
        login_cancel_wrapper = findViewById(R.id.login_cancel_wrapper);
        login_login_btn = findViewById(R.id.login_login_btn);
        login_identify_code_edit = findViewById(R.id.login_identify_code_edit);
        login_phone_edit = findViewById(R.id.login_phone_edit);
        login_get_code_text = findViewById(R.id.login_get_code_text);
        login_change_type_text = findViewById(R.id.login_change_type_text);
        login_phone_ll = findViewById(R.id.login_phone_ll);
        login_code_rl = findViewById(R.id.login_code_rl);
        login_account_rl = findViewById(R.id.login_account_rl);
        login_pass_rl = findViewById(R.id.login_pass_rl);
        login_account_edit = findViewById(R.id.login_account_edit);
        login_pass_edit = findViewById(R.id.login_pass_edit);
        login_wx_login_img = findViewById(R.id.login_wx_login_img);
        login_checkbox = findViewById(R.id.login_checkbox);
        login_agreement = findViewById(R.id.login_agreement);
        login_privacy = findViewById(R.id.login_privacy);
        area_code_text = findViewById(R.id.area_code_text);
        forget_password_entrance = findViewById(R.id.forget_password_entrance);

        login_cancel_wrapper.setOnClickListener(this);
        login_get_code_text.setOnClickListener(this);
        login_login_btn.setOnClickListener(this);
        login_change_type_text.setOnClickListener(this);
        login_wx_login_img.setOnClickListener(this);
        login_agreement.setOnClickListener(this);
        login_privacy.setOnClickListener(this);
        forget_password_entrance.setOnClickListener(this);

        area_code_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, AreaCodeSelectActivity.class);
                // Request code 0. onActivityResult branches on the result code only, not on this
                // request code.
                startActivityForResult(intent, 0);
            }
        });

        //手机号输入监听
        login_phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces do not count toward the 11-character check: 11 characters
                // enable the get-code text, 10 disable it again.
                phoneNum = s.toString().trim();
                //按钮状态
                if (phoneNum.length() == 11){ //手机号输入正确
                    login_get_code_text.setEnabled(true);
                    login_get_code_text.setTextColor(Color.parseColor("#ffffff"));
                }else {
                    login_get_code_text.setEnabled(false);
                    login_get_code_text.setTextColor(Color.parseColor("#94929d"));
                }

                // SMS login needs an 11-character number, a 4-character code and agreement;
                // password login a number, a password and agreement. The other watchers and the
                // checkbox listener repeat these rules, so keep them in step.
                if (isPhoneLogin ? phoneNum.length() == 11 && identifyCode.length() == 4 && isAgree
                        : phoneNum.length() > 0 && password.length() > 0 && isAgree){
                    login_login_btn.setEnabled(true);
                    login_login_btn.setTextColor(Color.parseColor("#000000"));
                }else {
                    login_login_btn.setEnabled(false);
                    login_login_btn.setTextColor(Color.parseColor("#72000000"));
                }
            }
        });

        //验证码输入监听
        login_identify_code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies only the SMS rule, with no mode check; after a mode toggle this field
                // sits inside the hidden code row.
                identifyCode = s.toString().trim();
                //登录按钮状态
                if (phoneNum.length() == 11 && identifyCode.length() == 4 && isAgree){
                    login_login_btn.setEnabled(true);
                    login_login_btn.setTextColor(Color.parseColor("#000000"));
                }else {
                    login_login_btn.setEnabled(false);
                    login_login_btn.setTextColor(Color.parseColor("#72000000"));
                }
            }
        });

        //账号输入框监听
        login_account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This rule uses the account and password lengths only.
                account = s.toString().trim();
                if (account.length() > 0 && password.length() > 0){
                    login_login_btn.setEnabled(true);
                    login_login_btn.setTextColor(Color.parseColor("#000000"));
                }else {
                    login_login_btn.setEnabled(false);
                    login_login_btn.setTextColor(Color.parseColor("#72000000"));
                }
            }
        });

        //密码输入框监听
        login_pass_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Password login sends phoneNum (see onClick), so this rule pairs the password
                // with phoneNum, not with account.
                password = s.toString().trim();
                if (phoneNum.length() > 0 && password.length() > 0 && isAgree){
                    login_login_btn.setEnabled(true);
                    login_login_btn.setTextColor(Color.parseColor("#000000"));
                }else {
                    login_login_btn.setEnabled(false);
                    login_login_btn.setTextColor(Color.parseColor("#72000000"));
                }
            }
        });

        //同意协议checkbox
        login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isAgree simply mirrors isChecked.
                if (isChecked){
                    isAgree = true;
                }else {
                    isAgree = false;
                }
                //登录按钮状态
                if (isPhoneLogin){
                    if (phoneNum.length() == 11 && identifyCode.length() == 4 && isAgree){
                        login_login_btn.setEnabled(true);
                        login_login_btn.setTextColor(Color.parseColor("#000000"));
                    }else {
                        login_login_btn.setEnabled(false);
                        login_login_btn.setTextColor(Color.parseColor("#72000000"));
                    }
                }else {
                    if (phoneNum.length() > 0 && password.length() > 0 && isAgree){
                        login_login_btn.setEnabled(true);
                        login_login_btn.setTextColor(Color.parseColor("#000000"));
                    }else {
                        login_login_btn.setEnabled(false);
                        login_login_btn.setTextColor(Color.parseColor("#72000000"));
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_CANCELED is 0, so backing out of any started screen also lands here,
        // usually with null data; the null check then leaves area_code unchanged. Result 1 comes
        // from FindPasswordActivity.
        if (resultCode == 0){//区号选择
            if (data != null){
                area_code = data.getStringExtra("code");
                area_code_text.setText(data.getStringExtra("code"));
            }
        }else if (resultCode == 1){//找回密码成功
            // A recovered password closes the login screen too.
            finish();
        }
    }

    /**
     * 获取验证码
     * @param mobile
     */
    private void getCode(String mobile){
        // Started before the request is sent, so the text is locked at once; ticks every 1000 ms
        // over 60000 ms and shows whole seconds left.
        timer = new MyCountDownTimer(60000,1000);
        timer.start();
        //请求获取验证码
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
        String format = sdf.format(System.currentTimeMillis());
        String time = format.replace("GMT","");
        String token = Appsdk.generateToken(mobile,time);

        LogF.d("VisualTourism_log",log_from + " mobile=" + mobile + ",time=" + time);

        // Success goes to the shared succListener, which also posts LoginSuccNoticeBean for this
        // reply. On error, CountDownTimer.cancel does not call onFinish, so it is called by hand
        // to re-enable the text and clear timer.
        DataManager.authMobileCode(this,mobile,time,token,succListener,
                error->{
                    Utils.writeLog(error,log_from);
                    Utils.formatError(error,LoginActivity.this);
                    timer.cancel();
                    timer.onFinish();
                });
    }

    /**
     * 微信登录
     */
    private void wxLogin(){
        //检查是否安装了微信APP
        if (!MyApplication.iwxapi.isWXAppInstalled()){
            showToast("您还没有安装微信客户端");
        }

        // The authorisation reply is handled outside this activity; once it sets
        // MyApplication.userBean, onResume finishes this screen.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "vision_wx_login";
        MyApplication.iwxapi.sendReq(req);
    }

    /**
     * 登录
     * @param name
     * @param password
     */
    private void login(String name,String password){
        // name is the "areaCode:phone" string built in onClick; replies arrive at the same
        // listeners as SMS login.
        DataManager.login(this,name,password,succListener,errorListener);
    }

    /**
     * 发送更新视频列表信号
     */
    private void sendRefreshVideoListEvent(String id){
        // Carries the logged-in user's id along with the refresh flag, for EventBus subscribers.
        IsMyVideoListRefreshBean isMyVideoListRefreshBean = new IsMyVideoListRefreshBean();
        isMyVideoListRefreshBean.isRefresh = true;
        isMyVideoListRefreshBean.id = id;
        EventBus.getDefault().post(isMyVideoListRefreshBean);
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher serves every view registered with this listener in initView, except
        // the area-code text, which has its own listener.
        if (v.getId() == R.id.login_cancel_wrapper){
            finish();
        }else if (v.getId() == R.id.login_get_code_text){
            // With area_code "+86" and phone "12345678901", the request goes out for
            // "+86:12345678901".
            getCode(area_code + ":" +phoneNum);
        }else if (v.getId() == R.id.login_login_btn){
            if (isPhoneLogin){
                // Sends the stored code with the same combined identifier; the reply has type
                // authMobile.
                DataManager.authMobile(this,area_code + ":" +phoneNum,identifyCode,succListener,errorListener);
            }else {
                login(area_code + ":" + phoneNum,password);
            }
        }else if (v.getId() == R.id.login_change_type_text){
            // Each setText fires its watcher, so every stored string becomes empty and the button
            // ends up disabled in either mode.
            login_phone_edit.setText("");
            login_identify_code_edit.setText("");
            login_account_edit.setText("");
            login_pass_edit.setText("");
            if (isPhoneLogin){
                isPhoneLogin = false;
                login_code_rl.setVisibility(View.GONE);
                login_pass_rl.setVisibility(View.VISIBLE);
                login_change_type_text.setText("短信验证码登录");
                forget_password_entrance.setVisibility(View.VISIBLE);
            }else {
                isPhoneLogin = true;
                login_code_rl.setVisibility(View.VISIBLE);
                login_pass_rl.setVisibility(View.GONE);
                login_change_type_text.setText("账号密码登录");
                forget_password_entrance.setVisibility(View.GONE);
            }
        }else if (v.getId() == R.id.login_wx_login_img){
            //微信登录
            MyApplication.WX_OPERATION = 1;
            wxLogin();
        }else if (v.getId() == R.id.login_agreement){//用户协议
            Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
            intent.putExtra("destination",0);
            startActivity(intent);
        }else if (v.getId() == R.id.login_privacy){//隐私政策
            Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
            intent.putExtra("destination",1);
            startActivity(intent);
        }else if (v.getId() == R.id.forget_password_entrance){//找回密码
            Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
            intent.putExtra("find_type",0);
            // Request code 1; a result code of 1 back from this screen finishes LoginActivity.
            startActivityForResult(intent,1);
        }
    }

    /**
     * 获取验证码异步成功回调
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        // Shared by the code request, password login and SMS login, so it must tell which reply it
        // got before parsing.
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log",log_from + " login request result = " + response.toString());

            //发消息通知登录动作已完成
            LoginSuccNoticeBean loginSuccNoticeBean = new LoginSuccNoticeBean();
            // Posted on every successful reply, including the one for a code request, before the
            // reply type is checked.
            loginSuccNoticeBean.isLoginDone = true;
            EventBus.getDefault().post(loginSuccNoticeBean);

            //先判定是哪种登录方式
            if (Utils.getResponseType("userQuery","auth",response,Config.OBJ_TYPE)){//密码登录
                // The userQuery payload is extracted as a JSON string and mapped to AuthResponse
                // by Gson.
                String outData = Utils.parseOutData("userQuery",response);
                AuthResponse authResponse = gson.fromJson(outData,AuthResponse.class);
                // A null auth only logs; the screen stays open and userBean is left untouched.
                if (authResponse.auth != null){
                    MyApplication.userBean = authResponse.auth;
                    //发送更新视频列表信号
                    sendRefreshVideoListEvent(authResponse.auth.id);
                    finish();
                }else {
                    LogF.d("VisualTourism_log",log_from + " 用户密码登录信息为空");
                }
            }else if (Utils.getResponseType("userQuery","authMobile",response,Config.OBJ_TYPE)){//短验登录
                String outData = Utils.parseOutData("userQuery",response);
                // Same flow as password login, but the user sits under authMobile.
                AuthMobileResponse authMobileResponse = gson.fromJson(outData,AuthMobileResponse.class);
                if (authMobileResponse.authMobile != null){
                    MyApplication.userBean = authMobileResponse.authMobile;
                    //发送更新视频列表信号
                    sendRefreshVideoListEvent(authMobileResponse.authMobile.id);
                    finish();
                }else {
                    LogF.d("VisualTourism_log",log_from + " 短验登录信息为空");
                }
            }
        }
    };

    /**
     * 异步错误回调
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error,log_from);
            Utils.formatError(error,LoginActivity.this);
        }
    };

    @Override
    protected void onResume() {
        // Finishes as soon as any path, such as the WeChat reply, has set a user, so a logged-in
        // user never sees this screen again.
        super.onResume();
        //判断是否请求到了userBean,请求到finish,否则继续停留
        if (MyApplication.userBean != null){
            finish();
        }
    }

    /**
     * 销毁倒计时类
     */
    @Override
    protected void onDestroy() {
        // Cancelled so that ticks do not update views after the activity is gone.
        if (timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 倒计时类（短验倒计时）
     */
    class MyCountDownTimer extends CountDownTimer{

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Integer division: 59999 ms remaining shows "59".
            login_get_code_text.setText(l / 1000 + "");
            login_get_code_text.setEnabled(false);
        }

        @Override
        public void onFinish() {
            login_get_code_text.setText("重新获取");
            login_get_code_text.setEnabled(true);
            // Clearing the field tells onDestroy there is nothing left to cancel.
            timer = null;
        }
    }
}
