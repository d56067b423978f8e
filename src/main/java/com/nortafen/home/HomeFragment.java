/*
 * Hosts four child pages (a home list, an article view, a reply view and a blog view) in one
 * layout and switches between them in response to page events and the back button. Each page is
 * built in onCreate with this fragment as its listener, bound to its own container in
 * onCreateView, and reset in onActivityCreated. Pages report clicks through onPageEvent as an
 * integer action plus an argument, which the handlers cast according to the action. showView is
 * the single place that records currentView, and onViewShown then tells the activity listener
 * which bars to show for that page.
 */
package com.nortafen.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.home.model.HomeArticle;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.article.ArticleContentView;
import com.nortafen.topic.article.BlogContentView;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.reply.ReplyView;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.util.ChildPage;
import com.nortafen.util.Refreshable;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements Refreshable, ChildPage.PageListener {
    private ArticleContentView articleView;
    private HomeMainView homeView;
    private BlogContentView blogView;
    private ReplyView replyView;
    private MainActivity.VisibilityListener activityListener;
    /**
     * Set only by showView; refresh and onBackPressed both branch on it.
     */
    private ChildPage currentView;
    /**
     * showView hides every page in this list except the chosen one, so a page left out of the list
     * would stay visible after a switch.
     */
    private ArrayList<ChildPage> views = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeView = new HomeMainView();
        homeView.setListener(this);
        homeView.init(savedInstanceState, this);

        articleView = new ArticleContentView();
        articleView.setListener(this);
        articleView.setFragment(savedInstanceState, this);

        replyView = new ReplyView();
        replyView.setListener(this);
        replyView.attach(savedInstanceState, this);

        blogView = new BlogContentView();
        blogView.setListener(this);
        blogView.setFragment(savedInstanceState, this);

        views.add(homeView);
        views.add(articleView);
        views.add(replyView);
        views.add(blogView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds one container per page, and each bindView looks up its own container by
        // id inside this root.
        View rootView = inflater.inflate(R.layout.home_main_view, container, false);
        homeView.bindView(rootView, R.id.switchview_home_main, container);
        articleView.bindView(rootView, R.id.switchview_article_content, container);
        replyView.bindView(rootView, R.id.switchview_reply, container);
        blogView.bindView(rootView, R.id.switchview_blog, container);

        // Home starts visible; if setActivityListener has not run yet, onViewShown changes no bars
        // here.
        showView(homeView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh fetches page 1 with the layout passed in, so the presenter replaces the
        // rows and stops the spinner when the reply arrives.
        homeView.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                homeView.presenter.refresh(homeView.refreshLayout);
            }
        });
        homeView.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        homeView.refreshLayout.setDistanceToTriggerSync(200);
        homeView.refreshLayout.setProgressBackgroundColor(R.color.colorPrimary);
        homeView.refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // The other pages are reset every time the activity is created, leaving home as the only
        // page with content.
        articleView.clearState();
        replyView.reset();
        blogView.clearState();
    }

    public void setActivityListener(MainActivity.VisibilityListener listener) {
        activityListener = listener;
    }

    @Override
    public void onPageEvent(ChildPage fragment, int action, Object arg) {
        if (fragment == homeView) handleHomeEvent(action, arg);
        if (fragment == articleView) handleArticleEvent(action, arg);
        if (fragment == replyView) handleReplyEvent(action, arg);
    }

    @Override
    public void refresh() {
        onViewShown(currentView);
    }

    private void showView(ChildPage view) {
        // Showing and hiding happen in one pass, so exactly one listed page stays visible.
        for (ChildPage v :
                views) {
            if (v == view) {
                v.show();
                currentView = v;
            } else {
                v.hide();
            }
        }

        onViewShown(view);
    }

    private void onViewShown(ChildPage view) {
        // While no activity listener is set, nothing happens; the reply page hides all bars, while
        // the article and blog pages hide the toolbar and shortcut but keep the tabs.
        if (activityListener != null) {
            if (view == homeView) {
                activityListener.showAll();
            }
            if (view == articleView) {
                activityListener.hideToolbarAndShortcut();
                activityListener.showTabs();
            }
            if (view == replyView) {
                activityListener.hideAll();
            }
            if (view == blogView) {
                activityListener.hideToolbarAndShortcut();
                activityListener.showTabs();
            }
        }
    }

    public void onBackPressed() {
        // Home finishes the activity, and reply and blog go back to article. The article page goes
        // home only when its history has one entry or fewer, after emptying it.
        if (currentView == homeView) {
            getActivity().finish();
        } else if (currentView == articleView) {
            if (articleView.history.size() > 1) {
                articleView.reloadCurrent();
            } else {
                articleView.history.clear();
                showView(homeView);
            }
        } else if (currentView == replyView) {
            showView(articleView);
        } else if (currentView == blogView) {
            showView(articleView);
        }
    }

    /**
     * The page switches only after the response arrives. On error the home page stays shown.
     * articleId must be a numeric string, or Integer.valueOf throws.
     */
    private void openArticle(HomeArticle article) {
        MainApplication.instance.addToRequestQueue(
                ArticleRequests.fetchArticle(
                        article.type,
                        Integer.valueOf(article.articleId),
                        new ResponseListener<ArticleDetail>() {
                            @Override
                            public void onResponse(ArticleDetail response) {
                                // The switch happens inside the callback, so each tap made before
                                // a reply arrives starts its own fetch and switches again when
                                // that fetch returns.
                                showView(articleView);
                                articleView.loadArticle(response);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // errors are ignored
                            }
                        }));
    }

    private void handleHomeEvent(int action, Object arg) {
        // Only action 1 is handled, and its argument must be a HomeArticle or the cast throws.
        switch (action) {
            case 1: // article clicked
                HomeArticle article = (HomeArticle) arg;
                openArticle(article);
                break;
        }
    }

    private void handleArticleEvent(int action, Object arg) {
        switch (action) {
            // The blog content is loaded before the page is shown, and the reply topic is likewise
            // set before its page appears.
            case 1: { // blog clicked
                ArticleDetail blog = (ArticleDetail) arg;
                blogView.loadArticle(blog);
                showView(blogView);
                break;
            }
            case 2: { // reply clicked
                ArticleDetail topic = (ArticleDetail) arg;
                replyView.setTopic(topic);
                showView(replyView);
                break;
            }
        }
    }

    private void handleReplyEvent(int action, Object arg) {
        switch (action) {
            case 1:
                Reply reply = (Reply) arg;
                break;
        }
    }
}
