/*
 * Checks the Me tab's profile and counter texts against fixed values. It then walks every menu
 * row: a click must show the row's panel in place of the user-information panel, and Back must
 * undo it.
 */
package com.nortafen.user.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoViewTest {

    @Rule
    public final TestRule serving = Await.serving();


    /** The Me tab shows the member's profile and counters, and each menu row opens its page. */
    @Test
    public void showsTheProfileAndEachRowOpensItsPage() throws Exception {
        MainActivity activity = Await.meTab();

        // Compared as displayed text, so counts are checked in their string form.
        assertEquals("小明", text(activity, R.id.textview_member_name));
        assertEquals("1", text(activity, R.id.textview_member_level));
        assertEquals("30", text(activity, R.id.textview_member_seniority));
        assertEquals("350", text(activity, R.id.textview_g_score));
        // two private messages and three replies to the member's articles; one friend; no topics
        assertEquals("5", text(activity, R.id.textview_private_message));
        assertEquals("1", text(activity, R.id.textview_friends));
        // A zero topic count hides the topic circle instead of showing 0.
        assertEquals(View.GONE, activity.findViewById(R.id.circle_topic).getVisibility());

        // Each pair is a menu row's id and the id of the panel that row must bring up.
        int[][] rows = {{R.id.mission_today, R.id.switchview_mission_today}, {R.id.g_score, R.id.switchview_gscore_history},
                {R.id.activity_area, R.id.switchview_activity_area}, {R.id.shake_event, R.id.switchview_shake_event},
                {R.id.private_message, R.id.switchview_message}, {R.id.topic, R.id.switchview_my_topic},
                {R.id.friends, R.id.switchview_friend}, {R.id.fav_product, R.id.switchview_fav_product}};
        View info = activity.findViewById(R.id.switchview_user_information);
        for (int[] row : rows) {
            activity.findViewById(row[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(row[1]).getVisibility());
            assertEquals(View.GONE, info.getVisibility());
            // Back goes to onKeyDown directly; restoring the info panel here lets every row start
            // from the same screen.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, activity.findViewById(row[1]).getVisibility());
            assertEquals(View.VISIBLE, info.getVisibility());
        }
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
