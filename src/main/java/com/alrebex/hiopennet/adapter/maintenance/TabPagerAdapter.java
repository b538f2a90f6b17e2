/*
 * Supplies a ViewPager's pages from two parallel lists, where each fragment and its tab title
 * share an index; addFragment appends to both together. clear() empties both lists and notifies
 * the pager. Because getItemPosition always reports POSITION_NONE, every existing page is then
 * dropped and rebuilt from the current lists.
 */
package com.alrebex.hiopennet.adapter.maintenance;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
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

    public void clear() {

        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so the pager has no fragment state of its own to
        // restore.
        return null;
    }
}
