/*
 * Robolectric tests on AppTest's main activity covering the ads flow. After consent, the main bar
 * gets a smart-banner cell that holds an AdView. Pressing back from some screens shows an
 * interstitial on a timer. Buying remove-ads empties the main bar and stops interstitials. Each
 * smart-banner kind and action is checked for the view it builds or the activity it starts. An
 * interstitial counts as shown when the activity's private interstitial field holds a new object
 * after back is pressed.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.main.apps.aiapp.ui.AppSettingsFragment;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.ui.base.BaseActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Consent, then the main smart banner, interstitials on back presses and the banner kinds and actions. */
public class AdsTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        JSONObject data = new JSONObject(Backend.data());
        data.getJSONObject("settings").put("ads_interstitial_delta_1", 0).put("ads_interstitial_delta_2", 600);
        Backend.data(data.toString());
    }

    /** The loaded interstitial; the stand-in's ad is replaced by a fresh load once it is shown. */
    private Object interstitial() {
        try {
            // The private field is read by reflection, so renaming it in BaseActivity breaks every
            // test here.
            Field f = BaseActivity.class.getDeclaredField("interstitialAdAdmob");
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a screen from the games screen, presses back and tells whether an interstitial was shown. */
    private boolean backShowsAd(int openId, Class<? extends Fragment> screen) {
        click(screen(MainGamesFragment.class), openId);
        screen(screen);
        Object before = interstitial();
        assertNotNull(before);
        activity.onBackPressed();
        idle();
        assertNotNull(interstitial());
        // Compared by identity: a different object means the previous ad was shown and replaced.
        return before != interstitial();
    }

    @Test
    public void consentBuildsMainBannerAndBackPressesShowTimedInterstitials() {
        waitFor(() -> activity.adsConsent && interstitial() != null);
        ViewGroup bar = activity.findViewById(R.id.ad_banner);
        ViewGroup cell = bar.findViewById(R.id.ad_banner_cell);
        assertNotNull(cell);
        assertTrue(cell.getChildAt(0) instanceof AdView);

        // Back from the VIP buy screen shows no ad, back from settings shows one, and a second
        // visit to settings right after shows none.
        assertFalse(backShowsAd(R.id.img_vip, BuyOptionsFragment.class));
        assertTrue(backShowsAd(R.id.header_btn_3, AppSettingsFragment.class));
        assertFalse(backShowsAd(R.id.header_btn_3, AppSettingsFragment.class));
    }

    @Test
    public void noInterstitialOnceRemoveAdsIsBought() {
        waitFor(() -> interstitial() != null);
        click(screen(MainGamesFragment.class), R.id.img_ads);
        View buy = screen(BuyOptionsFragment.class);
        waitFor(() -> buy.findViewById(R.id.parent_buy) != null);
        click(buy, R.id.parent_buy);
        // Buying while logged out asks through a dialog first, then opens the login form, switched
        // here to sign-up.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        View login = screen(LoginSignupFragment.class);
        click(login, R.id.footer);
        ((TextView) login.findViewById(R.id.user)).setText("adsbuyer");
        ((TextView) login.findViewById(R.id.pass)).setText("secret1");
        ((TextView) login.findViewById(R.id.pass2)).setText("secret1");
        click(login, R.id.login);
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity) && fragment(LoginSignupFragment.class) == null);

        controller.pause().stop().destroy(); // reopened by a user without product 10: the same ads as a logged-out user
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.adsConsent && interstitial() != null);
        ViewGroup mainBar = activity.findViewById(R.id.ad_banner);
        waitFor(() -> mainBar.findViewById(R.id.ad_banner_cell) != null);

        click(screen(MainGamesFragment.class), R.id.img_ads);
        View bought = screen(BuyOptionsFragment.class);
        waitFor(() -> bought.findViewById(R.id.parent_buy) != null);
        // Queues remove_ads_month as the next purchase to complete.
        BillingClient.setNextPurchase("remove_ads_month");
        click(bought, R.id.parent_buy);
        waitFor(() -> "Thank you for your purchase!".equals(ShadowToast.getTextOfLatestToast()));
        // A completed remove-ads purchase empties the main banner bar at once.
        assertEquals(0, mainBar.getChildCount());
        activity.onBackPressed();
        idle();
        assertFalse(backShowsAd(R.id.header_btn_3, AppSettingsFragment.class));
    }

    /**
     * Container from the last banner call, kept so a test can rebuild into the same bar and read
     * its visibility.
     */
    private RelativeLayout bar;

    /**
     * Builds one item into a fresh bar that already holds a placeholder view; returns the bar's
     * first child, or null when building left the bar empty.
     */
    private View banner(String item) {
        SmartBannerData data = new Gson().fromJson("{id:5,content:[" + item + "]}", SmartBannerData.class);
        bar = new RelativeLayout(activity);
        bar.addView(new View(activity));
        SmartBannerView.buildBannerWithSettings(activity, data, bar);
        idle();
        return bar.getChildCount() == 0 ? null : bar.getChildAt(0);
    }

    /**
     * Clicks the built banner and returns the next started activity's intent, or null when none
     * was started.
     */
    private Intent clickBanner(String item) {
        View b = banner(item);
        b.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerKindsAndTheirActions() {
        String img = "percent:100,type:'img',content:'image_url=https://www.sportapp.example/clients/main/apps/ai1/img/banner_9.png',";
        ImageView image = banner("{" + img + "action:''}").findViewById(R.id.img);
        // The image is loaded from the item's image_url after building, so the test waits for a
        // drawable.
        waitFor(() -> image.getDrawable() != null);

        assertEquals("https://www.example.org/page", clickBanner("{" + img + "action:'url=https://www.example.org/page'}").getDataString());
        assertEquals("market://details?id=com.other.app", clickBanner("{" + img + "action:'market=com.other.app'}").getDataString());
        // A dev action opens the developer page, aimed at the com.android.vending package.
        Intent dev = clickBanner("{" + img + "action:'dev=Maker',apps:['com.other.app'],percent_apps:100}");
        assertEquals("https://play.google.com/store/apps/dev?id=Maker", dev.getDataString());
        assertEquals("com.android.vending", dev.getPackage());

        // The rate action starts no activity and shows the star dialog instead.
        assertNull(clickBanner("{" + img + "action:'app=rate'}"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_s5));

        // A hidden item builds nothing and hides the bar; building an image item into the same bar
        // shows it again.
        assertNull(banner("{percent:100,type:'hidden',content:'',action:''}"));
        assertEquals(View.GONE, bar.getVisibility());
        SmartBannerView.buildBannerWithSettings(activity, new Gson().fromJson("{id:5,content:[{" + img + "action:''}]}", SmartBannerData.class), bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
