/*
 * Shows one product's details, a growing list of related articles and a favorite toggle, inside a
 * NestedScrollViewExt that reports when the user reaches the bottom. Calls go bindFragment
 * (creates the ArticleCardAdapter), bindView (wires the views and that adapter), setProduct and
 * setCallback, then show. show resets paging and the favorite flag and fetches the product detail.
 * The detail response stores the brand and, only while no related page has loaded, requests page 1
 * of articles searched by that brand; later pages come from bottom-scroll events.
 */
package com.nortafen.user.product.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.api.ArticleDetail;
import com.nortafen.topic.api.ArticleRequests;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.view.NestedScrollViewExt;
import com.nortafen.user.favorite.data.ArticleCardAdapter;
import com.nortafen.user.favorite.data.FavoriteApi;
import com.nortafen.user.product.model.ArticleList;
import com.nortafen.user.product.model.ProductDetail;
import com.nortafen.user.product.model.ProductSummary;
import com.nortafen.util.ChildPage;

import org.json.JSONObject;

public class ProductDetailView implements View.OnClickListener, AdapterView.OnItemClickListener, NestedScrollViewExt.ScrollDownListener, ChildPage {

    private Fragment fragment;
    private View rootView;
    private NestedScrollViewExt scrollView;
    private ChildPage.PageListener callback;
    private TextView nameText, brandText, priceText, desireText, capacityText;
    private TextView textureText, featureText, skinText, useMethodText, saleDateText;
    private ImageView productImage, collectIcon;
    private ListView relatedList;
    private ProductSummary product;
    private ArticleCardAdapter adapter;
    /**
     * requesting stops overlapping related-article requests. scrollLoading ignores further
     * bottom-scroll events until the list height has been updated or the request has failed.
     * collected decides whether a tap removes or adds the favorite.
     */
    private boolean collected = true, requesting = false, scrollLoading;
    /**
     * nextPage is the page the next search asks for. totalPage 0 means no page has loaded since
     * show; it makes the first page replace the cards and lets loadProductDetail start the first
     * search.
     */
    private int nextPage = 1, totalPage = 0;
    /**
     * Heights of one measured article row with and without images, cached after the first measure;
     * 0 means not yet measured.
     */
    private int heightWithImage = 0;
    private int heightNoImage = 0;

    public ProductDetailView() {}

    /**
     * Must run before bindView, because bindView attaches the adapter created here to the related
     * list.
     */
    public void bindFragment(Bundle args, Fragment fragment) {
        this.fragment = fragment;
        adapter = new ArticleCardAdapter(fragment.getActivity());
    }

    public void bindView(View container, int viewId, ViewGroup parent) {
        rootView = container.findViewById(viewId);
        // The view found by viewId must itself be a NestedScrollViewExt, or this cast throws.
        scrollView = (NestedScrollViewExt) rootView;
        scrollView.setScrollDownListener(this);
        nameText = (TextView) rootView.findViewById(R.id.textview_product_name);
        brandText = (TextView) rootView.findViewById(R.id.textview_brand_name);
        priceText = (TextView) rootView.findViewById(R.id.textview_price);
        desireText = (TextView) rootView.findViewById(R.id.textview_desire);
        capacityText = (TextView) rootView.findViewById(R.id.textview_capacity);
        textureText = (TextView) rootView.findViewById(R.id.textview_texture);
        featureText = (TextView) rootView.findViewById(R.id.textview_feature);
        skinText = (TextView) rootView.findViewById(R.id.textview_skin);
        useMethodText = (TextView) rootView.findViewById(R.id.textview_use_method);
        saleDateText = (TextView) rootView.findViewById(R.id.textview_sale_date);
        productImage = (ImageView) rootView.findViewById(R.id.imageview_product);
        collectIcon = (ImageView) rootView.findViewById(R.id.imageview_collect);
        collectIcon.setOnClickListener(this);

        // related article list
        relatedList = (ListView) rootView.findViewById(R.id.listview_relative_article);
        relatedList.setAdapter(adapter);
        relatedList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleCard article = (ArticleCard) adapter.getItem(position);
        // The fetched ArticleDetail goes to the listener as event 0 only on success; a failed
        // fetch does nothing.
        Request request = ArticleRequests.fetchArticle(article.articleType, article.articleId, new ResponseListener<ArticleDetail>() {
            @Override
            public void onResponse(ArticleDetail content) {
                callback.onPageEvent(ProductDetailView.this, 0, content);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        MainApplication.instance.addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {
        if (view == collectIcon) {
            // productId must parse as an int, or parseInt throws NumberFormatException.
            int productId = Integer.parseInt(product.productId);
            // collected chooses the call: true sends removeFavorite and false sends addFavorite.
            // The flag flips only in a success response, so a failed call leaves it unchanged and
            // shows a toast instead.
            if (collected) {
                MainApplication.instance.addToRequestQueue(FavoriteApi.removeFavorite(productId, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        collected = false;
                        // The server message is shown only when status is 1. The flag has already
                        // flipped, and the detail reloads whatever the status.
                        if (response.optInt("status") == 1){
                            String msg = response.optString("message");
                            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                        // Reloading refreshes the detail fields. Once articles have loaded,
                        // totalPage is no longer 0, so this does not restart the related-article
                        // search.
                        loadProductDetail();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                    }
                }));
            } else {
                MainApplication.instance.addToRequestQueue(FavoriteApi.addFavorite(productId, new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        collected = true;
                        if (response.optInt("status") == 1){
                            String msg = response.optString("message");
                            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                        loadProductDetail();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        }
    }

    /**
     * Must be set before show, because loadProductDetail and the article search read productId and
     * brand from it.
     */
    public void setProduct(ProductSummary product) {
        this.product = product;
    }

    public void setCallback(ChildPage.PageListener callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        // show assumes the product starts as collected, so the first tap after show sends
        // removeFavorite.
        collected = true;
        // Resetting to page 1 with totalPage 0 makes the detail response start a fresh search
        // whose first page replaces the current cards instead of appending to them.
        nextPage = 1;
        totalPage = 0;
        loadProductDetail();
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    private void loadProductDetail() {
        int productId = Integer.parseInt(product.productId);
        // The response fills every text field; texture, skin and use method show the
        // no_information string when they are empty.
        MainApplication.instance.addToRequestQueue(
                FavoriteApi.fetchProductDetail(productId, new ResponseListener<ProductDetail>() {
                    @Override
                    public void onResponse(ProductDetail productDetail) {
                        nameText.setText(productDetail.productName);
                        // Related articles are searched by this product's brand, from page 1 after each show.
                        product.brand = productDetail.brandName;
                        // This runs after product.brand is assigned because loadRelatedArticles
                        // uses that brand as its keyword.
                        if (totalPage == 0) loadRelatedArticles();
                        brandText.setText(productDetail.brandName);
                        priceText.setText(String.valueOf(productDetail.price));
                        desireText.setText(String.valueOf(productDetail.desire));
                        capacityText.setText(productDetail.capacity);
                        saleDateText.setText(productDetail.saleDate);
                        if (!productDetail.texture.equals("")) {
                            textureText.setText(productDetail.texture);
                        } else {
                            textureText.setText(fragment.getString(R.string.no_information));
                        }
                        if (!productDetail.feature.equals("null")) {
                            featureText.setText(productDetail.feature);
                        } else {
                            featureText.setText(fragment.getString(R.string.no_information));
                        }
                        if (!productDetail.skin.equals("")) {
                            skinText.setText(productDetail.skin);
                        } else {
                            skinText.setText(fragment.getString(R.string.no_information));
                        }
                        if (!productDetail.useMethod.equals("")) {
                            useMethodText.setText(productDetail.useMethod);
                        } else {
                            useMethodText.setText(fragment.getString(R.string.no_information));
                        }
                        Glide.with(fragment.getActivity()).load(productDetail.imageUrl).into(productImage);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure the fields keep their previous text and only a retry toast is
                        // shown.
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_network_retry), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    @Override
    public void onScrollToBottom() {
        // scrollLoading drops repeated bottom events while a load is pending; it is cleared in
        // updateRelatedListHeight after success, or in onError.
        if (!scrollLoading) {
            scrollLoading = true;
            loadRelatedArticles();
        }
    }

    private void loadRelatedArticles() {
        // no requesting and total_page >= next_page
        if (!requesting && (totalPage == 0 || totalPage >= nextPage)) {
            // A request goes out only when none is in flight and either nothing has loaded
            // (totalPage 0) or nextPage is within totalPage. Example: page 1 returns page "1" with
            // totalPage 3, so nextPage becomes 2. Scrolls then load pages 2 and 3; after page 3,
            // nextPage is 4, which exceeds totalPage, so no further request is sent.
            requesting = true;
            MainApplication.instance.addToRequestQueue(
                    FavoriteApi.searchKeyword(product.brand, nextPage, new ResponseListener<ArticleList>() {
                        @Override
                        public void onResponse(ArticleList articles) {
                            // The first page after show replaces the cards through setCards; later
                            // pages append through addCards.
                            if (totalPage == 0) {
                                adapter.setCards(articles.items);
                            } else {
                                adapter.addCards(articles.items);
                            }
                            totalPage = articles.totalPage;
                            // nextPage follows the page number the server reports, not the one
                            // requested, and articles.page must parse as an int.
                            nextPage = Integer.parseInt(articles.page) + 1;

                            requesting = false;
                            // The list height is recomputed after every page because the ListView
                            // sits inside the scroll view and is sized to hold all its rows.
                            updateRelatedListHeight();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Clearing both flags on failure lets the next bottom scroll retry the
                            // same nextPage.
                            requesting = false;
                            scrollLoading = false;
                        }
                    })
            );
        }
    }

    private void updateRelatedListHeight() {
        int totalHeight = measureListHeight(relatedList);
        setListHeight(relatedList, totalHeight);
        // allow the next scroll to trigger another load
        if (scrollLoading) {
            scrollLoading = false;
        }
    }

    /**
     * Sums one cached row height per card plus the dividers between rows. It measures only the
     * first card of each kind and assumes every card of that kind shares its height. Example:
     * three cards, one without images measured at 100 px and two with images at 300 px, with a 2
     * px divider: 2*2 + 100 + 300 + 300 = 704.
     */
    private int measureListHeight(ListView listView) {
        ArticleCardAdapter adapter = (ArticleCardAdapter) listView.getAdapter();
        int totalHeight = (adapter.getCount() - 1) * listView.getDividerHeight();
        for (int i = 0; i < adapter.getCount(); i++) {
            ArticleCard card = (ArticleCard) adapter.getItem(i);
            if (card.imageUrls.size() == 0) {
                // height: no image
                if (heightNoImage == 0) {
                    View listItem = adapter.getView(i, null, listView);
                    // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural
                    // height.
                    listItem.measure(0, 0);
                    heightNoImage = listItem.getMeasuredHeight();
                }
                totalHeight += heightNoImage;
            } else {
                // height: with image
                if (heightWithImage == 0) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    heightWithImage = listItem.getMeasuredHeight();
                }
                totalHeight += heightWithImage;
            }
        }
        return totalHeight;
    }

    private void setListHeight(ListView listView, int height) {
        // Writes the pixel height into the ListView's existing layout params and requests a new
        // layout so the change takes effect.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
