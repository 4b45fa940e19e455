package nic.hp.ipr;

import android.app.Activity;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the app's host runs it here: serves the sample feed (stubs/data) from the stand-in,
 * opens the launcher in Robolectric, lets the start load finish and prints the main screen.
 * Run: mvn -q test -Dtest=StartApp (surefire's default run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.serve(Path.of("stubs/data/releases.tsv"));
        try {
            MainActivity main = App.next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
            // A first run starts the update as well as the start load: two toasts.
            App.toast(2);
            // This takes the first MainActivity the loaded screen started.
            MainActivity screen = App.next(main, MainActivity.class);
            System.out.println(App.text(screen, R.id.announcementHeader));
            for (String group : App.shown(screen)) {
                // Each row goes on its own indented line, split at the separators that shown()
                // puts in.
                System.out.println("  " + group.replace(": ", ":\n    ").replace(" | ", "\n    "));
            }
            System.out.println(App.text(screen, R.id.lastUpdate));
        } finally {
            // Stopping in finally frees PORT even when a wait or a lookup fails.
            App.stop();
        }
    }
}
