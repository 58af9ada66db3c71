/*
 * Stand-in for the SpinnerDatePicker library's dialog (see DatePicker): the spinners with OK and
 * Cancel; OK hands the shown date to the listener.
 */
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, final OnDateSetListener listener, Calendar date,
                     Calendar max, boolean showTitle, boolean showDaySpinner) {
        super(context, theme);
        final DatePicker picker = new DatePicker(getContext(), date, max, showDaySpinner);
        setView(picker);
        if (showTitle) {
            // The title is set once from the starting date and does not follow the spinners; the
            // library's dialog updates its title as the date changes.
            setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(date.getTime()));
        }
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
    }
}
