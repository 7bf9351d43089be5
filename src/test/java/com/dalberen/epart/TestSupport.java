package com.dalberen.epart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the REST server stand-in on base_url's port, a signed-in user, and waiting for background work. */
public final class TestSupport {

    public static final String MARIO = "mario.rossi@example.it";
    public static final String GIULIA = "giulia.bianchi@example.it";

    private TestSupport() {
    }

    public static RestServer startServer() throws Exception {
        RestServer server = RestServer.fromSeed("stubs/server/seed.json");
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Listens on base_url's port so the app's requests reach this server; base_url needs an
        // explicit port, or getPort gives -1.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        return server;
    }

    /** Stores profile and token as LoginActivity does after a good login. */
    public static ObjectNode signIn(RestServer server, String email, String password) throws Exception {
        ObjectNode profile = server.authenticate(email, password);
        // The profile has more fields than LoginResponse, and those fields are read directly, as
        // the login screen stores them.
        LoginResponse response = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .readValue(profile.toString(), LoginResponse.class);
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE).edit();
        editor.putString("current.user.profile", LoginActivity.ObjectToString(response));
        editor.putString("current.user.accesstoken", profile.get("AccessToken").asText());
        // commit writes synchronously, so the values are in place when the caller starts an
        // activity.
        editor.commit();
        return profile;
    }

    /** Types e-mail and password on a new login screen and presses its button. */
    public static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The first row of a query on the app's database, its columns joined by "|"; null when there is none. */
    public static String row(String sql, Object arg) {
        // Each argument is bound as text; comparisons with numeric id columns depend on SQLite
        // converting it.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, new String[]{String.valueOf(arg)})) {
            // No row gives null, which tests assert with assertNull.
            if (!c.moveToFirst())
                return null;
            List<String> values = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++)
                values.add(c.getString(i));
            return String.join("|", values);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 second wall-clock deadline, not looper time, since background threads run in real
        // time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            // Idle runs results already posted; the short sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
