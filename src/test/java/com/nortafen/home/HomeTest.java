/*
 * Each test starts MainActivity against a new server from Await.serving() and waits for the first
 * page of article rows; titles() reads those rows back from the list's adapter. The first test
 * edits the server's JSON in place, once to make a page request fail and once to change a row
 * before the refresh, then drives the footer and a swipe gesture. The second test clicks a row's
 * share buttons and checks the view intents. top() must run before any getChildAt(1), which needs
 * the first rows laid out.
 */
package com.nortafen.home;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.home.model.HomeContent;
import com.nortafen.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The home feed: its rows from the server, the next page, pull-to-refresh, sharing a row. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final TestRule serving = Await.serving();

    private MainActivity activity;
    private ListView home;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (ListView) activity.findViewById(R.id.listView_home);
        Await.until(() -> titles().size() == 10);
    }

    /** The article rows' titles, ad slots and the footer left out. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Only HomeContent rows of kind 0 count; other kinds and any other items are skipped.
        for (int row = 0; row < home.getAdapter().getCount(); row++)
            if (home.getItemAtPosition(row) instanceof HomeContent && ((HomeContent) home.getItemAtPosition(row)).kind == 0)
                titles.add(((HomeContent) home.getItemAtPosition(row)).article.title);
        return titles;
    }

    /** The list scrolled back to its first row, as a user scrolls up to it. */
    private void top() throws Exception {
        home.setSelection(0);
        // The checks read getChildAt(1), so at least two children must be laid out at the top.
        Await.until(() -> home.getFirstVisiblePosition() == 0 && home.getChildCount() > 1);
    }

    @Test
    public void rowsNextPageAndPullToRefresh() throws Exception {
        assertEquals("秋冬流行色彩搭配", titles().get(0));
        int footer = home.getAdapter().getCount() - 1;
        // The next page fails once; the next tap asks for it again, and a tap past the last page adds nothing.
        JSONArray rows = (JSONArray) server().data.remove("home");
        // performItemClick on the footer position asks for the next page; the adapter builds the
        // footer's view for the call.
        home.performItemClick(home.getAdapter().getView(footer, null, home), footer, footer);
        // Waits until the failed request has been delivered, so putting the data back cannot reach
        // that request.
        Await.quiet();
        // The same array object goes back, so the later edit to its first row reaches the server's
        // answers.
        server().data.put("home", rows);
        home.performItemClick(home.getAdapter().getView(footer, null, home), footer, footer);
        // The second page adds two rows, 10 + 2 = 12, and it is the last one: the third tap adds
        // nothing.
        Await.until(() -> titles().size() == 12);
        assertEquals("咖啡廳巡禮", titles().get(11));
        footer = home.getAdapter().getCount() - 1;
        home.performItemClick(home.getAdapter().getView(footer, null, home), footer, footer);
        Await.quiet();
        assertEquals(12, titles().size());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // The swipe starts a refresh only when the list cannot scroll further up.
        top();
        // The first row's sub-category has lost its name since.
        rows.getJSONObject(0).getJSONArray("sub_category_id").getJSONObject(0).put("name", JSONObject.NULL);
        long time = SystemClock.uptimeMillis();
        // One gesture drags from y 100 to y 1000, 900 pixels; the isRefreshing check below
        // confirms that this was far enough.
        for (int y : new int[]{100, 150, 400, 700, 1000})
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(refresh.isRefreshing());
        // The spinner calls the app's listener when its animation ends, which takes drawn frames;
        // Robolectric draws none, so the listener is called here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Await.until(() -> !refresh.isRefreshing());
        // The first page is fetched twice, once at start and once on the refresh.
        assertEquals(2, server().log.stream().filter(line -> line.startsWith("GET /ares/index/article/0/1 ")).count());
        // The refresh keeps only the first page and drops the second page's two rows.
        assertEquals(10, titles().size());
        top();
        // A null sub-category name is shown as empty text.
        assertEquals("", ((TextView) home.getChildAt(1).findViewById(R.id.text_articleSubCategory)).getText().toString());
    }

    @Test
    public void sharesARowToFacebookAndLine() throws Exception {
        // The share buttons are read from child 1, so the list must be at the top.
        top();
        home.getChildAt(1).findViewById(R.id.btn_fb).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next read sees the LINE
        // intent.
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("https://blog.example/article/1"),
                facebook.getDataString());
        home.getChildAt(1).findViewById(R.id.btn_line).performClick();
        assertEquals("https://line.me/R/msg/text/?" + Uri.encode("https://blog.example/article/1"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
