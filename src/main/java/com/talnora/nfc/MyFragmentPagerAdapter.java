/*
 * Supplies two pages for a pager: position 1 creates a new WriteFragment and any other position
 * creates a new ReadFragment. The page count is the length of mTitles, which holds two empty
 * titles, so the count and the titles change together.
 */
package com.talnora.nfc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talnora.nfc.fragment.ReadFragment;
import com.talnora.nfc.fragment.WriteFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles = new String[]{
            "",
            "",
    };

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 1){
            return new WriteFragment();
        }else {
            return new ReadFragment();
        }
    }


    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
