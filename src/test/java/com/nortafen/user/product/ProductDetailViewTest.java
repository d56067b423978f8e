/*
 * Drives the Me tab's favourite-products list and a product's detail page under Robolectric,
 * against the test server that the tests read and change through server(). Each test first edits
 * the server's JSON seed, then goes Me tab, favourites list, a row click, and the detail page. The
 * helpers openFavourites, detail and text share the activity set in start. Await.until and
 * Await.quiet wait for the asynchronous loads and toasts. Results are checked on the views, on
 * server().data and on the request lines in server().log.
 */
package com.nortafen.user.product;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.topic.main.model.ArticleCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Favourite products (FavoriteProductsView) and a product's detail (ProductDetailView), from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailViewTest {

    @Rule
    public final TestRule serving = Await.serving();

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Every test starts from a fresh MainActivity already on the Me tab.
        activity = Await.meTab();
    }

    /** A favourite's detail, unfavourited and favourited again; an article on its brand opened. */
    @Test
    public void detailFavouriteAndRelatedArticles() throws Exception {
        JSONArray articles = server().data.getJSONArray("articles");
        // The toString round trip copies article 1 into a new, separate object, and only the id
        // and title are changed. The related list later holds exactly one article, this one.
        articles.put(new JSONObject(articles.getJSONObject(1).toString()).put("article_id", 120)
                .put("article_title", "露水實驗室 精華一週心得"));
        ListView favourites = openFavourites();
        // Clicks the first favourite, position 0, which opens product 501 (checked below).
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        // The detail loads asynchronously, so the name is polled rather than read at once.
        Await.until(() -> text(R.id.textview_product_name).equals("水潤保濕精華"));
        assertEquals("露水實驗室", text(R.id.textview_brand_name));
        assertEquals("880", text(R.id.textview_price));
        assertEquals("暫無資料", text(R.id.textview_feature));

        // The product is already a favourite, so the first click removes it. The server keeps one
        // of the seed's two favourites.
        detail(R.id.imageview_collect).performClick();
        Await.until(() -> "已從最愛移除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server().data.getJSONArray("favorites").length());

        // The second click adds it back. The new record is appended, so the last entry of
        // favorites must carry the opened product's id, 501.
        detail(R.id.imageview_collect).performClick();
        Await.until(() -> "已加入最愛".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray stored = server().data.getJSONArray("favorites");
        assertEquals(501, stored.getJSONObject(stored.length() - 1).getInt("product_id"));

        ListView related = (ListView) detail(R.id.listview_relative_article);
        Await.until(() -> related.getAdapter().getCount() == 1);
        assertEquals("露水實驗室 精華一週心得", ((ArticleCard) related.getAdapter().getItem(0)).title);
        related.performItemClick(related.getChildAt(0), 0, 0);
        // Opening a related article is checked by its content view becoming visible in page 4 of
        // the main pager.
        View article = MainActivity.pagerAdapter.getItem(4).getView().findViewById(R.id.switchview_article_content);
        Await.until(() -> article.getVisibility() == View.VISIBLE);
    }

    /** A related article's row that showed four pictures, bound again to one with one, keeps none of the others. */
    @Test
    public void reusedRowShowsOnlyItsArticlesPictures() throws Exception {
        // The picture URL is built from the nortafen.server system property, so the image is
        // fetched from the test server.
        JSONObject picture = new JSONObject().put("img_url", System.getProperty("nortafen.server") + "/shake/zone2.png");
        JSONArray articles = server().data.getJSONArray("articles");
        // Article 120 has four pictures, so its row fills all four image slots.
        articles.put(new JSONObject(articles.getJSONObject(1).toString()).put("article_id", 120).put("article_title", "露水實驗室 心得")
                .put("images", new JSONArray().put(picture).put(picture).put(picture).put(picture)));
        // Article 121 has one picture. It is the related article of the second favourite, because
        // the first favourite's list holds only 120.
        articles.put(new JSONObject(articles.getJSONObject(1).toString()).put("article_id", 121).put("article_title", "Florine 試色")
                .put("images", new JSONArray().put(picture)));
        ListView favourites = openFavourites();
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        ListView related = (ListView) detail(R.id.listview_relative_article);
        Await.until(() -> related.getAdapter().getCount() == 1);
        // Holds on to the row's fourth slot. The row is reused when the list is bound again, so
        // this same view gets checked after the switch.
        ImageView fourth = (ImageView) related.getChildAt(0).findViewById(R.id.imageview_content4);
        Await.until(() -> fourth.getDrawable() != null);

        // Back closes the detail page and returns to the favourites list.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        favourites.performItemClick(favourites.getChildAt(1), 1, 1);
        Await.until(() -> ((ArticleCard) related.getAdapter().getItem(0)).articleId == 121);
        // Lets pending image loads finish, so a late load for article 120 would show up before the
        // check.
        Await.quiet();
        // The reused row must have cleared the fourth slot left over from article 120.
        assertNull(fourth.getDrawable());
    }

    /** A product whose detail fails to load says so, where the page kept the product shown before. */
    @Test
    public void detailThatFailsToLoad() throws Exception {
        ListView favourites = openFavourites();
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        Await.until(() -> text(R.id.textview_product_name).equals("水潤保濕精華"));
        // Back returns to the favourites, whose rows are already loaded, so the next click needs
        // no list request.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the server stopped, only the detail request for the second favourite can fail.
        server().stop();
        favourites.performItemClick(favourites.getChildAt(1), 1, 1);
        Await.until(() -> activity.getString(R.string.no_network_retry).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A page of related articles that failed to load loads at the next scroll to the bottom. */
    @Test
    public void relatedPageLoadsAfterAFailure() throws Exception {
        JSONArray articles = server().data.getJSONArray("articles");
        // Ids 120 to 130 make eleven matching articles: a first page of ten and one left for page
        // 2.
        for (int id = 120; id < 131; id++)
            articles.put(new JSONObject(articles.getJSONObject(1).toString()).put("article_id", id).put("article_title", "露水實驗室 心得"));
        ListView favourites = openFavourites();
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        ListView related = (ListView) detail(R.id.listview_relative_article);
        Await.until(() -> related.getAdapter().getCount() == 10);
        NestedScrollView page = (NestedScrollView) activity.findViewById(R.id.switchview_product_detail);
        // with an article gone, page 2 finds nothing and the server answers 404
        Object gone = articles.remove(articles.length() - 1);
        // The child's height minus the viewport's height is the largest scroll offset, so this
        // scrolls to the bottom.
        page.scrollTo(0, page.getChildAt(0).getHeight() - page.getHeight());
        // Waits for the failing page-2 request to finish before the article is restored.
        Await.quiet();
        articles.put(gone);
        // A scrollTo to the offset the view already has changes nothing and notifies no listener,
        // so the page goes back to the top first.
        page.scrollTo(0, 0);
        page.scrollTo(0, page.getChildAt(0).getHeight() - page.getHeight());
        // 11 = the ten already shown + the one article that page 2 now finds.
        Await.until(() -> related.getAdapter().getCount() == 11);
    }

    /** Scrolling to the end of the favourites loads the next page. */
    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        // Twelve favourites in all: ten on page 1 and two on page 2.
        addFavourites();
        ListView favourites = openFavourites();
        favourites.setSelection(favourites.getCount() - 1);
        // 13 = 12 favourites + the trailing footer row.
        Await.until(() -> favourites.getAdapter().getCount() == 13);
        assertTrue(server().log.stream().anyMatch(line -> line.startsWith("GET /ares/favorlist/2")));
    }

    /** A pull to refresh while the next page is on its way shows page 1 again. */
    @Test
    public void refreshWhileTheNextPageLoads() throws Exception {
        addFavourites();
        // The refresh layout inside the favourites page, not any other swipe container in the
        // activity.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.switchview_fav_product).findViewById(R.id.swipe_container);
        // A one-element array, so the lambda can set the flag.
        boolean[] pulled = {false};
        // While page 2 is being requested, the refresh listener is called through its mListener
        // field, as a pull would call it.
        Await.onRequest("favorlist/2", () -> {
            pulled[0] = true;
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        });
        ListView favourites = openFavourites();
        favourites.setSelection(favourites.getCount() - 1);
        Await.until(() -> pulled[0]);
        // Lets both the late page 2 and the new page 1 arrive before counting.
        Await.quiet();
        // page 1 is back; the late page 2 alone would be two rows and the footer
        assertTrue(favourites.getAdapter().getCount() > 3);
    }

    /** Ten favourites more than the seed's two: a page of ten and a second page. */
    private static void addFavourites() throws Exception {
        // Ids 600 to 609 copy product 0 and get a favorite record for member 1001, ten in all.
        for (int id = 600; id < 610; id++) {
            server().data.getJSONArray("products").put(new JSONObject(server().data.getJSONArray("products")
                    .getJSONObject(0).toString()).put("product_id", id));
            server().data.getJSONArray("favorites").put(Server.json("favor_id", id, "member_id", 1001, "product_id", id));
        }
    }

    /**
     * Waits for more than one child view, so clicks on child 0 and child 1 both find rows.
     */
    private ListView openFavourites() throws Exception {
        activity.findViewById(R.id.fav_product).performClick();
        ListView favourites = (ListView) activity.findViewById(R.id.listview_fav_product);
        Await.until(() -> favourites.getChildCount() > 1);
        return favourites;
    }

    /**
     * Looks the id up only under the product detail page's view.
     */
    private View detail(int id) {
        return activity.findViewById(R.id.switchview_product_detail).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) detail(id)).getText().toString();
    }
}
