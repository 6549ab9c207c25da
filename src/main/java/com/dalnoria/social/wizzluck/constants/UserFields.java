/*
 * Maps the UNIVERSITY field to the key string education.
 */
package com.dalnoria.social.wizzluck.constants;

public final class UserFields {

    public static final String UNIVERSITY = "education";
}
