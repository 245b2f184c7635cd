/*
 * Opens today's Northbridge game from the games list and checks the details screen. It moves
 * through the tabs t_2 to t_4, covering the header, the odds block, the standings, two lists with
 * a Show More/Show Less toggle, and the statistics. A second test makes the details request fail
 * and expects a toast and a hidden loader.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.main.apps.aiapp.ui.GameDetailsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** A tapped game opens its details: header, odds, standings, h2h and form with Show More/Less, statistics. */
public class GameDetailsTest extends AppTest {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts only the children that are shown, so rows hidden by a tab switch or by Show Less are
     * left out.
     */
    private static int shownChildren(View root, int id) {
        ViewGroup g = root.findViewById(id);
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).isShown()) n++;
        return n;
    }

    /** Taps today's Northbridge game on the games screen. */
    private void openNorthbridge() {
        ExpandableListView list = screen(MainGamesFragment.class).findViewById(R.id.list);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView team = list.getChildAt(i).findViewById(R.id.team_1);
            if (team != null && team.getText().toString().equals("Northbridge")) row = list.getChildAt(i);
        }
        click(row);
    }

    @Test
    public void detailsShowHeaderOddsStandingsFormAndStatistics() {
        openNorthbridge();
        View root = screen(GameDetailsFragment.class);
        // The header fills from the network reply, so it is awaited before any other check.
        waitFor(() -> text(root, R.id.team_1).equals("Northbridge"));
        // The trailing & stops the match from also counting requests for longer ids that begin
        // with 5013.
        assertEquals(1, requests("fn=getGameDetails&match_id=5013&").size());
        assertEquals("Eastfield United", text(root, R.id.team_2));
        assertEquals("3 : 1", text(root, R.id.score));

        String odds = texts(root.findViewById(R.id.parent_odds));
        assertEquals(odds, "•1X2\n 1.71 • 3.76 • 4.70 \n•Double chance\n 1.18 • 2.09 • 1.25 \n•GG / NGG\n 1.68 • 2.14 \n"
                + "O / U 2.5\n 1.57 • 2.35 \n", odds);

        // Switching to the standings tab hides the odds block.
        click(root, R.id.t_2);
        assertFalse(root.findViewById(R.id.parent_odds).isShown());
        String table = texts(root.findViewById(R.id.parent_standings));
        assertTrue(table, table.contains("1\nNorthbridge\n7\n14 : 6\n19\n"));
        assertEquals(4 + 1, shownChildren(root, R.id.parent_standings));

        click(root, R.id.t_3);
        // The first list shows two rows and no load button. The second shows five until Show More
        // adds a sixth, and Show Less returns it to five with the label flipped back.
        assertEquals(2, shownChildren(root, R.id.parent_1));
        assertFalse(root.findViewById(R.id.load_1).isShown());
        assertEquals(5, shownChildren(root, R.id.parent_2));
        click(root, R.id.load_2);
        assertEquals(6, shownChildren(root, R.id.parent_2));
        assertEquals("Show Less", text(root, R.id.load_2));
        click(root, R.id.load_2);
        assertEquals(5, shownChildren(root, R.id.parent_2));
        assertEquals("Show More", text(root, R.id.load_2));

        click(root, R.id.t_4);
        String stats = texts(root.findViewById(R.id.parent_stats));
        assertTrue(stats, stats.startsWith("57%\nBall Possession\n43%\n8\nShots on Goal\n4\n"));
    }

    @Test
    public void failedDownloadIsToldAndHidesTheLoader() {
        // Only the details request fails, so the games list the test taps through still loads.
        Backend.fail("fn=getGameDetails");
        openNorthbridge();
        screen(GameDetailsFragment.class);
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
