/*
 * Hosts the two friend tabs as a child page. init creates a FriendTabAdapter on the fragment's
 * child fragment manager and reports the screen through Analytics.trackScreen. bindView then fills
 * that adapter with one FriendListFragment per title and wires it to the ViewPager and TabLayout.
 * init must run before bindView, because bindView reads both tabAdapter and fragment. show makes
 * the page visible and asks every tab to reload; hide only hides it.
 */
package com.nortafen.user.friend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nortafen.R;
import com.nortafen.user.friend.list.FriendTabAdapter;
import com.nortafen.user.feed.view.FriendListFragment;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;

public class FriendTabsView implements ChildPage {

    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Fragment fragment;
    private FriendTabAdapter tabAdapter;
    private ChildPage.PageListener callback;
    /**
     * Indexed by tab position, so tabTitles[i] titles the fragment built with VIEWID i; its length
     * must stay equal to tabCount.
     */
    private int[] tabTitles = new int[]{
            R.string.i_follow,
            R.string.follow_me
    };

    public final int tabCount = 2;

    public FriendTabsView(){}

    public void init(Bundle args, Fragment fragment) {
        this.fragment = fragment;
        FragmentManager fragmentManager = this.fragment.getChildFragmentManager();
        tabAdapter = new FriendTabAdapter(fragmentManager);

        Analytics.trackScreen("個人中心頁-朋友頁");
    }

    public void bindView(View container, int viewId, ViewGroup parent) {
        rootView = container.findViewById(viewId);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_friend);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_friend);

        // Each call appends tabCount more tabs to the adapter, so a second call to bindView would
        // leave four tabs.
        for (int i = 0; i < tabCount; i++) {
            FriendListFragment listFragment = new FriendListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("VIEWID", i);
            listFragment.setArguments(bundle);
            tabAdapter.addTab(listFragment, fragment.getString(tabTitles[i]));
        }
        // preload friend lists
        viewPager.setOffscreenPageLimit(tabCount);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setListener(PageListener callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        // reload all tabs
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            ((FriendListFragment) tabAdapter.getItem(i)).reload();
        }
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
