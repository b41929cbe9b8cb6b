/*
 * Stand-in for the MN dialog library's MStatusDialog (not served by a registry): a plain
 * android.app.Dialog showing an icon above a message, closing itself after two seconds.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MStatusDialog {

    private final Dialog dialog;
    private final TextView textView;

    public MStatusDialog(Context context) {
        dialog = new Dialog(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(40, 40, 40, 40);
        dialog.setContentView(textView);
    }

    public void show(String msg, Drawable drawable) {
        textView.setText(msg);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }
}
