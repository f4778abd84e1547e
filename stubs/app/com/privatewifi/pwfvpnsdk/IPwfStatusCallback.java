// Stand-in for the PrivateWiFi VPN SDK (not served): the status callback the app registers.
package com.privatewifi.pwfvpnsdk;

import com.privatewifi.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.privatewifi.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.List;

public interface IPwfStatusCallback {
    void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus status);

    void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus status, List<GetServicesResponse.Service> services);

    void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus status, List<UsageResponse.Session> current,
                                         List<UsageResponse.Session> previous);

    void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus status);

    void onVpnErrorCallback(PwfAPIService.VpnMgrErrorType error, String message);

    void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState state);
}
