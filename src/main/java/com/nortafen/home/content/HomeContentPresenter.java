/*
 * Loads home article pages from the network into an adapter that interleaves ad slots. It keeps
 * currentPage and totalPages, which HomeMainView reads to decide whether more can load. fetchPage
 * serves both appending loads, which pass no refresh layout, and pull-to-refresh, which clears the
 * rows first and stops the spinner. A click on the last position loads the next page; other rows
 * forward their article to the listener.
 */
package com.nortafen.home.content;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.home.model.HomeArticle;
import com.nortafen.home.model.HomeArticleApi;
import com.nortafen.home.model.HomeContent;
import com.nortafen.network.ResponseListener;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeContentPresenter implements AdapterView.OnItemClickListener {
    private final String logTag = "HomeContentPresenter";
    public int currentPage = 1;
    public int totalPages;
    OnArticleClickListener articleListener;
    private Context context;
    /**
     * Rows per page; it is also the spacing between inserted ad slots.
     */
    private final int pageSize = 6;
    private HomeContentAdapter adapter;

    public HomeContentPresenter(Context context) {
        this.context = context;
        adapter = new HomeContentAdapter(this.context) {

            @Override
            public void addItems(ArrayList<HomeContent> homeContents) {
                super.addItems(homeContents);
                ArrayList<HomeContent> items = getItems();

                // insert an ad slot (kind 1) at the start of every page
                for (int index = 0; index < items.size(); index += pageSize) {
                    if (items.get(index).kind != 1) {
                        HomeContent ad = new HomeContent();
                        ad.kind = 1;
                        ad.adResId = index == 0 ? R.string.ad_home_main : R.string.ad_home_and_category;
                        insertItem(ad, index);
                    }

                    int left = items.size() - index;
                    if (left == pageSize) {
                        HomeContent ad = new HomeContent();
                        ad.kind = 1;
                        ad.adResId = R.string.ad_home_and_category;
                        addItem(ad);
                    }
                }
            }
        };
    }

    public HomeContentAdapter getAdapter() {
        return adapter;
    }

    public void loadPage(int page) {
        fetchPage(page, null);
    }

    public void fetchPage(int page, final SwipeRefreshLayout refreshLayout) {
        MainApplication.instance.addToRequestQueue(
                HomeArticleApi.fetchArticlePage(new ResponseListener<List>() {
                    @Override
                    public void onResponse(List response) {
                        // The response list holds current page, total pages and contents at
                        // indexes 0, 1 and 2; any other shape fails these casts.
                        currentPage = (int) response.get(0);
                        totalPages = (int) response.get(1);
                        ArrayList<HomeContent> homeContents = (ArrayList<HomeContent>) response.get(2);
                        // Only a refresh clears the rows, so paging appends and pull-to-refresh
                        // replaces.
                        if (refreshLayout != null) adapter.clear();
                        adapter.addItems(homeContents);
                        adapter.notifyDataSetChanged();
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.d(logTag, error.toString());
                        // A page that did not come is asked again by the next load.
                        if (refreshLayout == null) currentPage = page - 1;
                        MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }
                }, page));
    }

    public void reload() {
        // Re-requests currentPage and appends it; it does not clear the rows.
        loadPage(currentPage);
    }

    public void refresh(SwipeRefreshLayout refreshLayout) {
        // Page 1 replaces the rows when it arrives.
        fetchPage(1, refreshLayout);
    }

    public void loadNextPage() {
        // The page number is raised before the request; on error fetchPage sets it back to page -
        // 1.
        currentPage += 1;
        loadPage(currentPage);
    }

    public void resetAndLoad() {
        // Clears the rows and restarts from page 1; the list is notified when the reply adds
        // items.
        adapter.clear();
        currentPage = 1;
        loadPage(currentPage);
    }

    public void setArticleListener(OnArticleClickListener listener) {
        articleListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a footer added, the parent's adapter count includes it, so count - 1 is the footer
        // row.
        int count = parent.getAdapter().getCount();
        if (position == count - 1) {
            loadNextPage();
        } else {
            HomeContent homeContent = (HomeContent) parent.getItemAtPosition(position);
            // Ad slots (kind 1) and rows without an article are ignored.
            if (homeContent.article != null && articleListener != null && homeContent.kind != 1) {
                articleListener.onArticleClick(homeContent.article);
            }
        }
    }

    public interface OnArticleClickListener {
        void onArticleClick(HomeArticle article);
    }
}
