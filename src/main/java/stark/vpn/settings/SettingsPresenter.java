/*
 * Sits between the settings screen and the VPN manager singleton. Each setter wraps one store
 * write in showProgress and hideProgress. loadSettings reads all three flags and hands them to the
 * view in one call.
 */
package stark.vpn.settings;

import stark.vpn.service.PwfVpnManager;
import stark.vpn.service.VpnManager;

public class SettingsPresenter {
    private VpnManager store;
    private final SettingsView view;

    public SettingsPresenter(SettingsView view) {
        this.view = view;
        // Fetched once per presenter, so every setter and loadSettings use this same instance.
        this.store = PwfVpnManager.getInstance();
    }

    public void setAdBlocking(boolean state) {
        view.showProgress();
        store.setAdBlocking(state);
        view.hideProgress();
    }

    public void setAutoReconnect(boolean state) {
        view.showProgress();
        store.setAutoReconnect(state);
        view.hideProgress();
    }

    public void setDataCompression(boolean state) {
        view.showProgress();
        store.setDataCompression(state);
        view.hideProgress();
    }

    public void loadSettings() {
        view.showProgress();
        view.showSettings(store.isAdBlockingOn(),
                store.isDataCompressionOn(),
                store.isAutoReconnectOn());
        view.hideProgress();
    }
}
