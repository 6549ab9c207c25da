package com.dalnoria.social.wizzluck.model;

import com.dalnoria.social.wizzluck.constants.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Facebook Graph "/me" user. No SerializedName here: the field names are the Graph keys, so
 * Gson reads and writes them as they are.
 */
public class FBUser {
    private String id;
    private String first_name;
    private String last_name;
    private String email;
    private String gender;
    /**
     * As Facebook sends it, MM/dd/yyyy.
     */
    private String birthday;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Null when no birthday was shared or it is not in the Facebook format.
     */
    public Date getBirthdayDate() {
        if (birthday == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DateFormats.FB_BIRTH, Locale.US).parse(birthday);
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isFemale() {
        return "female".equals(gender);
    }
}
