/*
 * Shows one stored record in full: onCreate reads the record id from the launching intent's
 * "subject" extra, gets its title, text and image name through getDetail, and fills the views,
 * hiding any whose value is empty. The action bar gets a custom view whose button returns to
 * MainActivity. When an image name is present and the device is connected, LoadImage fetches the
 * picture off the main thread into the shared bitmap field, and onPostExecute puts it in
 * imageView; otherwise an error message is shown or the image is hidden. Header, footer and image
 * taps hand off to BaseActivity methods or to an email chooser.
 */
package nic.hp.ipr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class DetailActivity extends BaseActivity {

    /**
     * Id of the record to show, set from the intent in onCreate and used once as the single query
     * argument.
     */
    public String recordId;
    TextView subjectView;
    TextView subjectDescriptionView;
    TextView errorMessageView;
    View actionBarView;
    ImageView imageView;
    /**
     * Value of the record's image column; LoadImage appends it to the base address, and an image
     * tap passes it to goToPhoto.
     */
    public String imageName;
    /**
     * Written by LoadImage on a background thread and read in onPostExecute on the main thread; it
     * stays null if fetching or decoding fails.
     */
    Bitmap bitmap;

    /**
     * Returns a cursor over the gazettes rows whose id equals recordId, holding only the title,
     * image and other columns. The caller must close it, and onCreate reads only the first row.
     */
    public Cursor getDetail(String recordId) {
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {

                DbHelper.COLUMN_NAME_TITLE,

                DbHelper.COLUMN_IMAGE_URL,
                DbHelper.COLUMN_NAME_OTHER
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                DbHelper.COLUMN_NAME_ID + " ASC";

        return readDatabase.query(
                DbHelper.TABLE_NAME_GAZETTES,       // The table to query
                projection,                               // The columns to return
                "id = ?",                               // The columns for the WHERE clause
                new String[]{recordId},                                // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras, recordId stays null, and the query then binds a null argument.
        if (extras != null) {
            recordId = extras.getString("subject");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom bar view is only inflated when an action bar exists. The button lookup
            // below reads actionBarView without a check, so a theme without an action bar fails
            // there.
            actionBarView = LayoutInflater.from(this)
                    .inflate(R.layout.action_bar_back, null);

        }
        imageView = findViewById(R.id.imageView2);
        errorMessageView = findViewById(R.id.error_message);
        errorMessageView.setVisibility(View.GONE);
        ImageButton btn = actionBarView.findViewById(R.id.imageButton);
        // Code here executes on main thread after user presses button
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening MainActivity and then finishing this activity means going back does not
                // return to this detail screen.
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }

        });

        // The cursor is closed right after the three values are copied out, whether or not a row
        // matched; with no row, imageName stays null, and that hides the image below.
        Cursor notificationDetails = getDetail(recordId);
        if (notificationDetails != null && notificationDetails.getCount() > 0) {
            if (notificationDetails.moveToFirst()) {
                subjectView = findViewById(R.id.subject);
                // Html.fromHtml renders markup stored in the title, and an empty title hides the
                // view instead of leaving a blank gap.
                String tempSubject = notificationDetails.getString(notificationDetails.getColumnIndex(DbHelper.COLUMN_NAME_TITLE));
                if (tempSubject.length() > 0) {
                    subjectView.setText(Html.fromHtml(tempSubject));
                } else {
                    subjectView.setVisibility(View.GONE);
                }

                subjectDescriptionView = findViewById(R.id.subject_description);
                // The descriptive text follows the same rule: it is rendered as HTML when
                // non-empty and hidden when empty.
                String subjectDescription = notificationDetails.getString(notificationDetails.getColumnIndex(DbHelper.COLUMN_NAME_OTHER));
                if (subjectDescription.length() > 0) {
                    subjectDescriptionView.setText(Html.fromHtml(subjectDescription));
                } else {
                    subjectDescriptionView.setVisibility(View.GONE);
                }
                imageName = notificationDetails.getString(notificationDetails.getColumnIndex(DbHelper.COLUMN_IMAGE_URL));
            }
        }
        if (notificationDetails != null) {
            notificationDetails.close();
        }

        TextView header = findViewById(R.id.headerID);
        header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToExternal();
            }
        });
        // MATCH_PARENT in both directions makes the custom view fill the whole action bar once it
        // is attached below.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView, params);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //Footer:
        TextView lastUpdateView = findViewById(R.id.lastUpdate);
        lastUpdateView.setText(getLastUpdate());
        // "No Image Support" is a marker value that means no picture, the same as an empty name or a
        // null imageName (no row found).
        if (imageName != null && imageName.length() > 0 && !imageName.equals("No Image Support")) {
            // Any exception thrown while checking connectivity or starting the task falls back to
            // the same message as the offline case.
            try {
                if (connectionDetector.isConnected()) {
                    // The download runs off the main thread, and its result is applied in
                    // onPostExecute.
                    new LoadImage().execute();
                } else {
                    imageView.setVisibility(View.GONE);
                    errorMessageView.setVisibility(View.VISIBLE);
                    errorMessageView.setText("Could not load image." + "Internet connectivity required to load related photograph");
                }


            } catch (Exception e) {
                imageView.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
                errorMessageView.setText("Could not load image." + "Internet connectivity required to load related photograph");
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView feedback = findViewById(R.id.footer);
        feedback.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("IntentReset")
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Press Releases app.");
                Intent chooser = Intent.createChooser(emailIntent, null);
                startActivity(chooser);
                finish();

            }
        });

        // Language 2 swaps the header and footer to their Hindi strings; any other value keeps the
        // text from the layout.
        if (getLanguage() == 2) {

            header.setText(getResources().getString(R.string.latest_gazettes_hindi));
        }
        if (getLanguage() == 2) {

            feedback.setText(getResources().getString(R.string.project_copy_right_hindi));
        }

        // The image view stays visible only on the download path, so a tap reaches goToPhoto with
        // a non-empty imageName.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToPhoto(imageName);
            }
        });
    }

    /**
     * Inflates the detail menu; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }


    /**
     * Fetches the record's image once per execute. doInBackground passes the imageurl string
     * resource through decode, appends imageName, opens the result with URL.getContent and decodes
     * the stream into bitmap. Try-with-resources closes the stream even when decoding throws.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImage extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... args) {
            try {
                String decodedString = decode(getResources().getString(R.string.imageurl));
                String pathToImage = decodedString + imageName;

                URL url = new URL(pathToImage);
                try (InputStream in = (InputStream) url.getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned status is the same whether or not the fetch worked, so onPostExecute
            // goes by bitmap instead.
            return "Success";

        }

        /**
         * This runs on the main thread, so the view can be updated here; when bitmap is null the
         * view keeps its current content.
         */
        protected void onPostExecute(String status) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


}
