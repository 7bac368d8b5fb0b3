/*
 * Searches users by name and shows the matches either in a list or in an empty-result panel. A
 * search starts from the keyboard's search action and calls DataManager.findUser. The response is
 * checked, its "userQuery" payload is extracted, and Gson parses that payload into
 * FindUserResponse. Matches replace the contents of the shared data list, which initRecycler hands
 * to a new SearchResultAdapter. When there are no matches or the request fails, the list is hidden
 * and no_result_ll is shown instead.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.SearchResultAdapter;
import com.jalvezo.visualtourism.bean.FindUserResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    EditText edit;
    TextView cancel;
    RecyclerView recyclerView;
    LinearLayout no_result_ll;
    SearchResultAdapter adapter;

    /**
     * Backing list for the adapter; each successful search clears it and refills it in place.
     */
    List<UserBean> data = new ArrayList<>();

    Gson gson = new Gson();

    private String log_from = SearchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Guarded against double registration, which EventBus rejects; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        edit = findViewById(R.id.search_edit);
        edit.setOnEditorActionListener(this);

        cancel = findViewById(R.id.search_cancel);

        recyclerView = findViewById(R.id.search_result_list);
        no_result_ll = findViewById(R.id.search_no_result_ll);

        cancel.setOnClickListener(v -> finish());
    }

    /**
     * Called after each search that returns matches; it makes the list visible and builds a new
     * layout manager and adapter over data every time.
     */
    private void initRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultAdapter(data, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query, but returning true consumes every editor action
        // on this field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return true;
    }

    private void search() {
        String name = edit.getText().toString();
        // The check uses the raw text, so a name made only of spaces is still sent.
        if (name.equals("")) {
            ToastUtils.l(this, "请输入用户名称");

            return;
        }

        DataManager.findUser(this, name, response -> {
            LogF.d("VisualTourism_log", log_from + ", response = " + response.toString());
            // If this check fails, neither view changes and the previous results stay on screen.
            if (Utils.getResponseType("userQuery", "findUser", response, Config.ARR_TYPE)) {

                // parseOutData returns the "userQuery" part of the response as a JSON string,
                // which Gson maps onto FindUserResponse.findUser.
                String out = Utils.parseOutData("userQuery", response);
                FindUserResponse result = gson.fromJson(out, FindUserResponse.class);

                // A null findUser and an empty one both count as no result.
                if (result.findUser != null && result.findUser.size() > 0) {
                    no_result_ll.setVisibility(View.GONE);

                    data.clear();
                    data.addAll(result.findUser);
                    initRecycler();
                } else {
                    LogF.d("VisualTourism_log", "show no result ll");
                    recyclerView.setVisibility(View.GONE);
                    no_result_ll.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            // On error the list is hidden as well, so old matches are not left showing after a
            // failed search.
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            recyclerView.setVisibility(View.GONE);
            no_result_ll.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Runs on the main thread and shows the dialog only when isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isUp) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
