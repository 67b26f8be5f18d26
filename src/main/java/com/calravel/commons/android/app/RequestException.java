/*
 * Wraps any failure of a request in one checked exception type.
 */
package com.calravel.commons.android.app;

public class RequestException extends Exception {

    public RequestException(Throwable cause) {
        super(cause);
    }
}
