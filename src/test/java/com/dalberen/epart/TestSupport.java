package com.dalberen.epart;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.dto.LoginResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        return server;
    }

    /** Stores profile and token as LoginActivity does after a good login. */
    public static ObjectNode signIn(RestServer server, String email, String password) throws Exception {
        ObjectNode profile = server.authenticate(email, password);
        LoginResponse response = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .readValue(profile.toString(), LoginResponse.class);
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE).edit();
        editor.putString("current.user.profile", LoginActivity.ObjectToString(response));
        editor.putString("current.user.accesstoken", profile.get("AccessToken").asText());
        editor.commit();
        return profile;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
