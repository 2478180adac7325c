package com.sina.jr.newshare.common.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bigkoo.pickerview.b.b;
import com.bigkoo.pickerview.d.g;
import com.sina.jr.newshare.R;

import java.util.Calendar;

public class DatePickerHelper {

    /**
     * Returns without showing anything when context is null.
     */
    public static void showDatePicker(Context context, g listener) {
        if (context == null) return;
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months start at 0, so this is 1 January 2000. endDate stays at the current
        // time.
        startDate.set(2000, 0, 1);
        b builder = new b(context, listener);
        builder.a(context.getString(R.string.lib_select_date))
                .e(14)
                .c(ContextCompat.getColor(context, R.color.grey_8c8c8c))
                .b(ContextCompat.getColor(context, R.color.blue_5f88f8))
                .a(ContextCompat.getColor(context, R.color.blue_5f88f8))
                .d(13)
                .a(endDate)
                .a(startDate, endDate)
                .a()
                .d();
    }
}
