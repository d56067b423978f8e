/*
 * Hosts five child pages inside one fragment layout and moves the user between them: search bar,
 * results, article, reply and blog. Children report events through onPageEvent with a message
 * code, and the fragment answers by starting a request or by switching pages. switchTo shows the
 * target page, hides the rest, records it as currentTab and tells the activity callback which
 * toolbar, tabs and shortcut parts to show. Back presses step back along that chain. Children are
 * created and initialised in onCreate, before onCreateView binds them to their containers.
 */
package com.nortafen.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.main.MainActivity;
import com.nortafen.search.model.SearchApi;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.article.ArticleContentView;
import com.nortafen.topic.article.BlogContentView;
import com.nortafen.topic.reply.ReplyView;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.util.ChildPage;
import com.nortafen.util.Refreshable;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements Refreshable, ChildPage.PageListener {

    private SearchBarView searchView;
    private SearchResultView resultView;
    private ArticleContentView articleView;
    private ChildPage currentTab;
    private MainActivity.VisibilityListener activityCallback;
    private Context context;

    private ReplyView replyView;
    private BlogContentView blogView;

    public SearchBarView getSearchView(){
        return searchView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Each child gets this fragment as its listener and owner before bindView runs. For
        // example, the result view inflates its header and footer with the inflater it took in
        // init.
        searchView = new SearchBarView();
        searchView.setListener(this);
        searchView.init(savedInstanceState, this);
        resultView = new SearchResultView();
        resultView.setListener(this);
        resultView.init(savedInstanceState, this);
        articleView = new ArticleContentView();
        articleView.setListener(this);
        articleView.setFragment(savedInstanceState, this);

        replyView = new ReplyView();
        replyView.setListener(this);
        replyView.attach(savedInstanceState, this);

        blogView = new BlogContentView();
        blogView.setListener(this);
        blogView.setFragment(savedInstanceState, this);

        // switchTo walks the pages in this order, and every page except the target is hidden.
        tabs.add(searchView);
        tabs.add(resultView);
        tabs.add(articleView);
        tabs.add(replyView);
        tabs.add(blogView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchView.bindView(rootView, R.id.switchView_search_view, container);
        resultView.bindView(rootView, R.id.switchView_search_result_view, container);
        articleView.bindView(rootView, R.id.switchview_article_content, container);
        replyView.bindView(rootView,R.id.switchview_reply, container);
        blogView.bindView(rootView,R.id.switchview_blog, container);
        // Starts on the search bar, which hides the other four containers.
        switchTo(searchView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchView.onRefresh();
        // Pull-to-refresh reruns the search for the bar's last submitted keyword.
        resultView.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search(searchView.getKeyword());
            }
        });
        resultView.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        resultView.refreshLayout.setDistanceToTriggerSync(400);
        resultView.refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        resultView.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        articleView.clearState();
        replyView.reset();
        blogView.clearState();
    }

    public void setActivityCallback(MainActivity.VisibilityListener listener){
        this.activityCallback = listener;
    }

    /**
     * Filled once in onCreate, and only switchTo reads it.
     */
    private ArrayList<ChildPage> tabs = new ArrayList<>();

    @Override
    public void refresh() {
        notifyTabSwitched(currentTab);
    }

    @Override
    public void onPageEvent(ChildPage child, int msg, Object obj) {
        // Routes events by object identity, and each handler reads msg as a code of its own child,
        // so code 1 means a different action for each child. Events from blogView reach no
        // handler.
        if (child == searchView)
            handleSearchEvent(msg, obj);
        if (child == resultView)
            handleResultEvent(msg, obj);
        if (child == articleView)
            handleArticleEvent(msg, obj);
        if (child == replyView)
            handleReplyEvent(msg, obj);
    }

    private void switchTo(ChildPage tab){
        for (ChildPage t : tabs){
            if (t == tab){
                t.show();
                // currentTab changes only here, so onBackPressed and refresh see the page last
                // switched to.
                currentTab = t;
            }else{
                t.hide();
            }
        }
        notifyTabSwitched(tab);
    }

    private void notifyTabSwitched(ChildPage tab){
        // With no callback set, a page switch changes no activity chrome.
        if (activityCallback == null) return;
        // Search and results show all chrome, and article and blog hide the toolbar and shortcut
        // but keep the tabs. Reply hides all of it.
        if (tab == searchView){
            activityCallback.showAll();
        }
        if (tab == resultView){
            activityCallback.showAll();
        }
        if (tab == articleView){
            activityCallback.hideToolbarAndShortcut();
            activityCallback.showTabs();
        }
        if (tab == replyView){
            activityCallback.hideAll();
        }
        if (tab == blogView){
            activityCallback.hideToolbarAndShortcut();
            activityCallback.showTabs();
        }
    }

    public void onBackPressed() {
        // Back from the search bar selects page 0 in MainActivity instead of switching to another
        // child.
        if (currentTab == searchView) {
            MainActivity.selectPage(0);
        }
        else if (currentTab == resultView) {
            switchTo(searchView);
        }
        else if (currentTab == articleView){
            // While the article history holds more than one entry, back reloads the current
            // article in place. With one entry or none, it clears the history and returns to the
            // results.
            if (articleView.history.size() > 1){
                articleView.reloadCurrent();
            }else{
                articleView.history.clear();
                switchTo(resultView);
            }
        }else if (currentTab == replyView){
            switchTo(articleView);
        }
        else if (currentTab == blogView){
            switchTo(articleView);
        }
    }

    //==========Request==========
    private void search(String keyword){
        // Requests page 1 for the keyword. On success the results page is shown and the refresh
        // spinner is stopped, whether or not the search came from a pull.
        MainApplication.instance.addToRequestQueue(SearchApi.newSearchRequest(new ResponseListener<ArrayList>() {
            @Override
            public void onResponse(ArrayList result) {
                MainActivity.hideShortcutPanel();
                switchTo(resultView);
                resultView.showResults(result, keyword);
                resultView.refreshLayout.setRefreshing(false);
            }
            @Override
            public void onError(VolleyError error) {
                //select no result
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    // A 404 is shown as an empty result page: a three-element list ("0", 0, an
                    // empty list) for the keyword. Any other error only stops the spinner and
                    // keeps the current page.
                    switchTo(resultView);
                    ArrayList list = new ArrayList();
                    list.add("0");
                    list.add(0);
                    list.add(new ArrayList<>());
                    resultView.showResults(list, keyword);
                }
                resultView.refreshLayout.setRefreshing(false);
            }
        }, keyword, 1));
    }

    private void loadArticle(ArticleCard card){
        // The article is fetched by the card's type and id, and the article page is shown only
        // after a response arrives.
        MainApplication.instance.addToRequestQueue(ArticleRequests.fetchArticle(card.articleType, card.articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onResponse(ArticleDetail result) {
                switchTo(articleView);
                articleView.loadArticle(result);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    //==========Event Handler==========

    private void handleSearchEvent(int msg, Object obj){
        // Code 1 carries the submitted keyword as a String.
        switch (msg){
            case 1:
                search((String) obj);
                break;
        }
    }

    private void handleResultEvent(int msg, Object obj){
        switch (msg){
            // Code 1 carries the tapped ArticleCard.
            case 1:
                loadArticle((ArticleCard) obj);
                break;
        }
    }

    private void handleArticleEvent(int msg, Object obj){
        switch (msg){
            // Code 1 opens the article in the blog page and code 2 opens its replies. Both carry
            // an ArticleDetail, and the page is loaded before it is shown.
            case 1:
                ArticleDetail article = (ArticleDetail) obj;
                blogView.loadArticle(article);
                switchTo(blogView);
                break;
            case 2:
                ArticleDetail topic = (ArticleDetail) obj;
                replyView.setTopic(topic);
                switchTo(replyView);
                break;
        }
    }

    private void handleReplyEvent(int msg, Object obj){
        switch (msg){
            case 1:
                Reply reply = (Reply) obj;
                break;
        }
    }
}
