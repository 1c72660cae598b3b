package am.app.busticks.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen and finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
