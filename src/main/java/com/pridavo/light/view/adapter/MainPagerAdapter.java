/*
 * Supplies a two-page pager. Each page title comes from a string resource, and each page is the
 * fragment at the same index in the array the caller passes in.
 */
package com.pridavo.light.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridavo.light.R;
import com.pridavo.light.fragment.BaseFragment;

public class MainPagerAdapter extends FragmentPagerAdapter{

    private int[] titleResIds = {R.string.wifi, R.string.tool_box};
    private BaseFragment[] fragments;
    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context, BaseFragment[] fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so the fragment array must hold at least two
        // entries, in the same order as the titles.
        return titleResIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleResIds[position]);
    }

}
