/*
 * Serves pre-built page fragments and their tab titles from two parallel lists filled by
 * addFragment, with each index pairing a fragment with its title.
 */
package com.nortafen.topic.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the fragment for each page showing the topic category
 */
public class TopicPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public TopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Fragments and titles must be added in the same order, since getItem and getPageTitle read
     * the same index from each list.
     */
    public void addFragment(Fragment fragment, String title)    {
        fragments.add(fragment);
        titles.add(title);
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
        return titles.get(position);
    }
}
