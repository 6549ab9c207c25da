/*
 * Callback for a file save: success carries the encoded image string, failure nothing.
 */
package com.dalnoria.social.wizzluck.interfaces;

public interface OnFileSavedCallback {
    void onFileSaved(String encodedImage);

    void onFail();
}
