/*
 * Receives the single outcome of one purchase request, with one method for each kind of result.
 */
package com.pelvalin.lesiki.purchasing;

public interface PurchaseCallback {
    void onAlreadyPurchased();

    void onSuccess();

    void onError();

    void onUserCancelled();
}
