/*
 * Holds one numeric constant, GENERAL_DEGREE, shared as a static value.
 */
package com.dalnoria.social.wizzluck.constants;

public class Wizz {

    public static final double GENERAL_DEGREE = 0.005f;
}
