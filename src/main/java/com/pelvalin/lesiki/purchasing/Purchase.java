/*
 * Wraps the SKU of one owned product returned by a store query.
 */
package com.pelvalin.lesiki.purchasing;

public class Purchase {
    private String sku;

    public String getSku() {
        return sku;
    }

    public Purchase(String sku) {
        this.sku = sku;
    }
}
