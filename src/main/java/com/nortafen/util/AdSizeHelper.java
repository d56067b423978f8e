package com.nortafen.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

/**
 * The ad sizes of each ad slot. Where a slot takes several sizes, only those as wide as the
 * screen or narrower are offered.
 */
public class AdSizeHelper {

    // The slot at the top of the home feed.
    public static AdSize[] getMainAdSizes(Context context) {
        return fitting(context, AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.BANNER);
    }

    // The smaller slot between home feed rows.
    public static AdSize[] getCategoryAdSizes(Context context) {
        return fitting(context, AdSize.LARGE_BANNER, AdSize.BANNER);
    }

    // The two slots of the article page.
    public static AdSize[] getAdSizes(Context context) {
        return fitting(context, AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.BANNER);
    }

    /**
     * The banner under the topic tabs' toolbar, or null when the screen is narrower than it.
     */
    public static AdSize getToolbarAdSize(Context context) {
        AdSize[] sizes = fitting(context, AdSize.BANNER);
        return sizes.length > 0 ? sizes[0] : null;
    }

    // The large slot of the topic lists, and the small one.
    public static AdSize getCategorySixAdSize(Context context) {
        return AdSize.MEDIUM_RECTANGLE;
    }

    public static AdSize getHomeAndCategoryAdSize(Context context) {
        return AdSize.LARGE_BANNER;
    }

    private static AdSize[] fitting(Context context, AdSize... sizes) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ArrayList<AdSize> fit = new ArrayList<>();
        for (AdSize size : sizes) {
            if (size.getWidth() <= metrics.widthPixels / metrics.density) {
                fit.add(size);
            }
        }
        return fit.toArray(new AdSize[0]);
    }
}
