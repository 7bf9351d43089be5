/*
 * Tests the sliding-menu pages of the main screen (profile, guide and info), reached after a real
 * login. logIn drives the login screen and builds MainActivity from the intent it started. It then
 * waits until the user's reports are stored and no background task is running, so later checks do
 * not overlap start-up loading. open clicks the drawer button and a menu row, advances the main
 * looper, checks the class of the fragment in content_frame and returns that fragment. The tests
 * check page titles, the profile fields shown, that logout clears tags and stored credentials, the
 * guide's versioned URL and offline toast, and the intent each info row starts.
 */
package com.dalberen.epart.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalberen.epart.MainActivity;
import com.dalberen.epart.R;
import com.dalberen.epart.TestSupport;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.WebViewActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.fragment.Guide;
import com.dalberen.epart.fragment.Info;
import com.dalberen.epart.fragment.UserDetail;
import com.dalberen.epart.server.RestServer;
import com.dalberen.epart.utils.DatabaseHelper;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile, guide and info: pages of the sliding menu, reached after a login as the app does. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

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

    /** Logs in on the login screen and opens the main screen it starts. */
    private MainActivity logIn(String email, String password) {
        LoginActivity login = TestSupport.logIn(email, password);
        TestSupport.waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The report author name is the part of the email before '@'; an email without '@' makes
        // indexOf return -1 and substring throw.
        String userName = email.substring(0, email.indexOf('@'));
        // At least one stored report and no running doInBackground together mean the start-up
        // fetches are done.
        TestSupport.waitFor(() -> storedReports(userName) > 0 && !fetching());
        return main;
    }

    /**
     * Counts the Report rows whose AuthorUsername matches, read through the app's DatabaseHelper.
     */
    private int storedReports(String userName) {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT * FROM Report WHERE AuthorUsername=?", new String[]{userName})) {
            return c.getCount();
        }
    }

    /** True while a background task of the app (both My reports lists of the start) is still running. */
    private static boolean fetching() {
        // Scans the stack of every live thread for a frame named doInBackground; a match from any
        // task counts as still fetching.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getMethodName().equals("doInBackground"))
                    return true;
        return false;
    }

    /** Drawer button, then the menu row; returns the fragment then shown. */
    private Fragment open(MainActivity main, int row, Class<? extends Fragment> page) {
        // The drawer button sits in the action bar's custom view, not in the content layout.
        main.getActionBar().getCustomView().findViewById(R.id.drawer).performClick();
        ListView menu = main.findViewById(android.R.id.list);
        // performItemClick needs a row view: getView with a null convertView builds one, and the
        // row index is passed as the id as well.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        // Fragment transactions run on the main looper, so idling for 100 ms lets the replacement
        // commit before the lookup below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(page, shown.getClass());
        return shown;
    }

    private String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Same callback capture as in the login test: the reference stays null until OneSignal
     * answers.
     */
    private JSONObject tags() {
        AtomicReference<JSONObject> out = new AtomicReference<>();
        OneSignal.getTags(out::set);
        TestSupport.waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void profileShowsEachUserAndLogsOut() {
        // Each row holds the email, the password, the expected first name and surname, and the
        // user id used in the tag name.
        String[][] users = {{TestSupport.GIULIA, "password2", "Giulia", "Bianchi", "2"},
                {TestSupport.MARIO, "password1", "Mario", "Rossi", "1"}};
        for (String[] u : users) {
            MainActivity main = logIn(u[0], u[1]);
            open(main, 1, UserDetail.class);
            assertEquals(context.getString(R.string.title_user_detail), title(main));
            assertEquals(u[2], ((TextView) main.findViewById(R.id.edit_name)).getText().toString());
            assertEquals(u[3], ((TextView) main.findViewById(R.id.edit_surname)).getText().toString());
            assertEquals(u[0], ((TextView) main.findViewById(R.id.edit_email)).getText().toString());
            // Logging in added this user's push tag.
            assertTrue(tags().has("userChannel_" + u[4]));

            main.findViewById(R.id.logout).performClick();
            TestSupport.waitFor(() -> true);
            // Logout removes every tag, so the tag object comes back empty.
            assertEquals(0, tags().length());
            SharedPreferences prefs = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            assertFalse(prefs.contains(Constant.CURRENT_USER_PROFILE));
            assertFalse(prefs.contains(Constant.CURRENT_USER_ACCESS_TOKEN));
            // Logout finishes the main screen and starts the login screen.
            assertTrue(main.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void guideLoadsVersionedPageAndNeedsConnection() {
        MainActivity main = logIn(TestSupport.MARIO, "password1");
        // Menu rows as these tests use them: 1 is profile, 2 is guide, 3 is info.
        open(main, 2, Guide.class);
        assertEquals(context.getString(R.string.title_guide), title(main));
        WebView web = main.findViewById(R.id.genericWebView);
        // The guide URL carries the app version as a v query parameter, here 1.0.
        assertEquals(Constant.URL_GUIDE_PAGE + "?v=1.0", shadowOf(web).getLastLoadedUrl());

        // Opening Info in between makes the second Guide open a real switch of page, done after
        // the network is removed.
        open(main, 3, Info.class);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(main, 2, Guide.class);
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoRowsStartTheirIntents() {
        MainActivity main = logIn(TestSupport.GIULIA, "password2");
        open(main, 3, Info.class);
        assertEquals(context.getString(R.string.title_info), title(main));

        // Each row holds the button id, the URL expected in the WebViewActivity extra, and the
        // title string resource; only the About URL has the ?v=1.0 version suffix.
        Object[][] pages = {{R.id.about, Constant.URL_ABOUT_PAGE + "?v=1.0", R.string.title_about},
                {R.id.privacy, Constant.URL_PRIVACY_PAGE, R.string.privacy_policy_info},
                {R.id.terms, Constant.URL_DISCLAIMER_PAGE, R.string.term_service_info}};
        for (Object[] p : pages) {
            Intent k = click(main, (int) p[0]);
            assertEquals(WebViewActivity.class.getName(), k.getComponent().getClassName());
            assertEquals(p[1], k.getStringExtra(Constant.GENERIC_WEBVIEW_URL));
            // The started intent is replayed into a built WebViewActivity to check the title it
            // shows and the URL its WebView loads.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, k).setup().get();
            assertEquals(context.getString((int) p[2]),
                    ((TextView) page.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString());
            assertEquals(p[1], shadowOf((WebView) page.findViewById(R.id.genericWebView)).getLastLoadedUrl());
        }

        // The feedback, friend and delete-account rows each start a chooser wrapping a mail
        // intent, which mail unwraps and checks.
        Intent feedback = mail(click(main, R.id.feedback));
        assertArrayEquals(new String[]{"feedback@civicportal.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the feedback_text string with the version 1.0 appended.
        assertEquals(context.getString(R.string.feedback_text) + "1.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("System Version: "));

        Intent friend = mail(click(main, R.id.friend));
        assertEquals(context.getString(R.string.friend_email), friend.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.email_text), friend.getStringExtra(Intent.EXTRA_TEXT));

        Intent delete = mail(click(main, R.id.deleteAccount));
        assertArrayEquals(new String[]{"support@civicportal.example"}, delete.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = delete.getStringExtra(Intent.EXTRA_TEXT);
        // The delete-account text opens with the user's username and quotes the email. The text is
        // passed as the assertion message, so a failure prints it.
        assertTrue(text, text.startsWith("Il sottoscritto giulia.bianchi,") && text.contains("\"" + TestSupport.GIULIA + "\""));

        // The store row opens a VIEW intent on the store page of this package.
        Intent store = click(main, R.id.playstore);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalberen.epart", store.getDataString());
    }

    @Test
    public void profileAndInfoWithoutStoredProfile() {
        MainActivity main = logIn(TestSupport.MARIO, "password1");
        SharedPreferences prefs = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the profile is gone before any page reads it.
        prefs.edit().remove(Constant.CURRENT_USER_PROFILE).commit();

        open(main, 3, Info.class);
        // Even without a stored profile, the delete-account mail still goes to the support
        // address.
        Intent delete = mail(click(main, R.id.deleteAccount));
        assertArrayEquals(new String[]{"support@civicportal.example"}, delete.getStringArrayExtra(Intent.EXTRA_EMAIL));

        open(main, 1, UserDetail.class);
        // With no stored profile the name field is left empty.
        assertEquals("", ((TextView) main.findViewById(R.id.edit_name)).getText().toString());
        // Logout still clears the token and returns to the login screen.
        main.findViewById(R.id.logout).performClick();
        assertFalse(prefs.contains(Constant.CURRENT_USER_ACCESS_TOKEN));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the next activity the click started, or null if it started none. Robolectric removes
     * each intent from its queue as it is returned, so every call sees only new starts.
     */
    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The chooser's mail: ACTION_SEND limited by a mailto selector. */
    private Intent mail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The selector limits the chooser to apps that handle mailto:, while the outer intent
        // stays ACTION_SEND and carries the extras.
        assertEquals("mailto:", mail.getSelector().getDataString());
        return mail;
    }
}
