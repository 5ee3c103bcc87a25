package cn.lightsky.infiniteindicator;

import android.support.v4.view.ViewPager;
import android.view.Gravity;

/**
 * Part of the InfiniteIndicator replacement: the banner's settings, made by the builder
 * IndicatorConfiguration.a.
 */
public class IndicatorConfiguration {

    /** where the page dots sit */
    public enum IndicatorPosition {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    ViewBinder binder;
    boolean loop;
    ViewPager.OnPageChangeListener pageListener;
    d clickListener;
    int direction = 1;
    IndicatorPosition position = IndicatorPosition.Center_Bottom;

    /** builder */
    public static class a {

        private final IndicatorConfiguration configuration = new IndicatorConfiguration();

        /** the page view binder */
        public a a(ViewBinder binder) {
            configuration.binder = binder;
            return this;
        }

        /** true: the pages loop endlessly */
        public a c(boolean loop) {
            configuration.loop = loop;
            return this;
        }

        /** the page change listener, given the page's index in the list */
        public a a(ViewPager.OnPageChangeListener listener) {
            configuration.pageListener = listener;
            return this;
        }

        /** the tap listener for pages made without one */
        public a a(d listener) {
            configuration.clickListener = listener;
            return this;
        }

        /** auto-scroll direction: 1 to the next page, 0 to the previous one */
        public a a(int direction) {
            configuration.direction = direction;
            return this;
        }

        /** where the page dots sit */
        public a a(IndicatorPosition position) {
            configuration.position = position;
            return this;
        }

        /** build */
        public IndicatorConfiguration a() {
            return configuration;
        }
    }
}
