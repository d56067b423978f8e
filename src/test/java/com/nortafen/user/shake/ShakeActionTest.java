/*
 * Runs each shake action end to end on a simulated phone: Bluetooth is enabled, coarse location is
 * granted, an accelerometer is registered, and a LocatorServer runs for each test. open walks from
 * the Me tab to the shake event with the given action and starts ShakeActionActivity. hear hands a
 * scan record to the single LE scan callback of that activity. shake sends one accelerometer
 * event. Tests then tell which action ran from toasts, dialogs, loaded URLs, started activities,
 * the server's data and its request log, as read by logged.
 */
package com.nortafen.user.shake;

import static com.nortafen.Await.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.nortafen.Await;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.server.LocatorServer;
import com.nortafen.user.shake.model.ShakeEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Me tab -> shake events -> an event -> its action button; the phone hears a beacon of the
 * locator's store, is shaken, and the hot zone's action runs against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeActionTest {

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * Started before each test and stopped after it.
     */
    private LocatorServer locator;
    private BluetoothAdapter radio;
    private Sensor accelerometer;
    private MainActivity main;

    @Before
    public void phone() throws Exception {
        locator = LocatorServer.start();
        // hear and the vendor test reach the scan callback through this adapter's shadow, so the
        // same default instance is kept.
        radio = BluetoothAdapter.getDefaultAdapter();
        shadowOf(radio).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The sensor is added to the application's SensorManager so the activity can find it;
        // shake sends events from this same sensor.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    @After
    public void stop() {
        locator.stop();
    }

    /** The action screen of the shake event with this action, opened as the user opens it. */
    private ShakeActionActivity open(String action) throws Exception {
        // Stored in main for the tests that come back to the Me tab's activity.
        main = Await.meTab();
        main.findViewById(R.id.shake_event).performClick();
        ListView list = (ListView) main.findViewById(R.id.listView_shake_event);
        // More than five rows: the loop below skips the last row, leaving the event rows.
        Await.until(() -> list.getAdapter().getCount() > 5);
        // Clicks each row whose action matches, passing a null view, which performItemClick
        // accepts.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
            if (((ShakeEvent) list.getItemAtPosition(i)).getAction().equals(action))
                list.performItemClick(null, i, i);
        main.findViewById(R.id.btn_shake_event_content).performClick();
        // Await.next returns the ShakeActionActivity that main started.
        ShakeActionActivity shake = Await.next(main, ShakeActionActivity.class);
        // GPS is turned on for the new activity's LocationManager.
        shadowOf((LocationManager) shake.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return shake;
    }

    /** An iBeacon advertisement of the locator's beacon 1/minor, as the radio hands it on. */
    private void hear(int minor, int rssi) throws Exception {
        // Thirty bytes. Bytes 25 and 27 are never set and stay 0.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String uuid = "e2c56db5dffb48d2b060d0f5a71096e0";
        // Each pair of hex digits becomes one byte at offsets 9 to 24. For example, "e2" parses to
        // 226, and the cast stores -30.
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        // Bytes 26 and 28 carry the 1 and the minor of the beacon's "1/minor". A minor above 127
        // wraps when cast to byte.
        record[26] = 1;
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        // A fixed device address with the given signal strength, passed to the single callback the
        // activity registered.
        shadowOf(radio).getSingleLeScanCallback().onLeScan(radio.getRemoteDevice("00:11:22:33:44:55"), rssi, record);
        Await.until(() -> true);
    }

    private void shake() {
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{3, 25, 9}).build());
    }

    private boolean logged(String line) {
        // The log is locked while contains walks it. contains on the list matches whole entries
        // only, so callers pass the entire line.
        synchronized (server().log) {
            return server().log.contains(line);
        }
    }

    @Test
    public void signPostsMissionCompleteAndShowsItsMessage() throws Exception {
        ShakeActionActivity shake = open("shake_sign");
        // The dialog shown when the screen opens stays up until a beacon is heard.
        Dialog starting = ShadowDialog.getLatestDialog();
        assertTrue(starting.isShowing());
        hear(1, -60);
        assertFalse(starting.isShowing());

        // With beacon 1 heard, the shake posts completion of event 3. The progress dialog it shows
        // is a new one and is closed when the answer arrives.
        shake();
        Await.until(() -> "簽到成功，獲得 10 G 點！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotSame(starting, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("POST /ares/mission_complete {\"event_id\":3}"));

        // A second shake is answered with the already-done message. The server keeps one
        // completion.
        shake();
        Await.until(() -> "這個任務已經完成過囉！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server().data.getJSONArray("completed").length());
    }

    @Test
    public void lotteryShowsTheRewardDrawnFromTheStore() throws Exception {
        ShakeActionActivity shake = open("shake_lottery");
        // Beacon 4 is the lottery zone; two shakes show two different rewards, in order.
        hear(4, -50);
        shake();
        Await.until(() -> "恭喜抽中 100 元購物金！".equals(ShadowToast.getTextOfLatestToast()));
        shake();
        Await.until(() -> "恭喜抽中精美小禮物！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void questionnaireLoadsTheQuestPageWithTheSessionCookie() throws Exception {
        ShakeActionActivity shake = open("shake_ques");
        // Beacon 5 opens the questionnaire page in the activity's WebView.
        hear(5, -65);
        shake();
        WebView web = (WebView) shake.findViewById(R.id.webView);
        String questUrl = "https://events.example/question/form.php?event=5";
        Await.until(() -> questUrl.equals(shadowOf(web).getLastLoadedUrl()));
        JSONObject session = server().data.getJSONArray("quest_sessions").getJSONObject(0);
        assertEquals(1001, session.getInt("member_id"));
        // The page's cookie must carry the id of the session the server created for member 1001.
        assertTrue(CookieManager.getInstance().getCookie(questUrl).contains("PHPSESSID=" + session.getString("id")));

        // Each shake opens a new session, so a second shake makes two.
        shake();
        Await.until(() -> server().data.getJSONArray("quest_sessions").length() == 2);
    }

    @Test
    public void videoReturns200AndCompletesTheMission() throws Exception {
        ShakeActionActivity shake = open("shake_video");
        // Beacon 3 is the video zone; the shake starts ShakeVideoActivity.
        hear(3, -55);
        shake();
        Await.until(() -> shadowOf(shake).peekNextStartedActivity() != null);
        // peek leaves the intent queued. It is kept so receiveResult below can match it.
        Intent started = shadowOf(shake).peekNextStartedActivity();
        ShakeVideoActivity video = Await.next(shake, ShakeVideoActivity.class);
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        assertEquals("https://files.example/shake/zone3.mp4", shadowOf(player).getVideoURIString());
        // Ends playback by hand; the player passed to the listener is null.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(ShakeActionActivity.videoResultCode, shadowOf(video).getResultCode());

        // Hands the video's result back to the action screen, which then posts completion of event
        // 6.
        shadowOf(shake).receiveResult(started, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        Await.until(() -> shake.getString(R.string.shake_event_action_video_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("POST /ares/mission_complete {\"event_id\":6}"));
    }

    @Test
    public void pictureIsShownFromTheHotZonesUrl() throws Exception {
        ShakeActionActivity shake = open("shake_pic");
        // Beacon 2 is the picture zone.
        hear(2, -40);
        shake();
        ImageView picture = (ImageView) shake.findViewById(R.id.shake);
        // 16 is the width of zone2.png as served by the test server. A placeholder or empty
        // drawable does not pass.
        Await.until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16);
        // The trailing space is part of the expected log entry, since logged matches whole lines.
        assertTrue(logged("GET /shake/zone2.png "));
        Await.until(() -> shake.getString(R.string.shake_event_action_video_finish).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shakeActsOnlyOnABeaconInItsHotZone() throws Exception {
        // With no beacon heard, a shake shows no toast and keeps the same scanning dialog up.
        ShakeActionActivity shake = open("shake_sign");
        Dialog scanning = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        shake();
        Await.until(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(scanning, ShadowDialog.getLatestDialog());
        assertTrue(scanning.isShowing());

        // Beacon 9 closes the scanning dialog, but the shake is answered with "unknown beacon".
        hear(9, -50);
        assertFalse(scanning.isShowing());
        shake();
        Await.until(() -> "unknown beacon".equals(ShadowToast.getTextOfLatestToast()));
        assertNotSame(scanning, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Beacon 1 at -90 is weaker than the -60 to -40 used where an action runs. The shake
        // reports no beacon and completes nothing.
        hear(1, -90);
        shake();
        Await.until(() -> shake.getString(R.string.shake_nobeacon).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(logged("POST /ares/mission_complete {\"event_id\":3}"));
    }

    @Test
    public void vendorBeaconIsPlacedByItsOwnSignal() throws Exception {
        ShakeActionActivity shake = open("shake_sign");
        // A record from a device that is not a locator beacon, heard at -90.
        byte[] record = {0x02, 0x01, 0x06, 0x2d, 0x24, (byte) 0xbf, 0x16};
        shadowOf(radio).getSingleLeScanCallback().onLeScan(radio.getRemoteDevice("00:11:22:33:44:66"), -90, record);
        Await.until(() -> true);
        shake();
        Await.until(() -> shake.getString(R.string.shake_nobeacon).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(logged("POST /ares/mission_complete {\"event_id\":3}"));
    }
}
