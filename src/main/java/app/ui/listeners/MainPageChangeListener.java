/*
 * Reports a screen view to analytics each time the main pager selects a page. Positions zero to
 * three map to the speed test, map and stats, coverage and history names; any other position
 * reports nothing.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * The activity given as the second constructor argument is the one passed with each screen
     * view report.
     */
    private final Activity activity;

    public MainPageChangeListener(MainActivity mainActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            Analytics.INSTANCE.reportScreenView(activity, "speedtest_fragment");
        } else if (position == 1) {
            Analytics.INSTANCE.reportScreenView(activity, "map_and_stats_fragment");
        } else if (position == 2) {
            Analytics.INSTANCE.reportScreenView(activity, "coverage_fragment");
        } else if (position == 3) {
            Analytics.INSTANCE.reportScreenView(activity, "history_fragment");
        }
    }

    /**
     * The interface requires these two callbacks; screen tracking needs only the selected page, so
     * they are empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
