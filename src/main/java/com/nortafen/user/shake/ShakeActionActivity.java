/*
 * Runs a shake-triggered event action. The activity receives a ShakeEvent, starts a beacon scan
 * through ScanController and listens to the accelerometer. Once a beacon is connected, a hard
 * shake shows a spinner and waits for onLocationFound. That callback compares the beacon's action
 * with the event's action and posts a numbered message to handler. The handler then plays a video
 * in ShakeVideoActivity, loads an image, asks for a lottery result, opens a question page in the
 * WebView, or reports the mission complete to the server. The busy flag is shared by every path:
 * it is set while a scan, dialog or request is in flight and cleared by the result and error
 * callbacks, so shakes are ignored in between.
 */
package com.nortafen.user.shake;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixvobex.rtls.BeaconListener;
import com.ixvobex.rtls.LocationRecord;
import com.ixvobex.rtls.ScanController;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.network.TokenHelper;
import com.nortafen.network.TokenRefreshCallback;
import com.nortafen.user.UserFragment;
import com.nortafen.user.shake.model.ShakeEvent;
import com.nortafen.user.shake.model.QuestionRequest;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BeaconListener so that beaconScanner can deliver onBeaconConnected, onLocationFound
 * and the warning, failure and error callbacks to this activity.
 */
public class ShakeActionActivity extends AppCompatActivity implements BeaconListener {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    private IntentFilter bluetoothFilter;
    private SensorManager sensorManager;
    private Vibrator vibrator;

    private ScanController beaconScanner;
    private ProgressDialog progressDialog;

    /**
     * Server address handed to every beaconScanner.startScan call.
     */
    private static String rtlsServerUrl = "http://locator.example/";
    /**
     * Action string from the ShakeEvent. onLocationFound acts only when the beacon reports the
     * same string, and requestMissionComplete and requestEventResult branch on it.
     */
    private String action;
    private ShakeEvent shakeEvent;
    /**
     * Event id from the ShakeEvent, sent with the mission-complete, lottery and question requests.
     */
    private int eventId;
    /**
     * Set by onBeaconConnected; a shake only starts the action flow once this is true.
     */
    private boolean beaconConnected = false;
    /**
     * True once a page has been loaded into questWebView; leaving by Up or Back then refreshes the
     * user fragment.
     */
    private boolean webShown;
    /**
     * Gate for the shake listener: while true, accelerometer events are ignored. It is set when a
     * scan, a Bluetooth prompt or an action starts, and cleared in the callbacks that end it.
     */
    private boolean busy;

    private WebView questWebView;
    private ImageView shakeImage;
    /**
     * Request code for ShakeVideoActivity. onActivityResult pairs it with videoResultCode, which
     * ShakeVideoActivity sets when playback completes.
     */
    private static int videoRequestCode = 100;
    public static int videoResultCode = 200;
    private Context context;

    /**
     * Returns true when either the GPS or the network location provider is enabled; on API 23 and
     * above this must hold before a shake may proceed.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_shake_event_action);

        context = this;
        Intent intent = getIntent();
        bluetoothFilter = new IntentFilter();
        // The SHAKE_EVENT extra must be present: action and eventId are read from it at once and
        // drive every later branch.
        shakeEvent = (ShakeEvent) intent.getSerializableExtra("SHAKE_EVENT");
        action = shakeEvent.getAction();
        eventId = shakeEvent.getId();
        initToolbar();
        initWebView();
        initSensors();

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Ask the user to turn Bluetooth on when there is no enabled adapter.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is matched in onActivityResult, which starts the scan on RESULT_OK
            // and clears busy on RESULT_CANCELED.
            startActivityForResult(enableIntent, 1);
        }

        beaconScanner = new ScanController(this, ScanController.MODE_BLUETOOTH);
        beaconScanner.setListener(this);
        // The scan starts here only when the network check passes and beaconScanner reports
        // isScanning. A progress dialog is attached to the scanner and busy is set, so shakes wait
        // for a scan callback.
        if (Analytics.isNetworkAvailable(context)) {
            if (beaconScanner.isScanning()) {
                beaconScanner.startScan(rtlsServerUrl);
                beaconScanner.showDialog(ProgressDialog.show(this, "", ""));
                busy = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor and the Bluetooth-state receiver are registered here; the receiver is removed
        // in onPause and the sensor in onStop.
        registerSensor();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, bluetoothFilter);
        // Stops the cookie sync that initWebView started.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSensor();
    }

    /**
     * Whenever the Bluetooth adapter changes state, restarts the scan with a progress dialog,
     * under the same network and isScanning conditions as onCreate.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local action is the broadcast's action, not the event action field.
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (beaconScanner.isScanning()) {
                    if (Analytics.isNetworkAvailable(context)) {
                        beaconScanner.startScan(rtlsServerUrl);
                        beaconScanner.showDialog(ProgressDialog.show(ShakeActionActivity.this, "", ""));
                        busy = true;
                    }
                }
            }
        }
    };

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.shake_event_action_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // Shows the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        shakeImage = (ImageView) findViewById(R.id.shake);
    }

    private void initWebView() {
        questWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = questWebView.getSettings();
        // JavaScript is enabled for the question page that loadQuestion or requestEventResult
        // loads later; form data is not saved.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);

        questWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

        });
        // CookieSyncManager must exist before loadQuestion calls its sync on older API levels.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    private void initSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void registerSensor() {
        // Uses the default accelerometer at normal delay; shakeListener reads its x, y and z
        // values.
        if (sensorManager != null)
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        if (sensorManager != null)
            sensorManager.unregisterListener(shakeListener);
    }

    /**
     * Treats any axis reading above 19 (m/s²) as a shake, well beyond the roughly 9.8 that gravity
     * gives at rest. For example, x = -20.5 passes because its absolute value is 20.5. What
     * follows depends on network, scanner and beacon state.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[SensorManager.DATA_X];
            float y = sensorEvent.values[SensorManager.DATA_Y];
            float z = sensorEvent.values[SensorManager.DATA_Z];
            if (!busy) {
                if (Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19) {
                    // Main path: network up, scanner scanning and a beacon connected.
                    if (Analytics.isNetworkAvailable(context) && beaconScanner.isScanning() && beaconConnected) {
                        // From API 23, location services must also be on. Otherwise only a toast
                        // is shown and busy stays false, so the next shake tries again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!isLocationEnabled(context)) {
                                Toast.makeText(context, R.string.shake_openGPS, Toast.LENGTH_SHORT).show();
                            } else {
                                // busy is checked again and set before vibrating, so only one
                                // message 15 is posted per shake burst.
                                if (!busy) {
                                    busy = true;
                                    vibrator.vibrate(200);
                                    Message m = new Message();
                                    // Message 15 makes handler show the blocking spinner that
                                    // onLocationFound dismisses.
                                    m.what = 15;
                                    handler.sendMessage(m);
                                }
                            }
                        } else {
                            if (!busy) {
                                busy = true;
                                vibrator.vibrate(200);
                                Message m = new Message();
                                m.what = 15;
                                handler.sendMessage(m);
                            }
                        }
                    } else if (!Analytics.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.shake_checkconnect, Toast.LENGTH_SHORT).show();
                    } else if (!bluetoothAdapter.isEnabled()) {
                        // busy is set so further shakes are ignored until onActivityResult
                        // restarts the scan or clears the flag.
                        busy = true;
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else if (!beaconConnected && Analytics.isNetworkAvailable(context)
                            && beaconScanner.isScanning()) {
                        beaconScanner.startScan(rtlsServerUrl);
                        beaconScanner.showDialog(ProgressDialog.show(ShakeActionActivity.this, "", ""));
                        busy = true;
                        Toast.makeText(context, R.string.shake_initialEngine, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Runs the action chosen in onLocationFound, keyed by msg.what: 7 image, 8 lottery, 11 video,
     * 12 question, 14 mission complete, 15 spinner. Before any case it refreshes the shake event
     * page of the fragment at pager index 4 and sets busy.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            ((UserFragment) MainActivity.pagerAdapter.getItem(4)).getShakeEventPage().refresh();
            busy = true;
            switch (msg.what) {
                case 7:
                    String url2 = msg.getData().getString("URL");
                    // The image is loaded unscaled (max width and height 0) into shakeImage, and
                    // only a successful load reports the mission complete. An error shows a retry
                    // dialog and clears busy.
                    ImageRequest imgRequest = new ImageRequest(url2, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            shakeImage.setImageBitmap(response);
                            requestMissionComplete(eventId);
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MessageDialog.show(context, R.string.no_network_retry_again, 1);
                            ShakeActionActivity.this.busy = false;
                        }
                    });
                    MainApplication.instance.addToRequestQueue(imgRequest);
                    break;
                case 8:
                    int member_id = MainApplication.instance.getProfile().memberId;
                    // The lottery result comes from requestEventResult with the profile's member
                    // id.
                    requestEventResult("https://events.example/winning/index.php", member_id, eventId);
                    break;
                case 11:
                    String url = msg.getData().getString("URL");
                    Intent intent = new Intent(context, ShakeVideoActivity.class);
                    intent.putExtra("URL", url);
                    // The mission is reported only when the video activity returns
                    // videoResultCode. busy is cleared now because this activity is only waiting
                    // for that result.
                    startActivityForResult(intent, videoRequestCode);
                    busy = false;
                    break;
                case 12:
                    int prof_id = MainApplication.instance.getProfile().memberId;
                    loadQuestion(prof_id, eventId);
                    break;
                case 14:
                    requestMissionComplete(eventId);
                    break;
                case 15:
                    // This non-cancelable spinner stays up until onLocationFound, onScanFailed or
                    // onScanError dismisses it; the scanner's own dialog is dismissed here.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("onReceive wi-fi signal.....");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    beaconScanner.dismissDialog(null);
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity, first refreshing the user fragment if a question page
                // was shown.
                if (webShown)
                    MainActivity.refreshUserFragment();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only observed here; the default handling still runs and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webShown)
                MainActivity.refreshUserFragment();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth enable prompt from onCreate or the shake listener.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (Analytics.isNetworkAvailable(context)) {
                if (beaconScanner.isScanning()) {
                    beaconScanner.startScan(rtlsServerUrl);
                    beaconScanner.showDialog(ProgressDialog.show(ShakeActionActivity.this, "", ""));
                    busy = true;
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 1) {
            busy = false;
        }
        // Completion of the video is reported to the server. Closing the video early returns no
        // videoResultCode, so nothing is reported.
        if (requestCode == videoRequestCode && resultCode == videoResultCode) {
            requestMissionComplete(eventId);
        }
    }

    @Override
    public void onBeaconConnected() {
        // On API 23 and above, busy stays set until the location permission is settled. That
        // happens either in requestLocationPermission, when the permission is already granted, or
        // in onRequestPermissionsResult.
        beaconConnected = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        } else {
            busy = false;
        }
    }

    @Override
    public void onScanWarning(String message) {
        // Warnings and failures only show the message and free the shake gate; a failure also
        // removes the spinner.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        busy = false;
    }

    @Override
    public void onScanFailed(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        busy = false;
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onLocationFound(LocationRecord locationRecord) {
        progressDialog.dismiss();
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            String beaconAction = locationRecord.action;

            // Running the action only if beacon action is same as server action
            if (action.equals(beaconAction)) {
                // For the video and image cases, the URL from the location record travels in the
                // message's Bundle under the key URL.
                switch (beaconAction) {
                    case "shake_video":
                        msg.what = 11;
                        b.putString("URL", locationRecord.url);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        break;
                    case "shake_sign":
                        msg.what = 14;
                        handler.sendMessage(msg);
                        break;
                    case "shake_lottery":
                        msg.what = 8;
                        handler.sendMessage(msg);
                        break;
                    case "shake_ques":
                        msg.what = 12;
                        handler.sendMessage(msg);
                        break;
                    case "shake_pic":
                        msg.what = 7;
                        b.putString("URL", locationRecord.url);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        break;
                }
            } else if (beaconAction.equals("")) {
                Toast.makeText(context, R.string.shake_nobeacon, Toast.LENGTH_SHORT).show();
                busy = false;
            } else {
                MessageDialog.show(context, R.string.shake_erraction, 1);
                busy = false;
            }
        } catch (Exception e2) {
            Toast.makeText(context, R.string.shake_nobeacon, Toast.LENGTH_SHORT).show();
            busy = false;
        }
    }

    @Override
    public void onScanError(String message) {
        Toast.makeText(context, R.string.shake_scanError, Toast.LENGTH_LONG).show();
        if (progressDialog != null)
            progressDialog.dismiss();
        busy = false;
    }

    /**
     * Posts a JSON body with event_id to the mission-complete endpoint with auth headers; for
     * example, event 42 gives {"event_id":42}. status_code 1 shows the server message for
     * shake_sign (a fixed finished text otherwise) and refreshes the user fragment. status_code 2
     * shows the server message. busy is cleared after any parsed response.
     */
    private void requestMissionComplete(int event_id) {
        String curActionUrl = "https://api.example/ares/mission_complete";
        String postData = "{" +
                "\"event_id\":" + event_id + "}";
        JsonRequest<JSONObject> missionReq = new JsonRequest<JSONObject>(Request.Method.POST, curActionUrl, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int statusCode = response.getInt("status_code");

                    if (statusCode == 1) {
                        // Mission complete
                        if (action.equals("shake_sign")) {
                            String message = null;
                            if ((response.getString("message")) != null) {
                                message = response.getString("message");
                                MessageDialog.show(context, message, 1);
                            }
                            MainActivity.refreshUserFragment();
                        } else {
                            MessageDialog.show(context, R.string.shake_event_action_video_finish, 1);
                            MainActivity.refreshUserFragment();
                        }
                    }
                    if (statusCode == 2) {
                        String message = null;
                        if ((response.getString("message")) != null) {
                            message = response.getString("message");
                            MessageDialog.show(context, message, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.shake_APIconnecterr, Toast.LENGTH_SHORT).show();
                }
                busy = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An unauthorized error goes to TokenHelper, and tokenCallback then clears busy;
                // other errors show a dialog here.
                if (TokenHelper.isUnauthorized(error)) {
                    TokenHelper.handleUnauthorized(error, tokenCallback, context);
                } else {
                    MessageDialog.show(context, R.string.no_network_delete, 1);
                    busy = false;
                }
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body with the charset from the response headers, falling back to
                // utf-8, and parses it as one JSON object. Bad encoding or bad JSON becomes a
                // ParseError delivered to the error listener.
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the error carries a response body, it is replaced by a plain VolleyError
                // holding that response.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(volleyError.networkResponse);
                }
                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Auth headers are attached to the request when it is sent.
                return MainApplication.instance.getAuthParams();
            }
        };

        // Add the request to the RequestQueue.
        MainApplication.instance.addToRequestQueue(missionReq);
    }

    /**
     * Completes the token flow started by TokenHelper.handleUnauthorized. After a refresh, the
     * failed request is not re-sent; the user is asked to retry instead. A refresh failure is
     * either a VolleyError or a map whose status of 0 or 1 asks the user to log in again, while
     * any other status gives a toast. Both paths clear busy.
     */
    TokenRefreshCallback tokenCallback = new TokenRefreshCallback() {
        @Override
        public void onRefreshed() {
            MessageDialog.show(context, R.string.no_network_retry_again, 1);
            ShakeActionActivity.this.busy = false;
        }

        @Override
        public void onRefreshFailed(Object error) {
            if (error instanceof VolleyError) {
                MessageDialog.show(context, R.string.no_network_delete, 1);
            } else {
                Map<String, String> data = (Map<String, String>) error;
                String status = data.get("status");
                if (status.equals("0")) {
                    MessageDialog.show(context, R.string.re_login, 1);
                } else if (status.equals("1")) {
                    MessageDialog.show(context, R.string.re_login, 1);
                } else {
                    String message = context.getString(R.string.no_network_delete);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
            ShakeActionActivity.this.busy = false;
        }
    };

    /**
     * GETs baseURL with the member and event ids as query parameters, then handles the reply by
     * event action. For example, member 7 and event 42 give baseURL?member_id=7&event=42.
     */
    public void requestEventResult(String baseURL, int member_id, int event_id) {
        String url = baseURL + "?member_id=" + member_id + "&event=" + event_id;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (action.equals("shake_lottery")) {
                        // Text before the first brace is dropped, so a reply like ok{...} parses
                        // from the brace. With no brace, indexOf gives -1, substring throws, and
                        // the catch shows the connection error toast.
                        int index1 = response.indexOf("{");
                        response = response.substring(index1);
                        JSONObject jsObj = new JSONObject(response);
                        String reward_message = jsObj.getString("reward_message");
                        MessageDialog.show(context, reward_message, 1);
                        MainActivity.refreshUserFragment();
                        busy = false;
                    }
                    if (action.equals("shake_ques")) {
                        // For a question event, the reply holds quest_url, and the WebView showing
                        // it replaces the image.
                        JSONObject quest_obj = new JSONObject(response);
                        String url = quest_obj.getString("quest_url");

                        questWebView.setVisibility(View.VISIBLE);
                        shakeImage.setVisibility(View.INVISIBLE);
                        questWebView.loadUrl(url);
                        webShown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.shake_APIconnecterr, Toast.LENGTH_SHORT).show();
                    busy = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (TokenHelper.isUnauthorized(error)) {
                    TokenHelper.handleUnauthorized(error, tokenCallback, context);
                } else {
                    MessageDialog.show(context, R.string.no_network_delete, 1);
                    busy = false;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };

        // Add the request to the RequestQueue.
        MainApplication.instance.addToRequestQueue(getRequest);
    }

    /**
     * Asks for coarse location with request code 5, showing a rationale toast first if the system
     * suggests one. When the permission is already granted, busy is cleared at once.
     */
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ShakeActionActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, R.string.shake_permission, Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(ShakeActionActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            } else {
                busy = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                busy = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                    Toast.makeText(context, R.string.shake_openpermission, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Requests a question session and reads items 0, 1 and 3 of the returned list as the page URL,
     * a message and a cookie.
     */
    private void loadQuestion(int member_id, int event_id) {
        String getUrl = "https://events.example/question/index.php";
        Request questReq;
        questReq = QuestionRequest.newSessionRequest(getUrl, member_id, event_id,
                new ResponseListener<ArrayList<String>>() {
                    @Override
                    public void onResponse(ArrayList<String> response) {
                        String url = response.get(0);
                        String message = response.get(1);
                        String cookie = response.get(3);

                        //保留cookie
                        CookieManager cookieManager = CookieManager.getInstance();
                        // The cookie is stored for the page URL so the WebView sends it when
                        // loading the question page. It is written out with CookieSyncManager up
                        // to API 21 and with flush above that.
                        cookieManager.setAcceptCookie(true);
                        cookieManager.setCookie(url, cookie);

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                            CookieSyncManager.getInstance().sync();
                        else
                            CookieManager.getInstance().flush();

                        // The page is shown only for a non-empty URL with a cookie; otherwise a
                        // non-empty message is shown as a dialog. busy is cleared either way.
                        if (!url.equals("") && cookie != null) {
                            questWebView.setVisibility(View.VISIBLE);
                            shakeImage.setVisibility(View.INVISIBLE);
                            questWebView.loadUrl(url);
                            webShown = true;
                        } else if (!message.equals(""))
                            MessageDialog.show(ShakeActionActivity.this, message, 1);
                        busy = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Quest", String.valueOf(volleyError.getMessage()));
                        MessageDialog.show(context, R.string.shake_APIconnecterr, 0);
                        busy = false;
                    }
                }

        );
        MainApplication.instance.addToRequestQueue(questReq);
    }
}
