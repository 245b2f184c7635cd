/*
 * User display preferences: sort and prediction modes, on/off flags, and three league-id lists
 * used as sets. Each list change builds a new array instead of editing in place, and every method
 * first replaces a null list, which Gson can produce from saved JSON, with an empty one. toJSON
 * writes the object in the form SharedPrefsHandler reads back.
 */
package com.main.apps.sdk.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

public class UserSettings {

    //user app settings
        //defines
    public static final int SORT_LEAGUE_NAMES = 1;
    public static final int SORT_GAMES_TIME = 2;

    public static final int PREDICTION_1_X_2 = 1;
    public static final int PREDICTION_1X_X2_12 = 2;
    public static final int PREDICTION_GG_NGG = 3;
    public static final int PREDICTION_O25_U25 = 4;

    public static final int ON = 1;//generic on
    public static final int OFF = 0; //generic off

    /**
     * Each list is replaced, not resized, on every change, so a caller holding the old array
     * reference does not see updates.
     */
    public long[] collapsed_leagues = new long[]{};
    public long[] favorite_leagues = new long[]{};
    public long[] touched_leagues = new long[]{};

    public int sort_option = SORT_LEAGUE_NAMES;
    public int prediction_option = PREDICTION_1_X_2;
    public int notif_status = ON;
    public int adds_status = ON;

    /**
     * Appends without checking membership, so calling this twice for one id stores it twice.
     */
    public void collapseLeague(long league_id){
        if(collapsed_leagues == null) collapsed_leagues =new long[]{};

        long[] new_collapsed = new long[collapsed_leagues.length+1];
        int i=0;
        for (long id : collapsed_leagues) {
            new_collapsed[i] = id;
            i++;
        }

        new_collapsed[i] = (int) league_id;

        this.collapsed_leagues = new_collapsed;
    }

    /**
     * league_id must be present exactly once. If it is missing, the copy overruns the shorter
     * array and throws. If it appears twice, both copies are dropped and the last slot stays 0.
     */
    public void expandLeague(long league_id){
        if(collapsed_leagues == null) collapsed_leagues =new long[]{};

        long[] new_collapsed = new long[collapsed_leagues.length-1];
        int i=0;
        for (long id : collapsed_leagues) {
            if(id != league_id) {
                new_collapsed[i] = id;
                i++;
            }
        }

        this.collapsed_leagues = new_collapsed;
    }

    /**
     * Linear scan, so cost grows with the number of favorites.
     */
    public boolean isFavorite(long league_id){
        if(favorite_leagues ==null) favorite_leagues = new long[]{};

        boolean is_favorite = false;
        for (long id : favorite_leagues) {
            if(id==league_id) {
                is_favorite = true;
                break;
            }
        }

        return is_favorite;
    }

    public boolean isTouched(long league_id){
        if(touched_leagues ==null) touched_leagues = new long[]{};

        boolean is_touched = false;
        for (long id : touched_leagues) {
            if(id==league_id) {
                is_touched = true;
                break;
            }
        }

        return is_touched;
    }


    public void setFavorite(long league_id){
        if(favorite_leagues ==null) favorite_leagues = new long[]{};

        // The membership check keeps favorites free of duplicates, which setUnfavorite's length-1
        // array relies on.
        if(isFavorite(league_id)) return;
        long[] new_favorite = new long[favorite_leagues.length+1];
        int i=0;

        for (long id : favorite_leagues) {
            new_favorite[i] = id;
            i++;
        }

        new_favorite[i] = league_id;

        this.favorite_leagues = new_favorite;
    }

    public void setUnfavorite(long league_id){
        if(favorite_leagues ==null) favorite_leagues = new long[]{};

        // Returning early when the id is absent keeps the length-1 array from being overrun.
        if(!isFavorite(league_id)) return;
        long[] new_favorite = new long[favorite_leagues.length-1];
        int i=0;

        for (long id : favorite_leagues) {
            if(id != league_id) {
                new_favorite[i] = id;
                i++;
            }
        }

        this.favorite_leagues = new_favorite;
    }

    /**
     * Gson skips static fields, so only the lists, options and status flags are written.
     */
    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Lists only the collapsed and favorite leagues and the two options; touched leagues and the
     * status flags are left out.
     */
    @Override
    public String toString() {
        return "UserSettings{" +
                "collapsed_leagues=" + Arrays.toString(collapsed_leagues) +
                ", favorite_leagues=" + Arrays.toString(favorite_leagues) +
                ", sort_option=" + sort_option +
                ", prediction_option=" + prediction_option +
                '}';
    }


    /**
     * Like collapseLeague, this appends without a membership check; isTouched can be used first to
     * avoid duplicates.
     */
    public void touchLeague(long league_id){
        if(touched_leagues == null) touched_leagues =new long[]{};

        long[] new_touched = new long[touched_leagues.length+1];
        int i=0;
        for (long id : touched_leagues) {
            new_touched[i] = id;
            i++;
        }

        new_touched[i] = (int) league_id;

        this.touched_leagues = new_touched;
    }
}
