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

import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.ShortLeague;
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

/** Rules under J1/J2/J4: favourite and touched leagues, league and game order, the search filter. */
public class GamesRulesTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SharedPrefsHandler.saveUserId("g1", c);
        UserSettings us = new UserSettings();
        us.favorite_leagues = new long[]{102};
        us.touched_leagues = new long[]{101, 102};
        SharedPrefsHandler.saveUserSettings(us.toJSON(), c);
        JSONObject data = new JSONObject(Backend.data());
        data.getJSONArray("leagues").put(new JSONObject("{id: 203, country: 2, name: 'Amateur Cup', star: 4, favorite: 0}"))
                .put(new JSONObject("{id: 204, country: 2, name: 'Zonal Cup', star: 1, favorite: 1}"));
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
        assertEquals("[5105, 5106, 6204, 5013, 5301, 5203, 5403, 5204, 5014, 5404, 6301, 6203, 6201, 6202]", order.toString());

        GamesExpandableAdapter adapter = (GamesExpandableAdapter) ((ExpandableListView) screen(MainGamesFragment.class)
                .findViewById(R.id.list)).getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            groups.append(adapter.getGroup(i).favorite ? "*" : "").append(adapter.getGroup(i).name).append(", ");
        assertEquals("*Second Division, *Zonal Cup, First Division, Serie Prima, Amateur Cup, Liga Alta, Copa Nacional, ", groups.toString());
    }

    private void search(View root, String query, String... shown) {
        ((EditText) root.findViewById(R.id.search_edt)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String texts = texts(root.findViewById(R.id.list));
        for (String s : shown) assertTrue(texts, s.startsWith("!") ? !texts.contains(s.substring(1)) : texts.contains(s));
    }

    @Test
    public void searchMatchesTeamsLeaguesAndCountriesIgnoringCase() {
        View root = screen(MainGamesFragment.class);
        click(root, R.id.search);
        search(root, "ITALY", "Italy: Serie Prima", "Monteverde", "!England", "!Spain");
        search(root, "alta", "Spain: Liga Alta", "Costa Blanca", "Real Valle", "!Copa", "!Italy");
        search(root, "ROVERS", "England: First Division", "Kingsport Rovers", "!Eastfield", "!Second Division", "!Spain");
        click(root, R.id.search);
        waitFor(() -> texts(root.findViewById(R.id.list)).contains("Northbridge"));
        MainGamesFragment games = fragment(MainGamesFragment.class);
        for (ShortLeague l : games.leagues) {
            assertFalse(l.name, l.hidden);
            for (RemoteGame g : games.games.get(l.id)) assertFalse(g.match_hometeam_name, g.hidden);
        }
    }
}
