// Plain stand-in for the PrivateWiFi VPN SDK's service (com.privatewifi.pwfvpnsdk, not served): it
// plays the VPN device and the VPN network from the calls it gets. An account with a user and a
// password makes it ready to activate; enabling services succeeds; activation connects and
// deactivation drops the tunnel. It lists a few servers in several regions and keeps the chosen one.
// Every answer reaches the registered callback on the main thread. The host (the start, the tests)
// hands its LocalBinder to the app. See README.
package com.privatewifi.pwfvpnsdk;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;
import com.privatewifi.pwfvpnsdk.services.pojo.SetService;

import java.util.ArrayList;
import java.util.List;

public class PwfAPIService extends Service implements IPwfAPIService {

    public enum VpnServicesStatus { VPN_SERVICES_SUCCESS, VPN_SERVICES_ERROR }

    public enum VpnApiStatus { VPN_NOT_READY, VPN_READY_TO_ACTIVATE }

    public enum VpnMgrErrorType { AUTH_ERROR_NEED_USER_CREDENTIALS }

    public enum VpnNetworkState {
        VPN_NETWORK_STATE_ACTIVATED, VPN_NETWORK_STATE_DEACTIVATING, VPN_NETWORK_STATE_DISCONNECTED
    }

    public enum VpnUsageStatus { VPN_USAGE_SUCCESS }

    public class LocalBinder extends Binder {
        public PwfAPIService getService() {
            return PwfAPIService.this;
        }
    }

    private static final String[] SERVERS = {
            "USA - New York", "Brazil - Sao Paulo", "Germany - Frankfurt", "UAE - Dubai",
            "South Africa - Johannesburg", "India - Mumbai", "Japan - Tokyo", "Australia - Sydney"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocalBinder binder = new LocalBinder();
    private IPwfStatusCallback callback;
    private String currentCluster = "";
    private boolean hasAccount;
    private boolean activated;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void registerStatusCallback(IPwfStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setupUserAccount(String user, String pass) {
        hasAccount = user != null && !user.isEmpty() && pass != null && !pass.isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasAccount) {
                    callback.onVpnAPIStatusCallback(VpnApiStatus.VPN_READY_TO_ACTIVATE);
                } else {
                    callback.onVpnAPIStatusCallback(VpnApiStatus.VPN_NOT_READY);
                    callback.onVpnErrorCallback(VpnMgrErrorType.AUTH_ERROR_NEED_USER_CREDENTIALS, "User credentials needed");
                }
            }
        });
    }

    @Override
    public void getClustersList(c_2 receiver) {
        List<InitResponse.Cluster> clusters = new ArrayList<>();
        for (String server : SERVERS) {
            clusters.add(new InitResponse.Cluster(server));
        }
        receiver.a(clusters);
    }

    @Override
    public void setCurrentCluster(String cluster) {
        currentCluster = cluster;
    }

    @Override
    public String getCurrentCluster() {
        return currentCluster;
    }

    /** What the platform answers: null once the user has allowed this app's VPN. */
    @Override
    public Intent prepareVPNService() {
        return VpnService.prepare(this);
    }

    @Override
    public void enableServices(List<SetService> services) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServicesEnabledCallback(VpnServicesStatus.VPN_SERVICES_SUCCESS);
            }
        });
    }

    @Override
    public void vpnActivate() {
        activated = hasAccount;
        post(hasAccount ? VpnNetworkState.VPN_NETWORK_STATE_ACTIVATED : VpnNetworkState.VPN_NETWORK_STATE_DISCONNECTED);
    }

    @Override
    public void vpnDeactivate() {
        activated = false;
        post(VpnNetworkState.VPN_NETWORK_STATE_DEACTIVATING);
    }

    /** The network drops the tunnel without the user asking (for a test's own call). */
    public void dropConnection() {
        vpnDeactivate();
    }

    public boolean isActivated() {
        return activated;
    }

    private void post(final VpnNetworkState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVpnNetworkStateCallback(state);
            }
        });
    }
}
