/*
 * Covers the two purchase paths, VIP tips and remove ads, opened from the drawer menu and the
 * games screen, with sign-up done through the login form. The first test calls
 * BillingClient.setNextPurchase before buying and sees a purchase request with productid 11. The
 * second buys without that call, sends no purchase request, and shows the app staying unpaid while
 * it keeps checking in the account. The helpers find views by the price text shown, so they depend
 * on the store prices being loaded. The last test builds RemoteSimpleGamesAdapter rows from JSON
 * directly, with no screen involved.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.content.VIPContentFragment;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.backup.RemoteGameSimple;
import com.main.apps.sdk.backup.RemoteSimpleGamesAdapter;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP tips and purchase options, bought only through the billing stand-in. */
public class VipTest extends AppTest {
    /**
     * Opens the drawer without animation so the menu item can be clicked at once.
     */
    private void menu(int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        click(activity.findViewById(id));
    }

    /**
     * Clicks the footer before filling user, pass and pass2, then waits until the app reports a
     * login and the login screen has closed, so callers act on the screen beneath it.
     */
    private void signUp(String user) {
        View login = screen(LoginSignupFragment.class);
        click(login, R.id.footer);
        ((TextView) login.findViewById(R.id.user)).setText(user);
        ((TextView) login.findViewById(R.id.pass)).setText("secret1");
        ((TextView) login.findViewById(R.id.pass2)).setText("secret1");
        click(login, R.id.login);
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity) && fragment(LoginSignupFragment.class) == null);
    }

    /** The purchase options screen once the store prices are shown. */
    private View buyScreen(String price) {
        // Store prices arrive after the screen opens, so the wait is on the BUY label text, two
        // spaces included.
        View buy = screen(BuyOptionsFragment.class);
        waitFor(() -> texts(buy).contains("BUY  " + price));
        return buy;
    }

    private void buy(View buy, String price) {
        // The parent of the matching label is clicked, since the row is what takes the click; a
        // missing price fails with that price as message.
        for (View v : views(buy))
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("BUY  " + price)) {
                click((View) v.getParent());
                return;
            }
        throw new AssertionError(price);
    }

    /** MainActivity's own flag: a transaction check is in flight (Volley may retry a slow one). */
    private boolean checking() {
        try {
            // The flag is private, so it is read by reflection; a renamed field fails here as a
            // RuntimeException.
            Field f = MainActivity.class.getDeclaredField("isCheckingTransactions");
            f.setAccessible(true);
            return (Boolean) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private int checkins() {
        // Counts the requests whose body names the checkin function, which Backend answers with
        // the user and its transactions.
        return requests("\"function\":\"checkin\"").size();
    }

    @Test
    public void vipTipsOpenOnlyWithABoughtProduct11() {
        menu(R.id.vip_tips);
        View buy = buyScreen("1 week  $2.99");
        assertNull(fragment(VIPContentFragment.class));
        // While the month option is listed, buy_parent_1 stays hidden on this screen.
        assertFalse(buy.findViewById(R.id.buy_parent_1).isShown());
        assertTrue(texts(buy).contains("BUY  1 month  $7.99"));

        menu(R.id.login_placeholder);
        // After sign-up the buy screen still opens instead of the tips, because the new account
        // has no transaction.
        signUp("bobby");
        activity.onBackPressed();
        idle();
        click(screen(MainGamesFragment.class), R.id.img_vip);
        buy = buyScreen("1 week  $2.99");
        assertNull(fragment(VIPContentFragment.class));

        // Called before the click; with it, buying the week option ends in the thank-you toast and
        // a purchase request with productid 11.
        BillingClient.setNextPurchase("vip_tips_week");
        buy(buy, "1 week  $2.99");
        waitFor(() -> "Thank you for your purchase!".equals(ShadowToast.getTextOfLatestToast()));
        // Backend's vip() serves tips only for a productid 11 transaction whose end time has not
        // passed, so this id is what opens the list.
        assertTrue(requests("\"function\":\"purchase\"").get(0).contains("\"productid\":11"));

        menu(R.id.vip_tips);
        ListView list = screen(VIPContentFragment.class).findViewById(R.id.list);
        // The list fills only after a request, so the wait is on its adapter; idle() then lets the
        // rows lay out before their texts are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        idle();
        assertTrue(texts(list), texts(list).contains("Northbridge"));
        // The tips must be the top fragment, not sitting under a buy screen.
        assertTrue(fragment(VIPContentFragment.class) == top());
    }

    @Test
    public void purchaseOptionsAskForLoginAndEndUnpaidWithoutAStorePurchase() {
        click(screen(MainGamesFragment.class), R.id.img_ads);
        View buy = buyScreen("1 month  $1.99");
        assertTrue(texts(buy).contains("BUY  1 year  $9.99"));
        ViewGroup.MarginLayoutParams cell = (ViewGroup.MarginLayoutParams) buy.findViewById(R.id.parent_buy).getLayoutParams();
        float dp = activity.getResources().getDisplayMetrics().density; // each price button keeps its own height and gap
        // For example, at density 2.0 this is 96 px high with a 16 px top margin.
        assertEquals(Math.round(48 * dp), cell.height);
        assertEquals(Math.round(8 * dp), cell.topMargin);
        assertFalse(buy.findViewById(R.id.buy_parent_2).isShown());

        // Buying while logged out opens a popup whose submit leads to the login form.
        buy(buy, "1 month  $1.99");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        click(popup.findViewById(R.id.btn_submit));
        signUp("carol");

        buy(buyScreen("1 month  $1.99"), "1 month  $1.99");
        // No store purchase was set up, so nothing reaches the purchase function.
        settle();
        assertTrue(requests("\"function\":\"purchase\"").isEmpty());

        // A check still in flight, or retried, could add checkins after the count is taken, so the
        // count waits until none is running.
        waitFor(() -> !checking());
        int before = checkins();
        // Pausing and resuming starts a new account check, and the back press below starts
        // another.
        controller.pause().resume();
        waitFor(() -> checkins() > before && !checking());
        int resumed = checkins();
        activity.onBackPressed();
        waitFor(() -> checkins() > resumed && !checking());
        // The checkins returned no transactions, so none are stored and the account stays logged
        // in.
        assertEquals(0, SharedPrefsHandler.getReadableTransactions(activity).length);
        assertTrue(SharedPrefsHandler.isLoggedIn(activity));

        // Without a purchase the VIP tips menu still leads to the buy options.
        menu(R.id.vip_tips);
        screen(BuyOptionsFragment.class);
        assertNull(fragment(VIPContentFragment.class));
    }

    /** The adapter's only row, showing this tip in the given recycled row. */
    private static View row(RemoteSimpleGamesAdapter adapter, View recycled, String tip) {
        // Each call leaves exactly one item, so position 0 is always the tip just added.
        adapter.clear();
        // Gson parses this text leniently, accepting unquoted keys and single quotes; the tip
        // fields are added to a fixed league, date, prediction and odd.
        adapter.add(new Gson().fromJson("{league:'L',match_date:'2026-01-31',ref_match_odd:'ODD_1',odd:'1.50'," + tip + "}", RemoteGameSimple.class));
        return adapter.getView(0, recycled, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row, int id) {
        Typeface t = ((TextView) row.findViewById(id)).getTypeface();
        // A missing typeface counts as not bold.
        return t != null && t.getStyle() == Typeface.BOLD;
    }

    @Test
    public void tipRowSplitsTeamsAtTheSeparatorAndARecycledRowKeepsNothingOfTheLastTip() {
        RemoteSimpleGamesAdapter adapter = new RemoteSimpleGamesAdapter(activity, R.layout.cell_games_simple_tips, new ArrayList<>());
        // The title has a hyphen inside Saint-Etienne and a spaced one between the teams, and only
        // the spaced one may split it.
        View row = row(adapter, null, "title:'Saint-Etienne - Lyon',score:'2-1',win:'1',"
                + "team_home_badge:'https://www.sportapp.example/clients/main/apps/ai1/img/se.png'");
        assertEquals("Saint-Etienne", text(row, R.id.team_1));
        assertEquals("Lyon", text(row, R.id.team_2));
        // A 2-1 score shows FT, and with win 1 the home name is drawn bold.
        assertEquals("FT", text(row, R.id.txt_ft));
        assertTrue(bold(row, R.id.team_1));
        ImageView badge = row.findViewById(R.id.img_1);
        // The badge loads from its URL asynchronously, hence the wait.
        waitFor(() -> badge.getDrawable() != null);
        Drawable home = badge.getDrawable();

        // The second tip, drawn into the same view, has no badge and a "?" score: FT must be
        // cleared, bold removed and the first badge replaced.
        row(adapter, row, "title:'Ajax - PSV',score:'?'");
        assertEquals("", text(row, R.id.txt_ft));
        assertFalse(bold(row, R.id.team_1));
        assertNotSame(home, badge.getDrawable());
    }
}
