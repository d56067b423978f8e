/*
 * Robolectric tests of the friends page opened from the Me tab, a ViewPager whose tab 0 lists the
 * members the member follows and tab 1 those who follow the member, each in a list of rows. rows
 * and list reach a tab's fragment and its list view. One test changes the friend_list route to
 * return a member with an empty identity array. Another grows the data to several pages and,
 * through Await.onRequest, triggers a reload just as page 3 of each tab is requested, then checks
 * that each list still reaches its full count.
 */
package com.nortafen.user.friend;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.user.feed.view.FriendListFragment;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FriendTabsViewTest {

    @Rule
    public final TestRule serving = Await.serving();

    /** The friends page lists the members the member follows and those who follow the member. */
    @Test
    public void listsFriendsAndFans() throws Exception {
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.friends).performClick();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_friend);
        // Both tabs get the same checks: the list must have more than one child before row 0 is
        // read.
        for (int tab = 0; tab < 2; tab++) {
            Fragment list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            Await.until(() -> list.getView() != null && rows(list).getChildCount() > 1);
            View row = rows(list).getChildAt(0);
            assertEquals("小華", ((TextView) row.findViewById(R.id.textview_nickname)).getText().toString());
            // a member of identity 0 is no blogger
            assertEquals("", ((TextView) row.findViewById(R.id.textview_identity)).getText().toString());
        }
        // The log shows that each tab asked the server for its own list.
        assertTrue(server().log.stream().anyMatch(line -> line.startsWith("GET /ares/friend/friend_list/1")));
        assertTrue(server().log.stream().anyMatch(line -> line.startsWith("GET /ares/friend/fans_list/1")));
    }

    /** A friend whose identity list is empty is listed without the blogger label. */
    @Test
    public void friendWithoutIdentity() throws Exception {
        // Replaces the friends-list route for this test only: one page holding one member whose
        // identity array is empty.
        server().route("GET", "/ares/friend/friend_list/(\\d+)", call -> Server.json("total", 1, "page", 1, "total_page", 1,
                "item", new JSONArray().put(Server.json("member_id", 1002, "nickname", "小華", "identity", new JSONArray()))));
        MainActivity activity = Await.meTab();
        activity.findViewById(R.id.friends).performClick();
        Fragment list = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager_friend)).getAdapter()).getItem(0);
        Await.until(() -> list.getView() != null && rows(list).getChildCount() > 1);
        assertEquals("", ((TextView) rows(list).getChildAt(0).findViewById(R.id.textview_identity)).getText().toString());
    }

    /** A pull to refresh while the last page is on its way lists every page again, on both tabs. */
    @Test
    public void refreshWhileTheLastPageLoads() throws Exception {
        // 24 more pairs are added, each recording a follow in both directions between 1001 and
        // 1002, so both tabs span several pages.
        for (int i = 0; i < 24; i++)
            server().data.getJSONArray("friends").put(Server.json("member_id", 1001, "friend_id", 1002, "notification", 0))
                    .put(Server.json("member_id", 1002, "friend_id", 1001, "notification", 0));
        MainActivity activity = Await.meTab();
        Set<Integer> pulled = new HashSet<>();
        // the lists load page after page while they end on screen; a pull comes just as page 3 is asked for
        for (int tab = 0; tab < 2; tab++) {
            // Copied to a final local because the request hook lambda can't capture the changing
            // loop variable.
            int pulledTab = tab;
            // The hook runs when a request whose path contains this text is made, so the reload
            // starts while page 3 is still being fetched.
            Await.onRequest(tab == 0 ? "friend_list/3" : "fans_list/3", () -> {
                pulled.add(pulledTab);
                list(activity, pulledTab).reload();
            });
        }
        activity.findViewById(R.id.friends).performClick();
        for (int tab = 0; tab < 2; tab++) {
            FriendListFragment list = list(activity, tab);
            // 26 is the count the test expects once every page is listed; pages dropped or listed
            // twice after the reload would change it.
            Await.until(() -> list.getView() != null && rows(list).getCount() == 26);
        }
        // Both hooks must have fired, or the reload case was never exercised.
        assertEquals(2, pulled.size());
    }

    private static FriendListFragment list(MainActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_friend);
        return (FriendListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private static ListView rows(Fragment list) {
        // The fragment's view must already exist; callers check getView() first inside their
        // waits.
        return (ListView) list.getView().findViewById(R.id.listview_message);
    }
}
