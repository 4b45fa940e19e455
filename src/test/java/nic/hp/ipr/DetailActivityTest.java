/*
 * Robolectric tests of the detail screen, built on the App helpers. Each test writes rows with
 * App.store, builds the main screen, taps a row and builds the DetailActivity from the intent that
 * tap captured, so the detail screen sees exactly the extras the main screen sent. They check
 * which views are hidden for empty fields, that markup is stripped, that the photo loads from the
 * feed server or gives way to a message offline, and which intents the action bar, header, footer
 * and photo start.
 */
package nic.hp.ipr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The whole expected text of error_message, which must match the app's text character for
     * character.
     */
    static final String NO_IMAGE = "Could not load image.Internet connectivity required to load related photograph";

    /**
     * Stopping the server after every test frees App.PORT for the next App.serve; App.stop does
     * nothing when no server runs.
     */
    @After
    public void stopFeed() {
        App.stop();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void rowOpensItsDetailWithoutPhotoAndBackGoesToMain() {
        // Both rows share one date, so they form group 0 with children 0 and 1; this one has
        // markup in its subject and no photo or description.
        App.store(1, "10-12-2026", "<b>Bridge</b> opened", "", "");
        // An empty subject and a PHOTOURL of "No Image Support", a value the test expects to give
        // no photo.
        App.store(1, "10-12-2026", "", "No Image Support", "The <i>cabinet</i> meets.");
        MainActivity main = App.main();
        DetailActivity detail = App.openDetail(main, 0, 0);
        // The "subject" extra carries the row id as a string, not the subject text.
        assertEquals("1", detail.getIntent().getStringExtra("subject"));
        assertEquals("Bridge opened", App.text(detail, R.id.subject));
        // An empty description hides its view entirely instead of leaving it blank.
        assertEquals(View.GONE, visibility(detail, R.id.subject_description));
        assertEquals(View.GONE, visibility(detail, R.id.imageView2));
        assertEquals(View.GONE, visibility(detail, R.id.error_message));
        // The detail screen shows the refresh line that App.store wrote.
        assertEquals("Data Refresh 11-December-2026 at 09:30 AM", App.text(detail, R.id.lastUpdate));

        DetailActivity second = App.openDetail(main, 0, 1);
        assertEquals(View.GONE, visibility(second, R.id.subject));
        assertEquals("The cabinet meets.", App.text(second, R.id.subject_description));
        assertEquals(View.GONE, visibility(second, R.id.imageView2));

        // The action bar button finishes the detail screen and starts MainActivity, whose class
        // App.next asserts.
        App.tapActionBarButton(second);
        assertTrue(second.isFinishing());
        App.next(second, MainActivity.class);

        // An id with no row, as after a refresh has replaced the rows, shows no photo.
        DetailActivity missing = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("subject", "99")).setup().get();
        assertEquals(View.GONE, visibility(missing, R.id.imageView2));
    }

    @Test
    public void photoLoadsFromTheImageUrlAndOpensItsGalleryPage() throws Exception {
        // With no arguments the data file is empty, so only the /images/ path of the server
        // matters here.
        App.serve();
        App.store(1, "10-12-2026", "Bridge opened", "pr1.png", "Text");
        DetailActivity detail = App.openDetail(App.main(), 0, 0);
        ImageView image = detail.findViewById(R.id.imageView2);
        // The photo loads off the main thread, so the main looper is run until the view holds a
        // bitmap, for 20 seconds at most.
        App.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The width checks that the sample file itself was decoded.
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        // The gallery link is formed from the portal address and the PHOTOURL name, not from the
        // address the image was loaded from.
        assertEquals("http://newsportal.example/ImageGallery/News/pr1.png", gallery.getDataString());
    }

    @Test
    public void photoOfflineShowsTheMessageInstead() {
        App.store(1, "10-12-2026", "Bridge opened", "pr1.png", "Text");
        MainActivity main = App.main();
        // The network goes away only after the main screen is built, so just the detail screen
        // sees it missing.
        App.offline();
        DetailActivity detail = App.openDetail(main, 0, 0);
        assertEquals(View.GONE, visibility(detail, R.id.imageView2));
        assertEquals(NO_IMAGE, App.text(detail, R.id.error_message));
    }

    @Test
    public void headerOpensThePortalAndFooterTheFeedbackMailOnBothScreens() {
        App.store(1, "10-12-2026", "Bridge opened", "", "Text");
        MainActivity main = App.main();
        DetailActivity detail = App.openDetail(main, 0, 0);
        // The same checks run on both screens; only the header's view id differs between them.
        for (Activity screen : new Activity[]{main, detail}) {
            screen.findViewById(screen == main ? R.id.announcementHeader : R.id.headerID).performClick();
            Intent portal = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, portal.getAction());
            assertEquals("http://newsportal.example/", portal.getDataString());

            screen.findViewById(R.id.footer).performClick();
            // The footer starts a chooser that wraps an ACTION_SEND intent, whose recipient is in
            // EXTRA_EMAIL.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }
}
