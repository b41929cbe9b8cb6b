/*
 * Converts between strings and dates with a SimpleDateFormat built from the caller's pattern on
 * every call.
 */
package com.solvodor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class UtilDate {

    /**
     * 按格式把字符串转成日期，无法解析时返回null
     */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // An invalid pattern throws IllegalArgumentException instead of returning null.
            return new SimpleDateFormat(format).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式把日期转成字符串，日期为null时返回null
     */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }
}
