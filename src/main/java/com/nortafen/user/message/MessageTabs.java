/*
 * Builds a pager of three message list fragments with a tab strip, and passes topics selected on
 * the third page to a page listener. init makes the pager adapter from the host fragment's child
 * fragment manager. bindView then creates and adds the pages and connects the tabs. show makes the
 * root visible and reloads every page, and hide only hides the root. setListener must run before
 * the third page reports a selected topic.
 */
package com.nortafen.user.message;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nortafen.R;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.user.message.model.adapter.MessageTabAdapter;
import com.nortafen.user.message.view.MessageListFragment;
import com.nortafen.user.view.TopicSelectListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;

/**
 * Shows three message tabs in a ViewPager inside a host fragment. init must run before bindView.
 */
public class MessageTabs implements ChildPage {

    public final int tabCount = 3;

    private int[] titleIds = {
            R.string.private_message_title,
            R.string.official_message_title,
            R.string.article_reply_title
    };

    private View rootView;

    private MessageTabAdapter pagerAdapter;

    private PageListener listener;

    private Fragment fragment;

    private TopicSelectListener callback = new TopicSelectListener() {

        @Override
        public void onTopicSelected(ArticleDetail detail) {
            // Sends event code 0 with the fetched article; listener must already be set through
            // setListener.
            listener.onPageEvent(MessageTabs.this, 0, detail);
        }
    };

    private ViewPager viewPager;

    private TabLayout tabLayout;

    public void init(Bundle savedInstanceState, Fragment fragment) {

        this.fragment = fragment;

        pagerAdapter = new MessageTabAdapter(fragment.getChildFragmentManager());

        Analytics.trackScreen("個人中心頁-訊息頁");
    }

    public void bindView(View root, int layoutId, ViewGroup container) {

        rootView = root.findViewById(layoutId);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        for (int i = 0; i < tabCount; i++) {

            MessageListFragment fragment = new MessageListFragment();

            Bundle bundle = new Bundle();

            // Each page gets its index under "VIEWID", in the same order as titleIds.
            bundle.putInt("VIEWID", i);


            fragment.setArguments(bundle);

            pagerAdapter.addFragment(fragment, this.fragment.getString(titleIds[i]));

            // Only the page at index 2, titled from article_reply_title, reports selected topics
            // through callback.
            if (i == 2)
                fragment.setTopicListener(callback);
        }

        // An offscreen limit equal to the page count keeps all three pages alive, so switching
        // tabs does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(tabCount);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    public void setListener(PageListener listener) {

        this.listener = listener;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);

        // The cast holds because bindView adds only MessageListFragment pages; show reloads all of
        // them each time the tab group becomes visible.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            MessageListFragment fragment = (MessageListFragment) pagerAdapter.getItem(i);

            fragment.reloadData();

        }
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
