/*
 * Lets the user search for an address within one city and returns the chosen place to
 * NewAddressActivity. The city comes from the "cityName" extra, or else from the saved "curCity"
 * value. Every edit of the search field sends a new input-tips query limited to that city, with
 * this activity as listener. onGetInputtips refills the tips list shared with the adapter, and a
 * tap on a tip that has a location sends its name, area and coordinates back as the result and
 * closes the screen.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.person.adapter.SearchAddressAdapter;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */
public class SearchCityActivity extends ToolBarActivity implements AdapterView.OnItemClickListener, Inputtips.InputtipsListener {

	@InjectView(id = R.id.search_list)
	private ListView listView;
	@InjectView(id = R.id.search_city)
	private TextView cityView;
	@InjectView(id = R.id.search_address)
	private EditText addressEdit;
	@InjectView(id = R.id.left_button)
	private ImageView backButton;

	private SearchAddressAdapter adapter;
	private String cityName;
	private String cityId;
	/**
	 * Shared by reference with SearchAddressAdapter, so it is changed in place and never replaced.
	 */
	private List<Tip> tips = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act);

		// Fills the @InjectView fields from the layout just set, so it must run after
		// setContentView and before setupViews uses those fields.
		ViewInjector.inject(this);

		Intent intent = getIntent();
		cityName = intent.getStringExtra("cityName");
		cityId = intent.getStringExtra("cityId");
		setupViews();
	}

	private void setupViews() {
		setToolbarTitle("新增地址");
		if (cityName != null) {
			cityView.setText(cityName);
		}
		else {
			cityView.setText(SpUtil.getString(SearchCityActivity.this, "curCity"));
		}

		addressEdit.addTextChangedListener(new TextWatcher() {
			private InputtipsQuery query;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A new query is built on every edit, even when the text is empty; the city is
				// chosen by the same rule as the label above.
				if (cityName != null) {
					query = new InputtipsQuery(s.toString(), cityName);
				}
				else {
					query = new InputtipsQuery(s.toString(), SpUtil.getString(SearchCityActivity.this, "curCity"));
				}
				query.setCityLimit(true);     //只在指定城市内搜索
				Inputtips inputTips = new Inputtips(SearchCityActivity.this, query);
				inputTips.setInputtipsListener(SearchCityActivity.this);
				inputTips.b();
			}
		});

		adapter = new SearchAddressAdapter(this, tips);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		if (rCode == 1000) {
			// A null or empty list keeps the previous tips on screen instead of clearing them.
			if (tipList != null && tipList.size() > 0) {
				tips.clear();
				tips.addAll(tipList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tip without a location point (a bus line or a keyword) is no address to pick.
		if (tips.get(position).b() == null) {
			return;
		}
		String name = tips.get(position).c();
		String preArea = tips.get(position).d();
		double latitude = tips.get(position).b().b();
		double longitude = tips.get(position).b().a();
		// Keeps the part after the first "市", so for "A市B区" the area is "B区". With no "市", indexOf
		// gives -1 and substring(0) keeps the whole string.
		int index = preArea.indexOf("市");
		String area = preArea.substring(index + 1);
		Intent intent = new Intent(this, NewAddressActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("area", area);
		// Coordinates go out as strings, so the receiver has to parse them back into numbers.
		intent.putExtra("latitude", String.valueOf(latitude));
		intent.putExtra("longitude", String.valueOf(longitude));
		// NewAddressActivity.REQUEST_SEARCH_CITY is passed as the result code rather than
		// RESULT_OK, so the caller must compare against that value.
		setResult(NewAddressActivity.REQUEST_SEARCH_CITY, intent);
		finish();

	}
}
