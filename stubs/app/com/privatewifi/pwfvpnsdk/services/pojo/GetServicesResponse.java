// Stand-in for the PrivateWiFi VPN SDK (not served): the type the services callback carries.
package com.privatewifi.pwfvpnsdk.services.pojo;

public class GetServicesResponse {
    public static class Service {
    }
}
