/*
 * Provides RxJava 2 transformers that subscribe on a shared 10-thread pool and deliver results on
 * the Android main thread. The activity and fragment variants also end the stream at the host's
 * DESTROY event and can add a ProgressUtils progress indicator. A null activity, or a fragment
 * with no activity, falls back to the plain transformer. Whichever method is called first creates
 * the pool scheduler, and every transformer after that reuses it.
 */
package com.alvenex.meeting.http;

import android.os.Looper;
import android.util.Log;

import com.alvenex.meeting.util.ProgressUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.RxFragment;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class RxUtil {
    /**
     * Created lazily by the first helper call and shared afterwards, so all upstream work from
     * these transformers competes for the same 10 threads.
     */
    private static Scheduler scheduler;


    public static <T> ObservableTransformer<T, T> rxSchedulerHelper(final RxAppCompatActivity activity, final boolean showLoading, final String loadingtip) {
        // Logs whether the helper is being built on the main thread.
        Log.d("sssss", "rxSchedulerHelper: " + (Looper.getMainLooper() == Looper.myLooper()));

        if (activity == null) {
            return rxSchedulerHelper();
        } else {
            if (scheduler == null) {
                scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
            }
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> observable) {
                    // Disposal also runs on the pool because of unsubscribeOn. Lifecycle binding
                    // comes after observeOn, so DESTROY cuts off main-thread delivery, and any
                    // progress bar wraps the already bound stream.
                    Observable o = observable.subscribeOn(scheduler)
                            .unsubscribeOn(scheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(activity.<T>bindUntilEvent(ActivityEvent.DESTROY));
                    if (showLoading) {
                        return o.compose(ProgressUtils.applyProgressBar(activity, loadingtip));
                    } else {

                        return o;
                    }
                }
            };
        }
    }


    public static <T> ObservableTransformer<T, T> rxSchedulerHelper(final RxFragment fragment, boolean showLoading, final String msg) {
        // A detached fragment has no activity to host a progress bar, so it gets the plain
        // transformer, with no lifecycle binding and no loading indicator.
        if (fragment == null || fragment.getActivity() == null) {
            return rxSchedulerHelper();
        } else {
            if (scheduler == null) {
                scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
            }
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> observable) {
                    Observable o = observable.subscribeOn(scheduler)
                            .unsubscribeOn(scheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(fragment.<T>bindUntilEvent(FragmentEvent.DESTROY));
                    if (showLoading) {
                        // The progress indicator is attached to the fragment's host activity,
                        // which was checked as non-null when the transformer was built.
                        return o.compose(ProgressUtils.applyProgressBar(fragment.getActivity(), msg));
                    } else {

                        return o;
                    }

                }
            };
        }
    }

    /**
     * No lifecycle binding here: the stream runs until it completes or the subscriber disposes it.
     */
    public static <T> ObservableTransformer<T, T> rxSchedulerHelper() {
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
        }
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(scheduler)
                        .unsubscribeOn(scheduler)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
