package nic.hp.ipr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MainActivity with the "isStarting" extra, which runs the start load.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra("isStarting", "true"));
        // Finishing takes this screen off the back stack, so Back from MainActivity leaves the
        // app.
        finish();
    }
}
