/*
 * Formats epoch-millisecond timestamps as dash-separated or slash-separated dates in the device's
 * default time zone. Each call creates a new SimpleDateFormat, so no formatter instance is shared
 * between threads.
 */
package com.sina.jr.newshare.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化日期
 */

public class DateUtils {

    public static String formatDashDate(long timestamp) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        return formatter.format(new Date(timestamp));
    }

    public static String formatSlashDate(long timestamp) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        return formatter.format(new Date(timestamp));
    }
}
