/*
 * Checks that each of three links on the login screen starts WebViewActivity, that the page loads
 * its URL and shows the matching title in the action bar, and that the page's back button finishes
 * it. The three arrays are read by the same index, so they must keep the same length and order.
 */
package com.dalberen.epart.account;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalberen.epart.R;
import com.dalberen.epart.activity.LoginActivity;
import com.dalberen.epart.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's links open the web page screen with its title; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void loginLinksOpenTheirPageWithTitle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] links = {R.id.password_forgot, R.id.privacypolicy, R.id.termsofservice};
        String[] urls = {"https://www.portal.example/Account/PasswordRecoveryRequest",
                "https://www.portal.example/Info/Privacy", "https://www.portal.example/Info/Disclaimer"};
        int[] titles = {R.string.password_recovery, R.string.privacy_policy_info, R.string.term_service_info};
        // Each getNextStartedActivity call returns the intent of the click just made, so the loop
        // pairs each link with its own page.
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.genericWebView);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            TextView title = page.getActionBar().getCustomView().findViewById(R.id.title_text);
            assertEquals(login.getString(titles[i]), title.getText().toString());
            // The back button lives in the action bar's custom view, next to the title.
            page.getActionBar().getCustomView().findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
