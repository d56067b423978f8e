package com.nortafen.user.favorite;

import android.content.Context;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.favorite.data.FavoriteAdapter;
import com.nortafen.user.favorite.data.FavoriteApi;
import com.nortafen.user.product.model.ProductPage;
import com.nortafen.user.product.model.ProductSummary;
import com.nortafen.util.Analytics;
import com.nortafen.util.ChildPage;
import com.nortafen.util.MessageDialog;

import java.util.Map;

/**
 * Child page that lists the user's favorite products, loaded page by page from the server. Call
 * init, then bindView, before show, hide or any load.
 */
public class FavoriteProductsView implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        ChildPage {

    public SwipeRefreshLayout refreshLayout;

    private ListView listView;
    private Fragment fragment;
    private Context context;
    private FavoriteAdapter adapter;
    private TextView footerText;
    private ChildPage.PageListener itemSelectListener;
    private View rootView;
    private int page = 1;
    private int totalPage = 0;
    private boolean loading = false;
    /**
     * Retries done after a token refresh in the current load cycle. loadNextPage() resets it to 0, so
     * each cycle reloads at most once after a refresh.
     */
    int retried = 0;
    TokenRefreshCallback retryListener = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            // Reload only once. A second successful refresh in the same cycle shows a message
            // instead, so a request that keeps failing as unauthorized cannot loop.
            if(retried == 0) {
                retried = 1;
                fetchPage();
            }else{
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry_again, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onRefreshFailed(Object error) {
            if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            if(error instanceof VolleyError) {
                MessageDialog.show(fragment.getContext(), R.string.no_network_retry, Toast.LENGTH_SHORT);
            } else {
                // Any error that is not a VolleyError is read as a map with a "status" string.
                // Statuses "0" and "1" both ask the user to log in again.
                Map errorMap = (Map) error;
                String errorStatus = (String) errorMap.get("status");
                if (errorStatus.equals("0")) {
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_SHORT);
                } else if(errorStatus.equals("1")){
                    MessageDialog.show(fragment.getContext(), R.string.re_login, Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void init(Bundle bundle, Fragment fragment) {
        this.fragment = fragment;
        this.context = this.fragment.getActivity();

        Analytics.trackScreen("個人中心頁-產品頁");
    }

    public void bindView(View rootView, int resourceId, ViewGroup container) {
        // rootView is the child found by resourceId, not the view passed in. show and hide change
        // only that child's visibility.
        this.rootView = rootView.findViewById(resourceId);
        this.listView = (ListView) this.rootView.findViewById(R.id.listview_fav_product);
        this.adapter = new FavoriteAdapter(this.fragment.getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);

        View footer = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.list_foot, listView, false);
        // Setting a listener makes the footer clickable, so it takes its own taps. onItemClick
        // then never gets the footer's position, which lies past the adapter's items.
        footer.setOnClickListener(null);
        this.footerText = (TextView) footer.findViewById(R.id.foot);
        // The footer shows the loading text until updateFooter runs after the first successful
        // page.
        this.footerText.setText(R.string.isloading);
        this.listView.addFooterView(footer);

        refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_container);
    }

    public void setListener(ChildPage.PageListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Resetting totalPage to 0 makes the next successful response replace the list instead of
     * appending to it.
     */
    public void reload() {
        this.totalPage = 0;
        this.page = 1;
        // A later page still on its way is cancelled, so the load that follows asks for page 1 and
        // the late page is dropped.
        MainApplication.instance.getRequestQueue().cancelAll(this);
        this.loading = false;

        loadNextPage();
    }

    @Override
    public void show() {
        this.rootView.setVisibility(View.VISIBLE);

        loadNextPage();
    }

    @Override
    public void hide() {
        this.rootView.setVisibility(View.GONE);

        // After hide, the next show starts again from page 1 and replaces the old rows; a page
        // still on its way is cancelled, so it cannot take page 1's place.
        this.totalPage = 0;
        this.page = 1;
        MainApplication.instance.getRequestQueue().cancelAll(this);
        this.loading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter.getCount() > 0) {
            ProductSummary item = (ProductSummary) this.adapter.getItem(position);
            this.itemSelectListener.onPageEvent(this, 0, item);
        }
    }

    private void updateFooter() {
        if (this.adapter.getCount() == 0) {
            this.footerText.setText(R.string.foot_no_product_item);
        } else {
            this.footerText.setText(R.string.foot_done);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this fires only when the footer is the last
        // visible row and reaches the list's bottom edge. fetchPage drops calls while busy or after
        // the last page.
        if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1) {
            if (view.getBottom() <= view.getChildAt(view.getChildCount() - 1).getBottom()) {
                loadNextPage();
            }
        }
    }

    public void loadNextPage() {
        retried = 0;
        fetchPage();
    }

    public void fetchPage() {

        // Skip while a request is running or once the last page has been loaded
        if (this.loading || this.totalPage != 0 && this.totalPage < this.page) {
            return;
        }

        // totalPage 0 means no page has arrived yet, so the last-page test is skipped. For
        // example, after page 3 of 3 loads, page is 4 and 3 < 4 stops further loads.
        this.loading = true;

        MainApplication.instance.addToRequestQueue(FavoriteApi.fetchFavoriteList(this.page, new ResponseListener<ProductPage>() {

            @Override
            public void onSuccess(ProductPage data) {
                // The first response after a reset replaces the rows and later pages append. The
                // next page follows the server's page number, so server page 2 gives page 3.
                if (FavoriteProductsView.this.totalPage == 0) {
                    adapter.setItems(data.items);
                } else {
                    adapter.addItems(data.items);
                }
                FavoriteProductsView.this.totalPage = data.totalPage;
                FavoriteProductsView.this.page = data.page + 1;

                updateFooter();

                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {

                // Cleared before a token refresh so the retry's fetchPage is not blocked by the
                // loading guard.
                loading = false;

                // On an unauthorized error, retryListener stops the spinner and reloads once. Any
                // other error shows a message here.
                if(TokenHelper.isUnauthorized(error))
                    TokenHelper.handleUnauthorized(error, retryListener, fragment.getContext());
                else {
                    MessageDialog.show(context, R.string.no_network_retry, Toast.LENGTH_LONG);
                    refreshLayout.setRefreshing(false);
                }
            }
        }).setTag(this));
    }
}
