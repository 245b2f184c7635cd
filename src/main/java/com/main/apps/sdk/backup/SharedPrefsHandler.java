/*
 * Stores the local user id, the remote backup credentials, the purchase transactions JSON and the
 * user settings JSON under fixed keys in one private SharedPreferences file. The remote token
 * decides whether the user counts as logged in, and that choice controls which id is returned.
 * Settings and transactions are stored as JSON strings and turned into objects with Gson on each
 * read.
 */
package com.main.apps.sdk.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsHandler {

    private static final String SOURCE_KEY = Constants.PREFS_NAME; //shared prefs key

    private static final String USER_ID_KEY = "key_user_id_38574";
    private static final String USER_SETTINGS_KEY = "key_user_settings_32845832";

    //remote
    private static final String USER_ID_REMOTE_KEY = "key_REMOTE_userid1353";
    private static final String USER_EMAIL_REMOTE_KEY = "key_REMOTE_email13w4ertw";
    private static final String USER_TOKEN_REMOTE_KEY = "key_REMOTE_token245432";
    private static final String USER_TRANSACTIONS_JSONARR_REMOTE_KEY = "key_REMOTE_jarr2454532=3";

    //product id's constants
    public static final int REMOTE_PRODUCTID_NOADS = 10;
    public static final int REMOTE_PRODUCTID_PROTIPS = 11;


    public static String[] getSavedRemoteUserCredentials(Context c){ //indices : 0 - id, 1 - token, 2 - email, 3 - transactions json arr
        String[] uc = new String[4];
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);
        uc[0] = sharedPrefs.getString(USER_ID_REMOTE_KEY, null);
        uc[1] = sharedPrefs.getString(USER_TOKEN_REMOTE_KEY, null);
        uc[2] = sharedPrefs.getString(USER_EMAIL_REMOTE_KEY, null);
        // Defaulting to "[]" lets getReadableTransactions parse an empty array when nothing has
        // been saved.
        uc[3] = sharedPrefs.getString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, "[]");

        return  uc;
    }

    public static String getSavedUserId(Context c) { //this retrieves saved user id either local or remote
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        if(isLoggedIn(c)){ //if user is logged in to remote backup, then retrieve remote id
            return sharedPrefs.getString(USER_ID_REMOTE_KEY, null);
        }else { //else retrieve local id
            return sharedPrefs.getString(USER_ID_KEY, null);
        }

    }

    /**
     * This returns a URL query fragment, not a bare id. If logged in with remote id R and local id
     * L, the result is R&others_ids=["L"]; otherwise it is just the local id.
     */
    public static String getSavedUserIdGetTicketsUrlFormatted(Context c) {
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        String uid_param = getSavedUserId(c);

        if(isLoggedIn(c)){ //if user is logged in to remote backup, send local user id along with the remote id
            String lid = sharedPrefs.getString(USER_ID_KEY, null);
            uid_param+="&others_ids=[\""+lid+"\"]";
        }

        return uid_param;
    }

    public static String getLocalGeneratedUserId(Context c){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        return sharedPrefs.getString(USER_ID_KEY, null);
    }

    public static String getRemoteUserToken(Context c){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        return sharedPrefs.getString(USER_TOKEN_REMOTE_KEY, null);
    }

    public static void saveUserId(String userId, Context c) {
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(USER_ID_KEY, userId).apply();
    }

    /**
     * Each value is written with its own edit. Putting null removes that key, which is how
     * clearRemoteCredentials logs the user out.
     */
    public static void saveRemoteUserCredentials(Context c, String uid, String email, String tk, String js_transaction_arr){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(USER_ID_REMOTE_KEY, uid).apply();
        sharedPrefs.edit().putString(USER_EMAIL_REMOTE_KEY, email).apply();
        sharedPrefs.edit().putString(USER_TOKEN_REMOTE_KEY, tk).apply();
        sharedPrefs.edit().putString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, js_transaction_arr).apply();
    }

    public static void saveUserTransactions(Context c, String js_transaction_arr){
        String[] uc = getSavedRemoteUserCredentials(c);

        // The read order is id, token, email, while the save order is id, email, token, hence
        // indices 0, 2, 1.
        saveRemoteUserCredentials(c, uc[0], uc[2], uc[1], js_transaction_arr);
    }

    /**
     * This parses the stored array into transactions; with nothing stored, the "[]" default yields
     * an empty array.
     */
    public static RemoteTransaction[] getReadableTransactions(Context c){

        String jarr = getSavedRemoteUserCredentials(c)[3];

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        RemoteTransaction[] rt = gson.fromJson(jarr, RemoteTransaction[].class);

        return rt;
    }

    /**
     * Only the token's presence counts; the id and email are not checked.
     */
    public static boolean isLoggedIn(Context c){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        String tk = sharedPrefs.getString(USER_TOKEN_REMOTE_KEY, null);

        return tk!=null;
    }

    public static void clearRemoteCredentials(Context c){
        saveRemoteUserCredentials(c, null, null, null, null);
    }

    /**
     * Returns null when no settings were ever saved, so callers must handle null.
     */
    public static UserSettings getUserSettings(Context c){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        String jsett = sharedPrefs.getString(USER_SETTINGS_KEY, null);
        if(jsett==null) return  null;

        Gson gson = new GsonBuilder().create();
        UserSettings ui = gson.fromJson(jsett, UserSettings.class);


        // saved settings may lack some arrays
        if(ui.touched_leagues==null)
            ui.touched_leagues = new long[]{};

        if(ui.favorite_leagues==null)
            ui.favorite_leagues = new long[]{};

        if(ui.touched_leagues==null)
            ui.touched_leagues=new long[]{};

        return ui;
    }

    public static void saveUserSettings(String settings_json, Context c) {
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(USER_SETTINGS_KEY, settings_json).apply();
    }

    /**
     * Only a String that parses as a JSON object passes. A JSON array string such as "[]", or any
     * non-String object, returns false.
     */
    public static boolean validSettings(Object settings_json) {
        if(settings_json==null) return false;
        if(!(settings_json instanceof String))
            return false;

        try{
            JSONObject jsonObject = new JSONObject((String) settings_json);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Builds a JSON object from a freshly constructed UserSettings, so it carries that class's
     * field defaults.
     */
    public static JSONObject createNewSettings() throws JSONException {
        Gson gson = new GsonBuilder().create();

        UserSettings us = new UserSettings();

        return new JSONObject(gson.toJson(us));
    }

    public static void saveUserSettings(JSONObject settings, Context c) {
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(USER_SETTINGS_KEY, settings.toString()).apply();
    }

    /**
     * Removes only the local id and the settings; remote credentials and transactions stay.
     */
    public static void cleanBackup(Context c){
        SharedPreferences sharedPrefs = c.getSharedPreferences(SOURCE_KEY, Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(USER_ID_KEY, null).apply();
        sharedPrefs.edit().putString(USER_SETTINGS_KEY, null).apply();
    }
}
