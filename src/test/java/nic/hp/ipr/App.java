package nic.hp.ipr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests and the start share: the feed stand-in, the app's database, and the screens. */
final class App {

    /** The port that the weburl and imageurl resources name. */
    static final int PORT = 18089;
    static HttpServer feed;

    /** Serves the releases of this data file (see stubs/feed/FeedServer) and the sample photos. */
    static void serve(Path data) throws IOException {
        // Any earlier server is stopped first, because both kinds bind PORT and a second bind
        // would fail.
        stop();
        feed = FeedServer.start(PORT, data, Path.of("stubs/data/photos"));
    }

    /** Serves these releases: language, DATE, SUBJECT, PHOTOURL and DESCRIPTION, tab-separated. */
    static void serve(String... releases) throws IOException {
        Path data = Files.createTempFile("releases", ".tsv");
        // One release per line. The fields must be split by tabs, and a line without exactly five
        // fields is never served.
        Files.write(data, Arrays.asList(releases));
        serve(data);
    }

    /** Answers every request with this JSON, as a feed whose entries lack a field would. */
    static void serveJson(String json) throws IOException {
        stop();
        // This answers every path with 200, feed and images alike, so a photo fetched from it is
        // this JSON.
        feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        feed.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        feed.start();
    }

    static void stop() {
        // stop(0) closes without waiting for open exchanges. It does nothing when no server runs.
        if (feed != null) feed.stop(0);
        feed = null;
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, ConnectionDetector.isConnected gives false for the whole app
        // from here on, including screens opened later.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Writes a release and the refresh line into the app's database, as its update does. */
    static void store(int language, String date, String subject, String photo, String description) {
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbHelper.COLUMN_NAME_TITLE, subject);
        values.put(DbHelper.COLUMN_NAME_NUMBER, date);
        values.put(DbHelper.COLUMN_IMAGE_URL, photo);
        values.put(DbHelper.COLUMN_NAME_OTHER, description);
        values.put(DbHelper.COLUMN_NAME_LANG, language);
        db.insert(DbHelper.TABLE_NAME_GAZETTES, null, values);
        // Only one refresh line is kept: the old one is deleted first. The fixed text below is
        // what the screens then show until a load replaces it.
        db.delete(DbHelper.TABLE_NAME_LAST_UPDATE, null, null);
        values = new ContentValues();
        values.put(DbHelper.COLUMN_NAME_LAST_UPDATE, "Data Refresh 11-December-2026 at 09:30 AM");
        db.insert(DbHelper.TABLE_NAME_LAST_UPDATE, null, values);
        db.close();
    }

    /** Runs the main looper until done holds, while background tasks work; 20 seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give 20 s. A timeout returns quietly, so the caller's assertion
        // reports the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs what the background tasks have posted to the main thread so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the n-th toast and gives its text. */
    static String toast(int n) throws InterruptedException {
        idleUntil(() -> ShadowToast.shownToastCount() >= n);
        // This gives the latest toast, not the n-th, if more than n have been shown by then.
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> progressMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // This fails with a ClassCastException if any dialog other than a ProgressDialog was
            // shown.
            messages.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        return messages;
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the activity that this one started, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the intent off the queue, so the next call sees the activity started
        // after it. When none was started, this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tapActionBarButton(Activity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.imageButton).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's groups as "DATE: row | row", each row as the adapter draws it; "(collapsed)" marks a closed group. */
    static List<String> shown(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.listAnnouncements);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder group = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, list)).getText());
            // A collapsed group still lists its rows, because the adapter is asked for each child
            // directly.
            group.append(list.isGroupExpanded(g) ? ":" : " (collapsed):");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The first row follows ": ", the others " | ", the separators StartApp splits on.
                group.append(c == 0 ? " " : " | ").append(((TextView) row(main, g, c)).getText());
            }
            groups.add(group.toString());
        }
        return groups;
    }

    static View row(MainActivity main, int group, int child) {
        ExpandableListView list = main.findViewById(R.id.listAnnouncements);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Taps a row of the main screen and opens the detail screen that it starts. */
    static DetailActivity openDetail(MainActivity main, int group, int child) {
        row(main, group, child).performClick();
        return next(main, DetailActivity.class);
    }
}
