package com.nortafen.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareHelper {

    /**
     * Shares url to Facebook (mode 0) or LINE (mode 1) through the service's share address, which
     * its app takes when installed and the browser otherwise.
     */
    public static void share(Context context, int mode, String url) {
        String address = mode == 0 ? "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)
                : "https://line.me/R/msg/text/?" + Uri.encode(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
