/*
 * Mediates between a MainView and the VpnManager from PwfVpnManager.getInstance(): view actions go
 * to the manager, and results come back through fetch callbacks or, once start has registered this
 * presenter as a state listener, through the VpnActions methods. start must run first; it shows
 * progress and branches on the setup stage, and the cluster and connection-state callbacks hide
 * progress again.
 */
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

    /**
     * Left-pads to two characters: 7 becomes "07", while 42 stays "42".
     */
    private String twoDigits(int n) {
        return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    @Override
    public void loadClusters() {
        controller.fetchClusters(new VpnManager.ClusterListCallback() {
            @Override
            public void onClustersLoaded(List<InitResponse.Cluster> clusterList) {
                view.showClusters(clusterList);
                view.showVirtualLocationFlag();
                view.hideProgress();
                // hideProgress just ran, so a connection that is still in progress needs its
                // connecting state shown again.
                if (isConnecting()) {
                    view.showConnecting();
                }
            }

        });
    }

    @Override
    public void updateElapsedTime(int seconds) {
        // Splits whole seconds, e.g. 3725 gives h=1, m=2, s=5, shown as "01:02:05"; hours are not
        // wrapped, so 100 hours or more print three digits.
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
        view.enableControls();
    }

    @Override
    public void onConnectFailed() {
        view.showNotAvailableInTrial();
        view.hideProgress();
    }

    @Override
    public void onAccountRefused() {
        view.showSetupFailed();
        view.hideProgress();
    }

    @Override
    public void onConnected() {
        view.setConnectedState(true);
        view.hideProgress();
        loadPublicIp();
        view.showCurrentCluster(controller.getCurrentCluster());
        view.enableControls();
    }

    public void selectCluster(String cluster) {
        controller.selectCluster(cluster);
    }

    public String getCurrentCluster() {
        return controller.getCurrentCluster();
    }

    public void loadConnectionInfo() {

        // Looks up the address only while the VPN is down, caching ip and country code on the
        // controller; while it is up, the values cached by the last lookup are shown instead.
        if (!isVpnActive()) {
            controller.fetchConnectionInfo(new VpnManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfo(String ip, String countryCode) {
                    view.showIp(ip);
                    view.showCountryCode(countryCode);
                    // An empty language with the country code gives a Locale whose
                    // getDisplayCountry names the country in the default locale, e.g. "DE" becomes
                    // "Germany" under English.
                    Locale loc = new Locale("",countryCode);
                    String countryName = loc.getDisplayCountry();
                    view.showCountryName(countryName);
                    controller.setIpAddress(ip);
                    controller.setCountryCode(countryCode);
                }

            });
        } else {
            view.showIp(controller.getIpAddress());
            view.showCountryCode(controller.getCountryCode());
            Locale loc = new Locale("",controller.getCountryCode());
            String countryName = loc.getDisplayCountry();
            view.showCountryName(countryName);
        }
    }

    public void loadPublicIp() {
        controller.fetchPublicIp(new VpnManager.PublicIpListener() {
            @Override
            public void onPublicIp(String ip) {
                view.showPublicIp(ip);
            }

        });
    }


    public boolean isConnecting() {
        return controller.isConnecting();
    }

    public boolean isVpnActive() {
        return controller.isVpnActive();
    }

    public void start() {
        view.showProgress();
        controller.addStateListener(this);
        // Stage 0 starts account setup and leaves progress showing; stage 2 loads clusters and
        // replays the current connection state; any other stage does nothing further here.
        int setupStage = controller.getSetupStage();
        if (setupStage == 0) {
            controller.setupAccount();
        } else if (setupStage == 2) {
            loadClusters();
            if (isVpnActive()) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    }

    public void startVpn() {
        // The view shows connecting before the call; the outcome reaches it only through the
        // VpnActions methods.
        view.showConnecting();
        controller.connect(activity);
    }


    public void stopVpn() {
        view.showDisconnecting();
        controller.disconnect();
    }

}
