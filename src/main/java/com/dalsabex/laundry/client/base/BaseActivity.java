/*
 * The activity passes itself to NetTask and implements the StatusListener callbacks. Those
 * callbacks post to the main looper and then call onRequestSuccess or onRequestError, which
 * subclasses override and tell apart by requestCode. The loading layout is found by id on first
 * use and then cached. showStatus switches which of its three children is visible.
 */
package com.dalsabex.laundry.client.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.common.callback.StatusListener;
import com.common.network.FProtocol;
import com.common.network.NetTask;
import com.dalsabex.laundry.client.R;

import java.util.IdentityHashMap;

/**
 * Base of every screen. Requests run on NetTask, and their answers come back on the main thread
 * in onRequestSuccess or onRequestError. The loading layout (loading_layout) of the content view
 * shows the LoadingStatus.
 */
public class BaseActivity extends FragmentActivity implements StatusListener {

    public enum LoadingStatus {
        GONE, LOADING, EMPTY, RETRY
    }

    /**
     * Set in onCreate, so it is null before then.
     */
    protected Resources resources;
    protected View loadingLayout;
    protected Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
    }

    protected void requestHttpData(String url, int requestCode, FProtocol.HttpMethod method, IdentityHashMap<String, String> params) {
        // The callbacks below pass their requestCode on unchanged, letting one screen tell several
        // requests apart.
        new NetTask(this, this, url, requestCode, method, params).execute();
    }

    @Override
    public void onSuccess(final int requestCode, final String result) {
        // Posting to the main looper lets the override touch views even when the callback arrives
        // on a worker thread. The override runs later, after onSuccess has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(requestCode, result);
            }
        });
    }

    @Override
    public void onStatusFailure(final int requestCode, final FProtocol.NetDataProtocol.ResponseStatus status, final String exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onRequestError(requestCode, status, exception);
            }
        });
    }

    /**
     * Empty by default, so a screen that ignores results need not override it.
     */
    protected void onRequestSuccess(int requestCode, String result) {
    }

    protected void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
    }

    /**
     * Tapping the loading layout (in the RETRY state: the refresh image) calls the listener.
     */
    protected void setLoadingClickListener(View.OnClickListener listener) {
        // Does nothing when the content view has no loading_layout.
        if (findLoadingLayout() != null) {
            loadingLayout.setOnClickListener(listener);
        }
    }

    protected void setLoadingStatus(LoadingStatus status) {
        showStatus(findLoadingLayout(), status);
    }

    private View findLoadingLayout() {
        // Looked up only once, so a later setContentView won't refresh this cached reference.
        if (loadingLayout == null) {
            loadingLayout = findViewById(R.id.loading_layout);
        }
        return loadingLayout;
    }

    /**
     * GONE hides the layout; LOADING shows the progress, EMPTY the empty text, RETRY the refresh
     * image.
     */
    static void showStatus(View layout, LoadingStatus status) {
        if (layout == null) {
            return;
        }
        // With GONE, every child is also set hidden, so the next visible state starts from a clean
        // layout.
        layout.setVisibility(status == LoadingStatus.GONE ? View.GONE : View.VISIBLE);
        // The layout must contain all three ids, since findViewById returns null for a missing
        // one.
        layout.findViewById(R.id.loading_progress).setVisibility(status == LoadingStatus.LOADING ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.loading_txt_empty).setVisibility(status == LoadingStatus.EMPTY ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.loading_img_refresh).setVisibility(status == LoadingStatus.RETRY ? View.VISIBLE : View.GONE);
    }

    public void dismissDialog(Dialog dialog) {
        // Accepts null, and dialogs that are already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void callPhone(String tel) {
        // ACTION_CALL dials immediately and needs the CALL_PHONE permission; without it,
        // startActivity throws a SecurityException.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
    }
}
