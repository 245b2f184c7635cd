/*
 * Changes settings from the games header and from the side menu, and checks the games screen and
 * stored state follow. Each prediction option 2 to 4 changes the three odds shown for one known
 * game. The first pass also switches sorting to time, which hides the grouped list and shows the
 * flat one. The side-menu options then toggle the "tips_ai" topic subscription and the stored
 * "npa" ads value.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.main.apps.aiapp.ui.AppSettingsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sort and prediction display (header tab), notifications and personalised ads (side menu); the games screen follows. */
public class SettingsTest extends AppTest {
    @Override
    protected void beforeStart() {
        // A fixed user id and default settings are saved before start, so the first start reads
        // these instead of an empty store.
        Context c = RuntimeEnvironment.getApplication();
        SharedPrefsHandler.saveUserId("g1", c);
        SharedPrefsHandler.saveUserSettings(new UserSettings().toJSON(), c);
    }

    /** The odds shown in the row of today's Northbridge game in the given list. */
    private static String odds(ViewGroup list) {
        // Scans attached rows and skips any without a team_1 view. It returns the three percent
        // texts joined by spaces, such as "1.71 3.76 4.70".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView team = row.findViewById(R.id.team_1);
            if (team != null && team.getText().toString().equals("Northbridge"))
                return ((TextView) row.findViewById(R.id.percent_1)).getText() + " " + ((TextView) row.findViewById(R.id.percent_2)).getText()
                        + " " + ((TextView) row.findViewById(R.id.percent_3)).getText();
        }
        throw new AssertionError("no Northbridge in " + texts(list));
    }

    @Test
    public void settingsChangeTheGamesScreenNotificationsAndAds() {
        View games = screen(MainGamesFragment.class);
        assertEquals("1.71 3.76 4.70", odds(games.findViewById(R.id.list)));

        // Expected odds for options 2, 3 and 4; with the saved default settings the row shows
        // "1.71 3.76 4.70".
        String[] expected = {"1.18 1.25 2.09", "- 1.68 2.14", "- 1.57 2.35"};
        for (int option = 2; option <= 4; option++) {
            click(games, R.id.header_btn_3);
            View settings = screen(AppSettingsFragment.class);
            // The label index is option − 2, so option 2 picks double chance.
            clickText(settings, new String[]{"Double chance: 1X 12 X2", "Both teams score: GG NGG", "Goals: over / under 2.5"}[option - 2]);
            // Sorting by time is chosen only on the first pass and stays in effect, which is why
            // later passes read list_all too.
            if (option == 2) clickText(settings, "All games by time");
            assertEquals(option, SharedPrefsHandler.getUserSettings(activity).prediction_option);
            activity.onBackPressed();
            idle();
            assertTrue(top() instanceof MainGamesFragment);
            assertFalse(games.findViewById(R.id.list).isShown());
            assertEquals(expected[option - 2], odds(games.findViewById(R.id.list_all)));
        }
        // The sort choice made on the first pass is still stored after the other options.
        assertEquals(2, SharedPrefsHandler.getUserSettings(activity).sort_option);

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        click(activity.findViewById(R.id.menu_app_options));
        View options = screen(AppSettingsFragment.class);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        clickText(options, "Notifications off");
        // Turning notifications off unsubscribes the topic at once and stores notif_status 0.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        assertEquals(0, SharedPrefsHandler.getUserSettings(activity).notif_status);
        clickText(options, "Notifications on");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        assertEquals(1, SharedPrefsHandler.getUserSettings(activity).notif_status);
        clickText(options, "Non-personalised ads");
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
        clickText(options, "Personalised ads");
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", activity));
    }
}
