package com.dalnoria.social.wizzluck;

import com.dalnoria.social.wizzluck.model.SkuModel;

import java.util.List;

/**
 * Receives the store products once their details have been read; called off the UI thread.
 */
public interface OnDataAvailableCallback {
    void onDataAvailable(List<SkuModel> skus);
}
