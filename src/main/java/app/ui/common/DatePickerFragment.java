/*
 * Shows a spinner-style date dialog that opens on a date given as yyyy-MM-dd text and does not
 * allow any day after today. onDateSet only records the chosen year, month and day in fields. The
 * listener is called from onDismiss, so it fires only when a date was set before the dialog
 * closed. Cancelling resets the fields to -1, which stops the callback. The month passed to the
 * listener is 0-based, and format turns the three values back into the text that newInstance
 * accepts.
 */
package app.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.daldavik.carlo_customer.R;
import com.tsongkha.spinnerdatepicker.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener {

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * Bundle key for the initial date text, read back in onCreateDialog.
     */
    private final static String ARG_DATE = "ARG_DATE";

    private DateSelectedListener dateListener;
    /**
     * -1 in any of these three fields means no date has been chosen yet.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(String date) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // A null or empty date leaves the arguments unset, so the dialog opens on today.
        if (!TextUtils.isEmpty(date)) {
            Bundle args = new Bundle();
            args.putString(ARG_DATE, date);
            datePickerFragment.setArguments(args);
        }
        return datePickerFragment;
    }

    /**
     * The picker's month is 0-based, so 1 is added. Month and day are zero-padded to fit the
     * yyyy-MM-dd pattern that newInstance takes, e.g. month 2, day 5 become "03" and "05".
     */
    public static String format(int year, int month, int dayOfMonth) {
        return year + "-"
                + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) +
                "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
    }

    /**
     * The listener is kept only in a field, not in the arguments bundle.
     */
    public void setListener(DateSelectedListener listener) {
        this.dateListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();
        if (getArguments() != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = null;
            try {
                // Text that fails to parse prints a stack trace and leaves the calendar on today.
                date = df.parse(getArguments().getString(ARG_DATE));
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reset each time the dialog is built, so a date picked during an earlier showing is not
        // reported again.
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;

        // Taken at the current moment and passed as maxDate, so today is the latest date the
        // picker offers.
        Calendar maxCalendar = Calendar.getInstance();
        com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder builder = new com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder();
        builder.context(getContext());
        builder.callback(this);

        builder.spinnerTheme(R.style.datepicker);
        builder.showTitle(true);
        builder.showDaySpinner(true);
        builder.defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        builder.maxDate(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH),
                maxCalendar.get(Calendar.DAY_OF_MONTH));

        final Dialog dialog = builder.build();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared before the dismiss that follows a cancel, so onDismiss skips the listener.
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // All three values must be set before the listener is called.
        if (dateListener != null &&
                 selectedYear != -1 &&
                 selectedMonth != -1 &&
                 selectedDay != -1) {
            dateListener.onDateSelected(selectedYear, selectedMonth, selectedDay);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
    }
}
