package com.nortafen.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are parallel lists matched by index. addFragment keeps them the same length.
 */
public class TopicPagerAdapter extends q {


    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public TopicPagerAdapter(o fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment,String title){
        fragments.add(fragment);
        titles.add(title);
    }
    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence b(int position) {
        return titles.get(position);
    }

}
