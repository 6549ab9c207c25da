/*
 * Names the app's screens, each with a fixed integer code that getValue returns.
 */
package com.dalnoria.social.wizzluck.utils;

public enum FRAGMENT
{
    PROFILE(0),
    RADAR(1),
    NEAR_BY(2),
    CHAT(3),
    SETTINGS(4),
    EDIT_PROFILE(5),
    /**
     * Codes are neither contiguous nor in declaration order, so ordinal() differs from getValue():
     * RADAR_WL is at ordinal 6 but has code 7.
     */
    RADAR_WL(7),
    CHAT_CHAT(12),
    OTHER_PROFILE(13),
    OTHER_PROFILE_BY_ID(18),
    OTHER_PROFILE_BY_USER_PROFILE(22),
    PROFILE_LIST(14),
    WOMAN_WIZZLIST(15),
    PROFILE_VIEWS(16),
    NOTIFICATIONS(17),
    NONE(42);

    private int _value;

    FRAGMENT(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }
}
