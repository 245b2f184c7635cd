/*
 * Turns a server JSON response into app state. Tip lists read from up to eight keys under results
 * reach a DownloadGamesResponse in one varargs call. The settings object drives the APK update
 * check, sets ad flags on GlobalSingleton and rebuilds the smart banner map. Both parsing methods
 * read the raw response string again and throw JSONException when results or a required key is
 * absent. Single tips and banners that fail to parse are skipped without failing the whole
 * response.
 */
package com.main.apps.sdk.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesDownloader {

    /**
     * This order fixes each list's position in the callback. A key missing from results is skipped
     * and later lists move up: with games_1 absent, index 1 holds games_2.
     */
    static String[] JSON_EXPECTED_KEYS = new String[] {"games", "games_1", "games_2", "games_3",
            "games_4", "games_5", "games_6", "games_7"};

    public interface DownloadGamesResponse {
        void onDownloadGames(ArrayList<Tip> ... matchesArr);
    }
    public interface DownloadDelayed {
        void OnDownloadDelayed();
    }
    public interface ErrorResponse {
        void OnErrorResponse();
    }


    /**
     * Returns null only when the array is null. Items that fail to parse are skipped.
     */
    private static ArrayList<Tip> getMatchesFromJSONArray(JSONArray array){
        if(array == null)
            return null;

        ArrayList<Tip> games = new ArrayList<>();
        Gson gson = new GsonBuilder().create();

        for(int i = 0; i < array.length(); i++){
            try
            {
                // Each item goes through Gson, then fillData and setTrustArtificial. Any exception
                // drops only that item, so the list can be shorter than the array or even empty.
                Tip match = gson.fromJson(array.getJSONObject(i).toString(), Tip.class);
                match.fillData();
                match.setTrustArtificial();
                games.add(match);
            } catch (Exception ignored){}
        }

        return games;
    }


    private static void initSmartBanners(JSONArray array){
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> map = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                SmartBannerData banner = gson.fromJson(array.getJSONObject(i).toString(), SmartBannerData.class);
                // Keyed by banner id, so a later entry with a repeated id replaces the earlier
                // one.
                map.put(banner.id, banner);
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        // The static map is replaced as a whole rather than merged, so banners absent from this
        // response disappear.
        GlobalSingleton.smartBannersMap = map;
    }


    private static void saveSettings(String response, Context context) throws JSONException {
        JSONObject responseObj = new JSONObject(response);

        JSONObject resultsObj = responseObj.getJSONObject("results");
        JSONObject settingsObj = resultsObj.getJSONObject("settings");

        // The update check runs before any ad flag is read, so it still happens when a later key
        // is missing and getInt throws. Flags set before the throw keep their new values.
        AppUpdateHelper.init(context, settingsObj);

        GlobalSingleton singleton = GlobalSingleton.getInstance();
        singleton.video_ads_enabled = settingsObj.getInt("video_ads_enabled");

        singleton = GlobalSingleton.getInstance();
        singleton.interstitial_ads_enabled = settingsObj.getInt("interstitial_ads_enabled");

        singleton = GlobalSingleton.getInstance();
        singleton.ads_interstitial_delta_2 = settingsObj.getInt("ads_interstitial_delta");

        // A missing banners object or smart_banners array throws after the ad flags were already
        // stored.
        JSONObject bannersObj = resultsObj.getJSONObject("banners");
        initSmartBanners(bannersObj.getJSONArray("smart_banners"));
    }



    private static void triggerResponseFromDownload(String response, DownloadGamesResponse ref) throws JSONException {
        JSONObject responseObj = new JSONObject(response);
        JSONObject resultsObj = responseObj.getJSONObject("results");

        ArrayList<ArrayList<Tip>> arrList = new ArrayList<>();
        for (int i = 0; i < JSON_EXPECTED_KEYS.length; i++) {
            String key = JSON_EXPECTED_KEYS[i];

            if(!resultsObj.has(key)) continue;

            JSONArray array = resultsObj.getJSONArray(key);
            arrList.add(getMatchesFromJSONArray(array));
        }

        // All lists arrive as varargs in key order. A results object with none of the keys gives
        // an empty array, not null.
        ref.onDownloadGames(arrList.toArray(new ArrayList[arrList.size()]));
    }


}
