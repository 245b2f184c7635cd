/*
 * Supplies a catalogue of betting-market labels, explanations and screen layout, stored as one
 * JSON string in the app's private SharedPreferences and turned into a NomContainer through Gson.
 * The JSON holds three arrays: explanations grouped by market, short and long names for each odd
 * code, and rows of cells that lay out odds on a game screen. loadNomenclatoare reads the saved
 * string, or the built-in default when none has been saved yet. saveNomenclatoare replaces the
 * saved string, so every later load returns whatever JSON was last saved rather than the default.
 */
package com.main.apps.aiapp.storage.nomenclator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no fields that change, so callers use the two methods directly and
 * keep no instance.
 */
public class NomenclatorHandler {
    /**
     * SharedPreferences key under which both methods read and write the JSON; changing it makes
     * earlier saved data unreachable, and loads fall back to the default.
     */
    private static final String KEY_SAVE_N = "0942NAYF24e_nonemclator";
    /**
     * Default JSON returned by the preference lookup while nothing is saved under KEY_SAVE_N.
     * odds_info_general entries carry title, explanation and group; odd_details_betgen entries map
     * l_name and s_name to a code; odds_format_game_screen is an array of rows, each an array of
     * cells typed pink, gray or empty, where gray cells carry a code such as ODD_1 that ties them
     * to the odds. Field names must match NomContainer for Gson to fill it.
     */
    private static final String json_initial = "{\n" +
            "\t\"odds_info_general\":[\n" +
            "\t\t{\"title\":\"+1.5\",\"explanation\":\"Over 1.5 Goals (2 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-1.5\",\"explanation\":\"Under 1.5 Goals (1 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"+2.5\",\"explanation\":\"Over 2.5 Goals (3 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-2.5\",\"explanation\":\"Under 2.5 Goals (2 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"+3.5\",\"explanation\":\"Over 3.5 Goals (4 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-3.5\",\"explanation\":\"Under 3.5 Goals (3 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\n" +
            "\t\t{\"title\":\"W1\",\"explanation\":\"Home team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
            "\t\t{\"title\":\"W2\",\"explanation\":\"Away team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
            "\n" +
            "\t\t{\"title\":\"1/1\",\"explanation\":\"Home wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"1/X\",\"explanation\":\"Home wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"1/2\",\"explanation\":\"Home wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/1\",\"explanation\":\"Draw 1st Half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/X\",\"explanation\":\"Draw 1st Half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/2\",\"explanation\":\"Draw 1st Half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/2\",\"explanation\":\"Away wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/X\",\"explanation\":\"Away wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/1\",\"explanation\":\"Away wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\n" +
            "\t\t{\"title\":\"AH(-1,5) 1\",\"explanation\":\"Home Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(-1,5) 2\",\"explanation\":\"Home does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(+1,5) 1\",\"explanation\":\"Away does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(+1,5) 2\",\"explanation\":\"Away Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"}\n" +
            "\t\t],\n" +
            "\t\n" +
            "\t\"odd_details_betgen\":[\n" +
            "\t\t{\"l_name\":\"1 (home wins)\",\"s_name\":\"1\",\"code\":\"ODD_1\"},\n" +
            "\t\t{\"l_name\":\"X (draw)\",\"s_name\":\"X\",\"code\":\"ODD_X\"},\n" +
            "\t\t{\"l_name\":\"2 (away wins)\",\"s_name\":\"2\",\"code\":\"ODD_2\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"1X (home or draw)\",\"s_name\":\"1X\",\"code\":\"ODD_1X\"},\n" +
            "\t\t{\"l_name\":\"X2 (away or draw)\",\"s_name\":\"X2\",\"code\":\"ODD_X2\"},\n" +
            "\t\t{\"l_name\":\"12 (home or away)\",\"s_name\":\"12\",\"code\":\"ODD_12\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"GG  (goal goal) \",\"s_name\":\"GG\",\"code\":\"BTS_YES\"},\n" +
            "\t\t{\"l_name\":\"NGG  (no goal goal) \",\"s_name\":\"NGG\",\"code\":\"BTS_NO\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"+1.5 (over 1.5)\",\"s_name\":\"+1.5\",\"code\":\"O/U_OVER+1.5\"},\n" +
            "\t\t{\"l_name\":\"-1.5 (under 1.5)\",\"s_name\":\"-1.5\",\"code\":\"O/U_UNDER+1.5\"},\n" +
            "\t\t{\"l_name\":\"+2.5 (over 2.5)\",\"s_name\":\"+2.5\",\"code\":\"O/U_OVER+2.5\"},\n" +
            "\t\t{\"l_name\":\"-2.5 (under 2.5)\",\"s_name\":\"-2.5\",\"code\":\"O/U_UNDER+2.5\"},\n" +
            "\t\t{\"l_name\":\"+3.5 (over 3.5)\",\"s_name\":\"+3.5\",\"code\":\"O/U_OVER+3.5\"},\n" +
            "\t\t{\"l_name\":\"-3.5 (under 3.5)\",\"s_name\":\"-3.5\",\"code\":\"O/U_UNDER+3.5\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"W1   (home wins draw no bet)\",\"s_name\":\"W1\",\"code\":\"WI_1\"},\n" +
            "\t\t{\"l_name\":\"W2   (away wins draw no bet)\",\"s_name\":\"W2\",\"code\":\"WI_2\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"1/1  (half time 1 / final time 1)\",\"s_name\":\"1/1\",\"code\":\"HT/FT_1/1\"},\n" +
            "\t\t{\"l_name\":\"2/2  (half time 2 / final time 2)\",\"s_name\":\"2/2\",\"code\":\"HT/FT_2/2\"},\n" +
            "\n" +
            "\t],\n" +
            "\t\"odds_format_game_screen\":[\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*1X2\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"ODD_2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*Double chance\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1X / \",\"code\":\"ODD_1X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X2 / \",\"code\":\"ODD_X2\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"12 / \",\"code\":\"ODD_12\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*GG / NGG\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"GG / \",\"code\":\"BTS_YES\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"NGG / \",\"code\":\"BTS_NO\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+1.5 / \",\"code\":\"O/U_OVER+1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-1.5 / \",\"code\":\"O/U_UNDER+1.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 2.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+2.5 / \",\"code\":\"O/U_OVER+2.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-2.5 / \",\"code\":\"O/U_UNDER+2.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 3.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+3.5 / \",\"code\":\"O/U_OVER+3.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-3.5 / \",\"code\":\"O/U_UNDER+3.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*WDNB\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"W1 / \",\"code\":\"WI_1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"W2 / \",\"code\":\"WI_2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*HT / FT\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/1 / \",\"code\":\"HT/FT_1/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/X / \",\"code\":\"HT/FT_1/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/2 / \",\"code\":\"HT/FT_1/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"empty\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/1 / \",\"code\":\"HT/FT_2/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/X / \",\"code\":\"HT/FT_2/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/2 / \",\"code\":\"HT/FT_2/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"empty\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/1 / \",\"code\":\"HT/FT_X/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/X / \",\"code\":\"HT/FT_X/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/2 / \",\"code\":\"HT/FT_X/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*AH (-1.5)\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_-1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_-1.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*AH (+1.5)\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_+1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_+1.5\"}\n" +
            "\t\t],\n" +
            "\t\t\n" +
            "\t]\n" +
            "\n" +
            "}";

    /**
     * Returns the parsed catalogue, or null when the stored or default text fails org.json
     * parsing, so callers must handle a null result.
     */
    public static NomContainer loadNomenclatoare(Context context) {
        // Opens the same preferences file and mode that saveNomenclatoare writes to; both must
        // stay in step or loads will not see saves.
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // The second argument is used only when the key is absent, so on first run, or until any
        // save, long_string is json_initial.
        String long_string = prefs.getString(KEY_SAVE_N, json_initial);
        // Stays null when parsing throws below, which becomes the method's return value.
        NomContainer nomContainer = null;

        try {
            JSONObject jsonObject;
            // Parses with org.json first, so text that org.json rejects ends in the catch rather
            // than reaching Gson.
            jsonObject = new JSONObject(long_string);
            Gson gson = new GsonBuilder().create();
            // Gson maps the re-serialized JSON onto NomContainer by field name; keys with no
            // matching field are skipped and fields with no matching key keep their defaults.
            nomContainer = gson.fromJson(jsonObject.toString(), NomContainer.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return nomContainer;
    }

    /**
     * Stores the given JSON as the new catalogue; the object should follow the same three-array
     * structure as json_initial, because loadNomenclatoare maps it onto NomContainer. A null
     * object throws NullPointerException when toString is called.
     */
    public static void saveNomenclatoare(JSONObject nomenclatoare_json, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load in the same process right after this sees the new JSON; the earlier stored
        // string or the default is replaced in full, not merged.
        prefs.edit().putString(KEY_SAVE_N, nomenclatoare_json.toString()).apply();

    }
}
