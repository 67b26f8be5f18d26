/*
 * Reads string resources through the context that Ctx received at start.
 */
package com.calravel.commons.extension.android.content.res;

import com.calravel.commons.android.app.Ctx;

public final class Res {

    private Res() {
    }

    public static String str(int id) {
        return Ctx.res().getString(id);
    }
}
