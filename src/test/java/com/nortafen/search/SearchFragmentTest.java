/*
 * Runs searches on the main screen's fourth tab against the test server and checks the result
 * list, its header count, paging, the per-row category labels, hot tags and opening an article.
 * The list always holds the results plus two extra rows: 0 results give 2 rows, and 1 result gives
 * 3. Tapping the last row asks for the next page. The server's articles are seeded first so one
 * keyword spans two pages.
 */
package com.nortafen.search;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.main.tag.model.FlowLayout;
import com.nortafen.topic.main.model.TopicContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public final TestRule serving = Await.serving();

    private static void search(MainActivity main, String keyword) {
        EditText box = main.findViewById(R.id.edit_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_keyword_result_count)).getText().toString();
    }

    private static boolean asked(String path) {
        return server().log.stream().anyMatch(line -> line.startsWith("GET " + path + " "));
    }

    /**
     * A keyword found in titles and tags, with its count and next page (asked again after an
     * error, and no page past the last), each scrolled row with its own category's label; a hot tag;
     * a keyword with no result; an article opened from the results.
     */
    @Test
    public void keywordTagAndEmptySearchesAndAnArticleOpened() throws Exception {
        JSONArray articles = server().data.getJSONArray("articles");
        // Copies article 0 seven times with ids 201 to 207, no tags, and category 2 - i % 2. Odd
        // copies get category 1 and even copies get category 2, so the labels checked below differ
        // between rows.
        for (int i = 1; i <= 7; i++)
            articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("article_id", 200 + i)
                    .put("article_title", "穿搭日記" + i).put("tags", new JSONArray()).put("category_id", 2 - i % 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_base)).getTabAt(3).select();
        ListView results = main.findViewById(R.id.listView_search_result);
        View resultPage = main.findViewById(R.id.switchView_search_result_view);

        search(main, "穿 搭");
        // Eleven matches fill page one with 10 articles plus the 2 extra rows, which makes 12.
        Await.until(() -> resultPage.getVisibility() == View.VISIBLE && results.getCount() == 12);
        assertEquals("穿 搭 - 共 11 筆", header(main));
        assertEquals("穿搭日記7", ((TopicContent) results.getItemAtPosition(1)).article.title);
        Object subCategory = articles.getJSONObject(0).remove("sub_category"); // page 2 fails once, then is asked again
        results.performItemClick(null, results.getCount() - 1, 0);
        // quiet lets the failed page request settle before the data is restored and the same row
        // is tapped again.
        Await.quiet();
        articles.getJSONObject(0).put("sub_category", subCategory);
        results.performItemClick(null, results.getCount() - 1, 0);
        // The retried page 2 adds the single remaining article, taking the count from 12 to 13.
        Await.until(() -> results.getCount() == 13);
        results.performItemClick(null, results.getCount() - 1, 0);
        // Each scroll moves rows so list views are reused. Every visible article row must carry
        // label_c_2word for category 1 and label_d_2word otherwise.
        for (int scroll = 0; scroll < 6; scroll++) {
            results.scrollListBy(150);
            Await.quiet();
            for (int i = 0; i < results.getChildCount(); i++) {
                Object row = results.getItemAtPosition(results.getFirstVisiblePosition() + i);
                if (row instanceof TopicContent)
                    assertEquals(((TopicContent) row).article.categoryId == 1 ? R.drawable.label_c_2word : R.drawable.label_d_2word,
                            shadowOf(results.getChildAt(i).findViewById(R.id.relativelayout_sub_category_name).getBackground()).getCreatedFromResId());
            }
        }

        // Back returns from the result view to the search view, where the hot tags load.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, main.findViewById(R.id.switchView_search_view).getVisibility());
        FlowLayout hot = main.findViewById(R.id.tag_hot);
        Await.until(() -> hot.getChildCount() == 2);
        hot.getChildAt(0).performClick();
        Await.until(() -> header(main).startsWith("防曬 "));
        // One article matches the hot tag, so the list holds 3 rows.
        assertEquals(3, results.getCount());
        assertEquals("防曬乳怎麼挑", ((TopicContent) results.getItemAtPosition(1)).article.title);

        search(main, "沒有這種文章");
        Await.until(() -> header(main).startsWith("沒有這種文章 "));
        assertEquals("沒有這種文章 - 共 0 筆", header(main));
        // With 0 results only the two extra rows remain.
        assertEquals(2, results.getCount());
        assertFalse(asked("/ares/search/keyword/穿搭/3"));

        search(main, "穿搭");
        Await.until(() -> results.getCount() == 12);
        // Row 1 is the first article. Tapping it opens the article view inside the search
        // fragment, whose title must show.
        results.performItemClick(null, 1, 0);
        TextView title = MainActivity.pagerAdapter.getSearchFragment().getView().findViewById(R.id.switchview_article_content)
                .findViewById(R.id.textview_article_title);
        Await.until(() -> title.getText().toString().equals("穿搭日記7"));
        assertTrue(title.isShown());
        assertTrue(asked("/ares/search/keyword/穿搭/2"));
    }
}
