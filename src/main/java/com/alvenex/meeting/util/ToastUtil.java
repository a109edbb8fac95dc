/*
 * Shows short toasts through the application context from a string or a string resource id, so
 * callers need no Activity.
 */
package com.alvenex.meeting.util;

import android.widget.Toast;

import com.alvenex.meeting.MyApplication;

public class ToastUtil {

    /**
     * 显示文字的toast
     *
     * @param msg 待显示信息
     */
    public static void show(String msg) {
            Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int msgId) {
            // The resource id is resolved to text before the toast is made.
            Toast.makeText(MyApplication.context, MyApplication.context.getResources().getString(msgId), Toast.LENGTH_SHORT).show();
    }
}
