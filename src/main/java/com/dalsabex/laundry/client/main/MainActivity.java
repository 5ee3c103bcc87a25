/*
 * Hosts the app's three bottom tabs: a home fragment, a personal fragment and a middle action tab
 * that has no fragment of its own. Selecting the middle tab posts the saved city code to the
 * popularize endpoint. The response then decides whether to open one store's detail screen or the
 * store list. Analytics sessions are tied to resume and pause. The back key must be pressed twice
 * within two seconds to finish the activity.
 */
package com.dalsabex.laundry.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.network.FProtocol;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.TabsActivity;
import com.dalsabex.laundry.client.home.ui.HomeFragment;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.PayStatusEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.ui.PersonalFragment;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;
import com.dalsabex.laundry.client.util.SpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.IdentityHashMap;

public class MainActivity extends TabsActivity {

    /**
     * Request code passed to requestHttpData and matched again in onRequestSuccess to tell the
     * popularize response apart.
     */
    private static final int REQUEST_STORE = 1;
    /**
     * Starts at -1, so the first press after launch is always far more than the exit interval from
     * it and never finishes the activity.
     */
    private long lastBackPressTime = -1;

    public static final long EXIT_INTERVAL_MS = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens on the home tab, which is index 0 in the order initTabs adds the tabs.
        tabHost.setCurrentTab(0);
    }

    @Override
    protected void initTabs() {
        // Tab order here fixes the indexes checked in onTabChanged, so index 1 is the fast-order
        // tab added next.
        addTab(createTabView(R.drawable.navigation_ic_menu_selector, R.string.main_tab_menu), HomeFragment.class, null);

        // Added with a null fragment class, so picking this tab shows no fragment content; its
        // only effect is the request fired from onTabChanged.
        addLabeledTab(createTabView(R.drawable.bbbbb, R.string.main_tab_fast_order), null, "一键下单", null);

        addTab(createTabView(R.drawable.navigation_ic_person_selector, R.string.main_tab_personal), PersonalFragment.class, null);
    }

    /**
     * Inflates one tab item without a parent, then sets its icon and caption from the given
     * resource ids.
     */
    private View createTabView(final int imgResId, final int textResId) {
        final ViewGroup tabView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.navigation);
        imageView.setImageResource(imgResId);
        // For this one drawable the icon is made INVISIBLE rather than GONE, so it still takes up
        // its space in the tab layout.
        if (imgResId == R.drawable.home_menu_card_nor) {
            imageView.setVisibility(View.INVISIBLE);
        }
        final TextView textView = (TextView) tabView.findViewById(R.id.txt_navigation);
        textView.setText(textResId);
        return tabView;
    }

    @Override
    public void onTabChanged(final String tabId) {
        super.onTabChanged(tabId);
        // Reads currentTab after super.onTabChanged has run, which is why the base call must come
        // first.
        switch (currentTab) {
            case 1:
                // Fires every time the middle tab is selected, so switching to it repeatedly sends
                // a new request each time.
                requestPopularizeCheck();
                return;
            default:
                return;
        }
    }

    private void noOp() {

    }


    private void requestPopularizeCheck() {
        IdentityHashMap<String, String> hashMap = new IdentityHashMap<String, String>();
        // The city code is whatever was saved under "adCode" by SpUtil elsewhere; it is sent as
        // the only form field.
        hashMap.put("cityCode", SpUtil.getString(this, "adCode"));
        requestHttpData(ApiConfig.ApiUrls.isPopularizeUrl, REQUEST_STORE, FProtocol.HttpMethod.POST, hashMap);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        switch (requestCode) {
            case REQUEST_STORE:
                if (result != null) {
                    PayStatusEntities payStatusEntities = ResponseParser.parsePayStatus(result);
                    // The loading dialog is dismissed only once a non-null body arrives.
                    dismissDialog(loadingDialog);
                    if (payStatusEntities != null) {
                        // A return code of 0 opens the merchant's detail page with its id and
                        // state as extras. Any other code falls back to the full store list. A
                        // null parse result opens nothing.
                        if (payStatusEntities.getRetCode() == 0) {
                            Intent intent = new Intent(this, StoreDetailActivity.class);
                            intent.putExtra("storeId", payStatusEntities.getMerchantId());
                            intent.putExtra("status", payStatusEntities.getState());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, StoreListActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page resume to the Umeng analytics agent; it is paired with the onPause call
        // below so session timing stays balanced.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();

        // Example: a press at 10000 ms stores that time and shows a toast. A press at 11500 ms
        // gives 1500 < 2000 and finishes. A press at 12500 ms instead gives 2500, resets the
        // stored time and toasts again.
        if (curTime - lastBackPressTime < EXIT_INTERVAL_MS) {
            finish();
            return;
        } else {
            lastBackPressTime = curTime;
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

}
