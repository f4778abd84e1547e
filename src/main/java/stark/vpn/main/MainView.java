package stark.vpn.main;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

public interface MainView {
    void hideProgress();
    void showClusters(List<InitResponse.Cluster> clusterList);
    void setConnectedState(boolean isConnected);
    void showCurrentCluster(String selectedCluster);
    void showConnectedScreen();
    void showPublicIp(String ip);
    void hideVpnPrompt();
    void showProgress();
    void showConnecting();
    void showServerSelector();
    void askVpnPermission();
    void showServerAddress(String address);
    void showCountryCode(String country);
    void showCountryName(String countryName);
    void showDisconnecting();
    void showElapsedTime(String time);

}
