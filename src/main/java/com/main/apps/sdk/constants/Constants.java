/*
 * Holds shared string constants: the SharedPreferences file name read by the update,
 * rewarded-video and notification helpers, two server endpoints and two rating preference keys.
 * The ad identifiers are private and are reached only through the static getters.
 */
package com.main.apps.sdk.constants;

public class Constants {

    public static final String PREFS_NAME = "fgwr4t6566678w";

    public static final String API_URL_VIP_GAMES = "https://www.sportstips.example/clients/main/apps/ai1/vip_games.php";

    public static final String API_URL_VIP = "https://www.sportstips.example/clients/main/apps/ai1/purchase_api_v1.php";

    public static final String KEY_RATE = "fewfr345";
    public static final String key_rate_count = "qwfertghyj35";

    /**
     * Read through getRewardedVideo, which RewardedVideoWrapper passes to RewardedAd.load when it
     * preloads a video.
     */
    private static final String APP = "YOUR_ADMOB_APP_ID";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    private static final String REWARDED_VIDEO = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

    public static final String PP_URL = "";


    public final static String getAppId(){
        return APP;
    }

    public final static String getInterstitial(){
        return INTERSTITIAL;
    }

    public final static String getBanner(){
        return BANNER;
    }

    public final static String getRewardedVideo(){
        return REWARDED_VIDEO;
    }

}
