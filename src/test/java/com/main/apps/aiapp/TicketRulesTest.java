/*
 * Drives the bet generator and the My Tickets list through the UI, then checks the request bodies
 * the app sends and the rows it shows. The generator test runs four generations in order on one
 * generator view. results() returns to that view after each one, so the next click lands on it.
 * body(n) reads requests in the order they were recorded, so its indices follow the clicks. The
 * ticket test relies on the matches seeded in beforeStart, whose day offsets run from -29 to -32.
 */
package com.main.apps.aiapp;

import static com.main.apps.aiapp.BetGeneratorTest.row;
import static com.main.apps.aiapp.BetGeneratorTest.text;
import static com.main.apps.aiapp.MyTicketsTest.match;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.appyvet.materialrangebar.RangeBar;
import com.main.apps.aiapp.ui.BetGenResultsFragment;
import com.main.apps.aiapp.ui.BetGeneratorFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.select.SelectCheckFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules: the generator's daily gate and request body; tickets dated by their earliest game, the 31-day window, the ticket odd. */
public class TicketRulesTest extends AppTest {
    /**
     * Bodies are compared as whole strings, so this list must keep the exact order in which the
     * app writes the predictions.
     */
    static final String ALL = "[\"odd_1\",\"odd_x\",\"odd_2\",\"odd_1x\",\"odd_x2\",\"odd_12\",\"bts_yes\",\"bts_no\",\"o/u_over_+2.5\",\"o/u_under_+2.5\"]";

    /**
     * Runs before the activity starts: an empty last-viewed day and a zero counter let the first
     * generation go ahead without the video dialog.
     */
    @Override
    protected void beforeStart() throws Exception {
        GlobalSingleton.setStringPersistant("", "d_l_viewed", RuntimeEnvironment.getApplication());
        GlobalSingleton.setIntPersistant(0, "counter_viewed", RuntimeEnvironment.getApplication());
        MyTicketsTest.addMatches(match(5911, -30, "18:00"), match(5912, -32, "12:00"), match(5913, -30, "15:00"),
                match(5914, -30, "12:00"), match(5915, -29, "15:00"));
    }

    /** The body of the n-th generateTicketMatches request. */
    static String body(int n) {
        // A recorded request is the method and target, then a space and the body, so the JSON body
        // starts at the first brace.
        String r = requests("fn=generateTicketMatches").get(n);
        return r.substring(r.indexOf('{'));
    }

    /** Waits for the n-th generation's results, then goes back to the generator. */
    void results(int n) {
        // Waiting on the exact count n keeps an earlier request from satisfying a later step.
        waitFor(() -> requests("fn=generateTicketMatches").size() == n && top() instanceof BetGenResultsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof BetGeneratorFragment);
    }

    @Test
    public void generatorGateAndRequestBody() {
        String today = AppUtils.getTodayStringDateFormatTip();
        String defaults = "{\"dates\":[\"" + today + "\"],\"predictions\":" + ALL + ",\"limit\":3,\"odds\":[\"1.10\",\"2.90\"]}";
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View gen = screen(BetGeneratorFragment.class);
        // The label reads All  (5) once the leagues have loaded; generating before that could send
        // a different body.
        waitFor(() -> text(gen, R.id.leagues_txt).equals("All  (5)"));

        click(gen, R.id.generate);
        results(1);
        // The first generation records today as the last viewed day, which is what arms the gate
        // checked below.
        assertEquals(today, GlobalSingleton.getStringPersistant("d_l_viewed", activity));
        assertEquals(defaults, body(0));

        // With today recorded, a counter of 1 lets one more generation through, and the assertion
        // after it shows that this generation brings the counter back to 0.
        GlobalSingleton.setIntPersistant(1, "counter_viewed", activity);
        click(gen, R.id.parent_leagues);
        click(screen(SelectCheckFragment.class), R.id.parent_select_all);
        click(screen(SelectCheckFragment.class), R.id.close_btn);
        click(gen, R.id.parent_predictions);
        View picker = screen(SelectCheckFragment.class);
        // GG maps to bts_yes and +2.5 to o/u_over_+2.5, the two predictions in the expected body.
        click(row(picker, "GG (goal goal)"));
        click(row(picker, "+2.5 (over 2.5)"));
        click(picker, R.id.close_btn);
        // remove_games lowers the limit from 3 to 2, and the range pins set next are hundredths of
        // an odd: 120 and 150 go out as "1.20" and "1.50".
        click(gen, R.id.remove_games);
        ((RangeBar) gen.findViewById(R.id.rangebar1)).setRangePinsByValue(120, 150);
        click(gen, R.id.generate);
        results(2);
        assertEquals(0, GlobalSingleton.getIntPersistant("counter_viewed", activity));
        // After select all, the body carries no leagues key, just as the defaults don't.
        assertEquals("{\"dates\":[\"" + today + "\"],\"predictions\":[\"bts_yes\",\"o/u_over_+2.5\"],\"limit\":2,\"odds\":[\"1.20\",\"1.50\"]}", body(1));

        // With today recorded and the counter at 0, the click opens the video dialog and sends
        // nothing, so the count stays at 2 until btn_submit is pressed.
        click(gen, R.id.generate);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertEquals("Remove ads", text(video.getWindow().getDecorView(), R.id.btn_vip)); // it opens the remove-ads options
        assertEquals(2, requests("fn=generateTicketMatches").size());
        click(video.findViewById(R.id.btn_submit));
        results(3);

        // Reset restores every setting, so the fourth body equals the first.
        click(gen, R.id.btn_reset);
        click(gen, R.id.generate);
        results(4);
        assertEquals(defaults, body(3));
    }

    @Test
    public void ticketsDatedByEarliestGameWithin31Days() throws Exception {
        // A ticket is dated by its earliest game: for "old" that is 5912 at day -32, outside the
        // 31-day window, while for "recent" it is day -30, so only "recent" is listed.
        String uid = SharedPrefsHandler.getSavedUserId(activity);
        MyTicketsTest.saveTicket(uid, "old", "5911,odd_1,1.50", "5912,odd_1,1.50", "5913,odd_1,1.50");
        MyTicketsTest.saveTicket(uid, "recent", "5911,odd_1,1.5", "5914,odd_1,2.4", "5915,odd_1,1.25");
        ListView list = MyTicketsTest.openMyTickets(this);
        assertEquals(1, list.getAdapter().getCount());
        // The total odd is the product of the three odds: 1.5 × 2.4 × 1.25 = 4.50.
        assertEquals("4.50", text(list.getChildAt(0), R.id.total_odd));
        // The time of day counts in milliseconds: 12 h 30 min is 12.5 × 3,600,000 = 45,000,000.
        assertEquals(45000000L, AppUtils.getTSFromDateString("2026-01-01", "12:30") - AppUtils.getTSFromDateString("2026-01-01", "00:00"));
    }
}
