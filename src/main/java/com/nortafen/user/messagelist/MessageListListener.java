package com.nortafen.user.messagelist;

/**
 * Reports a load result plus refresh and load-more state to whatever shows the list.
 */
public interface MessageListListener {

    void onResult(int result, Object  resultData);

    void setRefreshing(boolean refreshing);

    void setLoadingMore(boolean loadingMore);
}
