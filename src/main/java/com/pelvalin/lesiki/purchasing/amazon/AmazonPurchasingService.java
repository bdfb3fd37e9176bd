/*
 * Adapts the Amazon in-app purchasing library to PurchasingService. The constructor registers this
 * object as the library's listener. purchase and getPurchases store the caller's callback and
 * start an asynchronous request, and the matching response method later turns the request status
 * into a callback call and clears the field. Only one callback of each kind is held, so a second
 * request made before the first response replaces the earlier callback.
 */
package com.pelvalin.lesiki.purchasing.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.pelvalin.lesiki.purchasing.Purchase;
import com.pelvalin.lesiki.purchasing.PurchaseCallback;
import com.pelvalin.lesiki.purchasing.PurchasesCallback;
import com.pelvalin.lesiki.purchasing.PurchasingService;

import java.util.ArrayList;
import java.util.List;

public class AmazonPurchasingService implements PurchasingService, PurchasingListener {
    /**
     * Set by purchase and cleared when a purchase response arrives, so that response reaches this
     * callback at most once.
     */
    private PurchaseCallback purchaseCallback;
    private PurchasesCallback purchasesCallback;

    public AmazonPurchasingService(Context context) {
        com.amazon.device.iap.PurchasingService.registerListener(context, this);
    }

    @Override
    public void purchase(String sku, PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
        com.amazon.device.iap.PurchasingService.purchase(sku);
    }

    @Override
    public void getPurchases(PurchasesCallback purchasesCallback) {
        this.purchasesCallback = purchasesCallback;
        // Passing true asks for the full receipt history rather than only the changes since the
        // last call, so a restore sees every purchase.
        com.amazon.device.iap.PurchasingService.getPurchaseUpdates(true);
    }

    /**
     * This class never requests user data or product data, so these listener methods have nothing
     * to handle.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (purchaseCallback != null) {
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    purchaseCallback.onSuccess();
                    break;
                case ALREADY_PURCHASED:
                    purchaseCallback.onAlreadyPurchased();
                    break;
                case INVALID_SKU:
                case NOT_SUPPORTED:
                    purchaseCallback.onError();
                    break;
            }
            // The field is cleared whatever the status, so a later response with no pending
            // request reaches no callback.
            purchaseCallback = null;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (purchasesCallback != null) {
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    List<Purchase> purchases = new ArrayList<>();
                    for (Receipt receipt : response.getReceipts()) {
                        // Canceled receipts are left out, so only products still owned are
                        // reported; for example, three receipts with one canceled give a two-item
                        // list.
                        if (!receipt.isCanceled()) {
                            purchases.add(new Purchase(receipt.getSku()));
                        }
                    }
                    purchasesCallback.onSuccess(purchases);
                    break;

                case FAILED:
                case NOT_SUPPORTED:
                    purchasesCallback.onError();
                    break;
            }
            purchasesCallback = null;
        }
    }
}
