/*
 * Checks the leagues screen, which lists leagues under country names and toggles favourites
 * through a check image. It also checks how the games screen orders leagues after a return. Each
 * test starts with GlobalSingleton.leagues_remote cleared. The second test reads that shared field
 * to tell whether a leagues download has finished or failed. Backend.fail and Backend.data change
 * the replies between steps.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.ui.AppLeaguesFragment;
import com.main.apps.aiapp.ui.AppSettingsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Leagues by country; toggling favourites is saved and the games screen re-sorts on return. */
public class LeaguesTest extends AppTest {
    @Override
    protected void beforeStart() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPrefsHandler.saveUserId("g1", c);
        SharedPrefsHandler.saveUserSettings(new UserSettings().toJSON(), c);
        GlobalSingleton.leagues_remote = null; // as in a fresh process: no leagues left by an earlier test
    }

    /**
     * Taps the check image, not the row, in the laid-out row whose league text matches. Rows off
     * screen are not found.
     */
    private static void toggle(ListView list, String league) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_league)).getText().toString().equals(league)) {
                list.getChildAt(i).findViewById(R.id.img_check).performClick();
                return;
            }
        throw new AssertionError("no league " + league);
    }

    @Test
    public void favouritesToggledInLeaguesReorderGames() {
        click(screen(MainGamesFragment.class), R.id.header_btn_2);
        View root = screen(AppLeaguesFragment.class);
        ListView list = root.findViewById(R.id.list);
        // Five list children, one per league. The country names sit inside rows rather than adding
        // children.
        waitFor(() -> list.getChildCount() == 5);
        // texts(root) also picks up the three tab labels above the list.
        assertEquals("Games\nLeagues\nSettings\nENGLAND\nFirst Division\nSecond Division\nITALY\nSerie Prima\nSPAIN\nCopa Nacional\nLiga Alta\n",
                texts(root));

        toggle(list, "Serie Prima");
        toggle(list, "First Division");
        idle();
        UserSettings us = SharedPrefsHandler.getUserSettings(activity);
        // Serie Prima becomes a favourite, while the First Division toggle leaves 101 out of
        // favorite_leagues. Both ids are recorded in touched_leagues in tap order.
        assertArrayEquals(new long[]{301}, us.favorite_leagues);
        assertArrayEquals(new long[]{301, 101}, us.touched_leagues);

        click(root, R.id.header_btn_1);
        assertTrue(top() instanceof MainGamesFragment);
        String shown = texts(screen(MainGamesFragment.class).findViewById(R.id.list));
        int fav = shown.indexOf("FAVORITE LEAGUES"), serie = shown.indexOf("Italy: Serie Prima"),
                other = shown.indexOf("OTHER LEAGUES"), first = shown.indexOf("England: First Division");
        // On return, the games list puts Serie Prima under FAVORITE LEAGUES and First Division
        // under OTHER LEAGUES.
        assertTrue(shown, fav >= 0 && fav < serie && serie < other && other < first);

        click(screen(MainGamesFragment.class), R.id.header_btn_3);
        // Switches the games screen to its flat, time-sorted list, which is read from list_all
        // below.
        clickText(screen(AppSettingsFragment.class), "All games by time");
        click(screen(AppSettingsFragment.class), R.id.header_btn_2);
        ListView leagues = screen(AppLeaguesFragment.class).findViewById(R.id.list);
        waitFor(() -> leagues.getChildCount() == 5);
        toggle(leagues, "Copa Nacional");
        MainGamesFragment before = fragment(MainGamesFragment.class);
        click(screen(AppLeaguesFragment.class), R.id.header_btn_1);
        // Coming back after the setting change builds a new games fragment, so the old one is
        // ruled out.
        waitFor(() -> fragment(MainGamesFragment.class) != before && fragment(MainGamesFragment.class) != null);
        ListView flat = screen(MainGamesFragment.class).findViewById(R.id.list_all);
        for (int i = 0; i < 3; i++) // today: two Serie Prima games and one Copa Nacional game, favourites first
            assertTrue(Arrays.asList(301L, 202L).contains(((RemoteGame) flat.getAdapter().getItem(i)).league_id));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void failedDownloadIsToldAndALeagueWithoutCountryIsListed() throws Exception {
        // Waits for the download made at start, so it cannot refill the field after it is cleared.
        waitFor(() -> GlobalSingleton.leagues_remote != null); // the start's own download is done
        GlobalSingleton.leagues_remote = null;
        Backend.fail("fn=paramLeagues");
        click(screen(MainGamesFragment.class), R.id.header_btn_2);
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The failed download leaves the shared field null.
        assertNull(GlobalSingleton.leagues_remote);

        Backend.fail(null);
        JSONObject data = new JSONObject(Backend.data());
        data.getJSONArray("countries").getJSONObject(2).remove("name"); // Italy
        Backend.data(data.toString());
        // Leaving and reopening the leagues screen makes it fetch again, now that requests
        // succeed.
        click(screen(AppLeaguesFragment.class), R.id.header_btn_1);
        click(screen(MainGamesFragment.class), R.id.header_btn_2);
        ListView list = screen(AppLeaguesFragment.class).findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 5);
        // The league whose country has no name comes first, with no country heading above it.
        assertTrue(texts(list), texts(list).startsWith("Serie Prima\nENGLAND\n"));
        GlobalSingleton.leagues_remote = null; // the download a start makes in the background
        // The background download used at start also puts that league first.
        GlobalSingleton.startLeaguesDownloadBackground();
        waitFor(() -> GlobalSingleton.leagues_remote != null);
        assertEquals("Serie Prima", GlobalSingleton.leagues_remote.get(0).league_name);
    }
}
