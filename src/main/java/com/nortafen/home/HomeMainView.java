/*
 * Home list page: it owns the presenter that loads articles, binds the ListView and
 * pull-to-refresh layout, and turns scroll position into next-page loads. init must run before
 * bindView, because bindView uses the inflater and presenter that init creates, and init also
 * starts the first request. onScroll recomputes the shared flags atBottom and canLoadMore on every
 * scroll, and onScrollStateChanged acts on them once the list goes idle or flings. Article clicks
 * coming from the presenter are passed on to the page listener as action 1.
 */
package com.nortafen.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.home.content.HomeContentPresenter;
import com.nortafen.home.model.HomeArticle;
import com.nortafen.util.ChildPage;

public class HomeMainView implements AbsListView.OnScrollListener, HomeContentPresenter.OnArticleClickListener, ChildPage {
    public HomeContentPresenter presenter;
    public SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private Fragment fragment;
    private boolean isLoading = false;
    private boolean canLoadMore = false;
    /**
     * True only when the last child's bottom edge matches the list's bottom; recomputed on every
     * onScroll.
     */
    private boolean atBottom;
    private boolean pendingReload;
    private LayoutInflater inflater;
    private ChildPage.PageListener listener;
    private View rootView;

    public void init(Bundle savedInstanceState, Fragment fragment) {
        this.fragment = fragment;
        inflater = this.fragment.getLayoutInflater(savedInstanceState);
        presenter = new HomeContentPresenter(getContext());
        presenter.reload();
    }

    public void bindView(View parent, int viewId, ViewGroup container) {
        rootView = parent.findViewById(viewId);
        listView = (ListView) rootView.findViewById(R.id.listView_home);

        // then declare SwipeRefreshLayout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // foot layout
        View footView = inflater.inflate(R.layout.list_foot, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footView);
        listView.setOnScrollListener(this);

        listView.setAdapter(presenter.getAdapter());

        // The presenter receives every raw click, including the footer position, and calls back
        // onArticleClick only for article rows.
        listView.setOnItemClickListener(presenter);

        presenter.setArticleListener(this);
    }

    public void setListener(ChildPage.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);

    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (pendingReload) {
                presenter.resetAndLoad();
            }
            if (atBottom && canLoadMore) {
                // Cleared before the request so a second idle event does not load again before
                // onScroll runs.
                canLoadMore = false;
                presenter.loadNextPage();
                TextView txt = (TextView) view.findViewById(R.id.foot);
                txt.setText(R.string.foot_loading);
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atBottom = false;
        pendingReload = false;

        TextView footText = (TextView) view.findViewById(R.id.foot);
        // totalItemCount counts the footer, so the page check runs only once the list has items.
        // For example, at page 2 of 3 the footer offers more, and at page 3 of 3 it shows done. A
        // count of 2 (one row plus the footer) always shows done.
        if (totalItemCount > 0) {
            if (presenter.currentPage != presenter.totalPages) {
                canLoadMore = true;
                footText.setText(R.string.foot_title);
                if (view.getBottom() == view.getChildAt(view.getChildCount() - 1).getBottom())
                    atBottom = true;
            } else {
                footText.setText(R.string.foot_done);
            }

            if (totalItemCount == 2) {
                footText.setText(R.string.foot_done);
            }
        }
    }

    @Override
    public void onArticleClick(HomeArticle article) {
        if (listener != null) {
            // 1: article clicked
            listener.onPageEvent(this, 1, article);
        }
    }
}
