/*
 * Receives either the list of owned purchases from a store query or an error.
 */
package com.pelvalin.lesiki.purchasing;

import java.util.List;

public interface PurchasesCallback {
    void onSuccess(List<Purchase> purchases);

    void onError();
}
