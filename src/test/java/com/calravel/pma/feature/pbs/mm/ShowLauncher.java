package com.calravel.pma.feature.pbs.mm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the show screen for the show named by -Dshow against the stand-in server and prints what
 * it shows. Not a test: run it with -Dtest=ShowLauncher (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLauncher {

    @Test
    public void show() throws Exception {
        try {
            // Stopped in finally so the port is freed even when opening the screen fails.
            System.out.println(Screen.open(System.getProperty("show", "nova")).settle().text());
        } finally {
            Screen.stop();
        }
    }
}
