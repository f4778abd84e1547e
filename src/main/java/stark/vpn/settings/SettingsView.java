/*
 * Callbacks the settings presenter drives to show progress and the three saved toggles.
 */
package stark.vpn.settings;

public interface SettingsView {
    void showProgress();
    void hideProgress();
    void showSettings(boolean adBlockerEnabled,
                      boolean dataCompressionEnabled,
                      boolean autoReconnectEnabled);
}
