package com.nortafen.util;

import android.text.Html;

public class HtmlUtils {

    /**
     * The text of an HTML fragment, without its tags and with entities decoded.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString().trim();
    }
}
