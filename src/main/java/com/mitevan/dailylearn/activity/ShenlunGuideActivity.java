/*
 * A one-time guide: three full-image pages in a ViewPager, with a matching row of indicator views.
 * onCreate builds the pages and indicators before attaching the adapter. The page-change listener
 * keeps the selected indicator in step with the pager and calls finish() when the last position is
 * reached. The isFirst flag is cleared in storePrefs during onCreate, so it is cleared even if the
 * user leaves before the end. Lifecycle hooks report to Umeng analytics and the NBS state monitor.
 */
package com.mitevan.dailylearn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShenlunGuideActivity extends Activity {

    private ViewPager viewPager;
    private List<View> pages;
    private LinearLayout dotsLayout;

    /**
     * Every page inflates the same item layout with no parent and differs only in its image
     * resource. The pager adapter attaches it later.
     */
    private View createPageView(int resId) {
        @SuppressLint("InflateParams") LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.shenlun_guide_item, null);
        ImageView imageBg = (ImageView) view.findViewById(R.id.iguide_img);
        imageBg.setImageResource(resId);
        return view;
    }


    /**
     * The indicator count comes from pages.size(), so adding a drawable to this array also adds an
     * indicator. With the three entries shown, the final page appears only as finish() runs.
     */
    private void initPages() {
        pages = new ArrayList<>();
        int[] imgResIds = new int[]{R.drawable.shenlun_guide_1, R.drawable.shenlun_guide_2, R.drawable.shenlun_guide_null};
        for (int imgResId : imgResIds) {
            pages.add(createPageView(imgResId));
        }
        addDots(pages.size());
    }

    /**
     * Serves the prebuilt views without creating new ones. instantiateItem attaches the cached
     * view and returns it as the page key, so the identity check in isViewFromObject matches it.
     * destroyItem detaches the view but keeps it in the list for reuse.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }


    private View createDotView() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shenlun_guide_dot, null);
        return view;
    }


    /**
     * The last slot uses the shenlun_guide_go layout instead of a dot, so a size of 3 gives dot,
     * dot, go. Child i corresponds to page i. At least one child must exist before child 0 is
     * selected.
     */
    private void addDots(int size) {
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                dotsLayout.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.shenlun_guide_go,
                        null));
            } else {
                dotsLayout.addView(createDotView());
            }
        }
        // 默认选中第一页
        dotsLayout.getChildAt(0).setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenlun_guide);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);

        initPages();
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator is selected at a time: the one whose index equals the new
                // page position.
                for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                    if (i == position) {
                        dotsLayout.getChildAt(i).setSelected(true);
                    } else {
                        dotsLayout.getChildAt(i).setSelected(false);
                    }
                }
                // The child count equals the page count, so with three pages reaching position 2
                // closes the guide.
                if (position == dotsLayout.getChildCount() - 1) {
                    finish();
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 记录引导页已显示过
        SharedPreferences.Editor editor = DailyLearnApp.storePrefs.edit();
        // commit() writes the preference synchronously before onCreate continues.
        editor.putBoolean("isFirst", false);
        editor.commit();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShenlunGuideActivity");
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShenlunGuideActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop report activity start and stop to the NBS monitor as a pair.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
