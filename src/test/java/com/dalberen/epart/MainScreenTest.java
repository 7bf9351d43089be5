/*
 * Drives the main activity under Robolectric against a local REST test server, which setUp fills
 * with 23 reports for the signed-in user and two for another user. Each test signs in and records
 * a first-access row, then checks the menu, list paging, tabs, row taps, deletion, mark-all-read
 * or search. Tests share state through the app's SQLite database, its shared preferences and
 * OneSignal tags, which setUp clears. The helpers below read the database directly, send touch
 * events and advance the main looper. tearDown waits for background report requests to end before
 * stopping the server, so one test's requests never reach the next.
 */
package com.dalberen.epart;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.activity.SearchActivity;
import com.dalberen.epart.activity.ViewReportUnsendActivity;
import com.dalberen.epart.fragment.Guide;
import com.dalberen.epart.fragment.Info;
import com.dalberen.epart.fragment.MyReports;
import com.dalberen.epart.fragment.SampleListFragment;
import com.dalberen.epart.fragment.UserDetail;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, my reports, opening a report, deleting unsent ones, mark all read, search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Seconds in a day; every date here is in Unix seconds, as LastUpdateDate and firstAccessDate
     * are stored.
     */
    private static final int DAY = 86400;
    private final Context app = RuntimeEnvironment.getApplication();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    private RestServer server;
    /** The first login of mario on this device (seconds); the Updated tab counts from a day before. */
    private int firstLogin;
    /** ReportIds of mario's reports i = 1..23 added here (the seed gives him two more, older). */
    private final int[] ids = new int[24];

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Two days ago, so the Updated tab's window (first login less a day) starts three days
        // back: reports 1..20, updated 10 to 29 days before the first login, fall outside it, and
        // 21..23 fall inside.
        firstLogin = (int) (System.currentTimeMillis() / 1000) - 2 * DAY;
        for (int i = 1; i <= 23; i++) {
            ObjectNode r = mapper.createObjectNode();
            // Reports 7 and 15 get the titles the search test finds with "panchina"; all the
            // others are just numbered.
            r.put("Title", i == 7 || i == 15 ? "Panchina rotta " + i : "Segnalazione " + i);
            r.put("CategoryId", 101);
            // report 1 lies outside every town: epartdefaultorganization
            r.put("Latitude", i == 1 ? 0 : 44.49);
            r.put("Longitude", i == 1 ? 0 : 11.34);
            // 1..20 updated days before the first login, 21..23 hours after it
            r.put("LastUpdateDate", i <= 20 ? firstLogin - (30 - i) * DAY : firstLogin + (i - 20) * 3600);
            // Two picture entries per report; the list test expects two Pictures rows for report
            // 23.
            r.putArray("Pictures").add("AAAA").add("BBBB");
            // ids[0] stays unused so that ids[i] is report i.
            ids[i] = server.addReport("mario.rossi", r).get("ReportId").asInt();
        }
        // The other user's reports, which must never show in the signed-in user's list.
        for (int i = 0; i < 2; i++)
            server.addReport("giulia.bianchi", mapper.createObjectNode().put("Title", "Panchina di Giulia " + i));
        // Tags left by an earlier test would break the exact tag-set comparison in the list test.
        OneSignalUtilTags.clear();
    }

    /** Lets the report requests still running end here, not in the next test. */
    @After
    public void tearDown() {
        // Polls until no thread has a stack frame in AsyncTask2 or a nested class of it; the
        // prefix match also covers names such as AsyncTask2$1.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(AsyncTask2.class.getName()))));
        server.stop();
    }

    @Test
    public void menuSwitchesScreensBackReturnsHomeAndTwoBacksLeave() throws Exception {
        logIn(TestSupport.MARIO, "password1", 1);
        // A stale counter of 3 lets the test see that opening the main screen resets it to 0 and
        // broadcasts a zero badge.
        prefs().edit().putString("com.dalberen.epart.notification.counter", "3").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("0", prefs().getString("com.dalberen.epart.notification.counter", null));
        // get(0): the badge reset must be the first broadcast after startup.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        Fragment menu = a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(menu instanceof SampleListFragment);
        // The sliding menu starts hidden; the drawer button in the custom action-bar view opens
        // it.
        assertFalse(menu.getView().isShown());
        a.getActionBar().getCustomView().findViewById(R.id.drawer).performClick();
        assertTrue(menu.getView().isShown());

        Class<?>[] screens = {UserDetail.class, Guide.class, Info.class};
        int[] titles = {R.string.title_user_detail, R.string.title_guide, R.string.title_info};
        // Menu rows 1..3 open user detail, guide and info in that order; row 0, My reports, is
        // checked after the loop.
        for (int i = 0; i < 3; i++) {
            // The menu is reopened on each pass because choosing an entry closes it, as the assert
            // below checks.
            a.getActionBar().getCustomView().findViewById(R.id.drawer).performClick();
            clickRow(((SampleListFragment) menu).getListView(), i + 1);
            idleFor(100);
            assertEquals(screens[i], content(a).getClass());
            assertEquals(app.getString(titles[i]), title(a));
            assertFalse(menu.getView().isShown());
            // Back from any of these screens returns to My reports without finishing the activity.
            a.onBackPressed();
            idleFor(100);
            assertEquals(MyReports.class, content(a).getClass());
            assertEquals(app.getString(R.string.title_my_reports), title(a));
            assertFalse(a.isFinishing());
        }

        // the menu's first entry also brings back My reports
        a.getActionBar().getCustomView().findViewById(R.id.drawer).performClick();
        // Row 1 first moves away from My reports, so that row 0 has a screen to switch back from.
        clickRow(((SampleListFragment) menu).getListView(), 1);
        clickRow(((SampleListFragment) menu).getListView(), 0);
        idleFor(100);
        assertEquals(MyReports.class, content(a).getClass());
        assertEquals(app.getString(R.string.title_my_reports), title(a));

        // one Back on My reports only warns; one more than 3 s later (the wall clock) warns again
        a.onBackPressed();
        // The first Back only shows the exit toast.
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100);
        // Clears the first toast so that the next assert sees a new one and not the old text.
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // This Back lands inside the 3 s window opened by the previous one, so the activity
        // finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myReportsPagesTabsTagsAndOwnReportsOnly() throws Exception {
        // giulia used the device first: her reports are stored too
        logIn(TestSupport.GIULIA, "password2", 2);
        // The other user's reports are stored first, so the signed-in user's list must filter by
        // author and not just show every stored row.
        ActivityController<MainActivity> giulia = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = giulia.get().findViewById(R.id.reportListView);
        // 3 + 2: three of the other user's reports plus the two non-report rows that every list
        // count here includes.
        TestSupport.waitFor(() -> list.getCount() == 3 + 2);
        // Tearing down the first screen, then clearing tags, keeps its requests and tags out of
        // the next user's checks.
        giulia.pause().stop().destroy();
        OneSignalUtilTags.clear();

        logIn(TestSupport.MARIO, "password1", 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView mine = a.findViewById(R.id.reportListView);
        // 20 + 2: the first page holds 20 reports.
        TestSupport.waitFor(() -> mine.getCount() == 20 + 2);
        List<Integer> expected = new ArrayList<>();
        // Page one runs newest update first: reports 23 down to 4.
        for (int i = 23; i >= 4; i--)
            expected.add(ids[i]);
        assertEquals(expected, shownReportIds(mine));
        // Only the 20 of page one are stored so far.
        assertEquals(20, count("SELECT * FROM Report WHERE AuthorUsername='mario.rossi'"));
        // Each stored report keeps its pictures and one history entry; the join below ties report
        // 23 through category, office and organization to the town, not to the default
        // organization report 1 falls into.
        assertEquals(2, count("SELECT * FROM Pictures WHERE ReportId = " + ids[23]));
        assertEquals(1, count("SELECT * FROM ActivityHistoryEntry WHERE ReportId = " + ids[23]));
        assertEquals(1, count("SELECT * FROM Report JOIN Category USING (CategoryId) JOIN Office USING (OfficeId) "
                + "JOIN Organization USING (OrganizationId) WHERE OrganizationName = 'comunevalleverde' AND ReportId = " + ids[23]));
        // one row each with its first picture, state label and "updated" mark
        View row = rowView(mine, 1);
        // Row 1, because position 0 is the non-report header row.
        assertEquals("Segnalazione 23", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("In Approvazione", ((TextView) row.findViewById(R.id.state)).getText().toString());
        // The updated mark shows because report 23 was updated after the first login and has never
        // been viewed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_update).getVisibility());
        // Column 4 of the row cursor is the first picture's local path, named report<id>_1.jpg
        // under images.
        Cursor c = (Cursor) mine.getItemAtPosition(1);
        assertTrue(c.getString(4).endsWith("/images/report" + ids[23] + "_1.jpg"));

        // pulling up loads the other 5: three of the 23 and the seed's two (ReportIds 2 and 1)
        mine.setSelection(mine.getCount() - 1);
        idle();
        // From y 300 up to y 50: the finger moves up.
        drag(mine, 300, 50);
        // Gives the gesture's delayed steps looper time to run before polling for the new rows.
        idleFor(1000);
        TestSupport.waitFor(() -> mine.getCount() == 25 + 2);
        // ReportIds 2 and 1 come from the seed and are the oldest, so they come last.
        expected.addAll(List.of(ids[3], ids[2], ids[1], 2, 1));
        assertEquals(expected, shownReportIds(mine));
        // Each listed report gets an issueChannel tag and the town organization gets one channel
        // tag; the whole set must match exactly, with no extras.
        TreeSet<String> tags = new TreeSet<>();
        for (int id : expected)
            tags.add("issueChannel_" + id);
        tags.add("organizationChannel_comunevalleverde");
        assertEquals(tags, OneSignalUtilTags.get());

        // pulling down reads page one again
        server.addReport("mario.rossi", mapper.createObjectNode().put("Title", "Nuova")
                .put("LastUpdateDate", firstLogin + DAY));
        // Back at the top, a downward drag (y 50 to 400) refreshes page one, which brings in the
        // report just added on the server: 26 + 2 rows, with it first since it is the newest.
        mine.setSelection(0);
        idle();
        drag(mine, 50, 400);
        idleFor(1000);
        TestSupport.waitFor(() -> mine.getCount() == 26 + 2);
        assertEquals("Nuova", ((TextView) rowView(mine, 1).findViewById(R.id.title)).getText().toString());

        // Updated tab: never viewed and updated after the first login less one day, or updated since viewed
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Report 23, viewed after its update, leaves the Updated tab; report 10, viewed before its
        // update, joins it even though it was updated long before the window; the new report,
        // viewed after its update, stays out.
        db.execSQL("UPDATE Report SET LastViewDate = LastUpdateDate + 1 WHERE ReportId = ?", new Object[]{ids[23]});
        db.execSQL("UPDATE Report SET LastViewDate = LastUpdateDate - 1 WHERE ReportId = ?", new Object[]{ids[10]});
        db.execSQL("UPDATE Report SET LastViewDate = LastUpdateDate + 1 WHERE Title = 'Nuova'");
        a.findViewById(R.id.update_list).performClick();
        // Newest update first: 22 and 21, never viewed and inside the window, then 10.
        assertEquals(List.of(ids[22], ids[21], ids[10]), shownReportIds(mine));
        a.findViewById(R.id.all_list).performClick();
        // 26 = the 25 loaded reports plus the one added on the server, read again from the
        // database on the tab switch.
        assertEquals(26, shownReportIds(mine).size());
    }

    @Test
    public void offlineEmptyListShowsPlaceholders() throws Exception {
        logIn(TestSupport.MARIO, "password1", 1);
        // No active network, so nothing is fetched and the database stays empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = a.findViewById(R.id.reportListView);
        // With no rows, row 1 holds each tab's own empty-list text.
        assertEquals(app.getString(R.string.empty_list), placeholder(list));
        a.findViewById(R.id.update_list).performClick();
        assertEquals(app.getString(R.string.empty_update_list), placeholder(list));
        assertEquals(0, count("SELECT * FROM Report"));
        // nothing to mark read or to search: the action bar offers neither
        assertEquals(View.GONE, a.getActionBar().getCustomView().findViewById(R.id.check_all).getVisibility());
        assertEquals(View.GONE, a.getActionBar().getCustomView().findViewById(R.id.search).getVisibility());
    }

    @Test
    public void tapOpensReportLongPressDeletesUnsentOnly() throws Exception {
        MainActivity a = openWithUnsent();
        ListView list = a.findViewById(R.id.reportListView);
        // rows 1, 2: the unsent ones (newest), row 3: the newest sent report
        assertEquals(List.of(-2, -1, ids[23]), shownReportIds(list).subList(0, 3));

        // Row 3 is the newest sent report, so the tap opens the detail screen with its ReportId.
        clickRow(list, 3);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids[23], detail.getIntExtra("ReportId", 0));
        clickRow(list, 1); // within 1 s of the last tap: ignored
        assertNull(shadowOf(a).getNextStartedActivity());
        // After a second of looper time, taps are taken again.
        idleFor(1000);
        clickRow(list, 1);
        Intent unsent = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewReportUnsendActivity.class.getName(), unsent.getComponent().getClassName());
        // An unsent report (-2, "Bozza 2") opens the unsent viewer instead of the detail screen.
        assertEquals(-2, unsent.getIntExtra("ReportId", 0));

        // a long press on a sent report selects nothing; on unsent ones it does, and a sent one tapped then stays out
        longPress(list, 3);
        // A long press on a sent row starts no selection mode, so nothing is checked.
        assertEquals(0, list.getCheckedItemCount());
        longPress(list, 1);
        // In selection mode, taps toggle rows: row 2 (unsent -1) is added, row 3 (sent) is
        // refused, so the count stays at 2.
        clickRow(list, 2);
        clickRow(list, 3);
        assertEquals(2, list.getCheckedItemCount());
        // Deleting finishes this screen and starts the main activity again, so the list is rebuilt
        // from the database.
        clickDelete(a);
        assertEquals(app.getString(R.string.deleting_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Both unsent rows, their Pictures rows and the checked picture files are gone, while all
        // 20 sent reports stay.
        assertEquals(0, count("SELECT * FROM Report WHERE isSend = 0"));
        assertEquals(0, count("SELECT * FROM Pictures WHERE ReportId < 0"));
        assertEquals(20, count("SELECT * FROM Report WHERE isSend = 1"));
        assertFalse(new File(app.getFilesDir(), "unsent-1a.jpg").exists());
        assertFalse(new File(app.getFilesDir(), "unsent-2.jpg").exists());
    }

    @Test
    public void allReadEmptiesUpdatedTab() throws Exception {
        logIn(TestSupport.MARIO, "password1", 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 22 = page one's 20 reports plus the two extra rows.
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.reportListView)).getCount() == 22);
        a.findViewById(R.id.update_list).performClick();
        // Before marking, only reports 21..23 qualify.
        assertEquals(3, shownReportIds(a.findViewById(R.id.reportListView)).size());

        View check = a.getActionBar().getCustomView().findViewById(R.id.check_all);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        // popupWindow is the activity's own field, read directly; its row 0 is taken as the
        // mark-all-read entry.
        assertTrue(a.popupWindow.isShowing());
        clickRow((ListView) a.popupWindow.getContentView(), 0);
        idleFor(100);
        assertFalse(a.popupWindow.isShowing());
        // After marking, no report remains that is unviewed or viewed at or before its last
        // update, the rule the Updated tab uses.
        assertEquals(0, count("SELECT * FROM Report WHERE LastViewDate IS NULL OR LastViewDate <= LastUpdateDate"));
        a.findViewById(R.id.update_list).performClick();
        assertEquals(app.getString(R.string.empty_update_list), placeholder(a.findViewById(R.id.reportListView)));
    }

    @Test
    public void searchListsMatchingTitlesClearsAndOpens() throws Exception {
        MainActivity main = openWithUnsent();
        // The search button only starts SearchActivity; the test builds that activity from the
        // captured intent.
        main.getActionBar().getCustomView().findViewById(R.id.search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText field = s.getActionBar().getCustomView().findViewById(R.id.networkSearchView);
        ListView list = s.findViewById(R.id.searchListView);
        // Matching ignores case: "panchina" finds "Panchina rotta" 15 and 7, newest first.
        field.setText("panchina");
        idle();
        assertEquals(List.of(ids[15], ids[7]), shownReportIds(list));
        field.setText("nessuna corrispondenza");
        idle();
        assertEquals(0, list.getCount());

        // Unsent drafts are searched too, newest first.
        field.setText("Bozza");
        idle();
        assertEquals(List.of(-2, -1), shownReportIds(list));
        long t = SystemClock.uptimeMillis();
        // A touch-up at the field's right edge must empty the text.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
        assertEquals("", field.getText().toString());

        field.setText("Bozza 2");
        idle();
        // Position 0 is the first result: unlike the main list, the search list has no header row.
        clickRow(list, 0);
        Intent unsent = shadowOf(s).getNextStartedActivity();
        assertEquals(ViewReportUnsendActivity.class.getName(), unsent.getComponent().getClassName());
        assertEquals(-2, unsent.getIntExtra("ReportId", 0));
        field.setText("rotta 7");
        idle();
        clickRow(list, 0);
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids[7], detail.getIntExtra("ReportId", 0));
    }

    /** Mario's first page stored, plus two unsent reports as an earlier version kept them (isSend 0). */
    private MainActivity openWithUnsent() throws Exception {
        logIn(TestSupport.MARIO, "password1", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // Waits for page one to be stored, so the drafts are added next to real reports.
        TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.reportListView)).getCount() == 22);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Draft 1 has two picture files and draft 2 has one.
        String[][] pictures = {{"unsent-1a.jpg", "unsent-1b.jpg"}, {"unsent-2.jpg"}};
        for (int n = 1; n <= 2; n++) {
            ContentValues r = new ContentValues();
            // Negative ReportIds keep drafts apart from server ids; the lists show them as -1 and
            // -2.
            r.put("ReportId", -n);
            r.put("isSend", 0);
            r.put("Title", "Bozza " + n);
            r.put("AuthorUsername", "mario.rossi");
            // A day after the first login, plus n, puts both drafts above every sent report, with
            // draft 2 first.
            r.put("LastUpdateDate", firstLogin + DAY + n);
            r.put("LastViewDate", firstLogin + DAY + n);
            db.insert("Report", null, r);
            for (String name : pictures[n - 1]) {
                File f = new File(app.getFilesDir(), name);
                // createNewFile must return true, so the later deletion checks test files this run
                // actually made.
                assertTrue(f.createNewFile());
                ContentValues p = new ContentValues();
                p.put("ReportId", -n);
                p.put("imageSourceUrl", "file://" + f.getAbsolutePath());
                db.insert("Pictures", null, p);
            }
        }
        // back from another screen: the list is read again
        main.pause().resume();
        // Gives the list reload a second of looper time to finish before the test reads rows.
        idleFor(1000);
        return a;
    }

    /** Signs in as LoginActivity does and stores the first login. */
    private void logIn(String email, String password, int userId) throws Exception {
        TestSupport.signIn(server, email, password);
        ContentValues v = new ContentValues();
        v.put("userId", userId);
        v.put("firstAccessDate", firstLogin);
        // The FirstAccess row with firstLogin sets where the Updated tab's window starts.
        new DatabaseHelper(app).getWritableDatabase().insert("FirstAccess", null, v);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.dalberen.epart", Context.MODE_PRIVATE);
    }

    private int count(String sql) {
        // The number of rows the query returns; the cursor is closed on return.
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** The ReportIds of the rows listed, in order (header and footer left out). */
    private List<Integer> shownReportIds(ListView list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only cursor items are report rows; header and footer items are skipped.
            if (item instanceof Cursor) {
                // The adapter's item id is the table's _id, which is mapped back to its ReportId.
                try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(
                        "SELECT ReportId FROM Report WHERE _id = ?", new String[]{String.valueOf(list.getItemIdAtPosition(i))})) {
                    c.moveToFirst();
                    out.add(c.getInt(0));
                }
            }
        }
        return out;
    }

    private static String placeholder(ListView list) {
        // Row 1 of an empty list is the placeholder row, whose text2 holds the message.
        return ((TextView) rowView(list, 1).findViewById(R.id.text2)).getText().toString();
    }

    private static View rowView(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
        // off screen can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(MainActivity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString();
    }

    /** A tap on the row at the position, scrolled into sight first. */
    private static void clickRow(ListView list, int position) {
        // Selecting and idling lays out the row so getChildAt finds it; child indexes count from
        // the first visible position.
        list.setSelection(position);
        idle();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Finger down on the row, held past the long-press timeout, then up. */
    private static void longPress(ListView list, int position) {
        list.setSelection(position);
        idle();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // The middle of the row in list coordinates; x 50 falls inside the row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // A second of looper time passes the long-press timeout before the finger lifts.
        idleFor(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
        idle();
    }

    /** The contextual bar's delete button. */
    private static void clickDelete(Activity a) {
        // Searches the whole window by label text, since the contextual bar is not part of the
        // list.
        View delete = find(a.getWindow().getDecorView(), a.getString(R.string.clear));
        delete.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Depth-first search for a shown TextView with exactly this text; returns the first one in
        // child order, or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Event times are set by hand: ten moves at 10 ms steps, then the finger lifts at 120 ms,
        // a steady drag along x 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private static void idle() {
        // Runs every task now due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The push tags OneSignal holds. */
    private static final class OneSignalUtilTags {
        static TreeSet<String> get() {
            TreeSet<String> out = new TreeSet<>();
            // The tags arrive through a callback; idle runs before returning so that a callback
            // posted to the main looper has filled the set.
            OneSignal.getTags(tags -> {
                for (Iterator<String> it = tags.keys(); it.hasNext(); )
                    out.add(it.next());
            });
            idle();
            return out;
        }

        static void clear() {
            // Deletes exactly the tags held now, as read through get.
            OneSignal.deleteTags(get());
        }
    }
}
