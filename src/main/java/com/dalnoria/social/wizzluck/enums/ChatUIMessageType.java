/*
 * Four plain constants for chat display kinds, listing PHOTO and IMAGE separately.
 */
package com.dalnoria.social.wizzluck.enums;

public enum ChatUIMessageType {
    TEXT, PHOTO, IMAGE, AUDIO
}
