package com.alvenex.meeting.http;

import android.util.Log;

import com.alvenex.meeting.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A request's observer: the response goes to onSuccess, an error to onFail with its message.
 */
public abstract class ResponseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        onFail(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T response);

    /**
     * 请求失败: shows the message. Overrides call super.
     */
    public void onFail(String message) {
        Log.e("ResponseObserver", message);
        ToastUtil.show(message);
    }
}
