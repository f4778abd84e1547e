// Plain stand-in for Crashlytics (com.crashlytics.android, not served): the kit MainActivity hands to
// the Fabric stand-in. A crash-reporting service, not rebuilt; it reports nothing. See README.
package com.crashlytics.android;

public class Crashlytics {
}
