/*
 * Holds a credit count and an unlimited-credit date string, and can reformat that date from
 * yyyy-MM-dd to MM/dd/yyyy for sending.
 */
package com.dalnoria.social.wizzluck.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InternalCreditModel implements Serializable {

    private int credits;
    private String unlimitedCreditDate;

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getUnlimitedCreditDate() {
        // Turns the literal text "null" into a real null and stores it back, so later reads of the
        // field also see null.
        if (unlimitedCreditDate != null && unlimitedCreditDate.equals("null")) {
            unlimitedCreditDate = null;
        }

        return unlimitedCreditDate;
    }

    /**
     * Parses with yyyy-MM-dd and formats with MM/dd/yyyy; a null, empty or unparseable value,
     * including the text "null", returns null.
     */
    public String getUnlimitedCreditDateConvertiedToServerFormat() {
        String strDate = null;

        if (unlimitedCreditDate != null && !unlimitedCreditDate.isEmpty()) {
            Log.e("wizzluckDATETestError", unlimitedCreditDate);
            SimpleDateFormat unlimitedFormatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
            Date date;
            try {
                date = unlimitedFormatter.parse(unlimitedCreditDate);
                strDate = sdfDate.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return strDate;
    }

    public void setUnlimitedCreditDate(String unlimitedCreditDate) {
        this.unlimitedCreditDate = unlimitedCreditDate;
    }

}
