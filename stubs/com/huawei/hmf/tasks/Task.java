// Stand-in for the Huawei task type that the IAP calls return: an answer already known, handed to
// the listeners on the main thread, as the billing service answers.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import unnamed.rq;
import unnamed.rr;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> a(final rr<? super T> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> a(final rq listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
