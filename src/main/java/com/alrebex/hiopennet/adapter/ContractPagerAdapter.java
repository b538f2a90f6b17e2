/*
 * Feeds a pager with a fixed five pages, each a WelcomeFragment built from its position and the
 * same ContractList, whatever that list holds.
 */
package com.alrebex.hiopennet.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alrebex.hiopennet.contractdetail.WelcomeFragment;
import com.alrebex.hiopennet.model.output.ContractList;

public class ContractPagerAdapter extends FragmentPagerAdapter {

	private ContractList contracts;

	public ContractPagerAdapter(FragmentManager fm,
								ContractList contracts) {
		super(fm);
		this.contracts = contracts;
	}

	// page fragment for the given position
	@Override
	public Fragment getItem(int position) {
		return WelcomeFragment.newInstance(position, contracts);
	}

	// number of pages
	@Override
	public int getCount() {
		// The count does not depend on contracts.
		return 5;
	}

}
