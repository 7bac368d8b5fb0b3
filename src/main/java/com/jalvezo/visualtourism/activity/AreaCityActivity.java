/*
 * Lists the entries one level below a province of the city.json tree and returns the chosen one to
 * the caller. onCreate reads the "checked_province" extra, such as "中国-浙江", and walks the tree one
 * segment at a time. It puts the children of the node it reaches into data, which the adapter
 * shows. backData then ends the screen with RESULT_OK and the pick under "value".
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.AreaCityAdapter;
import com.jalvezo.visualtourism.bean.CityItemBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaCityActivity extends BaseActivity {
	RecyclerView recyclerView;
	AreaCityAdapter adapter;
	List<CityItemBean> data = new ArrayList<>();
	CityItemBean root;
	RelativeLayout back;

	String provinceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_city);
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// The extra is required: split below runs on it directly, so a missing extra throws.
		provinceName = getIntent().getStringExtra("checked_province");

		root = CityItemBean.getCitys("city.json", this);

		String[] segments = provinceName.split("-");
		// A segment that matches no child leaves root where it was, and the next segment is
		// searched among the same children. With "中国-浙江", the second pass looks inside 中国 only if
		// the first pass found it.
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			for (int j = 0; j < root.getChildren().size(); j++) {
				CityItemBean bean = root.getChildren().get(j);
				if (bean.getName().equals(segment)) {
					root = bean;
					break;
				}
			}
		}

		data.addAll(root.getChildren());

		initView();
	}



	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back_rl);
		back.setOnClickListener(v -> finish());
		recyclerView = (RecyclerView) findViewById(R.id.city_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AreaCityAdapter(data, this);
		recyclerView.setAdapter(adapter);
	}

	public void backData(String value) {
		Intent intent = new Intent();
		intent.putExtra("value", value);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any Boolean posted on the default bus arrives here on the main thread. The dialog shows only
	 * while isFront is set, so a screen in the background stays quiet.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void teenagerTimeUp(Boolean isTimeUp) {
		if (isFront){
			showTeenagerPassDialog();
		}
	}
}
