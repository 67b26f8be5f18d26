/*
 * Application subclass that hands its context to Ctx at start, so toast and other helpers can
 * reach it.
 */
package com.calravel;

import android.app.Application;
import android.widget.Toast;

import com.calravel.commons.android.app.Ctx;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Ctx.init(this);
    }

    public static void toast(CharSequence text) {
        Toast.makeText(Ctx.get(), text, Toast.LENGTH_SHORT).show();
    }
}
