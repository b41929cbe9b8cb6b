/*
 * Builds a Toast from a custom inflated layout instead of the default text view. makeTextToast
 * writes the message into that layout, centres the toast vertically and applies the given
 * duration. The caller must still call show().
 */
package com.solvodor.gestureSecurity.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.tjjzyy.R;

public class MyToast extends Toast {
    public MyToast(Context context) {
        super(context);
    }

    public static MyToast makeTextToast(Context context, CharSequence msg, int dur) {
        MyToast toast = new MyToast(context);
        LayoutInflater layoutInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflate.inflate(R.layout.gesturesecurity_view_toast, null);
        // The layout must hold a TextView with the platform id android.R.id.message, because the
        // text is set only through this lookup.
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(dur);
        return toast;
    }
}
