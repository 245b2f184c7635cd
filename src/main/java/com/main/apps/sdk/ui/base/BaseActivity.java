/*
 * Base activity that puts BaseFragment screens into R.id.container, toggles the drawer and the
 * loading, error and no-internet overlays it finds by id, and runs interstitial ads. Ads load
 * through the Google Mobile Ads SDK only when the current provider matches none of the three
 * excluded provider constants. showInterstitialAd checks purchases, remote flags and Play services
 * before showing, and handleAdClickEvent adds a time gap kept in millis_last_click. After
 * initInternetListener, a UIUpdater polls connectivity every 500 ms. EventBus events, received
 * only between onStart and onStop, refresh banners, show ads or handle ad clicks.
 */
package com.main.apps.sdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.main.apps.aiapp.R;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.AdQueryClickEvent;
import com.main.apps.sdk.storage.RateRefreshClickEvent;
import com.main.apps.sdk.storage.ShowInterstitialAdEvent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {

    DrawerLayout drawer;
    /**
     * Time in milliseconds of the last ad attempt made through handleAdClickEvent.
     * initInterstitialAds back-dates it so the first gap is shorter.
     */
    double millis_last_click = 0;
    /**
     * Set by showLoading and hideLoading so callers can read whether the overlay was last shown.
     */
    public boolean loadingB;

    /**
     * Empty body, so the ad status messages and showOptions text passed here are never displayed.
     * showToastRelease is the variant that shows text.
     */
    public void showToast(String text) {

    }


    private Toast toast;
    public void showToastRelease(String text) {
        // Cancelling the previous toast makes a new message replace it at once instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }


    public void showOptions() {
        showToast("unimplemented");
    }

    public void addFragmentWithTag(BaseFragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // add keeps the fragment already in the container underneath. The tag becomes the back
        // stack entry name that handleAdClickEvent scans.
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.addToBackStack(tag);
        // Committing with state loss allowed lets this run after the state is saved, but the
        // change is lost if the activity is later restored from that state.
        fragmentTransaction
                .commitAllowingStateLoss();
    }

    public void replaceFragmentWithTag(BaseFragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // replace removes the fragments now in the container. The back stack entry lets a back
        // press restore them.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction
                .commitAllowingStateLoss();
    }

    public void shareApp() {
        // The link is built from the package name and sent as plain text through ACTION_SEND to
        // any app that accepts it.
        String appLink = "https://share.example=" + getPackageName();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: " + appLink);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Betting Tips AI Predictions");
        intent.setType("text/plain");
        startActivity(intent);
    }


    public void showSideMenu() {
        // The drawer is looked up once and cached, so the layout must contain R.id.drawer_layout.
        if (drawer == null) {
            drawer = findViewById(R.id.drawer_layout);
        }
        drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Returns true only when it closed an open left drawer, so a back press handler can consume
     * the event.
     */
    public boolean closeDrawer() {
        if (drawer == null) {
            drawer = findViewById(R.id.drawer_layout);
        }
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawers();
            return true;
        }
        return false;
    }

    public void handleAdClickEvent() {
        FragmentManager fragmentManager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
        String tag;
        // Back stack entries are read from the activity held by GlobalSingleton, newest first. Any
        // entry whose name contains "vip", in any case, blocks the ad.
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; --i) {
            tag = fragmentManager.getBackStackEntryAt(i).getName();

            if (tag.toLowerCase().contains("vip")) {
                return;
            }
        }

        double date = System.currentTimeMillis();
        double elapsed = (date - millis_last_click);
        // An ad is tried only when more than ads_interstitial_delta_2 seconds have passed. With a
        // delta of 60 and a last attempt at 1,000,000 ms, clicks at or before 1,060,000 ms do
        // nothing.
        if (elapsed > GlobalSingleton.getInstance().ads_interstitial_delta_2 *1000) {

            // The time is recorded before showing, so an attempt that shows nothing still starts a
            // new gap.
            millis_last_click = date;

            showInterstitialAd();
        }
    }

    View loading;
    public void showLoading() {
        initLoading();
        loadingB = true;
        loading.setVisibility(View.VISIBLE);
    }
    public void hideLoading() {
        initLoading();
        loadingB = false;
        loading.setVisibility(View.GONE);
    }

    public void initLoading() {
        if (loading == null) {
            loading = findViewById(R.id.loading);
            // An empty click listener makes the overlay consume taps, so views underneath cannot
            // be pressed while loading.
            loading.setOnClickListener(v -> {});
        }
    }


    View errorView;
    /**
     * The layout must contain R.id.layout_err, since the cached view is used without a null check.
     */
    public void showError() {
        if (errorView == null) {
            errorView = findViewById(R.id.layout_err);
        }
        errorView.setVisibility(View.VISIBLE);
    }
    public void hideError() {
        if (errorView == null) {
            errorView = findViewById(R.id.layout_err);
        }
        errorView.setVisibility(View.GONE);
    }

    View noInternetView;
    public void showNoInternet() {
        if (noInternetView == null) {
            noInternetView = findViewById(R.id.layout_no_internet);
        }
        // Unlike the error view, a layout without R.id.layout_no_internet is tolerated: the lookup
        // repeats on each call and nothing is shown.
        if (noInternetView != null)
            noInternetView.setVisibility(View.VISIBLE);

    }
    public void hideNoInternet() {
        if (noInternetView == null) {
            noInternetView = findViewById(R.id.layout_no_internet);
        }
        if (noInternetView != null)
            noInternetView.setVisibility(View.GONE);
    }

    public void loadNewInterstitialAd() {
        // Only the final branch loads an ad. For the three excluded provider constants the call
        // does nothing.
        if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN) {
            return;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            return;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_REDACTED_UNUSED) {
            return;
        }
        else {
            loadAdmobAd();
        }
    }

    /**
     * Holds the ready ad between loading and showing. It is null while none is loaded or after it
     * was shown or failed to show.
     */
    InterstitialAd interstitialAdAdmob;
    private void loadAdmobAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, Constants.getInterstitial(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAdAdmob = interstitialAd;
                        showToast("Ad loaded");
                        // Each dismissal clears the reference and starts a new load, so an ad is
                        // usually ready for the next show.
                        interstitialAdAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Drop the reference so the same ad is not shown a second time.
                                interstitialAdAdmob = null;
                                loadAdmobAd();
                                showToast("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Drop the reference so the same ad is not shown a second time.
                                interstitialAdAdmob = null;
                                // No reload starts after a failed show, so interstitialAdAdmob
                                // stays null until loadAdmobAd runs again.
                                showToast("he ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                showToast("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is not retried here, and its details only reach showToast.
                        interstitialAdAdmob = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        showToast("Ad failed to load: " + error);

                    }
                });
    }

    public void initInterstitialAds() {

        if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN) {
            return;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            return;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_REDACTED_UNUSED) {
            return;
        }
        else {
            // Example: with delta_2 at 60, delta_1 at 20 and the current time T, this stores T
            // minus 40,000 ms. handleAdClickEvent's test of more than 60,000 ms elapsed is then
            // passed once more than 20 seconds have gone by, so the first ad waits delta_1 instead
            // of delta_2.
            millis_last_click = System.currentTimeMillis();
            millis_last_click = millis_last_click - (GlobalSingleton.getInstance().ads_interstitial_delta_2 - GlobalSingleton.getInstance().ads_interstitial_delta_1) * 1000;
            // admob -----
            loadAdmobAd();
        }
    }

    /**
     * Shows the cached ad without the purchase, flag or timing checks. It returns true only when
     * an ad was handed to show, and leaves clearing the reference to the content callbacks.
     */
    private boolean showInterstitialAdNonConditioned() {
        if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN) {
            return false;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_APPLOVIN_MAX) {
            return false;
        }
        else if (GlobalSingleton.getCurrentAdsProvider(BaseActivity.this) == GlobalSingleton.PROVIDER_REDACTED_UNUSED) {
            return false;
        }
        if (interstitialAdAdmob != null) {
            interstitialAdAdmob.show(this);
            return true;
        }
        else {
            showToast("Ad is not loaded");
            return false;
        }
    }

    public boolean showInterstitialAd() {

        // For a logged-in user, the stored transactions are read on every call, and a valid one
        // with product id 10 suppresses all ads.
        if (SharedPrefsHandler.isLoggedIn(BaseActivity.this)) {
            for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(BaseActivity.this)) {

                if (transaction.productid == 10) {
                    if (transaction.isValid()) {
                        return false;
                    }
                }
            }
        }

        // A zero interstitial_ads_enabled turns ads off. A zero huawei_ads_enabled also blocks
        // them on devices without Google Play services.
        if (GlobalSingleton.getInstance().interstitial_ads_enabled == 0) {
            return false;
        }
        if (GlobalSingleton.getInstance().huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)) {
            return false;
        } else {
            return showInterstitialAdNonConditioned();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    UIUpdater mUIUpdater = null;
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startInternetListener() {

        initInternetListener();
    }

    /**
     * This class never sets it to true, so every poll that finds a connection calls
     * onInternetConnectedCallback.
     */
    boolean started = false;
    /**
     * Runs a routine repeatedly on the main looper until stopUpdates. The runnable reposts itself
     * after each run, so removing it from the handler ends the loop.
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private Runnable mStatusChecker;
        private int UPDATE_INTERVAL = 500;

        /**
         * Creates an UIUpdater object, that can be used to
         * perform UIUpdates on a specified time interval.
         *
         * @param uiUpdater A runnable containing the update routine.
         */
        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates() {
            // The first run happens at once on the calling thread, and later runs happen on the
            // main looper. A second call starts another chain, but both use the same runnable, so
            // stopUpdates removes both.
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates() {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
    public void initInternetListener() {
        // A previous updater is stopped first, so repeated calls keep a single polling loop.
        if (mUIUpdater != null) mUIUpdater.stopUpdates();
        mUIUpdater = new UIUpdater(() -> {
            // Each poll makes at most one call: the disconnected callback when there is no
            // connection, otherwise the connected one while started is false. By default, both
            // only toggle the no-internet overlay.
            if (!AppUtils.hasInternet(BaseActivity.this)) {
                onInternetDisconnectedCallback();
            }
            else if (!started) {
                onInternetConnectedCallback();
            }
        });
        mUIUpdater.startUpdates();
    }

    public void onInternetConnectedCallback() {
        hideNoInternet();
    }

    public void onInternetDisconnectedCallback() {
        showNoInternet();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the @Subscribe handlers below receive
        // nothing while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the polling on destroy removes the runnable, which references this activity,
        // from the main looper.
        if (mUIUpdater != null) mUIUpdater.stopUpdates();
    }

    /**
     * Empty here. It runs on each RateRefreshClickEvent, so a subclass that overrides it is called
     * again then.
     */
    public void initBanners() {

    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, which the view and ad calls they
     * trigger need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RateRefreshClickEvent event) {
        initBanners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowInterstitialAdEvent event) {
        showInterstitialAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        handleAdClickEvent();
    }
}
