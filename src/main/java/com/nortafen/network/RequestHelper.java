package com.nortafen.network;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.nortafen.MainApplication;

/** The hook each request builder calls before it builds its request, and the app's queue. */
public class RequestHelper {

    public static void prepare() {
        Log.d("RequestHelper", "request ready");
    }

    public static RequestQueue getRequestQueue() {
        return MainApplication.instance.getRequestQueue();
    }
}
