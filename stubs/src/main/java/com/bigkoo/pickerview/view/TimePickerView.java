package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stand-in for Android-PickerView (not served by any registry here): a date picker, an
 * android.widget.DatePicker (tag "timepicker") in spinner mode, bounded by the range and starting at
 * the given date; confirm reports the chosen day at 00:00 local time.
 */
public class TimePickerView extends BasePickerView {

    public static final String TAG_TIME_PICKER = "timepicker";

    private DatePicker datePicker;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected View createContentView() {
        datePicker = new DatePicker(mPickerOptions.context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setTag(TAG_TIME_PICKER);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (mPickerOptions.startDate != null) datePicker.setMinDate(mPickerOptions.startDate.getTimeInMillis());
        if (mPickerOptions.endDate != null) datePicker.setMaxDate(mPickerOptions.endDate.getTimeInMillis());
        Calendar date = mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            // The view argument is always null here, where the library's TimePickerView passes the
            // button that was clicked.
            mPickerOptions.timeSelectListener.onTimeSelect(new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth()).getTime(), null);
        }
    }
}
