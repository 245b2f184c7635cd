/*
 * Checks startup against the backend. A first start must request a guest id, settings and games
 * once each, then show today's games with favourite leagues first. A saved user id must start with
 * the server's stored settings and sort order. A failed start must show a toast and hide the
 * loader, and once only the settings still fail the games list must fill.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** First start gets a guest id and settings, downloads today's games and shows them, favourites first. */
public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTodaysGamesWithFavouritesFirst() {
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        // Each start request is made exactly once; paramLeagues comes later, so it is waited for
        // instead of counted.
        assertEquals(1, requests("fn=generateGuestUserId").size());
        assertEquals(1, requests("fn=getSettings").size());
        assertEquals(1, requests("fn=getGamesList").size());
        waitFor(() -> !requests("fn=paramLeagues").isEmpty());

        ExpandableListView list = screen(MainGamesFragment.class).findViewById(R.id.list);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("FAVORITE LEAGUES"));
        // The expected game is listed under the favourites heading, before "OTHER LEAGUES" starts.
        assertTrue(shown, shown.indexOf("OTHER LEAGUES") > shown.indexOf("Northbridge"));
    }

    @Test
    public void savedUserIdStartsWithTheServerSettings() {
        String userId = SharedPrefsHandler.getSavedUserId(activity);
        // The server now holds settings for this user. Clearing the local copy makes the restarted
        // app take them from the server.
        Backend.settings(userId, "{\"sort_option\":2,\"prediction_option\":2,\"favorite_leagues\":[202],\"touched_leagues\":[202,101]}");
        SharedPrefsHandler.saveUserSettings((String) null, activity);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        ListView list = screen(MainGamesFragment.class).findViewById(R.id.list_all);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, SharedPrefsHandler.getUserSettings(activity).sort_option);
        // Sort option 2 fills the flat list, so its first row names a league from the server's
        // settings.
        assertEquals("Spain: Copa Nacional", ((TextView) list.getChildAt(0).findViewById(R.id.txt_league)).getText().toString());
    }

    @Test
    public void failedStartIsToldAndStartsAgainWithDefaultSettings() {
        controller.pause().stop().destroy();
        // Local settings are cleared so the failed start cannot fall back on stored ones.
        SharedPrefsHandler.saveUserSettings((String) null, activity);
        Backend.fail("fn=get"); // getSettings and getGamesList
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);

        Backend.fail("fn=getSettings"); // the games come back; the settings stay out
        ExpandableListView list = screen(MainGamesFragment.class).findViewById(R.id.list);
        // Waits until the grouped list shows the expected game, which happens even though the
        // settings request keeps failing.
        waitFor(() -> texts(list).contains("Northbridge"));
    }
}
