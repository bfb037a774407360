/*
 * Builds a distributor screen's tabs from one BrochureItem: brochures at position 0, stores at
 * position 1 and a store map at position 2. The page count and the page titles come from
 * tabTitles. Every tab is created from the distributor's fields, chiefly its id.
 */
package de.sollazo.SollazoAndroid.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.sollazo.SollazoAndroid.fragments.MapFragment;
import de.sollazo.SollazoAndroid.fragments.StoresInfoFragment;
import de.sollazo.SollazoAndroid.fragments.ViewListFragment;
import de.sollazo.SollazoAndroid.my_classes.BrochureItem;

public class TabPageDistributorAdapter extends FragmentStatePagerAdapter {

    private String[] tabTitles;
    private BrochureItem brochureItem;

    public TabPageDistributorAdapter(FragmentManager fragmentManager, String[] tabTitles, BrochureItem brochureItem) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabTitles = tabTitles;
        this.brochureItem = brochureItem;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                // Brochures Fragment
                boolean noData = true;
                // The extras are passed in a fixed order: distributor id, distributor name, URL,
                // main category id and category.
                String[] extras = new String[]{brochureItem.getDistributorId(), brochureItem.getDistributorName(), brochureItem.getUrl(), brochureItem.getMainCategoryId(), brochureItem.getCategory()};

                // The brochures tab always opens with noData set to true.
                return ViewListFragment.newInstance(ViewListFragment.AdFeed.DISTRIBUTOR_BROCHURES, extras, noData);

            case 1:
                // Stores Info Fragment
                return StoresInfoFragment.newInstance(brochureItem, false);

            case 2:
                // Map Fragment
                String action = "storesDistributorMap";
                // The map is limited to stores of this single distributor id.
                String[] distributorIds = new String[]{brochureItem.getDistributorId()};

                return MapFragment.newInstance(action, distributorIds);

            default:
                throw new IllegalArgumentException("Unexpected Fragment by type position: " + position);

        }

    }

    @Override
    public int getCount() {
        // More than three titles makes the pager ask for a position that reaches the throw in
        // getItem.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
