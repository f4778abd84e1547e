// Stand-in for the PrivateWiFi VPN SDK (not served): a service to enable, by id.
package com.privatewifi.pwfvpnsdk.services.pojo;

public class SetService {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
