package com.nortafen.user.mytopic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nortafen.R;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.user.adapter.TopicPagerAdapter;
import com.nortafen.user.messagelist.MyTopicListFragment;
import com.nortafen.user.view.TopicSelectListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;

/**
 * Three MyTopicListFragment tabs: collect, member write and draft. init must run before
 * setupViews, which fills the adapter created there. setupViews must run before show or
 * hide, which use rootView.
 */
public class MyTopicTabPage implements ChildPage {
    public final int PAGE_COUNT = 3;
    private Fragment fragment;
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TopicPagerAdapter pagerAdapter;
    private int[] titleResIds = {
            R.string.collect,
            R.string.member_write,
            R.string.draft
    };
    private PageListener listener;

    public void init(Bundle savedInstanceState, Fragment fragment) {
        this.fragment = fragment;
        pagerAdapter = new TopicPagerAdapter(fragment.getChildFragmentManager());

        Analytics.trackScreen("個人中心頁-訊息頁-話題頁");
    }

    public void setupViews(View root, int containerId, ViewGroup container) {

        rootView = root.findViewById(containerId);

        viewPager = ((ViewPager) rootView.findViewById(R.id.viewpager_mytopic));
        tabLayout = ((TabLayout) rootView.findViewById(R.id.tabs__mytopic));

        // Index i goes into "VIEWID" and also picks the tab title, so PAGE_COUNT must not exceed
        // the length of titleResIds.
        for (int i = 0; i < PAGE_COUNT; i++) {
            MyTopicListFragment page = new MyTopicListFragment();
            Bundle args = new Bundle();
            args.putInt("VIEWID", i);
            page.setArguments(args);
            pagerAdapter.addFragment(page, fragment.getString(titleResIds[i]));
            // Only the collect and member-write pages open topics
            if (i == 0 || i == 1) {
                page.setListener(cardListener);
            }

        }
        // A limit equal to the page count keeps all three fragments alive, so show can reload
        // each one.
        viewPager.setOffscreenPageLimit(PAGE_COUNT);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }


    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        // Every page reloads each time the tab is shown. getItem(i) returns the fragment added at index
        // i, and getCount() returns the count.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((MyTopicListFragment) pagerAdapter.getItem(i)).reload();
        }

    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Passes the chosen topic to the page listener with code 0. setListener must be called before
     * a topic can be selected.
     */
    private TopicSelectListener cardListener = new TopicSelectListener() {
        @Override
        public void onTopicSelected(ArticleDetail topic) {
            listener.onPageEvent(MyTopicTabPage.this, 0, topic);
        }
    };
}
