/*
 * Exercises the new-report flow from start to finish under Robolectric. It covers opening the form
 * from the main screen through the location permission and a fix, the category lookup, typing,
 * adding photos from camera and gallery, sending to a local RestServer, storing in the app
 * database, and listing. A Geocoder shadow returns whatever addresses lookupAnswers sets, and a
 * Gallery provider registered under the MediaStore authority serves image files kept by id in its
 * cache folder. setUp signs in to get the access token that serverNewest uses to read back what
 * the server stored, and it empties FileProvider's static root cache. Other tests cover offline
 * and failing sends, lookups that give no categories, restoring the form from DescriptionActivity,
 * and the photo viewer.
 */
package com.dalberen.epart.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.*;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.TestSupport;
import com.dalberen.epart.activity.*;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** New report, description round trip and photo viewer, against the REST server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewReportTest.ShadowAddressLookup.class)
public class NewReportTest {

    /** The device's reverse geocoder: answers the address set here (none by default). */
    @Implements(Geocoder.class)
    public static class ShadowAddressLookup {
        /**
         * Static so the shadow instance Robolectric creates sees what a test sets; setUp replaces
         * it with an empty list so no address carries over between tests.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /** The device's gallery (MediaStore): images kept as files named by id. */
    public static class Gallery extends ContentProvider {
        /**
         * Set in onCreate to the provider's cache folder; image ids are file names inside it.
         */
        File dir;
        /**
         * Id that insert hands out next, starting at 1000 and rising by one per insert.
         */
        int next = 1000;

        @Override public boolean onCreate() {
            dir = getContext().getCacheDir();
            return true;
        }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // A selection argument wins; otherwise the id is the last URI segment, so
            // .../images/media/77 gives 77.
            String id = args != null ? args[0] : uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // One row holding the id and the absolute path of its file, whether or not that file
            // exists.
            cursor.addRow(new Object[]{id, new File(dir, id).getAbsolutePath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Only appends a fresh id to the URI; no file exists for it until someone writes one under
         * that name.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, String.valueOf(next++)); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file named by the last path segment in the caller's mode, so reading id 77
            // reads the file 77 a test wrote.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * The address the app builds from the two lines lookupAnswers sets, joined by a comma and a
     * space.
     */
    private static final String VALLEVERDE_ADDRESS = "Via Garibaldi 12, Valleverde";
    private final Context app = RuntimeEnvironment.getApplication();
    private RestServer server;
    private String token;
    private Gallery gallery;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Signs in directly against the server and keeps the AccessToken field of the answer for
        // serverNewest.
        token = TestSupport.signIn(server, TestSupport.MARIO, "password1").get("AccessToken").asText();
        // The gallery provider the device has.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShadowAddressLookup.addresses = new ArrayList<>();
        // FileProvider keeps its roots in a static map; each test has another files folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access is forced before the map is read and cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportFromMyReportsIsSentStoredAndListed() throws Exception {
        // Built without an intent; the report button on this screen leads to the form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View report = main.findViewById(R.id.report);
        clickAfterDebounce(report);
        // Without the location permission the click asks for it, with fine location as the second
        // permission requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the click shows the use-location dialog and starts nothing.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        clickAfterDebounce(report);
        assertEquals("Per continuare è necessario utilizzare la posizione",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A last known network fix lets the form open at once, without waiting for an update.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(44.4952, 11.3421));
        lookupAnswers("Via Garibaldi 12", "Valleverde");
        clickAfterDebounce(report);
        ReportActivity form = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner categories = waitForCategories(form);
        // The fragment receives the geocoder's two lines joined into one address.
        assertEquals(VALLEVERDE_ADDRESS, args(form).getString("address"));
        // For this position the server gives four categories, and the first is selected.
        assertEquals(4, categories.getCount());
        assertEquals("Strade e marciapiedi", categories.getSelectedItem().toString());

        View send = form.findViewById(R.id.send);
        // Send stays unclickable until both the subject and the description hold text.
        assertFalse(send.isClickable());
        type(form, R.id.object, "Buca in piazza");
        assertFalse(send.isClickable());
        type(form, R.id.description, "Buca profonda davanti alla fontana");
        assertTrue(send.isClickable());
        // Position 2 is posted below as CategoryId 103.
        categories.setSelection(2);
        // Runs the selection callback on the main looper before photos are added.
        shadowOf(Looper.getMainLooper()).idle();

        addCameraPhoto(form, R.id.photo1);
        addGalleryPhoto(form, R.id.photo2);
        // With two photos added, the third slot becomes visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.photo3).getVisibility());

        send.performClick();
        AlertDialog done = waitForDialog(form.getString(R.string.report_send_succesfully));

        JsonNode posted = serverNewest();
        assertEquals("Buca in piazza", posted.get("Title").asText());
        assertEquals("Buca profonda davanti alla fontana", posted.get("Description").asText());
        assertEquals(103, posted.get("Category").get("CategoryId").asInt());
        assertEquals(44.4952, posted.get("Latitude").asDouble(), 1e-9);
        assertEquals(VALLEVERDE_ADDRESS, posted.get("Address").asText());
        assertTrue(posted.get("ShowAuthorInfo").asBoolean());
        assertEquals(2, posted.get("Images").size());
        // The local copy is marked as sent (isSend 1) with the Pending state.
        try (Cursor row = db("SELECT isSend, CurrentState FROM Report WHERE ReportId=?", posted.get("ReportId").asText())) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals("Pending", row.getString(1));
        }
        try (Cursor pictures = db("SELECT imageSourceUrl FROM Pictures WHERE ReportId=?", posted.get("ReportId").asText())) {
            assertEquals(2, pictures.getCount());
        }

        // Confirming the success dialog finishes both the form and the old main screen, and starts
        // a new MainActivity.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the list of the new main screen shows the report just sent.
        TestSupport.waitFor(() -> listedTitles(again).contains("Buca in piazza"));
        assertFalse(listedTitles(again).contains("Rifiuti abbandonati"));
    }

    @Test
    public void photosAddViewAndClearKeepSlotsInOrder() throws Exception {
        ReportActivity form = openForm(44.4952, 11.3421);
        waitForCategories(form);
        addCameraPhoto(form, R.id.photo1);
        String galleryCopy = addGalleryPhoto(form, R.id.photo2);

        // Tapping a filled slot opens a dialog: item 2 opens the viewer on the slot's stored file,
        // and item 3 clears the slot.
        view(form, R.id.photo2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the app's copy stored under FILE_2, not the gallery URI.
        assertEquals(galleryCopy, viewer.getStringExtra("photo"));

        // Clearing slot 1 moves the second photo down, so slot 2 shows the add-photo image again
        // and slot 3 is hidden.
        view(form, R.id.photo1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(R.mipmap.add_photo, shadowOf(this.<ImageView>view(form, R.id.photo2).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, form.findViewById(R.id.photo3).getVisibility());

        type(form, R.id.object, "Rifiuti");
        type(form, R.id.description, "Sacchi abbandonati");
        form.findViewById(R.id.send).performClick();
        waitForDialog(form.getString(R.string.report_send_succesfully));
        // Only the gallery photo is left, stored as the single picture with its copy path.
        try (Cursor pictures = db("SELECT imageSourceUrl FROM Pictures", null)) {
            assertEquals(1, pictures.getCount());
            pictures.moveToFirst();
            assertEquals(galleryCopy, pictures.getString(0));
        }
        assertEquals(1, serverNewest().get("Images").size());
    }

    @Test
    public void outsideAreasDefaultCategoriesAndNoAddress_offlineSendRefused() throws Exception {
        // This position gets the single default category and no geocoder address.
        ReportActivity form = openForm(41.9, 15.5);
        Spinner categories = waitForCategories(form);
        assertEquals(1, categories.getCount());
        assertEquals("Segnalazione generica", categories.getSelectedItem().toString());
        // When no address is found, the fragment gets the impossible_retrieve_address string as
        // its address.
        assertEquals(form.getString(R.string.impossible_retrieve_address), args(form).getString("address"));
        // The harmless mistake: a subject of blanks counts as none.
        type(form, R.id.object, "   ");
        type(form, R.id.description, "Frana sulla provinciale");
        assertFalse(form.findViewById(R.id.send).isClickable());
        type(form, R.id.object, "Frana");
        assertTrue(form.findViewById(R.id.send).isClickable());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.send).performClick();
        // Offline, send only shows a toast.
        assertEquals(form.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        form.findViewById(R.id.send).performClick();
        waitForDialog(form.getString(R.string.report_send_succesfully));
        JsonNode posted = serverNewest();
        // The default category is posted with id 901 and the default organization.
        assertEquals(901, posted.get("Category").get("CategoryId").asInt());
        assertEquals("epartdefaultorganization", posted.get("Organization").get("OrganizationName").asText());
    }

    @Test
    public void withoutFixWaitsForOneUpdateAndKeepsWhatWasTyped() {
        // Only GPS is enabled and there is no last known fix, so the form opens without a
        // position.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReportActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        waitForCategories(form);
        type(form, R.id.object, "Albero caduto");
        type(form, R.id.description, "Blocca la strada");
        this.<Switch>view(form, R.id.onoff).setChecked(true);
        form.findViewById(R.id.send).performClick();
        // Sending before any fix shows wait_position instead of sending.
        assertEquals(form.getString(R.string.wait_position), ShadowToast.getTextOfLatestToast());

        // One location update supplies the position; three categories are loaded for it, while the
        // typed fields and the switch keep their values.
        shadowOf(lm).simulateLocation(fix(45.47, 9.19));
        TestSupport.waitFor(() -> ((Spinner) form.findViewById(R.id.categories_spinner)).getCount() == 3);
        // The latitude reaches the fragment's arguments as a string.
        assertEquals("45.47", args(form).getString("latitude"));
        assertEquals("Strade", ((Spinner) form.findViewById(R.id.categories_spinner)).getSelectedItem().toString());
        assertEquals("Albero caduto", text(form, R.id.object));
        assertEquals("Blocca la strada", text(form, R.id.description));
        assertTrue(this.<Switch>view(form, R.id.onoff).isChecked());
        assertTrue(form.findViewById(R.id.send).isClickable());
    }

    @Test
    public void failedCallsGiveOtherAndNotSent() throws Exception {
        // With the server stopped every call fails: the category lookup falls back to a single
        // other entry, and the send fails.
        server.stop();
        ReportActivity form = openForm(44.4952, 11.3421);
        Spinner categories = waitForCategories(form);
        assertEquals(1, categories.getCount());
        assertEquals(form.getString(R.string.other), categories.getSelectedItem().toString());
        type(form, R.id.object, "Buca");
        type(form, R.id.description, "Profonda");
        form.findViewById(R.id.send).performClick();
        AlertDialog notSent = waitForDialog(form.getString(R.string.report_not_send));
        // The form stays until the user has read the message.
        assertFalse(form.isFinishing());
        notSent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming returns to a new MainActivity, and nothing was stored in the local database.
        assertTrue(form.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        try (Cursor rows = db("SELECT * FROM Report", null)) {
            assertEquals(0, rows.getCount());
        }
        // A fresh server is started so that tearDown has one to stop.
        server = TestSupport.startServer();
    }

    @Test
    public void lookupWithoutCategoriesOrFailingOnAShownFormGivesOther() throws Exception {
        // The shared server is stopped so the HttpServer below can take its port.
        server.stop();
        // Categories missing, an empty list, and an answer that is no JSON, each given once the form is shown.
        for (String answer : new String[]{"{\"Code\":1,\"Name\":\"comunevalleverde\"}", "{\"Code\":0,\"Categories\":[]}", "guasto"}) {
            CountDownLatch shown = new CountDownLatch(1);
            // Listens on the port of base_url so the app's calls reach it; each loop iteration
            // binds again after the previous server is stopped.
            HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.base_url)).getPort()), 0);
            lookup.createContext("/", exchange -> {
                try {
                    // Holds the answer until the form is shown, so the answer reaches a form
                    // already on screen.
                    shown.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The declared length is the string's length, which equals the bytes written for
                // these ASCII answers.
                exchange.sendResponseHeaders(200, answer.length());
                exchange.getResponseBody().write(answer.getBytes());
                exchange.close();
            });
            lookup.start();
            try {
                ReportActivity form = openForm(44.4952, 11.3421);
                shown.countDown();
                // No dialog still showing means the answer has been handled.
                TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
                Spinner categories = waitForCategories(form);
                assertEquals(1, categories.getCount());
                assertEquals(form.getString(R.string.other), categories.getSelectedItem().toString());
            } finally {
                // stop(0) frees the port at once for the next iteration or for the restarted
                // server.
                lookup.stop(0);
            }
        }
        // Restarted so that tearDown has a server to stop.
        server = TestSupport.startServer();
    }

    @Test
    public void galleryPhotoReachesAFormNotLaidOutAgainYet() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(44.4952, 11.3421));
        // Android hands the picked image to a form it has created again, before laying it out.
        ReportActivity form = Robolectric.buildActivity(ReportActivity.class).create().start().get();
        waitForCategories(form);
        try (OutputStream out = new FileOutputStream(new File(gallery.dir, "77"))) {
            out.write(jpeg(48, 64));
        }
        // A width of 0 shows the form has not been laid out yet.
        assertEquals(0, form.findViewById(R.id.photo1).getWidth());
        // The result goes straight to the fragment in content_frame, with request code 2 and the
        // gallery URI of id 77.
        form.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/77")));
        SharedPreferences prefs = app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE);
        // Passes once the photo has been processed and its copy path stored under FILE_1.
        TestSupport.waitFor(() -> prefs.getString("FILE_1", null) != null);
    }

    @Test
    public void sentWithoutAStoredProfileIsStoredToo() throws Exception {
        // The profile is removed before the form opens, and the report must still be stored
        // locally after sending.
        app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE).edit().remove("current.user.profile").commit();
        ReportActivity form = openForm(44.4952, 11.3421);
        waitForCategories(form);
        type(form, R.id.object, "Lampione spento");
        type(form, R.id.description, "Via buia");
        form.findViewById(R.id.send).performClick();
        waitForDialog(form.getString(R.string.report_send_succesfully));
        // Expected as isSend and CurrentState joined by '|'.
        assertEquals("1|Pending", TestSupport.row("SELECT isSend, CurrentState FROM Report WHERE Title=?", "Lampione spento"));
    }

    @Test
    public void descriptionSaveAndBackRestoreTheForm() throws Exception {
        // Two small JPEGs of different widths, so each slot's restored image can be told apart.
        String photo1 = Base64.encodeToString(jpeg(30, 20), Base64.DEFAULT), photo2 = Base64.encodeToString(jpeg(20, 30), Base64.DEFAULT);
        // Photos handed back to the form are kept in preferences as a FILE_n path and BASE64_n
        // data.
        app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE).edit()
                .putString("FILE_1", "file:///data/imageDir/1.jpg").putString("BASE64_1", photo1)
                .putString("FILE_2", "file:///data/imageDir/2.jpg").putString("BASE64_2", photo2).commit();
        // Extras the description screen receives: description, subject, showInfo 0, two photos,
        // and a custom marker position and address.
        Intent extras = new Intent(app, DescriptionActivity.class)
                .putExtra("description", "Vecchio testo").putExtra("subject", "Cestino rotto").putExtra("showInfo", 0)
                .putExtra("number_photo", 2).putExtra("isCustomPositionAllowed", true)
                .putExtra("markerLatitude", 45.47).putExtra("markerLongitude", 9.19).putExtra("customAddress", "Piazza Duomo 3, Montebello");

        DescriptionActivity back = Robolectric.buildActivity(DescriptionActivity.class, extras).setup().get();
        assertEquals("Vecchio testo", text(back, R.id.description));
        type(back, R.id.description, "Scartato");
        // Back discards the edit and passes the old description on.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals("Vecchio testo", shadowOf(back).getNextStartedActivity().getStringExtra("description"));

        DescriptionActivity edit = Robolectric.buildActivity(DescriptionActivity.class, extras).setup().get();
        type(edit, R.id.description, "Cestino divelto dal vento");
        // Save starts ReportActivity again, carrying the edited text and the other extras.
        edit.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        Intent saved = shadowOf(edit).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), saved.getComponent().getClassName());

        ReportActivity form = Robolectric.buildActivity(ReportActivity.class, saved).setup().get();
        Spinner categories = waitForCategories(form);
        assertEquals("Strade", categories.getSelectedItem().toString());
        assertEquals("Cestino rotto", text(form, R.id.object));
        assertEquals("Cestino divelto dal vento", text(form, R.id.description));
        // The switch comes back checked, and the post below carries ShowAuthorInfo false.
        assertTrue(this.<Switch>view(form, R.id.onoff).isChecked());
        // Widths 30 and 20 identify the images decoded from BASE64_1 and BASE64_2.
        assertEquals(30, ((android.graphics.drawable.BitmapDrawable) this.<ImageView>view(form, R.id.photo1).getDrawable()).getBitmap().getWidth());
        assertEquals(20, ((android.graphics.drawable.BitmapDrawable) this.<ImageView>view(form, R.id.photo2).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, form.findViewById(R.id.photo3).getVisibility());
        assertTrue(form.findViewById(R.id.send).isClickable());

        form.findViewById(R.id.send).performClick();
        waitForDialog(form.getString(R.string.report_send_succesfully));
        JsonNode posted = serverNewest();
        // The custom address and marker latitude are posted instead of a GPS fix.
        assertEquals("Piazza Duomo 3, Montebello", posted.get("Address").asText());
        assertEquals(45.47, posted.get("Latitude").asDouble(), 1e-9);
        assertFalse(posted.get("ShowAuthorInfo").asBoolean());
        assertEquals(2, posted.get("Images").size());
    }

    @Test
    public void viewerShowsLocalAndServerPhotosAndBackCloses() throws Exception {
        // A local file and a server image with different sizes show that each source is loaded.
        File local = new File(app.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(local)) {
            out.write(jpeg(40, 30));
        }
        ObjectNode fields = new ObjectMapper().createObjectNode();
        fields.put("Title", "Con foto").put("Latitude", 44.4952).put("Longitude", 11.3421);
        fields.putArray("Pictures").add(Base64.encodeToString(jpeg(50, 60), Base64.DEFAULT));
        // addReport stores a report with one picture and returns its JSON; that image's SourceUrl
        // is the server URL given to the viewer.
        String url = server.addReport("mario.rossi", fields).get("Images").get(0).get("SourceUrl").asText();

        int[][] sizes = {{40, 30}, {50, 60}};
        String[] photos = {Uri.fromFile(local).toString(), url};
        for (int i = 0; i < 2; i++) {
            ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class,
                    new Intent(app, ViewPhotoActivity.class).putExtra("photo", photos[i])).setup().get();
            ImageView image = view(viewer, R.id.imgDisplayCustom);
            // Picasso hands its results over in batches a little later: the clock moves on while waiting.
            waitWithClock(() -> image.getDrawable() != null);
            assertEquals(sizes[i][0], image.getDrawable().getIntrinsicWidth());
            assertEquals(sizes[i][1], image.getDrawable().getIntrinsicHeight());
            viewer.getActionBar().getCustomView().findViewById(R.id.back).performClick();
            assertTrue(viewer.isFinishing());
        }
    }

    // ---- helpers ----

    private <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Arguments of the fragment in content_frame, such as address and latitude.
     */
    private static Bundle args(ReportActivity form) {
        return form.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void lookupAnswers(String... lines) {
        // Each argument becomes the next address line from index 0; the result is the single
        // address the geocoder shadow returns.
        Address address = new Address(Locale.ITALY);
        for (int i = 0; i < lines.length; i++)
            address.setAddressLine(i, lines[i]);
        ShadowAddressLookup.addresses = Collections.singletonList(address);
    }

    private ReportActivity openForm(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS last known fix lets the form open with that position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
        return Robolectric.buildActivity(ReportActivity.class).setup().get();
    }

    private static void clickAfterDebounce(View view) {
        // Moves the main looper clock 1.1 s before the click, so a click soon after the previous
        // one still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    private Spinner waitForCategories(ReportActivity form) {
        // The spinner gets an adapter only once categories are loaded, from the server or from the
        // fallback.
        TestSupport.waitFor(() -> form.findViewById(R.id.categories_spinner) != null
                && ((Spinner) form.findViewById(R.id.categories_spinner)).getAdapter() != null);
        return form.findViewById(R.id.categories_spinner);
    }

    private static AlertDialog waitForDialog(String message) {
        // Matching on the message passes over earlier dialogs such as the progress one;
        // String.valueOf turns a null message into "null" instead of throwing.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each moving the clock 100 ms and sleeping 20 ms for background
        // threads: at most 50 s of looper time and about 10 s of real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed to JPEG at quality 90; decoding it gives back the same
        // width and height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /** Slot → add dialog → camera app writes into the FileProvider file → result. */
    private void addCameraPhoto(ReportActivity form, int slot) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        view(form, slot).performClick();
        // Item 1 of the add dialog is the camera and item 0 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(form).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider; writing to it does the camera app's
        // part.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(64, 48));
        }
        // A camera result carries no data, because the photo is the file at the output URI.
        processResult(form, capture, null, slot);
    }

    /** Slot → add dialog → gallery picks an image → result. Returns the app's copy (FILE_n). */
    private String addGalleryPhoto(ReportActivity form, int slot) throws Exception {
        File picked = new File(gallery.dir, "77");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(48, 64));
        }
        view(form, slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery request is a chooser; its result carries the MediaStore URI of the picked
        // image.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return processResult(form, chooser, new Intent().setData(Uri.parse("content://media/external/images/media/77")), slot);
    }

    /** The result reaches the form; the slot's file (FILE_n, the app's copy) is written once it is processed. */
    private String processResult(ReportActivity form, Intent request, Intent data, int slot) {
        // Only photo1 and photo2 are passed: photo1 maps to FILE_1 and any other slot to FILE_2.
        String key = "FILE_" + (slot == R.id.photo1 ? 1 : 2);
        SharedPreferences prefs = app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE);
        // Delivers the result for the given request intent, as the picked app would.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, data);
        TestSupport.waitFor(() -> prefs.getString(key, null) != null);
        return prefs.getString(key, null);
    }

    private Cursor db(String sql, String arg) {
        // A null argument runs the SQL with no bound arguments.
        return new DatabaseHelper(app).getReadableDatabase().rawQuery(sql, arg == null ? null : new String[]{arg});
    }

    /** The user's newest report as the server keeps it: the one sent, after the 3 seeded ones. */
    private JsonNode serverNewest() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl()
                + "/JSON/ReportService.svc/MyReports?limit=1&offset=0").openConnection();
        connection.setRequestProperty("AccessToken", token);
        JsonNode newest = new ObjectMapper().readTree(connection.getInputStream()).get("Data").get(0);
        // A send that did not reach the server leaves an older id here and fails.
        assertEquals(4, newest.get("ReportId").asInt());
        return newest;
    }

    private List<String> listedTitles(MainActivity main) {
        ListView list = main.findViewById(R.id.reportListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only cursor items are read, and column 2 of each holds the title.
            if (list.getAdapter().getItem(i) instanceof Cursor)
                titles.add(((Cursor) list.getAdapter().getItem(i)).getString(2));
        }
        return titles;
    }
}
