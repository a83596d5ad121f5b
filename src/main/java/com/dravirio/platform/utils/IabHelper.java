/*
 * Binds to the Play billing service, then makes purchases, inventory queries and consumption calls
 * through the binder held in mService. startSetup must have connected before the other calls;
 * those that use mService turn any exception, including a missing binder, into an IABHELPER_ERROR
 * result. Inventory and consume work are posted to the main looper and answer their listener
 * there. A purchase starts the store's buy screen, and its outcome arrives in
 * handleActivityResult, which matches it through the request code and listener saved by
 * launchPurchaseFlow.
 */
package com.dravirio.platform.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3, in-app items). Codes below 0 are the
 * helper's own. Each purchase's signature is checked against the app's public key.
 */
public class IabHelper {
    /**
     * Reported for a missing binder, a thrown exception, a canceled or failed buy screen, or
     * purchase JSON that does not parse.
     */
    public static final int IABHELPER_ERROR = -1001;
    /**
     * Reported when verifyPurchase rejects purchase data, both in inventory queries and in
     * purchase results.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper, so the async calls run their service work and their callbacks on
     * the UI thread, not on a background thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code, SKU and listener of the purchase in flight. They are set only after the
     * service accepts a buy request and are read by handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the service binding is not tied to one activity, and
        // dispose unbinds through the same context.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result = new IabResult(IABHELPER_ERROR, "Billing service unavailable");
                try {
                    // The service's answer for API version 3 in-app items becomes the result code
                    // as it is, so only 0 counts as supported.
                    if (mService != null) result = new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), "Billing support");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Setup failed: " + e);
                }
                // Called from the binding callback, or synchronously from startSetup when
                // bindService refuses.
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Setting the package limits the bind to the Play Store app's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // When the bind is refused, the callback is invoked by hand with a null binder.
            // asInterface then yields null, mService stays null and the listener gets the
            // unavailable result.
            mServiceConn.onServiceConnected(null, null);
        }
    }

    public void dispose() {
        // Unbinding is skipped if startSetup never ran. Clearing mService makes later service
        // calls end in their catch blocks.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "Inventory refreshed");
                try {
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                    List<String> lData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    List<String> lSignatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The data and signature lists are parallel, so index i of one belongs with
                    // index i of the other.
                    for (int i = 0; i < lData.size(); ++i) {
                        if (verifyPurchase(lData.get(i), lSignatures.get(i))) {
                            inventory.mPurchases.add(new Purchase(lData.get(i), lSignatures.get(i)));
                        } else {
                            // A rejected item is left out of the inventory, but the loop goes on,
                            // so the listener still gets every verified item along with the
                            // failure code.
                            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed in inventory");
                        }
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The service's return value becomes the result code, so only 0 counts as
                    // consumed.
                    result = new IabResult(mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken()), "Consume");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Error consuming: " + e);
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            // The message is kept even on success, where callers go by the code. For example, a
            // response of 1 for SKU gem gives a failed result reading "Unable to buy gem".
            result = new IabResult(buy.getInt("RESPONSE_CODE"), "Unable to buy " + sku);
            if (result.isSuccess()) {
                // The state is saved before the buy screen starts, because its result comes back
                // later through the activity's onActivityResult.
                mRequestCode = requestCode;
                mPurchasingSku = sku;
                mPurchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            result = new IabResult(IABHELPER_ERROR, "Unable to buy " + sku + ": " + e);
        }
        // Reached on a nonzero response or an exception. No buy screen was started, so the
        // purchase is null.
        listener.onIabPurchaseFinished(result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that are not this helper's, so the caller can pass them on.
        // The listener is cleared before any callback, so a repeated result is not reported twice.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A missing RESPONSE_CODE extra reads as 0, so only RESULT_OK with data and a zero code
        // goes on to verification.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase of " + mPurchasingSku + " canceled or failed"), null);
            return true;
        }
        String strPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String strSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (!verifyPurchase(strPurchaseData, strSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + mPurchasingSku), null);
            return true;
        }
        try {
            // Purchase's constructor parses the JSON and can throw; the catch turns that into an
            // error result with a null purchase.
            listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful"), new Purchase(strPurchaseData, strSignature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data: " + e), null);
        }
        return true;
    }

    private boolean verifyPurchase(String strData, String strSignature) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            // The key is decoded from Base64 into an X.509 public key on every call. The UTF-8
            // bytes of the data are then checked against the Base64-decoded signature with
            // SHA1withRSA.
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            signature.update(strData.getBytes("UTF-8"));
            return signature.verify(Base64.decode(strSignature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as a bad key, bad Base64 or null data, counts as a failed check
            // instead of propagating.
            return false;
        }
    }
}
