/*
 * Gives fragments one way to send HTTP requests and get the answers back. requestHttpData starts a
 * NetTask with this fragment as its StatusListener. The task calls onSuccess or onStatusFailure,
 * which post to the main looper. There the subclass hooks onRequestSuccess and onRequestError run,
 * but only if the fragment is still added when the posted task runs. The loading view is looked up
 * once, kept in loadingLayout and drawn through BaseActivity.showStatus.
 */
package com.dalsabex.laundry.client.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.common.callback.StatusListener;
import com.common.network.FProtocol;
import com.common.network.NetTask;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;

import java.util.IdentityHashMap;

/**
 * Base of the fragments, like BaseActivity: answers come back on the main thread, and only while
 * the fragment is added. The loading layout is found in the fragment's root view.
 */
public class BaseFragment extends Fragment implements StatusListener {

    /**
     * Filled in onCreate, so it is null for any code that runs before the fragment is created.
     */
    protected Resources resources;
    /**
     * Cached loading view: null until setLoadingClickListener or a setLoadingStatus that has a
     * root view finds it.
     */
    protected View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
    }

    protected void requestHttpData(String url, int requestCode, FProtocol.HttpMethod method, IdentityHashMap<String, String> params) {
        // Each call starts a new task. The requestCode comes back unchanged with the answer and is
        // the only way to tell answers apart. getActivity() is null before attach and after
        // detach, and is passed on as it is.
        new NetTask(getActivity(), this, url, requestCode, method, params).execute();
    }

    @Override
    public void onSuccess(final int requestCode, final String result) {
        // Posting moves the hook onto the UI thread whatever thread NetTask calls from. isAdded is
        // checked when the post runs, so an answer that arrives after the fragment is removed is
        // dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onRequestSuccess(requestCode, result);
                }
            }
        });
    }

    @Override
    public void onStatusFailure(final int requestCode, final FProtocol.NetDataProtocol.ResponseStatus status, final String exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onRequestError(requestCode, status, exception);
                }
            }
        });
    }

    /**
     * Empty hook: a subclass overrides it and switches on requestCode; there is nothing here that
     * needs a super call.
     */
    protected void onRequestSuccess(int requestCode, String result) {
    }

    /**
     * Empty hook for failures; without an override a failed request changes nothing on screen.
     */
    protected void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
    }

    /**
     * Called from onCreateView with the inflated root, which holds the loading layout.
     */
    protected void setLoadingClickListener(View.OnClickListener listener, View rootView) {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        if (loadingLayout != null) {
            loadingLayout.setOnClickListener(listener);
        }
    }

    protected void setLoadingStatus(LoadingStatus status) {
        // A lazy lookup for fragments that never called setLoadingClickListener. Until
        // onCreateView has returned, getView() is null, so loadingLayout can still be null when it
        // reaches showStatus.
        if (loadingLayout == null && getView() != null) {
            loadingLayout = getView().findViewById(R.id.loading_layout);
        }
        BaseActivity.showStatus(loadingLayout, status);
    }

    protected void callPhone(String tel) {
        // The number is appended to "tel:" as given, with no encoding.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
    }
}
