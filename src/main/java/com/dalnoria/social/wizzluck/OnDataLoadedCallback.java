package com.dalnoria.social.wizzluck;

import com.dalnoria.social.wizzluck.model.BaseModel;

/**
 * Like OnDataLoadedResultCallback, but a success carries the loaded model.
 */
public interface OnDataLoadedCallback {
    void onSuccess(BaseModel model);

    void onFail();
}
