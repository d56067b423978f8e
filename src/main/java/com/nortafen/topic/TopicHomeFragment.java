/*
 * Hosts four child pages inside one fragment layout (the topic list, an article view, a reply view
 * and a blog view) and shows one at a time. onCreate builds the pages and registers them,
 * onCreateView binds each to its switch view and shows the topic list, and onActivityCreated
 * refreshes the list and clears the other pages' state, so this order is needed. Child pages
 * report through onPageEvent, which picks the next page and feeds it data. Every switch goes
 * through selectPanel, which also tells the hosting activity which bars to show, and handleBack
 * walks the same pages in reverse.
 */
package com.nortafen.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.article.ArticleContentView;
import com.nortafen.topic.article.BlogContentView;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.reply.ReplyView;
import com.nortafen.topic.reply2.Reply;
import com.nortafen.topic.main.TopicFragment;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.Refreshable;

import java.util.ArrayList;

public class TopicHomeFragment extends Fragment implements Refreshable, ChildPage.PageListener {
    /**
     * May stay null; then panel switches only change visibility inside this fragment.
     */
    private MainActivity.VisibilityListener host;
    private ArrayList<ChildPage> panels = new ArrayList<>();
    /**
     * Set only by selectPanel, so it is null until onCreateView runs.
     */
    private ChildPage currentPanel;

    private TopicFragment mainPanel;
    private ArticleContentView articlePanel;
    private ReplyView replyPanel;
    private BlogContentView blogPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mainPanel = new TopicFragment();
        this.mainPanel.setArticleClickListener(this);
        this.mainPanel.setParentFragment(savedInstanceState, this);

        this.articlePanel = new ArticleContentView();
        this.articlePanel.setListener(this);
        this.articlePanel.setFragment(savedInstanceState, this);

        this.replyPanel = new ReplyView();
        this.replyPanel.setListener(this);
        this.replyPanel.attach(savedInstanceState, this);

        this.blogPanel = new BlogContentView();
        this.blogPanel.setListener(this);
        this.blogPanel.setFragment(savedInstanceState, this);

        // Only pages in this list are shown or hidden by selectPanel.
        this.panels.add(this.mainPanel);
        this.panels.add(this.articlePanel);
        this.panels.add(this.replyPanel);
        this.panels.add(this.blogPanel);

        Analytics.trackScreen("頻道頁");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_home_activity, container, false);
        mainPanel.initViews(view, R.id.switchview_topic_main, container);
        articlePanel.bindView(view, R.id.switchview_article_content, container);
        replyPanel.bindView(view, R.id.switchview_reply, container);
        blogPanel.bindView(view, R.id.switchview_blog, container);

        // Start on the main panel
        this.selectPanel(mainPanel);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainPanel.refresh();
        articlePanel.clearState();
        replyPanel.reset();
        blogPanel.clearState();
    }

    /**
     * Shows the topic list before asking it to move to the given shortcut page, so the call works
     * from any panel.
     */
    public void scrollMain(int shortcutId, int position) {
        this.selectPanel(mainPanel);
        mainPanel.selectPage(shortcutId, position);
    }

    @Override
    public void onPageEvent(ChildPage sender, int event, Object object) {
        // Only the topic list, article and reply pages are routed; events from the blog page or
        // any other sender are ignored.
        if (sender == mainPanel) {
            this.handleMainEvent(event, object);
        } else if (sender == articlePanel) {
            this.handleContentEvent(event, object);
        } else if (sender == replyPanel) {
            this.handleReplyEvent(event, object);
        }
    }

    public void setHost(MainActivity.VisibilityListener listener) {
        this.host = listener;
    }

    /**
     * Shows the given page and hides the rest. A page not in panels leaves every page hidden,
     * currentPanel unchanged and the host bars untouched.
     */
    private void selectPanel(ChildPage panel) {
        for (ChildPage p : panels) {
            if (p == panel) {
                p.show();
                currentPanel = p;
            } else {
                p.hide();
            }
        }

        this.updateHostMenu(panel);
    }

    private void updateHostMenu(ChildPage panel) {
        if (host != null) {
            // The topic list shows every host bar, the article and blog pages hide toolbar and
            // shortcut but keep the tabs, and the reply page calls hideAll.
            if (panel == mainPanel) {
                host.showAll();
            }
            if (panel == articlePanel) {
                host.hideToolbarAndShortcut();
                host.showTabs();
            }
            if (panel == replyPanel) {
                host.hideAll();
            }
            if (panel == this.blogPanel) {
                host.hideToolbarAndShortcut();
                host.showTabs();
            }
        }
    }

    /**
     * From the topic list, back moves the activity to its page 0. From an article it calls
     * reloadCurrent while the history holds more than one entry, otherwise it clears the history
     * and returns to the list. Reply and blog both return to the article page, and with no current
     * page nothing happens.
     */
    public void handleBack() {
        if (currentPanel == this.mainPanel) {
            MainActivity.selectPage(0);
        } else if (currentPanel == this.articlePanel) {
            if (articlePanel.history.size() > 1) {
                this.articlePanel.reloadCurrent();
            } else {
                this.articlePanel.history.clear();
                selectPanel(this.mainPanel);
            }
        } else if (currentPanel == this.replyPanel) {
            this.selectPanel(this.articlePanel);
        } else if (currentPanel == this.blogPanel) {
            this.selectPanel(this.articlePanel);
        }
    }

    /**
     * The page switch waits for the fetched detail: only onSuccess shows the article page and
     * loads it, so on error the current page stays.
     */
    private void loadArticle(final ArticleCard card) {
        Request request = ArticleRequests.fetchArticle(card.articleType, card.articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onSuccess(ArticleDetail response) {
                Log.i("", "");
                selectPanel(TopicHomeFragment.this.articlePanel);
                articlePanel.loadArticle(response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        // The request is built by ArticleRequests and added to the application's queue here.
        MainApplication.instance.addToRequestQueue(request);
    }

    private void handleMainEvent(int event, Object object) {
        switch (event) {
            // Event 1 from the topic list carries the tapped ArticleCard; other codes are ignored.
            case 1:
                this.loadArticle((ArticleCard) object);
                break;
        }
    }

    private void handleContentEvent(int event, Object object) {
        switch (event) {
            // Event 2 opens replies for the shown article and event 1 opens it in the blog page;
            // both need an ArticleDetail as object, or the cast throws.
            case 2: {
                ArticleDetail detail = (ArticleDetail) object;
                this.replyPanel.setTopic(detail);
                this.selectPanel(replyPanel);
            }
            break;
            case 1: {
                ArticleDetail detail = (ArticleDetail) object;
                this.blogPanel.loadArticle(detail);
                this.selectPanel(this.blogPanel);
            }
            break;
        }
    }

    private void handleReplyEvent(int event, Object object) {
        switch (event) {
            case 1:
                Reply reply = (Reply) object;
                break;
        }
    }

    @Override
    public void refresh() {
        updateHostMenu(currentPanel);
    }
}
