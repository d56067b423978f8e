package com.nortafen.topic.main.home;

import android.widget.ListView;

/**
 * MVP interface between the topic list view and TopicListPresenter
 */
public interface TopicListContract {
    /**
     * Implemented by the screen that holds the two lists. After each load the presenter passes it
     * each list's measured height through the height setters.
     */
    interface ViewContract  {
        ListView getFirstListView();
        void setFirstListHeight(int height);
        ListView getSecondListView();
        void setSecondListHeight(int height);
        void showLoading();
        void hideLoading();
        void onLoadFinished();
    }
}
