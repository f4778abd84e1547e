/*
 * Operations the presenter calls to update the screen: progress, connecting and disconnecting
 * indicators, the cluster list and current cluster, addresses and country, elapsed time, and
 * messages for failed setup or trial limits.
 */
package stark.vpn.main;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

public interface MainView {
    void hideProgress();
    void showClusters(List<InitResponse.Cluster> clusterList);
    void setConnectedState(boolean isConnected);
    void showCurrentCluster(String selectedCluster);
    void enableControls();
    void showPublicIp(String ip);
    void showDisconnecting();
    void showProgress();
    void showSetupFailed();
    void showVirtualLocationFlag();
    void showConnecting();
    void showIp(String ip);
    void showCountryCode(String countryCode);
    void showCountryName(String countryName);
    void showNotAvailableInTrial();
    void showElapsedTime(String time);

}
