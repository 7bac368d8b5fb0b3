/*
 * Shows a two-column grid of tag cards fetched over the network, with pull-to-refresh and a
 * no-network panel whose retry text fetches again. onCreateView inflates the layout, wires the
 * views in initView and then calls getData, which either starts the request or shows the offline
 * panel. The success listener refills the one list that the adapter renders, and the error
 * listener only ends the refresh. Tapping a card opens its detail screen for a result, and an
 * upload-success result asks the parent container, set through setParent, to switch to its page at
 * index 4.
 */
package com.jalvezo.visualtourism.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.InterestDetailActivity;
import com.jalvezo.visualtourism.adapter.InterestAdapter;
import com.jalvezo.visualtourism.bean.TagCardBean;
import com.jalvezo.visualtourism.bean.TagCardResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentInterest extends Fragment {
    View                                   view;
    RecyclerView                           recyclerView;
    InterestAdapter                        adapter;
    /**
     * Created once and handed to the adapter in initView; the success listener clears and refills
     * this same instance.
     */
    List<TagCardBean>                      data    = new ArrayList<>();
    Gson                                   gson;
    SmartRefreshLayout                     refreshLayout;
    RelativeLayout                         no_net_rl;
    TextView                               retry_text;
    ProgressBar                            retry_progress;
    FragmentMainContainer                  parent;
    /**
     * Gap in pixels used by the item decoration; half of it goes on each side of the inner edge
     * between the two columns.
     */
    int                                    divider = 12;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_interest, container, false);
        initView();
        // getData touches views that initView looks up, so it must run after initView.
        getData();
        return view;
    }

    private void initView() {
        gson = new Gson();
        recyclerView = view.findViewById(R.id.interest_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only adapter position 2 fills both spans. For example, positions 0 and 1 share
                // the first row, 2 has the second row alone, and 3 and 4 share the third.
                if (position == 2) {
                    return 2; // 第3个占据两个跨度，相当于独占一行
                }
                return 1;
            }
        });
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With divider 12, every item gets 12 on top. An item in span index 0 gets 12 left
                // and 6 right, and any other item gets 6 left and 12 right, so two side-by-side
                // cards are 6 + 6 = 12 apart, the same as the outer edges.
                int index = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                outRect.top = divider;
                if (index == 0) {
                    outRect.left = divider;
                    outRect.right = divider / 2;
                } else {
                    outRect.right = divider;
                    outRect.left = divider / 2;
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new InterestAdapter(getActivity(), data);
        adapter.setOnCardClickListener(onCardClickListener);
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        // A pull runs the same request as the first load, and both listeners end the spinner with
        // finishRefresh.
        refreshLayout.setOnRefreshListener(refreshLayout -> getData());
        no_net_rl = view.findViewById(R.id.no_net_rl);
        retry_text = view.findViewById(R.id.retry_text);
        retry_progress = view.findViewById(R.id.retry_progress);
        retry_text.setOnClickListener((View v) -> {
            // The progress is shown first. If the device is still offline, getData hides it again
            // at once; otherwise the success listener hides it.
            retry_progress.setVisibility(View.VISIBLE);
            getData();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ZhugeHelper.getInstance().showPage("兴趣");
    }

    private void getData() {
        // When offline, no request is sent and the list keeps whatever it already held.
        if (Utils.isNetworkConnected(getContext())) {
            no_net_rl.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            DataManager.tagCardList(getActivity(), succListener, errorListener);
        } else {
            refreshLayout.setVisibility(View.GONE);
            no_net_rl.setVisibility(View.VISIBLE);
            retry_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so both listeners exist before
     * onCreateView first calls getData.
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject jsonObject) {
            no_net_rl.setVisibility(View.GONE);
            retry_progress.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            LogF.d("VisualTourism_log", "FragmentInterest request response =" + jsonObject.toString());
            // When the type check fails or tagCardList is null, the list is left as it was, so the
            // grid keeps its previous cards. The panels and spinner have already been reset above.
            if (Utils.getResponseType("tagQuery", "tagCardList", jsonObject, Config.ARR_TYPE)) {
                String json = Utils.parseOutData("tagQuery", jsonObject);
                TagCardResponse response = gson.fromJson(json, TagCardResponse.class);
                if (response.tagCardList != null) {
                    // The adapter holds this same list instance, so it must be changed in place,
                    // not reassigned.
                    FragmentInterest.this.data.clear();
                    FragmentInterest.this.data.addAll(response.tagCardList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Ends the pull spinner so a failed refresh does not keep spinning; the list is left
            // unchanged.
            refreshLayout.finishRefresh();
            Utils.writeLog(volleyError, "FragmentInterest");
            Utils.formatError(volleyError, getContext());
        }
    };

    InterestAdapter.OnCardClickListener onCardClickListener = new InterestAdapter.OnCardClickListener() {
        @Override
        public void onCardClick(TagCardBean cardBean) {
            Intent intent = new Intent(getActivity(), InterestDetailActivity.class);
            // putExtra with a bean only compiles if TagCardBean is Serializable or Parcelable.
            intent.putExtra("card", cardBean);
            startActivityForResult(intent, Config.CODE_EIGHT);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogF.d("VisualTourism_log", "FragmentInterest onActivityResult code = " + resultCode);
        if (resultCode == Config.CODE_UPLOAD_SUCCESS) {
            // If setParent was never called, parent is null and nothing happens.
            if (parent != null) {
                parent.setCurrentItem(4);
            }
        }
    }

    /**
     * FragmentMainContainer calls this after building its tabs, so that this page can move the
     * container's pager.
     */
    public void setParent(FragmentMainContainer parent) {
        this.parent = parent;
    }
}
