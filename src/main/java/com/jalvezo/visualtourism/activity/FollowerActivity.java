/*
 * Shows the followers of the user named by the userId extra, ten per page, in a load-more list
 * with pull-to-refresh turned off. getData appends each page to the shared data list that
 * FollowerAdapter renders, and the load-more listener asks for the next page from the offset of
 * the list's last item. A page shorter than ten ends paging and appends one empty UserBean after
 * the real entries. Users announced through PullBlackNoticeBean are dropped from the list, and
 * closing the screen posts an IsMyVideoListRefreshBean.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.FollowerAdapter;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.PullBlackNoticeBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerActivity extends BaseActivity {

    RelativeLayout iv_back_rl;
    ImageView iv_back;
    TextView title;
    RecyclerView myRecyclerView;

    FollowerAdapter adapter;
    Gson gson=new Gson();
    /**
     * The adapter is built on this same list, so each change here is followed by an adapter notify
     * call.
     */
    List<UserBean> data=new ArrayList<>();
    String userId="";
    boolean ownerFollow=false;
    SmartRefreshLayout refreshLayout;
    private String log_from=FollowerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower);
        userId=getIntent().getStringExtra("userId");
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initView();
        // An empty offset asks for the first page.
        getData("");

        ZhugeHelper.getInstance().showPage("粉丝详情页");
    }

    private void getData(String offset) {
        // The page size of 10 here is the same number the short-page check below compares with.
        DataManager.getUserFollowerList(userId, offset, 10, FollowerActivity.this, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogF.d("VisualTourism_log", log_from +" "+response.toString());
                try {
                    // Only the data.userQuery.user path is read; a missing key raises
                    // JSONException, which is only printed.
                    String user=response.getJSONObject("data").getJSONObject("userQuery").getJSONObject("user").toString();
                    UserBean bean=gson.fromJson(user,UserBean.class);
                    data.addAll(bean.followerList.list);
                    // Example: pages of 10 and 4 leave 14 users plus one blank row, and load-more
                    // is switched off so the blank row's offset is never used.
                    if(bean.followerList.list.size()<10){
                        refreshLayout.setEnableLoadMore(false);
                        data.add(new UserBean());
                    }
                    adapter.notifyDataSetChanged();
                    // Ending the load-more state on both success and error lets the next pull
                    // start.
                    refreshLayout.finishLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.writeLog(error,log_from);
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void initView() {
        // Defaults to true, so without the extra the title names the viewer's own followers.
        ownerFollow=getIntent().getBooleanExtra("ownerFollow",true);
        title=findViewById(R.id.follower_page_title);
        if(ownerFollow){
            title.setText("我的粉丝");
        }else {
            title.setText("TA的粉丝");
        }
        iv_back_rl= findViewById(R.id.iv_back_rl);
        myRecyclerView = findViewById(R.id.frag_my_recyclerview);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter= new FollowerAdapter(data,this);
        myRecyclerView.setAdapter(adapter);
        iv_back=findViewById(R.id.iv_back);
        iv_back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout=findViewById(R.id.follower_page_srl);
        refreshLayout.setEnableLoadMore(true);
        // Refresh is off because pages are only appended, never reloaded.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The next page starts from the offset of the last item in the list. Until the first
            // page has come there is no item to start from, and the pull only ends.
            if(data.isEmpty()){
                refreshLayout.finishLoadMore();
                return;
            }
            // Example: after a first page of 10, data.get(9).offset starts the second page.
            getData(data.get(data.size()-1).offset);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterBlackUser(PullBlackNoticeBean bean){
        // Null or empty ids are ignored; otherwise each entry with a matching id is removed and
        // the adapter is told its position.
        if(bean.id!=null&&!bean.id.equals("")){
            for (int i = 0; i < data.size(); i++) {
                if(bean.id.equals(data.get(i).id)){
                    data.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean b){
        // Shows the dialog only while BaseActivity's isFront flag is set.
        if(isFront)showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every close of this screen posts a refresh notice with isRefresh set, whatever happened
        // on it.
        IsMyVideoListRefreshBean bean=new IsMyVideoListRefreshBean();
        bean.isRefresh=true;
        EventBus.getDefault().post(bean);

        // Guarded, matching the guarded register in onCreate.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
