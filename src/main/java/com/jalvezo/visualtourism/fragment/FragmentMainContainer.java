/*
 * Hosts five pages in a pager with a hand-built tab bar of TextView tabs, plus a record button
 * that opens the recording screen. initView fills the index-aligned fragments and titles lists,
 * builds MyPagerAdapter, adds one tab per page with its own click handler, and hands the interest
 * page a reference back to this container. The pager and the tab styling are kept in step in two
 * places: the tab click listener and setCurrentItem both call setTabSelect after moving the pager.
 * Recording requires a logged-in user and granted permissions, and it may start either at once or
 * later from onRequestPermissionsResult. Activity results move the pager to index 4 or index 0.
 */
package com.jalvezo.visualtourism.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.RecordActivity;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.NoSrcollViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentMainContainer extends Fragment {
    View                   containerView;
    TabLayout              tabLayout;
    NoSrcollViewPager      viewPager;
    RelativeLayout         recordButton;
    /**
     * fragments and titles are read by the same index: entry i of each is the page and tab label
     * at position i. setTabSelect and the adapter also hard-code these positions.
     */
    List<Fragment>         fragments  = new ArrayList<>();
    List<String>           titles     = new ArrayList<>();
    /**
     * Created in initView and kept so the tab loop can fetch each prebuilt tab view with
     * getTabView.
     */
    MyPagerAdapter         pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.fragment_main_container, container, false);
        initView();
        return containerView;
    }

    private void initView() {
        tabLayout = containerView.findViewById(R.id.main_container_tabs);
        viewPager = containerView.findViewById(R.id.main_container_pager);
        // With five pages, a limit of 4 keeps every other page alive from any position, so
        // destroyItem is rarely reached.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.parseColor("#00ffffff"))); //设置Tab点击选中为无色
        recordButton = containerView.findViewById(R.id.main_start_record);
        recordButton.setOnClickListener((View v) -> {
            // When no user is logged in, only the login screen opens, and recording needs another
            // tap afterwards.
            if (MyApplication.userBean == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                List<String> permissions = new ArrayList<>();
                List<String> permissionNames = new ArrayList<>();
                // permissions and permissionNames are read pairwise, so each permission must keep
                // the same index as its label.
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionNames.add("相机");
                permissionNames.add("麦克风");
                permissionNames.add("访问内部存储");
                // Inside a lambda, this is the enclosing fragment. When isPermissionOK returns
                // false, recording starts later from onRequestPermissionsResult, and only if every
                // permission is granted.
                if (Utils.isPermissionOK(getActivity(), this, permissions, permissionNames, "为保证视频的正常录制", null)) {
                    toRecordActivity();
                }
            }
        });
        // When isTabTrans is false, the tab bar gets a solid black background and the pager gets a
        // 40-pixel bottom margin through setMargin.
        if (!Utils.isTabTrans(getActivity())) {
            tabLayout.setBackgroundColor(Color.BLACK);
            setMargin(viewPager);
        }
        FragmentInterest interest = new FragmentInterest();
        fragments.add(new FragmentMain2());
        fragments.add(new FragmentPopular());
        // Index 2 is a plain placeholder with an empty title and no icon. None of the icon or
        // styling branches handle it.
        fragments.add(new Fragment());
        fragments.add(interest);
        fragments.add(new FragmentMy());
        titles.add("首页");
        titles.add("热门");
        titles.add("");
        titles.add("兴趣");
        titles.add("我的");
        // The adapter builds one tab TextView per fragment in its constructor, so titles must have
        // at least as many entries as fragments.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are added one by one, each using the adapter's prebuilt TextView as its custom
        // view, and each icon matches the one MyPagerAdapter draws for that index.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            if (i == 0) {
                tab.setIcon(R.mipmap.main_page_icon_select);
            } else if (i == 1) {
                tab.setIcon(R.mipmap.popular_icon_unselect);
            } else if (i == 3) {
                tab.setIcon(R.mipmap.interest_icon_unselect);
            } else if (i == 4) {
                tab.setIcon(R.mipmap.my_page_icon_unselect);
            }
            tab.setCustomView(pagerAdapter.getTabView(i));
            if (tab.getCustomView() != null) {
                // The parent of the custom view is the tab's own container view. Tagging it with i
                // lets mTabOnClickListener read which tab was tapped.
                View view = (View) tab.getCustomView().getParent();
                view.setTag(i);
                view.setOnClickListener(mTabOnClickListener);
            }
            tabLayout.addTab(tab, i);
        }
        // Gives the interest page a way to call setCurrentItem after it receives its own activity
        // result.
        interest.setParent(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result must be granted. An empty grantResults array leaves allGranted true. The
        // request code is not checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            toRecordActivity();
        }
    }

    private void toRecordActivity() {
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        // An empty tag list is passed. The result comes back through onActivityResult below under
        // CODE_ONE, but that request code is not checked there.
        intent.putStringArrayListExtra("tagList", new ArrayList<>());
        startActivityForResult(intent, Config.CODE_ONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogF.d("VisualTourism_log", "FragmentMainContainer onActivityResult code = " + resultCode);
        // Only resultCode is checked. An upload success shows index 4 and a sign-out shows index
        // 0; the two checks are independent.
        if (resultCode == Config.CODE_UPLOAD_SUCCESS) {
            setCurrentItem(4);
        }
        if (resultCode == Config.CODE_SINGOUT) {
            setCurrentItem(0);
        }
    }

    public void setCurrentItem(int position) {
        // viewPager is null until onCreateView has run, so earlier calls do nothing. Unlike a tab
        // tap, this path neither checks login for index 4 nor calls Tab.select; it only moves the
        // pager and restyles the tabs.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
            setTabSelect(position);
        }
    }

    private void setMargin(View view) {
        // Replaces the view's layout params with new match-parent ones, so any layout rules the
        // layout file set for this view stop applying. The 40 is in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 40);
        view.setLayoutParams(params);
    }

    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the tab's index in initView, so it unboxes to a position from 0
            // to 4.
            int item = (int) v.getTag();// 要切换的tab位置
            // Tapping index 4 while logged out opens login and leaves the current page and tab
            // styling unchanged.
            if (item == 4 && MyApplication.userBean == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(item);
                if (tab != null) {
                    tab.select();// 选中要切换的tab
                }
                // For index 2, the pager moves to the placeholder page, but setTabSelect changes
                // nothing.
                viewPager.setCurrentItem(item);
                setTabSelect(item);
            }
        }
    };

    /**
     * Restyles the tab bar for one index. Index 0 uses main_tab_bg, and indexes 1, 3 and 4 use
     * main_tab_bg_solid. The chosen tab gets its select icon and white text, and the other three
     * named tabs get their unselect icon and #cfd3da text. For example, item 3 turns tab 3 white
     * and tabs 0, 1 and 4 grey. Index 2 and any other value change nothing. Each branch assumes
     * tabs 0, 1, 3 and 4 exist.
     */
    private void setTabSelect(int item) {
        if (item == 0) {
            tabLayout.setBackgroundResource(R.drawable.main_tab_bg);
            if (tabLayout.getTabAt(0).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.main_page_icon_select), null, null);
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Color.WHITE);
            }
            if (tabLayout.getTabAt(1).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.popular_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(3).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.interest_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(4).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.my_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
        } else if (item == 1) {
            tabLayout.setBackgroundResource(R.drawable.main_tab_bg_solid);
            if (tabLayout.getTabAt(0).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.main_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(1).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.popular_icon_select), null, null);
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setTextColor(Color.WHITE);
            }
            if (tabLayout.getTabAt(3).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.interest_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(4).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.my_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
        } else if (item == 3) {
            tabLayout.setBackgroundResource(R.drawable.main_tab_bg_solid);
            if (tabLayout.getTabAt(0).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.main_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(1).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.popular_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(3).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.interest_icon_select), null, null);
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(Color.WHITE);
            }
            if (tabLayout.getTabAt(4).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.my_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
        } else if (item == 4) {
            tabLayout.setBackgroundResource(R.drawable.main_tab_bg_solid);
            if (tabLayout.getTabAt(0).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.main_page_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(1).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.popular_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(1).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(3).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.interest_icon_unselect), null, null);
                ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(Color.parseColor("#cfd3da"));
            }
            if (tabLayout.getTabAt(4).getCustomView() != null) {
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.my_page_icon_select), null, null);
                ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Serves the page fragments and owns the tab TextViews built in its constructor. It keeps a
     * reference to the container's fragments list rather than its own copy.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        List<Fragment>    mFragmentList = null;
        private List<View> mTabViewList  = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            mFragmentList = fragmentList;
            for (int i = 0; i < fragmentList.size(); i++) {
                // Each tab view needs the fragment's activity, so the adapter must be built while
                // the fragment is attached.
                TextView tab = new TextView(getActivity());
                // 设置Tab
                tab.setText(titleList.get(i));
                tab.setGravity(Gravity.CENTER);
                // setTextSize(float) takes scaled pixels, so labels are 9sp.
                tab.setTextSize(9);
                // This starting style matches setTabSelect(0): tab 0 is selected, the others
                // unselected, and index 2 is left plain.
                if (i == 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.main_page_icon_select), null, null);
                    tab.setTextColor(Color.WHITE);
                } else if (i == 1) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.popular_icon_unselect), null, null);
                    tab.setTextColor(Color.parseColor("#cfd3da"));
                } else if (i == 3) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.interest_icon_unselect), null, null);
                    tab.setTextColor(Color.parseColor("#cfd3da"));
                } else if (i == 4) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.my_page_icon_unselect), null, null);
                    tab.setTextColor(Color.parseColor("#cfd3da"));
                }

                mTabViewList.add(tab);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the same fragment instances from the list each time instead of creating
            // new ones.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read back from the tab views, so they follow the text set in the
            // constructor, including the empty title at index 2.
            return ((TextView) mTabViewList.get(position)).getText();
        }

        public View getTabView(int position) {
            // Returns the same view every time, so each view can serve as the custom view of only
            // one tab.
            return mTabViewList.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Shows the page after the superclass attaches or reuses it, undoing the hide done in
            // destroyItem. commit() runs later, not at once.
            getChildFragmentManager().beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // super.destroyItem is not called, so the fragment stays attached and is only hidden,
            // and instantiateItem shows it again.
            Fragment fragment = mFragmentList.get(position);
            getChildFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

}
