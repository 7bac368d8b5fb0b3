/*
 * Shows the signed-in user's profile page: header, badges, counts and a two-tab pager of the
 * user's videos and wanted places. onCreateView inflates the layout, joins the default EventBus
 * and wires every view through initView. onResume and onHiddenChanged then request the viewer's
 * data. succListener stores the viewer in MyApplication.userBean and calls showData, which fills
 * the views and fetches statistics that build or update the pager. The notice red dots follow
 * EventBus events. The header image stretches under touch events that MainActivity forwards, and
 * its colour comes from the avatar's most frequent pixel.
 */
package com.jalvezo.visualtourism.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.FollowerActivity;
import com.jalvezo.visualtourism.activity.FollowingActivity;
import com.jalvezo.visualtourism.activity.LeaveMessageListActivity;
import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.PerfileModifyActivity;
import com.jalvezo.visualtourism.activity.SettingActivity;
import com.jalvezo.visualtourism.adapter.OpusAdapter;
import com.jalvezo.visualtourism.adapter.UserTagAdapter;
import com.jalvezo.visualtourism.adapter.ViewPageAdapter;
import com.jalvezo.visualtourism.animation.SlideAnimation;
import com.jalvezo.visualtourism.bean.IfAllNoticeReadBean;
import com.jalvezo.visualtourism.bean.IfHaveNewNoticeBean;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.NoticeReadBean;
import com.jalvezo.visualtourism.bean.NoticeReadResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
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

public class FragmentMy extends Fragment {
    /**
     * Root of the inflated layout; every findViewById in initView and its helpers goes through it,
     * so they must run only after the inflate in onCreateView.
     */
    View                   view;
    TextView               tv_follower_count, tv_tag, tv_position, tv_following_count, tv_favorite_count, tv_fullName, tv_introduction;
    RoundedImageView       avatar;
    LinearLayout           favorite_count_wrapper, following_count_wrapper, follower_count_wrapper, ll_modify;
    RecyclerView           myRecyclerView, tagRecycler;
    ImageViewToprop        profile_top;
    RelativeLayout         top_message_rl, btn_message, top_setting_img;
    OpusAdapter            adapter;
    ImageView              iv_position, ic_gender, my_setting_img, v_icon;

    View                   notice_red_dot, top_notice_red_dot;
    TabLayout              tab;
    ViewPager              viewPager;
    TextView               tv_old, top_name;
    RelativeLayout         top_title_rl;
    /**
     * One Gson instance, shared by the viewer, notice and statistics parsers.
     */
    Gson                   gson                 = new Gson();
    /**
     * tabTitles and fragments stay parallel: index 0 is the video tab, index 1 the wanted-places
     * tab. The statistics callback uses fragments.size() == 0 to choose between building a new
     * adapter and rewriting these two entries in place.
     */
    List<String>           tabTitles            = new ArrayList<>();
    List<Fragment>         fragments            = new ArrayList<>();
    List<String>           tagList              = new ArrayList<>();
    /**
     * Created and registered with MainActivity in initTopView; MainActivity passes it the touch
     * events that stretch the header.
     */
    MainActivity.MyOnTouchListener myOnTouchListener;
    /**
     * startPos is the finger's y anchor for the current drag. origHeight is the header's layout
     * height, where a release animates back to. screenHeight scales how far a drag must go to
     * reach full stretch.
     */
    float                  startPos             = 0;
    int                    origHeight           = 0;
    int                    screenHeight         = 0;
    /**
     * Decelerating curve with factor 0.8. It maps drag distance to stretch, and it eases the
     * release animation below Lollipop.
     */
    DecelerateInterpolator interpolator         = new DecelerateInterpolator((float) 0.8);
    /**
     * Height of the app bar, read once after its first layout; 0 until then. A drag compares the
     * pager's top against it to tell whether the page sits at its top.
     */
    int                    appBarLayoutHeight   = 0;

    AppBarLayout           inner_ably;
    /**
     * Receives the avatar bitmap that getTopBg loads. It is created in initView, so getTopBg must
     * not run before initView.
     */
    SimpleTarget<Bitmap>   simpleTarget;

    LinearLayout           user_age_location, portal_info_wrapper;
    ImageView              portal_websit, portal_phone;
    TextView               portal_full_name;
    /**
     * Set by showData only for level-1 users with a portal; the website and phone click handlers
     * read them, and they stay empty otherwise.
     */
    String                 portal_website_url   = "", portal_phone_number = "";

    UserTagAdapter         tagAdapter;
    View                   profile_bg_view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);

        // The check prevents a second registration, because onCreateView can run again for the
        // same instance while onDestroy is the only place that unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        // The new view's pager has no adapter yet: the tab lists start empty, so the next
        // statistics answer sets one.
        fragments.clear();
        tabTitles.clear();

        if (MyApplication.userBean != null) {
            // Paints the header and avatar from the cached user at once, before the network
            // refresh in onResume replaces them.
            getTopBg(Utils.getUrl(MyApplication.userBean.avatar));
            Glide.with(MyApplication.context).load(Utils.getUrl(MyApplication.userBean.avatar)).error(R.mipmap.ic_avatar_perfile).into(avatar);
        }
        return view;
    }

    /**
     * An empty url gives a flat colour on both header views. Otherwise the avatar is loaded as a
     * bitmap into simpleTarget, whose callback picks the header colour. Callers must pass a
     * non-null url.
     */
    private void getTopBg(String url) {
        if (url.equals("")) {
            profile_bg_view.setBackgroundColor(Color.parseColor("#17C7F1"));
            profile_top.setBackgroundColor(Color.parseColor("#17C7F1"));
        } else {
            Glide.with(MyApplication.context)
                    .asBitmap()
                    .load(url)
                    .into(simpleTarget);
        }
    }

    /**
     * onResume does not fire when a fragment is merely shown or hidden, so becoming visible again
     * repeats the header refresh and the user-info request here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && MyApplication.userBean != null) {
            getTopBg(Utils.getUrl(MyApplication.userBean.avatar));
            Glide.with(MyApplication.context).load(Utils.getUrl(MyApplication.userBean.avatar)).error(R.mipmap.ic_avatar_perfile).into(avatar);
            DataManager.getUserInfo(getContext(), succListener, errorListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ZhugeHelper.getInstance().showPage("个人主页");
        // Each resume refetches the viewer; succListener then replaces MyApplication.userBean and
        // redraws through showData.
        DataManager.getUserInfo(getContext(), succListener, errorListener);
        // Whether any notice (comments, likes, system) is unread, so the dot shows new ones
        // before the message centre has been opened.
        if (MyApplication.userBean != null) {
            DataManager.noticeRead(getContext(), response -> {
                // The body is parsed only when the response check passes; otherwise no event is
                // posted and the dots keep their state.
                if (Utils.getResponseType("noticeQuery", "noticeRead", response, Config.ARR_TYPE)) {
                    NoticeReadResponse read = gson.fromJson(Utils.parseOutData("noticeQuery", response), NoticeReadResponse.class);
                    IfHaveNewNoticeBean newNotice = new IfHaveNewNoticeBean();
                    // One notice with unread > 0 is enough to set the flag. With none, the bean
                    // goes out with haveNewNotice left unset.
                    for (NoticeReadBean notice : read.noticeRead) {
                        if (notice.unread > 0) {
                            newNotice.haveNewNotice = true;
                        }
                    }
                    // This fragment receives the event itself in haveNewNotice, on the main
                    // thread.
                    EventBus.getDefault().post(newNotice);
                }
            }, errorListener);
        }
        // Posts a refresh request for the video list on every resume. This class has no subscriber
        // for it.
        IsMyVideoListRefreshBean b = new IsMyVideoListRefreshBean();
        b.isRefresh = true;
        EventBus.getDefault().post(b);
    }

    /**
     * Keeps both dots, the one in the page and the one in the collapsed top bar, in step. This is
     * the only handler here that can hide them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ifShowDot(IfAllNoticeReadBean b) {
        if (b.isAllRead) {
            notice_red_dot.setVisibility(View.GONE);
            top_notice_red_dot.setVisibility(View.GONE);
        } else {
            notice_red_dot.setVisibility(View.VISIBLE);
            top_notice_red_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever shows the dots. A false flag leaves them as they are, so hiding depends on an
     * IfAllNoticeReadBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void haveNewNotice(IfHaveNewNoticeBean b) {
        if (b.haveNewNotice) {
            notice_red_dot.setVisibility(View.VISIBLE);
            top_notice_red_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads MyApplication.userBean and expects qualification, introduction, position, gender and
     * birthday to be non-null. It ends by requesting the statistics that fill the counts and tabs.
     */
    private void showData() {
        if (MyApplication.userBean != null) {
            UserBean userBean = MyApplication.userBean;
            tv_fullName.setText(MyApplication.userBean.fullName);
            if (!TextUtils.isEmpty(userBean.qualification.name)) {
                tv_tag.setVisibility(View.VISIBLE);
                tv_tag.setText(userBean.qualification.name);
            }
            top_name.setText(MyApplication.userBean.fullName);
            // A certified user with a non-empty qualification introduction shows that text.
            // Otherwise the personal introduction shows, or the placeholder when that is empty
            // too.
            if (userBean.qualification.level == 0 || userBean.qualification.introduction.equals("")) {
                if (userBean.introduction.equals("")) {
                    tv_introduction.setText("你还没有添加简介");
                } else {
                    tv_introduction.setText(MyApplication.userBean.introduction);
                }
            } else {
                tv_introduction.setText(userBean.qualification.introduction);
            }

            // Tags are replaced only when the new list is non-empty, so an empty or null list
            // keeps the tags shown before.
            if (userBean.qualification.tags != null && userBean.qualification.tags.size() > 0) {
                tagList.clear();
                tagList.addAll(userBean.qualification.tags);
                tagAdapter.notifyDataSetChanged();
            }
            if (userBean.position.isEmpty()) {
                iv_position.setVisibility(View.GONE);
            } else {
                iv_position.setVisibility(View.VISIBLE);
                tv_position.setText(userBean.position);
            }

            // Any other gender value leaves ic_gender showing whatever it had.
            switch (userBean.gender) {
                case "MALE":
                    Glide.with(MyApplication.context).load(R.mipmap.ic_my_man).into(ic_gender);
                    break;
                case "FEMALE":
                    Glide.with(MyApplication.context).load(R.mipmap.ic_my_woman).into(ic_gender);
                    break;
            }

            if (!userBean.birthday.isEmpty()) {
                // A birthday longer than four characters uses its first four characters as the
                // year, which must be digits for parseInt. A shorter one falls back to the literal
                // "2019". Age is the current calendar year minus that year, so month and day play
                // no part.
                int year = Integer.parseInt(userBean.birthday.length() > 4 ? userBean.birthday.substring(0, 4) : "2019");//网络获取的年份
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int age = calendar.get(Calendar.YEAR) - year;
                tv_old.setText(age + "岁");
            }

            // Levels 1, 2 and 3 each load their own badge; every other level hides the badge view.
            if (userBean.qualification.level == 1) {
                Glide.with(MyApplication.context).load(R.mipmap.blue_v).into(v_icon);
            } else if (userBean.qualification.level == 2) {
                Glide.with(MyApplication.context).load(R.mipmap.yellow_v).into(v_icon);
            } else if (userBean.qualification.level == 3) {
                Glide.with(MyApplication.context).load(R.mipmap.red_v).into(v_icon);
            } else {
                v_icon.setVisibility(View.GONE);
            }

            // A level-1 user with a portal swaps the tag grid and the age/location row for the
            // portal row. The website and phone icons then show only when their values are
            // non-empty.
            if (userBean.qualification.level == 1 && userBean.qualification.portal != null) {
                tagRecycler.setVisibility(View.GONE);
                user_age_location.setVisibility(View.GONE);
                portal_info_wrapper.setVisibility(View.VISIBLE);
                portal_full_name.setText(userBean.qualification.portalName);
                portal_website_url = userBean.qualification.portal.webSite;
                portal_phone_number = userBean.qualification.portal.contact;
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

            // The statistics request is what builds the pager, so the tabs appear only after this
            // answer arrives.
            DataManager.getUserStatisticCount(userBean.id, getActivity(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (Utils.getResponseType("userQuery", "user", response, Config.OBJ_TYPE)) {
                        try {
                            // Reads the user object at data.userQuery.user; a missing key throws
                            // JSONException, which is caught below and only printed.
                            String userJson = response.getJSONObject("data").getJSONObject("userQuery").getJSONObject("user").toString();
                            UserBean user = gson.fromJson(userJson, UserBean.class);
                            if (user != null) {
                                tv_following_count.setText(Utils.formatNum(user.followingList.count) + "");
                                tv_follower_count.setText(Utils.formatNum(user.followerList.count) + "");
                                tv_favorite_count.setText(Utils.formatNum(user.getFavoriteCount()) + "");
                                // The first answer after the view is created makes both child
                                // fragments and the adapter. Later answers rebuild the fragment
                                // list and overwrite the two titles by index, which relies on both
                                // entries already existing.
                                if (fragments.size() == 0) {
                                    fragments.add(FragmentMyVideo.newInstance(MyApplication.userBean.id, 72, 0));
                                    fragments.add(FragmentMyPoi.newInstance(MyApplication.userBean.id, 0));
                                    tabTitles.add("作品 " + Utils.formatNum(user.videoList.count));
                                    // The wanted-places tab counts only entries that carry a poi,
                                    // through getRealPoiCount, not the list's raw size.
                                    tabTitles.add("想去 " + Utils.formatNum(getRealPoiCount(user)));
                                    viewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(), getContext(), fragments, tabTitles));
                                } else {
                                    fragments.clear();
                                    fragments.add(FragmentMyVideo.newInstance(MyApplication.userBean.id, 72, 0));
                                    fragments.add(FragmentMyPoi.newInstance(MyApplication.userBean.id, 0));
                                    tabTitles.set(0, "作品 " + Utils.formatNum(user.videoList.count));
                                    tabTitles.set(1, "想去 " + Utils.formatNum(getRealPoiCount(user)));
                                }
                                // Runs in both branches so the tab labels are read again from the
                                // pager after each answer.
                                tab.setupWithViewPager(viewPager);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Failures are ignored here, so the counts and tabs keep their previous values.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Counts the geoList entries whose poi is non-null. For example, three entries with one null
     * poi give 2. geoList and its list must be non-null.
     */
    private int getRealPoiCount(UserBean user) {
        int count = 0;
        for (int i = 0; i < user.geoList.list.size(); i++) {
            if (user.geoList.list.get(i).poi != null) {
                count++;
            }
        }
        return count;
    }

    private void toMessagePage() {
        Intent intent = new Intent(MyApplication.context, LeaveMessageListActivity.class);
        startActivity(intent);
    }

    /**
     * Order matters: simpleTarget and tagAdapter are created here, before any later call to
     * getTopBg or showData uses them. The touch listener reads viewPager only at touch time, after
     * it is assigned.
     */
    private void initView() {
        notice_red_dot = view.findViewById(R.id.notice_red_dot);
        top_notice_red_dot = view.findViewById(R.id.top_notice_red_dot);
        top_name = view.findViewById(R.id.top_title_name);
        top_title_rl = view.findViewById(R.id.top_title_rl);
        top_message_rl = view.findViewById(R.id.top_message_rl);
        btn_message = view.findViewById(R.id.btn_message);

        top_message_rl.setOnClickListener(v -> toMessagePage());
        btn_message.setOnClickListener(v -> toMessagePage());

        my_setting_img = view.findViewById(R.id.my_setting_img);
        inner_ably = view.findViewById(R.id.inner_ably);

        // The height is known only after layout, so one layout pass is awaited. The listener then
        // removes itself so later layouts do not overwrite the value.
        inner_ably.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        inner_ably.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        appBarLayoutHeight = inner_ably.getHeight();
                    }
                });

        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses, hence the abs.
        inner_ably.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int remaining = Math.abs(verticalOffset);
            remaining = appBarLayout.getTotalScrollRange() - remaining;
            // remaining is the scroll distance left before the app bar fully collapses. Only the
            // last 200 px cross-fade the title bar and the setting icon. For example, range 600 and
            // offset −500 give remaining 100 and percent 0.5, so both alphas are 0.5.
            if (remaining <= 200) {
                float percent = (float) remaining / (float) (200);
                top_title_rl.setAlpha(1 - percent);
                my_setting_img.setAlpha(percent);
                // At percent 0 the bar is fully collapsed: the page's setting icon is removed so
                // it takes no clicks, and the opaque top bar's own setting button takes over.
                if (percent == 0f) {
                    my_setting_img.setVisibility(View.GONE);
                } else {
                    my_setting_img.setVisibility(View.VISIBLE);
                }
                tab.setBackgroundColor(Color.parseColor("#393943"));
            } else {
                top_title_rl.setAlpha(0);
                my_setting_img.setAlpha(1);
                my_setting_img.setVisibility(View.VISIBLE);
                // Far from collapse, the title bar is hidden and the tabs get a translucent
                // background; near collapse they turn the solid dark colour set above.
                tab.setBackgroundColor(Color.parseColor("#16ffffff"));
            }
        });

        profile_bg_view = view.findViewById(R.id.profile_bg_view);
        iv_position = view.findViewById(R.id.iv_position);
        ic_gender = view.findViewById(R.id.ic_gender);
        avatar = view.findViewById(R.id.riv_avatar);
        tv_fullName = view.findViewById(R.id.tv_fullName);
        tv_tag = view.findViewById(R.id.user_tag_tv);
        tv_position = view.findViewById(R.id.tv_position);
        tv_introduction = view.findViewById(R.id.tv_introduction);
        tv_favorite_count = view.findViewById(R.id.tv_favorite_count);
        tv_following_count = view.findViewById(R.id.tv_following_count);
        tv_follower_count = view.findViewById(R.id.tv_follower_count);
        favorite_count_wrapper = view.findViewById(R.id.favorite_count_wrapper);
        following_count_wrapper = view.findViewById(R.id.following_count_wrapper);
        follower_count_wrapper = view.findViewById(R.id.follower_count_wrapper);
        myRecyclerView = view.findViewById(R.id.frag_my_recyclerview);
        viewPager = view.findViewById(R.id.viewpager);
        ll_modify = view.findViewById(R.id.ll_modify);
        tv_old = view.findViewById(R.id.tv_old);
        user_age_location = view.findViewById(R.id.user_age_location);

        portal_info_wrapper = view.findViewById(R.id.user_portal_info_wrapper);
        portal_full_name = view.findViewById(R.id.user_portal_fullName);
        portal_websit = view.findViewById(R.id.portal_websit_img);
        portal_phone = view.findViewById(R.id.portal_phone_img);
        // An empty url gives a toast. Otherwise a browsable VIEW intent starts only if
        // resolveActivity finds a handler, and any exception while building or starting it shows a
        // failure toast instead of crashing.
        portal_websit.setOnClickListener(v -> {
            if (portal_website_url.equals("")) {
                ToastUtils.s(MyApplication.context, "该企业没有设置网址");
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(portal_website_url));
                    if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        ToastUtils.s(MyApplication.context, "没有能够打开的浏览器");
                    }
                } catch (Exception e) {
                    ToastUtils.s(MyApplication.context, "打开浏览器失败");
                }
            }
        });
        portal_phone.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. An empty number still opens the dialer.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + portal_phone_number);
            intent.setData(data);
            startActivity(intent);
        });

        tab = view.findViewById(R.id.tab);
        ll_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.context, PerfileModifyActivity.class);
                startActivity(intent);
            }
        });

        following_count_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.context, FollowingActivity.class);
                // Both count pages receive the user's id and ownerFollow = true;
                // MyApplication.userBean must be non-null when the wrapper is tapped.
                intent.putExtra("userId", MyApplication.userBean.id);
                intent.putExtra("ownerFollow", true);
                startActivity(intent);
            }
        });
        follower_count_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.context, FollowerActivity.class);
                intent.putExtra("userId", MyApplication.userBean.id);
                intent.putExtra("ownerFollow", true);
                startActivity(intent);
            }
        });

        top_setting_img = view.findViewById(R.id.top_setting_img);
        // The page's setting icon and the collapsed top bar's setting button open the same screen.
        my_setting_img.setOnClickListener(v -> toSetting());
        top_setting_img.setOnClickListener(v -> toSetting());
        initTopView();
        simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The fill bitmap takes the header's size, so a header not yet measured gets no
                // change from this load.
                if (profile_top.getHeight() == 0 || profile_top.getWidth() == 0) {
                    return;
                }
                // Pick the most frequent pixel colour of the avatar as the header background
                ArrayList<Integer> picturePixel = Utils.getPicturePixel(resource);
                HashMap<Integer, Integer> mostColor = new HashMap<>();
                // Builds a pixel-to-count map; remove then put acts as an overwrite. For example,
                // pixels A, A, B give A→2 and B→1, and A wins.
                for (Integer p : picturePixel) {
                    if (mostColor.containsKey(p)) {
                        Integer count = mostColor.get(p);
                        count++;
                        mostColor.remove(p);
                        mostColor.put(p, count);
                    } else {
                        mostColor.put(p, 1);
                    }
                }

                int max = 0;
                int color = 0;
                // The strict less-than keeps the first colour to reach the top count, in HashMap
                // iteration order, so ties have no fixed winner.
                for (Map.Entry<Integer, Integer> e : mostColor.entrySet()) {
                    if (max < e.getValue()) {
                        max = e.getValue();
                        color = e.getKey();
                    }
                }
                // 0 is fully transparent black, which is also the result when no pixels came back;
                // either way the previous background stays.
                if (color == 0) {
                    return;
                }
                // A bitmap the header's size, filled with the single chosen colour, so the header
                // image shows one flat colour.
                Bitmap pixelBmp = Bitmap.createBitmap(profile_top.getWidth(), profile_top.getHeight(), Bitmap.Config.ARGB_8888);
                pixelBmp.eraseColor(color);
                profile_bg_view.setBackgroundColor(color);
                profile_top.setImageBitmap(pixelBmp);
            }
        };

        initRecyclerView();

        v_icon = view.findViewById(R.id.user_level_icon);
    }

    private void initRecyclerView() {
        tagRecycler = view.findViewById(R.id.user_tag_recyclerview);
        // Tags are laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(MyApplication.context, 5);
        tagRecycler.setLayoutManager(layoutManager);
        tagAdapter = new UserTagAdapter(tagList);
        tagRecycler.setAdapter(tagAdapter);
    }

    private void toSetting() {
        Intent it = new Intent();
        it.setClass(MyApplication.context, SettingActivity.class);
        // Both setting entries open SettingActivity with request code 0.
        startActivityForResult(it, 0);
    }

    private void initTopView() {
        profile_top = view.findViewById(R.id.profile_top);
        if (getActivity() != null) {
            // origHeight comes from the layout params, so it is the height declared in the layout,
            // not a measured one.
            origHeight = profile_top.getLayoutParams().height;
            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            screenHeight = point.y;
            // Pull-down stretches the header image; releasing slides it back
            myOnTouchListener = new MainActivity.MyOnTouchListener() {
                @Override
                public boolean onTouch(MotionEvent ev) {
                    // Every path returns false, so MainActivity's normal dispatch goes on and
                    // scrolling still works while the header stretches.
                    float y = ev.getY();
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Re-anchors the drag and cancels a release animation still running,
                            // so a new pull starts from the current height.
                            startPos = y;
                            profile_top.clearAnimation();
                            break;
                        case MotionEvent.ACTION_UP:
                            ViewGroup.LayoutParams layoutParams = profile_top.getLayoutParams();
                            // Animates from the current stretched height back to origHeight.
                            // Lollipop and later use 400 ms with a PathInterpolator, which needs
                            // API 21; older versions use 300 ms with the decelerate curve.
                            SlideAnimation anim = new SlideAnimation(profile_top, layoutParams.height, origHeight);
                            anim.setDuration(300);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                anim.setDuration(400);
                                anim.setInterpolator(new PathInterpolator(0.4F, 0.7F, 0.0F, 1.0F));
                            } else {
                                anim.setInterpolator(interpolator);
                            }

                            profile_top.setAnimation(anim);
                            profile_top.startAnimation(anim);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            float translateY = y - startPos;
                            // Upward moves, and moves while the pager sits above the app bar's
                            // full height (content scrolled), only re-anchor. Stretching therefore
                            // starts only when the page is at its top.
                            if (translateY <= 0 || viewPager.getTop() < appBarLayoutHeight) {
                                startPos = y;
                                return false;
                            }

                            // per is the drag over 80% of the screen height, and drags beyond that
                            // are ignored. The height runs from origHeight to three times
                            // origHeight. For example, screen 2000 and drag 400 give per 0.25; the
                            // curve gives 1 − 0.75^1.6 ≈ 0.37; an origHeight of 300 then becomes
                            // about 521.
                            double per = translateY / (screenHeight * 0.8);
                            if (per > 1) return false;
                            float time_interpolator = interpolator.getInterpolation((float) per);
                            int new_height = (int) (origHeight + ((origHeight * 3) - origHeight) * time_interpolator);
                            ViewGroup.LayoutParams lp = profile_top.getLayoutParams();
                            lp.height = new_height;
                            profile_top.setLayoutParams(lp);

                            break;
                    }


                    return false;
                }
            };
            ((MainActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
        }
    }

    /**
     * Handles the viewer query for onResume and onHiddenChanged. It replaces the app-wide
     * MyApplication.userBean before showData runs, since showData reads from there. A null or
     * empty avatar gives the default image and the flat header colour.
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (Utils.getResponseType("userQuery", "viewer", response, Config.OBJ_TYPE)) {
                LogF.d("VisualTourism_log", "Fragment My viewer = " + response.toString());
                String viewerJson = Utils.parseOutData("userQuery", response);

                ViewerResponse resp = gson.fromJson(viewerJson, ViewerResponse.class);
                // A null viewer leaves both the views and the cached user unchanged.
                if (resp.viewer != null) {
                    if (resp.viewer.avatar == null || resp.viewer.avatar.equals("")) {
                        getTopBg("");
                        Glide.with(MyApplication.context).load(R.mipmap.ic_avatar_perfile).into(avatar);
                    } else {
                        getTopBg(Utils.getUrl(resp.viewer.avatar));
                        Glide.with(MyApplication.context).load(Utils.getUrl(resp.viewer.avatar)).error(R.mipmap.ic_avatar_perfile).into(avatar);
                    }
                    MyApplication.userBean = resp.viewer;
                    showData();
                }
            }
        }
    };

    /**
     * Shared by the viewer and notice requests: it writes the error to the log helper and passes
     * it to Utils.formatError with the context.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error, "FragmentMy");
            Utils.formatError(error, getContext());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than onDestroyView, matching the isRegistered check, so
        // the subscription survives view recreation.
        EventBus.getDefault().unregister(this);
    }

}
