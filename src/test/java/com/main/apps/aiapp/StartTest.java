package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import org.junit.Test;

/** J1: first start gets a guest id and settings, downloads today's games and shows them, favourites first. */
public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTodaysGamesWithFavouritesFirst() {
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        assertEquals(1, requests("fn=generateGuestUserId").size());
        assertEquals(1, requests("fn=getSettings").size());
        assertEquals(1, requests("fn=getGamesList").size());
        waitFor(() -> !requests("fn=paramLeagues").isEmpty());

        ExpandableListView list = screen(MainGamesFragment.class).findViewById(R.id.list);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("FAVORITE LEAGUES"));
        assertTrue(shown, shown.indexOf("OTHER LEAGUES") > shown.indexOf("Northbridge"));
    }
}
