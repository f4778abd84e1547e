/*
 * Forwards every broadcast it gets to the BillingRetryListener without reading the intent, so
 * which broadcasts count depends only on the filter it is registered with.
 */
package stark.vpn.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears com.android.vending.billing.PURCHASES_UPDATED and tells the listener to requery.
 */
public class BillingReceiver extends BroadcastReceiver {

    public interface BillingRetryListener {
        void onPurchasesUpdated();
    }

    private final BillingRetryListener listener;

    public BillingReceiver(BillingRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }
}
