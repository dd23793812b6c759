/*
 * Builds a small untitled dialog in code: a vertical, centred layout holding a ProgressBar above a
 * message line, with equal padding on every side. The two factories differ only in whether the
 * screen behind is dimmed. setMessage returns the dialog so calls can be chained.
 */
package com.telrivel.smart.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度条弹出框: a spinner with a message.
 */
public class CustomProgressDialog extends Dialog {
    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView; Android refuses window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels: at density 2.0 this is 48 px, at 1.5 it is 36 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setGravity(Gravity.CENTER);
        layout.addView(tvMessage);
        setContentView(layout);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Same dialog, but the screen behind it is not dimmed.
     */
    public static CustomProgressDialog createDialog2(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // getWindow is non-null here because a Dialog creates its window in its constructor.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    public CustomProgressDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public CustomProgressDialog setMessage(int resId) {
        // Takes a string resource id, not a number to show.
        tvMessage.setText(resId);
        return this;
    }
}
