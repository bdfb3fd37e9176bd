/*
 * Adapts a BillingProcessor to the app's PurchasingService. purchase stores the caller's callback
 * and starts the Play Store buy flow, and the hosting activity must pass its results to
 * handleActivityResult. The processor then answers through onProductPurchased or onBillingError,
 * and each takes and clears the stored callback, so a purchase's outcome reaches it at most once.
 * getPurchases instead reloads the owned products and answers its own callback before it returns.
 */
package com.pelvalin.lesiki.purchasing.google;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pelvalin.lesiki.purchasing.Purchase;
import com.pelvalin.lesiki.purchasing.PurchaseCallback;
import com.pelvalin.lesiki.purchasing.PurchasesCallback;
import com.pelvalin.lesiki.purchasing.PurchasingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing through a BillingProcessor, which binds to the Play Store when made and
 * checks each new purchase's signature against the licence key. One purchase callback waits at a
 * time.
 */
public class GooglePurchasingService implements PurchasingService, BillingProcessor.IBillingHandler {
    private final Activity activity;
    private final BillingProcessor billingProcessor;
    /**
     * Only the latest purchase's callback is kept. A second purchase made before the first is
     * answered replaces it, and the earlier callback is never called.
     */
    private PurchaseCallback purchaseCallback;

    public GooglePurchasingService(Activity activity, String licenceKey) {
        this.activity = activity;
        billingProcessor = new BillingProcessor(activity, licenceKey, this);
    }

    @Override
    public void purchase(String sku, PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
        if (!billingProcessor.purchase(activity, sku)) {
            // Not started: the processor is not yet bound, or it has already reported an error.
            onBillingError(Constants.BILLING_RESPONSE_RESULT_ERROR, null);
        }
    }

    @Override
    public void getPurchases(PurchasesCallback purchasesCallback) {
        // Nothing is listed on failure; only onError is called.
        if (!billingProcessor.loadOwnedPurchasesFromGoogle()) {
            purchasesCallback.onError();
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        // Each owned product id becomes a Purchase holding that id as its SKU; no other
        // transaction detail is passed on.
        for (String sku : billingProcessor.listOwnedProducts()) {
            purchases.add(new Purchase(sku));
        }
        purchasesCallback.onSuccess(purchases);
    }

    /**
     * Purchase outcomes come back through here, and StoreTest drives every outcome this way. The
     * processor's answer is returned unchanged.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        PurchaseCallback callback = takePurchaseCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        PurchaseCallback callback = takePurchaseCallback();
        // An error that comes with no purchase waiting is dropped.
        if (callback == null) {
            return;
        }
        // Only cancellation and already-owned get their own callbacks. Every other code, including
        // the error that purchase reports itself when the flow can't start, ends in onError.
        switch (errorCode) {
            case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED:
                callback.onUserCancelled();
                break;
            case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                callback.onAlreadyPurchased();
                break;
            default:
                callback.onError();
                break;
        }
    }

    /**
     * Neither restoring nor readiness is passed on, since getPurchases asks for the owned products
     * itself.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Reading and clearing together means a late or repeated answer from the processor finds null
     * and is ignored.
     */
    private PurchaseCallback takePurchaseCallback() {
        PurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        return callback;
    }
}
