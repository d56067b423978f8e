package com.nortafen.topic.main.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.main.model.TopicCategory;
import com.nortafen.topic.main.model.TopicContent;
import com.nortafen.topic.main.model.TopicRequests;
import com.nortafen.util.AdSizeHelper;
import com.nortafen.util.MessageDialog;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

/**
 * Presenter used to load the article ListView
 */
public class TopicListPresenter {
    /**
     * Ad slots in the second list alternate between these two gaps, starting with the large one.
     */
    private final int largeAdInterval = 6;
    private final int smallAdInterval = 4;

    private Activity activity;
    private ContentAdapter firstAdapter;
    private ContentAdapter secondAdapter;
    private boolean firstLoaded = false;
    private boolean secondLoaded = false;
    private boolean refreshing;
    private boolean loadFailed = false;

    private TopicListContract.ViewContract view;

    private int firstPage = 1;
    private int secondPage = 1;
    int imageItemHeight = 0;
    int textItemHeight = 0;

    private int retryCount = 0;
    private int maxRetries = 15;

    public TopicListPresenter(Activity activity, TopicListContract.ViewContract view) {
        this.activity = activity;
        this.view = view;

        this.firstAdapter = new ContentAdapter(activity);
        // After every append, ads are inserted into the second list. With gaps 6 then 4, slots
        // fall at indexes 5, 9, 15, 19, 25 and so on; slots 5, 15, 25 use the category_six ad and
        // 9, 19 the home ad. A slot already holding an ad is skipped, so re-scanning after the
        // next page does not duplicate earlier ads.
        this.secondAdapter = new ContentAdapter(activity) {
            @Override
            public void addItems(ArrayList<TopicContent> items) {
                super.addItems(items);

                // add AD contents
                ArrayList<TopicContent> allItems = getItems();
                int interval = largeAdInterval;
                for (int i = largeAdInterval - 1; i < allItems.size(); i += interval)   {
                    if (allItems.get(i).type != 1)    {
                        TopicContent adContent = new TopicContent();
                        adContent.type = 1;
                        adContent.adResId = interval == largeAdInterval ? R.string.ad_category_six : R.string.ad_home_and_category;
                        AdSize adSize = null;
                        if (interval == largeAdInterval)
                            adSize = AdSizeHelper.getCategorySixAdSize(activity);
                        else
                            adSize = AdSizeHelper.getHomeAndCategoryAdSize(activity);
                        // The ad's pixel size is stored so measureListHeight can count ads without
                        // inflating them.
                        adContent.adHeight = adSize.getHeightInPixels(activity);
                        adContent.adWidth = adSize.getWidthInPixels(activity);
                        addItem(adContent, i);
                    }

                    if (interval == largeAdInterval)
                        interval = smallAdInterval;
                    else
                        interval = largeAdInterval;
                }
            }
        };
    }

    /**
     * Load the next page of the first list
     * @param category the category to load
     * @param subCategoryIndex index of the sub category inside the category
     */
    public void loadFirstList(TopicCategory category, int subCategoryIndex)    {
        // Appends and re-measures as soon as this page arrives, without the polling handler used
        // by reload.
        requestFirstPage(category, subCategoryIndex, new Callback<ArrayList<TopicContent>>() {
            @Override
            public void onResult(ArrayList<TopicContent> items) {
                firstAdapter.addItems(items);
                firstAdapter.notifyDataSetChanged();
                int height = measureListHeight(view.getFirstListView());
                view.setFirstListHeight(height);
            }
        });
    }

    /**
     * Load the next page of the second list
     * @param category the category to load
     * @param subCategoryIndex index of the sub category inside the category
     */
    public void loadSecondList(TopicCategory category, int subCategoryIndex)    {
        requestSecondPage(category, subCategoryIndex, new Callback<ArrayList<TopicContent>>() {
            @Override
            public void onResult(ArrayList<TopicContent> items) {
                secondAdapter.addItems(items);
                secondAdapter.notifyDataSetChanged();
                int height = measureListHeight(view.getSecondListView());
                view.setSecondListHeight(height);
            }
        });
    }

    /**
     * Clear everything and reload
     * @param category the category to load
     * @param subCategoryIndex index of the sub category inside the category
     */
    public void reload(TopicCategory category, int subCategoryIndex) {
        // The page numbers go back to 1 and both lists are emptied before the requests, which read
        // and then increment the page counters. Pages still on their way for the lists being
        // emptied are cancelled, and flags of an earlier reload are dropped.
        MainApplication.instance.getRequestQueue().cancelAll(this);
        this.loadFailed = false;
        firstLoaded = false;
        secondLoaded = false;
        firstPage = 1;
        secondPage = 1;
        firstAdapter.clear();
        secondAdapter.clear();
        if (!refreshing)
            view.showLoading();
        requestFirstPage(category, subCategoryIndex, new Callback<ArrayList<TopicContent>>() {
            @Override
            public void onResult(ArrayList<TopicContent> items) {
                firstAdapter.addItems(items);
                firstAdapter.notifyDataSetChanged();
                firstLoaded = true;
            }
        });
        requestSecondPage(category, subCategoryIndex, new Callback<ArrayList<TopicContent>>() {
            @Override
            public void onResult(ArrayList<TopicContent> items) {
                secondAdapter.addItems(items);
                secondAdapter.notifyDataSetChanged();
                secondLoaded = true;
            }
        });

        // Polls every 2 s until both lists have arrived. After 15 unsuccessful polls, about 30 s,
        // or on any request error, it stops.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    final Handler handler = new Handler()   {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both lists are measured together only once both pages are in. The flags are then
            // reset for the next reload.
            if (firstLoaded && secondLoaded)   {
                firstLoaded = false;
                secondLoaded = false;

                firstAdapter.notifyDataSetChanged();
                int height = measureListHeight(view.getFirstListView());
                view.setFirstListHeight(height);

                secondAdapter.notifyDataSetChanged();
                height = measureListHeight(view.getSecondListView());
                view.setSecondListHeight(height);

                if (refreshing) {
                    refreshing = false;
                    view.onLoadFinished();
                }

                retryCount = 0;
                view.hideLoading();
            }
            else {
                retryCount++;
                // load timeout
                if ((retryCount < maxRetries) && !loadFailed)
                    handler.sendEmptyMessageDelayed(0, 2000);
                else {
                    retryCount = 0;

                    if (refreshing) {
                        refreshing = false;
                        view.onLoadFinished();
                    }

                    view.hideLoading();

                    // The no-network dialog appears only after a request error. A plain timeout
                    // just hides the loading state.
                    if (loadFailed)
                        MessageDialog.show(activity, R.string.no_network_retry, Toast.LENGTH_LONG);
                }
            }
        }
    };



    public void load(TopicCategory category, int index, boolean forceReload)    {
        refreshing = forceReload;
        reload(category, index);
    }

    /**
     * index must be below the first adapter's count.
     */
    public ArticleCard getFirstArticle(int index)   {
        return ((TopicContent)firstAdapter.getItem(index)).article;
    }

    public ArticleCard getSecondArticle(int index)   {
        return ((TopicContent)secondAdapter.getItem(index)).article;
    }

    public ContentAdapter getFirstAdapter() {
        return firstAdapter;
    }

    public ContentAdapter getSecondAdapter() {
        return secondAdapter;
    }

    /**
     * Returns only the first list's next page number.
     */
    public int getPage()    {
        return firstPage;
    }

    /**
     * Dynamically measure the height of an ListView
     * @param listView the ListView to be measure height
     * @return height of the ListView
     */
    private int measureListHeight(ListView listView)   {
        ContentAdapter adapter = (ContentAdapter)listView.getAdapter();
        int dividerHeight = listView.getDividerHeight() * (adapter.getCount() - 1);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            TopicContent item = (TopicContent)adapter.getItem(i);

            if (item.type == 1)
                totalHeight += item.adHeight;
            else if (item.article.imageUrls.size() == 0)    {
                if (textItemHeight == 0)   {
                    View view = adapter.getView(i, null, listView);
                    // UNSPECIFIED for both dimensions lets the card report its natural height.
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    textItemHeight = view.getMeasuredHeight();
                }
                totalHeight += textItemHeight;
            }
            else    {
                if (imageItemHeight == 0)   {
                    View view = adapter.getView(i, null, listView);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    imageItemHeight = view.getMeasuredHeight();
                }

                totalHeight += imageItemHeight;
            }
        }

        totalHeight += dividerHeight;

        return totalHeight;
    }

    // Request the next page of blog articles for the first list
    private void requestFirstPage(final TopicCategory category, int position, final Callback<ArrayList<TopicContent>> callback) {
        // When the category id is not 0, position must be a valid index into subCategories.
        int topCategoryId = category.id;
        int subCategoryId = 0;
        if (topCategoryId != 0) // category 0 has no sub categories
            subCategoryId = category.subCategories.get(position).id;

        // The page number is used and then incremented; a failed page steps it back, so the next
        // call asks for that page again.
        Request request = TopicRequests.fetchLatestArticles(
                "blog",
                topCategoryId,
                subCategoryId,
                firstPage++,
                new ResponseListener<ArrayList<TopicContent>>() {
                    @Override
                    public void onResponse(ArrayList<TopicContent> items)   {
                        callback.onResult(items);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The callback is not called on error. The reload poll sees loadFailed at
                        // its next tick and stops with the retry dialog.
                        loadFailed = true;
                        firstPage--;
                        Log.i("error", error.toString());
                    }
                });
        request.setTag(this);
        MainApplication.instance.addToRequestQueue(request);
    }

    // Request the next page of category articles for the second list
    private void requestSecondPage(final TopicCategory category, int position, final Callback<ArrayList<TopicContent>> callback) {
        int topCategoryId = category.id;
        int subCategoryId = 0;
        if (topCategoryId != 0) // category 0 has no sub categories
            subCategoryId = category.subCategories.get(position).id;

        Request request = TopicRequests.fetchCategoryArticles(
                topCategoryId,
                subCategoryId,
                secondPage++,
                new ResponseListener<ArrayList<TopicContent>>() {
                    @Override
                    public void onResponse(ArrayList<TopicContent> items)   {
                        callback.onResult(items);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Like the first list, an error sets loadFailed for the reload poll to act
                        // on and steps the page back.
                        loadFailed = true;
                        secondPage--;
                        Log.i("error", error.toString());
                    }

                });
        request.setTag(this);
        MainApplication.instance.addToRequestQueue(request);
    }

    private interface Callback<T> {
        void onResult(T result);
    }
}
