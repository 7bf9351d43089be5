/*
 * Starts the REST server from a seed file, then lets Robolectric build and show the activity the
 * manifest marks as launcher. It walks the decor view's tree to print each visible text and draws
 * that view into a bitmap written as a PNG. The server is started before the activity so the calls
 * the app makes during setup can reach it, and the finally block stops it even if launching or
 * drawing throws.
 */
package com.dalberen.epart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberen.epart.server.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start runner (not a test): starts the REST server stand-in on 127.0.0.1:8089, launches the
 * manifest's launcher activity under Robolectric, the app's host here, prints the texts on screen
 * and saves a PNG of it to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RestServer server = RestServer.fromSeed("stubs/server/seed.json");
        server.start(8089);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent only names the component, so the class is loaded by that name and
            // checked to be an Activity before Robolectric builds it.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the decor view has been laid out and has a size.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            printTexts(screen);
            // ARGB_8888 keeps transparency; PNG is lossless, so the quality of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot saved to " + png);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead; when both text and hint are empty, nothing is
            // printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
