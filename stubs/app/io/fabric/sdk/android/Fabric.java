// Plain stand-in for the Fabric SDK (io.fabric.sdk.android, not served): a crash-reporting
// service, not rebuilt. Starting it with its kits reports nothing. See README.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
        // nothing is reported from here
    }
}
