/*
 * Dialog showing a single message line. The static show helper builds, configures and displays it
 * in one call, then returns it so the caller can dismiss it later.
 */
package com.melmebex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.solvodor.tjjzyy.R;

/**
 * 等待对话框
 */
public class WaitDialog extends Dialog {

    private TextView messageView;

    public WaitDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_wait);
        messageView = (TextView) findViewById(R.id.wait_message);
    }

    public static WaitDialog show(Context context, String message, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The cancel listener runs when the dialog is cancelled, either by back press if
        // cancelable is true or by calling cancel(). It does not run on dismiss().
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
