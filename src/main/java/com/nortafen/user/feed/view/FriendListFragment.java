/*
 * Hosts one paged list whose adapter, paging and refresh spinner belong to a presenter chosen in
 * onCreate. onCreateView binds the presenter's adapter, adds a footer showing loading text, hands
 * the SwipeRefreshLayout to the presenter, marks the fragment ready and loads the first page.
 * onActivityCreated wires pull-to-refresh to reload, which resets the presenter and fetches page 1
 * again. Reaching the bottom of the list asks for the next page, and onDataChanged switches the
 * footer to its done text. onCreate must run before onCreateView, because the presenter is used
 * there.
 */
package com.nortafen.user.feed.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.user.friend.FriendContract;
import com.nortafen.user.feed.presenter.FansListPresenter;
import com.nortafen.user.feed.presenter.FriendListPresenter;
import com.nortafen.util.Analytics;

/**
 * Shows one paged list. The "VIEWID" argument chooses the presenter: 1 gives
 * FansListPresenter and 0 gives FriendListPresenter.
 */
public class FriendListFragment extends Fragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, FriendContract.DataView {

    private ListView listView;
    private TextView footerText;
    private FriendContract.Presenter presenter;
    /**
     * Set once the views and the presenter's refresh layout exist. reload does nothing before
     * then, because footerText is not yet bound.
     */
    private boolean ready = false;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // A missing VIEWID reads as 0 and selects the friend list. Values other than 0 or 1 leave
        // presenter unset.
        int viewId = bundle.getInt("VIEWID");

        if (viewId == 1) {
            presenter = new FansListPresenter(getActivity(), this);
            Analytics.trackScreen("個人中心頁-朋友頁-粉絲頁");
        }

        if (viewId == 0) {
            presenter = new FriendListPresenter(getActivity(), this);
            Analytics.trackScreen("個人中心頁-朋友頁-追蹤頁");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview_message);
        // The adapter belongs to the presenter, so the presenter's clear and add calls show up in
        // this list directly.
        listView.setAdapter(presenter.getListAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        View footView = inflater.inflate(R.layout.list_foot, listView, false);
        footView.setOnClickListener(null);
        footerText = (TextView) footView.findViewById(R.id.foot);
        footerText.setText(R.string.isloading);
        // The footer counts in totalItemCount, so onScroll's bottom check passes when the footer
        // is the last visible row.
        listView.addFooterView(footView);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        presenter.setRefreshLayout(refreshLayout);
        ready = true;
        // Loads the first page, and later pages come from onScroll.
        presenter.loadNextPage();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright); //styling
        refreshLayout.setDistanceToTriggerSync(200); //触发下拉刷新的最小距离
        refreshLayout.setProgressBackgroundColor(R.color.colorPrimary); //背景颜色
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    public void reload() {
        if (ready) {
            footerText.setText(R.string.isloading);
            // reset must come first, because it cancels pending requests and sets nextPage back to
            // 1, so the following load asks for page 1.
            presenter.reset();
            presenter.loadNextPage(); // fetch first page
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onDataChanged() {
        // Called after every successful page, so the footer shows the done text even when more
        // pages remain.
        footerText.setText(R.string.foot_done);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 當總項目數大於0，而且目前最後可見項目為列表中之最後一項
        if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1) {
            // 當ListView的底部不低於最後一項的底部時，載入下一頁
            if (view.getBottom() <= view.getChildAt(view.getChildCount() - 1).getBottom()) {
                // Can fire on every scroll event at the bottom. The presenter's loading flag and
                // lastPage check drop the repeated calls.
                presenter.loadNextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        presenter.openItem(index);
    }
}
