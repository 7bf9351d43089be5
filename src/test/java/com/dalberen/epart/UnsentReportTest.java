/*
 * Tests sending a report that exists only in the app's database, against a local REST server
 * started for each test. setUp logs the user in, writes a small JPEG to the app's files directory
 * and inserts two unsent rows: one pointing at that file, one with an empty picture URL. It then
 * waits for the report list to show them beside the server's reports. Each test opens a row
 * through the list, presses the action bar's save button, and checks the dialog, the ids and flags
 * in the database, and what the server received. A successful send replaces the local id, which is
 * below 1, with the server's id.
 */
package com.dalberen.epart;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.activity.ViewReportUnsendActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An unsent row left by an earlier version of the app, opened from My Reports and sent. */
@RunWith(RobolectricTestRunner.class)
public class UnsentReportTest {

    private RestServer server;
    private MainActivity main;
    private String photo;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        LoginActivity login = TestSupport.logIn(TestSupport.MARIO, "password1");
        // The login must finish before its started intent can open MainActivity.
        TestSupport.waitFor(login::isFinishing);

        // The file lives in the app's own files directory, so the app can read it back when
        // sending.
        File file = new File(login.getFilesDir(), "photo1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo = "file://" + file.getAbsolutePath();
        insertUnsent(-1, "Panchina rotta", photo);
        // An empty picture URL, so this row's first picture has no file.
        insertUnsent(-2, "Fontana guasta", "");

        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = main.findViewById(R.id.reportListView);
        // Six rows once the server's reports and both local rows are listed.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendPostsTheRowWhichTakesTheServerIdAndShowsSent() {
        // An unsent row opens the unsent-report screen, carrying its local id -1.
        Intent open = tap(main, "Panchina rotta");
        assertEquals(ViewReportUnsendActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(-1, open.getIntExtra("ReportId", 0));
        ViewReportUnsendActivity unsent = Robolectric.buildActivity(ViewReportUnsendActivity.class, open).setup().get();
        assertEquals("Panchina rotta", text(unsent, R.id.object));
        assertEquals("Via Po 7, Valleverde", text(unsent, R.id.address));
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.photo1).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) unsent.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude that insertUnsent stored as the text "44.47" comes back as the marker's
        // coordinate.
        assertEquals(44.47, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        unsent.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        // ProgressDialog is also an AlertDialog, so the wait skips it until the result dialog
        // replaces it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unsent.getString(R.string.report_send_succesfully), shadowOf(sent).getMessage().toString());
        // The stand-in numbers the new report after its three seed reports.
        assertEquals("4|1|Pending|In Approvazione", TestSupport.row("SELECT ReportId, isSend, CurrentState, CurrentStateLabel FROM Report WHERE Title=?", "Panchina rotta"));
        // Right after the send, the picture row keeps the local file URL under the new id.
        assertEquals(photo, TestSupport.row("SELECT imageSourceUrl FROM Pictures WHERE ReportId=?", "4"));
        // Only the sent row changes, and the other local row keeps id -2 and isSend 0.
        assertEquals("-2|0", TestSupport.row("SELECT ReportId, isSend FROM Report WHERE Title=?", "Fontana guasta"));

        // Confirming the dialog finishes the screen and starts MainActivity.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unsent.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(unsent).getNextStartedActivity()).setup().get();
        ListView list = again.findViewById(R.id.reportListView);
        // The reopened list refreshes from the server in the background, and the wait ends when
        // the stored row picks up the category name "Altro".
        TestSupport.waitFor(() -> "Altro".equals(TestSupport.row("SELECT CategoryName FROM Report JOIN Category USING (CategoryId) WHERE ReportId=?", "4")));
        // The refresh also swaps the local file URL for the server's image URL.
        assertTrue(TestSupport.row("SELECT imageSourceUrl FROM Pictures WHERE ReportId=?", "4").endsWith("/images/report4_1.jpg"));
        // The list shows the sent report at position 1.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Panchina rotta", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("In Approvazione", ((TextView) first.findViewById(R.id.state)).getText().toString());
        // Now that it is a server report, the same title opens ReportDetailActivity instead.
        assertEquals(ReportDetailActivity.class.getName(), tap(again, "Panchina rotta").getComponent().getClassName());
    }

    @Test
    public void sendUploadsALaterPictureWhenTheFirstHasNoFile() throws Exception {
        // A second picture row for report -2 points at the real file, behind the first row that
        // has an empty URL.
        ContentValues second = new ContentValues();
        second.put("ReportId", -2);
        second.put("imageSourceUrl", photo);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("Pictures", null, second);
        ViewReportUnsendActivity unsent = Robolectric.buildActivity(ViewReportUnsendActivity.class, tap(main, "Fontana guasta")).setup().get();
        // Two picture rows, so the second photo view is shown.
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.photo2).getVisibility());
        unsent.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(unsent.getString(R.string.report_send_succesfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row takes id 4, as in the first test, because each test's server starts from the
        // same seed.
        assertEquals("4|1", TestSupport.row("SELECT ReportId, isSend FROM Report WHERE Title=?", "Fontana guasta"));
        // The picture on disk reached the server as the report's first.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/images/report4_1.jpg").openConnection()).getResponseCode());
    }

    @Test
    public void offlineSendShowsNoConnectionAndSendsNothing() {
        ViewReportUnsendActivity unsent = Robolectric.buildActivity(ViewReportUnsendActivity.class, tap(main, "Panchina rotta")).setup().get();
        ConnectivityManager cm = unsent.getSystemService(ConnectivityManager.class);
        // The network is removed after the screen is built, so only the send finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        unsent.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        // Idling lets the posted dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unsent.getString(R.string.no_connection), shadowOf(dialog).getMessage().toString());
        // The row keeps its local id and isSend 0.
        assertEquals("-1|0", TestSupport.row("SELECT ReportId, isSend FROM Report WHERE Title=?", "Panchina rotta"));

        // Nothing reached the server: the next report it files is the first after its three seed reports.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog goes back to the report list.
        assertEquals(MainActivity.class.getName(), shadowOf(unsent).getNextStartedActivity().getComponent().getClassName());
        // Filing a report directly on the server gives id 4, which shows that the offline press
        // filed nothing.
        assertEquals(4, server.addReport("mario.rossi", new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode()).get("ReportId").asInt());
    }

    /** An unsent row as an earlier version of the app stored it: isSend 0, a local id below 1, no state. */
    private static void insertUnsent(int reportId, String title, String picture) {
        // Latitude and Longitude are stored as text, and the dates are Unix seconds. CurrentState
        // is left out.
        ContentValues report = new ContentValues();
        report.put("ReportId", reportId);
        report.put("isSend", 0);
        report.put("Title", title);
        report.put("Description", "Da sistemare: " + title);
        report.put("AuthorUsername", "mario.rossi");
        report.put("ShowAuthorInfo", 1);
        report.put("Latitude", "44.47");
        report.put("Longitude", "11.31");
        report.put("Address", "Via Po 7, Valleverde");
        report.put("CreationDate", 1730000000);
        report.put("AcceptPrivacy", 1);
        report.put("Geoformat", "WGS84_Decimal");
        report.put("LastUpdateDate", 1730000000);
        report.put("LastViewDate", 1730000000);
        // One Pictures row per report, and an empty URL still creates the row.
        ContentValues pictures = new ContentValues();
        pictures.put("ReportId", reportId);
        pictures.put("imageSourceUrl", picture);
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("Report", null, report);
        db.insert("Pictures", null, pictures);
    }

    /** Taps the list row with the title, once the tap guard's second has passed. */
    private static Intent tap(MainActivity activity, String title) {
        // Advancing the clock two seconds clears the tap guard before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.reportListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            TextView rowTitle = view.findViewById(R.id.title);
            // The loop does not stop, so every row with this title is clicked. Rows without a
            // title view are skipped.
            if (rowTitle != null && title.contentEquals(rowTitle.getText()))
                list.performItemClick(view, i, adapter.getItemId(i));
        }
        // Returns the activity intent the click started, or null if no row matched.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
