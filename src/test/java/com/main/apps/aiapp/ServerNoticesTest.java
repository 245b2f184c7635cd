/*
 * Writes server settings into the backend's data before start, then checks what each one changes
 * on the screen. The settings trigger the update popup, which opens the store, and the splash
 * popup, which opens the buy options. They also hide the generator button and the My tickets
 * entry, choose ads provider 2 with one main banner and no cell banner, and hide the rate banner
 * on game details.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.main.apps.aiapp.ui.GameDetailsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** The games reply's settings drive the update popup, the splash popup, hiding the generator and My Tickets, the ads provider and the rate banner. */
public class ServerNoticesTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        JSONObject data = new JSONObject(Backend.data());
        // With these values the test expects, in order: the update popup, the splash popup, the
        // generator and My tickets hidden, ads provider 2, and no rate banner.
        data.getJSONObject("settings").put("current_apk_version", 3).put("apk_version_notice_delta", 1).put("popup_on", 1)
                .put("hide_betgen", 1).put("ads_provider_id", 2).put("rate_3", 0);
        Backend.data(data.toString());
    }

    private Dialog dialogWith(String text) {
        // Several popups open at start, so every dialog still showing is searched instead of only
        // the latest.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        throw new AssertionError("no dialog with " + text);
    }

    @Test
    public void settingsDriveNoticesHiddenEntriesAdsProviderAndRateBanner() {
        click(dialogWith("A new version of the app is available").findViewById(R.id.btn_submit));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://appstore.example=" + activity.getPackageName(), store.getDataString());
        // The store intent is limited to the com.android.vending package.
        assertEquals("com.android.vending", store.getPackage());

        Dialog splash = dialogWith("Get the daily VIP tips");
        assertTrue(texts(splash.getWindow().getDecorView()).contains("VIP tips"));
        click(splash.findViewById(R.id.btn_submit));
        screen(BuyOptionsFragment.class);
        activity.onBackPressed();
        idle();

        View games = screen(MainGamesFragment.class);
        assertEquals(View.GONE, games.findViewById(R.id.bet_gen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_tickets).getVisibility());

        assertEquals(2, GlobalSingleton.getCurrentAdsProvider(activity));
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount() == 1);
        // Provider 2 fills the main banner bar with one view and leaves the cell banner empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner_cell)).getChildCount());

        View list = games.findViewById(R.id.list);
        // Opens the first list row that is a direct child with a click listener.
        for (View v : views(list))
            if (v.getParent() == list && v.hasOnClickListeners()) {
                click(v);
                break;
            }
        View details = screen(GameDetailsFragment.class);
        settle();
        assertEquals(View.GONE, details.findViewById(R.id.rateView).getVisibility());
    }
}
