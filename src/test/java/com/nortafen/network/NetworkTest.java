package com.nortafen.network;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.nortafen.Await;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Me tab's missions page asked with a token the server has dropped. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Rule
    public final TestRule serving = Await.serving();

    private final MainApplication app = MainApplication.instance;
    private MainActivity activity;

    /** Restores the saved login on the Me tab, then drops the member's token on the server; returns that token. */
    private String meTabWithDroppedToken() throws Exception {
        activity = Await.meTab();
        Await.quiet();
        String token = app.getProfile().token;
        server().tokens.remove(token);
        server().log.clear();
        return token;
    }

    /** The missions and login requests the server has had since the token was dropped. */
    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        synchronized (server().log) {
            for (String call : server().log)
                if (call.startsWith("GET /ares/mission_today ") || call.startsWith("POST /ares/user/login/"))
                    calls.add(call.substring(0, call.indexOf(' ', call.indexOf(' ') + 1)));
        }
        return calls;
    }

    /** A 401 with status_code 2 logs in again with the saved e-mail and password; the page is asked once more. */
    @Test
    public void droppedTokenLogsInAgainAndRetries() throws Exception {
        String dropped = meTabWithDroppedToken();
        activity.findViewById(R.id.mission_today).performClick();
        TextView sign = (TextView) activity.findViewById(R.id.item_mission_sign).findViewById(R.id.textview_mission_item_name);
        Await.until(() -> sign.getText().toString().equals("每日簽到"));
        assertEquals(List.of("GET /ares/mission_today", "POST /ares/user/login/normal", "GET /ares/mission_today"), calls());
        assertNotEquals(dropped, app.getProfile().token);
    }

    /** When the saved password no longer logs in, the page is not asked again, the user is asked to log in, and the saved login is dropped. */
    @Test
    public void failedReloginAsksTheUserToLogInAgain() throws Exception {
        meTabWithDroppedToken();
        server().data.getJSONArray("accounts").getJSONObject(0).put("password", "changed elsewhere");
        activity.findViewById(R.id.mission_today).performClick();
        Await.until(() -> activity.getString(R.string.re_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("GET /ares/mission_today", "POST /ares/user/login/normal"), calls());
        assertEquals(0, app.getLoginType());
    }
}
