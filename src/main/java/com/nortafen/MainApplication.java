/*
 * Sets up process-wide services when the app starts: crash reporting, a Volley request queue built
 * on a custom HTTP stack, a session manager that shares that queue, and a private preferences
 * file. Other classes reach these through the static instance, which is set only once onCreate has
 * run. Login type, email, password, id, name and tag history are saved in preferences with apply,
 * while the profile and its token live only in memory. It also finds the device's first
 * non-loopback address and keeps one cached analytics tracker per tracker name.
 */
package com.nortafen;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.nortafen.login.model.Profile;
import com.nortafen.network.AppInitializer;
import com.nortafen.network.CustomHttpStack;
import com.nortafen.util.SessionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

    private SharedPreferences        prefs;
    private RequestQueue            requestQueue;
    private SessionManager     sessionManager;
    /**
     * Assigned in onCreate and null before it, so static callers such as TokenHelper rely on the
     * application having been created first.
     */
    public static  MainApplication instance;
    private Profile      profile;
    /**
     * Filled lazily by getTracker, which holds the object lock while reading and writing it.
     */
    HashMap<TrackerName, Tracker> trackers   = new HashMap<TrackerName, Tracker>();


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        instance = this;
        new AppInitializer();

        // The queue is created before SessionManager because the manager is handed this same
        // queue.
        requestQueue = Volley.newRequestQueue(this, new CustomHttpStack());
        sessionManager = new SessionManager(this, requestQueue);
        // Every preference getter and setter below dereferences prefs, so they only work after
        // onCreate.
        prefs = this.getSharedPreferences("AppPreference", MODE_PRIVATE);

    }

    public void addToRequestQueue(Request req) {
        requestQueue.add(req);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Values 1 and 2 choose the email/password or Facebook path in TokenHelper.refreshToken; the
     * default 0 from getLoginType matches neither.
     */
    public void setLoginType(int type){
        prefs.edit().putInt("LOGIN_TYPE", type).apply();
    }

    public int getLoginType(){
        return prefs.getInt("LOGIN_TYPE", 0);
    }

    public void setEmail(String email){
        prefs.edit().putString("EMAIL", email).apply();
    }

    public String getEmail(){
        return prefs.getString("EMAIL", "");
    }

    public void setPassword(String password){
        prefs.edit().putString("PASS", password).apply();
    }

    public String getPassword(){
        return prefs.getString("PASS", "");
    }

    public void setId(String id){
        prefs.edit().putString("ID", id).apply();
    }

    public String getId(){
        return prefs.getString("ID", "");
    }

    public void setName(String name){
        prefs.edit().putString("NAME", name).apply();
    }

    public String getName(){
        return prefs.getString("NAME", "");
    }

    public void setTagHistory(String tagHistory){
        prefs.edit().putString("TAG_HISTORY", tagHistory).apply();
    }

    public String getTagHistory(){
        // Returns "[]" rather than an empty string when nothing has been stored.
        return prefs.getString("TAG_HISTORY", "[]");
    }

    /**
     * Held only in memory, so after a process restart getProfile returns null until a login sets
     * it again.
     */
    public void setProfile(Profile profile){
        this.profile = profile;
    }

    public Profile getProfile(){
        return profile;
    }

    public int getUid() {
        return sessionManager.getUid();
    }

    /**
     * Builds a new map with a single "token" entry each call; with no profile the token is sent as
     * an empty string rather than left out.
     */
    public Map<String,String> getAuthParams(){
        Map<String, String> params   =new HashMap<String, String>();

        if (getProfile()!=null){
            params.put("token",getProfile().token);
        }else{
            params.put("token","");
        }
        return params;
    }


    public static enum TrackerName {
        APP_TRACKER
        , GLOBAL_TRACKER
        , ECOMMERCE_TRACKER
    }

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first non-loopback
     * one of the asked family, judged only by whether the text holds a colon. For example,
     * "fe80::1%wlan0" with isIPv4 false becomes "FE80::1". No match, or any exception, gives "".
     */
    public static String getLocalIpAddress(boolean isIPv4) {
        try {

            List<NetworkInterface> interfaces
                    = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4Addr = sAddr.indexOf(':') < 0;

                        if (isIPv4) {
                            if (isIPv4Addr) return sAddr;
                        } else {
                            if (!isIPv4Addr) {
                                // strip the IPv6 zone index
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Synchronized so two threads asking for the same name cannot create two trackers; every name
     * uses the same property code, so they differ only as separate Tracker objects.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X"); //ga Property Code

            trackers.put(trackerId,t);

        }
        return trackers.get(trackerId);
    }

}
