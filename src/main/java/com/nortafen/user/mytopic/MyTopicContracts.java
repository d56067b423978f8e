package com.nortafen.user.mytopic;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nortafen.user.adapter.BaseCardAdapter;

/**
 * Groups the view contracts used by the my-topic pages.
 */
public class MyTopicContracts {
    public interface Presenter {
        void reset();

        void setRefreshLayout(SwipeRefreshLayout layout);

        void loadNextPage();

        BaseCardAdapter getListAdapter();

    }

    /**
     * The list a presenter fills: told when a page has loaded, and asked to confirm a delete.
     */
    public interface DataView {
        void onDataChanged();

        void confirmDelete();
    }
}
