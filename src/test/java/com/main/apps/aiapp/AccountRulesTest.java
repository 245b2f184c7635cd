/*
 * Robolectric tests, built on AppTest's running activity and helpers, that pin down account rules.
 * A RemoteTransaction counts as valid only before its end time. The login and sign-up form rejects
 * short or unmatched input with a toast and sends no server call. Login state and user id follow
 * the stored credentials. A failed account deletion leaves the user logged in.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.MyAccountFragment;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Rules: transaction validity, sign-up/login input checks, login state from the stored token, failed deletion. */
public class AccountRulesTest extends AppTest {
    /**
     * Toast text that both form modes show when either field is too short.
     */
    private static final String LENGTH = "Username and Password must both be over 4 characters in length";

    /**
     * Builds a transaction whose time_end is now plus offsetMillis in yyyy-MM-dd HH:mm:ss with
     * suffix appended; for example, 120000 and ".0" give a time two minutes ahead followed by
     * ".0".
     */
    private static boolean valid(long offsetMillis, String suffix) {
        RemoteTransaction t = new RemoteTransaction();
        t.time_end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis)) + suffix;
        return t.isValid();
    }

    /**
     * The toast record is reset first, so a null result means the submit raised no toast at all.
     */
    private String submit(View root, String user, String pass, String pass2) {
        ShadowToast.reset();
        ((TextView) root.findViewById(R.id.user)).setText(user);
        ((TextView) root.findViewById(R.id.pass)).setText(pass);
        ((TextView) root.findViewById(R.id.pass2)).setText(pass2);
        click(root, R.id.login);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void transactionIsValidUntilItsEndTime() {
        // Two-minute offsets keep the result clear of the time spent between formatting and
        // isValid, and 400 days checks end times more than a year away on both sides.
        assertTrue(valid(120_000, ""));
        assertFalse(valid(-120_000, ""));
        assertTrue(valid(120_000, ".0"));
        assertFalse(valid(-120_000, ".999"));
        assertTrue(valid(86_400_000L * 400, ".5"));
        assertFalse(valid(-86_400_000L * 400, ""));
    }

    @Test
    public void loginAndSignUpRejectShortOrUnmatchedInputWithoutARequest() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        click(activity.findViewById(R.id.login_placeholder));
        View login = screen(LoginSignupFragment.class);
        assertEquals(LENGTH, submit(login, "abc", "secret1", ""));
        assertEquals(LENGTH, submit(login, "alice", "abc", ""));
        // The footer switches the form to sign-up, where pass2 must also match pass.
        click(login, R.id.footer);
        assertEquals(LENGTH, submit(login, "abc", "secret1", "secret1"));
        assertEquals("Passwords do not match", submit(login, "alice", "secret1", "secret2"));
        // Pending work is let finish before asserting that none of the four rejected submits
        // reached the purchase API.
        settle();
        assertTrue(requests("purchase_api_v1.php").isEmpty());

        // Four characters pass the length check, and this sign-up must then log in with a register
        // call.
        assertNull(submit(login, "abcd", "abcd", "abcd"));
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity));
        assertTrue(requests("purchase_api_v1.php").get(0).contains("\"function\":\"register\""));
    }

    @Test
    public void loginStateFollowsTheStoredToken() {
        String guest = SharedPrefsHandler.getSavedUserId(activity);
        assertFalse(SharedPrefsHandler.isLoggedIn(activity));

        SharedPrefsHandler.saveRemoteUserCredentials(activity, "1001", "dan", "tk1", "[]");
        assertTrue(SharedPrefsHandler.isLoggedIn(activity));
        assertEquals("1001", SharedPrefsHandler.getSavedUserId(activity));
        // While logged in, the formatted id carries the earlier guest id in others_ids as a
        // one-string JSON array.
        assertEquals("1001&others_ids=[\"" + guest + "\"]", SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(activity));

        SharedPrefsHandler.saveUserTransactions(activity, "[{\"productid\":10,\"time_end\":\"2001-01-01 00:00:00\"}]");
        assertEquals("tk1", SharedPrefsHandler.getRemoteUserToken(activity));
        assertEquals("dan", SharedPrefsHandler.getSavedRemoteUserCredentials(activity)[2]);
        assertEquals(10, SharedPrefsHandler.getReadableTransactions(activity)[0].productid);

        SharedPrefsHandler.clearRemoteCredentials(activity);
        assertFalse(SharedPrefsHandler.isLoggedIn(activity));
        assertEquals(guest, SharedPrefsHandler.getSavedUserId(activity));
        // Clearing the credentials also drops the saved transactions and brings back the guest id.
        assertEquals(0, SharedPrefsHandler.getReadableTransactions(activity).length);
    }

    @Test
    public void accountDeletionTheServerFailsKeepsTheUserLoggedIn() {
        SharedPrefsHandler.saveRemoteUserCredentials(activity, "1001", "dan", "tk1", "[]");
        // The account_api endpoint is set to fail before the account screen is opened.
        Backend.fail("account_api");
        activity.addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
        click(screen(MyAccountFragment.class), R.id.delete_acc);
        settle();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Loading shows right after confirming; the wait ends only once loading hides and the
        // deletion request has been sent.
        assertTrue(activity.loadingB);
        waitFor(() -> !activity.loadingB && !requests("account_api").isEmpty());
        assertTrue(SharedPrefsHandler.isLoggedIn(activity));
    }
}
