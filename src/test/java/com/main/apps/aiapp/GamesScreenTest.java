/*
 * Works the games screen's tools in one run: the jump-to-top button, the search box, collapsing a
 * league by tapping its group row, choosing another date, and the header tabs. Forty extra games
 * make the list long enough to scroll. The collapse is saved in user settings. The date change
 * replaces the games fragment, so afterwards the test looks up the new fragment and its list.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.main.apps.aiapp.ui.AppLeaguesFragment;
import com.main.apps.aiapp.ui.AppSettingsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** Games screen tools: jump to top, search, collapse a league (remembered), another date, header tabs. */
public class GamesScreenTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a user scrolls by touch: no kept selection
        Context c = RuntimeEnvironment.getApplication();
        SharedPrefsHandler.saveUserId("g1", c);
        SharedPrefsHandler.saveUserSettings(new UserSettings().toJSON(), c);
        JSONObject data = new JSONObject(Backend.data());
        JSONArray matches = data.getJSONArray("matches");
        // Forty games in league 301, timed 23:10 through 23:49 today, make the list long enough to
        // scroll.
        for (int i = 0; i < 40; i++)
            matches.put(new JSONObject().put("id", 7000 + i).put("league", 301).put("day", 0).put("time", "23:" + (10 + i))
                    .put("home", 15).put("away", 16).put("probs", new JSONArray("[40, 30, 30, 50, 50]")).put("pred", "odd_1"));
        Backend.data(data.toString());
    }

    /** The shown group row whose league text is the given one. */
    static View groupRow(ExpandableListView list, String league) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_league);
            if (t != null && t.isShown() && t.getText().toString().equals(league)) return list.getChildAt(i);
        }
        throw new AssertionError("no league " + league + " in " + texts(list));
    }

    @Test
    public void searchDateCollapseJumpAndTabs() {
        View root = screen(MainGamesFragment.class);
        ExpandableListView list = root.findViewById(R.id.list);
        View up = root.findViewById(R.id.go_up);
        assertFalse(up.isShown());
        // Scrolls 300 px at a time, at most 50 steps, until the jump button appears.
        for (int i = 0; i < 50 && !up.isShown(); i++) {
            list.scrollListBy(300);
            idle();
        }
        click(up);
        // The jump may scroll over several frames, so the first position is awaited. Back at the
        // top, the button hides again.
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        assertFalse(up.isShown());

        for (int i = 0; i < list.getChildCount(); i++) // game rows carry no league bar: their group names the league
            if (list.getChildAt(i).findViewById(R.id.team_1) != null) assertFalse(list.getChildAt(i).findViewById(R.id.cell_league).isShown());

        click(root, R.id.search);
        ((EditText) root.findViewById(R.id.search_edt)).setText("millbrook");
        waitFor(() -> !texts(list).contains("Northbridge"));
        for (View v : views(list)) // a hidden league leaves no header bar
            if (v.getId() == R.id.league_header_parent) assertTrue(v.findViewById(R.id.league_header).isShown());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Millbrook") && shown.contains("Harrowgate Athletic"));
        assertFalse(shown, shown.contains("Costa Blanca") || shown.contains("Porto Azzurro"));
        click(root, R.id.search);
        waitFor(() -> texts(list).contains("Northbridge"));

        View second = groupRow(list, "England: Second Division");
        int pos = list.getPositionForView(second);
        // Taps the Second Division group as a user would, which collapses it. Its Millbrook game
        // leaves the list, and 102 is saved as the only collapsed league.
        list.performItemClick(second, pos, list.getItemIdAtPosition(pos));
        idle();
        assertFalse(texts(list).contains("Millbrook"));
        assertArrayEquals(new long[]{102}, SharedPrefsHandler.getUserSettings(activity).collapsed_leagues);

        MainGamesFragment today = fragment(MainGamesFragment.class);
        // Tomorrow is taken from the fragment's own date string, not from the device clock.
        String tomorrow = LocalDate.parse(today.date).plusDays(1).toString();
        click(root, R.id.calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(tomorrow);
        // DatePicker months start at 0, hence the minus one.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // A new date brings a new games fragment, so the old reference is ruled out and the new
        // one is awaited.
        waitFor(() -> fragment(MainGamesFragment.class) != today && fragment(MainGamesFragment.class) != null);
        // Exactly one games request went out for tomorrow's date.
        assertEquals(1, requests("fn=getGamesList&day=" + tomorrow).size());
        root = screen(MainGamesFragment.class);
        ExpandableListView list2 = root.findViewById(R.id.list);
        assertEquals(tomorrow, ((TextView) root.findViewById(R.id.date)).getText().toString());
        waitFor(() -> texts(list2).contains("Kingsport Rovers"));
        shown = texts(list2);
        assertTrue(shown, shown.contains("England: Second Division") && !shown.contains("Oakvale"));
        // After the date change, the back stack holds a single entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        click(root, R.id.header_btn_2);
        View leagues = screen(AppLeaguesFragment.class);
        click(leagues, R.id.header_btn_3);
        View settings = screen(AppSettingsFragment.class);
        // Moving from Leagues to Settings removes the Leagues fragment rather than stacking it.
        assertTrue(fragment(AppLeaguesFragment.class) == null);
        click(settings, R.id.header_btn_1);
        assertTrue(top() instanceof MainGamesFragment);
    }
}
