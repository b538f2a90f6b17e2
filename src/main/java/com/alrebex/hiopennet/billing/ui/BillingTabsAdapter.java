/*
 * Holds fragments and their titles for a tab pager in two parallel lists. addFragment appends to
 * both at once so indexes stay aligned for getItem and getPageTitle. reset empties both and
 * notifies the pager.
 */
package com.alrebex.hiopennet.billing.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BillingTabsAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public BillingTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Along with getItemPosition returning POSITION_NONE, this makes the pager drop all current
     * pages.
     */
    public void reset() {
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Makes the pager recreate every page when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so fragments are not restored from saved state.
        return null;
    }
}
