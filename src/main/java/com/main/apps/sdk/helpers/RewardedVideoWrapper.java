package com.main.apps.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseActivity;

/**
 * Gates a reward behind an AdMob rewarded video. startRewardedVideo grants the reward at once if a
 * video was watched within the last hour. If the user agreed within the last ten seconds it
 * retries straight away; otherwise it asks through a popup. Agreeing shows the preloaded ad if
 * there is one. Otherwise the user is told to wait, unless the callbacks handle it, until eight
 * seconds have passed since the first agreement or seven attempts were made, after which the
 * reward is granted anyway. All state is static and shared across activities, and the watched time
 * persists in preferences.
 */
public class RewardedVideoWrapper {


    private static RewardedAd mRewardedVideoAd; // start is NULL or set to null after consumed

    /**
     * Set only when the popup's yes button is pressed, so retries that skip the popup keep
     * measuring from that first agreement.
     */
    static double timeOfFirstTry;

    /**
     * Updated on every attempt, so each retry within ten seconds renews the window that lets
     * startRewardedVideo skip the popup.
     */
    static double time_click_yes;

    /**
     * Counts attempts since the popup was last shown; it is reset to 0 only just before showing
     * it.
     */
    static int counter;


    public interface RewardedVideoCallbacks {
        void adWasDisplayed();
        /**
         * Returning true means the caller handled the missing ad, which suppresses the wait toast.
         */
        boolean adNotLoaded(); // when and if we have something to do
        boolean onAdDenied(); // when and if we have something to do
    }


    private static void showQueryPopup(Activity activity, RewardedVideoCallbacks callbacks){

        // Any failure while building or showing the dialog is swallowed, and the callbacks are
        // then never called.
        try {
            View popupView = LayoutInflater.from(activity).inflate(R.layout.z_sy_video_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(popupView);

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true); // so it can be closed if clicking outside

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupView.findViewById(R.id.btn_later).setOnClickListener(click->{

                alertDialog.dismiss();

            });

            popupView.findViewById(R.id.btn_submit).setOnClickListener(click->{

                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(activity, callbacks);
                alertDialog.dismiss();

            });


            popupView.findViewById(R.id.btn_vip).setOnClickListener(click->{

                // Needs a BaseActivity to host the purchase fragment. The cast runs at click time,
                // outside the surrounding try block.
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options");
                alertDialog.dismiss();

            });

            alertDialog.show();
        } catch (Exception ex){}

    }


    private static void onClickedYes(Activity activity, RewardedVideoCallbacks callbacks){

        counter++;

        time_click_yes = System.currentTimeMillis();

        // if the ad is loaded, then show the user that there is a video to be loaded in full screen
        if(isVideoLoaded(activity)){

            displayVideoAd(activity, callbacks);

        } else { // try waiting for the video ad here ** show toast with message of wait until loading

            // Example: a first yes at 0 s with no ad shows the toast. Retries at 3 s and 6 s still
            // wait, but a retry at 9 s exceeds 8000 ms and grants the reward, as does a seventh
            // attempt however quick. Granting also records a view, so for the next hour no video
            // is asked for.
            if(System.currentTimeMillis() - timeOfFirstTry > 8000 || counter > 6){

                setVideoViewed(activity);
                callbacks.adWasDisplayed();

            } else if(!callbacks.adNotLoaded()){

                showToastVideoNotReady(activity);

            }


        }

    }


    private static void showToastVideoNotReady(Context context){
        Toast.makeText(context, "Video not loaded yet. Please try again in a few seconds.", Toast.LENGTH_LONG).show();
    }


    private static void displayVideoAd(Activity activity, RewardedVideoCallbacks callbacks){

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN){
            return;
        }

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN_MAX){
            return;
        }

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_REDACTED_UNUSED){
            return;
        }

        // Clearing the ad on dismissal or failure leaves it null, so the next startRewardedVideo
        // preloads a fresh one.
        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                mRewardedVideoAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mRewardedVideoAd = null;
            }
        });

        // The reward listener runs only when the user earns the reward; closing the video early
        // grants nothing and only clears the ad.
        mRewardedVideoAd.show(activity, rewardItem -> {
            // Handle the reward.
            setVideoViewed(activity);
            callbacks.adWasDisplayed();

        });

    }


    /**
     * Reports false for the three other providers. With them, onClickedYes always takes the
     * waiting branch, and the reward comes only from the time or attempt limit.
     */
    private static boolean isVideoLoaded(Activity activity){

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN){
            return false;
        }

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_APPLOVIN_MAX){
            return false;
        }

        if(GlobalSingleton.getCurrentAdsProvider(activity) == GlobalSingleton.PROVIDER_REDACTED_UNUSED){
            return false;
        }

        return mRewardedVideoAd != null;
    }


    public static double getLastTimeVideoViewed(Context context){
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Stored as epoch milliseconds. The value is 0 when no video was ever watched, which puts
        // the first call far past the one-hour window.
        return  prefs.getLong("key_video_viewed", 0);
    }

    private static void setVideoViewed(Context context){
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong("key_video_viewed", System.currentTimeMillis()).apply();
    }


    public static void startRewardedVideo(Activity activity, RewardedVideoCallbacks callbacks){

        if(callbacks == null){
            try {
                Toast.makeText(activity, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
            } catch (Exception e){}
            return;
        }

        double lastVideoViewed = getLastTimeVideoViewed(activity);
        // 1000 * 60 * 60 is 3,600,000 ms, one hour; within it the reward is granted without a
        // video.
        if(System.currentTimeMillis() - lastVideoViewed < 1000 * 60 * 60){
            callbacks.adWasDisplayed(); // this will simulate watching the video
            return;
        }

        // Preload the video because it will take time
        if(GlobalSingleton.getCurrentAdsProvider(activity) != GlobalSingleton.PROVIDER_APPLOVIN
                && GlobalSingleton.getCurrentAdsProvider(activity) != GlobalSingleton.PROVIDER_APPLOVIN_MAX
                && GlobalSingleton.getCurrentAdsProvider(activity) != GlobalSingleton.PROVIDER_REDACTED_UNUSED
                && mRewardedVideoAd == null){
            // Loading is asynchronous, so the ad is usually not ready on this same call. It starts
            // before the popup so it can arrive while the user reads it.
            preloadAd(activity);
        }

        // A yes within the last 10 s means the user is retrying after the wait toast, so the popup
        // is skipped.
        if(System.currentTimeMillis() - time_click_yes < 10000){

            onClickedYes(activity, callbacks);

        } else {
            counter = 0;
            showQueryPopup(activity, callbacks);
        }

    }

    /**
     * Each successful load replaces the held ad. A failed load keeps it null, so the next start
     * tries again.
     */
    public static void preloadAd(Context context){
        Log.e("adsv", "Preloading");

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, Constants.getRewardedVideo(),
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.e("adsv", "Loading OK");
                        mRewardedVideoAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("adsv", "Loading Failed");
                    }
                });
    }


}
