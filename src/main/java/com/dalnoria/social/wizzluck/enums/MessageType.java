/*
 * Three plain constants for message content: text, image and audio.
 */
package com.dalnoria.social.wizzluck.enums;

public enum MessageType {
    TEXT, IMAGE, AUDIO
}
