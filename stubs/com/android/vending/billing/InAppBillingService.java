/* Stand-in for Google Play's billing service binder, a billing host that is not this project's. It
 * answers unpaid (buying is canceled); only a test's own setPaid call lets a buy go to the store. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static boolean mPaid = false;
    private final Context mContext;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    public static void setPaid(boolean bPaid) {
        mPaid = bPaid;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return owned;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", mPaid ? 0 : 1);
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        if (mPaid) buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }
}
