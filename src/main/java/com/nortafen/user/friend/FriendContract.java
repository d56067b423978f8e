package com.nortafen.user.friend;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nortafen.user.friend.list.FriendListAdapter;

/**
 * Pairs each friend tab's presenter with its view.
 */
public class FriendContract {

    public interface Presenter {

        void setRefreshLayout(SwipeRefreshLayout swipeRefreshLayout);

        void openItem(int position);

        FriendListAdapter getListAdapter();
        void reset();
        void loadNextPage();
    }

    /**
     * Told after each page that loads.
     */
    public interface DataView {
        void onDataChanged();
    }

}
