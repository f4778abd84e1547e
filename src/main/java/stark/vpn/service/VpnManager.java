package stark.vpn.service;

import android.app.Activity;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import stark.vpn.main.VpnActions;

/**
 * Contract for controlling the VPN tunnel and reporting its state to screens.
 */
public interface VpnManager {

    /* =========================================================
     * Listener interfaces
     * ========================================================= */

    interface ConnectionInfoListener {

        /**
         * Status and counter both arrive as strings.
         */
        void onConnectionInfo(String status, String counter);
    }

    interface VpnStatusListener {

        void onConnected();

        void onDisconnected();

        void onStatusChanged(String state, String message);
    }

    interface ClusterListCallback {
        /**
         * Clusters are delivered as InitResponse.Cluster objects through this callback, not by
         * return value.
         */
        void onClustersLoaded(List<InitResponse.Cluster> clusters);
    }

    interface ClusterSelectedListener {

        void onClusterSelected(String cluster);
    }
    /* =========================================================
     * Status
     * ========================================================= */

    int getStatus();

    boolean isConnected();

    boolean isConnecting();

    boolean isLoggedIn();

    /* =========================================================
     * Lifecycle
     * ========================================================= */

    void setVpnEnabled(boolean enable);

    void disconnect();
    /* =========================================================
     * Authentication
     * ========================================================= */

    void setActivationCode(String code);

    String getUserCode();

    void clearSession();
    /* =========================================================
     * Cluster Management
     * ========================================================= */

    void fetchClusters(final ClusterListCallback callback);

    String getCurrentCluster();

    /**
     * Takes a country id, while getCurrentCluster returns a cluster string.
     */
    void setCluster(String countryId);

    /* =========================================================
     * Protocol / Tunnel
     * ========================================================= */
    void setAutoReconnect(boolean autoReconnect);

    void setProtocol(String protocol);

    /* =========================================================
     * Kill Switch
     * ========================================================= */

    void setKillSwitch(boolean enabled);

    boolean isKillSwitchOn();

    /* =========================================================
     * Details / Server
     * ========================================================= */

    String getServerAddress();

    void setClusterSelectedListener(ClusterSelectedListener listener);

    /* =========================================================
     * Listeners
     * ========================================================= */

    void addStateListener(VpnActions listener);

    void setStatusListener(ConnectionInfoListener listener);

    /* =========================================================
     * UI / Lifecycle Helpers
     * ========================================================= */

    void attachActivity(Activity activity);

    boolean isActive();

}
