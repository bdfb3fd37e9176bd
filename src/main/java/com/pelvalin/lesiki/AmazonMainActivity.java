package com.pelvalin.lesiki;

import android.os.Bundle;

import com.pelvalin.lesiki.purchasing.PurchasingService;
import com.pelvalin.lesiki.purchasing.amazon.AmazonPurchasingService;

/**
 * The main screen of the Amazon Appstore build, which buys through the Amazon store.
 */
public class AmazonMainActivity extends BaseMainActivity {
    private AmazonPurchasingService purchasingService;

    @Override
    protected PurchasingService getPurchasingService() {
        return purchasingService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchasingService = new AmazonPurchasingService(this);
    }
}
