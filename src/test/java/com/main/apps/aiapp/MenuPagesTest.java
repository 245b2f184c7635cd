/*
 * Drives the side menu of a running activity and checks what each entry opens. The text pages must
 * load their backend URL into a WebView under the right title. The disclosure and privacy pages
 * must link to each other through the screen's own WebViewClient. Share and contact must start
 * send intents, and rate must show the rating dialog. The helpers open the drawer before every
 * click, and page fetches the served HTML over HTTP, so content is checked and not only the loaded
 * URL.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.TextFragment;
import com.main.apps.sdk.helpers.ratehandler.RateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Side-menu pages (TextFragment), share, contact, rate, and the games screen's menu button. */
public class MenuPagesTest extends AppTest {
    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private void menu(int id) {
        // Passing false opens the drawer without the slide animation, so the entry is reachable at
        // once and the click needs no wait.
        drawer().openDrawer(Gravity.START, false);
        click(activity.findViewById(id));
    }

    /** The page the backend serves at url, as HTML. */
    private static String page(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failure names the page. A non-200 status or a
        // non-HTML content type stops the test before the body is read.
        assertEquals(url, 200, c.getResponseCode());
        assertEquals("text/html", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Follows the page's only link through the screen's own WebViewClient and returns the page it then loads. */
    private static String follow(WebView web, String html) throws IOException {
        // Captures the first double-quoted href. The assertion below fails on a page with no link,
        // and any later links are never followed.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, href.find());
        // The href is resolved against the WebView's last loaded URL, so "pp_back.html" seen on
        // ".../ai1/ad.html" becomes ".../ai1/pp_back.html". It is then handed to the screen's
        // WebViewClient, and whatever that client loads is read back from the shadow.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(shadowOf(web).getLastLoadedUrl()), href.group(1)).toString());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void menuPagesOpenTheirUrlWithTitle() throws IOException {
        Object[][] pages = {{R.id.menu_ad, "Data Access Disclosure", "ad.html"}, {R.id.menu_pp, "Privacy Policy", "pp.html"},
                {R.id.menu_terms, "Terms & Conditions", "tc.html"}, {R.id.menu_app_details, "Tutorial", "app.html"}};
        for (Object[] page : pages) {
            menu((Integer) page[0]);
            // The title is matched too, because after the first row the previous TextFragment can
            // still be found before the new one replaces it.
            waitFor(() -> fragment(TextFragment.class) != null && page[1].equals(fragment(TextFragment.class).title));
            View root = screen(TextFragment.class);
            assertEquals(page[1], ((TextView) root.findViewById(R.id.title)).getText().toString());
            WebView web = root.findViewById(R.id.web);
            assertEquals("https://www.sportapp.example/clients/main/apps/ai1/" + page[2], shadowOf(web).getLastLoadedUrl());
            String html = page(shadowOf(web).getLastLoadedUrl());
            assertTrue(html, html.contains("<h1>"));
            if (page[2].equals("ad.html")) { // the disclosure links to the privacy page, which links back
                assertTrue(follow(web, html).endsWith("/pp_back.html"));
                // Second hop: the privacy page just loaded is fetched, and its link must lead back
                // to the disclosure.
                assertTrue(follow(web, page(shadowOf(web).getLastLoadedUrl())).endsWith("/ad.html"));
            }
            // Exactly one TextFragment after each entry, so opening a page replaces the previous
            // one instead of stacking it.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextFragment).count());
        }
    }

    @Test
    public void menuButtonShareContactAndRate() {
        click(screen(MainGamesFragment.class), R.id.menu);
        waitFor(() -> {
            // computeScroll is called on every poll to step the drawer's settle animation, which
            // was started by the menu button with animation; isDrawerOpen turns true once it
            // finishes.
            drawer().computeScroll();
            return drawer().isDrawerOpen(Gravity.START);
        });

        menu(R.id.menu_share);
        // getNextStartedActivity takes the intent off the shadow's queue, so each later call
        // returns the next activity started.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        menu(R.id.menu_contact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The contact entry wraps the e-mail intent in a chooser, so the action and recipients are
        // read from the inner intent under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@sportapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menu(R.id.menu_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
    }
}
