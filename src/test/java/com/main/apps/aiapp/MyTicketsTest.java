/*
 * Tests the My tickets screen against backend data built inside the test. Helpers append finished
 * matches to the backend's data and post tickets through the same saveTicket endpoint the app
 * calls. The list is then opened from the side menu. The main test checks which tickets are listed
 * with their result and total odd, the status icon of each game, the info dialog, and deletion,
 * which posts an emptied ticket and stops asking once "don't ask again" is ticked. A second test
 * makes the ticket download fail and checks the toast and the hidden loader.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.main.apps.aiapp.ui.BetGenTicketDetailsFragment;
import com.main.apps.aiapp.ui.MyTicketsFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** My tickets from the side menu: tickets of the last 31 days, a ticket's statuses, info popup, delete with "don't ask again". */
public class MyTicketsTest extends AppTest {
    /** Adds matches (data.json entries) to the backend's data. */
    static void addMatches(String... matches) throws Exception {
        // Read, append, write back: the current data must already hold a "matches" array, or
        // getJSONArray throws and nothing is stored.
        JSONObject data = new JSONObject(Backend.data());
        for (String m : matches) data.getJSONArray("matches").put(new JSONObject(m));
        Backend.data(data.toString());
    }

    /** A finished match of league 101 that many days from today. */
    static String match(int id, int day, String time) {
        // Only the id, the day offset and the time vary; league, teams, score "1-0" and prediction
        // "odd_1" are the same for every match built here. The day is relative to today, so -40
        // means forty days ago.
        return "{\"id\":" + id + ",\"league\":101,\"day\":" + day + ",\"time\":\"" + time
                + "\",\"home\":1,\"away\":3,\"score\":\"1-0\",\"probs\":[50,25,25,50,50],\"pred\":\"odd_1\"}";
    }

    /** Saves a ticket of the user with the backend, as the app's saveTicket call does; games are "match_id,prediction,odd". */
    static void saveTicket(String uid, String hash, String... games) throws Exception {
        JSONArray arr = new JSONArray();
        for (String g : games) {
            // "5901,odd_1,1.50" splits into match_id "5901", prediction "odd_1" and odd "1.50";
            // all three are sent as JSON strings.
            String[] p = g.split(",");
            arr.put(new JSONObject().put("match_id", p[0]).put("prediction", p[1]).put("odd", p[2]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.betapp.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=saveTicket&user_id=" + uid).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("hash", hash).put("games", arr).toString().getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
    }

    /** Opens My tickets from the side menu and waits for its list. */
    static ListView openMyTickets(AppTest t) {
        ((DrawerLayout) t.activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // idle runs the queued main-looper work so the drawer's entries exist before the click.
        t.idle();
        t.click(t.activity.findViewById(R.id.my_tickets));
        ListView list = t.screen(MyTicketsFragment.class).findViewById(R.id.list);
        // Waits until every adapter row is attached as a child, so callers can read rows with
        // getChildAt by index.
        t.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    @Override
    protected void beforeStart() throws Exception {
        // Match 5901 is dated 40 days back before the activity starts, so any ticket containing it
        // falls outside the 31 days the list shows.
        addMatches(match(5901, -40, "15:00"));
    }

    @Test
    public void listOpenInfoAndDelete() throws Exception {
        String uid = SharedPrefsHandler.getSavedUserId(activity);
        // The ticket "old" contains match 5901, so of the three tickets saved only two are
        // expected in the list.
        saveTicket(uid, "old", "5901,odd_1,1.50", "5013,odd_1,1.71");
        saveTicket(uid, "mixed", "5011,odd_1,3.76", "5013,odd_1,1.71", "5106,odd_1,2.09");
        saveTicket(uid, "won", "5012,odd_1x,1.30", "5001,odd_1,1.81");
        ListView list = openMyTickets(this);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first, so "won" is row 0. Its total odd is 1.30 × 1.81 = 2.353, shown as 2.35;
        // for "mixed" below, 3.76 × 1.71 × 2.09 = 13.438, shown as 13.44.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).matches("Ticket #2 .*\nDelete\n2 games \u2022 Won\nTotal odd: \n2\\.35\n"));
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).matches("Ticket #1 .*\nDelete\n3 games \u2022 Lost\nTotal odd: \n13\\.44\n"));

        shadowOf(list).performItemClick(1);
        View ticket = screen(BetGenTicketDetailsFragment.class);
        ListView games = ticket.findViewById(R.id.list);
        // Expected status icon of each of the three games of "mixed", in row order.
        int[] icons = {R.drawable.close, R.drawable.won, R.drawable.push};
        for (int i = 0; i < 3; i++)
            assertEquals(icons[i], shadowOf(((ImageView) games.getChildAt(i).findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId());
        assertFalse(ticket.findViewById(R.id.footer_1).isShown());
        click(ticket, R.id.info_btn);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(texts(info.getWindow().getDecorView()).contains("Ticket statuses"));
        click(info.findViewById(R.id.btn_later));
        assertFalse(info.isShowing());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MyTicketsFragment);

        // Back on the list, row 0 is still the "won" ticket.
        click(list.getChildAt(0).findViewById(R.id.btn_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Delete this ticket?"));
        click(confirm.findViewById(R.id.check_again));
        click(confirm.findViewById(R.id.btn_submit));
        assertFalse(confirm.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // The backend records a deletion as a saveTicket request that keeps the ticket's hash and
        // sends an empty games array.
        waitFor(() -> requests("user_id=" + uid + " {\"hash\":\"won\",\"games\":[]}").size() == 1);

        // The count of shown dialogs must not change, which proves the second delete asked
        // nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(list.getChildAt(0).findViewById(R.id.btn_delete));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> requests("user_id=" + uid + " {\"hash\":\"mixed\",\"games\":[]}").size() == 1);
    }

    @Test
    public void failedDownloadIsReported() {
        // From here on the backend fails requests containing "fn=getTickets".
        Backend.fail("fn=getTickets");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        idle();
        click(activity.findViewById(R.id.my_tickets));
        screen(MyTicketsFragment.class);
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
