/*
 * Declares the two interfaces a message list uses: a presenter that owns the adapter, paging and
 * item opening, and a view told when data changes.
 */
package com.nortafen.user.message;

import android.support.v4.widget.SwipeRefreshLayout;

import com.nortafen.user.message.model.adapter.BaseMessageAdapter;

public class MessageContract {

    public interface Presenter {

        void setRefreshLayout(SwipeRefreshLayout refreshLayout);

        void reload();

        void loadNextPage();

        void openItem(int position);

        BaseMessageAdapter getAdapter();
        
    }

    public interface DataView{

        void onDataChanged();
    }
}
