/*
 * Robolectric tests on a bare BaseActivity, made fresh for each test and torn down after it, that
 * pin down the ad and prompt rules. They cover how a smart banner picks an item by percent, and
 * which items are never picked. They check when the update popup appears and what its store link
 * opens. They follow how the rate counter moves with opens, declines and ratings. Last, the
 * internet listener must run a single loop that ends with the activity. Checks on the 2000 random
 * picks use ranges, not exact counts.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.main.apps.sdk.helpers.AppUpdateHelper;
import com.main.apps.sdk.helpers.ratehandler.RateWrapper;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Rules: smart-banner weights, update-notice counters and store link, the rate counter, the internet listener. */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** How many of 2000 picks fall on each item of the banner. */
    private int[] picks(String items) {
        // Items come from lenient JSON; n has one slot more than there are items, and that last
        // slot counts picks that match no item.
        SmartBannerData data = new Gson().fromJson("{id:3,content:[" + items + "]}", SmartBannerData.class);
        int[] n = new int[data.content.size() + 1];
        for (int i = 0; i < 2000; i++) {
            SmartBannerItemSettings s = SmartBannerView.getSettingsRandomBasedOnPercent(activity, data);
            // indexOf matches by equals, so a pick that is not in content lands in the last slot.
            int k = data.content.indexOf(s);
            n[k < 0 ? n.length - 1 : k]++;
        }
        return n;
    }

    @Test
    public void smartBannerPicksByPercentAndZeroesWhatMustNotShow() {
        // With percents 70, 30 and 0 the first item should get about 1400 of 2000; the range 1250
        // to 1550 allows for chance, and the 0 percent item is never picked.
        int[] n = picks("{percent:70,type:'img',action:''},{percent:30,type:'img',action:''},{percent:0,type:'img',action:''}");
        assertTrue(n[0] > 1250 && n[0] < 1550);
        assertEquals(0, n[2]);
        // A lone item at 0 percent is never returned either, so all 2000 picks land in the no-item
        // slot.
        assertEquals(2000, picks("{percent:0,type:'img',action:''}")[1]);

        // With banner ads disabled, admob items are never picked; the flag is static, so it is set
        // back at once.
        GlobalSingleton.banner_ads_disabled = true;
        assertEquals(0, picks("{percent:50,type:'admob',action:''},{percent:50,type:'img',action:''}")[0]);
        GlobalSingleton.banner_ads_disabled = false;
        // An item pointing to this app's own market page is never picked.
        assertEquals(0, picks("{percent:50,type:'img',action:'market=" + activity.getPackageName() + "'},{percent:50,type:'img',action:''}")[0]);

        String market = "{percent:97,type:'img',action:'market=com.other.app'}";
        // At 97 against 3 the market item takes nearly every pick before it has been clicked.
        assertTrue(picks(market + ",{percent:3,type:'img',action:''}")[0] > 1800);
        View cell = new View(activity);
        SmartBannerView.setActionsToBanner(cell, new Gson().fromJson(market, SmartBannerItemSettings.class), activity);
        cell.performClick();
        // After one click its share drops: at 97 against 97 it would get about 1000, yet it gets
        // only 20 to 150 of 2000.
        int clicked = picks(market + ",{percent:97,type:'img',action:''}")[0];
        assertTrue("" + clicked, clicked > 20 && clicked < 150);

        String rate = "{percent:50,type:'img',action:'app=rate'},{percent:50,type:'img',action:''}";
        assertTrue(picks(rate)[0] > 800);
        // After -5 is written under this stored key, the rate item is never picked.
        activity.getSharedPreferences("fgwr4t6566678w", 0).edit().putInt("qwfertghyj35", -5).apply();
        assertEquals(0, picks(rate)[0]);
    }

    /** Runs the update check once and tells whether the update popup showed. */
    private boolean updateNotice(int remoteVersion) throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        AppUpdateHelper.init(activity, new JSONObject().put("current_apk_version", remoteVersion)
                .put("apk_version_delta_allowed", 2).put("apk_version_notice_delta", 3));
        // The main looper is idled so a popup posted there has shown before dialogs are counted.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getShownDialogs().size() > before;
    }

    @Test
    public void updateNoticeNeedsTheVersionGapAndEveryThirdOpenOfThisVersion() throws Exception {
        // Remote version 2 never brings the popup. At version 3 the first two calls stay silent,
        // and the third and fourth show it. After Later is pressed, two calls stay silent again
        // and the next one shows.
        assertFalse(updateNotice(2));
        assertFalse(updateNotice(2));
        assertFalse(updateNotice(2));
        assertFalse(updateNotice(3));
        assertFalse(updateNotice(3));
        assertTrue(updateNotice(3));
        assertTrue(updateNotice(3));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_later).performClick();
        assertFalse(updateNotice(3));
        assertFalse(updateNotice(3));
        assertTrue(updateNotice(3));

        // With these stored entries for version 0, the popup shows on the fourth call that
        // follows.
        activity.getSharedPreferences("fgwr4t6566678w", 0).edit().putString("key_apk_version", "{\"entries\":\"9\",\"apk_version\":\"0\"}").apply();
        assertFalse(updateNotice(3));
        assertFalse(updateNotice(3));
        assertFalse(updateNotice(3));
        assertTrue(updateNotice(3));

        shadowOf(activity.getApplication()).checkActivities(true); // no store app: the link opens where it can
        // Only a browser-like handler is registered for the store link, so the started intent must
        // carry no fixed package.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appstore.example=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, browser);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
    }

    /**
     * A star of 0 presses Later; any other value is the id of a star view, tapped before Submit.
     */
    private void rate(int star) {
        RateWrapper.showRate(activity);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        if (star == 0) d.findViewById(R.id.btn_later).performClick();
        else {
            d.findViewById(star).performClick();
            d.findViewById(R.id.btn_submit).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the open check the given number of times and returns the stored counter.
     */
    private int opens(int times) {
        for (int i = 0; i < times; i++) RateWrapper.checkForRate(activity);
        return RateWrapper.getRateCounter(activity);
    }

    @Test
    public void rateCounterCountsOpensWrapsAtSevenStepsBackAfterDeclineAndStopsOnceRated() {
        // Six opens count to 6 and the seventh wraps to 0. Declining sets the counter to -5, and
        // five more opens bring it back to 0.
        assertEquals(6, opens(6));
        assertEquals(0, opens(1));
        rate(0);
        assertEquals(-5, RateWrapper.getRateCounter(activity));
        assertEquals(0, opens(5));
        // A 2-star rating is submitted, then Submit is pressed once more; from then on the counter
        // stays at -14, even after a 4-star rating and three more opens.
        rate(R.id.img_s2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals(-14, opens(1));
        rate(R.id.img_s4);
        assertEquals(-14, opens(3));
    }

    /** Counts the checks of the internet listener. */
    public static class Counting extends BaseActivity {
        int checks;

        @Override
        public void onInternetConnectedCallback() {
            checks++;
        }

        @Override
        public void onInternetDisconnectedCallback() {
            checks++;
        }
    }

    @Test
    public void internetListenerKeepsOneLoopAndEndsWithTheActivity() {
        ActivityController<Counting> counting = Robolectric.buildActivity(Counting.class).setup();
        // Calling init twice must still leave one loop, which runs three checks in 500 ms.
        counting.get().initInternetListener();
        counting.get().initInternetListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, counting.get().checks);
        // After destroy no further checks run, even over another full second.
        counting.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, counting.get().checks);
    }
}
