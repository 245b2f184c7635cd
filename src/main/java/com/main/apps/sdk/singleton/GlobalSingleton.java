/*
 * Holds app-wide state, mostly in static fields: ad flags, the remote league list, a cached
 * preferences handle and the activity passed to init. Small helpers store ints, longs and strings
 * in one lazily opened preferences file, while the ads provider is kept in a separate file from
 * Constants. Two Volley methods use the static activity field: one replaces leagues_remote with a
 * sorted download, the other posts a ticket. init stores the context that refreshAdsStatus reads
 * and starts the background build of the map that unescapeBruteStr needs, so until init has run
 * and that build has finished, escaped text passes through unchanged.
 */
package com.main.apps.sdk.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.MainActivity;
import com.main.apps.aiapp.storage.RemoteLeague;
import com.main.apps.aiapp.storage.RemoteTicket;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.storage.StorePrice;
import com.main.apps.sdk.storage.Tip;
import com.main.apps.sdk.ui.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton {

    public static final String PREFS_NAME = "tipspro3456643";
    private static GlobalSingleton instance;
    /**
     * Cached on first use by any of the get/set helpers; after that, the Context passed to later
     * calls is ignored, so every helper reads and writes the same file.
     */
    public static SharedPreferences prefs;
    /**
     * Set by init; read by refreshAdsStatus and getActivity.
     */
    static BaseActivity context;
    public static ArrayList<StorePrice> prices_store;
    public static String price_promo;

    public static int should_hide_betgen = 0;
    public static int huawei_ads_enabled = 1;
    public static int interstitial_ads_enabled = 1;
    public static int video_ads_enabled = 1;

    public static Map<Integer, SmartBannerData> smartBannersMap = null;

    public static int ads_interstitial_delta_1 = 60;
    public static int ads_interstitial_delta_2 = 120;

    /**
     * Null until the first league download parses fully; it is then replaced whole, never edited
     * in place.
     */
    public static ArrayList<RemoteLeague> leagues_remote;
    public static boolean banner_ads_disabled = false;
    private static boolean rateCoveringGames = false;

    /**
     * Instance method that returns the static context, so every instance gives the same activity.
     */
    public BaseActivity getActivity(){
        return context;
    }

    /**
     * Only these lists, adsEnabled and timeAds live on the instance returned by getInstance;
     * everything else is static.
     */
    public ArrayList<Tip> games_1;
    public ArrayList<Tip> games_2;
    public ArrayList<Tip> games_3;
    public ArrayList<Tip> games_4;
    public ArrayList<Tip> games_5;
    public ArrayList<Tip> games_6;
    public ArrayList<Tip> games_7;
    public ArrayList<Tip> games_vip;

    public int adsEnabled = 0;
    public int timeAds = 40;

    /**
     * Ids stored under key_ads_provides; saveNewAdsProvider accepts 1, 2 and 3 only.
     */
    public static final int PROVIDER_REDACTED_UNUSED = 4;
    public static final int PROVIDER_APPLOVIN = 2;
    public static final int PROVIDER_APPLOVIN_MAX = 3;
    public static final int PROVIDER_ADMOB = 1;
    public static final int DEFAULT_PROVIDER = PROVIDER_APPLOVIN_MAX;



    /**
     * Used to build the Volley queues; init does not set it, since init stores context instead.
     */
    public static MainActivity activity;

    /**
     * Creates the instance lazily on the first call, without locking.
     */
    public static GlobalSingleton getInstance() {
        if(instance == null)
            instance = new GlobalSingleton();
        return instance;
    }

    public static boolean rateCoveringGamesEnabled() {
        return rateCoveringGames;
    }

    /**
     * The flag is reset first, so a logged-out user, or one with no valid transaction whose
     * productid is 10, ends with false; a single matching transaction is enough for true. context
     * must already be set by init.
     */
    public static void refreshAdsStatus() {
        banner_ads_disabled = false;

        if (!SharedPrefsHandler.isLoggedIn(context))
            return;

        for (RemoteTransaction rt: SharedPrefsHandler.getReadableTransactions(context)) {
            if (rt.productid == 10 && rt.isValid()) {
                banner_ads_disabled = true;
            }
        }
    }

    /**
     * A missing rate_3, a value that can't be read as an int, or any int other than 1 gives false;
     * {"rate_3":1} gives true and {"rate_3":2} gives false.
     */
    public static void setRateCoveringGames(JSONObject jsonObj) {
        int rate_3 = 0;

        try {
            if (jsonObj.has("rate_3"))
                rate_3 = jsonObj.getInt("rate_3");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rateCoveringGames = rate_3 == 1;
    }

    /**
     * Each call builds its own queue and stops it in both the success and the error callback. A
     * failed request leaves leagues_remote as it was, as does a JSON error.
     */
    public static void startLeaguesDownloadBackground() {
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://www.tips-backend.example/clients/main/apps/ai1/appApi.php?app=GLOBAL2&fn=paramLeagues&daysAfter=183&daysBefore=183&order=true&user_id=" + SharedPrefsHandler.getSavedUserId(activity),
                (response) -> {
                    queue.stop();

                    try {

                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray leagues = jsonObj.getJSONArray("leagues");

                        Gson gson = new GsonBuilder().create();

                        // The list is replaced only once all leagues are read and sorted, so a JSON
                        // error partway keeps the previous list.
                        ArrayList<RemoteLeague> list = new ArrayList<>();

                        for (int i = 0; i < leagues.length(); i++) {
                            JSONObject league = leagues.getJSONObject(i);

                            RemoteLeague leagueObj = gson.fromJson(league.toString(), RemoteLeague.class);
                            // A league without a country is listed under an empty country name.
                            if (leagueObj.country_name == null) leagueObj.country_name = "";

                            list.add(leagueObj);
                        }

                        // Sorts case-insensitively by country name.
                        Collections.sort(list, (l1, l2) -> l1.country_name.compareToIgnoreCase(l2.country_name));
                        leagues_remote = list;

                    } catch (JSONException ignored) {
                    }
                }, (error) -> {
                    queue.stop();
        });

        queue.add(request);
    }


    /**
     * The setters use commit, which writes to disk before returning.
     */
    public static void setIntPersistant(int val, String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(key, val);
        prefsEditor.commit();
    }

    public static void setStringPersistant(String val, String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, val);
        prefsEditor.commit();
    }

    /**
     * A missing key returns 0, the same as a stored 0.
     */
    public static int getIntPersistant(String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getInt(key, 0);
    }

    /**
     * A missing key returns an empty string.
     */
    public static String getStringPersistant(String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getString(key, "");
    }

    public static String getStringPersistant(String key, Context c, String def)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getString(key, def);
    }

    public static void setLongPersistant(long val, String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, val);
        prefsEditor.commit();
    }

    /**
     * A missing key returns 0.
     */
    public static long getLongPersistent(String key, Context c)
    {
        if(prefs == null)
            prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getLong(key, 0);
    }

    /**
     * Rounds from the float's shortest decimal text rather than its exact binary value, so
     * precision(2, 1.005f) rounds the digits 1.005 half up to 1.01; a null d throws on unboxing.
     */
    public static Float precision(int decimalPlace, Float d){
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Left-pads with zeros, so "41" becomes "0041"; strings of 4 or more characters come back
     * unchanged.
     */
    public static String addZerosUntil4Chars(String str) {

        while (str.length() < 4)
            str = "0" + str;

        return str;
    }

    /**
     * Volatile and assigned only after it is fully built, so a reader sees either null or the
     * complete map.
     */
    private static volatile LinkedHashMap<String, String> unicodeMap;

    /**
     * For each code from 32 to limit-1, the key is "u" plus four lowercase hex digits: 65 gives
     * u0041 mapped to "A", and 233 gives u00e9 mapped to "é". Codes below 32 get no entry.
     */
    private static void buildUnicodeMap(int limit) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        for (int i = 32; i < limit; i += 1) {
            String key = "u" + addZerosUntil4Chars(Integer.toHexString(i));
            Character value = (char) i;

            map.put(key, String.valueOf(value));
        }
        unicodeMap = map;
    }

    static class BuildMapThread extends Thread {

        public void run() {
            // A limit of 10000 gives keys up to u270f.
            buildUnicodeMap(10000);
        }
    }

    /**
     * Built on a background thread, so unescapeBruteStr returns input unchanged until unicodeMap
     * is assigned, which happens once the map is full.
     */
    private static void buildUnicodeMapAsync() {

        BuildMapThread r = new BuildMapThread();

        r.start();
    }

    /**
     * Collects every overlapping 5-character window that starts with "u". For "au0041", the
     * windows are "au004" and "u0041", and only "u0041" is kept; input shorter than 5 gives an
     * empty list.
     */
    private static ArrayList<String> getGroupsOfPossibleEscapedChars(String input) {
        ArrayList<String> groups = new ArrayList<>();

        for (int i = 0; i <= input.length() - 5; i++) {
            String substring = input.substring(i, i + 5);

            if (substring.matches("^[u].+$"))
                groups.add(substring);
        }

        return groups;
    }

    /**
     * Every occurrence of each group is replaced by its character, so "x u0041 y" becomes "x A y".
     * A group with no map entry, such as "user_" or uppercase hex, passes null to replace, which
     * throws; the exception is caught and that text stays as it was.
     */
    public static String unescapeBruteStr(String input) {

        if (unicodeMap == null)
            return input;

        ArrayList<String> groups = getGroupsOfPossibleEscapedChars(input);

        for (String g : groups) {
            try {
                input = input.replace(g, unicodeMap.get(g));
            } catch (Exception ignored) {
            }
        }

        return input;
    }

    /**
     * Each call starts another map-building thread.
     */
    public static void init(BaseActivity _context) {
        context = _context;

        buildUnicodeMapAsync();
    }

    /**
     * Uses Constants.PREFS_NAME, a separate preferences file from this class's PREFS_NAME; absent
     * values fall back to DEFAULT_PROVIDER.
     */
    public static int getCurrentAdsProvider(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getInt("key_ads_provides", DEFAULT_PROVIDER);
    }

    /**
     * Any id other than 1, 2 or 3, including PROVIDER_REDACTED_UNUSED (4), is stored as
     * DEFAULT_PROVIDER (3); apply writes to disk in the background, unlike the commit used by the
     * helpers above.
     */
    public static void saveNewAdsProvider(Context context, int provider) {

        // make sure the supplied ID is in our bounds
        ArrayList<Integer> bound = new ArrayList<>();

        bound.add(PROVIDER_ADMOB);
        bound.add(PROVIDER_APPLOVIN);
        bound.add(PROVIDER_APPLOVIN_MAX);

        int finalProvider  = provider;
        if (!bound.contains(provider))
            finalProvider = DEFAULT_PROVIDER;

        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt("key_ads_provides", finalProvider).apply();
    }

    private static String getUUID() {
        return md5(Build.SERIAL);
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte; getBytes uses the platform default
     * charset, and an empty string comes back if MD5 is unavailable.
     */
    public final static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff"; the loop
                // pads 10 ("a") to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * POSTs to the saveTicket function with the ticket's hash and an empty games array. The
     * response is ignored, and the queue is stopped whether the request succeeds or fails.
     */
    public static void deleteTicketAsync(RemoteTicket ticket){

        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tips-backend.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=saveTicket&user_id=" + ticket.user_id,
                (response) -> {
                    queue.stop();
                }, (error) -> {
                    queue.stop();
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("hash", ticket.hash);

                    JSONArray jsonArray = new JSONArray();

                    jsonObject.put("games", jsonArray);
                } catch (JSONException ignored) {
                }

                String requestBody = jsonObject.toString();

                try {
                    // The body is encoded as UTF-8 to match getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        queue.add(request);
    }
}
