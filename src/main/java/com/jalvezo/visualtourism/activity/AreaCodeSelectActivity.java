/*
 * Lets the user pick a country dialling code from a list grouped by initial letter, with a side
 * index. onCreate runs initView before initData because initData sets the adapter on the list that
 * initView found. The side-bar listener reads adapter only when touched, so it works once initData
 * has run. A tapped row hands back the part after the space under "code" and closes the screen.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.SortAdapter;
import com.jalvezo.visualtourism.bean.CountryListBean;
import com.jalvezo.visualtourism.bean.SortModel;
import com.jalvezo.visualtourism.utils.CharacterParser;
import com.jalvezo.visualtourism.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaCodeSelectActivity extends BaseActivity {
	RelativeLayout back_rl;
	ListView myListView;
	SideBar sideBar;
	CharacterParser characterParser;
	List<SortModel> sourceDateList;
	SortAdapter adapter;
	List<String> countryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area_code);
		// isRegistered guards the call because EventBus throws when the same subscriber registers
		// twice.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		initView();
		initData();
	}

	private void initView() {
		back_rl = findViewById(R.id.area_code_back_rl);
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		myListView = findViewById(R.id.area_code_list);
		sideBar = findViewById(R.id.area_code_sidbar);
		characterParser = CharacterParser.getInstance();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// A result of -1 is skipped, so only a found position moves the list.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					myListView.setSelection(position);
				}
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Each entry is read as "name code", split on a space, and index i addresses countryList
				// directly. This holds only while sourceDateList keeps the order of countryList, as
				// filledData builds it.
				String code = countryList.get(i).split(" ")[1];
				Intent intent = new Intent();
				intent.putExtra("code", code);
				// Result code 0 is the value of RESULT_CANCELED, so a caller has to look for the
				// "code" extra rather than test for RESULT_OK.
				setResult(0, intent);
				finish();
			}
		});
	}

	private void initData() {
		countryList = CountryListBean.getCountrysBean("country.json", MyApplication.context);
		sourceDateList = filledData(countryList);
		adapter = new SortAdapter(MyApplication.context, sourceDateList);
		myListView.setAdapter(adapter);

	}

	/**
	 * Builds one SortModel per country string, in file order. Nothing is sorted here, so any
	 * grouping of rows by letter depends on the file order or on SortAdapter.
	 */
	private List<SortModel> filledData(List<String> countries) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < countries.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(countries.get(i));
			String pinyin = characterParser.getSpelling(countries.get(i));
			// Rows are grouped by the first letter of the getSpelling result, upper-cased. Anything
			// outside A–Z falls into "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// A spelling starting with "z" gives "Z"; one starting with a digit or a sign gives
			// "#". getSpelling must return at least one character, since substring(0, 1) on an
			// empty string throws.
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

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
