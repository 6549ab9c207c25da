/*
 * Integer request codes, kept distinct so sign-up and permission results can be told apart.
 */
package com.dalnoria.social.wizzluck.constants;

public final class IntentData {

        //- request codes
        public static final int REQUEST_SIGN_UP_USER = 21;
        public static final int REQUEST_PERMISSIONS_BIUDEE = 22;

}
