/*
 * Connects the shared main screen to Google billing. The service is built in onCreate from the key
 * string and handed out through getPurchasingService. Every activity result is passed to it so
 * purchase flows can finish, and the reference is dropped in onDestroy.
 */
package com.pelvalin.lesiki;

import android.content.Intent;
import android.os.Bundle;

import com.pelvalin.lesiki.purchasing.PurchasingService;
import com.pelvalin.lesiki.purchasing.google.GooglePurchasingService;

public class MainActivity extends BaseMainActivity {
    private GooglePurchasingService purchasingService;

    @Override
    protected PurchasingService getPurchasingService() {
        return purchasingService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        purchasingService = new GooglePurchasingService(this, getString(R.string.iab_key));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code, and the service picks out the ones
        // that belong to it.
        purchasingService.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        purchasingService = null;
    }
}
