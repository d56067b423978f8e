/*
 * Covers today's missions and the G-score history, both reached from the Me tab. openMissions
 * opens the missions page and waits until the sign row's name is filled in. Tests click rows and
 * then check the server's signs array, the started activity, the main pager's item and the rows'
 * visibility. The history test signs first, goes back, opens the G-score history and finds today's
 * entry.
 */
package com.nortafen.user.view;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.post.PostMainActivity;
import com.nortafen.user.mission.HistoryDay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Today's missions (TodayMissionView) and the G-score history (GscoreHistoryView), from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MissionPagesTest {

    @Rule
    public final TestRule serving = Await.serving();

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Await.meTab();
    }

    /** Sign raises the count, the post row opens the editor, the reply row goes to the Topics tab. */
    @Test
    public void signPostAndReply() throws Exception {
        // The sign row, once its name has loaded.
        View sign = openMissions();
        assertEquals("每日簽到", text(sign, R.id.textview_mission_item_name));
        assertEquals("發表文章", text(activity.findViewById(R.id.item_mission_post), R.id.textview_mission_item_name));
        assertEquals("0", text(sign, R.id.textview_mission_item_times));

        // The times label changes only after the server answers. Its store then holds two signs.
        sign.performClick();
        Await.until(() -> text(sign, R.id.textview_mission_item_times).equals("1"));
        assertEquals(2, server().data.getJSONArray("signs").length());

        activity.findViewById(R.id.item_mission_post).performClick();
        // The post row starts the post editor.
        assertEquals(PostMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.item_mission_reply).performClick();
        // The reply row switches the main pager to item 1.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
    }

    /** The page shows the missions the server has, hiding a row it has none for. */
    @Test
    public void fewerMissionsHideTheirRows() throws Exception {
        // The test expects that removing the third mission hides the reply row while the post row
        // stays.
        server().data.getJSONArray("missions").remove(2);
        openMissions();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_mission_post).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.item_mission_reply).getVisibility());
    }

    /** After a sign, the history holds today with the sign's G-score; the intro opens. */
    @Test
    public void historyAfterASign() throws Exception {
        View sign = openMissions();
        sign.performClick();
        Await.until(() -> text(sign, R.id.textview_mission_item_times).equals("1"));
        // Back closes the missions page before the G-score page is opened.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        activity.findViewById(R.id.g_score).performClick();
        ListView history = (ListView) activity.findViewById(R.id.listview_gscore_history);
        // More than one row; the loop below skips the last row.
        Await.until(() -> history.getAdapter().getCount() > 1);
        HistoryDay today = null;
        // Dates are compared in LocalDate's ISO form, year-month-day. If no row matches, today
        // stays null and the asserts fail.
        for (int row = 0; row < history.getAdapter().getCount() - 1; row++)
            if (((HistoryDay) history.getAdapter().getItem(row)).date.equals(LocalDate.now().toString()))
                today = (HistoryDay) history.getAdapter().getItem(row);
        // 10 comes from the one sign made above.
        assertEquals(10, today.total);
        assertEquals("每日簽到", today.missions.get(0).missionName);

        activity.findViewById(R.id.imageview_gscore_introduction).performClick();
        Await.next(activity, GScoreIntroduction.class);
    }

    private View openMissions() throws Exception {
        activity.findViewById(R.id.mission_today).performClick();
        View sign = activity.findViewById(R.id.item_mission_sign);
        // The name is filled in only after the missions load, so an empty name means the page is
        // not ready yet.
        Await.until(() -> !text(sign, R.id.textview_mission_item_name).isEmpty());
        return sign;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
