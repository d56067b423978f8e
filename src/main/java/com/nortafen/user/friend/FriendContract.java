package com.nortafen.user.friend;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nortafen.user.friend.list.FriendListAdapter;

/**
 * The contract between the friend screen's view and its retry action.
 */
public class FriendContract {

    public interface FriendView {

        void setRefreshLayout(SwipeRefreshLayout swipeRefreshLayout);

        void selectTab(int index);

        FriendListAdapter getListAdapter();
        void showContent();
        void hideContent();
    }

    /**
     * Called when the user asks to retry a failed load.
     */
    public interface RetryListener {
        void onRetry();
    }

}
