/*
 * Takes a four-digit code to turn teenager mode on or off. The intent extra picks the mode, and
 * when the extra is absent it defaults to verifying the stored password. Every text change
 * re-lights one indicator view per typed character. At four characters the code takes one of three
 * paths: it records a first entry, compares a second entry with it, or checks the code against the
 * saved password. On success it saves or clears the state through Utils, starts or stops the
 * application's timer, sets result 1 and finishes. On failure it clears the input and shakes the
 * indicator row.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerPasswordActivity extends BaseActivity{

    RelativeLayout back;
    TextView content;
    EditText edit;
    View v1, v2, v3, v4;
    LinearLayout wrapper;
    /**
     * Holds v1..v4 in order. dealWithResult indexes it by character position, so input must never
     * exceed four characters.
     */
    List<View> views = new ArrayList<>();
    boolean isOpen = false;
    /**
     * Used only when setting a password. It stays true until the first four-digit entry is stored
     * and is never reset afterwards.
     */
    boolean firstInput = true;
    /**
     * In verify mode this holds the saved password. In set mode it holds the first entry, which
     * the second entry must match.
     */
    String password = "";
    Handler handler = new Handler();
    Animation animation = null;

    private int PASS_RESULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_password);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing extra yields true, which selects the verify-and-close flow.
        isOpen = getIntent().getBooleanExtra("teenager_operation_type", true);
        if (isOpen)
            password = Utils.getTeenagerPassword(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.teenager_back);
        content = findViewById(R.id.teenager_text);
        if (isOpen) {
            content.setText("请输入青少年模式密码");
        } else {
            content.setText("请设置青少年模式密码");
        }
        edit = findViewById(R.id.teenager_edit);
        wrapper = findViewById(R.id.teenager_view_wrapper);
        v1 = findViewById(R.id.view1);
        v2 = findViewById(R.id.view2);
        v3 = findViewById(R.id.view3);
        v4 = findViewById(R.id.view4);
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);
        initEvent();
        animation = shakeAnimation(5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 500 ms, then toggles the soft keyboard and focuses the field. toggleSoftInput
        // flips the keyboard's current visibility, so tapping the wrapper while the keyboard is
        // shown may hide it.
        handler.postDelayed(() -> {
            toggleInputManager();
            edit.setFocusable(true);
            edit.requestFocus();
        }, 500);
    }

    private void initEvent() {
        back.setOnClickListener(view -> finish());
        wrapper.setOnClickListener(view -> {
            toggleInputManager();
            edit.setFocusable(true);
            edit.requestFocus();
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogF.d("VisualTourism_log", "content length = " + s.length());
                // The whole string is re-evaluated on every change, including the empty string
                // produced by the setText("") resets below.
                dealWithResult(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void dealWithResult(String str) {
        // Clearing first makes deletions work. Going from "123" to "12" leaves only v1 and v2
        // active.
        clearActivate();
        for (int i = 0; i < str.length(); i++) {
            views.get(i).setActivated(true);
        }
        if (str.length() == 4) {
            if (!isOpen) {
                // 开启青少年模式流程
                if (firstInput) {
                    // 第一次设置新密码流程
                    handler.postDelayed(() -> {
                        password = str;
                        clearActivate();
                        firstInput = false;
                        edit.setText("");
                        content.setText("请再次输入青少年模式密码");
                    }, 500);
                } else {
                    // For example, "1234" then "1234" turns the mode on. "1234" then "1243" shakes
                    // the row and clears the input, and because firstInput stays false, the next
                    // four digits are compared against "1234" again.
                    if (password.equals(str)) {
                        // 密码一致，开启青少年模式
                        Utils.setTeenagerOperationState(this, true);
                        Utils.setTeenagerOperationOpenTime(this);
                        Utils.setTeenagerPassword(this, password);
                        MyApplication.instance.startTeenagerTimer();
                        showToast("青少年模式开启成功");
                        setResult(PASS_RESULT);
                        finish();
                    } else {
                        // 密码不一致，开启不成功
                        handler.postDelayed(() -> {
                            clearActivate();
                            edit.setText("");
                            wrapper.setAnimation(animation);
                            wrapper.startAnimation(animation);
                            showToast("第二次密码输入错误，请重新输入");
                        }, 500);
                    }
                }
            } else {
                // 关闭青少年模式流程
                if ("".equals(password)) {
                    // 没有保存的密码，直接关闭
                    closeTeenagerMode();
                } else if (password.equals(str)) {
                    // 密码正确，关闭青少年模式
                    closeTeenagerMode();
                } else {
                    // 密码错误，请重试
                    handler.postDelayed(() -> {
                        clearActivate();
                        edit.setText("");
                        wrapper.setAnimation(animation);
                        wrapper.startAnimation(animation);
                        showToast("密码错误，请重试");
                    }, 500);
                }
            }
        }
    }

    private void closeTeenagerMode() {
        Utils.setTeenagerOperationState(this, false);
        // The saved password is reset to the empty string, so the next close flow will accept any
        // four digits.
        Utils.setTeenagerPassword(this, "");
        MyApplication.instance.stopTeenagerTimer();
        showToast("青少年模式已关闭");
        setResult(PASS_RESULT);
        finish();
    }

    /**
     * 左右抖动动画
     */
    private Animation shakeAnimation(int x) {
        // Moves the view horizontally between -x and +x pixels. With x = 5 that is -5 to 5 px, and
        // CycleInterpolator(5) repeats the sine-shaped swing five times within the 500 ms
        // duration.
        TranslateAnimation translateAnimation = new TranslateAnimation(-x, x,
                0, 0);
        // 插值器，CycleInterpolator按正弦函数变化
        Interpolator interpolator = new CycleInterpolator(x);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    private void clearActivate() {
        for (View view : views) {
            view.setActivated(false);
        }
    }

    private void toggleInputManager() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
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
