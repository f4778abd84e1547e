// Stand-in for the AIDL interface that the Play Store's in-app billing service (API 3) brings: only
// the calls the app's IabHelper makes. Not the real package; see README.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    final class Stub {
        private Stub() {
        }

        /** The service behind an in-process binder. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
