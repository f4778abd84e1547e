/*
 * Loads the installed and latest app versions from a store info provider and passes each result to
 * the view. It also opens the store page on request.
 */
package stark.vpn.update;

import stark.vpn.service.StoreInfoProvider;

public class UpdatePresenter {
    private final StoreInfoProvider checker;
    private final UpdateView view;

    public UpdatePresenter(StoreInfoProvider checker, UpdateView view) {
        this.checker = checker;
        this.view = view;
    }

    public void loadCurrentVersion() {
        // Both loads pass 2. The fragment's hideProgress ignores the id, so whichever result
        // arrives first hides the bar while the other may still be pending.
        view.showProgress(2);
        checker.fetchInstalledVersion(new StoreInfoProvider.StoreResultCallback() {
            @Override
            public void onResult(String version) {
                view.setCurrentVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void loadLatestVersion() {
        view.showProgress(2);
        checker.fetchLatestVersion(new StoreInfoProvider.StoreResultCallback() {
            @Override
            public void onResult(String version) {
                view.setLatestVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void startUpdate() {
        checker.openStorePage();
    }
}
