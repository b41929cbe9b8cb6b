/*
 * A TextView with no added behaviour, whose two-argument constructor lets layouts inflate it.
 */
package com.solvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 参数行中显示所选值的文本控件
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
