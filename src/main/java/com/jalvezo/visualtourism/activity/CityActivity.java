/*
 * Shows one level of a city tree read from city.json, with one activity per level. The intent's
 * "value" extra is a dot-separated path of names; onCreate follows it from the root to the current
 * node and lists that node's children in CityAdapter. next opens a deeper level with the extended
 * path, and finish(String) returns the full path. onActivityResult passes a deeper level's result
 * straight up, so the chosen path reaches the first caller.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.CityAdapter;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.utils.Config;

public class CityActivity extends BaseActivity {

    RecyclerView myRecyclerView;
    CityAdapter adapter;
    RelativeLayout iv_back_rl;
    CityItemBean cityRoot;
    String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        cityRoot = CityItemBean.getCitys("city.json",this);
        cityName = getIntent().getStringExtra("value");
        Log.d("VisualTourism_log", "onCreate: " + cityName);
        if(cityName!=null&& cityName != "root"){
            // The path is split on literal dots. Each segment is looked up among the current
            // node's children and, when found, becomes the new node; a segment with no match
            // leaves the node unchanged. For example, "A.B" moves from the root to A, then to B.
            String[] values = cityName.split("\\.");
            for (int i = 0; i < values.length; i++) {
                String segment = values[i];
                for (int j = 0; j < cityRoot.getChildren().size(); j++) {
                    CityItemBean city = cityRoot.getChildren().get(j);
                    if(city.getName().equals(segment)){
                        cityRoot = city;
                        break;
                    }
                }
            }
        }
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data, as after back navigation, keeps this level open. Otherwise the deeper level's
        // path is forwarded unchanged and this level closes.
        if (data != null) {
            String value = data.getExtras().getString("value");
            Intent intent = new Intent();
            intent.putExtra("value", value);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Joins the path with a dot: cityName "A" and value "B" give "A.B". At the top level, where
     * there is no extra, the value alone is used.
     */
    public void next(String value) {
        Intent intent = new Intent();
        intent.setClass(CityActivity.this, CityActivity.class);
        String nextCity = value;
        if(cityName!=null){
            nextCity = cityName + "."+value;
        }
        intent.putExtra("value", nextCity);
        startActivityForResult(intent, Config.REQUEST_CITYNAME);
    }

    /**
     * Builds the same joined path as next, but returns it to the caller instead of opening a
     * deeper level.
     */
    public void finish(String value) {
        Intent intent = new Intent();
        String finalCity = value;
        if(cityName!=null){
            finalCity = cityName + "."+value;
        }
        intent.putExtra("value", finalCity);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        myRecyclerView = (RecyclerView) findViewById(R.id.frag_my_recyclerview);
        iv_back_rl = (RelativeLayout) findViewById(R.id.iv_back_rl);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityAdapter(cityRoot.getChildren(),this);
        myRecyclerView.setAdapter(adapter);
        iv_back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
