/*
 * Two constants; the empty private constructor adds nothing beyond enum defaults.
 */
package com.dalnoria.social.wizzluck.enums;

public enum WizzLuckMeetingType {
    NEARBY, DAILYLUCK;

    private WizzLuckMeetingType() {

    }
}
