/*
 * Store-neutral contract for buying an SKU and listing owned purchases, with results reported
 * through callbacks.
 */
package com.pelvalin.lesiki.purchasing;

public interface PurchasingService {
    void purchase(String sku, PurchaseCallback purchaseCallback);

    void getPurchases(PurchasesCallback purchasesCallback);
}
