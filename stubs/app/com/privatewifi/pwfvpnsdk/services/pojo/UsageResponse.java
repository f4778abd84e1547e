// Stand-in for the PrivateWiFi VPN SDK (not served): the type the usage callback carries.
package com.privatewifi.pwfvpnsdk.services.pojo;

public class UsageResponse {
    public static class Session {
    }
}
