/*
 * Receives the WeChat SDK's reply to an authorization request and turns the returned code into
 * either a login or an account bind, chosen by MyApplication.WX_OPERATION. onCreate and
 * onNewIntent pass the intent to the shared iwxapi, which calls back onResp; that routes a success
 * to wxLogin or bindWX and finishes the activity on cancel, denial or any other error. Login
 * replies arrive on Volley listeners and are forwarded as messages to MyHandler, which parses
 * them, posts login and refresh events on EventBus and closes the activity. Binding instead
 * reloads the user profile into MyApplication.userBean, then signals the handler to toast and
 * finish.
 */
package com.jalvezo.visualtourism.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.LoginSuccNoticeBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.bean.WXAuthResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * WXEntryActivity
 * 微信登录结果回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate before handleIntent runs, because every success path posts to it.
     */
    private Handler mHandler;
    private String log_from = WXEntryActivity.class.getSimpleName();
    Gson gson;
    /**
     * Static with a weak reference so a queued message does not hold the activity; if it has been
     * collected, the message is ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<WXEntryActivity> weakReference;

        public MyHandler(WXEntryActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WXEntryActivity activity = weakReference.get();
            if (activity != null) {
                // The raw login JSON sent by succListener.
                if (msg.what == Config.WX_LOGIN_RESPONSE) {
                    JSONObject response = (JSONObject) msg.obj;
                    // Only a reply that passes this shape check is parsed; for any other reply
                    // nothing is posted and finish is not called here.
                    if (Utils.getResponseType("userQuery","authWechat",
                            response, Config.OBJ_TYPE)) {
                        String data = Utils.parseOutData("userQuery", response);
                        WXAuthResponse res =
                                activity.gson.fromJson(data, WXAuthResponse.class);
                        if (res.authWechat != null) {
                            LoginSuccNoticeBean bean = new LoginSuccNoticeBean();
                            bean.isLoginDone = true;
                            EventBus.getDefault().post(bean);
                            // An existing userBean is kept; the WeChat user only fills it when
                            // none is set.
                            if (MyApplication.userBean == null) {
                                MyApplication.userBean = res.authWechat;
                            }
                        }
                        // The refresh event is posted even when authWechat is null, in that case
                        // with no id set.
                        IsMyVideoListRefreshBean bean = new IsMyVideoListRefreshBean();
                        bean.isRefresh = true;
                        if (res.authWechat != null) {
                            bean.id = res.authWechat.id;
                        }
                        EventBus.getDefault().post(bean);
                        activity.finish();
                    }
                } else if (msg.what == Config.UPDATE_USER_INFO) {
                    ToastUtils.l(MyApplication.context, "绑定微信成功");
                    activity.finish();
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Hands the response to mHandler as WX_LOGIN_RESPONSE, so parsing and event posting happen in
     * handleMessage.
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log", log_from + " wx result = " + response.toString());
            Message msg = Message.obtain();
            msg.what = Config.WX_LOGIN_RESPONSE;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Error path for the login request only; bind and profile errors use their own lambdas.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, WXEntryActivity.this);
            // As on a failed bind: back to the login instead of an empty screen.
            finish();
        }
    };

    RelativeLayout progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        gson = new Gson();
        // Loading overlay, made visible only while getUserInfo waits for the profile.
        progress = findViewById(R.id.progress_rl);
        mHandler = new MyHandler(this);
        // Dispatches the SDK result to onReq or onResp on this activity.
        MyApplication.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // first one.
        setIntent(intent);
        MyApplication.iwxapi.handleIntent(intent, this);
    }
    /**
     * Requests initiated from WeChat are not handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
    @Override
    public void onResp(BaseResp resp) {
        LogF.d("VisualTourism_log",log_from + " 微信业务返回码 = " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a code; any other successful response is sent to
                // the handler, which finishes the activity.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    if (sendResp != null) {
                        String code = sendResp.code;
                        // 1 = login, otherwise bind the WeChat account
                        if (MyApplication.WX_OPERATION == 1) {
                            wxLogin(code);
                        } else {
                            bindWX(code);
                        }
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = Config.WX_OTHER_RESPONSE;
                    mHandler.sendMessage(msg);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.l(MyApplication.context, "您取消了授权");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.l(MyApplication.context, "您已拒绝授权");
                finish();
                break;
            default:
                ToastUtils.l(MyApplication.context, "授权失败");
                finish();
                break;
        }
    }

    /**
     * The code is exchanged by DataManager; the result comes back through succListener or
     * errorListener.
     */
    private void wxLogin(String code) {
        DataManager.wxLogin(MyApplication.context, code, succListener, errorListener);
    }
    /**
     * On success the profile is fetched again so MyApplication.userBean reflects the newly bound
     * account; on failure the error is logged, reported and the activity closes.
     */
    private void bindWX(String code) {
        DataManager.bindWechat(MyApplication.context, code, response -> {
            ToastUtils.s(MyApplication.context, "绑定微信成功");
            getUserInfo();
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            finish();
        });
    }
    /**
     * A null viewer leaves the cached userBean unchanged, yet UPDATE_USER_INFO is still sent so
     * the activity closes either way.
     */
    private void getUserInfo() {
        progress.setVisibility(View.VISIBLE);
        DataManager.getUserInfo(MyApplication.context,
                response -> {
                    String data = Utils.parseOutData("userQuery", response);
                    ViewerResponse viewerResponse = gson.fromJson(data, ViewerResponse.class);
                    if (viewerResponse.viewer != null) {
                        MyApplication.userBean = viewerResponse.viewer;
                    }
                    mHandler.sendEmptyMessage(Config.UPDATE_USER_INFO);
                }, error -> {
                    Utils.writeLog(error, log_from);
                    Utils.formatError(error, this);
                    finish();
                });
    }
}
