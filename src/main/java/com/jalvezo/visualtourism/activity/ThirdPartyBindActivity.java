/*
 * Screen for linking third-party accounts, where only the WeChat row does real work. onResume
 * scans the cached user's identity list to set isBindWX, wxName and the row label. Tapping a
 * linked row opens a confirmation dialog, then sends an unbind request and refreshes the cached
 * user. Tapping an unlinked row sets MyApplication.WX_OPERATION to 2 and sends a WeChat SDK auth
 * request. The other two rows only show a "coming soon" toast.
 */
package com.jalvezo.visualtourism.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.IdentityBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdPartyBindActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_back;
    LinearLayout bind_wx_ll, bind_qq_ll, bind_wb_ll;
    TextView bind_wx_text;
    /**
     * Together with wxName, this reflects either the latest scan in checkWXIdentityState or a
     * successful unbind. onClick uses it to choose between unbinding and authorizing.
     */
    boolean isBindWX = false;
    String wxName = "";
    Gson gson = new Gson();

    private String log_from = ThirdPartyBindActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_bind);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkWXIdentityState();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        bind_wx_ll = findViewById(R.id.bind_wx_ll);
        bind_qq_ll = findViewById(R.id.bind_qq_ll);
        bind_wb_ll = findViewById(R.id.bind_wb_ll);
        bind_wx_text = findViewById(R.id.bind_wx_text);

        initListener();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        bind_wx_ll.setOnClickListener(this);
        bind_qq_ll.setOnClickListener(this);
        bind_wb_ll.setOnClickListener(this);
    }

    /**
     * With no cached user it shows a toast and returns, leaving the fields as they were. The loop
     * does not break, so if several WECHAT entries exist the last one decides. With none, the
     * fields and label keep their previous values.
     */
    private void checkWXIdentityState() {
        UserBean userBean = MyApplication.userBean;
        if (userBean == null) {
            ToastUtils.s(this, "登录失败，请退出重新登录");
            return;
        }
        List<IdentityBean> identityList = userBean.identityList;
        for (int i = 0; i < identityList.size(); i++) {
            if ("WECHAT".equals(identityList.get(i).type)) {
                if (identityList.get(i).isVerified) {
                    isBindWX = true;
                    bind_wx_text.setText(identityList.get(i).extendName);
                    wxName = identityList.get(i).extendName;
                } else {
                    isBindWX = false;
                    bind_wx_text.setText("未绑定");
                    wxName = "";
                }
            }
        }
    }

    private void unbindWX() {
        DataManager.unBindWechat(this, jsonObject -> {
            LogF.d("VisualTourism_log", log_from + " 解绑微信成功");
            ToastUtils.l(MyApplication.context, "解绑微信成功");
            bind_wx_text.setText("未绑定");
            wxName = "";
            isBindWX = false;
            // The local fields are reset right away for the UI. getUserInfo then replaces
            // MyApplication.userBean so the next onResume scan does not see the old verified
            // identity.
            getUserInfo();
        }, volleyError -> {
            Utils.writeLog(volleyError, log_from);
            Utils.formatError(volleyError, this);
        });
    }

    private void getUserInfo() {
        DataManager.getUserInfo(this, jsonObject -> {
            // parseOutData pulls the "userQuery" section from the response, and Gson maps it to
            // ViewerResponse. A null viewer leaves the cached user unchanged.
            String outData = Utils.parseOutData("userQuery", jsonObject);
            ViewerResponse response = gson.fromJson(outData, ViewerResponse.class);
            if (response.viewer != null) {
                MyApplication.userBean = response.viewer;
            }
        }, volleyError -> {
            Utils.writeLog(volleyError, log_from);
        });
    }

    private void showUnBindDialog() {
        // Inflated without a parent, so the dialog supplies the container when it is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_unbind_wx, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        TextView text = view.findViewById(R.id.unbind_wx_dialog_text);
        // wxName comes from the last scan, so it is the name shown on the row label.
        text.setText("当前绑定的微信号为：" + wxName);
        Button btn_sure = view.findViewById(R.id.unbind_wx_dialog_sure_btn);
        TextView btn_cancel = view.findViewById(R.id.unbind_wx_dialog_cancel_btn);
        btn_sure.setOnClickListener(view1 -> {
            dialog.dismiss();
            unbindWX();
        });
        btn_cancel.setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
        // The width is three quarters of the display width, divided before multiplying. For 1080
        // px that gives 1080/4*3 = 810, and 1081 also gives 810.
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void wxLogin() {
        // Without the client installed the request could not be handled, so the method stops after
        // the toast.
        if (!MyApplication.iwxapi.isWXAppInstalled()) {
            showToast("您还没有安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The "snsapi_userinfo" scope asks for access to the user's profile. The state string is
        // returned with the auth response and lets the response be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "vision_wx_login";
        MyApplication.iwxapi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.bind_wx_ll) {
            if (isBindWX) {
                showUnBindDialog();
            } else {
                // Set before the request is sent.
                MyApplication.WX_OPERATION = 2;
                wxLogin();
            }
        } else if (v.getId() == R.id.bind_qq_ll) {
            ToastUtils.s(MyApplication.context, "敬请期待");
        } else if (v.getId() == R.id.bind_wb_ll) {
            ToastUtils.s(MyApplication.context, "敬请期待");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp) {
        if (isFront)
            showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
