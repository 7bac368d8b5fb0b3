/*
 * Shows another user's profile, identified by the "id" string extra, and lets the viewer follow,
 * block, report or message that user. onCreate registers for EventBus events and calls initView,
 * which wires every view and then queues getData. getData's response fills `bean` and drives the
 * header, follow buttons, tags, avatar and background colour, then calls renderViewPager to build
 * the two tabs, whose mode depends on block state. Follow and block changes go through
 * DataManager, update the shared `bean` and the logged-in user's lists, and are broadcast as
 * EventBus events. The collapsing app bar fades between the middle operation row and the top bar,
 * and dispatchTouchEvent stretches the header image on a downward pull and springs it back on
 * release.
 */
package com.jalvezo.visualtourism.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.OpusAdapter;
import com.jalvezo.visualtourism.adapter.UserTagAdapter;
import com.jalvezo.visualtourism.adapter.ViewPageAdapter;
import com.jalvezo.visualtourism.animation.SlideAnimation;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.PullBlackNoticeBean;
import com.jalvezo.visualtourism.bean.UpsertBlackListResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.fragment.FragmentMyPoi;
import com.jalvezo.visualtourism.fragment.FragmentMyVideo;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.ImageLoader;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.ImageViewToprop;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfileActivity extends BaseActivity {
    AppBarLayout inner_ably;
    ViewPager viewPager;
    TabLayout tab;
    /**
     * Profile of the user on screen, parsed in getData's response and replaced on every refetch;
     * it is null until the first answer arrives.
     */
    UserBean bean;

    ImageView ic_gender;
    RoundedImageView riv_avatar;
    TextView tv_fullName;
    TextView tv_tag;
    TextView tv_position;
    TextView tv_introduction;
    TextView tv_favorite_count;
    TextView tv_following_count;
    TextView tv_follower_count;
    LinearLayout favorite_count_wrapper;
    LinearLayout following_count_wrapper;
    LinearLayout follower_count_wrapper;
    RelativeLayout bt_back;
    LinearLayout ll_flow;
    TextView tv_flow;
    TextView tv_old;
    LinearLayout ll_modify;
    RecyclerView myRecyclerView;

    LinearLayout user_age_location;
    LinearLayout portal_info_wrapper;
    TextView portal_full_name;
    ImageView portal_websit;
    ImageView portal_phone;

    OpusAdapter adapter;
    Gson gson = new Gson();
    /**
     * Read from the "id" extra in onCreate; it is the user id for the profile request and is
     * passed to both tab fragments, the follow lists and the report screen.
     */
    String id = "";
    /**
     * Copied from `bean` in getData and shown in the setting dialog and sent to the leave-message
     * screen; onResume treats a non-empty name as the sign that a profile has been loaded.
     */
    String name = "";
    String location = "";
    /**
     * Parallel to `fragments`: title i labels fragment i. renderViewPager only builds pages when
     * `fragments` is empty, so both lists are cleared together to force a rebuild.
     */
    List<String> tabTitles = new ArrayList<>();
    List<Fragment> fragments = new ArrayList<>();
    ImageViewToprop profile_top;
    /**
     * Touch y at which the current header stretch started; dispatchTouchEvent moves it while a
     * pull is not allowed, so the stretch is measured from where it became allowed.
     */
    float startPos = 0;
    /**
     * Header image height from its layout params, captured in initTopView; stretches grow from it
     * and the release animation returns to it.
     */
    int origHeight = 0;
    int screenHeight = 0;
    View profile_bg_view;
    /**
     * Glide target that turns the avatar into a background colour; initTopView assigns it right
     * after getData is queued, and getTopBg runs only from that request's later response.
     */
    SimpleTarget<Bitmap> simpleTarget;
    DecelerateInterpolator interpolator = new DecelerateInterpolator(0.8f);
    /**
     * Full app bar height, recorded once after the first layout; while it is still 0, the pull
     * check in dispatchTouchEvent is satisfied by any pager position.
     */
    int appBarLayoutHeight = 0;
    ImageView v_icon;
    RelativeLayout top_title_rl;
    RelativeLayout top_message_rl;
    RelativeLayout top_setting_img, btn_message;
    ImageView guest_setting_img;
    RelativeLayout btn_leave_message, guest_operation_rl;//中间隐藏的图片布局
    TextView top_name;//顶部的名字
    RelativeLayout top_btn_back;
    LinearLayout top_flow_ll;//顶部的关注按钮
    TextView top_flow_tv;

    RecyclerView user_tag_recyclerview;
    List<String> tagList = new ArrayList();
    UserTagAdapter tagAdapter;

    ImageView iv_position;
    String portal_website_url = "";//商家网址
    String portal_phone_number = "";//商家手机号

    /**
     * Mode passed to both tab fragments: 0 for no block, 1 when the viewer has blocked this user,
     * 2 when this user appears in the viewer's reverse block list. It keeps its last value when
     * nobody is logged in.
     */
    int uiType = 0;

    /**
     * Prefix for this screen's debug log lines and error logs.
     */
    private String log_from = PerfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfile);
        // Guarded so a second register call for the same subscriber is never made; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ZhugeHelper.getInstance().showPage("客态个人页");
        // The id must be present before initView, because getData is queued from there with it.
        id = getIntent().getExtras().getString("id");
        initView();
    }

    /**
     * 是否显示关注，显示已关注
     *
     * @param isFollow
     * @param level
     */
    private void showFlow(Boolean isFollow, int level) {
        // For an uncertified user (level 0) the message entries stay hidden whatever the follow
        // state. For certified levels they show only once followed. In both cases the body and top
        // follow buttons mirror the follow state through their activated flag and text.
        if (level == 0) {//普通用户，没有认证
            top_message_rl.setVisibility(View.GONE);
            btn_leave_message.setVisibility(View.GONE);
            if (!isFollow) {
                ll_flow.setActivated(false);
                top_flow_ll.setActivated(false);
                top_flow_ll.setVisibility(View.VISIBLE);
                tv_flow.setText("+ 关注");
                top_flow_tv.setText("关注");
            } else {
                ll_flow.setActivated(true);
                top_flow_ll.setActivated(true);
                // Once followed, the top-bar follow button is hidden, so unfollowing is done
                // through the body button `ll_flow`.
                top_flow_ll.setVisibility(View.GONE);
                tv_flow.setText("已关注");
                top_flow_tv.setText("已关注");
            }
        } else {//不为普通用户，为认证用户
            if (!isFollow) {
                top_message_rl.setVisibility(View.GONE);
                btn_leave_message.setVisibility(View.GONE);
                top_flow_ll.setVisibility(View.VISIBLE);
                top_flow_ll.setVisibility(View.VISIBLE);
                ll_flow.setActivated(false);
                top_flow_ll.setActivated(false);
                tv_flow.setText("+ 关注");
                top_flow_tv.setText("关注");
            } else {
                top_message_rl.setVisibility(View.VISIBLE);
                btn_leave_message.setVisibility(View.VISIBLE);
                top_flow_ll.setVisibility(View.GONE);
                ll_flow.setActivated(true);
                top_flow_ll.setActivated(true);
                tv_flow.setText("已关注");
                top_flow_tv.setText("已关注");
            }
        }
    }

    /**
     * 如果是自己的中心显示,留言按钮隐藏，增加按钮显示
     */
    private void setIdentity() {
        // Called after showFlow in getData, so on the viewer's own page it overrides the
        // visibility showFlow set: follow, leave-message and setting entries are hidden, and the
        // edit button and own message list are shown.
        if (MyApplication.userBean != null) {
            if (MyApplication.userBean.id.equals(id)) {
                ll_flow.setVisibility(View.GONE);
                btn_leave_message.setVisibility(View.GONE);
                top_message_rl.setVisibility(View.GONE);
                top_setting_img.setVisibility(View.GONE);
                guest_setting_img.setVisibility(View.GONE);
                ll_modify.setVisibility(View.VISIBLE);
                btn_message.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        top_name = findViewById(R.id.top_title_name);
        top_title_rl = findViewById(R.id.top_title_rl);
        top_btn_back = findViewById(R.id.top_btn_back);
        // Back arrow of the collapsed top bar; bt_back does the same for the expanded header.
        top_btn_back.setOnClickListener(v -> finish());//顶部退出按钮
        top_message_rl = findViewById(R.id.top_message_rl);//顶部留言
        top_setting_img = findViewById(R.id.top_setting_img);//顶部设置
        btn_leave_message = findViewById(R.id.btn_leave_message);//中间隐藏的留言
        guest_operation_rl = findViewById(R.id.guest_operation_rl);//中间隐藏的设置图片布局
        guest_setting_img = findViewById(R.id.guest_setting_img);
        top_flow_ll = findViewById(R.id.top_flow_ll);//顶部关注
        top_flow_tv = findViewById(R.id.top_flow_tv);
        btn_message = findViewById(R.id.btn_message);//留言
        //点击事件
        top_setting_img.setOnClickListener(v -> showSettingDialog());
        guest_setting_img.setOnClickListener(v -> showSettingDialog());
        btn_message.setOnClickListener(v -> startActivity(new Intent(this, LeaveMessageListActivity.class)));

        v_icon = findViewById(R.id.user_level_icon);

        // Leave-message screen for this profile; `name` is still empty if tapped before getData
        // has answered.
        btn_leave_message.setOnClickListener(v -> {
            Intent intent = new Intent(this, LeaveMessageActivity.class);
            intent.putExtra("user_id", id);
            intent.putExtra("user_name", name);
            startActivity(intent);
        });
        // The collapsed bar's message button is the same action.
        top_message_rl.setOnClickListener(v -> btn_leave_message.performClick());

        profile_bg_view = findViewById(R.id.profile_bg_view);
        inner_ably = findViewById(R.id.inner_ably);
        // The listener removes itself on its first call, so the app bar height is recorded once,
        // after it has been measured.
        inner_ably.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                inner_ably.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                appBarLayoutHeight = inner_ably.getHeight();
            }
        });
        // Over the last 200 pixels of collapse, alpha is the share of those pixels still left: the
        // top bar fades in while the middle row fades out. Example: total range 600 and offset
        // -500 leave a surplus of 100, so alpha is 0.5 and both are half visible. At full
        // collapse, alpha is 0 and the middle row is set GONE. Above 200 pixels, the top bar is
        // transparent and the middle row is fully shown.
        inner_ably.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int dragLen = 200;
            int verOffAbs = Math.abs(verticalOffset);
            int surplus = appBarLayout.getTotalScrollRange() - verOffAbs;
            if (surplus <= dragLen) {
                float alpha = surplus / (dragLen + 0.0f);
                top_title_rl.setAlpha(1 - alpha);
                guest_operation_rl.setAlpha(alpha);
                if (alpha == 0) {
                    guest_operation_rl.setVisibility(View.GONE);
                } else {
                    guest_operation_rl.setVisibility(View.VISIBLE);
                }
                // The tab strip switches between two fixed background colours depending on whether
                // it is inside the fade zone.
                tab.setBackgroundColor(Color.parseColor("#393943"));
            } else {
                top_title_rl.setAlpha(0);
                guest_operation_rl.setAlpha(1);
                guest_operation_rl.setVisibility(View.VISIBLE);
                tab.setBackgroundColor(Color.parseColor("#16ffffff"));
            }
        });

        iv_position = findViewById(R.id.iv_position);

        ic_gender = findViewById(R.id.ic_gender);
        riv_avatar = findViewById(R.id.riv_avatar);
        tv_fullName = findViewById(R.id.tv_fullName);
        tv_tag = findViewById(R.id.user_tag_tv);
        tv_position = findViewById(R.id.tv_position);
        tv_introduction = findViewById(R.id.tv_introduction);
        tv_favorite_count = findViewById(R.id.tv_favorite_count);
        tv_following_count = findViewById(R.id.tv_following_count);
        tv_follower_count = findViewById(R.id.tv_follower_count);
        favorite_count_wrapper = findViewById(R.id.favorite_count_wrapper);
        following_count_wrapper = findViewById(R.id.following_count_wrapper);
        follower_count_wrapper = findViewById(R.id.follower_count_wrapper);

        myRecyclerView = findViewById(R.id.frag_my_recyclerview);
        user_age_location = findViewById(R.id.user_age_location);
        portal_info_wrapper = findViewById(R.id.user_portal_info_wrapper);
        portal_full_name = findViewById(R.id.user_portal_fullName);
        portal_websit = findViewById(R.id.portal_websit_img);
        portal_phone = findViewById(R.id.portal_phone_img);
        // An empty URL only shows a toast. Otherwise resolveActivity makes sure some app can
        // handle the VIEW intent before it is started, and the catch turns any failure into a
        // toast instead of a crash.
        portal_websit.setOnClickListener(v -> {
            if (portal_website_url.equals("")) {
                ToastUtils.s(this, "该企业没有设置网址");
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(portal_website_url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        ToastUtils.s(this, "没有能够打开的浏览器");
                    }
                } catch (Exception e) {
                    ToastUtils.s(this, "打开浏览器失败");
                }
            }
        });
        // ACTION_DIAL only opens the dialer with the number filled in; getData hides this icon
        // when the portal has no contact number.
        portal_phone.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + portal_phone_number);
            intent.setData(data);
            startActivity(intent);
        });


        bt_back = findViewById(R.id.bt_back);
        ll_flow = findViewById(R.id.ll_flow);
        tv_flow = findViewById(R.id.tv_flow);
        tv_old = findViewById(R.id.tv_old);
        ll_modify = findViewById(R.id.ll_modify);
        // Edit button, made visible only by setIdentity on the viewer's own page.
        ll_modify.setOnClickListener(v -> startActivity(new Intent(this, PerfileModifyActivity.class)));
        viewPager = findViewById(R.id.viewpager);
        tab = findViewById(R.id.tab);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        following_count_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerfileActivity.this, FollowingActivity.class);
                // The id this screen was opened with: bean is null until the profile has come.
                intent.putExtra("userId", id);
                // Passing false marks the list as another user's list rather than the viewer's
                // own.
                intent.putExtra("ownerFollow", false);
                startActivity(intent);
            }
        });
        follower_count_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerfileActivity.this, FollowerActivity.class);
                intent.putExtra("userId", id);
                intent.putExtra("ownerFollow", false);
                startActivity(intent);
            }
        });
        // getData is only queued here; its response uses tagAdapter and simpleTarget, which the
        // next two calls create before any response can be delivered.
        getData();
        initTopView();
        initRecyclerView();
    }

    /**
     * 底部的图片点击，弹出拉黑或者举报的弹窗
     */
    private void showSettingDialog() {
        // Blocking and reporting need a logged-in user, so a guest is sent to the login screen
        // instead of seeing the dialog.
        if (MyApplication.userBean == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_perfile_operation, null, false);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).create();
            ((TextView) rootView.findViewById(R.id.dialog_user_name)).setText(name);//用户名字
            ((TextView) rootView.findViewById(R.id.dialog_user_location)).setText(location);//用户坐标
            TextView btn_pull_black = rootView.findViewById(R.id.dialog_pull_black);
            TextView btn_report = rootView.findViewById(R.id.dialog_report);
            TextView btn_cancel = rootView.findViewById(R.id.dialog_cancel);
            btn_pull_black.setOnClickListener(v -> {
                // If the user is already in the viewer's block list, only a toast is shown.
                // Otherwise a confirmation dialog is shown. The options dialog is dismissed in
                // both cases.
                if (MyApplication.userBean == null || Utils.isInBlack(MyApplication.userBean.blackList.list, bean.id)) {
                    ToastUtils.s(this, "TA已经在您的黑名单列表里了");
                } else {
                    showPullBlackDialog();
                }
                dialog.dismiss();
            });
            btn_report.setOnClickListener(v -> {
                Intent intent = new Intent(this, ReportReasonsActivity.class);
                // Type 0 together with "userId" tells the report screen that a user, not other
                // content, is being reported.
                intent.putExtra("type", 0);
                intent.putExtra("userId", id);
                startActivity(intent);
                dialog.dismiss();
            });
            btn_cancel.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
            // Width is set after show() to three quarters of the display width, dividing first:
            // 1080 px gives 1080 / 4 * 3 = 810. The transparent window background lets the
            // inflated layout's own background show.
            dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 确认拉黑
     */
    private void showPullBlackDialog() {
        // Confirmation before blocking; confirming calls changeBlackState, whose true result adds
        // the block.
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_black, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).create();
        TextView black_dialog_title = rootView.findViewById(R.id.black_dialog_title);
        TextView black_dialog_content = rootView.findViewById(R.id.black_dialog_content);
        Button black_dialog_sure_btn = rootView.findViewById(R.id.black_dialog_sure_btn);
        TextView black_dialog_cancel_btn = rootView.findViewById(R.id.black_dialog_cancel_btn);
        black_dialog_title.setText("确认加入黑名单?");
        black_dialog_content.setText("拉黑后TA将不能看到你的视频，也无法联系你，确认拉黑TA吗？");
        //确认按钮
        black_dialog_sure_btn.setOnClickListener(v -> {
            changeBlackState();
            dialog.dismiss();
        });
        //取消按钮
        black_dialog_cancel_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 取消重新关注
     */
    private void showReFollowDialog() {
        // Shown from changeFollowState when the viewer has blocked this user. It reuses the block
        // dialog layout; confirming calls changeBlackState, whose false branch removes the block
        // and then sends the follow request.
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_black, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).create();
        TextView black_dialog_title = rootView.findViewById(R.id.black_dialog_title);
        TextView black_dialog_content = rootView.findViewById(R.id.black_dialog_content);
        Button black_dialog_sure_btn = rootView.findViewById(R.id.black_dialog_sure_btn);
        TextView black_dialog_cancel_btn = rootView.findViewById(R.id.black_dialog_cancel_btn);
        black_dialog_title.setText("是否取消拉黑TA?");
        black_dialog_content.setText("此人已被你拉黑，必须取消拉黑才能关注TA,是否取消拉黑并关注？");
        //确认按钮
        black_dialog_sure_btn.setOnClickListener(v -> {
            changeBlackState();
            dialog.dismiss();
        });
        //取消按钮
        black_dialog_cancel_btn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 拉黑与取消拉黑
     */
    private void changeBlackState() {
        // The response's boolean tells the new state: true means the user is now blocked, false
        // means the block was removed. Nothing changes unless the response carries a boolean at
        // userMutation.upsertBlackList.
        DataManager.upsertBlackList(this, bean.id, response -> {
            LogF.d("VisualTourism_log", log_from + ", change black state response = " + response.toString());
            if (Utils.getResponseType("userMutation", "upsertBlackList", response, Config.BOL_TYPE)) {
                String upsertBlackList = Utils.parseOutData("userMutation", response);
                UpsertBlackListResponse upsertBlackListResponse = gson.fromJson(upsertBlackList, UpsertBlackListResponse.class);
                if (upsertBlackListResponse.upsertBlackList) {
                    ToastUtils.s(this, "已加入黑名单");
                    // Updates the viewer's local block list so that later isInBlack checks,
                    // including renderViewPager's uiType choice, see the new state without a
                    // refetch.
                    Utils.updateLocalBlackList(true, bean);
                    // Emptying both lists and refetching makes renderViewPager rebuild the tabs
                    // with uiType 1 once getData answers.
                    fragments.clear();
                    tabTitles.clear();
                    // The pager is told at once, so a layout pass before getData answers finds
                    // no pages rather than a changed count.
                    viewPager.getAdapter().notifyDataSetChanged();
                    getData();

                    PullBlackNoticeBean pullBlackNoticeBean = new PullBlackNoticeBean();
                    pullBlackNoticeBean.id = bean.id;
                    // Tells other subscribers which user was just blocked.
                    EventBus.getDefault().post(pullBlackNoticeBean);
                } else {
                    // The local list is updated first so that changeFollowState's isInBlack check
                    // passes and it goes straight on to the follow request.
                    Utils.updateLocalBlackList(false, bean);
                    changeFollowState();
                    fragments.clear();
                    tabTitles.clear();
                    // Rebuilds the tabs from the current `bean` without a refetch; uiType is
                    // recomputed from the updated lists.
                    renderViewPager();
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, PerfileActivity.this);
        });
    }

    private void getData() {
        // One request returns both the logged-in viewer and the profiled user under "userQuery".
        DataManager.getUserStatisticCount(id, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogF.d("VisualTourism_log", log_from + ", get user info = " + response.toString());
                String viewerResponse = Utils.parseOutData("userQuery", response);
                ViewerResponse viewer = gson.fromJson(viewerResponse, ViewerResponse.class);
                LogF.d("VisualTourism_log", "viewer = " + viewer.toString());
                // A non-null viewer replaces the global logged-in user, refreshing the block and
                // reverse block lists that renderViewPager and changeFollowState read.
                if (viewer.viewer != null) {
                    MyApplication.userBean = viewer.viewer;
                }
                // The rest runs only when "user" is a JSON object; otherwise the screen keeps
                // whatever it showed before.
                if (Utils.getResponseType("userQuery", "user", response, Config.OBJ_TYPE)) {
                    try {
                        String beanString = response.getJSONObject("data").getJSONObject("userQuery").getJSONObject("user").toString();
                        bean = gson.fromJson(beanString, UserBean.class);
                        if (bean != null) {
                            showFlow(bean.isFollowed(), bean.qualification.level);
                            setIdentity();
                            tv_following_count.setText("" + Utils.formatNum(bean.followingList.count));
                            tv_follower_count.setText("" + Utils.formatNum(bean.followerList.count));
                            tv_favorite_count.setText("" + Utils.formatNum(bean.getFavoriteCount()));
                            //判断用户性别，显示男生图标女生图标
                            switch (bean.gender) {
                                case "MALE":
                                    ImageLoader.loadImage(PerfileActivity.this,
                                            R.mipmap.ic_my_man, 0, ic_gender);
                                    break;
                                case "FEMALE":
                                    ImageLoader.loadImage(PerfileActivity.this,
                                            R.mipmap.ic_my_woman, 0, ic_gender);
                                    break;
                            }
                            // Levels 1 to 3 each get their own badge image; any other level hides
                            // the badge view.
                            if (bean.qualification.level == 1) {
                                ImageLoader.loadImage(PerfileActivity.this,
                                        R.mipmap.blue_v, 0, v_icon);
                            } else if (bean.qualification.level == 2) {
                                ImageLoader.loadImage(PerfileActivity.this,
                                        R.mipmap.yellow_v, 0, v_icon);
                            } else if (bean.qualification.level == 3) {
                                ImageLoader.loadImage(PerfileActivity.this,
                                        R.mipmap.red_v, 0, v_icon);
                            } else {
                                v_icon.setVisibility(View.GONE);
                            }
                            //普通用户没有认证，隐藏留言按钮
                            if (bean.qualification.level == 0) {
                                btn_leave_message.setVisibility(View.GONE);
                                top_message_rl.setVisibility(View.GONE);
                            }
                            //商家与景区，显示商家信息
                            if (bean.qualification.level == 1) {
                                user_tag_recyclerview.setVisibility(View.GONE);
                                user_age_location.setVisibility(View.GONE);
                                portal_info_wrapper.setVisibility(View.VISIBLE);
                                portal_full_name.setText(bean.qualification.portalName);
                                if (bean.qualification.portal != null) {
                                    portal_website_url = bean.qualification.portal.webSite;
                                    portal_phone_number = bean.qualification.portal.contact;
                                    if (TextUtils.isEmpty(portal_website_url)) {
                                        portal_websit.setVisibility(View.GONE);
                                    } else {
                                        portal_websit.setVisibility(View.VISIBLE);
                                    }
                                    if (TextUtils.isEmpty(portal_phone_number)) {
                                        portal_phone.setVisibility(View.GONE);
                                    } else {
                                        portal_phone.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Tags are replaced only when the list is non-empty; an empty or
                            // missing list keeps the tags already shown.
                            if (bean.qualification.tags != null && bean.qualification.tags.size() > 0) {
                                tagList.clear();
                                tagList.addAll(bean.qualification.tags);
                                tagAdapter.notifyDataSetChanged();
                            }
                            if (bean.position.isEmpty()) {
                                iv_position.setVisibility(View.GONE);
                            } else {
                                iv_position.setVisibility(View.VISIBLE);
                                tv_position.setText(bean.position);
                            }
                            // Age is the current year minus the first four characters of the
                            // birthday, read as a year; month and day are not taken into account.
                            if (!bean.birthday.isEmpty()) {
                                String year = bean.birthday.length() > 4 ? bean.birthday.substring(0, 4) : "2019";
                                int birthYear = Integer.parseInt(year);
                                Calendar calendar = Calendar.getInstance();
                                Date date = new Date();
                                calendar.setTime(date);
                                int nowYear = calendar.get(Calendar.YEAR);
                                int age = nowYear - birthYear;
                                tv_old.setText(age + "岁");
                            }
                            Log.d("VisualTourism_log", "onResponse avatar: "+Utils.getUrl(bean.avatar));
                            // A non-empty avatar is loaded into the round view, and getTopBg
                            // derives the header colour from it; without an avatar, the default
                            // image is loaded, but only while the activity is alive.
                            if (!bean.avatar.isEmpty() && !bean.avatar.equals("")) {
                                getTopBg(Utils.getUrl(bean.avatar));
                                ImageLoader.loadImage(PerfileActivity.this,
                                        Utils.getUrl(bean.avatar), R.mipmap.ic_avatar_perfile, riv_avatar);
                            } else {
                                if (!isDestroyed()) {
                                    ImageLoader.loadImage(PerfileActivity.this,
                                            R.mipmap.ic_avatar_perfile, 0, riv_avatar);
                                }
                            }
                            // Kept for the setting dialog, the leave-message intent and onResume.
                            name = bean.fullName;
                            location = bean.position;
                            tv_fullName.setText(bean.fullName);
                            if (!TextUtils.isEmpty(bean.qualification.name)) {
                                tv_tag.setVisibility(View.VISIBLE);
                                tv_tag.setText(bean.qualification.name);
                            } else {
                                tv_tag.setVisibility(View.GONE);
                            }
                            top_name.setText(bean.fullName);//顶部显示用户名
                            // A certified user with a non-empty qualification introduction shows
                            // that text. Otherwise the personal introduction is used, and if that
                            // is empty too, a placeholder is built with a pronoun chosen by
                            // gender; any value other than "MALE" gets the second pronoun.
                            if (bean.qualification.level == 0 || bean.qualification.introduction.equals("")) {
                                if (bean.introduction.equals("")) {
                                    String pronoun = bean.gender.equals("MALE") ? "他" : "她";
                                    tv_introduction.setText(pronoun + "还没有添加简介");
                                } else {
                                    tv_introduction.setText(bean.introduction);
                                }
                            } else {
                                tv_introduction.setText(bean.qualification.introduction);
                            }
                            // The follow listeners are attached only here, after `bean` is set, so
                            // changeFollowState always has a profile to read.
                            ll_flow.setOnClickListener(view -> changeFollowState());
                            top_flow_ll.setOnClickListener(view -> changeFollowState());
                            // On a refetch without cleared lists, the existing fragments are kept
                            // and only the adapter and tabs are reset.
                            renderViewPager();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, PerfileActivity.this);
        });
    }

    private void renderViewPager() {
        // Pages are built only when the list is empty; otherwise the existing fragments and titles
        // are reattached unchanged.
        if (fragments.size() == 0) {
            // Without a logged-in viewer, the block checks are skipped and uiType keeps its
            // previous value (0 at first).
            if (MyApplication.userBean != null) {
                if (Utils.isInBlack(MyApplication.userBean.blackList.list, bean.id)) {
                    uiType = 1;
                } else if (Utils.isInOthersBlack(MyApplication.userBean.reverseBlackList.list, bean.id)) {
                    uiType = 2;
                } else {
                    uiType = 0;
                }
            }

            fragments.add(FragmentMyVideo.newInstance(id, 12, uiType));//作品
            fragments.add(FragmentMyPoi.newInstance(id, uiType));//想去
            // Titles carry counts: works from the video list count, and "want to go" from the geo
            // entries that have a poi. Example: 5 entries with 2 null pois give a count of 3.
            tabTitles.add("作品 " + Utils.formatNum(bean.videoList.count));
            int poiCount = 0;
            for (int i = 0; i < bean.geoList.list.size(); i++) {
                if (bean.geoList.list.get(i).poi != null) {
                    poiCount++;
                }
            }
            LogF.d("VisualTourism_log", "poi count = " + poiCount);
            tabTitles.add("想去 " + Utils.formatNum(poiCount));
        }
        // A fresh adapter is set each time, and setupWithViewPager re-reads the tab titles from
        // it.
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(), this, fragments, tabTitles));
        tab.setupWithViewPager(viewPager);
    }

    private void initRecyclerView() {//标签刷新
        user_tag_recyclerview = findViewById(R.id.user_tag_recyclerview);
        // Tags are laid out five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        user_tag_recyclerview.setLayoutManager(gridLayoutManager);
        tagAdapter = new UserTagAdapter(tagList);
        user_tag_recyclerview.setAdapter(tagAdapter);
    }

    /**
     * 点击关注按钮
     */
    private void changeFollowState() {
        // Following needs a login, so a guest is sent to the login screen.
        if (MyApplication.userBean == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // If the viewer has blocked this user, they are offered to unblock first. If this user
            // has blocked the viewer, only a toast explains that following is not possible.
            // Otherwise the follow toggle is sent.
            if (Utils.isInBlack(MyApplication.userBean.blackList.list, bean.id)) {
                showReFollowDialog();
            } else if (Utils.isInOthersBlack(MyApplication.userBean.reverseBlackList.list, bean.id)) {
                ToastUtils.s(this, "由于对方隐私设置，不能关注");
            } else {
                DataManager.upsertFollow(bean.id, PerfileActivity.this, response -> {
                    LogF.d("VisualTourism_log", log_from + ", upsert follow res = " + response.toString());
                    try {
                        // The server returns the new follow state, which is written back to
                        // `bean`, broadcast with the user id and applied to the buttons.
                        Boolean isFollow = response.getJSONObject("data").getJSONObject("userMutation").getBoolean("upsertFollow");
                        bean.setFollowed(isFollow);
                        FollowStateChangeBean followStateChangeBean = new FollowStateChangeBean();
                        followStateChangeBean.isFollow = isFollow;
                        followStateChangeBean.userId = bean.id;
                        EventBus.getDefault().post(followStateChangeBean);
                        showFlow(isFollow, bean.qualification.level);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    Utils.writeLog(error, log_from);
                    Utils.formatError(error, PerfileActivity.this);
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty name means a profile was loaded, so the name and qualification tag are
        // re-applied, for example after returning from another screen.
        if (!name.equals("")) {
            if (tv_fullName != null) {
                tv_fullName.setText(name);
                if (!TextUtils.isEmpty(bean.qualification.name)) {
                    tv_tag.setVisibility(View.VISIBLE);
                    tv_tag.setText(bean.qualification.name);
                } else {
                    tv_tag.setVisibility(View.GONE);
                }
            }
        }


        // Posts a refresh request on every resume, including the first.
        IsMyVideoListRefreshBean isMyVideoListRefreshBean = new IsMyVideoListRefreshBean();
        isMyVideoListRefreshBean.isRefresh = true;
        EventBus.getDefault().post(isMyVideoListRefreshBean);
    }

    private void getTopBg(String url) {
        // Not for a screen already left: Glide refuses a destroyed activity.
        if (isDestroyed()) return;
        // Loads the avatar as a bitmap into simpleTarget, which computes the header colour.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(simpleTarget);
    }

    private void initTopView() {
        profile_top = findViewById(R.id.profile_top);
        // The header image must declare a fixed height in its layout, since that height is the
        // base for stretching.
        origHeight = profile_top.getLayoutParams().height;
        Point point = new Point();
        // The screen height scales the pull distance in dispatchTouchEvent.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenHeight = point.y;

        simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The fill bitmap is sized to the header view, so nothing is done until the view
                // has been laid out.
                if ((profile_top.getWidth() == 0) || (profile_top.getHeight() == 0)) {
                    return;
                }
                // Counts how often each pixel value occurs and keeps the most frequent one; on a
                // tie, whichever the HashMap iterates first wins. Example: values [A, A, B] give A
                // with a count of 2.
                ArrayList<Integer> result = Utils.getPicturePixel(resource);
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                for (Integer i : result) {
                    if (map.containsKey(i)) {
                        Integer value = map.get(i) + 1;
                        map.remove(i);
                        map.put(i, value);
                    } else {
                        map.put(i, 1);
                    }
                }

                int key = 0;
                int max = 0;

                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    int value = entry.getValue();
                    if (max < value) {
                        key = entry.getKey();
                        max = value;
                    }
                }
                // key stays 0 when no pixels were returned, and a most frequent value of 0 is also
                // skipped, so the header keeps its previous look.
                if (key == 0) {
                    return;
                }
                // The header image and the view behind it are both filled with the chosen colour.
                Bitmap bitmap = Bitmap.createBitmap(profile_top.getWidth(), profile_top.getHeight(), Bitmap.Config.RGB_565);
                bitmap.eraseColor(key);
                profile_bg_view.setBackgroundColor(key);
                profile_top.setImageBitmap(bitmap);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            // A new touch records where the pull starts and stops any spring-back still running.
            case MotionEvent.ACTION_DOWN: {
                startPos = y;
                profile_top.clearAnimation();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float offset = y - startPos;
                // Stretching happens only on a downward drag while the pager is not above the full
                // app bar height, that is, with the app bar fully expanded. per is the drag as a
                // share of 80% of the screen height, eased by the decelerate curve, and it grows
                // the header toward three times its original height. Example: screen 2000, drag
                // 400 gives per 0.25, eased to about 0.37, so a 300 px header becomes about 521
                // px. Past per 1.0 the height stays where it was.
                if (offset > 0.0f && viewPager.getTop() >= appBarLayoutHeight) {
                    double per = offset / (screenHeight * 0.8);
                    if (per <= 1.0) {
                        per = interpolator.getInterpolation((float) per);
                        int newHeight = origHeight + (int) (per * (origHeight * 3 - origHeight));
                        ViewGroup.LayoutParams layoutParams = profile_top.getLayoutParams();
                        layoutParams.height = newHeight;
                        profile_top.setLayoutParams(layoutParams);
                    }
                } else {
                    // While a pull is not allowed, the start point follows the finger, so a later
                    // pull is measured from where it became allowed.
                    startPos = y;
                }
            }
            break;
            // On release the header slides from its current height back to origHeight. On API 21
            // and above it uses a 400 ms path curve, since PathInterpolator needs that level;
            // earlier versions use 300 ms with the decelerate curve.
            case MotionEvent.ACTION_UP: {
                ViewGroup.LayoutParams layoutParams = profile_top.getLayoutParams();
                Animation animation = new SlideAnimation(profile_top, layoutParams.height, origHeight);
                animation.setDuration(300);
                if (Build.VERSION.SDK_INT >= 21) {
                    animation.setDuration(400);
                    animation.setInterpolator(new PathInterpolator(0.4f, 0.7f, 0.0f, 1.0f));
                } else {
                    animation.setInterpolator(interpolator);
                }
                profile_top.setAnimation(animation);
                profile_top.startAnimation(animation);
            }
            break;
        }
        // The event is always passed on, so scrolling and clicks in child views still work during
        // a stretch.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 青少年模式定时器
     * 使用eventbus发消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTime) {
        // The time-up dialog is shown only while this screen is in front.
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
