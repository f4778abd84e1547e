// Stand-in for the PrivateWiFi VPN SDK (com.privatewifi.pwfvpnsdk, not served): the service
// interface, with only the calls the app makes. See PwfAPIService and README.
package com.privatewifi.pwfvpnsdk;

import android.content.Intent;

import com.privatewifi.pwfvpnsdk.services.pojo.SetService;

import java.util.List;

public interface IPwfAPIService {
    void registerStatusCallback(IPwfStatusCallback callback);

    void setupUserAccount(String user, String pass);

    void getClustersList(c_2 receiver);

    void setCurrentCluster(String cluster);

    String getCurrentCluster();

    Intent prepareVPNService();

    void enableServices(List<SetService> services);

    void vpnActivate();

    void vpnDeactivate();
}
