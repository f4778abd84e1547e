/*
 * Wraps the Play billing service behind callbacks. startSetup binds the service with the
 * application context. Once it is connected, queryInventoryAsync reads owned subscriptions on
 * UiUtils.executor, and launchPurchaseFlow starts the buy screen, whose outcome the hosting
 * activity must pass to handleActivityResult. The asyncOperation flag, set by flagStartAsync and
 * cleared by flagEndAsync, is shared by both operations, and a purchase keeps it until its result
 * comes back. dispose unbinds the service and stops later callbacks.
 */
package stark.vpn.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

import stark.vpn.utilities.UiUtils;

/**
 * Subscriptions through the Play billing service (API 3): set-up, the inventory of owned
 * subscriptions and the purchase flow. Every purchase the service reports must carry a signature
 * that SignatureVerifier accepts under the app's public key; one that does not is not counted.
 * Listeners are called on the main thread. One asynchronous operation runs at a time.
 */
public class IabHelper {

    /**
     * 0 and 3 come from the billing service; the negative codes are produced only by this helper,
     * for its own failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Every service call passes this type, so only subscriptions are ever queried or bought.
     */
    static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Keys in the Bundles and result Intents the service returns.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Thrown by flagStartAsync when an operation is requested while another still holds the flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String signatureBase64;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean subscriptionsSupported;
    private boolean disposed;
    /**
     * Name of the running operation, null when idle; read and written only inside the synchronized
     * flag methods.
     */
    private String asyncOperation;
    private int purchaseRequestCode;
    /**
     * Set just before the buy screen starts, and cleared when its result is handled or on dispose.
     */
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context keeps the service binding independent of any one activity's
        // lifetime.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * The listener is called from onServiceConnected, or at once if binding fails; if dispose runs
     * before the connection arrives, it is never called.
     */
    public void startSetup(final SetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A non-OK answer only leaves subscriptionsSupported false; setup is still
                    // reported as successful, so callers must check subscriptionsSupported().
                    subscriptionsSupported = service.isBillingSupported(3, context.getPackageName(),
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With BIND_AUTO_CREATE the system may reconnect later, which runs
                // onServiceConnected and the setup listener again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Service intents must be explicit on Android 5 and later, hence the package.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) throws IabAsyncInProgressException {
        // Throws here, on the caller's thread and before any work is queued, if another operation
        // holds the flag.
        flagStartAsync("refresh inventory");
        UiUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Cleared before posting, so the listener may start the next operation at once.
                flagEndAsync();
                final IabResult finalResult = result;
                // Null on any failure, including a non-OK code from the service.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A helper disposed while the query ran never calls its listener.
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    /**
     * Purchase and signature lists are paired by index. For example, three purchases of which only
     * the second fails verification yield an inventory of two and a successful result. A SKU
     * reported twice keeps the later entry, since Inventory stores purchases by SKU.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_SUBS, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        for (int i = 0; i < purchases.size(); i++) {
            if (verify(purchases.get(i), signatures.get(i))) {
                inventory.addPurchase(new Purchase(purchases.get(i)));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Failures before the buy screen opens reach the listener directly on the calling thread and
     * release the flag. On success the flag stays held until handleActivityResult. The payload
     * goes to the service as given.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_SUBS, payload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts so handleActivityResult can recognise the result.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * True when the result belongs to the purchase flow this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no purchase is pending, is
        // left for the caller to handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a repeated result with the same code is not handled
        // twice.
        purchaseListener = null;
        flagEndAsync();
        // A missing RESPONSE_CODE extra counts as OK; cancellation, null data and any non-OK code
        // are all reported as IABHELPER_USER_CANCELLED.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (!verify(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            // Only a purchase whose signature passed is parsed; text that is not JSON becomes
            // IABHELPER_BAD_RESPONSE.
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * A malformed key counts as a failed check.
     */
    private boolean verify(String purchaseData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(signatureBase64, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void dispose() {
        // Set first so callbacks already queued or in flight see it. It is never reset, so after
        // dispose a new startSetup never reaches its listener.
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Synchronized because flagEndAsync can run on an executor thread while the main thread starts
     * the next operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }
}
