/*
 * Checks the app's entry point: the application object is MyApplication, and the package's launch
 * intent targets LoginActivity. The login screen built from that intent shows the e-mail hint and
 * the sign-in button text.
 */
package com.dalberen.epart;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dalberen.epart.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The manifest's launcher opens the login screen with its fields. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        // Resolved through the package manager, so the check covers the manifest's launcher entry
        // rather than a hand-made intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        EditText user = activity.findViewById(R.id.username);
        EditText pass = activity.findViewById(R.id.password);
        assertEquals(context.getString(R.string.prompt_email), user.getHint().toString());
        // The password field only has to exist, and its hint is not checked.
        assertNotNull(pass);
        Button login = activity.findViewById(R.id.btn_login);
        assertEquals(context.getString(R.string.action_sign_in), login.getText().toString());
    }
}
