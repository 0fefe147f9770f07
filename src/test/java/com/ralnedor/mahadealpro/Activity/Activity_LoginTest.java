/*
 * Runs Activity_Login under Robolectric against a local HTTP server from UserServiceStub, started
 * on the port of base_url before each test and stopped after it. Each test types credentials,
 * clicks the login button, pumps the main looper until the Retrofit callback has written the
 * message, then checks what SessionManager kept and what the screen shows, including a reopened
 * activity and the update dialog.
 */
package com.ralnedor.mahadealpro.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnedor.mahadealpro.R;
import com.ralnedor.mahadealpro.Session.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.UserServiceStub;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginTest {

    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        // The port is read from base_url so that the activity's requests reach this server;
        // base_url needs an explicit port, since Uri.getPort returns -1 otherwise.
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        server = UserServiceStub.start(Uri.parse(baseUrl).getPort());
    }

    @After
    public void stopStandIn() {
        // Stopping with no delay frees the port for the next test.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, so that Retrofit's callbacks arrive. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds: the sleep gives Retrofit's background
        // thread time, and idle runs the callback it posted to the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static TextView login(Activity_Login activity, String username, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        TextView message = activity.findViewById(R.id.tv_message);
        activity.findViewById(R.id.btn_login).performClick();
        // Any text ends the wait, so both the success and the failure reply finish it; this relies
        // on the message being empty before the click.
        waitFor(() -> message.getText().length() > 0);
        return message;
    }

    @Test
    public void loginKeepsTheUserAndShowsNameDateAndExpiry() throws Exception {
        Activity_Login activity = Robolectric.buildActivity(Activity_Login.class).setup().get();
        TextView message = login(activity, "ramesh", "ramesh@123");

        assertTrue(SessionManager.isLoggedIn(activity));
        assertEquals("REG1001", SessionManager.getUserId(activity));
        // The expected name and date come from the server's data for this user; that date being in
        // the past is what adds the expiry sentence.
        assertEquals("Welcome Ramesh Patil, valid up to 31/03/2024\nYour validity has expired", message.getText().toString());
        // A positive timestamp shows the date string was parsed at login.
        assertTrue(SessionManager.getValidityTimestamp(activity) > 0);

        // Opened again, the kept session shows the same line.
        Activity_Login reopened = Robolectric.buildActivity(Activity_Login.class).setup().get();
        // The second activity calls no login; showSession in onCreate rebuilds the line from the
        // kept session.
        assertEquals(message.getText().toString(), ((TextView) reopened.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void wrongPasswordKeepsNothingAndSaysLoginFailed() throws Exception {
        Activity_Login activity = Robolectric.buildActivity(Activity_Login.class).setup().get();
        TextView message = login(activity, "ramesh", "wrong");

        assertEquals(activity.getString(R.string.login_failed), message.getText().toString());
        assertFalse(SessionManager.isLoggedIn(activity));
    }

    @Test
    public void newerVersionShowsUpdateNotice() throws Exception {
        // Setup alone triggers checkForUpdate; the dialog appears only if the server's version is
        // above the installed version code.
        Robolectric.buildActivity(Activity_Login.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2 is out: please update from the store.", shadowOf(dialog).getMessage().toString());
    }
}
