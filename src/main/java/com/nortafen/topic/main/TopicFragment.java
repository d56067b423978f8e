/*
 * Hosts a tabbed pager of topic categories inside a parent fragment. setParentFragment must come
 * first. initViews then finds the toolbar ad, the pager and the tabs. The first show fetches the
 * category list, and on success setupTabs builds one TopicHomeFragment per category and wires the
 * tabs to the pager. selectPage records a target page and sub-category and posts to the handler,
 * which polls every 500 ms while a category fetch is running. Article clicks from the pages are
 * forwarded to the PageListener.
 */
package com.nortafen.topic.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.main.home.TopicHomeFragment;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.main.model.TopicCategory;
import com.nortafen.topic.main.model.TopicRequests;
import com.nortafen.util.AdSizeHelper;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

/**
 * Controller for topic pages
 */
public class TopicFragment implements TopicHomeFragment.ArticleClickListener, ChildPage {
    private View rootView;
    private Fragment fragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private boolean firstShow = true;
    private boolean loading = false;
    private PageListener listener;
    private ArrayList<TopicCategory> categories = new ArrayList<>();

    /**
     * Target tab index and sub-category index for the next handler run; selectPage overwrites
     * both, so only the latest request is applied.
     */
    private int currentPage = 0;
    private int subPosition = 0;
    /**
     * Runs on the looper of the thread that creates this object. While a fetch is running it
     * re-posts itself every 500 ms. Once loading is false it applies the stored target if tabs
     * exist, and otherwise drops the request.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!loading) {
                if (viewPager.getAdapter() != null) {
                    TopicPagerAdapter adapter = (TopicPagerAdapter)viewPager.getAdapter();
                    // currentPage must be below the number of categories, or the list lookup
                    // inside getItem throws.
                    TopicHomeFragment fragment = (TopicHomeFragment)adapter.getItem(currentPage);
                    // The sub-category's load comes first, so selecting the page starts no second one.
                    fragment.scrollToSubCategory(subPosition);
                    viewPager.setCurrentItem(currentPage);
                }
            }
            else
                handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    public void setParentFragment(Bundle savedInstanceState, Fragment parentFragment) {
        this.fragment = parentFragment;
    }

    public void initViews(View view, int viewId, ViewGroup container) {
        rootView = view.findViewById(viewId);
        PublisherAdView publisherAdView = (PublisherAdView)rootView.findViewById(R.id.toolbar_ad);
        // getContext() returns the parent fragment's context, so setParentFragment must run
        // before initViews.
        AdSize adSize = AdSizeHelper.getToolbarAdSize(getContext());
        // With no size from the helper the ad view is hidden and no ad request is made.
        if (adSize != null)   {
            publisherAdView.setAdSizes(adSize);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);
        }
        else
            publisherAdView.setVisibility(View.GONE);
        Log.i("hydrated", "mAdView" + publisherAdView.getAdSize() + " " + publisherAdView.getAdUnitId());

        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout)rootView.findViewById(R.id.tabs);
    }

    public void refresh() {

    }

    public void setArticleClickListener(PageListener listener) {
        this.listener = listener;
    }

    public Context getContext()    {
        return fragment.getContext();
    }

    @Override
    public void show()   {
        // Categories are fetched on the first show and, after a failed fetch, on the next.
        // loadCategories() is what starts that fetch and its progress dialog.
        if (firstShow)   {
            firstShow = false;
            loadCategories();
        }

        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()   {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Shows an empty progress dialog and fetches the categories. loading stays true until either
     * callback runs, and the selectPage handler waits on it. After an error the no-network message
     * shows and the next show fetches again.
     */
    private void loadCategories()  {

        // The dialog has an empty title and message and is captured by both callbacks, which
        // cancel it.
        ProgressDialog progress = ProgressDialog.show(fragment.getActivity(),"","");

        loading = true;
        MainApplication.instance.addToRequestQueue(
                TopicRequests.fetchTopicCategories(
                        new ResponseListener<ArrayList<TopicCategory>>() {
                            @Override
                            public void onResponse(ArrayList<TopicCategory> topicCategories) {
                                loading = false;
                                progress.cancel();
                                // The list is replaced, not appended to, so a repeat fetch does
                                // not duplicate categories.
                                categories.clear();
                                categories.addAll(topicCategories);
                                setupTabs(categories);
                                Log.i("", "");
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                progress.cancel();
                                loading = false;
                                firstShow = true;
                                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_LONG);
                                Log.i("", "");
                            }
                        }
                )
        );

    }

    private void setupTabs(ArrayList<TopicCategory> categories) {
        // Uses the parent fragment's manager; each page gets its category as the "category"
        // parcelable argument and the category name as its tab title, in list order.
        TopicPagerAdapter adapter = new TopicPagerAdapter(fragment.getFragmentManager());

        for (TopicCategory category: categories)   {
            TopicHomeFragment fragment = new TopicHomeFragment();
            fragment.setArticleClickListener(this);
            Bundle arguments = new Bundle();
            arguments.putParcelable("category", category);
            fragment.setArguments(arguments);
            adapter.addFragment(fragment, category.name);
        }

        // Keeps every category page alive, so switching tabs does not tear down the pages' views
        // and the handler can reach any page.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * When onPageSelected(position) is called, the fragment at that position is asked to load its content if
     * needed.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TopicPagerAdapter adapter = (TopicPagerAdapter)viewPager.getAdapter();
            // The page fragment is taken from the adapter's list, so it is the same instance
            // created in setupTabs.
            TopicHomeFragment fragment = (TopicHomeFragment)adapter.getItem(position);
            fragment.loadIfNeeded();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * page indexes the category tabs and position the sub-category inside it. The switch is
     * applied on the handler rather than here, so a call made while categories are still loading
     * waits for them. A call made before any fetch starts, or after a failed one, is dropped.
     */
    public void selectPage(int page, int position)    {
        // switch to the page
        currentPage = page;
        subPosition = position;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onArticleClick(ArticleCard article) {
        if (listener != null)   {
            // Forwards the click with this object as source and event code 1; without a listener
            // the click is ignored.
            listener.onPageEvent(this, 1, article);
        }
    }
}
