/*
 * Builds the start screen: a custom action bar with a refresh button, the header, the footer, the
 * last-update text, the language switch and the list that populateList fills. UpdateTask refreshes
 * the data when the database exists but hasAnnouncements reports nothing, when refresh is pressed,
 * and after a language switch. Each of these runs the task only if connectionDetector reports a
 * connection and shows a toast otherwise. A launching intent carrying an "isStarting" extra also
 * starts LoadServiceInBackground. goToMain restarts this activity, which rebuilds the whole
 * screen.
 */
package nic.hp.ipr;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends BaseActivity {

    View actionBarView;

    /**
     * Starting a fresh MainActivity and finishing this one makes onCreate run again with the
     * current language; a language switch made while offline uses this.
     */
    @Override
    public void goToMain() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The automatic update needs both an existing database and no announcements; if the
        // database is missing, this step is skipped.
        if (databaseExists()) {
            if (!hasAnnouncements()) {
                if (connectionDetector.isConnected()) {
                    new UpdateTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Internet not enabled,please check the setting", Toast.LENGTH_SHORT).show();
                }
            }

        }


        // The extras are read here but used only at the end, for the isStarting check.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBarView = LayoutInflater.from(this)
                    .inflate(R.layout.action_bar_bg, null);
        }
        TextView header = findViewById(R.id.announcementHeader);
        header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToExternal();
            }
        });
        if (getLanguage() == 2) {
            header.setText(getResources().getString(R.string.latest_gazettes_hindi));
        }
        // This lookup needs actionBarView, which is only inflated when getActionBar returned a bar
        // above.
        ImageButton btn = actionBarView.findViewById(R.id.imageButton);
        // Code here executes on main thread after user presses button
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (connectionDetector.isConnected()) {
                    new UpdateTask().execute();

                } else {
                    Toast.makeText(getApplicationContext(), "Internet not enabled,please check the setting", Toast.LENGTH_SHORT).show();
                }


            }

        });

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

        populateList();


        TextView lastFooter = findViewById(R.id.footer);
        if (getLanguage() == 2) {
            lastFooter.setText(getResources().getString(R.string.project_copy_right_hindi));
        }
        lastFooter.setOnClickListener(new View.OnClickListener() {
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

        TextView englishText = findViewById(R.id.english);
        englishText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new language is stored before the update starts, so the task and any
                // restarted screen both see it; when offline, goToMain rebuilds the screen so the
                // switch still takes effect.
                setLanguage(1);

                if (connectionDetector.isConnected()) {
                    new UpdateTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Internet not enabled,please check the setting", Toast.LENGTH_SHORT).show();
                    goToMain();
                }
            }
        });

        TextView hindiText = findViewById(R.id.hindi);
        hindiText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setLanguage(2);
                if (connectionDetector.isConnected()) {
                    new UpdateTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Internet not enabled,please check the setting", Toast.LENGTH_SHORT).show();
                    goToMain();
                }
            }
        });
        // Marks the active language: it gets the ic_selected icon, a white background and #003400
        // text, while the other choice gets the colors reversed and no icon. Any value other than
        // 1 is styled as Hindi.
        if (getLanguage() == 1) {
            hindiText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            englishText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);

            hindiText.setBackgroundColor(Color.parseColor("#003400"));
            englishText.setBackgroundColor(Color.parseColor("#ffffff"));
            hindiText.setTextColor(Color.parseColor("#ffffff"));
            englishText.setTextColor(Color.parseColor("#003400"));
        } else {
            hindiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
            englishText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            hindiText.setBackgroundColor(Color.parseColor("#ffffff"));
            englishText.setBackgroundColor(Color.parseColor("#003400"));
            hindiText.setTextColor(Color.parseColor("#003400"));
            englishText.setTextColor(Color.parseColor("#ffffff"));
        }

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside an UpdateTask
        // instead of waiting behind it on AsyncTask's default serial executor.
        if (extras != null && extras.getString("isStarting") != null) {
            if (connectionDetector.isConnected()) {
                new LoadServiceInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(getApplicationContext(), "Internet not enabled,please check the setting", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Inflates the main menu; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * No items are handled here, so every selection goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
