// Stand-in for the PrivateWiFi VPN SDK (not served): SDK start-up. It keeps the app id it is given.
package com.privatewifi.pwfvpnsdk.app;

import android.content.Context;

public class Init {
    private static String appId;

    public static void initSDK(Context context, String id) {
        appId = id;
    }
}
