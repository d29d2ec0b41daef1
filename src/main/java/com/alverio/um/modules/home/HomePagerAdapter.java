/*
 * Shows a fixed fragment array as pager pages, one page per element.
 */
package com.alverio.um.modules.home;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public HomePagerAdapter(FragmentManager fm, Fragment[] frags) {
        super(fm);
        this.fragments = frags;
    }

    @Override public Fragment getItem(int position) {
        // Modulo wraps larger positions back into the array; below getCount it changes nothing.
        return fragments[position % fragments.length];
    }

    @Override public int getCount() {
        return fragments.length;
    }

    /**
     * Empty body skips the base class detach, so pages leaving view keep their fragments attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // super 没有
    }
}
