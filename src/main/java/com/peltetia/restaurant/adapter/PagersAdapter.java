/*
 * Supplies one fragment per tab to a ViewPager, which asks getCount for the page count and getItem
 * for each page; FragmentStatePagerAdapter keeps only saved state for pages out of view.
 */
package com.peltetia.restaurant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peltetia.restaurant.fragment.discountFragment;
import com.peltetia.restaurant.fragment.expenseFragment;
import com.peltetia.restaurant.fragment.filterFragment;
import com.peltetia.restaurant.fragment.incomFragment;

public class PagersAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    public PagersAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {


        // Positions 0 to 3 map to incomFragment, expenseFragment, discountFragment and
        // filterFragment; any other position yields null, so the tab count passed in must not
        // exceed four.
        switch (position) {
            case 0:
                return new incomFragment();
            case 1:
                return new expenseFragment();
            case 2:
                return new discountFragment();
            case 3:
                return new filterFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
