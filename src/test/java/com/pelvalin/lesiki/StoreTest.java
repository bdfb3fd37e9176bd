/*
 * Robolectric tests of buying and restoring books through both stores. GooglePurchasingService
 * runs against PlayStoreBilling, bound as the Play Store's billing service, and
 * AmazonPurchasingService runs against the com.amazon.device.iap classes, whose static store is
 * replaced before each test. Most tests tap slot 3's chest (book 4) on a main screen and let
 * Host.runBackground run the purchase, download and book start. Restore tests press the restore
 * button and read the toast. The last three tests call the services directly with recording
 * callbacks to check how each store's answers map to callback calls.
 */
package com.pelvalin.lesiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.iap.internal.c.b;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.pelvalin.lesiki.purchasing.Purchase;
import com.pelvalin.lesiki.purchasing.PurchaseCallback;
import com.pelvalin.lesiki.purchasing.PurchasesCallback;
import com.pelvalin.lesiki.purchasing.amazon.AmazonPurchasingService;
import com.pelvalin.lesiki.purchasing.google.GooglePurchasingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;
import standin.PlayStoreBilling;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
    /** Paid: the user owns books 4 and 5 at Google Play. */
    static class PaidPlayStore extends PlayStoreBilling {
        @Override
        protected List<String> owned() {
            // Only owned() is overridden, so the rest of PlayStoreBilling's answers stay as they
            // are.
            return Arrays.asList("com.mylesiki.book4", "com.mylesiki.book5");
        }
    }

    private ContentServer server;
    /**
     * Each record() callback appends its outcome name here, so the list's order is the order of
     * the answers.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.start(new PlayStoreBilling());
        // Each test starts with a fresh default Store, so a paying store from one test does not
        // carry over to the next.
        com.amazon.device.iap.PurchasingService.store = new com.amazon.device.iap.PurchasingService.Store();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean downloaded(int bookNumber) {
        return App.getInstance().getBookRepository().isBookDownloaded(bookNumber);
    }

    private static void assertOpened(BaseMainActivity activity, int bookNumber) {
        // The next started activity must be the book. Slot 3's chest is read on the current page,
        // which is page 0.
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(bookNumber, book.getIntExtra(BookActivity.EXTRA_BOOK_NUMBER, 0));
        assertTrue(downloaded(bookNumber));
        assertTrue(MainScreenTest.isOpen(MainScreenTest.chest(activity, 3)));
    }

    @Test
    public void unpaidPurchaseFailsAtGoogleAndChangesNothingAtAmazon() {
        MainActivity google = Host.launch(MainActivity.class);
        MainScreenTest.chest(google, 3).performClick();
        Host.runBackground();
        // At Google the unpaid buy ends in the purchase_error toast and no book is opened.
        assertEquals(MainScreenTest.string(R.string.purchase_error), toast());
        assertNull(shadowOf(google).getNextStartedActivity());

        AmazonMainActivity amazon = Host.launch(AmazonMainActivity.class);
        // Reset after the launch, so that neither Google's toast nor any toast shown while
        // launching can satisfy the null check below.
        ShadowToast.reset();
        MainScreenTest.chest(amazon, 3).performClick();
        Host.runBackground();
        assertNull(toast());
        assertNull(shadowOf(amazon).getNextStartedActivity());
        assertFalse(downloaded(4));
    }

    @Test
    public void paidPurchaseAtGoogleDownloadsAndOpensTheBook() {
        // Rebinding before the launch replaces the billing service that setUp bound, so the app
        // binds to the paying one.
        Host.bindPlayStore(new PaidPlayStore());
        MainActivity activity = Host.launch(MainActivity.class);
        MainScreenTest.chest(activity, 3).performClick();
        Host.runBackground();
        assertOpened(activity, 4);
    }

    @Test
    public void paidPurchaseAtAmazonDownloadsOpensAndRecordsTheReceipt() {
        com.amazon.device.iap.PurchasingService.store = new com.amazon.device.iap.PurchasingService.Store() {
            @Override
            protected boolean pays(String sku) {
                // Every SKU is paid for, so the Amazon purchase succeeds.
                return true;
            }
        };
        AmazonMainActivity activity = Host.launch(AmazonMainActivity.class);
        MainScreenTest.chest(activity, 3).performClick();
        Host.runBackground();
        assertOpened(activity, 4);
        String event = ShadowLog.getLogsForTag("AmazonIAP").get(0).msg;
        // Passing the event as the message shows the whole log line when the check fails.
        assertTrue(event, event.contains("receiptDelivered=true") && event.contains("notifyListenerSucceeded=true"));
    }

    @Test
    public void restoreWhenUnpaidSucceedsWithNothingToDownload() {
        for (Class<? extends BaseMainActivity> main : Arrays.asList(MainActivity.class, AmazonMainActivity.class)) {
            // The same steps run on both builds. The toast is reset each round so that the first
            // round's success toast can't pass the second round.
            ShadowToast.reset();
            BaseMainActivity activity = Host.launch(main);
            activity.restorePurchasesButton.performClick();
            Host.runBackground();
            assertEquals(MainScreenTest.string(R.string.restore_purchases_success), toast());
            // No books folder at all: nothing was downloaded.
            assertFalse(new File(App.getInstance().getFilesDir(), "books").exists());
        }
    }

    @Test
    public void restoreWhenPaidDownloadsTheOwnedBooksWithProgress() {
        Host.bindPlayStore(new PaidPlayStore());
        MainActivity activity = Host.launch(MainActivity.class);
        activity.restorePurchasesButton.performClick();
        // Idling shows the dialog before the background work runs. Afterwards the dialog reference
        // is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.restoringPurchasesProgress.getDialog().isShowing());
        Host.runBackground();
        assertNull(activity.restoringPurchasesProgress);
        assertEquals(MainScreenTest.string(R.string.restore_purchases_success), toast());
        assertTrue(downloaded(4) && downloaded(5));
        // Only the owned books 4 and 5 are downloaded; book 6 is not.
        assertFalse(downloaded(6));
    }

    @Test
    public void storeErrorFailsTheRestore() {
        Host.bindPlayStore(new PlayStoreBilling() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                // Only a response code of 6 comes back, with no purchase list, so the
                // owned-products load fails and the restore reports failure.
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }
        });
        MainActivity activity = Host.launch(MainActivity.class);
        activity.restorePurchasesButton.performClick();
        Host.runBackground();
        assertEquals(MainScreenTest.string(R.string.restore_purchases_failed), toast());
    }

    private PurchaseCallback record() {
        return new PurchaseCallback() {
            public void onAlreadyPurchased() { outcomes.add("owned"); }
            public void onSuccess() { outcomes.add("success"); }
            public void onError() { outcomes.add("error"); }
            public void onUserCancelled() { outcomes.add("cancelled"); }
        };
    }

    @Test
    public void googleOutcomesReachTheirCallbacksAndTheLicenceKeyCheckHolds() {
        // A plain Activity hosts the service, so only GooglePurchasingService is exercised here
        // and not the main screen.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.bindPlayStore(new PlayStoreBilling() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle result = new Bundle();
                // A buy intent must come back so that purchase() can start the flow. The test
                // never runs it and feeds the results in directly.
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return result;
            }
        });
        GooglePurchasingService service = new GooglePurchasingService(activity, MainScreenTest.string(R.string.iab_key));
        // Lets the processor bind before any purchase is made; otherwise every purchase would fail
        // at once and be recorded as error.
        Host.runBackground();
        // Each code goes through one purchase. Expected in order: 1 is cancelled, 7 is owned, 6 is
        // error, and 0 is still error because the signed data does not pass the check against the
        // licence key.
        int[] responseCodes = {1, 7, 6, 0};
        for (int code : responseCodes) {
            service.purchase("com.mylesiki.book4", record());
            Intent data = new Intent().putExtra("RESPONSE_CODE", code)
                    .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.mylesiki.book4\"}")
                    .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
            // Only code 0 is sent with RESULT_OK, as a completed buy would be.
            service.handleActivityResult(32459, code == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        assertEquals(Arrays.asList("cancelled", "owned", "error", "error"), outcomes);
    }

    @Test
    public void amazonLeavesOutCancelledReceiptsAndFailuresAreErrors() {
        // The service's listener method is called directly, and each call answers the getPurchases
        // made just before it.
        AmazonPurchasingService service = new AmazonPurchasingService(App.getInstance());
        final List<List<Purchase>> answers = new ArrayList<>();
        PurchasesCallback callback = new PurchasesCallback() {
            public void onSuccess(List<Purchase> purchases) { answers.add(purchases); }
            public void onError() { answers.add(null); }
        };
        service.getPurchases(callback);
        service.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                Arrays.asList(new Receipt("com.mylesiki.book4", false), new Receipt("com.mylesiki.book5", true))));
        service.getPurchases(callback);
        // A FAILED response goes to onError, which is recorded as null.
        service.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED, null));
        assertEquals(1, answers.get(0).size());
        assertEquals("com.mylesiki.book4", answers.get(0).get(0).getSku());
        assertNull(answers.get(1));
    }

    @Test
    public void amazonRequestsAreTrackedUntilAnsweredOnce() {
        final int[] answers = {0};
        // The subclass counts the answers it receives instead of acting on them.
        com.amazon.device.iap.PurchasingService.registerListener(App.getInstance(), new AmazonPurchasingService(App.getInstance()) {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                answers[0]++;
            }
        });
        // An id that is no longer tracked when its answer comes is not answered.
        String first = com.amazon.device.iap.PurchasingService.getPurchaseUpdates(true);
        assertTrue(b.a().a(first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers[0]);
        // After two requests and idling, only one answer has been counted, so the first request's
        // answer never reached the listener.
        String second = com.amazon.device.iap.PurchasingService.getPurchaseUpdates(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers[0]);
        assertFalse(b.a().a(second));
    }
}
