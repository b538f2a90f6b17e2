/*
 * Feeds a ViewPager with fragments and tab titles kept in two parallel lists. addFragment adds to
 * both lists and clear empties both.
 */
package com.alrebex.hiopennet.adapter2;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagerFragmentAdapter(FragmentManager fm) {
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

    /**
     * Sends no change notice itself; fragment and title share one index, which getItem and
     * getPageTitle both rely on.
     */
    public void addFragment(Fragment fragment, String tabTitle) {
        fragments.add(fragment);
        titles.add(tabTitle);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
        // With POSITION_NONE from getItemPosition, this notice makes the pager drop every page it
        // currently holds.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Hands the pager no saved state, so no fragment state from this adapter comes back on
        // restore.
        return null;
    }
}
