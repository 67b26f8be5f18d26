/*
 * Callback pair for a request: its data, or its wrapped failure.
 */
package com.calravel.commons.android.app;

public interface RequestListener<T> {

    void onRequestSuccess(T data);

    void onRequestFailure(RequestException error);
}
