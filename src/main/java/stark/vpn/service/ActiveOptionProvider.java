/*
 * Asynchronous source of the current activation state, delivered through a callback rather than
 * returned.
 */
package stark.vpn.service;

import stark.vpn.model.ActivationState;

public interface ActiveOptionProvider {
    interface ActiveOptionCallback {
        void onActiveOptionLoaded(ActivationState option);
    }

    void requestActiveOption(ActiveOptionCallback callback);
}
