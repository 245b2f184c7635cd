/*
 * Follows the rating flow: the app-open counter, the rate banners on the main screen, game details
 * and the bet generator, and the rate dialog in the side menu. beforeStart turns the first smart
 * banner into an image with the action "app=rate", so the main banner bar asks for a rating. The
 * test steps through declining, a three-star rating with feedback, a banner click that opens the
 * store, and a five-star rating. After each step it checks which banners remain.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.main.apps.aiapp.ui.BetGeneratorFragment;
import com.main.apps.aiapp.ui.GameDetailsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.ratehandler.RateWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The open counter, the rate dialog from the side menu and the rate banners on game details and the generator. */
public class RateTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        JSONObject data = new JSONObject(Backend.data());
        // Rewrites the first content item of the first smart banner; the data must already hold
        // these nested arrays.
        data.getJSONArray("smart_banners").getJSONObject(0).getJSONArray("content").getJSONObject(0).put("type", "img")
                .put("content", "image_url=https://www.sportapp.example/clients/main/apps/ai1/img/banner_1.png").put("action", "app=rate");
        Backend.data(data.toString());
    }

    private View rateView(Class<? extends androidx.fragment.app.Fragment> screen) {
        View v = screen(screen).findViewById(R.id.rateView);
        // settle lets pending work finish, so the banner's visibility read by the caller is final.
        settle();
        return v;
    }

    private View openGame() {
        View list = screen(MainGamesFragment.class).findViewById(R.id.list);
        for (View v : views(list))
            if (v.getParent() == list && v.hasOnClickListeners()) {
                click(v);
                return rateView(GameDetailsFragment.class);
            }
        throw new AssertionError("no game row");
    }

    private Dialog rateFromMenu(int star) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        click(activity.findViewById(R.id.menu_rate));
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(star));
        click(d.findViewById(R.id.btn_submit));
        // Read again after submit, because a low rating replaces the star dialog with a feedback
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void countsOpensRatesFromMenuAndShowsRateBannersUntilRated() {
        assertEquals(1, RateWrapper.getRateCounter(activity));
        ViewGroup bar = activity.findViewById(R.id.ad_banner); // the main banner asks for a rating until the user declines
        waitFor(() -> bar.getChildCount() > 0);
        click(bar.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_later));
        assertEquals(View.GONE, bar.getVisibility());
        String store = "market://details?id=" + activity.getPackageName();

        Dialog choices = rateFromMenu(R.id.img_s3);
        assertTrue(texts(choices.getWindow().getDecorView()), texts(choices.getWindow().getDecorView()).contains("Tell us what we can do better"));
        click(choices.findViewById(R.id.btn_submit));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // After feedback the counter is set to -15, and no store page is opened.
        assertEquals(-15, RateWrapper.getRateCounter(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A low rating does not hide the game-details banner; only the store visit below does.
        assertEquals(View.VISIBLE, openGame().getVisibility());
        activity.onBackPressed();
        click(screen(MainGamesFragment.class), R.id.bet_gen);
        View banner = rateView(BetGeneratorFragment.class);
        click(banner);
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppUtils.getDidRate(activity));
        activity.onBackPressed();
        // Once getDidRate is true, the game-details rate banner is hidden.
        assertEquals(View.GONE, openGame().getVisibility());
        activity.onBackPressed();

        rateFromMenu(R.id.img_s5);
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        // The five-star path also stores this boolean as true.
        assertTrue(activity.getSharedPreferences("fgwr4t6566678w", 0).getBoolean("fewfr345", false));
    }
}
