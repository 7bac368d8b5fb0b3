/*
 * Hosts the main screen: a ViewPager whose only page is a FragmentMainContainer, plus an EventBus
 * subscription to teenager-mode time-up events. onCreate starts analytics and asks for external
 * storage access. If teenager mode is on, it then either restarts the application's teenager timer
 * or shows the password dialog. While a user is logged in, each resume may show a teenager-mode
 * prompt at most once per day. Back presses go to the selected FragmentMain2 first, and a second
 * press within two seconds finishes; touch events go to one optional registered listener before
 * normal dispatch.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.fragment.FragmentMain2;
import com.jalvezo.visualtourism.fragment.FragmentMainContainer;
import com.jalvezo.visualtourism.interfaces.BackHandlerInterface;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 主界面
 */
public class MainActivity extends BaseActivity implements BackHandlerInterface {

    //  ViewPager
    ViewPager viewPager;
    //  FragmentContainer
    FragmentMainContainer fmContainer;
    //  用于填充ViewPager的Fragment集合
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Time of the last "press again" toast. Starting at 0 makes the first back press always exceed
     * the 2000 ms window and show the toast.
     */
    private long mExitTime = 0;

    /**
     * dispatchTouchEvent ignores the returned boolean, so a listener can observe events but never
     * consume them.
     */
    public interface MyOnTouchListener{
        boolean onTouch(MotionEvent event);
    }

    //触摸事件监听
    MyOnTouchListener myOnTouchListener;

    //主界面fragment
    private FragmentMain2 fragmentMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //诸葛统计
        ZhugeHelper.getInstance().initUser();
        ZhugeHelper.getInstance().openApp();

        setContentView(R.layout.activity_main);

        // EventBus rejects a second registration of the same subscriber, so registration happens
        // only when it is not already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        //检查读写内存卡权限
        List<String> needPermission = new ArrayList<>();
        List<String> permissionDescription = new ArrayList<>();
        needPermission.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionDescription.add("访问内部存储");
        // Asks only for external storage write access, with the given description strings shown to
        // the user.
        Utils.isPermissionOK(this,null,needPermission,permissionDescription,"为了保证视频正常播放",null);

        fmContainer = new FragmentMainContainer();
        initView();

        // With teenager mode on, the timer restarts only if usage is still allowed; otherwise the
        // password dialog blocks further use.
        if (Utils.getTeenagerOperationState(this)){
            if (Utils.getTeenagerIsCanUseAgain(this)){
                MyApplication.instance.startTeenagerTimer();
            }else {
                showTeenagerPassDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A sign-out result sends the container back to its first page; the request code is not
        // checked.
        if (resultCode == Config.CODE_SINGOUT){
            if (fmContainer != null){
                fmContainer.setCurrentItem(0);
            }

        }
    }

    private void initView(){
        viewPager = findViewById(R.id.main_pager);

        // The list holds only the container, so the adapter reports a count of 1.
        fragments.add(fmContainer);

        //fragmentContainer
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    /**
     * 判断是否需要弹出未成年人操作提示
     */
    private void showTeenagerOperationDialog(){
        if (!Utils.getTeenagerOperationState(this)){//成年状态
            //未成年弹窗每天最多弹出一次
            long dialogOutTime = System.currentTimeMillis() - Utils.getTeenagerDialogOutTime(this);
            if (dialogOutTime > 24 * 60 * 60 * 1000){//超出一天
                //弹窗开启未成年人模式
                final View teenagerLayout = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.dialog_teenager_operation,null,false);

                //弹窗
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                final AlertDialog teenagerDialog = builder.setView(teenagerLayout).create();

                //点击开启未成年人模式
                TextView operationBtn = teenagerLayout.findViewById(R.id.teenager_operation_dialog_btn);
                //弹窗文字，点击关闭弹窗
                TextView dialogText = teenagerLayout.findViewById(R.id.teenager_operation_dialog_text);
                //关闭弹窗
                ImageView closeImg = teenagerLayout.findViewById(R.id.teenager_dialog_cancel);
                //点击关闭弹窗
                closeImg.setOnClickListener(v -> teenagerDialog.dismiss());
                //点击开启按钮
                operationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        teenagerDialog.dismiss();
                        startActivity(new Intent(MainActivity.this,TeenagerOpenActivity.class));
                    }
                });
                //点击文字关闭弹窗
                dialogText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        teenagerDialog.dismiss();
                    }
                });

                teenagerDialog.show();
                //弹窗大小
                Window window = teenagerDialog.getWindow();
                // Dividing before multiplying: a 1080 px display gives 1080 / 4 * 3 = 810 px.
                window.setLayout(Utils.DisplayWdith(this) / 4 * 3,WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4d000000")));

                //存一下弹窗弹出时间
                Utils.setTeenagerDialogOutTime(this);
            }
        }
    }

    /**
     * 监听到选中的Fragment的类型
     *
     * @param fragment
     */
    @Override
    public void onSelectedFragment(FragmentMain2 fragment) {
        // Keeps the latest selected page so onBackPressed can ask it first.
        this.fragmentMain = fragment;
    }

    @Override
    public void onBackPressed() {
        //fragment未处理返回键时，提示再按一次退出
        if (fragmentMain != null && !fragmentMain.onBackPressed()) {
            if (System.currentTimeMillis() - mExitTime > 2000){
                ToastUtils.s(this,"再按一次退出");
                mExitTime = System.currentTimeMillis();
            }else {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (myOnTouchListener != null){
            // Forwarded first; the event always continues to normal dispatch.
            myOnTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener){
        myOnTouchListener = listener;
    }

    public void unregisterMyOnTouchListener(){
        myOnTouchListener = null;
    }

    /**
     * 检查未成年时间
     * @param isTimeUp 时间是否到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp){
        // Only shown while this activity is in front; an event received in the background causes
        // no dialog.
        if (isFront){//前台才能弹出
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //  提交统计数据
        ZhugeSDK.getInstance().flush(getApplicationContext());
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置当前活动页面为常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The daily teenager prompt is shown only to logged-in users.
        if (MyApplication.userBean != null){
            showTeenagerOperationDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
