/*
 * Adds a footer indicator under the list, and a scroll listener that calls setLoadingMore whenever
 * the last row is in view. Two flags drive the footer: canAddMore says more rows exist, and
 * loading says a load is running. setLoadingMore starts a load only when more rows exist, none is
 * running and no pull-down refresh is active. Repeated scroll callbacks therefore trigger
 * onPullUpToRefresh once per load.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and a load-more footer. While setCanAddMore(true) is on,
 * scrolling to the last row shows the footer spinner and calls onPullUpToRefresh once, until
 * finishLoading, onRefreshComplete or setCanAddMore ends the loading.
 */
public class FootLoadingListView extends PullToRefreshBase<ListView> {

    private LinearLayout footerView;
    private boolean canAddMore;
    private boolean loading;

    public FootLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = createIndicator(context, "");
        // Not selectable, so a tap on the footer never reaches the item click listener.
        refreshableView.addFooterView(footerView, null, false);
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this holds once the footer row comes into
                // view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    setLoadingMore();
                }
            }
        });
        // Sets the starting state: canAddMore and loading are both false, so spinner and text are
        // hidden.
        updateFooter();
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        View first = refreshableView.getChildAt(0);
        // Ready when the list has no rows, or its first row sits fully at the top; a negative top
        // means the list is scrolled.
        return first == null || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /**
     * Shows the footer spinner and calls onPullUpToRefresh, as scrolling to the last row does.
     */
    public void setLoadingMore() {
        if (canAddMore && !loading && !refreshing) {
            startLoading();
            if (refreshListener != null) {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    // Shows the footer spinner.
    public void startLoading() {
        // Unlike setLoadingMore, this neither checks canAddMore nor calls the listener.
        loading = true;
        updateFooter();
    }

    public void finishLoading() {
        onRefreshComplete();
    }

    @Override
    public void onRefreshComplete() {
        // Ends either kind of load, hiding both the refresh header and the footer spinner.
        super.onRefreshComplete();
        loading = false;
        updateFooter();
    }

    public void setCanAddMore(boolean canAddMore) {
        this.canAddMore = canAddMore;
        // Resetting loading lets the next scroll to the end start a new load when canAddMore is
        // true.
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        // Child 0 is the spinner and child 1 the text, in the order createIndicator adds them.
        // While idle, the text stays visible only if more rows can be loaded.
        footerView.getChildAt(0).setVisibility(loading ? VISIBLE : GONE);
        TextView text = (TextView) footerView.getChildAt(1);
        text.setVisibility(loading || canAddMore ? VISIBLE : GONE);
        text.setText(loading ? "正在加载..." : "上拉加载更多");
    }
}
