/*
 * Drives the login screen under Robolectric against a local RestServer that each test starts in
 * setUp and stops in tearDown. The first test logs three accounts in turn, one of them twice.
 * After each login it checks the started main screen, the success toast, the stored profile and
 * access token in shared preferences, exactly one FirstAccess row for the user id, and a push tag
 * for that id. The second test checks when the login button is enabled. It then checks that a
 * wrong password leaves only the error dialog showing, with nothing stored or started, and that a
 * click with no network shows a toast.
 */
package com.dalberen.epart.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.TestSupport;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the login screen against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private RestServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Preferences file named after the package; the tests read the current.user.profile and
     * current.user.accesstoken keys from it.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE);
    }

    /**
     * Counts the FirstAccess rows for the user id through the app's own DatabaseHelper.
     * Try-with-resources closes the cursor, so calling this inside the loop opens no extra
     * cursors.
     */
    private int firstAccessRows(int userId) {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT * FROM FirstAccess WHERE userId=?", new String[]{String.valueOf(userId)})) {
            return c.getCount();
        }
    }

    /**
     * OneSignal.getTags answers through a callback, so the result is caught in an AtomicReference
     * that stays null until the callback runs, and the test waits until it is set.
     */
    private JSONObject tags() {
        AtomicReference<JSONObject> out = new AtomicReference<>();
        OneSignal.getTags(out::set);
        TestSupport.waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void twoUsersLogInAndOpenTheMainScreen() throws Exception {
        // Each row holds the email, the password and the numeric user id; the third row repeats
        // the first, so a second login of the same account must still leave one FirstAccess row.
        String[][] users = {{TestSupport.MARIO, "password1", "1"}, {TestSupport.GIULIA, "password2", "2"},
                {TestSupport.MARIO, "password1", "1"}};
        for (String[] u : users) {
            // Clearing the tag first means the later assertion can only pass if this login set it
            // again.
            OneSignal.deleteTag("userChannel_" + u[2]);
            LoginActivity activity = TestSupport.logIn(u[0], u[1]);
            // The activity finishes only after its network call, so waiting on isFinishing keeps
            // the next-started-activity check from running too early.
            TestSupport.waitFor(activity::isFinishing);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
            JSONObject profile = new JSONObject(prefs().getString("current.user.profile", null));
            assertEquals(u[0], profile.getString("email"));
            assertEquals(profile.getString("accessToken"), prefs().getString("current.user.accesstoken", null));
            assertEquals(1, firstAccessRows(Integer.parseInt(u[2])));
            assertEquals("true", tags().optString("userChannel_" + u[2]));
        }
    }

    @Test
    public void blankFieldWrongPasswordAndOffline() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = activity.findViewById(R.id.btn_login);
        // The button stays disabled until both fields hold text; a password of blanks counts as
        // empty, as the next steps show.
        assertFalse(button.isEnabled());
        ((EditText) activity.findViewById(R.id.username)).setText(TestSupport.MARIO);
        assertFalse(button.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("  ");
        assertFalse(button.isEnabled());
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        assertTrue(button.isEnabled());
        button.performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is passed over here to wait for the
        // error dialog instead.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.login_errors), shadowOf(dialog).getMessage().toString());
        // Every other dialog shown, the progress one included, must be dismissed by now.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertTrue(shown == dialog || !shown.isShowing());
        assertNull(prefs().getString("current.user.profile", null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app answers the click with a toast straight away, so it is
        // checked without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
