// Plain stand-in for the Fabric SDK (io.fabric.sdk.android, not served): a crash-reporting
// service, not rebuilt. It keeps the kits it is started with and reports nothing. See README.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Object> kits;

    private Fabric(Object[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }
}
