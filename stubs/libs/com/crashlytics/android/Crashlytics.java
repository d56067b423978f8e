// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served here): a kit that sends no reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
