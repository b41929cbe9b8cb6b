/*
 * The parent has already hidden the day column, and this also hides the month column, so only the
 * year remains to choose.
 */
package com.solvodor.param.dialog.date;

import android.content.Context;

/**
 * 年份选择：隐藏月和日的日期选择框
 */
public class YearPickerDialog extends MonPickerDialog {

    public YearPickerDialog(Context context, int theme, OnDateSetListener listener,
                            int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        hideField("month");
    }
}
