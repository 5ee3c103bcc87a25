/*
 * Lays out a hidden header above the child view the subclass creates, which gets all the remaining
 * height. onInterceptTouchEvent records where each touch starts. It takes over the gesture once
 * the touch moves down past the touch slop, provided the child is at its top and no refresh is
 * running. onTouchEvent then starts the refresh if the finger lifts still past that distance. The
 * refreshing flag blocks another pull until onRefreshComplete.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a refreshable view under a refresh header. Pulling down while the view is at its top and
 * letting go shows the header and calls onPullDownToRefresh; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 下拉刷新和上拉加载更多的回调
     */
    public interface OnRefreshListener2<T extends View> {
        void onPullDownToRefresh(PullToRefreshBase<T> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<T> refreshView);
    }

    /**
     * Created inside the superclass constructor, so subclass fields aren't initialized yet when
     * createRefreshableView runs.
     */
    protected T refreshableView;
    protected OnRefreshListener2<T> refreshListener;
    /**
     * Shared with subclasses, so a footer load can wait while a pull-down refresh runs.
     */
    protected boolean refreshing;
    private View headerView;
    private float downY;
    private int touchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The smallest move, in pixels, that counts as a drag, so a tap or a small jitter doesn't
        // start a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createIndicator(context, "正在刷新...");
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context);
        // Height 0 with weight 1 lets the child fill whatever space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context);

    // Whether the refreshable view is scrolled to its top, so a pull down means refresh.
    protected abstract boolean isReadyForPull();

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /**
     * Shows the header and calls onPullDownToRefresh, as a pull down does.
     */
    public void setRefreshing() {
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every gesture begins with ACTION_DOWN, so downY always belongs to the current touch.
            downY = ev.getY();
        }
        // Returning true sends the rest of the gesture to onTouchEvent. With a slop of 16 px, for
        // example, a move 20 px below the down point is taken over.
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
                && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > touchSlop) {
            setRefreshing();
        }
        // Consumes every event it receives, since an intercepted gesture now belongs to this
        // layout.
        return true;
    }

    // A spinner beside a text, used for the header and the footer.
    protected static LinearLayout createIndicator(Context context, String text) {
        LinearLayout indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(context);
        // 10 dp converted to pixels, for example 20 px at density 2.0.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        indicator.addView(textView);
        return indicator;
    }
}
