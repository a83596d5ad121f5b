package com.dravirio.platform.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the user owns.
 */
public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
