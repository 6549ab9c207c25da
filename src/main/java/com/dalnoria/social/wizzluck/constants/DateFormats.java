/*
 * Date pattern strings for the API_BIRTH and FB_BIRTH birth-date forms and for single day,
 * month-name and year parts.
 */
package com.dalnoria.social.wizzluck.constants;

public final class DateFormats {

   public static final String API_BIRTH = "yyyy-dd-MM";
   public static final String FB_BIRTH = "MM/dd/yyyy";
   public static final String DAY = "dd";
   public static final String MONTH_NAME = "MMM";
   public static final String YEAR = "yyyy";
}
