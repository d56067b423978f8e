package com.nortafen.user.mytopic;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nortafen.user.adapter.BaseCardAdapter;

/**
 * Groups the view contracts used by the my-topic pages.
 */
public class MyTopicContracts {
    public interface MyTopicView {
        void showLoading();

        void setRefreshLayout(SwipeRefreshLayout layout);

        void hideLoading();

        BaseCardAdapter getListAdapter();

    }

    /**
     * A page that a parent container shows and hides as a whole, as MyTopicTabPage does.
     */
    public interface TabView {
        void showPage();

        void hidePage();
    }
}
