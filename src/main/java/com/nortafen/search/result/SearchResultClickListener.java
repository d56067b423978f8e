/*
 * Drives paged loading and taps for the search result list. It owns the adapter and requests pages
 * through SearchApi. It appends each parsed page to the adapter and reports the total through
 * TotalListener. A tap on the last row asks for the next page, while taps on other rows except the
 * first go to the ArticleClickListener.
 */
package com.nortafen.search.result;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.search.model.SearchApi;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.main.model.TopicContent;

import java.util.ArrayList;

public class SearchResultClickListener implements AdapterView.OnItemClickListener {

    private String keyword;
    private SearchResultAdapter adapter;	//搜尋結果
    public int page = 1,			//目前頁數
            totalPages;				//總頁數
    private TotalListener totalListener;
    ArticleClickListener articleListener;

    public SearchResultClickListener(Context context,String keyword,TotalListener totalListener){
        this.keyword = keyword;
        this.totalListener = totalListener;
        adapter = new SearchResultAdapter(context);
    }

    public SearchResultAdapter getAdapter(){
        return adapter;
    }

    /**
     * The request goes onto the application's shared queue, and a success is handed to
     * onSearchResult.
     */
    private void loadPage(String keyword,final int page){
        MainApplication.instance.addToRequestQueue(SearchApi
                .newSearchRequest(new ResponseListener<ArrayList>() {
                    @Override
                    public void onResponse(ArrayList response) {
                        onSearchResult(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page was not loaded, so the next tap or scroll asks for it again.
                        SearchResultClickListener.this.page = page - 1;
                    }
                }, keyword, page));
    }

    /**
     * Expects the three-slot list from SearchApi: the total text, the page count and the new rows;
     * any other shape fails on the casts.
     */
    public void onSearchResult(ArrayList searchResult){
        //總筆數
        totalListener.onTotal((String)searchResult.get(0));

        //總頁數
        totalPages = (int) searchResult.get(1);

        //搜尋結果
        ArrayList<TopicContent> result = (ArrayList<TopicContent>)searchResult.get(2);

        adapter.addItems(result);
        adapter.notifyDataSetChanged();
    }

    public void loadNextPage(){
        // Pre-increment, so the first call asks for page 2 when page starts at 1; past the last
        // page nothing is asked.
        if (page < totalPages) loadPage(keyword,++page);
    }

    public void setArticleListener(ArticleClickListener listener){
        this.articleListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listView_search_result:
                // The last row loads more instead of opening an article, so it is never passed to
                // the article listener.
                if(position == parent.getAdapter().getCount()-1){
                    loadNextPage();
                }
                else {
                    switch (position) {
                        // A tap on position 0 is ignored.
                        case 0:
                            break;
                        default:
                            // The shortcut panel is hidden even when no listener is set to open
                            // the article.
                            MainActivity.hideShortcutPanel();
                            TopicContent content = (TopicContent) parent.getItemAtPosition(position);
                            ArticleCard resultCard = content.article;
                            if (resultCard != null && articleListener!=null) {
                               articleListener.onArticleClick(resultCard);
                            }
                            break;
                    }
                }
                break;
        }
    }

    public interface ArticleClickListener {
        void onArticleClick(ArticleCard articleCard);
    }

}
