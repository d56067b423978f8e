package com.nortafen.user.messagelist;

/**
 * Reports a row's delete tap and its swipe state to whatever drives the list.
 */
public interface SwipeRowListener {

    void onDeleteClicked(int position, Object  item);

    void setSwiping(boolean swiping);

    void setPendingClose(boolean pendingClose);
}
