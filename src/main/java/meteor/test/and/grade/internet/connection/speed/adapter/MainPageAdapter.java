/*
 * Serves each page's fragment and title to a ViewPager by position.
 */
package meteor.test.and.grade.internet.connection.speed.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.screen.page.ScreenPage;

/**
 * The main screen's pages, in tab order, each under its title.
 */
public class MainPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<ScreenPage> pages;

    public MainPageAdapter(FragmentManager fragmentManager, ArrayList<ScreenPage> pages) {
        super(fragmentManager);
        // The list is kept by reference, not copied, and positions index it directly, so a
        // position out of range throws.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return pages.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
