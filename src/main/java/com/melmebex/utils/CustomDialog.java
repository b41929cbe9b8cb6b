/*
 * Dialog with a fixed layout. Its title and message text views are filled after construction, and
 * its button row is built from an array of labels. Each button dismisses the dialog and then
 * reports its own index to the listener.
 */
package com.melmebex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.tjjzyy.R;

/**
 * 提示对话框：标题、内容、一组按钮
 */
public class CustomDialog extends Dialog {

    public interface DialogButtonClickListener {
        void buttonClick(int which);
    }

    public CustomDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_custom);
    }

    /**
     * This String overload is chosen over Dialog's CharSequence setTitle for String arguments, and
     * it writes into the layout's own title view instead of the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.custom_title)).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.custom_message)).setText(message);
    }

    public void setCancel(boolean cancel) {
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * Buttons are appended after any existing ones, so a second call adds more. For names
     * {"Cancel","OK"}, the listener receives 0 or 1.
     */
    public void addButton(String[] names, final DialogButtonClickListener listener) {
        LinearLayout buttons = (LinearLayout) findViewById(R.id.custom_buttons);
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so that each click listener captures its own index rather
            // than the shared loop counter.
            final int which = i;
            Button button = new Button(getContext());
            button.setText(names[i]);
            // A width of 0 with weight 1 splits the row equally among all buttons.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before notifying. With a null listener, the button only dismisses.
                    dismiss();
                    if (listener != null) {
                        listener.buttonClick(which);
                    }
                }
            });
            buttons.addView(button);
        }
    }
}
