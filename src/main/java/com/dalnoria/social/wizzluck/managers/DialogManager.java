/*
 * Builds alert and date-picker dialogs on the injected Context but does not show them; callers
 * must call show() themselves.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalnoria.social.wizzluck.R;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

public class DialogManager {

    Context context;

    @Inject
    public DialogManager(Context context) {
        this.context = context;
    }

    public Dialog createInfoDialog(String title, String body,
                                   DialogInterface.OnClickListener clickOkListener,
                                   DialogInterface.OnClickListener clickCancelListener,
                                   boolean cancelable) {

        // Each part is added only when given, so a null listener leaves out its button. With both
        // listeners null and cancelable false, only code can close the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (body != null) {
            dialogBuilder.setMessage(body);
        }
        if (clickOkListener != null) {
            dialogBuilder.setPositiveButton(R.string.ok, clickOkListener);
        }
        if (clickCancelListener != null) {
            dialogBuilder.setNegativeButton(R.string.cancel, clickCancelListener);
        }

        dialogBuilder.setCancelable(cancelable);
        return dialogBuilder.create();
    }


    public DatePickerDialog createDatePickerDialog(Date date, DatePickerDialog.OnDateSetListener chooseDateListener) {
        Calendar dob = Calendar.getInstance();
        dob.setTime(date);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the month
        // passes through unchanged; date must be non-null.
        DatePickerDialog datePicker = new DatePickerDialog(context, chooseDateListener, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }
}
