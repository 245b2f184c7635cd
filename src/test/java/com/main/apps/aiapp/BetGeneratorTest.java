/*
 * Drives the bet generator from the games screen: the date, league and prediction pickers, the
 * game count and the odds range, then generating, going back and resetting. It also checks that
 * failed backend calls leave the screen usable. Each picker opens as a SelectCheckFragment on top
 * of the generator, and every step waits for that fragment to go before it reads the generator's
 * summary labels. Backend.fail names a request text whose calls fail until fail(null) clears it.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.main.apps.aiapp.ui.BetGenResultsFragment;
import com.main.apps.aiapp.ui.BetGeneratorFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.select.SelectCheckFragment;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Bet generator from the games screen: date, league and prediction pickers, games 2..15, odds range, generate, reset. */
public class BetGeneratorTest extends AppTest {
    @Override
    protected void beforeStart() {
        // Written before the activity is built, so the app can read it during start.
        GlobalSingleton.setStringPersistant("", "d_l_viewed", RuntimeEnvironment.getApplication());
    }

    /** The shown text of the TextView with this id. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The clickable row holding the shown text. */
    static View row(View root, String text) {
        // Finds the first shown TextView with exactly this text, case kept, then climbs to its
        // nearest clickable parent, because picker rows take the tap on the row and not on the
        // label.
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                while (!v.isClickable()) v = (View) v.getParent();
                return v;
            }
        throw new AssertionError("no row " + text + " in " + texts(root));
    }

    /** Picks the rows with these texts in the picker the view opens, then closes it. */
    void pick(View opener, String... rows) {
        click(opener);
        View picker = screen(SelectCheckFragment.class);
        for (String r : rows) click(row(picker, r));
        click(picker, R.id.close_btn);
        // Closing pops the picker asynchronously, so without this wait the caller could read the
        // old label text.
        waitFor(() -> fragment(SelectCheckFragment.class) == null);
    }

    @Test
    public void filtersThenGenerate() {
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View gen = screen(BetGeneratorFragment.class);
        // The league count comes from a network reply and must be awaited. The labels must match
        // exactly, including the double space after All.
        waitFor(() -> text(gen, R.id.leagues_txt).equals("All  (5)"));
        assertEquals("All  (10)", text(gen, R.id.predictions_txt));

        click(gen.findViewById(R.id.parent_date));
        View dates = screen(SelectCheckFragment.class);
        // Tapping the second date row adds to the date already chosen, which gives Custom (2).
        click(((ListView) dates.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.cell));
        click(dates, R.id.close_btn);
        waitFor(() -> fragment(SelectCheckFragment.class) == null);
        assertEquals("Custom (2)", text(gen, R.id.dates_txt));
        pick(gen.findViewById(R.id.parent_leagues), "Liga Alta");
        assertEquals("Custom  (1)", text(gen, R.id.leagues_txt));
        pick(gen.findViewById(R.id.parent_predictions), "1X (home or draw)");
        assertEquals("Custom (1)", text(gen, R.id.predictions_txt));

        // Three removals from the default of 3 stop at 2, and fourteen adds from 2 stop at 15, so
        // the count is held at both ends.
        for (int i = 0; i < 3; i++) click(gen, R.id.remove_games);
        assertEquals("2", text(gen, R.id.no_games));
        for (int i = 0; i < 14; i++) click(gen, R.id.add_games);
        assertEquals("15", text(gen, R.id.no_games));
        ((RangeBar) gen.findViewById(R.id.rangebar1)).setRangePinsByValue(115, 160);
        assertEquals("1.15", text(gen, R.id.txt_min));
        assertEquals("1.60", text(gen, R.id.txt_max));
        // The expected figures match 1.15 and 1.60 each raised to the 15 games, about 8.137 and
        // 1152.9, with the max shown without decimals.
        assertEquals("Min  8.14\nMax  1152", text(gen, R.id.odds));

        click(gen, R.id.generate);
        View res = screen(BetGenResultsFragment.class);
        // Only two games meet these filters, so the result holds 2 even though 15 were asked for.
        assertEquals("2", text(res, R.id.total_games));
        String shown = texts(res.findViewById(R.id.list));
        assertTrue(shown, shown.startsWith("Spain: Liga Alta\n"));
        assertTrue(shown, shown.contains("Real Valle\n-\nPuerto Nuevo\n-\n1X\n1.19\n"));
        assertTrue(shown, shown.endsWith("Puerto Nuevo\n-\nCosta Blanca\n-\n1X\n1.54\n61%\n"));

        // Back returns to the same generator fragment, so gen is still its live view and reset can
        // be tapped on it.
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof BetGeneratorFragment);
        click(gen, R.id.btn_reset);
        assertEquals("Today", text(gen, R.id.dates_txt));
        assertEquals("All  (5)", text(gen, R.id.leagues_txt));
        assertEquals("All  (10)", text(gen, R.id.predictions_txt));
        // Reset brings the count back to 3 and the max to its open-ended 2.0+.
        assertEquals("3", text(gen, R.id.no_games));
        assertEquals("2.0+", text(gen, R.id.txt_max));
    }

    @Test
    public void failedRequestsLeaveTheScreenUsable() {
        Backend.fail("fn=paramLeagues");
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View gen = screen(BetGeneratorFragment.class);
        // With the league request failed, the label settles at zero and the loader is hidden, yet
        // the prediction picker still works.
        waitFor(() -> text(gen, R.id.leagues_txt).equals("All  (0)"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        pick(gen.findViewById(R.id.parent_predictions), "GG (goal goal)");
        assertEquals("Custom (1)", text(gen, R.id.predictions_txt));

        Backend.fail(null);
        // Tapping the league row again asks for the leagues anew. After that reply, predictions
        // show All (10) again instead of the Custom choice made above.
        click(gen, R.id.parent_leagues);
        waitFor(() -> text(gen, R.id.leagues_txt).equals("All  (5)"));
        assertEquals("All  (10)", text(gen, R.id.predictions_txt));

        Backend.fail("fn=generateTicketMatches");
        click(gen, R.id.generate);
        // The generate failure is reported by a toast, and the screen stays on the generator
        // without opening results.
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(top() instanceof BetGeneratorFragment);
        // The request body checked here carries the full prediction list, TicketRulesTest.ALL,
        // which matches the All (10) label.
        assertTrue(TicketRulesTest.body(0), TicketRulesTest.body(0).contains("\"predictions\":" + TicketRulesTest.ALL));
    }
}
