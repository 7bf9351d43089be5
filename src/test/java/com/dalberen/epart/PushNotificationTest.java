/*
 * Feeds OneSignal notification events straight into the app's remote-notification handler, found
 * through the manifest meta-data, and checks what follows. In the background that means counters,
 * badge broadcasts, system notifications and their tap intents; in the foreground it means the
 * push dialog screen starts. Foreground is faked by setting the process list that Robolectric's
 * ActivityManager reports. Some tests then build PushReceiveActivity and ReportDetailActivity from
 * the captured intents and press dialog buttons, checking which screen each one opens. Each test
 * starts a local REST server and signs in, and addReport gives each pushed report a real ReportId.
 */
package com.dalberen.epart;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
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

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes handed to the handler the manifest registers, as OneSignal does, and the push dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Extra names for the push JSON: one for pushes carrying a report, one for pushes without.
     */
    private static final String REPORT_EXTRA = "com.dalberen.epart.push.notification.object";
    private static final String NO_REPORT_EXTRA = "com.dalberen.epart.push.notification.no.report.object";

    private RestServer server;
    private Application app;
    /**
     * Built once per test by reflection, from the class name in the manifest.
     */
    private OneSignal.OSRemoteNotificationReceivedHandler handler;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, TestSupport.MARIO, "password1");
        app = RuntimeEnvironment.getApplication();
        // One instance of the class named by the manifest meta-data, as OneSignal keeps one.
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        // The named class needs a public no-argument constructor.
        handler = (OneSignal.OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backgroundPushesCountBadgeAndNotify() throws Exception {
        // Background: pushes must become system notifications and a rising counter, not an
        // activity start.
        setForeground(false);
        ObjectNode report = newReport("Lampione spento in piazza");
        push("La segnalazione è stata approvata", reportData(report));

        // The counter is kept as a string in shared preferences; the badge broadcast carries the
        // same number.
        assertEquals("1", counter());
        assertEquals(1, lastBadge());
        Notification n = notification();
        assertEquals("La segnalazione è stata approvata", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent stands in for a tap; the started activity gets the report's
        // id and its JSON.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(report.get("ReportId").asInt(), tap.getIntExtra("ReportId", 0));
        assertEquals("Lampione spento in piazza", new JSONObject(tap.getStringExtra(REPORT_EXTRA)).getString("Title"));

        // A push without a report still counts, so the counter rises to 2.
        push("Nuova versione disponibile", plainData());

        assertEquals("2", counter());
        assertEquals(2, lastBadge());
        // notification() requires exactly one posted notification, so the second push must replace
        // the first.
        n = notification();
        assertEquals("Nuova versione disponibile", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra(REPORT_EXTRA));
    }

    @Test
    public void foregroundPushesOpenPushReceiveActivity() throws Exception {
        // Foreground: each push starts PushReceiveActivity instead of notifying.
        setForeground(true);
        ObjectNode report = newReport("Rifiuti abbandonati");
        push("Segnalazione presa in carico", reportData(report));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushReceiveActivity.class.getName(), started.getComponent().getClassName());
        // This extra wraps the report under "report" and the push text under "body".
        JSONObject json = new JSONObject(started.getStringExtra(REPORT_EXTRA));
        assertEquals(report.get("ReportId").asInt(), json.getJSONObject("report").getInt("ReportId"));
        assertEquals("Segnalazione presa in carico", json.getString("body"));

        push("Messaggio dal comune", plainData());

        started = shadowOf(app).getNextStartedActivity();
        assertFalse(started.hasExtra(REPORT_EXTRA));
        // A push without a report uses the other extra.
        assertEquals("Messaggio dal comune", new JSONObject(started.getStringExtra(NO_REPORT_EXTRA)).getString("body"));
        // In the foreground nothing is counted and nothing is notified.
        assertNull(counter());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    /** A later push never shows an earlier one's data: an unreadable report counts as a push without one. */
    @Test
    public void eachPushIsHandledOnItsOwn() throws Exception {
        setForeground(false);
        push("Segnalazione risolta", reportData(newReport("Buca in via Verdi")));
        // "report" holds a plain string, not an object, so this push counts as one without a
        // report.
        push("Aggiornamento", new JSONObject().put("report", "nessuno"));

        // Only the second push's notification remains, and its tap opens the main screen, not the
        // earlier report.
        assertEquals("Aggiornamento", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setForeground(true);
        push("Segnalazione risolta", reportData(newReport("Buca in via Neri")));
        // Takes the first push's start so the next read gets the second push's.
        shadowOf(app).getNextStartedActivity();
        push("Aggiornamento", new JSONObject().put("report", "nessuno"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertFalse(started.hasExtra(REPORT_EXTRA));
        assertTrue(started.hasExtra(NO_REPORT_EXTRA));

        // Data that fits neither form is ignored.
        push("Illeggibile", new JSONObject().put("alert", new JSONObject().put("x", 1)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void readOpensReportDetailWhichStoresAndShowsTheReport() throws Exception {
        setForeground(true);
        ObjectNode report = newReport("Semaforo guasto");
        // The state fields are added to the JSON sent with the push.
        report.put("CurrentState", "Approved").put("CurrentStateLabel", "Approvata");
        push("La segnalazione è stata approvata", reportData(report));
        PushReceiveActivity screen = Robolectric.buildActivity(PushReceiveActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La segnalazione è stata approvata", shadowOf(dialog).getMessage().toString());
        // OK closes the dialog screen and starts the report detail for the pushed id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent toDetail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        int id = report.get("ReportId").asInt();
        assertEquals(id, toDetail.getIntExtra("ReportId", 0));

        // Offline, so what the screen shows is the push's report, not a refresh from the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Opening the detail screen must store the pushed report, with its title and state label,
        // and show both.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, toDetail).setup().get();
        try (Cursor row = new DatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT Title, CurrentStateLabel FROM Report WHERE ReportId=?", new String[]{String.valueOf(id)})) {
            assertTrue(row.moveToFirst());
            assertEquals("Semaforo guasto", row.getString(0));
            assertEquals("Approvata", row.getString(1));
        }
        assertEquals("Semaforo guasto", ((TextView) detail.findViewById(R.id.object)).getText().toString());
        assertEquals("Approvata", ((TextView) detail.findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void cancelOnlyClosesAndPlainPushOkOpensMain() throws Exception {
        setForeground(true);
        push("Segnalazione respinta", reportData(newReport("Albero caduto")));
        PushReceiveActivity screen = Robolectric.buildActivity(PushReceiveActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Cancel closes the screen without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        push("Benvenuto in ePart", plainData());
        screen = Robolectric.buildActivity(PushReceiveActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Benvenuto in ePart", shadowOf(dialog).getMessage().toString());
        // OK on a push without a report opens the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push without a body still gets a notification; an unreadable or missing push extra still gets the dialog. */
    @Test
    public void unreadablePushesStillShow() throws Exception {
        setForeground(false);
        // A null body.
        push(null, plainData());
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Broken JSON in the report extra, then no extra at all: both get the generic title, and
        // OK opens the main screen.
        for (Intent intent : new Intent[]{new Intent(app, PushReceiveActivity.class).putExtra(REPORT_EXTRA, "{non json"),
                new Intent(app, PushReceiveActivity.class)}) {
            PushReceiveActivity screen = Robolectric.buildActivity(PushReceiveActivity.class, intent).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.new_notification), shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private void push(String body, JSONObject additionalData) {
        // Wraps the body and data in an OSNotification titled ePart and hands the event to the
        // handler on this thread.
        handler.remoteNotificationReceived(app, new OSNotificationReceivedEvent(new OSNotification("ePart", body, additionalData)));
    }

    private ObjectNode newReport(String title) {
        ObjectNode fields = new ObjectMapper().createObjectNode();
        fields.put("Title", title).put("Description", "Descrizione: " + title).put("CategoryId", 101)
                .put("Latitude", 44.49).put("Longitude", 11.33).put("Address", "Via Roma 1, Valleverde");
        return server.addReport("mario.rossi", fields);
    }

    private static JSONObject reportData(ObjectNode report) throws Exception {
        // Copies the Jackson node into org.json through its text, under "report".
        return new JSONObject().put("report", new JSONObject(report.toString()));
    }

    private static JSONObject plainData() throws Exception {
        // "alert" plus "badge" Increment: a push without a report.
        return new JSONObject().put("alert", "ePart").put("badge", "Increment");
    }

    /**
     * The ActivityManager lists only this process, as foreground or cached, so the app's
     * foreground check sees the state chosen here.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private String counter() {
        return app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE)
                .getString("com.dalberen.epart.notification.counter", null);
    }

    private int lastBadge() {
        // The last broadcast sent must be the badge update; -1 means the count extra is missing.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        return badge.getIntExtra("badge_count", -1);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Fails unless exactly one notification is posted.
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
