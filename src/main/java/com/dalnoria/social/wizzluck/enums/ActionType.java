/*
 * Five plain constants naming actions, with no fields or behaviour.
 */
package com.dalnoria.social.wizzluck.enums;

public enum ActionType {
    REMOVE, CHAT_DIRECTLY, CHAT_REQUEST, LIKE, CHAT;
}
