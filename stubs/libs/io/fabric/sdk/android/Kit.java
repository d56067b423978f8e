// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served here): a kit Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
