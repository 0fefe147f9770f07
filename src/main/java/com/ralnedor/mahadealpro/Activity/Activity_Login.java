/*
 * Shows a login form, sends the typed username and password to the web service through Retrofit,
 * and on a reply carrying a registration id stores the session with SessionManager and shows a
 * welcome line, adding an expiry notice when SessionManager reports the validity as passed. On
 * creation a kept session is shown at once, and the installed version code is sent to the service;
 * a higher version in the reply opens an update dialog. Retrofit callbacks are posted to the main
 * looper, so they can update views directly.
 */
package com.ralnedor.mahadealpro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnedor.mahadealpro.Pojo.Pojo_AppDetails;
import com.ralnedor.mahadealpro.Pojo.Pojo_User;
import com.ralnedor.mahadealpro.R;
import com.ralnedor.mahadealpro.Services.UserServices;
import com.ralnedor.mahadealpro.Session.SessionManager;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login screen: signs the user in through UserServices, keeps the session and checks for app updates.
 */
public class Activity_Login extends Activity {

    private static final String TAG = "Activity_Login";

    /**
     * The view fields are assigned in onCreate, and userServices is assigned there too; login and
     * checkForUpdate use it, so neither may run before onCreate has built it.
     */
    private EditText etUsername;
    private EditText etPassword;
    private TextView tvMessage;
    private UserServices userServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        tvMessage = findViewById(R.id.tv_message);
        // The listener is set before userServices exists, but clicks are only handled after
        // onCreate returns, by which time it is built.
        findViewById(R.id.btn_login).setOnClickListener(v -> login());

        // The executor posts each onResponse and onFailure to the main looper, which setText and
        // AlertDialog need; the tests pump that looper to receive them.
        userServices = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(UserServices.class);

        // A kept session is shown without any network call, and the update check runs whether or
        // not anyone is logged in.
        if (SessionManager.isLoggedIn(this)) {
            showSession();
        }
        checkForUpdate();
    }

    private void login() {
        // Only the username is trimmed, so spaces around the password are sent as typed.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        userServices.login(username, password).enqueue(new Callback<Pojo_User>() {
            @Override
            public void onResponse(Call<Pojo_User> call, Response<Pojo_User> response) {
                Pojo_User user = response.body();
                // Retrofit gives a null body for a non-2xx reply, and a reply such as {} has no
                // RegId; both count as a failed login and nothing is saved.
                if (user == null || user.getRegId() == null) {
                    tvMessage.setText(R.string.login_failed);
                    return;
                }
                // An unparsable validity string gives null, which is stored as timestamp 0, so
                // later expiry checks fall back to the string.
                Calendar validity = SessionManager.parseCalendarDate(user.getPinValidUpTo());
                SessionManager.saveLoginSession(Activity_Login.this, user.getRegId(), user.getPersonName(),
                        user.getPinValidUpTo(), validity != null ? validity.getTimeInMillis() : 0);
                // The line is built from what SessionManager stored, not from the reply object.
                showSession();
            }

            @Override
            public void onFailure(Call<Pojo_User> call, Throwable t) {
                // Network or conversion errors land here; the kept session, if any, is left
                // untouched.
                Log.e(TAG, "Login request failed: " + t.getMessage());
                tvMessage.setText(R.string.login_failed);
            }
        });
    }

    private void showSession() {
        // The format takes the name and the formatted date, giving for example "Welcome Ramesh
        // Patil, valid up to 31/03/2024".
        String line = getString(R.string.session_line, SessionManager.getUserName(this),
                SessionManager.getFormattedValidityDate(this));
        if (SessionManager.isValidityExpired(this)) {
            line += "\n" + getString(R.string.validity_expired);
        }
        tvMessage.setText(line);
    }

    private void checkForUpdate() {
        // Final so that the anonymous callback below can capture it.
        final int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without a version code the update check is skipped silently.
            return;
        }
        userServices.getAppDetails(versionCode).enqueue(new Callback<Pojo_AppDetails>() {
            @Override
            public void onResponse(Call<Pojo_AppDetails> call, Response<Pojo_AppDetails> response) {
                Pojo_AppDetails details = response.body();
                // Only a strictly newer version opens the dialog, and none is opened on an
                // activity that is closing.
                if (details != null && details.getVersionCode() > versionCode && !isFinishing()) {
                    new AlertDialog.Builder(Activity_Login.this)
                            .setTitle(R.string.update_available)
                            .setMessage(details.getVersionDetails())
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<Pojo_AppDetails> call, Throwable t) {
                // Failures are only logged; the user sees nothing.
                Log.w(TAG, "Update check failed: " + t.getMessage());
            }
        });
    }
}
