/*
 * Font name strings for three typefaces, two of them weights of one family.
 */
package com.dalnoria.social.wizzluck.constants;

public final class Fonts {

   public static final String MYRIAD_PRO_REGULAR = "MyriadPro-Regular";
   public static final String MYRIAD_PRO_SEMIBOLD = "MyriadPro-Semibold";
   public static final String DINDECK_REGULAR = "dinbeck-regular";
}
