/*
 * Listener interface with one method receiving a photo count as an int.
 */
package com.dalnoria.social.wizzluck.interfaces;

public interface OnImageToTransferListChanged {

    void onPhotoCountChanged(int photoCount);
}
