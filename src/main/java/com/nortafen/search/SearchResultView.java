/*
 * Shows search results in a list with a header for the result count and a footer for the paging
 * state. For each keyword, showResults installs a new SearchResultClickListener as adapter source
 * and item click listener. That listener reports the total through onTotal and taps through
 * onArticleClick. onScroll records whether more pages remain and whether the last row touches the
 * list bottom, and a later idle or fling state then asks for the next page. init must run before
 * bindView, which inflates the header and footer.
 */
package com.nortafen.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.search.result.SearchResultClickListener;
import com.nortafen.search.result.TotalListener;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;

import java.util.ArrayList;

public class SearchResultView implements AbsListView.OnScrollListener, TotalListener, SearchResultClickListener.ArticleClickListener, ChildPage {

    private LayoutInflater inflater;
    public SwipeRefreshLayout refreshLayout;
    private TextView countView;
    private ListView listView;
    /**
     * Set by onScroll and read by onScrollStateChanged. Both must be true for a page load, and
     * hasMore is cleared as the load starts.
     */
    private Boolean atBottom = false;
    private Boolean hasMore = false;
    private SearchResultClickListener resultListener;
    private View headerView, footerView;
    private String keyword;
    private Fragment fragment;

    private View contentView;
    private PageListener listener;

    //==========Initial Setup==========

    public void init(Bundle inState, Fragment owner){
        fragment = owner;
        inflater = fragment.getLayoutInflater(inState);
        Analytics.trackScreen("搜尋頁-結果頁");
    }

    public void bindView(View rootView, int containerId, ViewGroup container){
        contentView = rootView.findViewById(containerId);
        headerView = inflater.inflate(R.layout.list_head, null);
        footerView = inflater.inflate(R.layout.list_foot, null);
        initViews(rootView);
    }

    public Context getContext(){
        return fragment.getContext();
    }

    private void initViews(View rootView) {
        countView = (TextView) headerView.findViewById(R.id.text_keyword_result_count);

        listView = (ListView) rootView.findViewById(R.id.listView_search_result);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // A null listener still marks the view clickable, so the view itself takes the tap.
        headerView.setOnClickListener(null);  //禁止header可以點
        footerView.setOnClickListener(null);  //禁止footer可以點

        listView.addHeaderView(headerView);  //設置列表标题
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
    }

    //==========Result Photo Wall==========

    public void showResults(ArrayList result, String keyword){
        this.keyword = keyword;
        // A new listener for each search restarts paging from the first page and reports its total
        // back through onTotal.
        resultListener = new SearchResultClickListener(getContext(), keyword, this);
        // The first page goes to the new listener before its adapter is attached to the list.
        resultListener.onSearchResult(result);
        listView.setAdapter(resultListener.getAdapter());
        listView.setOnItemClickListener(resultListener);
        resultListener.setArticleListener(this);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTotal(String total) {
        // Builds the count text from the search_result_count format with the keyword, a " - "
        // separator and the total, e.g. keyword "cat" and total "12".
        String text = String.format(getContext().getResources().getString(R.string.search_result_count), keyword, " - ", total);
        SpannableString countText = new SpannableString(text);
        // Colors only the first keyword.length() characters, e.g. characters 0 to 3 for "cat".
        countText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimaryDark)), 0, keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(countText);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page once the list rests or flings at its bottom
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            if (atBottom && hasMore){
                // Cleared before loading, so another idle or fling event does not request again
                // until onScroll sets it anew.
                hasMore = false;
                resultListener.loadNextPage();
                TextView footer = (TextView) view.findViewById(R.id.foot);
                footer.setText(R.string.foot_loading);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Starts false on every scroll callback, so it holds only while more pages remain and the
        // last child's bottom meets the list's bottom.
        atBottom = false;
        TextView footer = (TextView) view.findViewById(R.id.foot);
        if (totalItemCount > 0){
            // More pages remain while the listener's page is below totalPages.
            if (resultListener.page < resultListener.totalPages){
                hasMore = true;
                footer.setText(R.string.foot_title);
                // Compares the last visible child's bottom with the list view's own bottom.
                boolean bottomPosition = view.getBottom() == view.getChildAt(view.getChildCount() - 1).getBottom();
                if (bottomPosition) {
                    atBottom = true;
                }
            }
            else{
                footer.setText(R.string.foot_done);
            }
            // only header and footer in the list
            if (totalItemCount == 2){
                // Overrides the text set above, so a list holding only header and footer shows the
                // done footer.
                footer.setText(R.string.foot_done);
            }
        }
    }

    @Override
    public void onArticleClick(ArticleCard article) {
        // Forwards the card as code 1, which SearchFragment turns into an article request.
        if (listener != null) listener.onPageEvent(this, 1, article);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        contentView.setVisibility(View.GONE);
    }
}
