// Stand-in for the PrivateWiFi VPN SDK (not served): the server-list receiver, under the name the
// app's code calls it by.
package com.privatewifi.pwfvpnsdk;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

public interface c_2 {
    void a(List<InitResponse.Cluster> clusters);
}
