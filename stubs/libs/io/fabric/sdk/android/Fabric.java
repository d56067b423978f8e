// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served here): starts no kit, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
