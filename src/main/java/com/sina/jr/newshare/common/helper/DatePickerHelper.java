/*
 * Shows a styled date picker whose range runs from 1 January 2000 to the current moment and which
 * opens on the current moment, passing the chosen time to the caller's listener. Nothing is shown
 * for a null context.
 */
package com.sina.jr.newshare.common.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.sina.jr.newshare.R;

import java.util.Calendar;

public class DatePickerHelper {

    public static void showDatePicker(Context context, OnTimeSelectListener listener) {
        if (context == null) return;
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January; only year, month and day change, so the
        // start keeps the current time of day.
        startDate.set(2000, 0, 1);
        TimePickerBuilder builder = new TimePickerBuilder(context, listener);
        builder.setTitleText(context.getString(R.string.lib_select_date))
                .setTitleSize(14)
                .setCancelColor(ContextCompat.getColor(context, R.color.grey_8c8c8c))
                .setSubmitColor(ContextCompat.getColor(context, R.color.blue_5f88f8))
                .setTitleColor(ContextCompat.getColor(context, R.color.blue_5f88f8))
                .setSubCalSize(13)
                .setDate(endDate)
                .setRangDate(startDate, endDate)
                .build()
                .show();
    }
}
