package am.app.busticks.activities;

import am.app.busticks.R;

import android.os.Bundle;
import android.view.View;

/**
 * Asks to confirm that the tickets go to a changed e-mail: confirm gives RESULT_OK, Back cancels.
 */
public class ConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        findViewById(R.id.label_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
