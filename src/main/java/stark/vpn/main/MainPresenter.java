package stark.vpn.main;

import android.app.Activity;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;
import java.util.Locale;

import stark.vpn.service.PwfVpnManager;
import stark.vpn.service.VpnManager;

public class MainPresenter implements VpnActions {


    private Activity activity;
    private MainView view;
    private VpnManager controller;

    public MainPresenter(Activity activity, MainView view) {
        this.activity = activity;
        this.view = view;
        controller = PwfVpnManager.getInstance();
    }

    private String twoDigits(int n) {
        return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    @Override
    public void loadClusters() {
        controller.fetchClusters(new VpnManager.ClusterListCallback() {
            @Override
            public void onClustersLoaded(List<InitResponse.Cluster> clusterList) {
                view.showClusters(clusterList);
                view.showServerSelector();
                view.hideProgress();
                if (isConnected()) {
                    view.askVpnPermission();
                }
            }

        });
    }

    @Override
    public void updateElapsedTime(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        String time = twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(s);
        view.showElapsedTime(time);
    }

    @Override
    public void onDisconnected() {
        view.setConnectedState(false);
        view.hideProgress();
        view.showConnectedScreen();
    }

    @Override
    public void onDisconnecting() {
        view.showDisconnecting();
        view.hideProgress();
    }

    @Override
    public void onConnecting() {
        view.showConnecting();
        view.hideProgress();
    }

    @Override
    public void onConnected() {
        view.setConnectedState(true);
        view.hideProgress();
        loadPublicIp();
        view.showCurrentCluster(controller.getCurrentCluster());
        view.showConnectedScreen();
    }

    public void selectCluster(String cluster) {
        controller.setActivationCode(cluster);
    }

    public String getCurrentCluster() {
        return controller.getCurrentCluster();
    }

    public void loadConnectionInfo() {

        if (!isConnecting()) {
            controller.setStatusListener(new VpnManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfo(String cluster, String protocol) {
                    view.showServerAddress(cluster);
                    view.showCountryCode(protocol);
                    Locale loc = new Locale("",protocol);
                    String countryName = loc.getDisplayCountry();
                    view.showCountryName(countryName);
                    controller.setCluster(cluster);
                    controller.setProtocol(protocol);
                }

            });
        } else {
            view.showServerAddress(controller.getUserCode());
            view.showCountryCode(controller.getServerAddress());
            Locale loc = new Locale("",controller.getServerAddress());
            String countryName = loc.getDisplayCountry();
            view.showCountryName(countryName);
        }
    }

    public void loadPublicIp() {
        controller.setClusterSelectedListener(new VpnManager.ClusterSelectedListener() {
            @Override
            public void onClusterSelected(String id) {
                view.showPublicIp(id);
            }

        });
    }


    public boolean isConnected() {
        return controller.isActive();
    }

    public boolean isConnecting() {
        return controller.isConnecting();
    }

    public void start() {
        view.showProgress();
        controller.addStateListener(this);
        int vpnStatus = controller.getStatus();
        if (vpnStatus == 0) {
            controller.disconnect();
        } else if (vpnStatus == 2) {
            loadClusters();
            if (isConnecting()) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    }

    public void startVpn() {
        view.askVpnPermission();
        controller.attachActivity(activity);
    }


    public void stopVpn() {
        view.hideVpnPrompt();
        controller.clearSession();
    }

}
