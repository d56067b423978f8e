/*
 * Turns JSON text into an object of the requested class with Gson; the text is either passed in
 * directly or read from an app asset as UTF-8. fromAsset chains readAssetText into fromJson, so an
 * unreadable asset yields null rather than an exception, while malformed text still throws
 * JsonSyntaxException.
 */
package com.nortafen.post.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class JsonUtils {

    public static <T> T fromJson(String response, Class<T> clazz)
            throws JsonSyntaxException{

        T result = null;
        if(response != null) {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(response, new TypeToken<Map<String, Object>>() {}.getType());
            // Only this second parse produces the result, which is filled by matching JSON keys to
            // the fields of clazz.
            result =  gson.fromJson(response, clazz);

        }
        return result;
    }

    public static String readAssetText(String name, Context context) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public static <T> T fromAsset(String name, Context context, Class<T> clazz) {

        String json = readAssetText(name, context);
        return fromJson(json, clazz);
    }

}
