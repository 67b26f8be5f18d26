/*
 * Runs a subclass's blocking load on a shared cached thread pool and hands the outcome to a
 * listener on the main thread. Each execute call posts exactly one of the two listener callbacks.
 */
package com.calravel.commons.android.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads its data off the main thread and reports the result on the main thread.
 */
public abstract class RequestTask<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected abstract T loadDataFromNetwork() throws Exception;

    public void execute(RequestListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final T data = loadDataFromNetwork();
                main.post(() -> listener.onRequestSuccess(data));
            } catch (Exception e) {
                // Any Exception from the load, checked or unchecked, is wrapped before it is
                // posted. Errors are not caught and stay on the pool thread.
                main.post(() -> listener.onRequestFailure(new RequestException(e)));
            }
        });
    }
}
