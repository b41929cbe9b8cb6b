/*
 * A DatePickerDialog whose day column is hidden right after construction, leaving year and month
 * to pick. Subclasses hide further columns through hideField. Date limits go to the inner picker
 * as epoch milliseconds.
 */
package com.solvodor.param.dialog.date;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.Date;

/**
 * 月份选择：隐藏日的日期选择框
 */
public class MonPickerDialog extends DatePickerDialog {

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener,
                           int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        hideField("day");
    }

    /**
     * 隐藏日期控件中的一个选择列（day、month）
     */
    protected void hideField(String name) {
        // Looks the column up by its id name among the platform's own resources. When no such view
        // is found, field is null and nothing changes.
        View field = getDatePicker().findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        if (field != null) {
            field.setVisibility(View.GONE);
        }
    }

    public void setMaxDate(Date date) {
        // A null date throws NullPointerException here.
        getDatePicker().setMaxDate(date.getTime());
    }

    public void setMinDate(Date date) {
        getDatePicker().setMinDate(date.getTime());
    }
}
