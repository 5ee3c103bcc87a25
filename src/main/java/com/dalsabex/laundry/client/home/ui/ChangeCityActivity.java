/*
 * Fetches the city list with a POST to chooseCityListUrl and parses it with
 * ResponseParser.parseCityList. The result shows in one ListView whose rows carry their own index
 * header. The loading layout shows LOADING until the answer, RETRY on error and EMPTY when there
 * are no cities, and a click on it fetches again. The parsed list stays in cities and feeds both
 * the adapter and the click listener, so a row position maps straight to a city. A pick reaches
 * the caller through onActivityResult.
 */
package com.dalsabex.laundry.client.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.CityEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.util.IndexLetterUtil;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * Lists the cities of chooseCityList under their index headers (热门, A, B ...). A pick returns
 * "picked_city" and "key_picked_province" with RESULT_OK and closes the screen.
 */
public class ChangeCityActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * The only request code here; onRequestError does not look at it.
     */
    private static final int REQUEST_CITY_LIST = 1;

    @InjectView(R.id.change_city_list)
    private ListView cityList;

    /**
     * Null until the first successful parse. Rows exist only after that, so the click listener can
     * index it without a null check.
     */
    private List<CityEntities> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_city_act);

        // Must come after setContentView, because the injected views are looked up in the content
        // just set.
        ViewInjector.inject(this);

        setToolbarTitle("选择城市");
        // Clicks on the loading layout arrive in onClick below, which fetches the list again.
        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the index in cities because the adapter is built from this
                // same list and the ListView has no header rows.
                CityEntities city = cities.get(position);
                Intent data = new Intent();
                data.putExtra("picked_city", city.getName());
                data.putExtra("key_picked_province", city.getProvince());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        loadCities();
    }

    private void loadCities() {
        // The parameter map is empty; the same list is asked for every time.
        requestHttpData(ApiConfig.ApiUrls.chooseCityListUrl, REQUEST_CITY_LIST, HttpMethod.POST, new IdentityHashMap<String, String>());
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_CITY_LIST:
                // The loading view is hidden first; the EMPTY branch below then puts it back in
                // its empty state.
                setLoadingStatus(LoadingStatus.GONE);
                cities = ResponseParser.parseCityList(data);
                // A null result and an empty list both end in the EMPTY state, and no adapter is
                // set.
                if (cities != null && cities.size() > 0) {
                    cityList.setAdapter(new CityAdapter(this, cities));
                } else {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, ResponseStatus status, String message) {
        super.onRequestError(requestCode, status, message);
        // Every failure shows RETRY, whatever the request code or status.
        setLoadingStatus(LoadingStatus.RETRY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loading_layout:
                loadCities();
                // The request is sent first and LOADING is shown after it. A second click while
                // loading sends one more request.
                setLoadingStatus(LoadingStatus.LOADING);
                break;
            default:
                break;
        }
    }

    /**
     * A city row; the header shows above the first city of each index.
     */
    private static class CityAdapter extends BaseArrayAdapter<CityEntities> {

        CityAdapter(Context context, List<CityEntities> items) {
            super(context, items);
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.change_city_item;
        }

        @Override
        protected void setViewData(View view, int position) {
            // Data comes only from getItem, so the header logic below depends on the order of the
            // list as parsed.
            CityEntities city = getItem(position);
            TextView letterView = ViewHolder.findView(view, R.id.change_city_letter);
            TextView nameView = ViewHolder.findView(view, R.id.change_city_name);
            String letter = IndexLetterUtil.getIndexLetter(city.getPinyin());
            // A header shows when a row's index letter differs from the row above. For letters A,
            // A, B in rows 0 to 2, rows 0 and 2 show a header and row 1 hides it. The list must
            // arrive grouped by letter, or a letter would get more than one header. getIndexLetter
            // must not return null, since equals is called on its result.
            boolean first = position == 0 || !letter.equals(IndexLetterUtil.getIndexLetter(getItem(position - 1).getPinyin()));
            // Visibility is set in both directions because a recycled row can carry the state of
            // an earlier row.
            letterView.setVisibility(first ? View.VISIBLE : View.GONE);
            letterView.setText(letter);
            nameView.setText(city.getName());
        }
    }
}
