package com.dalsabex.laundry.client;

import android.content.Context;
import android.net.ConnectivityManager;

import com.common.callback.StatusListener;
import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.DataMode;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.network.NetTask;
import com.common.network.NetworkRequests;
import com.common.network.ResultValidator;
import com.dalsabex.laundry.client.network.ApiConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetTask's data modes and failures, against the backend replacement. */
public class NetTaskTest extends AppTestBase {
    private static final String CITIES = ApiConfig.ApiUrls.chooseCityListUrl;

    private final List<String> reports = new ArrayList<>();

    /** Runs a GET task on the test thread; each url is its own cache key. */
    private List<String> run(String url, DataMode mode) {
        return run(url, mode, null);
    }

    private List<String> run(String url, DataMode mode, ResultValidator validator) {
        reports.clear();
        new NetTask(app, new StatusListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                reports.add(result);
            }

            @Override
            public void onStatusFailure(int requestCode, ResponseStatus status, String message) {
                reports.add(status + " " + message);
            }
        }, url, 7, HttpMethod.GET, null).setDataMode(mode).setValidator(validator).run();
        return reports;
    }

    private String cache(String url) {
        return NetworkRequests.loadCache(url, app);
    }

    @Test
    public void dataModesReadAndWriteTheCache() {
        String fresh = run(CITIES + "?k=net", DataMode.DATA_FROM_NET).get(0);
        assertTrue(fresh, fresh.contains("北京市"));
        assertEquals(fresh, cache(CITIES + "?k=net"));
        assertEquals(Arrays.asList(fresh), run(CITIES + "?k=net", DataMode.DATA_FROM_CACHE));

        assertEquals(Arrays.asList(fresh), run(CITIES + "?k=none", DataMode.DATA_FROM_NET_NO_CACHE));
        assertNull(cache(CITIES + "?k=none"));

        // the cached answer first, then the fetched one, which replaces it
        NetworkRequests.saveCache(CITIES + "?k=upd", "{\"data\":[]}", app);
        assertEquals(Arrays.asList("{\"data\":[]}", fresh), run(CITIES + "?k=upd", DataMode.DATA_UPDATE_CACHE));
        assertEquals(fresh, cache(CITIES + "?k=upd"));

        // without a network only the cache is read
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList(fresh), run(CITIES + "?k=net", DataMode.DATA_FROM_CACHE));
        assertEquals(Arrays.asList("LOAD_NET_DISCONNENT 当前网络不可用，请检查网络"), run(CITIES, DataMode.DATA_FROM_NET_NO_CACHE));
    }

    @Test
    public void emptyFailedOrRejectedAnswersAreLoadMistakes() {
        String mistake = "LOAD_MISTAKE 网络异常，请稍后重试";
        assertEquals(Arrays.asList(mistake), run(CITIES + "?k=empty", DataMode.DATA_FROM_CACHE));
        assertEquals(Arrays.asList(mistake), run(ApiConfig.ApiUrls.baseUrl + "nothing", DataMode.DATA_FROM_NET));

        // a rejected answer is reported with its text and not cached
        String fresh = run(CITIES, DataMode.DATA_FROM_NET_NO_CACHE).get(0);
        assertEquals(Arrays.asList("LOAD_MISTAKE " + fresh), run(CITIES + "?k=bad", DataMode.DATA_FROM_NET, result -> false));
        assertNull(cache(CITIES + "?k=bad"));
    }
}
