/*
 * Tutorial keys; the host fragment requests DAILYLUCK when its second page is showing.
 */
package com.dalnoria.social.wizzluck.enums;

public enum TutorialTypes {
    CHAT_REQUESTS, DAILYLUCK, MY_PROFILE, WIZZ, CHAT, SETTINGS,
    CHAT_BUTTON, LIKE_BUTTON, CHAT_DIRECTLY_BUTTON
}
