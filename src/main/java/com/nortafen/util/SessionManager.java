package com.nortafen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;

import java.util.Random;

/** The visitor session: a number made once per install and kept, sent as "uid". */
public class SessionManager {

    private int uid;

    public SessionManager(Context context, RequestQueue queue) {
        SharedPreferences prefs = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        uid = prefs.getInt("UID", 0);
        if (uid == 0) {
            uid = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            prefs.edit().putInt("UID", uid).apply();
        }
    }

    public int getUid() {
        return uid;
    }
}
