/*
 * Order matters: the host fragment maps pager position 0 to NEAR_BY and 1 to DAILY_LUCK.
 */
package com.dalnoria.social.wizzluck.enums;

public enum PageType {
    NEAR_BY, DAILY_LUCK, OTHER
}
