/*
 * Robolectric tests of the main screen's loads: the start load, the fetch on an empty database,
 * the refresh button and the language buttons. Each test seeds the database with App.store, serves
 * releases on App.PORT or goes offline, then builds MainActivity directly or through
 * StartActivity. Results are read from toasts, progress dialog messages and the activity started
 * next. A successful load starts a new MainActivity, so the redrawn list is read from that one
 * through App.next, not from the first screen.
 */
package nic.hp.ipr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Toast texts the tests wait for; they must match the app's strings exactly.
     */
    static final String OFFLINE = "Internet not enabled,please check the setting";
    static final String SUCCESS = "Successfully downloaded latest updates";

    @After
    public void stopFeed() {
        App.stop();
    }

    @Test
    public void launcherStartLoadReplacesTheLanguagesRowsAndRedraws() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        // The feed holds both languages, and only the language 1 row is expected on screen,
        // replacing the stored old row.
        App.serve("1\t10-12-2026\tNew release\t\tText", "2\t10-12-2026\tनई विज्ञप्ति\t\tपाठ");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher finishes itself once it has started the main screen.
        assertTrue(start.isFinishing());
        MainActivity main = App.next(start, MainActivity.class);
        // The start load shows "Updating ...", while the fetch on an empty database shows
        // "Processing ...", so the message tells which path ran.
        assertEquals(List.of("Updating ..."), App.progressMessages());
        assertEquals(SUCCESS, App.toast(1));
        MainActivity redrawn = App.next(main, MainActivity.class);
        assertEquals(List.of("10-12-2026: New release"), App.shown(redrawn));
        // The refresh line holds the time of the load, so only its shape is matched.
        assertTrue(App.text(redrawn, R.id.lastUpdate).matches("Data Refresh \\d\\d-[A-Z][a-z]+-\\d{4} at \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void startLoadOfflineOnlyWarns() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        App.offline();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isStarting", "true")).setup();
        assertEquals(OFFLINE, App.toast(1));
        // Offline, the start load warns without ever showing a progress dialog.
        assertTrue(App.progressMessages().isEmpty());
    }

    @Test
    public void aFeedEntryLackingAFieldKeepsTheStoredRowsAndFreesTheDatabaseInBothLoads() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        // An entry lacking PHOTOURL and DESCRIPTION makes the parse fail; the toast carries the
        // JSON error message.
        App.serveJson("{\"Total\":[{\"SUBJECT\":\"New release\",\"DATE\":\"10-12-2026\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isStarting", "true")).setup().get();
        assertEquals("Error No value for PHOTOURL", App.toast(1));
        // The refresh button runs the same failing feed and gives a second toast.
        App.tapActionBarButton(main);
        assertEquals("Error No value for PHOTOURL", App.toast(2));
        // A fresh screen still lists the old row, so a failed load leaves the stored rows as they
        // were and the database can still be read.
        assertEquals(List.of("01-12-2026: Old release"), App.shown(App.main()));
    }

    @Test
    public void emptyDatabaseMakesTheMainScreenFetchByItself() throws Exception {
        // No rows are stored, so building the main screen starts a fetch by itself.
        App.serve("1\t10-12-2026\tFirst release\t\tText");
        MainActivity main = App.main();
        assertEquals(List.of("Processing ..."), App.progressMessages());
        assertEquals(SUCCESS, App.toast(1));
        assertEquals(List.of("10-12-2026: First release"), App.shown(App.next(main, MainActivity.class)));
    }

    @Test
    public void mainScreenGroupsTheLanguagesRowsByDateAllExpanded() {
        // The stored rows cover the display rules: markup in a subject is stripped.
        App.store(1, "10-12-2026", "<b>Bridge</b> opened", "", "Text");
        // A row with only a description is listed as "View Press Release".
        App.store(1, "10-12-2026", "", "", "Only a description");
        // A row with neither subject nor description is left out of the list.
        App.store(1, "10-12-2026", "", "", "");
        // A language 2 row stays hidden while English is shown.
        App.store(2, "10-12-2026", "पुल", "", "पाठ");
        // A second date forms a group of its own; no "(collapsed)" mark appears, so every group is
        // open.
        App.store(1, "11-12-2026", "Snow advisory", "", "Text");
        MainActivity main = App.main();
        assertEquals(List.of("10-12-2026: Bridge opened | View Press Release", "11-12-2026: Snow advisory"), App.shown(main));
        assertEquals("Data Refresh 11-December-2026 at 09:30 AM", App.text(main, R.id.lastUpdate));
        assertEquals("Latest Press Releases", App.text(main, R.id.announcementHeader));
        TextView english = main.findViewById(R.id.english);
        // The selected English button has a left drawable and the dark green text colour.
        assertNotNull(english.getCompoundDrawables()[0]);
        assertEquals(0xff003400, english.getCurrentTextColor());
    }

    @Test
    public void refreshFetchesAgainAndShowsTheChangedFeed() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        App.serve("1\t12-12-2026\tChanged release\t\tText");
        MainActivity main = App.main();
        App.tapActionBarButton(main);
        assertEquals(SUCCESS, App.toast(1));
        assertEquals(List.of("12-12-2026: Changed release"), App.shown(App.next(main, MainActivity.class)));
    }

    @Test
    public void refreshWarnsOnAnAnswerOtherThan200AndOffline() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        // A data file that doesn't exist makes the server answer 500, an answer other than 200.
        App.serve(Path.of("no-such-data.tsv"));
        MainActivity main = App.main();
        App.tapActionBarButton(main);
        assertEquals("Could not get latest Data", App.toast(1));
        // A failed refresh starts no new main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Going offline after the failure makes the next tap warn instead of fetching.
        App.offline();
        App.tapActionBarButton(main);
        assertEquals(OFFLINE, App.toast(2));
    }

    @Test
    public void hindiStoresTheChoiceFetchesLanguage2AndRedrawsInHindi() throws Exception {
        App.store(1, "01-12-2026", "Old release", "", "Old");
        App.serve("1\t10-12-2026\tEnglish release\t\tText", "2\t10-12-2026\tहिमपात की चेतावनी\t\tपाठ");
        MainActivity main = App.main();
        // The Hindi button fetches language 2 and confirms with a Hindi toast.
        main.findViewById(R.id.hindi).performClick();
        assertEquals("नवीन्तम प्रैस विज्ञप्ति सफलतापूर्वक आ गईं!", App.toast(1));
        MainActivity hindi = App.next(main, MainActivity.class);
        assertEquals(List.of("10-12-2026: हिमपात की चेतावनी"), App.shown(hindi));
        // Header, footer and refresh prefix all come from the Hindi string resources.
        assertEquals(hindi.getString(R.string.latest_gazettes_hindi), App.text(hindi, R.id.announcementHeader));
        assertEquals(hindi.getString(R.string.project_copy_right_hindi), App.text(hindi, R.id.footer));
        assertTrue(App.text(hindi, R.id.lastUpdate).startsWith(hindi.getString(R.string.data_refresh_hindi) + " "));
        TextView hindiButton = hindi.findViewById(R.id.hindi);
        TextView englishButton = hindi.findViewById(R.id.english);
        assertNotNull(hindiButton.getCompoundDrawables()[0]);
        assertNull(englishButton.getCompoundDrawables()[0]);
        // The selected button has a white background and the other keeps the green one.
        assertEquals(0xffffffff, ((ColorDrawable) hindiButton.getBackground()).getColor());
        assertEquals(0xff003400, ((ColorDrawable) englishButton.getBackground()).getColor());
        // English was stored before, and stays.
        hindi.findViewById(R.id.english).performClick();
        assertEquals(SUCCESS, App.toast(2));
        // English is fetched again on switching back, and only its row is shown.
        assertEquals(List.of("10-12-2026: English release"), App.shown(App.next(hindi, MainActivity.class)));
    }

    @Test
    public void languageOfflineRedrawsFromTheStoredRowsOfThatLanguage() throws Exception {
        App.store(1, "01-12-2026", "English release", "", "Text");
        // A Hindi row with only a description, so its label is the Hindi form of "View Press
        // Release".
        App.store(2, "02-12-2026", "", "", "केवल विवरण");
        MainActivity main = App.main();
        App.offline();
        // Offline, the language button still redraws, from that language's stored rows.
        main.findViewById(R.id.hindi).performClick();
        assertEquals(OFFLINE, App.toast(1));
        MainActivity hindi = App.next(main, MainActivity.class);
        assertEquals(List.of("02-12-2026: प्रेस विज्ञप्ति देखें"), App.shown(hindi));
        // The stored refresh line keeps its time, but its English prefix is swapped for the Hindi
        // one.
        assertEquals("डेटा रिफ्रेश 11-December-2026 at 09:30 AM", App.text(hindi, R.id.lastUpdate));
    }
}
