/*
 * Parses the JSON of one SKU detail into five string fields.
 */
package com.dalnoria.social.wizzluck.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store product, read from an entry of the billing DETAILS_LIST.
 */
public class SkuModel {
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;

    public SkuModel(String skuDetailsJson) throws JSONException {
        // Only malformed JSON throws here; optString turns a missing key into an empty string.
        JSONObject o = new JSONObject(skuDetailsJson);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }
}
