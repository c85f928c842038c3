/*
 * Hands the caller's fragment list to a ViewPager, one page per entry in list order.
 */
package com.jalriza.doctortree.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the doctor circle (cards, discussions, doctors).
 */
public class CircleFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public CircleFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list yields zero pages, so the pager has no position to ask getItem for.
		return fragments == null ? 0 : fragments.size();
	}
}
