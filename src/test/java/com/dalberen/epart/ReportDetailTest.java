/*
 * Drives the report detail screen under Robolectric against a local REST server that is started
 * before each test and stopped after it. Setup files one report with two generated JPEG pictures
 * for the test user. Each test logs in through the real login screen, waits for the report list,
 * and opens ReportDetailActivity with the intent that a row tap or a push payload produces. The
 * tests check the screen's fields, state colour, pictures and map marker, the rows written to the
 * app's SQLite database, and the history screen opened from the action bar. The
 * ConnectivityManager shadow toggles the network to choose between the stored copy and a server
 * refresh.
 */
package com.dalberen.epart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.epart.activity.HistoricalActivity;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.activity.ViewDescriptionActivity;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.dto.Report;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Report detail and history, reached from My Reports after a login through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    /**
     * A new server for each test, so each test sees only the seed data plus what it adds itself.
     */
    private RestServer server;
    /**
     * The server's JSON node for the report filed in setUp. Tests read its ReportId and mutate it
     * to change what the server later returns.
     */
    private ObjectNode report;

    @Before
    public void setUp() throws Exception {
        // This must run before any activity is built, because the app's requests go to base_url's
        // port.
        server = TestSupport.startServer();
        // CreationDate and LastUpdateDate are Unix seconds, later passed to
        // ConvertFromUnixEpochToString to build the expected text.
        ObjectNode fields = new ObjectMapper().createObjectNode().put("Title", "Cassonetto rotto")
                .put("Description", "Coperchio divelto").put("CategoryId", 103).put("Latitude", 44.48)
                .put("Longitude", 11.33).put("Address", "Via Verdi 3, Valleverde").put("CreationDate", 1720000000)
                .put("LastUpdateDate", 1720000000);
        // Two pictures, so the detail screen is expected to show photo2 but hide photo3.
        fields.putArray("Pictures").add(jpeg()).add(jpeg());
        report = server.addReport("mario.rossi", fields);
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's server can bind it.
        server.stop();
    }

    @Test
    public void storedReportIsShownMarkedViewedAndReplacedByTheServerCopy() {
        MainActivity main = loginToMain();
        Intent open = tapReport(main, "Cassonetto rotto");
        // The active network is kept here so it can be restored after the offline half.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // Offline the stored copy is shown as it is.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built after the network is removed, so the activity finds no connection and shows the
        // stored row without a refresh.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        assertEquals("Cassonetto rotto", text(detail, R.id.object));
        assertEquals("Coperchio divelto", text(detail, R.id.description));
        // CategoryId 103 from setUp is expected to resolve through the stored category data to
        // this category, office and municipality.
        assertEquals("Rifiuti", text(detail, R.id.category));
        assertEquals("Servizi Ambientali", text(detail, R.id.office));
        assertEquals("COMUNE DI VALLEVERDE", text(detail, R.id.common));
        assertEquals("Via Verdi 3, Valleverde", text(detail, R.id.address));
        // setUp gave the report no CurrentState, so the pending label and colour are expected.
        assertState(detail, "In Approvazione", R.color.Pending);
        // Using the activity's own converter keeps the expected text free of any hard-coded format
        // or time zone.
        assertEquals(ReportDetailActivity.ConvertFromUnixEpochToString(1720000000), text(detail, R.id.date));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.photo2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.photo3).getVisibility());
        // Only one marker is expected, placed at the report's Latitude and Longitude.
        GoogleMap map = map(detail);
        assertEquals(1, map.getMarkers().size());
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(44.48, marker.latitude, 1e-9);
        assertEquals(11.33, marker.longitude, 1e-9);
        // Opening marks the report viewed. LastViewDate is stored one second past LastUpdateDate
        // (1720000000 becomes 1720000001), while the state stays Pending.
        assertEquals("Pending|1720000001", row("SELECT CurrentState, LastViewDate FROM Report WHERE ReportId=?"));

        // Online the server's newer copy replaces it on screen and in the database.
        report.put("CurrentState", "Approved").put("CurrentStateLabel", "Approvata").put("LastUpdateDate", 1720003600);
        ((ArrayNode) report.get("ActivityHistoryEntries")).addObject().put("ActivityHistoryEntryId", 500)
                .put("PublicNote", "Approvata dal comune").put("StateBefore", "Pending").put("StateAfter", "Approved")
                .put("StateAfterLabel", "Approvata").put("DriverFullName", "Servizi Ambientali")
                .put("ActivityDate", 1720003600).put("IsDriverRepoter", false);
        // Images with ids 901 and 902 are appended, reusing the first image's URLs so they resolve
        // on this server. With the images already there, the download is expected to give four
        // Pictures rows.
        ArrayNode images = (ArrayNode) report.get("Images");
        for (int id = 901; id <= 902; id++)
            images.addObject().put("ImageId", id).put("ThumbUrl", images.get(0).get("ThumbUrl").asText())
                    .put("SourceUrl", images.get(0).get("SourceUrl").asText());
        // Restoring the saved network lets the next activity refresh from the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        // A second activity from the same intent. Now online, it fetches the mutated report in the
        // background.
        ReportDetailActivity fresh = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        // The refresh result is posted to the main looper, so the test pumps the looper until the
        // state label changes.
        TestSupport.waitFor(() -> text(fresh, R.id.state).equals("Approvata"));
        assertState(fresh, "Approvata", R.color.Approved);
        assertEquals(ReportDetailActivity.ConvertFromUnixEpochToString(1720003600), text(fresh, R.id.last_update));
        // The newer LastUpdateDate 1720003600 replaces the stored one, and the view mark follows
        // it to 1720003601.
        assertEquals("Approved|1720003601", row("SELECT CurrentState, LastViewDate FROM Report WHERE ReportId=?"));
        // Rows are ordered newest first, so the first row is the entry appended above.
        assertEquals("Approvata dal comune", row("SELECT PublicNote FROM ActivityHistoryEntry WHERE ReportId=? ORDER BY ActivityDate DESC"));
        assertEquals("4", row("SELECT COUNT(*) FROM Pictures WHERE ReportId=?"));

        // Tapping the description opens the full text in its own screen, passed as the
        // "description" extra.
        fresh.findViewById(R.id.description).performClick();
        Intent description = shadowOf(fresh).getNextStartedActivity();
        assertEquals(ViewDescriptionActivity.class.getName(), description.getComponent().getClassName());
        assertEquals("Coperchio divelto", description.getStringExtra("description"));

        // The history icon opens the report's entries, newest first.
        fresh.getActionBar().getCustomView().findViewById(R.id.history).performClick();
        // The click started HistoricalActivity, and its intent is replayed here to build that
        // screen.
        Intent historyIntent = shadowOf(fresh).getNextStartedActivity();
        assertEquals(HistoricalActivity.class.getName(), historyIntent.getComponent().getClassName());
        HistoricalActivity history = Robolectric.buildActivity(HistoricalActivity.class, historyIntent).setup().get();
        ListView list = history.findViewById(R.id.list);
        // Two entries: the one appended above and the older "Segnalazione ricevuta" entry checked
        // below.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Approvata", ((TextView) newest.findViewById(R.id.state)).getText().toString());
        assertEquals("Approvata dal comune", ((TextView) newest.findViewById(R.id.note)).getText().toString());
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("Segnalazione ricevuta", ((TextView) oldest.findViewById(R.id.note)).getText().toString());
        // The oldest entry's driver line shows the citizen string rather than a driver name.
        assertEquals(history.getString(R.string.citizen), ((TextView) oldest.findViewById(R.id.driver_operator)).getText().toString());
    }

    @Test
    public void pushedReportNotStoredYetIsStoredThenShown() throws Exception {
        loginToMain();
        // Filed only on the server after login, so the app's database has no row for it yet, as
        // the next line checks.
        ObjectNode pushed = server.addReport("mario.rossi", new ObjectMapper().createObjectNode().put("Title", "Semaforo spento")
                .put("Description", "Incrocio senza semaforo").put("CategoryId", 104).put("Latitude", 44.50)
                .put("Longitude", 11.30).put("Address", "Piazza Grande, Valleverde"));
        assertNull(TestSupport.row("SELECT Title FROM Report WHERE ReportId=?", pushed.get("ReportId").asInt()));
        // Round-tripping through the Report DTO and PushReceiveActivity.ObjectToString gives the
        // extra in the format the push path uses.
        Report data = new ObjectMapper().readValue(pushed.toString(), Report.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class)
                .putExtra("ReportId", data.getReportId())
                .putExtra("com.dalberen.epart.push.notification.object", PushReceiveActivity.ObjectToString(data));

        // Opening with the payload is expected to store the report before showing it.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        assertEquals("Semaforo spento", text(detail, R.id.object));
        assertEquals("Segnaletica", text(detail, R.id.category));
        assertEquals("Polizia Municipale", text(detail, R.id.office));
        assertState(detail, "In Approvazione", R.color.Pending);
        // The pushed report has no pictures, so the picture strip is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.horizontal_scroll).getVisibility());
        // isSend 1 marks it as a server report, and the join proves that CategoryId 104 found its
        // category.
        assertEquals("Semaforo spento|1|Segnaletica", TestSupport.row("SELECT Title, isSend, CategoryName FROM Report"
                + " JOIN Category USING (CategoryId) WHERE ReportId=?", data.getReportId()));
        assertEquals("Segnalazione ricevuta", TestSupport.row("SELECT PublicNote FROM ActivityHistoryEntry WHERE ReportId=?", data.getReportId()));

        // A payload that cannot be read stores nothing; the stored report is shown.
        intent.putExtra("com.dalberen.epart.push.notification.object", "{non json");
        // The title still comes from the row that the first launch wrote.
        assertEquals("Semaforo spento", text(Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get(), R.id.object));
    }

    @Test
    public void historyOfAReportWithoutEntriesIsEmpty() {
        ((ArrayNode) report.get("ActivityHistoryEntries")).removeAll();
        // Entries are cleared on the server's node before login, so the report downloaded with the
        // list carries none.
        MainActivity main = loginToMain();
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, tapReport(main, "Cassonetto rotto")).setup().get();
        detail.getActionBar().getCustomView().findViewById(R.id.history).performClick();
        HistoricalActivity history = Robolectric.buildActivity(HistoricalActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
    }

    /**
     * Logs in with the real screen and waits for the login activity to finish before replaying the
     * intent it started.
     */
    private MainActivity loginToMain() {
        LoginActivity login = TestSupport.logIn(TestSupport.MARIO, "password1");
        TestSupport.waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = main.findViewById(R.id.reportListView);
        // The list holds five rows only once the report list has loaded from the server.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        return main;
    }

    /** Taps the list row with the title, once the tap guard's second has passed. */
    private Intent tapReport(MainActivity main, String title) {
        // Advancing the main looper clock by two seconds clears the one-second tap guard. A
        // shorter step would drop the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ListView list = main.findViewById(R.id.reportListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            TextView rowTitle = view.findViewById(R.id.title);
            // The null check skips list rows that have no title view. The loop does not stop, so
            // every row with this title gets clicked.
            if (rowTitle != null && title.contentEquals(rowTitle.getText()))
                list.performItemClick(view, i, adapter.getItemId(i));
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry the server id of the report filed in setUp.
        assertEquals(report.get("ReportId").asInt(), intent.getIntExtra("ReportId", 0));
        return intent;
    }

    /**
     * Binds the setUp report's id as the query's only argument.
     */
    private String row(String sql) {
        return TestSupport.row(sql, report.get("ReportId").asInt());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The colour resource is resolved through the activity's resources, so the check compares real
     * ARGB values.
     */
    private static void assertState(android.app.Activity activity, String label, int color) {
        TextView state = activity.findViewById(R.id.state);
        assertEquals(label, state.getText().toString());
        assertEquals(activity.getResources().getColor(color), state.getCurrentTextColor());
    }

    private static GoogleMap map(ReportDetailActivity activity) {
        // A one-slot array lets the lambda store the map. getMapAsync delivers the map through the
        // main looper, hence the idle before reading it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * An 8x8 red bitmap, compressed to JPEG at quality 90 and Base64-encoded without line breaks
     * so it fits in a JSON string.
     */
    private static String jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
