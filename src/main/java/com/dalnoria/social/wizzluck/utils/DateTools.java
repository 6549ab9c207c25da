/*
 * Formats and parses dates for display and for credit handling. Server timestamps in the ISO-style
 * pattern ending in a literal Z are parsed as UTC; getDateDifference turns one into milliseconds
 * elapsed, which the relative-time builders divide into seconds, minutes, hours and larger units
 * to choose a label. Display output uses the device's default time zone and locale. Each call
 * builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.dalnoria.social.wizzluck.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class contains method to play with dates.
 *
 */
public class DateTools {
    private static final String DATE_FORMAT="dd-MM-yyyy";
    private static final String TIME_FORMAT="HH:mm";
    /**
     * 86,400,000 ms per day; the int product fits before it widens to long.
     */
    public static final long DAY=1000*60*60*24;


    /**
     * Formats epoch milliseconds in the default time zone using any SimpleDateFormat pattern.
     */
    public static String getFormattedDate(long date,String format){
        SimpleDateFormat formatter=new SimpleDateFormat(format);
        return formatter.format(new Date(date));
    }

    /**
     * Parses in the default time zone; unlike the other parsers here, a ParseException reaches the
     * caller.
     */
    public static Long getTimeStamp(String date,String dateFormat) throws ParseException {
        SimpleDateFormat
                sdf =
                new SimpleDateFormat(dateFormat);
        Date d = sdf.parse(date);
        return d.getTime();
    }

    public static String getFormattedDateInTimeFormat(long date){
        return getFormattedDate(date,TIME_FORMAT);
    }

    public static String getFormattedDateInDateFormat(long date){
        return getFormattedDate(date,DATE_FORMAT);
    }

    /**
     * Returns now minus the parsed UTC instant in milliseconds, so past dates give positive
     * values; a null or unparseable string gives 0.
     */
    private static long getDateDifference(String date) {
        Date newDate;
        Date newData = new Date();
        long difference = 0;
        if (date != null) {
            SimpleDateFormat
                    format =
                    new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                newDate = format.parse(date);
                difference = (newData.getTime()) - newDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
       return difference;
    }

    /**
     * Returns "" for null or empty input, null when parsing fails, and otherwise the month name
     * and year preceded by a space, in the default time zone.
     */
    public static String getConvertedCreateDateMonthYear(String creationDate) {
        String convertedDate ;
        if (creationDate != null && !"".equals(creationDate)) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            convertedDate =null;
            String userDateFormat = " MMMM yyyy";
            try {
                Date data = dateFormatter.parse(creationDate);
                SimpleDateFormat dif = new SimpleDateFormat(userDateFormat);
                convertedDate = dif.format(data.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            convertedDate = "";
        }
        return convertedDate;
    }

    /**
     * Parses MM/dd/yyyy as midnight in the default zone, so today's date yields true once its
     * midnight has passed; a parse failure yields false.
     */
    public static boolean isDateBeforeNow(String givenDate) {
        boolean isDateBeforeNOW = false;

        try {
            SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
            Date parsedDate = parser.parse(givenDate);
            Date now = new Date();
            // The toString comparison, which has one-second resolution, keeps a date equal to the
            // current second from counting as before now.
            if (!parsedDate.toString().equals(now.toString()) && parsedDate.before(now)) {
                isDateBeforeNOW = true;
            } else {
                isDateBeforeNOW = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isDateBeforeNOW;
    }

    /**
     * Same test for yyyy-MM-dd strings, with null input returning false.
     */
    public static boolean isDateBeforeNowForUnlimited(String givenDate) {
        boolean isDateBeforeNOW = false;

        try {
            if (givenDate != null) {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                Date parsedDate = parser.parse(givenDate);
                Date now = new Date();
                if (!parsedDate.toString().equals(now.toString()) && parsedDate.before(now)) {
                    isDateBeforeNOW = true;
                } else {
                    isDateBeforeNOW = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isDateBeforeNOW;
    }

    /**
     * The base is the stored unlimited-credit date (yyyy-MM-dd) when present, otherwise now; one
     * month is added and the result is returned as MM/dd/yyyy.
     */
    public static String getCurrentPlusMonthTimeStamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        Date currentDate = null;
        String unlimitedCreditDate = Me.getInstance().getProfile().getCredits().getUnlimitedCreditDate();
        if (unlimitedCreditDate != null && !unlimitedCreditDate.isEmpty()) {
            Log.e("wizzluckDATETestError",unlimitedCreditDate);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                currentDate = dateFormatter.parse(unlimitedCreditDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("wizzluckDATETestError","unlimitedCreditDate != null && !unlimitedCreditDate.isEmpty()");
            currentDate = new Date();
        }

        cal.setTime(currentDate);
        // Calendar.add clamps to the month's end, so a base on the 31st followed by a 30-day month
        // lands on the 30th.
        cal.add(Calendar.MONTH, 1);
        String strDate = sdfDate.format(cal.getTime());
        return strDate;
    }

    /**
     * Same base rule as the month variant, plus one year; a leap-day base moves to the last day of
     * February.
     */
    public static String getCurrentPlusYearTimeStamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        Date currentDate = null;
        String unlimitedCreditDate = Me.getInstance().getProfile().getCredits().getUnlimitedCreditDate();
        if (unlimitedCreditDate != null && !unlimitedCreditDate.isEmpty()) {
            SimpleDateFormat
                    dateFormatter =
                    new SimpleDateFormat("yyyy-MM-dd");
            try {
                currentDate = dateFormatter.parse(unlimitedCreditDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            currentDate = new Date();
        }

        cal.setTime(currentDate);
        cal.add(Calendar.YEAR, 1);
        String strDate = sdfDate.format(cal.getTime());
        return strDate;
    }

    /**
     * Converts a UTC timestamp string to HH:mm in the device's zone; any exception, including null
     * input, yields "".
     */
    public static String getTimeZoneDate(String OurDate) {
        String time = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date value = formatter.parse(OurDate);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
            dateFormatter.setTimeZone(TimeZone.getDefault());

            time = dateFormatter.format(value);
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Formats epoch milliseconds back into the UTC timestamp pattern; any exception yields "".
     */
    public static String getTimeZoneFormattedDate(long date) {
        String formattedDate = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedDate = dateFormatter.format(date);

        } catch (Exception e) {
        }
        return formattedDate;
    }

    /**
     * Fixed English labels: a 90-minute difference gives diffHours 1 and "An hour ago", 150
     * minutes gives "2 hours ago", 45 minutes gives "45m ago".
     */
    public static void setHoursBefore(String creationDate, TextView hourBefore) {

        long diff = getDateDifference(creationDate);

        long diffMinutes = diff / (60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        long diffInDays = diffHours / 24;

        if (diffHours == 1) {
            hourBefore.setText("An hour ago");
        } else if (diffHours > 0) {
            hourBefore.setText(String.format("%d hours ago", diffHours));
        } else {
            hourBefore.setText(String.format("%dm ago", diffMinutes));
        }
    }

    public static void setTimeBeforeInDailyLuck(Context context,String creationDate, TextView hourBefore) {
        hourBefore.setText(getTimeBeforeInDailyLuck(context,creationDate));
    }

    /**
     * Picks the largest non-zero unit. Weeks are 7 days, months 4 weeks (28 days) and years 12
     * months (336 days); exactly one day gives "yesterday"; zero or negative differences,
     * including null or unparseable input, give the one-second label.
     */
    public static String getTimeBeforeInDailyLuck(Context context,String creationDate) {
        String timeBefore = "";

        long diff = getDateDifference(creationDate);

        // Each unit comes from the one before by integer division: 100,000 s gives 1666 min, 27 h
        // and 1 day, so "yesterday" is shown.
        int diffSeconds = (int)(diff / 1000);
        int diffMinutes = diffSeconds / 60 ;
        int diffHours = diffMinutes / 60 ;
        int diffInDays = diffHours / 24;
        int weeks = diffInDays / 7;
        int months = weeks/ 4;
        int years = months / 12;


        if (years > 0){
           timeBefore = context.getResources().getQuantityString(R.plurals.years_ago_value,years,years);
        }else if (months > 0){
            timeBefore = context.getResources().getQuantityString(R.plurals.months_ago_value,months,months);
        }else if (weeks > 0){
            timeBefore = context.getResources().getQuantityString(R.plurals.weeks_ago_value,weeks,weeks);
        }else if (diffInDays >= 2) {
            timeBefore = context.getResources().getQuantityString(R.plurals.days_ago_value,diffInDays,diffInDays);
        } else if (diffInDays == 1) {
            timeBefore = context.getString(R.string.yesterday);
        } else if (diffHours > 0) {
            timeBefore = context.getResources().getQuantityString(R.plurals.hours_ago_value,diffHours,diffHours);
        } else if (diffMinutes>0){
            timeBefore = context.getResources().getQuantityString(R.plurals.minutes_ago_value,diffMinutes,diffMinutes);
        }else if (diffSeconds>0) {
            timeBefore = context.getResources().getQuantityString(R.plurals.seconds_ago_value, diffSeconds,diffSeconds);
        }else{
            timeBefore = context.getResources().getQuantityString(R.plurals.seconds_ago_value, 1,1);
        }

        return timeBefore;
    }




    public static void setTimeBeforeInNotifications(Context context,String creationDate, TextView hourBefore) {
        hourBefore.setText(getTimeBeforeInNotifications(context, creationDate));
    }

    /**
     * Two days or more shows the local time and date on two lines; below that it uses yesterday,
     * hours, minutes or seconds, and under one second it returns "".
     */
    public static String getTimeBeforeInNotifications(Context context,String creationDate) {
        String timeBefore = "";

        long diff = getDateDifference(creationDate);

        int diffSeconds = (int)(diff / 1000);
        int diffMinutes = diffSeconds / 60 ;
        int diffHours = diffMinutes / 60 ;
        int diffInDays = diffHours / 24;

        if (diffInDays >= 2) {
            long date = getDateTimeInUTC(creationDate);
            String time = getFormattedDateInTimeFormat(date);
            String data = getFormattedDateInDateFormat(date);
            timeBefore = time+"\n"+data;
        } else if (diffInDays == 1) {
            timeBefore = context.getString(R.string.yesterday);
        } else if (diffHours > 0) {
            timeBefore = context.getResources().getQuantityString(R.plurals.hours_ago_value,diffHours,diffHours);
        } else if (diffMinutes>0){
            timeBefore = context.getResources().getQuantityString(R.plurals.minutes_ago_value,diffMinutes,diffMinutes);
        }else if (diffSeconds>0) {
            timeBefore = context.getResources().getQuantityString(R.plurals.seconds_ago_value, diffSeconds,diffSeconds);
        }

        return timeBefore;
    }

    /**
     * Parses a UTC timestamp string to epoch milliseconds; a parse failure returns 0.
     */
    public static long getDateTimeInUTC(String creationDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = 0;
        try {
            time = format.parse(creationDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


}
