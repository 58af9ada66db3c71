/*
 * Stand-in for the SpinnerDatePicker library, which no registry serves. Written from the app's
 * calls (DatePickerFragment): a date picker made of day, month and year spinners that never goes
 * past the maximum date it is given.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private final Calendar max;

    DatePicker(Context context, Calendar date, Calendar max, boolean showDaySpinner) {
        super(context);
        this.max = max;
        setOrientation(HORIZONTAL);
        dayPicker = addPicker(context);
        monthPicker = addPicker(context);
        yearPicker = addPicker(context);
        dayPicker.setVisibility(showDaySpinner ? VISIBLE : GONE);
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        // The earliest year is fixed at 1900 here, whereas the library takes its lower limit from
        // the builder's minDate.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        yearPicker.setValue(date.get(Calendar.YEAR));
        monthPicker.setValue(date.get(Calendar.MONTH));
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener clamp = (picker, oldValue, newValue) -> updateDate(
                yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        dayPicker.setOnValueChangedListener(clamp);
        monthPicker.setOnValueChangedListener(clamp);
        yearPicker.setOnValueChangedListener(clamp);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the given date, moved back to the maximum date when it lies after it. */
    public void updateDate(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, 1);
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (date.after(max)) {
            date.setTimeInMillis(max.getTimeInMillis());
        }
        yearPicker.setValue(date.get(Calendar.YEAR));
        monthPicker.setValue(date.get(Calendar.MONTH));
        dayPicker.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
