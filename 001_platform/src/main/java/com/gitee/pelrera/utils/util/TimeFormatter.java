/*
 * Formats the current date in the JVM default time zone as eight digits: year, month, day.
 */
package com.gitee.pelrera.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /**
     * @return 当前日期 yyyyMMdd
     */
    public static String formatCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
