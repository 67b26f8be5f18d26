package com.calravel.pma.feature.pbs.mm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.stubs.MediaManagerStub;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The show screen run under Robolectric against the stand-in Media Manager server, read as text.
 */
final class Screen {

    /**
     * Static so that one server serves every screen in the JVM; binding the same host and port
     * twice would fail.
     */
    private static MediaManagerStub sStub;

    final ShowActivity activity;

    private Screen(ShowActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the stand-in server with the catalogue named by -Dcatalogue, at the app's base URL,
     * unless it runs, and opens the screen for the show.
     */
    static Screen open(String showId) throws IOException {
        if (sStub == null) {
            // The catalogue path is relative to the working directory. The base URL comes from the
            // app's resources, so the app's requests reach this server.
            sStub = new MediaManagerStub(Paths.get(System.getProperty("catalogue", "stubs/catalogue.json")),
                    RuntimeEnvironment.getApplication().getString(R.string.pbs__mm_base_url));
        }
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class)
                .putExtra(ShowActivity.EXTRA_SHOW_ID, showId);
        return new Screen(Robolectric.buildActivity(ShowActivity.class, intent).setup().get());
    }

    static void stop() {
        if (sStub != null) sStub.stop();
        sStub = null;
    }

    /**
     * Runs the main looper until the screen shows the text, for 10 s at most.
     */
    Screen await(String text) throws InterruptedException {
        // Each pass advances the looper 20 ms and sleeps 20 ms of real time so that server threads
        // can answer. A timeout reports the whole screen.
        for (long end = System.currentTimeMillis() + 10_000; !step().contains(text); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Not shown: " + text + "\n" + text());
        }
        return this;
    }

    /**
     * Runs the main looper until the screen has not changed for a second, for 10 s at most.
     */
    Screen settle() throws InterruptedException {
        final long end = System.currentTimeMillis() + 10_000;
        long unchangedSince = System.currentTimeMillis();
        // Unlike await, this never fails; after 10 s it returns whatever is shown.
        for (String shown = step(); System.currentTimeMillis() - unchangedSince < 1000 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            final String now = step();
            if (!now.equals(shown)) {
                shown = now;
                unchangedSince = System.currentTimeMillis();
            }
        }
        return this;
    }

    private String step() {
        // Advances the paused main looper 20 ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return text();
    }

    /**
     * @return the text of every view, a spinner's items, and the latest toast
     */
    String text() {
        final StringBuilder text = new StringBuilder();
        append(text, activity.getWindow().getDecorView());
        return text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).toString();
    }

    private static void append(StringBuilder text, View view) {
        // Empty text views add nothing. A spinner's own children are not visited; its items are
        // listed with the selected one marked " *".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof Spinner) {
            final Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) text.append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? " *" : "").append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) append(text, ((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Clicks the view whose text starts with the given one.
     */
    Screen click(String start) {
        click(activity.getWindow().getDecorView(), start);
        return this;
    }

    private static boolean click(View view, String start) {
        // The search is depth-first, so the first matching view in layout order is clicked. If
        // performClick finds no listener, the search goes on.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), start)) return true;
            }
        }
        return false;
    }

    Screen selectSeason(int position) {
        ((Spinner) activity.findViewById(R.id.seasons)).setSelection(position);
        return this;
    }
}
