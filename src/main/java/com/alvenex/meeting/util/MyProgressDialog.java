/*
 * Builds, entirely in the constructor, a dialog in the custom_dialog style whose progress layout
 * shows the given message, and which a touch outside it does not cancel.
 */
package com.alvenex.meeting.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alvenex.meeting.R;

/**
 * 加载中对话框: a progress indicator with its message.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String msg) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.tvMessage)).setText(msg);
        setCanceledOnTouchOutside(false);
    }
}
