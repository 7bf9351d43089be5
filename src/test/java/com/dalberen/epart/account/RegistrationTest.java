/*
 * Tests registration, reached from the login screen's button, against a local RestServer. openForm
 * clicks the button and builds RegistrationActivity from the started intent. submit fills the six
 * fields in a fixed order, presses the button and waits for the first AlertDialog that is not a
 * progress dialog. One test registers a new account, confirms the success dialog and then logs in
 * with it. The other walks through each validation message and an email already in use; that case
 * leaves the form open and the existing account's password unchanged.
 */
package com.dalberen.epart.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.TestSupport;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.RegistrationActivity;
import com.dalberen.epart.server.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen's button, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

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

    private RegistrationActivity openForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_registration).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    /** Fills the form, presses the button and returns the message dialog that answers. */
    private AlertDialog submit(RegistrationActivity a, String... values) {
        // Field ids in the order the values are passed: name, surname, email, username, password,
        // repeated password. Passing fewer than six values throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.edit_name, R.id.edit_surname, R.id.edit_email, R.id.username, R.id.password, R.id.password_repeat};
        for (int i = 0; i < ids.length; i++)
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        // Resetting stops the wait below from returning a dialog left over from an earlier submit
        // on the same form.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btn_registration).performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is passed over to wait for the dialog
        // that carries the answer.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newUserRegistersThenLogsIn() {
        RegistrationActivity form = openForm();
        AlertDialog done = submit(form, "Luca", "Verdi", "luca.verdi@example.it", "luca.verdi", "segreta7", "segreta7");
        // A successful registration puts the registration_success string in the title and the
        // email in the message.
        assertEquals(context.getString(R.string.registration_success), shadowOf(done).getTitle().toString());
        assertTrue(message(done).contains("luca.verdi@example.it"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive click posted, so the form has finished by the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // The server now accepts the new credentials.
        LoginActivity login = TestSupport.logIn("luca.verdi@example.it", "segreta7");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE)
                .getString("current.user.profile", "").contains("\"email\":\"luca.verdi@example.it\""));
    }

    @Test
    public void eachFormMistakeGivesItsMessage() {
        RegistrationActivity form = openForm();
        // Messages for missing fields are the insert string, a space, and the field's name string.
        String insert = context.getString(R.string.insert) + " ";
        // A name of a single blank counts as missing.
        assertEquals(insert + context.getString(R.string.name),
                message(submit(form, " ", "Verdi", "luca.verdi@example.it", "luca", "segreta7", "segreta7")));
        assertEquals(insert + context.getString(R.string.username),
                message(submit(form, "Luca", "Verdi", "luca.verdi@example.it", "", "segreta7", "segreta7")));
        // An email with no part after the domain name is rejected.
        assertEquals(context.getString(R.string.insert_valid_email),
                message(submit(form, "Luca", "Verdi", "luca.verdi@example", "luca", "segreta7", "segreta7")));
        // The minimum-length message embeds 6 between its two strings; the five-character password
        // abc12 triggers it.
        assertEquals(context.getString(R.string.password_min) + " 6 " + context.getString(R.string.password_chars),
                message(submit(form, "Luca", "Verdi", "luca.verdi@example.it", "luca", "abc12", "abc12")));
        assertEquals(context.getString(R.string.password_errors),
                message(submit(form, "Luca", "Verdi", "luca.verdi@example.it", "luca", "segreta7", "segreta8")));
        // An email that already belongs to an account is refused with already_associated.
        AlertDialog taken = submit(form, "Mario", "Rossi", TestSupport.MARIO, "mario2", "segreta7", "segreta7");
        assertEquals(context.getString(R.string.already_associated), message(taken));
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(taken.isShowing());
        // Dismissing that dialog leaves the form open for another try.
        assertFalse(form.isFinishing());
        // authenticate returns null for the password just submitted, so the existing account was
        // not overwritten.
        assertNull(server.authenticate(TestSupport.MARIO, "segreta7"));
    }
}
