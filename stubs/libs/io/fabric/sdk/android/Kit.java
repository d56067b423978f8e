// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served here): a kit given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
