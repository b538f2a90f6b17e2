/*
 * Feeds a ViewPager from fragments added in order, with titles kept in a parallel list. Returning
 * POSITION_NONE for every page makes the pager rebuild all pages on each notifyDataSetChanged,
 * which clearFragments calls after emptying both lists. Because saveState returns null, no page
 * state is kept.
 */
package com.alrebex.hiopennet.contract.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        // Always null, so the pager never gets a title from the titles list.
        return null;
    }

    /**
     * Does not notify; a pager already showing pages needs notifyDataSetChanged after adding.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearFragments() {
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
