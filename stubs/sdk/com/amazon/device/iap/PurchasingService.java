/*
 * Stand-in for the Amazon Appstore SDK, a billing service that can't be had here. It answers on the
 * main thread, later, as the store does, and unpaid: a purchase fails and the updates hold no
 * receipts. Each request id is tracked until its answer is delivered, once; each delivery of a
 * receipt is recorded as an event.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.f.c;
import com.amazon.device.iap.internal.c.b;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {
    /**
     * The user's side of the store: the receipts they hold, and whether they pay. Here nobody
     * pays.
     */
    public static class Store {
        final List<Receipt> receipts = new ArrayList<>();

        protected boolean pays(String sku) {
            return false;
        }
    }

    public static Store store = new Store();

    private static PurchasingListener listener;

    private interface Answer {
        void to(PurchasingListener listener);
    }

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static String purchase(String sku) {
        final PurchaseResponse.RequestStatus status;
        if (contains(store.receipts, sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (store.pays(sku)) {
            store.receipts.add(new Receipt(sku, false));
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(status);
        return answer(status == PurchaseResponse.RequestStatus.SUCCESSFUL, listener -> listener.onPurchaseResponse(response));
    }

    public static String getPurchaseUpdates(boolean reset) {
        final List<Receipt> receipts = new ArrayList<>(store.receipts);
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts);
        return answer(!receipts.isEmpty(), listener -> listener.onPurchaseUpdatesResponse(response));
    }

    private static boolean contains(List<Receipt> receipts, String sku) {
        for (Receipt receipt : receipts) {
            if (!receipt.isCanceled() && receipt.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static String answer(final boolean deliversReceipt, final Answer answer) {
        final e_2 request = new e_2();
        b.a().b(request.c());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!b.a().a(request.c())) {
                return;
            }
            boolean listenerFound = listener != null;
            if (listenerFound) {
                answer.to(listener);
                request.d().a("notifyListenerResult", true);
            }
            if (deliversReceipt) {
                new c(request, listenerFound).a_();
            }
        });
        return request.c();
    }
}
