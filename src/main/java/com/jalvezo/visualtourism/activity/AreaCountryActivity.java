/*
 * Shows the top level of the city.json tree with two reserved rows ahead of it, and fills row 1
 * with the city found for the device position. The position comes from MyApplication.aMapLocation
 * when that holds non-zero coordinates. Otherwise it comes from a single AMap locate, started once
 * location permission is in place. Choosing an entry calls toNext, which opens
 * AreaProvinceActivity for a result; the string that comes back is prefixed with the chosen
 * country and handed to this screen's caller under "value". backLocalCity skips the lower screens
 * and returns the located city's path directly.
 */
package com.jalvezo.visualtourism.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.AreaCountryAdapter;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaCountryActivity extends BaseActivity {
	RecyclerView recyclerView;
	AreaCountryAdapter areaCountryAdapter;
	List<CityItemBean> data = new ArrayList<>();

	CityItemBean cityRoot;
	/**
	 * Starts as an empty bean; only refreshList replaces it with a node from the tree.
	 */
	CityItemBean localCity = new CityItemBean();

	RelativeLayout back;

	//定位相关
	AMapLocation mAMapLocation = null;
	AMapLocationClientOption mLocationOption = null;
	PoiSearch poiSearch = null;
	AMapLocationClient mLocationClient = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_country);
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		cityRoot = CityItemBean.getCitys("city.json", this);

		// Rows 0 and 1 are empty placeholders. refreshList swaps index 1 for the located city, so
		// the tree's children always begin at index 2.
		data.add(new CityItemBean());
		data.add(new CityItemBean());
		data.addAll(cityRoot.getChildren());

		initView();
	}

	String selectCountry = "";
	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back_rl);
		back.setOnClickListener(v -> finish());

		recyclerView = (RecyclerView) findViewById(R.id.country_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		areaCountryAdapter = new AreaCountryAdapter(data, this);
		recyclerView.setAdapter(areaCountryAdapter);

		// A cached fix counts only when both coordinates are non-zero. With lat 30.27 and lot
		// 120.15 it goes straight to refreshList, while 0 on either axis starts a fresh locate.
		if (MyApplication.aMapLocation != null) {
			LogF.d("VisualTourism_log", "MyApplication aMapLocation = " + MyApplication.aMapLocation.toString());
			mAMapLocation = MyApplication.aMapLocation;
			double lat = mAMapLocation.getLatitude();
			double lot = mAMapLocation.getLongitude();
			if (lat != 0 && lot != 0) {
				LogF.d("VisualTourism_log", "本地");
				refreshList(lat, lot);
			} else {
				LogF.d("VisualTourism_log", "定位");
				if (getPermission()) {
					startLocate();
				}
			}
		} else {
			if (getPermission()) {
				startLocate();
			}
		}
	}


	/**
	 * Replaces rather than inserts: remove(1) then add(1) keeps the list size, so repeated fixes
	 * never push the tree rows down.
	 */
	private void refreshList(double lat, double lot){
		LogF.d("VisualTourism_log", "lat = " + lat + ", lot = " + lot);
		localCity = cityRoot.getCityByPoint(lat, lot);
		LogF.d("VisualTourism_log", "localCity = " + localCity.toString());
		data.remove(1);
		data.add(1, localCity);
		if (areaCountryAdapter != null) {
			areaCountryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns what Utils.isPermissionOK gives for coarse and fine location. On false, initView
	 * starts no locate, and onRequestPermissionsResult is the only other caller of startLocate.
	 */
	private boolean getPermission(){
		List<String> permissions = new ArrayList<>();
		List<String> descs = new ArrayList<>();

		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

		descs.add("访问WI-FI位置权限");
		descs.add("访问GPS位置权限");

		return Utils.isPermissionOK(this,
				null,
				permissions,
				descs,
				"为了获取您当前的位置", null);
	}

	/**
	 * Each call builds a new client with a one-shot, battery-saving option that asks for the
	 * latest fix and an address. Results arrive through mLocationListener, which is a field set at
	 * construction and so already exists here.
	 */
	private void startLocate(){
		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为低功耗模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		//单次定位
		mLocationOption.setOnceLocation(true);
		//设置是否返回最新的定位结果
		mLocationOption.setOnceLocationLatest(true);
		mLocationOption.setNeedAddress(true);
		//设置定位参数
		mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
		if (mLocationClient != null) {
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.stopLocation();
			mLocationClient.startLocation();
		}
	}

	//声明定位回调监听器
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Every fix replaces row 1, so a later fix overrides an earlier one. A failed locate comes
			// with an error code, at 0,0: it is no fix and leaves the row as it is.
			if (aMapLocation.getErrorCode() != 0) {
				return;
			}
			mAMapLocation = aMapLocation;
			double lat = mAMapLocation.getLatitude();
			double lot = mAMapLocation.getLongitude();
			refreshList(lat, lot);
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only grantResults[0] is read and requestCode is not checked, so a grant of the first
		// requested permission is enough to start locating.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			LogF.d("VisualTourism_log", "get permission success");
			startLocate();
		}
	}

	/**
	 * selectCountry is kept so that onActivityResult can prefix it: "中国" with a returned "浙江-杭州"
	 * gives "中国-浙江-杭州".
	 */
	public void toNext(String value) {
		selectCountry = value;
		Intent intent = new Intent(this, AreaProvinceActivity.class);
		intent.putExtra("checked_country", value);
		startActivityForResult(intent, Config.REQUEST_CITYNAME);
	}

	/**
	 * Hands back the located city as a row picked through the screens would: its names from the
	 * country down, e.g. "中国-浙江-杭州".
	 */
	public void backLocalCity() {
		backData(cityRoot.getPath(localCity));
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
		// Anything other than RESULT_OK for REQUEST_CITYNAME with a result intent leaves the user
		// on this screen, so backing out of the province screen returns here.
		if (resultCode == RESULT_OK) {
			if (requestCode == Config.REQUEST_CITYNAME) {
				if (data != null) {
					String value = data.getStringExtra("value");
					backData(selectCountry + "-" + value);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is set only once startLocate has run. stopLocation and onDestroy release
		// it before the screen goes.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void teenagerTimeUp(Boolean isTimeUp) {
		if (isFront){
			showTeenagerPassDialog();
		}
	}
}
