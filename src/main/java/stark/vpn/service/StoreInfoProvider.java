package stark.vpn.service;

/**
 * Implementations of <code>StoreInfoProvider</code> obtain the store rating and the
 * installed version, and open the application's store page.
 */
public interface StoreInfoProvider {
    /**
     * Both fetch methods answer through this callback, not by return value.
     */
    interface StoreResultCallback {
        void onResult(String result);
    }

    void fetchStoreRating(StoreResultCallback callback);
    void fetchInstalledVersion(StoreResultCallback callback);

    void openStorePage();
}
