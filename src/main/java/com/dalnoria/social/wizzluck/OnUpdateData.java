package com.dalnoria.social.wizzluck;

/**
 * Asks a page to reload its data.
 */
public interface OnUpdateData {
    void onUpdate();
}
