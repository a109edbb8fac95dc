/*
 * Shows a progress dialog on the activity's UI thread as soon as applyProgressBar is called, not
 * at subscription. It returns a transformer that dismisses the dialog in doFinally, which runs on
 * completion, error or disposal.
 */
package com.alvenex.meeting.util;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import io.reactivex.ObservableTransformer;

import java.lang.ref.WeakReference;

public class ProgressUtils {
    public static  <T> ObservableTransformer<T, T> applyProgressBar(final Activity activity, String msg) {
        Log.d("sssss", "ProgressUtils: "+ (Looper.getMainLooper() == Looper.myLooper()));

        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        // ac is a strong reference captured by both runnables and the doFinally lambda; a null
        // activity throws NullPointerException at runOnUiThread.
        final Activity ac = weakReference.get();

        // Each call has its own DialogUtils, so every stream shows and dismisses its own dialog.
        final DialogUtils dialogUtils = new DialogUtils();
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogUtils.showProgress(ac,msg);
            }
        });

        return observable -> observable
                .doFinally(() -> {
                    if (ac != null)
                        //销毁弹窗
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogUtils.dismissProgress();
                            }
                        });
                })
                .doOnSubscribe(disposable -> {});
    }
}
