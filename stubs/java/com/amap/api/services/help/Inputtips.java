package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the AMap input tips search (a server that can't be had): it answers from the
 * places in the class path file amap/tips.json whose name or address holds the typed text, within
 * the query's city when the query is city-limited, with code 1000, posted to the main thread.
 */
public class Inputtips {

    public interface InputtipsListener {

        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private static List<Tip> places;

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** starts the search; the listener gets the answer on the main thread */
    public void b() {
        final List<Tip> found = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        boolean anyCity = !query.cityLimit || query.city == null || query.city.isEmpty();
        if (!keyword.isEmpty()) {
            for (Tip tip : places()) {
                if ((tip.c().contains(keyword) || tip.f().contains(keyword))
                        && (anyCity || tip.d().contains(query.city))) {
                    found.add(tip);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(found, 1000);
                }
            }
        });
    }

    private static synchronized List<Tip> places() {
        if (places == null) {
            try (InputStream in = Inputtips.class.getClassLoader().getResourceAsStream("amap/tips.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                List<Tip> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(new Tip(o.getString("name"), o.getString("district"), o.getString("address"),
                            new LatLonPoint(o.getDouble("lat"), o.getDouble("lng"))));
                }
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("amap/tips.json", e);
            }
        }
        return places;
    }
}
