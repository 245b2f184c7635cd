package com.main.apps.aiapp.storage;

import android.text.Html;

import com.google.gson.internal.LinkedTreeMap;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;

/**
 * One game of the games list, filled by Gson; probability_data, favorite and hidden are set by the
 * client.
 */
public class RemoteGame {

    public long league_id;
    public int league_favorite;
    public int league_star;
    public String league_name;
    public String country_name;

    public long match_id;
    public String match_date;
    public String match_time;
    public String match_status;
    public String match_hometeam_name;
    public String match_awayteam_name;
    public String match_hometeam_score;
    public String match_awayteam_score;
    public String match_hometeam_penalty_score;
    public String match_awayteam_penalty_score;
    public String team_home_badge;
    public String team_away_badge;

    public String base_prediction;
    public LinkedTreeMap<String, LinkedTreeMap<String, String>> odds_cmp;
    /**
     * Declared Object so Gson keeps any JSON shape here (map, list or primitive) without failing.
     */
    public Object probabilities;

    public Probability probability_data;
    public boolean favorite;
    public boolean hidden;

    /**
     * Replaces texts the server left out with "", so the lists can read them without null checks.
     */
    public void fillData() {
        // The penalty scores are left as they are: hasPenalties treats null and "" alike as no
        // shoot-out.
        league_name = orEmpty(league_name);
        country_name = orEmpty(country_name);
        match_date = orEmpty(match_date);
        match_time = orEmpty(match_time);
        match_status = orEmpty(match_status);
        match_hometeam_name = orEmpty(match_hometeam_name);
        match_awayteam_name = orEmpty(match_awayteam_name);
        match_hometeam_score = orEmpty(match_hometeam_score);
        match_awayteam_score = orEmpty(match_awayteam_score);
        team_home_badge = orEmpty(team_home_badge);
        team_away_badge = orEmpty(team_away_badge);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The odd under this key (e.g. "odd_1x"), or "-" when the game has no odds or not this one.
     */
    public String getOdd(String key) {
        // A key whose inner map has no "odd" entry gives null, not "-".
        return odds_cmp != null && odds_cmp.get(key) != null ? odds_cmp.get(key).get("odd") : "-";
    }

    public boolean isPostponed() {
        // equalsIgnoreCase answers false for a null argument, so a missing status is not
        // postponed.
        return "postponed".equalsIgnoreCase(match_status);
    }

    /**
     * True once kick-off (match_date and match_time, device time zone) is more than three hours ago.
     */
    public boolean isOld() {
        // getTSFromDateString answers 0 when the date cannot be read; such a game is not old.
        long start = AppUtils.getTSFromDateString(match_date, match_time);
        // 3 * 60 * 60 * 1000L = 10,800,000 ms. E.g. a start 4 hours ago is old, one 2 hours ago is
        // not.
        return start > 0 && start + 3 * 60 * 60 * 1000L < System.currentTimeMillis();
    }

    /**
     * Penalty shoot-out goals as a suffix for the score, e.g. " (4)"; "" when there was none.
     */
    public String getExtraScoreTeam_1() {
        return hasPenalties() ? " (" + match_hometeam_penalty_score + ")" : "";
    }

    /**
     * Same rule as the home suffix: both penalty scores must be present, e.g. " (3)".
     */
    public String getExtraScoreTeam_2() {
        return hasPenalties() ? " (" + match_awayteam_penalty_score + ")" : "";
    }

    /**
     * Protected so that RemoteGameEx builds its combined score on the same rule. An empty string
     * counts as no shoot-out.
     */
    protected boolean hasPenalties() {
        return match_hometeam_penalty_score != null && match_hometeam_penalty_score.length() > 0
                && match_awayteam_penalty_score != null && match_awayteam_penalty_score.length() > 0;
    }

    public String getDecodedTeam1Name() {
        return decode(match_hometeam_name);
    }

    public String getDecodedTeam2Name() {
        return decode(match_awayteam_name);
    }

    /**
     * unescapeBruteStr runs first, then Html.fromHtml resolves entities and drops tags, e.g.
     * "&amp;" becomes "&". The Spanned is flattened to plain text.
     */
    private static String decode(String name) {
        return Html.fromHtml(GlobalSingleton.unescapeBruteStr(name)).toString();
    }
}
