/*
 * One end-to-end Robolectric run through the account screens on AppTest's activity: sign-up, the
 * account screen, password reset, log-out, log-in with the old and then the new password, and
 * account deletion. Each step drives views by id. It then waits for the stored login state or the
 * shown fragment to change. Finally it checks the requests the backend received by matching their
 * text.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.MyAccountFragment;
import com.main.apps.aiapp.ui.account.ResetPassFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, my account, reset password, log out, log in, delete account. */
public class AccountTest extends AppTest {
    /**
     * Opens the side drawer and taps the login entry; the screen that comes up depends on login
     * state, so the caller names the fragment it expects.
     */
    private View openAccount(Class<? extends androidx.fragment.app.Fragment> screen) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        click(activity.findViewById(R.id.login_placeholder));
        return screen(screen);
    }

    private void enter(View root, String user, String pass, String pass2) {
        ((TextView) root.findViewById(R.id.user)).setText(user);
        ((TextView) root.findViewById(R.id.pass)).setText(pass);
        ((TextView) root.findViewById(R.id.pass2)).setText(pass2);
        click(root, R.id.login);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawer's user label, which reads LOGIN when logged out and My Account when logged in.
     */
    private String menuText() {
        return text(activity.getWindow().getDecorView(), R.id.login_txt_user);
    }

    @Test
    public void signUpResetLogOutLogInAndDelete() {
        // The login screen sets a black status bar on resume, so the bar must not be black before
        // it opens.
        assertNotEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        View login = openAccount(LoginSignupFragment.class);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        click(login, R.id.footer);
        assertEquals("SIGN UP", text(login, R.id.login));
        enter(login, "alice", "secret1", "secret1");
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity) && fragment(LoginSignupFragment.class) == null);
        // Sign-up is posted to the purchase API with the function register.
        assertTrue(requests("POST /clients/main/apps/ai1/purchase_api_v1.php").get(0).contains("\"function\":\"register\""));
        assertEquals("My Account", menuText());

        View account = openAccount(MyAccountFragment.class);
        assertEquals("You are logged in as alice", text(account, R.id.txt_user));
        assertEquals("Status - Inactive\nRemove Ads - No subscription found", text(account, R.id.txt_1));
        assertEquals("Status - Inactive\nDaily 2+ Ticket - No subscription found", text(account, R.id.txt_2));

        // The token must change after a reset, so the old one is kept to compare.
        String oldToken = SharedPrefsHandler.getRemoteUserToken(activity);
        click(account, R.id.reset);
        // The reset screen reuses the form's field ids and is given no user name.
        enter(screen(ResetPassFragment.class), "", "newpass1", "newpass1");
        waitFor(() -> !oldToken.equals(SharedPrefsHandler.getRemoteUserToken(activity)) && fragment(ResetPassFragment.class) == null);
        String newToken = SharedPrefsHandler.getRemoteUserToken(activity);
        assertEquals("alice", SharedPrefsHandler.getSavedRemoteUserCredentials(activity)[2]);
        // Leaving the account screen triggers a checkin, and the latest checkin must carry the new
        // token.
        activity.onBackPressed();
        waitFor(() -> !requests("\"function\":\"checkin\"").isEmpty());
        List<String> checkins = requests("\"function\":\"checkin\"");
        assertTrue(checkins.get(checkins.size() - 1).contains(newToken));
        assertNotEquals(oldToken, newToken);

        click(openAccount(MyAccountFragment.class), R.id.logout);
        // Logging out also closes the account screen and resets the drawer label.
        idle();
        assertFalse(SharedPrefsHandler.isLoggedIn(activity));
        assertEquals("LOGIN", menuText());
        assertNull(fragment(MyAccountFragment.class));

        login = openAccount(LoginSignupFragment.class);
        enter(login, "alice", "secret1", "");
        // The old password is refused with a toast before the new one is tried.
        waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        enter(login, "alice", "newpass1", "");
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity) && fragment(LoginSignupFragment.class) == null);

        click(openAccount(MyAccountFragment.class), R.id.delete_acc);
        // The token is read before confirming, since a successful deletion logs the user out.
        String token = SharedPrefsHandler.getRemoteUserToken(activity);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !SharedPrefsHandler.isLoggedIn(activity));
        assertTrue(requests("POST /clients/main/apps/account/account_api.php").get(0).contains(token));
        assertEquals("LOGIN", menuText());
    }
}
