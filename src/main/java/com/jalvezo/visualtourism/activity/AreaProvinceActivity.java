/*
 * Lists the provinces under the country named in the "checked_country" extra and passes a choice
 * on to AreaCityActivity. toNext sends "country-province", such as "中国-浙江", and remembers the
 * province. When the city screen returns RESULT_OK, onActivityResult prefixes that province to the
 * returned value, and backData passes the result up with RESULT_OK under "value".
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.AreaProvinceAdapter;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaProvinceActivity extends BaseActivity {
	RecyclerView recyclerView;
	AreaProvinceAdapter adapter;
	List<CityItemBean> data = new ArrayList<>();

	CityItemBean root;

	String countryName;

	RelativeLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_province);
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		countryName = getIntent().getStringExtra("checked_country");
		root = CityItemBean.getCitys("city.json", this);

		// If no top-level name equals countryName, root stays the whole tree and its top level is
		// listed instead.
		for (int i = 0; i < root.getChildren().size(); i++) {
			CityItemBean bean = root.getChildren().get(i);
			if (bean.getName().equals(countryName)) {
				root = bean;
				break;
			}
		}
		// data now points at the node's own children list, not a copy, and replaces the empty list
		// made at construction.
		data = root.getChildren();

		initView();
	}

	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back_rl);
		back.setOnClickListener(v -> finish());

		recyclerView = (RecyclerView)findViewById(R.id.province_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AreaProvinceAdapter(data, this);
		recyclerView.setAdapter(adapter);
	}

	String selectProvince = "";
	public void toNext(String province){
		selectProvince = province;
		Intent intent = new Intent(this, AreaCityActivity.class);
		// Both names are sent because AreaCityActivity walks the tree from its root again, one
		// segment at a time.
		intent.putExtra("checked_province", countryName + "-" +province);
		startActivityForResult(intent, Config.REQUEST_CITYNAME);
	}

	public void backData(String value) {
		Intent intent = new Intent();
		intent.putExtra("value", value);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result intent for REQUEST_CITYNAME closes this screen. A cancel on the
		// city screen leaves the province list showing.
		if (resultCode == RESULT_OK) {
			if (requestCode == Config.REQUEST_CITYNAME) {
				if (data != null) {
					String value = data.getStringExtra("value");
					backData(selectProvince + "-" + value);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void teenagerTimeUp(Boolean isTimeUp) {
		if (isFront){
			showTeenagerPassDialog();
		}
	}
}
