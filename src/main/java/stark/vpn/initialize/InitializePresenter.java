/*
 * Connects the view to the active-option provider: load shows loading, asks the provider
 * asynchronously, and on the callback hides loading and passes the state to the view. The view is
 * called on whatever thread the provider calls back on.
 */
package stark.vpn.initialize;

import stark.vpn.model.ActivationState;
import stark.vpn.service.ActiveOptionProvider;

public class InitializePresenter {

    ActiveOptionProvider provider;
    InitializeView view;

    public InitializePresenter(InitializeView view, ActiveOptionProvider provider) {
        this.view = view;
        this.provider = provider;
    }

    public void load() {
        view.showLoading();
        provider.requestActiveOption(new ActiveOptionProvider.ActiveOptionCallback() {
            @Override
            public void onActiveOptionLoaded(ActivationState option) {
                view.hideLoading();
                view.showActiveOption(option);
            }
        });
    }
}
