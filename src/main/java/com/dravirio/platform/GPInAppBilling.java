/*
 * Handles in-app purchases for native code through IabHelper. The constructor sets the helper up
 * asynchronously; once setup succeeds, it queries the inventory and consumes every purchase still
 * owned. requestPurchase stores the item, request code and payload in static fields and starts
 * GPResultActivity. That activity runs the purchase flow on resume and reports the result through
 * the static native callbacks. Its onActivityResult hands the purchase result back to the helper,
 * and setup, query and consume errors are only logged.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dravirio.platform.utils.IabHelper;
import com.dravirio.platform.utils.IabResult;
import com.dravirio.platform.utils.Inventory;
import com.dravirio.platform.utils.Purchase;
import com.gravity.RAGAVM_us.RAVM;

import java.util.List;

public class GPInAppBilling {
    private static Context mContext;
    static Activity mResultActivity;
    /**
     * Null after a failed setup or after destroy, and in that state requestPurchase refuses to
     * start.
     */
    static IabHelper mHelper;
    static int mDelegate;

    /**
     * Static, because the activity has no link to this instance and reads the pending request from
     * here.
     */
    static String mItemID;
    static int mRequestCode;
    static String mExtraData;

    boolean mIsPremium = false;
    boolean mSubscribedToInfinite = false;

    public GPInAppBilling(Context context, String strPublicKey) {
        // With a null context nothing is set up, and the static state of any earlier instance is
        // kept.
        if( context != null ) {
            mDelegate = 0;
            mContext = context;

            mHelper = new IabHelper(mContext, strPublicKey);
            mHelper.startSetup(new
                   IabHelper.OnIabSetupFinishedListener() {
                       public void onIabSetupFinished(IabResult result) {
                           if (!result.isSuccess()) {
                               // Dropping the helper makes later requestPurchase calls return
                               // false.
                               mHelper = null;
                               complain("Problem setting up in-app: " + result);
                               return;
                           } else {
                               if( mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
                           }
                       }
                       });
        }
    }

    public void destroy() {
        if( mHelper != null ) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public void setListener( int nDelegate) {
        mDelegate = nDelegate;
    }

    /**
     * Returns true once the activity has been started, not when the purchase completes; the
     * outcome arrives through the native callbacks. Returns false when there is no context or
     * helper.
     */
    public boolean requestPurchase(String strItemID, int nRequestCode, String strExtraData) {
        boolean bRet = false;

        if( mContext != null && mHelper != null ) {
            mItemID     = strItemID;
            mRequestCode = nRequestCode;
            mExtraData  = strExtraData;

            Intent resultIntent = new Intent(mContext, GPResultActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(resultIntent);

            bRet = true;
        }

        return bRet;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if( mHelper != null ) {
                if (result.isFailure()) {
                    complain("Failed to query invntory " + result);
                    return;
                } else {
                    // consume everything still owned so items can be bought again
                    List<Purchase> lAllPurchase = inventory.getAllPurchases();
                    for (int i = 0; i < lAllPurchase.size(); ++i) {
                        mHelper.consumeAsync( lAllPurchase.get(i), mConsumeFinishedListener);
                    }
                }
            }
        }
    };

    /**
     * Consume failures are only logged; nothing reaches native code.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if( mHelper != null ) {
                if (!result.isSuccess()) {
                    complain("Error while consuming: " + result);
                }
            }
        }
    };


    /**
     * complain logs setup, query and consume errors; alert has no body.
     */
    void complain(String strMessage) {
        Log.e("GPInAppBilling", strMessage);
    }

    void alert(String strMessage) {

    }


    public static native void nativePurchaseFailed(int nDelegate, int nRequestCode, String strErrorInfo);
    public static native void nativePurchaseSuccessed(int nDelegate, String strInfo, String strType, String strOriginalJson, String strSignature);

    public static class GPResultActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            mResultActivity = this;
            ((RAVM) mContext).SetOnPause(false);
        }

        @Override
        protected void onDestroy() {
            mResultActivity = null;
            super.onDestroy();
        }

        @Override
        protected void onResume() {
            super.onResume();

            // Uses the item, request code and payload stored by requestPurchase. On failure the
            // billing response code goes into the nRequestCode slot, together with the message. On
            // success native code gets the order id, the purchase time as decimal text, the
            // original JSON and the signature, and both paths finish the activity.
            mHelper.launchPurchaseFlow( this, mItemID, mRequestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        nativePurchaseFailed(mDelegate, result.getResponse(), result.getMessage());
                        finish();
                        return;
                    } else {
                        nativePurchaseSuccessed(mDelegate, purchase.getOrderId(), purchase.getPurchaseTime()+"", purchase.getOriginalJson(), purchase.getSignature());
                        finish();
                        return;
                    }
                }
            }, mExtraData );
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if( mHelper != null ) {
                // A result the helper handled completes the pending request, so the stored values
                // are cleared and the request code is set to -1.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    mItemID = "";
                    mExtraData = "";
                    mRequestCode = -1;
                }
            }
        }
    }
}
