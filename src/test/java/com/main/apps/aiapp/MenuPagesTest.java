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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12: side-menu pages (TextFragment), share, contact, rate, and the games screen's menu button. */
public class MenuPagesTest extends AppTest {
    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private void menu(int id) {
        drawer().openDrawer(Gravity.START, false);
        click(activity.findViewById(id));
    }

    @Test
    public void menuPagesOpenTheirUrlWithTitle() {
        Object[][] pages = {{R.id.menu_ad, "Data Access Disclosure", "ad.html"}, {R.id.menu_pp, "Privacy Policy", "pp.html"},
                {R.id.menu_terms, "Terms & Conditions", "tc.html"}, {R.id.menu_app_details, "Tutorial", "app.html"}};
        for (Object[] page : pages) {
            menu((Integer) page[0]);
            waitFor(() -> fragment(TextFragment.class) != null && page[1].equals(fragment(TextFragment.class).title));
            View root = screen(TextFragment.class);
            assertEquals(page[1], ((TextView) root.findViewById(R.id.title)).getText().toString());
            assertEquals("https://www.sportapp.example/clients/main/apps/ai1/" + page[2],
                    shadowOf((WebView) root.findViewById(R.id.web)).getLastLoadedUrl());
            assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextFragment).count());
        }
    }

    @Test
    public void menuButtonShareContactAndRate() {
        click(screen(MainGamesFragment.class), R.id.menu);
        waitFor(() -> {
            drawer().computeScroll();
            return drawer().isDrawerOpen(Gravity.START);
        });

        menu(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        menu(R.id.menu_contact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@sportapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menu(R.id.menu_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
    }
}
