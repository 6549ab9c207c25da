/*
 * Empty marker type with no fields and no behaviour.
 */
package com.dalnoria.social.wizzluck.events;

public class OnImageTransferListIsClear {

    public OnImageTransferListIsClear() {
    }
}
