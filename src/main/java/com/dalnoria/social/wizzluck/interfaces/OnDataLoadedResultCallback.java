/*
 * Callback told only whether a load succeeded or failed, with no data.
 */
package com.dalnoria.social.wizzluck.interfaces;

public interface OnDataLoadedResultCallback {
    void onSuccess();
    void onFail();
}
