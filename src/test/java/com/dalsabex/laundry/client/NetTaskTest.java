/*
 * Runs NetTask synchronously through its run() method and turns each callback into one string: a
 * success adds the raw body, a failure adds the status name, a space and its message. The test
 * checks three outcomes against the backend. A known URL returns a city list body, and an unknown
 * path gives the load-mistake status. Once the shadowed connectivity manager reports no active
 * network, the disconnected status comes back.
 */
package com.dalsabex.laundry.client;

import android.content.Context;
import android.net.ConnectivityManager;

import com.common.callback.StatusListener;
import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.network.NetTask;
import com.dalsabex.laundry.client.network.ApiConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetTask's network answer and the failures the screens' retry views rest on, against the backend replacement. */
public class NetTaskTest extends AppTestBase {
    private static final String CITIES = ApiConfig.ApiUrls.chooseCityListUrl;

    /** Runs a GET task, as the screens send it, on the test thread. */
    private List<String> run(String url) {
        // The list is filled inside run() before it returns, because the task is run on the
        // calling thread rather than started.
        final List<String> reports = new ArrayList<>();
        new NetTask(app, new StatusListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                reports.add(result);
            }

            @Override
            public void onStatusFailure(int requestCode, ResponseStatus status, String message) {
                // The status and message are joined with one space, so the expected strings below
                // read as the enum name followed by the shown message.
                reports.add(status + " " + message);
            }
        }, url, 7, HttpMethod.GET, null).run();
        return reports;
    }

    @Test
    public void aNetworkAnswerOrAFailureStatus() {
        String fresh = run(CITIES).get(0);
        assertTrue(fresh, fresh.contains("北京市"));
        assertEquals(Arrays.asList("LOAD_MISTAKE 网络异常，请稍后重试"), run(ApiConfig.ApiUrls.baseUrl + "nothing"));

        // The network is removed last and never restored here, because the two calls above need it
        // to reach the backend.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("LOAD_NET_DISCONNENT 当前网络不可用，请检查网络"), run(CITIES));
    }
}
