/*
 * Shows a swipeable first-run guide of three full-page images with a row of dots marking the
 * current page. onCreate must run initViewPager before initDots, because initPages, called inside
 * initViewPager, fills guideImages, whose length sizes both pages and dots. Selecting a page shows
 * the start button only on the last page and moves the dot highlight. Tapping the start button
 * records the guide as seen and opens MainActivity.
 */
package com.dalsabex.laundry.client.launcher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.GuidePrefs;
import com.dalsabex.laundry.client.launcher.adapter.GuidePagerAdapter;
import com.dalsabex.laundry.client.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
    private ImageView startButton;

    // 定义一个ArrayList来存放View
    private List<View> pageViews;

    // 引导图片资源
    private int[] guideImages;

    // 底部小点图片
    private ImageView[] dots;

    // 底部小点图片的父容器
    private LinearLayout dotContainer;

    // 记录当前选中位置
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_act);

        // 初始化ViewPager
        initViewPager();

        // 初始化底部小点
        initDots();
    }

    private void initViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        startButton = (ImageView) findViewById(R.id.promptly_experience);
        initPages();
        // 设置适配器
        viewPager.setAdapter(new GuidePagerAdapter(
                this, pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当页面滑动到最后一页的时候startButton显示，否则不显示
                if (position == (guideImages.length - 1)) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
                selectDot(position); // 选中交互小点
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }
        });
        // Marks the guide as seen so LauncherActivity's next start goes straight to MainActivity,
        // then finishes so Back does not return here.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 设置是否是第一次进入
                GuidePrefs.setGuideSeen(GuideActivity.this, true);
                // 跳转到首页
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * 初始化各个引导页
     */
    private void initPages() {
        // 初始化引导图片列表
        guideImages = new int[]{R.drawable.launcher_img_guide_1,
                R.drawable.launcher_img_guide_2, R.drawable.launcher_img_guide_3};

        pageViews = new ArrayList<View>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(GuideActivity.this);
            iv.setBackgroundResource(guideImages[i]);
            pageViews.add(iv);
        }
    }

    private void initDots() {
        // 获得存放小点图片的父容器
        dotContainer = (LinearLayout) findViewById(R.id.dot_container);
        // 初始化装小点图片的数组
        dots = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            dots[i] = new ImageView(GuideActivity.this);
            // 设置宽高
            dots[i].setLayoutParams(new ViewGroup.LayoutParams(22, 22));
            dots[i].setId(i);
            dots[i].setBackgroundResource(R.drawable.guide_dot_icon);
            dots[i].setPadding(0, 0, 0, 0);
            dots[i].setEnabled(false);// 都设为灰色 Enable 为false
            // 将小点间距变大
            View view = new View(GuideActivity.this);
            // ViewGroup.LayoutParams take pixels, so dots are 22 px and spacers 20 px at any
            // density; a spacer follows every dot, the last too, so three images give six
            // children.
            view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            dotContainer.addView(dots[i]);
            dotContainer.addView(view);
        }
        // currentPage, the highlighted dot's index, starts at 0 and dot 0 is highlighted directly,
        // because selectDot returns early for the page already current.
        currentPage = 0;
        dots[currentPage].setBackgroundResource(R.drawable.guide_dot_icon_selected);
    }

    /**
     * 选中集合中第position位
     *
     * @param positon
     */
    private void selectDot(int positon) {
        // Out-of-range positions and the current page are ignored; otherwise every dot is redrawn,
        // e.g. selecting 2 highlights dots[2] and resets dots[0] and dots[1].
        if ((positon < 0 || positon > guideImages.length - 1)
                || currentPage == positon) {
            return;
        }
        currentPage = positon;
        for (int i = 0; i < guideImages.length; i++) {
            if (i == currentPage) {
                dots[i].setBackgroundResource(R.drawable.guide_dot_icon_selected);
            } else {
                dots[i].setBackgroundResource(R.drawable.guide_dot_icon);
            }
        }
    }

}
