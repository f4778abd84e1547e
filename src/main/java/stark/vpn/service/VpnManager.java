/*
 * Contract for the VPN layer: connection state queries, the data compression, ad blocking and
 * auto-reconnect settings, cluster listing and selection, IP and country details, and connect and
 * disconnect. Lookups that take time report through the nested listener interfaces instead of
 * return values.
 */
package stark.vpn.service;

import android.app.Activity;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import stark.vpn.main.VpnActions;

public interface VpnManager {

    interface ConnectionInfoListener {

        /**
         * The real IP and its country code.
         */
        void onConnectionInfo(String ip, String countryCode);
    }

    interface VpnStatusListener {

        void onConnected();

        void onDisconnected();

        void onStatusChanged(String state, String message);
    }

    /**
     * Clusters arrive as InitResponse.Cluster objects from the VPN SDK.
     */
    interface ClusterListCallback {
        void onClustersLoaded(List<InitResponse.Cluster> clusters);
    }

    /**
     * Receives only the public IP, unlike ConnectionInfoListener, which also gets a country code.
     */
    interface PublicIpListener {

        void onPublicIp(String ip);
    }

    int getSetupStage();

    boolean isDataCompressionOn();

    boolean isVpnActive();

    boolean isAdBlockingOn();

    void setDataCompression(boolean enable);

    void setupAccount();

    void selectCluster(String cluster);

    String getIpAddress();

    void disconnect();

    void fetchClusters(final ClusterListCallback callback);

    String getCurrentCluster();

    void setIpAddress(String ip);

    void setAutoReconnect(boolean autoReconnect);

    void setCountryCode(String countryCode);

    void setAdBlocking(boolean enabled);

    boolean isAutoReconnectOn();

    String getCountryCode();

    void fetchPublicIp(PublicIpListener listener);

    /**
     * State changes are delivered to a VpnActions listener, not to VpnStatusListener.
     */
    void addStateListener(VpnActions listener);

    void fetchConnectionInfo(ConnectionInfoListener listener);

    /**
     * Connecting takes an Activity.
     */
    void connect(Activity activity);

    boolean isConnecting();

}
