// Plain stand-in for the Play Store's in-app billing service (package com.android.vending), which
// no machine here has: a billing service, not rebuilt. It supports subscriptions, owns nothing and
// answers every buy request unpaid (no payment, nothing granted). Only a test's own call,
// addOwnedPurchase, gives it a purchase. The host (the start, the tests) hands its binder to the
// app for the BIND intent, as a device's store app would. See README.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service implements IInAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final Binder binder = new Binder();
    private final ArrayList<String> purchases = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        binder.attachInterface(this, DESCRIPTOR);
        return binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "subs".equals(type) || "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Unpaid: the buyer is never charged, so the answer is the one for a purchase not made. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return answer;
    }

    /** For a test's own call only: from now on the store reports this purchase as owned. */
    public synchronized void addOwnedPurchase(String purchaseJson, String signature) {
        purchases.add(purchaseJson);
        signatures.add(signature);
    }
}
