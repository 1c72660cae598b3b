/*
 * Collects first name, last name, e-mail and phone, but requires only the e-mail, then posts them
 * to the API's sign-in call. A response with a user body stores that user through Preferences and
 * finishes with RESULT_OK. An empty body or a network failure shows a toast and leaves the screen
 * open for another try. The loading dialog covers the request from send to answer.
 */
package am.app.busticks.activities;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.client.ApiManager;
import am.app.busticks.models.User;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen. On success the user is stored and RESULT_OK goes back to the caller.
 */
public class WelcomeActivity extends BaseActivity {

    private EditText mInputFirstName, mInputLastName, mInputEmail, mInputPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mInputFirstName = findViewById(R.id.input_welcome_first_name);
        mInputLastName = findViewById(R.id.input_welcome_last_name);
        mInputEmail = findViewById(R.id.input_welcome_email);
        mInputPhone = findViewById(R.id.input_welcome_phone);
        findViewById(R.id.label_welcome_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Input that is blank after trimming counts as empty, so whitespace alone stops here with
        // a field error and nothing is sent.
        String email = mInputEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mInputEmail.setError(getString(R.string.email_required));
            return;
        }
        // The keys are the server's field names, and blank optional fields go as empty strings
        // rather than being left out.
        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", mInputFirstName.getText().toString().trim());
        params.put("lastname", mInputLastName.getText().toString().trim());
        params.put("email", email);
        params.put("phone", mInputPhone.getText().toString().trim());
        // The dialog is shown before enqueue and dismissed first thing in both callbacks, so it
        // closes however the call ends.
        showLoading();
        ApiManager.getApiClient(this).signIn(params).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                dissmissLoading();
                // Retrofit gives a null body for non-2xx responses, so a rejection by the server
                // also ends in the toast branch.
                if (response.body() != null) {
                    // The user is stored before finish so the caller can read it when it handles
                    // RESULT_OK.
                    Preferences.setUser(WelcomeActivity.this, response.body());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(WelcomeActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dissmissLoading();
                Toast.makeText(WelcomeActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
