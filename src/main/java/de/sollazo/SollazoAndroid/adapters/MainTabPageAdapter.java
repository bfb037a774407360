/*
 * Builds the main screen's pager tabs: position 0 is the distributor list, and positions 1 to 3
 * are the home, nearby and favorites ad feeds. A fragment gets noData true only when its position
 * equals showPage. For example, showPage 2 gives the nearby feed true and the other three tabs
 * false.
 */
package de.sollazo.SollazoAndroid.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.sollazo.SollazoAndroid.fragments.DistributorListFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;

public class MainTabPageAdapter extends FragmentStatePagerAdapter {
    public final static String CLASS_NAME = "MainTabPageAdapter";

    private int tabsNumber;
    private int showPage;

    public MainTabPageAdapter(FragmentManager fragmentManager, int tabsNumber, int showPage) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabsNumber = tabsNumber;
        this.showPage = showPage;
    }

    @Override
    public Fragment getItem(int position) {

        boolean noData;
        if (position == showPage) {
            noData = true;
        } else {
            noData = false;
        }

        switch (position) {

            case 0:
                return DistributorListFragment.newInstance(noData, null);

            case 1:
                return ViewListFragment.newInstance(ViewListFragment.AdFeed.HOME, noData);

            case 2:
                return ViewListFragment.newInstance(ViewListFragment.AdFeed.NEARBY, noData);

            case 3:
                return ViewListFragment.newInstance(ViewListFragment.AdFeed.FAVORITES, noData);

            default:
                // Only positions 0 to 3 have a tab, so tabsNumber must be at most 4, or the pager
                // reaches this throw.
                throw new IllegalArgumentException("Unexpected Fragment position: " + position);
        }

    }

    @Override
    public int getCount() {
        return tabsNumber;
    }

}
