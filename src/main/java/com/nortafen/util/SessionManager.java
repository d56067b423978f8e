package com.nortafen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;

import java.util.Random;

/** The visitor session: a number made once per install and kept, sent as "uid". */
public class SessionManager {

    private int status;

    public SessionManager(Context context, RequestQueue queue) {
        SharedPreferences prefs = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        status = prefs.getInt("UID", 0);
        if (status == 0) {
            status = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            prefs.edit().putInt("UID", status).apply();
        }
    }

    public int getStatus() {
        return status;
    }
}
