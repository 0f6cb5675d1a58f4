/*
 * Shows a date picker dialog that opens on a date passed in the arguments, or on today. The
 * allowed range runs from 100 years before that date to one 365-day year after now. The chosen
 * date is built into a Calendar, kept in mCalendar, and passed to OnDateSelected when a listener
 * is set.
 */
package com.seldevel.android.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date Picker Helper
 */
public class Fragment_DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String ARG_DAY = "day";
    public static final String ARG_MONTH = "month";
    public static final String ARG_YEAR = "year";

    public iEventHelper OnDateSelected;

    Calendar mCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int year, month, day;

        // getArguments() must not return null, so callers have to attach an arguments Bundle
        // before the dialog is created. Missing keys read as 0.
        year = getArguments().getInt(ARG_YEAR, 0);
        month = getArguments().getInt(ARG_MONTH, 0);
        day = getArguments().getInt(ARG_DAY, 0);

        Calendar calendar = Calendar.getInstance();
        // Day and year must be non-zero; month is 0-based, so month 0 is January.
        if (day != 0 && year != 0) {
            calendar.set(year, month, day);
        }

        // The dialog opens on the preset date, or on today when none is given.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The shift happens after the dialog is built, so the opening date is unaffected. The
        // minimum is 100 years before the preset date, not before today.
        calendar.add(Calendar.YEAR, -100);
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());

        calendar = Calendar.getInstance();
        datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis() + MILLISECONDS_IN_YEAR);
        return datePicker;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // A fresh Calendar keeps the current time of day, and set replaces only the year, the
        // 0-based month and the day.
        mCalendar = Calendar.getInstance();
        mCalendar.set(year, month, day);

        if (OnDateSelected != null) {

            OnDateSelected.onEvent(mCalendar);
        }
    }

    private static final int DAYS_IN_YEAR = 365;
    private static final int HOURS_IN_DAY = 24;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MILLIS_IN_SECOND = 1000;
    /**
     * The long cast comes first, so the whole product is computed in long arithmetic.
     * 365·24·60·60·1000 = 31,536,000,000, which is above Integer.MAX_VALUE (2,147,483,647) and
     * would overflow in int arithmetic.
     */
    private static final long MILLISECONDS_IN_YEAR = (long) DAYS_IN_YEAR * HOURS_IN_DAY * MINUTES_IN_HOUR * SECONDS_IN_MINUTE * MILLIS_IN_SECOND;
}
