package stark.vpn.service;

/**
 * Implementations of <code>StoreInfoProvider</code> obtain the latest version on the store and
 * the installed version, and open the application's store page.
 */
public interface StoreInfoProvider {
    /**
     * Both fetch methods answer through this callback, not by return value.
     */
    interface StoreResultCallback {
        void onResult(String result);
    }

    void fetchLatestVersion(StoreResultCallback callback);
    void fetchInstalledVersion(StoreResultCallback callback);

    void openStorePage();
}
