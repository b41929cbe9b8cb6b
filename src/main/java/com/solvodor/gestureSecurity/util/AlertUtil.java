/*
 * Builds a short toast with the given message through MyToast.makeTextToast and shows it at once.
 */
package com.solvodor.gestureSecurity.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class AlertUtil {

    public static void t(Context context, String msg) {
        MyToast.makeTextToast(context, msg, Toast.LENGTH_SHORT).show();
    }
}
