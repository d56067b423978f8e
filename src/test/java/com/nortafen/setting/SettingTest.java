/*
 * Opens settings from the Me tab of a logged-in member and exercises the settings screens against
 * the test server. It covers the version line, rating, feedback (including a failed send), logout,
 * and the member-info screen's load, city and region pick, save and read-back. Failures are
 * produced by replacing a server route with one that throws a 500 error. Waits use Await.until on
 * the dialog or toast text, because requests finish after the tap.
 */
package com.nortafen.setting;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nortafen.Await;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.LoginActivity;
import com.nortafen.login.UserInfoService;
import com.nortafen.main.MainActivity;
import com.nortafen.network.RequestHelper;
import com.nortafen.server.Server;
import com.nortafen.util.MessageDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Settings jobs, from the setting button of the logged-in member's Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * This is the application instance whose profile and login type the logout test expects to be
     * cleared.
     */
    private final MainApplication app = MainApplication.instance;

    /**
     * Await.meTab yields a main screen on the Me tab with a member logged in. The setting button
     * must be visible there before it is tapped.
     */
    private SettingActivity openSettings() throws Exception {
        MainActivity main = Await.meTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_setting).getVisibility());
        main.findViewById(R.id.btn_setting).performClick();
        return Await.next(main, SettingActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the item at `index` in the list dialog that tapping `id` shows. */
    private static void pick(Activity activity, int id, int index) {
        activity.findViewById(id).performClick();
        MessageDialog dialog = MessageDialog.getCurrent();
        ListView list = (ListView) dialog.findViewById(R.id.list_alertdialog);
        list.performItemClick(null, index, index);
        dialog.getPositiveButton().performClick();
    }

    /**
     * This returns an empty string instead of null when no dialog exists, so message().equals
     * inside Await.until cannot throw while nothing is shown.
     */
    private static String message() {
        MessageDialog dialog = MessageDialog.getCurrent();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.text_alertdialog_message)).getText().toString();
    }

    /** The version shown, rate app, feedback kept by the server (a failed send says so and keeps the text), then
     * logout back to the login screen. */
    @Test
    public void feedbackAndLogout() throws Exception {
        SettingActivity settings = openSettings();
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // The version line must end with the versionName that the package manager reports, so any
        // label before it is allowed.
        assertTrue(text(settings, R.id.txt_app_version).endsWith(version));

        settings.findViewById(R.id.btn_google_play_feedback).performClick();
        assertEquals("market://details?id=com.nortafen&hl=zh_TW",
                shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.btn_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("很好用");
        feedback.findViewById(R.id.btn_feedback_positive).performClick();
        Await.until(() -> message().equals(settings.getString(R.string.feedback_success)));
        // The first feedback entry the server kept is tied to member 1001, the logged-in member.
        JSONObject kept = server().data.getJSONArray("feedback").getJSONObject(0);
        assertEquals(1001, kept.getInt("member_id"));
        assertEquals("很好用", kept.getString("content"));

        // From here on, feedback posts answer with a 500 error, so the next send fails.
        server().route("POST", "/ares/user/feedback", call -> {
            throw Server.error(500, 0, "busy");
        });
        settings.findViewById(R.id.btn_feedback).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        ((EditText) failing.findViewById(R.id.edit_feedback)).setText("再說一次");
        failing.findViewById(R.id.btn_feedback_positive).performClick();
        Await.until(() -> message().equals(settings.getString(R.string.response_fail)));
        // A failed send leaves the feedback dialog open with the typed text, so it can be sent
        // again.
        assertTrue(failing.isShowing());
        assertEquals("再說一次", ((EditText) failing.findViewById(R.id.edit_feedback)).getText().toString());

        settings.findViewById(R.id.btn_logout).performClick();
        // Confirming logout clears the profile, sets the login type to 0, stops UserInfoService,
        // starts LoginActivity and finishes settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_positive).performClick();
        assertNull(app.getProfile());
        assertEquals(0, app.getLoginType());
        assertEquals(UserInfoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** The member's info loads, a city and a region are picked, saved, and read back on the next visit. */
    @Test
    public void memberInfoPickedSavedAndReadBack() throws Exception {
        List<String> finished = new ArrayList<>();
        // Records the URL of every finished Volley request, so the wait below can tell when the
        // city list has loaded, not only the member's fields.
        RequestHelper.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
        });
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_member_info).performClick();
        MemberInfoActivity info = Await.next(settings, MemberInfoActivity.class);
        Await.until(() -> finished.contains("https://api.service.example/ares/city") && text(info, R.id.edit_nickname).equals("小明"));
        assertEquals("臺北市", text(info, R.id.txt_city));
        // The region shows its name and postal code, taken from the served member's city value.
        assertEquals("中正區 100", text(info, R.id.txt_region));

        pick(info, R.id.txt_city, 1);
        // Picking city index 1 resets the region to that city's first region.
        Await.until(() -> text(info, R.id.txt_region).equals("板橋區 220"));
        // Region index 1 of the new city is the one read back later: the city at index 1 with
        // region 231.
        pick(info, R.id.txt_region, 1);
        ((EditText) info.findViewById(R.id.edit_mobile)).setText("0987654321");
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_save).getVisibility());
        info.findViewById(R.id.btn_save).performClick();
        // The toast text confirms the server accepted the save.
        Await.until(() -> "已儲存".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.btn_member_info).performClick();
        MemberInfoActivity again = Await.next(settings, MemberInfoActivity.class);
        Await.until(() -> text(again, R.id.txt_city).equals("新北市"));
        assertEquals("新店區 231", text(again, R.id.txt_region));
        assertEquals("0987654321", text(again, R.id.edit_mobile));
        // Sex and marriage were not touched, so they come back as served.
        assertEquals("女", text(again, R.id.txt_sex));
        assertEquals("未婚", text(again, R.id.txt_marriage));
    }

    /** A city stored as two words loads; blank sex, marriage and child stay blank when saved; a failed save says so. */
    @Test
    public void memberInfoAsStoredSavedAndAFailedSaveTold() throws Exception {
        // The stored city holds a city and region separated by a space with no postal code, and
        // sex, marriage and child are blank.
        server().data.getJSONObject("member_info").getJSONObject("1001")
                .put("city", "臺北市 中正區").put("sex", "").put("marry", "").put("child", "");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_member_info).performClick();
        MemberInfoActivity info = Await.next(settings, MemberInfoActivity.class);
        Await.until(() -> text(info, R.id.edit_nickname).equals("小明"));
        assertEquals("臺北市", text(info, R.id.txt_city));
        // The region shows without a postal code because the stored value has none.
        assertEquals("中正區", text(info, R.id.txt_region));

        ((EditText) info.findViewById(R.id.edit_mobile)).setText("0987654321");
        info.findViewById(R.id.btn_save).performClick();
        Await.until(() -> "已儲存".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = server().data.getJSONObject("member_info").getJSONObject("1001");
        assertEquals("0987654321", saved.getString("mobilephone"));
        // The city is saved back exactly as stored.
        assertEquals("臺北市 中正區", saved.getString("city"));
        // The three values are joined, so one empty result proves all of them were saved as empty
        // strings.
        assertEquals("", saved.getString("sex") + saved.getString("marry") + saved.getString("child"));

        server().route("PUT", "/ares/member_info", call -> {
            throw Server.error(500, 0, "busy");
        });
        info.findViewById(R.id.btn_save).performClick();
        // A failed save shows the response-fail toast rather than the saved toast.
        Await.until(() -> info.getString(R.string.response_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** While the member's info has not loaded, a picked city shows Save, which sends nothing. */
    @Test
    public void saveBeforeTheMemberLoadsSendsNothing() throws Exception {
        // The member-info load fails, so the member's data never arrives on the screen.
        server().route("GET", "/ares/member_info", call -> {
            throw Server.error(500, 0, "busy");
        });
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_member_info).performClick();
        MemberInfoActivity info = Await.next(settings, MemberInfoActivity.class);
        // quiet lets the failed load settle before a city is picked.
        Await.quiet();
        pick(info, R.id.txt_city, 1);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_save).getVisibility());
        info.findViewById(R.id.btn_save).performClick();
        Await.quiet();
        // The server's stored city is still the served value, so the save did not change the
        // stored city.
        assertEquals("臺北市 中正區 100", server().data.getJSONObject("member_info").getJSONObject("1001").getString("city"));
    }
}
