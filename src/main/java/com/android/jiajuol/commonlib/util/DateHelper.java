/*
 * Turns a timestamp string into a relative Chinese label through one shared instance.
 * getRencentTime parses the input, measures the whole minutes since then and picks a label by
 * range.
 */
package com.android.jiajuol.commonlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示：刚刚、x分钟前、x小时前、x天前，更早的显示日期
 */
public class DateHelper {

    private static final DateHelper instance = new DateHelper();

    public static DateHelper getInstance() {
        return instance;
    }

    /**
     * time is "yyyy-MM-dd HH:mm:ss" or epoch seconds; anything else comes back unchanged.
     */
    public String getRencentTime(String time) {
        long millis;
        try {
            // Only plain digits count as epoch seconds and are scaled to milliseconds, so "1500"
            // becomes 1500000 ms.
            if (time.matches("\\d+")) {
                millis = Long.parseLong(time) * 1000;
            } else {
                // A new formatter is built on each call, so no formatter state is shared between
                // calls.
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            }
        } catch (ParseException | RuntimeException e) {
            // A null time throws inside matches and so is returned as null.
            return time;
        }
        // Integer division floors each unit. 90 minutes gives 1小时前, and 47 hours (2820 minutes)
        // gives 1天前. A future time yields a negative count and so 刚刚.
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // From 30 days (43200 minutes) on, only the date is shown.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
