/*
 * Callbacks through which the VPN controller reports connection state and elapsed time.
 */
package stark.vpn.main;

public interface VpnActions {
    void loadClusters();
    void updateElapsedTime(int seconds);
    void onDisconnected();
    void onConnectFailed();
    void onAccountRefused();
    void onConnected();
}
