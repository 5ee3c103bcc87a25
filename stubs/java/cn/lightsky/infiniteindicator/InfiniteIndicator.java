package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the InfiniteIndicator banner library (no registry serves it): a looping
 * ViewPager (child 0) with one page per item, made by the configuration's ViewBinder, page dots,
 * tap reports with the page's index, and auto-scroll started by b() and stopped by c().
 */
public class InfiniteIndicator extends FrameLayout {

    private static final long INTERVAL_MS = 3000;
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<View> recycled = new ArrayDeque<>();
    private IndicatorConfiguration configuration;
    private List<e> pages = new ArrayList<>();

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter().getCount();
            int step = configuration.direction == 0 ? -1 : 1;
            pager.setCurrentItem((pager.getCurrentItem() + step + count) % count, true);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (configuration.pageListener != null) {
                    configuration.pageListener.onPageScrolled(position % pages.size(), positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                showDot(position % pages.size());
                if (configuration.pageListener != null) {
                    configuration.pageListener.onPageSelected(position % pages.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (configuration.pageListener != null) {
                    configuration.pageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** sets the configuration; call before a(list) */
    public void a(IndicatorConfiguration configuration) {
        this.configuration = configuration;
        ((LayoutParams) dots.getLayoutParams()).gravity = configuration.position.gravity;
    }

    /** shows these pages, from the first */
    public void a(List<e> list) {
        pages = new ArrayList<>(list);
        recycled.clear();
        dots.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.WHITE);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dotView, params);
        }
        pager.setAdapter(new PageAdapter());
        boolean looping = configuration.loop && pages.size() > 1;
        pager.setCurrentItem(looping ? pages.size() * (LOOP_ROUNDS / 2) : 0, false);
        showDot(0);
    }

    /** starts the auto-scroll */
    public void b() {
        handler.removeCallbacks(scroll);
        if (pages.size() > 1) {
            handler.postDelayed(scroll, INTERVAL_MS);
        }
    }

    /** stops the auto-scroll */
    public void c() {
        handler.removeCallbacks(scroll);
    }

    private void showDot(int index) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return configuration.loop && pages.size() > 1 ? pages.size() * LOOP_ROUNDS : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pages.size();
            final e page = pages.get(index);
            View view = configuration.binder.bindView(getContext(), index, page, recycled.poll());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d listener = page.listener != null ? page.listener : configuration.clickListener;
                    if (listener != null) {
                        listener.a(index, page);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycled.add((View) object);
        }
    }
}
