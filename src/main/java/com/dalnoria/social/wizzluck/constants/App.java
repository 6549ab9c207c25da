/*
 * Holds a description length limit and a 48-hour window.
 */
package com.dalnoria.social.wizzluck.constants;

public final class App {
   public static final int MAX_LENGTH_OF_DESCRIPTION = 200;

   public static final long HOURS = 48;
   /**
    * 48 × 3,600,000 = 172,800,000 milliseconds.
    */
   public static final long TIME_ELAPSE_MILLISECONDS = HOURS * (1000 * 60 * 60);
}
