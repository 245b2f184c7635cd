/*
 * Checks how the games screen ranks leagues and games and how search filters them, using user
 * settings and extra backend data written before the activity starts. A league counts as a
 * favourite when it is in the user's favorite_leagues, or when the backend flags it favourite. The
 * order is checked both on the fragment's all_games list and on the grouped adapter. The tests
 * also check a row with a missing odd, reuse of a hidden row's view, and that closing search
 * unhides every league and game.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.ShortLeague;
import com.main.apps.aiapp.ui.GamesAdapter;
import com.main.apps.aiapp.ui.GamesExpandableAdapter;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Rules: favourite and touched leagues, league and game order, the search filter. */
public class GamesRulesTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so the first load of games already uses these
        // settings.
        SharedPrefsHandler.saveUserId("g1", c);
        UserSettings us = new UserSettings();
        // League 102 is a user favourite, and both 101 and 102 are marked touched.
        us.favorite_leagues = new long[]{102};
        us.touched_leagues = new long[]{101, 102};
        SharedPrefsHandler.saveUserSettings(us.toJSON(), c);
        JSONObject data = new JSONObject(Backend.data());
        // Two extra leagues in country 2: Amateur Cup with star 4 and no favourite flag, and Zonal
        // Cup with star 1 flagged favourite by the backend.
        data.getJSONArray("leagues").put(new JSONObject("{id: 203, country: 2, name: 'Amateur Cup', star: 4, favorite: 0}"))
                .put(new JSONObject("{id: 204, country: 2, name: 'Zonal Cup', star: 1, favorite: 1}"));
        // One game per listed league, all today at 23:00 with the same teams and odds, and id 6000
        // plus the league id. At equal time, only the league decides their order.
        for (int league : new int[]{202, 204, 301, 201, 203})
            data.getJSONArray("matches").put(new JSONObject().put("id", 6000 + league).put("league", league).put("day", 0).put("time", "23:00")
                    .put("home", 9).put("away", 12).put("probs", new JSONArray("[40, 30, 30, 50, 50]")).put("pred", "odd_1"));
        Backend.data(data.toString());
    }

    @Test
    public void favouritesFirstThenTimeCountryStarName() {
        MainGamesFragment games = fragment(MainGamesFragment.class);
        List<Long> order = new ArrayList<>();
        for (RemoteGame g : games.all_games) order.add(g.match_id);
        // Second Division (a user favourite) and Zonal Cup (a backend favourite) lead. The four
        // 23:00 games close the list, with 6301 of Serie Prima first and Amateur Cup's 6203, star
        // 4, ahead of 6201 and 6202.
        assertEquals("[5105, 5106, 6204, 5013, 5301, 5203, 5403, 5204, 5014, 5404, 6301, 6203, 6201, 6202]", order.toString());

        GamesExpandableAdapter adapter = (GamesExpandableAdapter) ((ExpandableListView) screen(MainGamesFragment.class)
                .findViewById(R.id.list)).getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            groups.append(adapter.getGroup(i).favorite ? "*" : "").append(adapter.getGroup(i).name).append(", ");
        // Groups follow the same ranking, and a leading star marks a favourite group.
        assertEquals("*Second Division, *Zonal Cup, First Division, Serie Prima, Amateur Cup, Liga Alta, Copa Nacional, ", groups.toString());

        // one more favourite, then a resort: the section headers move with the leagues
        UserSettings us = SharedPrefsHandler.getUserSettings(activity);
        // Adding 301 makes three favourites (102, 204, 301), so after resortItems the OTHER
        // LEAGUES header moves to group 3.
        us.favorite_leagues = new long[]{102, 301};
        SharedPrefsHandler.saveUserSettings(us.toJSON(), activity);
        adapter.resortItems(true);
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is built fresh with nothing to reuse. Only the first group of each
            // section shows its header.
            TextView header = adapter.getGroupView(i, true, null, null).findViewById(R.id.league_header);
            if (header.getVisibility() == View.VISIBLE) headers.append(i).append(' ').append(header.getText()).append(", ");
        }
        assertEquals("0 FAVORITE LEAGUES, 3 OTHER LEAGUES, ", headers.toString());
    }

    @Test
    public void rowsShowAMissingOddAsDashAndTheLeagueHeaderPastHiddenRows() {
        MainGamesFragment games = fragment(MainGamesFragment.class);
        // These are the fragment's own game objects, so the grouped adapter below sees the same
        // edits.
        List<RemoteGame> firstDivision = games.games.get(101L); // 12:30 and 21:00
        firstDivision.get(0).hidden = true;
        firstDivision.get(1).odds_cmp.remove("odd_x");
        // A flat adapter over the same two games tests view reuse. The hidden row's header is
        // gone, and reusing that view for a shown row must turn the header and league bar back on.
        GamesAdapter flat = new GamesAdapter(activity, 0, firstDivision);
        View hidden = flat.getView(0, null, null);
        assertEquals(View.GONE, hidden.findViewById(R.id.league_header).getVisibility());
        View shown = flat.getView(1, hidden, null); // the hidden row's view is reused
        assertEquals(View.VISIBLE, shown.findViewById(R.id.league_header).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cell_league).getVisibility());
        // With odd_x removed, the middle odd reads as a dash.
        assertEquals("-", ((TextView) shown.findViewById(R.id.percent_2)).getText().toString());

        GamesExpandableAdapter grouped = (GamesExpandableAdapter) ((ExpandableListView) screen(MainGamesFragment.class)
                .findViewById(R.id.list)).getExpandableListAdapter();
        // First Division is group 2, after the two favourites, and its second child shows the same
        // dash.
        assertEquals("First Division", grouped.getGroup(2).name);
        assertEquals("-", ((TextView) grouped.getChildView(2, 1, true, null, null).findViewById(R.id.percent_2)).getText().toString());
    }

    private void search(View root, String query, String... shown) {
        ((EditText) root.findViewById(R.id.search_edt)).setText(query);
        // Moves the looper clock 500 ms so the filter's posted work runs. An expected text that
        // starts with ! must be absent from the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String texts = texts(root.findViewById(R.id.list));
        for (String s : shown) assertTrue(texts, s.startsWith("!") ? !texts.contains(s.substring(1)) : texts.contains(s));
    }

    @Test
    public void searchMatchesTeamsLeaguesAndCountriesIgnoringCase() {
        View root = screen(MainGamesFragment.class);
        click(root, R.id.search);
        // Queries in upper or lower case match by country, league and team name.
        search(root, "ITALY", "Italy: Serie Prima", "Monteverde", "!England", "!Spain");
        search(root, "alta", "Spain: Liga Alta", "Costa Blanca", "Real Valle", "!Copa", "!Italy");
        search(root, "ROVERS", "England: First Division", "Kingsport Rovers", "!Eastfield", "!Second Division", "!Spain");
        // Closing search restores the full list, and every league and game the fragment holds must
        // be unhidden.
        click(root, R.id.search);
        waitFor(() -> texts(root.findViewById(R.id.list)).contains("Northbridge"));
        MainGamesFragment games = fragment(MainGamesFragment.class);
        for (ShortLeague l : games.leagues) {
            assertFalse(l.name, l.hidden);
            for (RemoteGame g : games.games.get(l.id)) assertFalse(g.match_hometeam_name, g.hidden);
        }
    }
}
