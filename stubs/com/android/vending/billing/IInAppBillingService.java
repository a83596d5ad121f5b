/* Stand-in for Google Play's in-app billing service interface, a billing host that is not this
 * project's, as AIDL would generate it for calls within the process. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
