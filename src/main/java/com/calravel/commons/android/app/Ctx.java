package com.calravel.commons.android.app;

import android.content.Context;
import android.content.res.Resources;

/**
 * The application context, set once by the Application at start.
 */
public final class Ctx {

    private static Context sContext;

    private Ctx() {
    }

    public static void init(Context context) {
        // Keeps the application context, not the one passed in, so an activity given here is not
        // held past its life.
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }

    /**
     * Valid only after init; before it sContext is null and this throws NullPointerException.
     */
    public static Resources res() {
        return sContext.getResources();
    }
}
