/*
 * Formats dates into day, short month and year strings, an age in whole years, and a
 * month/day/year birthday string. The three single-field getters return null for a null date.
 */
package com.dalnoria.social.wizzluck.managers;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatManager {

    /**
     * Shared by all instances. The locale is read once when the class loads, so a later locale
     * change is not picked up.
     */
    private static SimpleDateFormat day = new SimpleDateFormat("dd", Locale.getDefault());
    private static SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.getDefault());
    private static SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());

    @Inject
    public DateFormatManager() {
    }

    public String getDay(Date date) {
        return date == null ? null : day.format(date);
    }

    public String getMonth(Date date) {
        return date == null ? null : month.format(date);
    }

    public String getYears(Date date) {
        return date == null ? null : year.format(date);
    }

    public String getAge(Date dateOfBirthday) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Unlike the getters above, a null date is not handled here; Calendar.setTime throws
        // NullPointerException on it.
        dob.setTime(dateOfBirthday);

        // Year difference, minus one if today's day of year comes before the birth's. A difference
        // of 34, with today at day 61 and the birthday at day 161, gives 33.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        Integer ageInt = new Integer(age);
        String ageS = ageInt.toString();
        return ageS;
    }

    public String toUserBirthdayString(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

}
