/*
 * Callbacks the presenter drives around one active-option load: start, end, then the result.
 */
package stark.vpn.initialize;

import stark.vpn.model.ActivationState;

interface InitializeView {
    void showLoading();

    void hideLoading();

    void showActiveOption(ActivationState option);
}
