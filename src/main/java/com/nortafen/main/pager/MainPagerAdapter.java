/*
 * Supplies the five pages of the main pager and keeps a reference to each page's fragment so other
 * code can reach them. Each fragment is created lazily on first request, or taken over in
 * instantiateItem when the fragment manager restores it. In both paths it is handed the activity
 * callback and, for the user page, the listener below. handleBack routes a back press to the
 * fragment for a page index, so it relies on that page having been created first.
 */
package com.nortafen.main.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.nortafen.home.HomeFragment;
import com.nortafen.main.MainActivity;
import com.nortafen.market.MarketFragment;
import com.nortafen.search.SearchFragment;
import com.nortafen.topic.TopicHomeFragment;
import com.nortafen.user.UserFragment;

/**
 * Custom PagerAdapter that supplies the pages of the main ViewPager.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private HomeFragment homeFragment;
    private TopicHomeFragment topicFragment;
    private MarketFragment marketFragment;
    private SearchFragment searchFragment;
    private UserFragment userFragment;
    private MainActivity.VisibilityListener tabCallback;
    private final FragmentManager fragmentManager;
    /**
     * Used by userListener to jump to the Topics page.
     */
    private ViewPager viewPager;
    // The user page's request for the Topics tab jumps to page 1 and scrolls the topic fragment to 0, 0. This
    // uses topicFragment, which stays null until page 1 has been created.
    private final UserFragment.UserFragmentListener userListener = new UserFragment.UserFragmentListener() {
        @Override
        public void onTopicsTabRequested() {
            viewPager.setCurrentItem(1);
            topicFragment.scrollMain(0, 0);
        }
    };

    public MainPagerAdapter(FragmentManager fm, ViewPager pager, MainActivity.VisibilityListener callback) {
        super(fm);
        fragmentManager = fm;
        tabCallback = callback;
        viewPager = pager;
    }

    /**
     * Returns null until page 1 has been created or restored.
     */
    public TopicHomeFragment getTopicFragment() {
        return topicFragment;
    }

    /**
     * Returns null until page 3 has been created or restored.
     */
    public SearchFragment getSearchFragment() {
        return searchFragment;
    }

    @Override
    public Fragment getItem(int i) {
        // Stays null for any index outside 0 to 4, which getCount never asks for.
        Fragment fragment = null;

        // Each null check keeps a single instance per page, so a repeated call for the same index
        // returns the cached fragment with its callbacks already set.
        switch (i) {
            case 0:
                // HomeFragment
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    homeFragment.setActivityListener(tabCallback);
                }
                fragment = homeFragment;
                break;
            case 1:
                // TopicFragment
                if (topicFragment == null) {
                    topicFragment = new TopicHomeFragment();
                    topicFragment.setHost(tabCallback);
                }
                fragment = topicFragment;
                break;
            case 2:
                // MarketFragment
                if (marketFragment == null) {
                    marketFragment = new MarketFragment();
                }
                fragment = marketFragment;
                break;
            case 3:
                // Search
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    searchFragment.setActivityCallback(tabCallback);
                }
                fragment = searchFragment;
                break;
            case 4:
                // User Fragment
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    userFragment.setMainActivityCallback(tabCallback);
                    userFragment.setUserListener(userListener);
                }
                fragment = userFragment;
                break;
        }

        return fragment;
    }

    /**
     * A page that the fragment manager restored (after a rotation or a process restore) comes back
     * here without getItem, so it is cached and given its callbacks here too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses an existing fragment or calls getItem for a new one, so the
        // matching branch below may repeat setup that getItem already did.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
            homeFragment.setActivityListener(tabCallback);
        } else if (fragment instanceof TopicHomeFragment) {
            topicFragment = (TopicHomeFragment) fragment;
            topicFragment.setHost(tabCallback);
        } else if (fragment instanceof MarketFragment) {
            marketFragment = (MarketFragment) fragment;
        } else if (fragment instanceof SearchFragment) {
            searchFragment = (SearchFragment) fragment;
            searchFragment.setActivityCallback(tabCallback);
        } else if (fragment instanceof UserFragment) {
            userFragment = (UserFragment) fragment;
            userFragment.setMainActivityCallback(tabCallback);
            userFragment.setUserListener(userListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at five, matching cases 0 to 4 in getItem and handleBack.
        return 5;
    }

    /**
     * Takes a page index and calls the back method of that page's fragment. The field for that
     * index must be non-null, so the page must have been created or restored.
     */
    public void handleBack(int i) {
        switch (i) {
            case 0:
                homeFragment.onBackPressed();
                break;
            case 1:
                topicFragment.handleBack();
                break;
            case 2:
                marketFragment.handleBack();
                break;
            case 3:
                searchFragment.onBackPressed();
                break;
            case 4:
                userFragment.goBack();
                break;
        }
    }
}
