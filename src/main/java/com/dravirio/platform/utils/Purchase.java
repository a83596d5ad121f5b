/*
 * Keeps the purchase JSON and the signature as received and parses the JSON once; the getters read
 * fields from the parsed object.
 */
package com.dravirio.platform.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the billing service's purchase JSON and its signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mPurchase;

    public Purchase(String strJsonPurchaseInfo, String strSignature) throws JSONException {
        mOriginalJson = strJsonPurchaseInfo;
        mSignature = strSignature;
        mPurchase = new JSONObject(strJsonPurchaseInfo);
    }

    public String getOrderId() {
        // The opt getters return a default instead of throwing when a field is absent, so a
        // purchase without orderId still builds and reads.
        return mPurchase.optString("orderId");
    }

    public long getPurchaseTime() {
        return mPurchase.optLong("purchaseTime");
    }

    public String getToken() {
        return mPurchase.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
