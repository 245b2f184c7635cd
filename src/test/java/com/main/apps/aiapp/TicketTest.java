/*
 * Generates a ticket through the generator screen, then edits, opens and saves it, checking the
 * totals shown and the saveTicket requests sent. generate() serves both tests and also the second
 * round of the first test. The second test makes Backend fail saveTicket, checks that the app
 * stays on the results screen with the ticket, then clears the failure and saves again.
 */
package com.main.apps.aiapp;

import static com.main.apps.aiapp.BetGeneratorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.ui.BetGenResultsFragment;
import com.main.apps.aiapp.ui.BetGenTicketDetailsFragment;
import com.main.apps.aiapp.ui.BetGeneratorFragment;
import com.main.apps.aiapp.ui.GameDetailsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The generated ticket: open a game, remove games (never below 2) with the total odd, save, then New ticket and Home. */
public class TicketTest extends AppTest {
    @Override
    protected void beforeStart() {
        // An empty last-viewed day lets the first generation run without the video dialog.
        GlobalSingleton.setStringPersistant("", "d_l_viewed", RuntimeEnvironment.getApplication());
    }

    View generate() {
        View gen = screen(BetGeneratorFragment.class);
        // Waiting for the leagues label keeps the click from running before the leagues have
        // loaded.
        waitFor(() -> text(gen, R.id.leagues_txt).equals("All  (5)"));
        click(gen, R.id.generate);
        waitFor(() -> top() instanceof BetGenResultsFragment && top().getView() != null);
        return top().getView();
    }

    /** The list row showing this text. */
    static View rowOf(ListView list, String text) {
        // Only the child views the ListView has laid out are searched, not all adapter items; a
        // miss fails and lists the texts of the whole list.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void removeOpenSaveAndRoute() {
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View res = generate();
        ListView list = res.findViewById(R.id.list);
        assertEquals("3", text(res, R.id.total_games));
        assertEquals("1.59", text(res, R.id.total_odd));

        // Item 0 is the 5204 game, so exactly one details request for that id is expected.
        shadowOf(list).performItemClick(0);
        View game = screen(GameDetailsFragment.class);
        waitFor(() -> texts(game).contains("Puerto Nuevo"));
        assertEquals(1, requests("fn=getGameDetails&match_id=5204&").size());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof BetGenResultsFragment);

        // Removing Kingsport Rovers drops the count to 2 and the total odd from 1.59 to 1.37; the
        // removed game must be missing from the saved body below.
        click(rowOf(list, "Kingsport Rovers").findViewById(R.id.img_status));
        assertEquals("2", text(res, R.id.total_games));
        assertEquals("1.37", text(res, R.id.total_odd));
        // At two games the removal is refused with a toast and the row stays, so a ticket never
        // drops below 2.
        click(rowOf(list, "Real Valle").findViewById(R.id.img_status));
        assertEquals("Ticket must have 2 games", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(res, R.id.total_games));
        assertEquals(2, list.getAdapter().getCount());

        // Saving replaces the results screen with the ticket details; afterwards no results
        // fragment exists.
        click(res, R.id.btn_validate);
        View saved = screen(BetGenTicketDetailsFragment.class);
        assertNull(fragment(BetGenResultsFragment.class));
        assertEquals("1.37", text(saved, R.id.total_odd));
        String body = requests("fn=saveTicket").get(0);
        // The body is the assertion message, so a failure shows what was sent.
        assertTrue(body, body.contains("\"match_id\":\"5204\"") && body.contains("\"match_id\":\"5404\"") && !body.contains("5014"));
        click(saved, R.id.new_routing);
        assertTrue(top() instanceof BetGeneratorFragment);

        // Today was recorded by the first generation, so a counter of 1 lets this second one run
        // without the video dialog.
        GlobalSingleton.setIntPersistant(1, "counter_viewed", activity);
        click(generate(), R.id.btn_validate);
        click(screen(BetGenTicketDetailsFragment.class), R.id.home_routing);
        assertTrue(top() instanceof MainGamesFragment);
        // Home routing also drops the generator, not only the details screen.
        assertNull(fragment(BetGeneratorFragment.class));
        assertEquals(2, requests("fn=saveTicket").size());
    }

    @Test
    public void failedSaveKeepsTheTicketAndRowsShowTheirOwnProbability() {
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View res = generate();
        // A row whose odds lack the predicted key, drawn in the view of a row with a probability.
        ListAdapter adapter = ((ListView) res.findViewById(R.id.list)).getAdapter();
        // Row 0 is drawn fresh, and its view is then reused for row 1 below.
        View row = adapter.getView(0, null, null);
        assertEquals("79%", text(row, R.id.percent_3));
        RemoteTicketPrediction second = (RemoteTicketPrediction) adapter.getItem(1);
        // Without its predicted key the second game has no probability, so the reused view must
        // show an empty percent, not the 79% it held.
        second.match.odds_cmp.remove(second.prediction);
        assertEquals("", text(adapter.getView(1, row, null), R.id.percent_3));

        // From here Backend answers saveTicket with 500 until fail(null).
        Backend.fail("fn=saveTicket");
        click(res, R.id.btn_validate);
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading overlay must be hidden again, and the ticket stays on the
        // results screen to be saved again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(top() instanceof BetGenResultsFragment);
        Backend.fail(null);
        click(res, R.id.btn_validate);
        screen(BetGenTicketDetailsFragment.class);
    }
}
