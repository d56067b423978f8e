/*
 * Lets the user pick a place on a map page loaded from the app's assets into a WebView, and
 * returns it to the article editor. The page and the activity share lat and lng through the
 * "AndroidFunction" JavaScript bridge: the page reads the starting point with getLat and getLng
 * and writes the chosen point back with setCenter or setLocation. The starting point comes from
 * the network location provider once permission is granted, otherwise from built-in default
 * coordinates. The done button saves a snapshot of the WebView and returns its path, the search
 * text as title, and the coordinates.
 */
package com.nortafen.post;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nortafen.R;
import com.nortafen.post.helper.ImageUtils;
import com.nortafen.post.editor2.ImageChooser;
import com.nortafen.util.Analytics;

public class MapsActivity extends AppCompatActivity {
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private static int REQUEST_LOCATION_PERMISSION = 1;
    String mapUrl = "file:///android_asset/map.html";
    private double lat, lng;
    String tag = "MapsActivity";
    private WebView webView;
    ImageChooser imagePicker;
    LocationManager locationManager;
    Toolbar toolbar;
    Location location = null;
    SearchView searchView;
    /**
     * Uses the first fix only: it stores the fix, stops further updates and reloads the map at
     * that point.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location provider.
            if((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                MapsActivity.this.location = location;
                locationManager.removeUpdates(this);
                loadMap();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(tag,provider);
        }

        public void onProviderEnabled(String provider) {
            Log.e(tag,provider);
        }

        public void onProviderDisabled(String provider) {
            Log.e(tag,provider);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        toolbar = (Toolbar) findViewById(R.id.toolbar_post);
        imagePicker = new ImageChooser(this);
        setupToolbar();
        setupWebView();
        Analytics.trackScreen("發文頁-撰寫文章頁-選擇地圖頁");
    }

    private void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");
    }

    private void setupWebView(){
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(this, "AndroidFunction");
    }

    /**
     * Runs from onResume while no location is known, and again after the permission is granted; a
     * false result from Analytics.checkPermissions ends the call. With the network provider on,
     * the last known fix is used at once, and updates are requested every 3000 ms with no minimum
     * distance.
     */
    private void requestLocation(){

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!Analytics.checkPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_PERMISSION))
            return;

        if(!isNetworkEnabled){
            // ask the user to turn on the network; until then the map shows the default location
            Toast.makeText(this,"請開啟網路",Toast.LENGTH_SHORT).show();
            if(webView.getUrl() == null) loadMap();
        } else  {
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locationListener);
            }
            if(location != null || webView.getUrl() == null){ // load map when get the location, else once at the default
                loadMap();
            }
        }
    }

    /**
     * Does nothing on Android 6.0 and later while both location permissions are missing. Otherwise
     * it sets lat and lng, from the fix or from the defaults, before loading the page that reads
     * them through the bridge.
     */
    private void loadMap(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        if(location != null){
            lng = location.getLongitude();
            lat = location.getLatitude();
            webView.loadUrl(mapUrl);
        }else{
            // if location is null, load map with a default location
            lat = 25.0339031;
            lng = 121.5623212;
            webView.loadUrl(mapUrl);
            Log.e(tag,"Location is null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_menu_seach, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // escape the query so it stays inside the JavaScript string literal
                String escapedQuery = query.replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:goto('" + escapedQuery + "')");
                // Returning false leaves the SearchView's default submit handling in place after
                // the page is moved.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is requested only until a fix is stored, so resuming later does not move the
        // map.
        if(location == null){
            requestLocation();
        }
    }

    /**
     * Updates stop whenever the screen pauses, and onResume requests them again only while no fix
     * is stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Remove the listener you previously added
        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED )
        || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.btn_toolbar_done ) {
            // The snapshot shows the map as it is drawn now. lat and lng hold the last values the
            // page sent through the bridge, or the starting point if the page sent none.
            String path = ImageUtils.saveWebViewSnapshot(this, webView);
            //send location
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("mapTitle", searchView.getQuery().toString());
            bundle.putString("mapImgPath", path);
            bundle.putDouble("lat", getLat());
            bundle.putDouble("lng", getLng());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == android.R.id.home) {
            // home button closes the screen
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Bridge getters the page calls to read the current point.
     */
    @JavascriptInterface
    public double getLat(){ return lat; }

    @JavascriptInterface
    public double getLng(){ return lng; }

    /**
     * setCenter and setLocation overwrite the same pair, so whichever the page calls last decides
     * the returned coordinates.
     */
    @JavascriptInterface
    public void setCenter(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }
    @JavascriptInterface
    public void setLocation(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a grant for the location request starts
        // requestLocation again.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if(requestCode==REQUEST_LOCATION_PERMISSION){
                requestLocation();
            }

        }else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }
    }
}
