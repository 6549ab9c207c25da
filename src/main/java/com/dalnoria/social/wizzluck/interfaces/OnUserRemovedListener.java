/*
 * Listener interface with one method receiving a removed user's id as a long.
 */
package com.dalnoria.social.wizzluck.interfaces;

public interface OnUserRemovedListener {
    public void onUserRemoved(long userId);
}
