/*
 * Holds a games-list league's identity and server flags, plus display flags that start false and
 * are changed later by the list.
 */
package com.main.apps.aiapp.storage;

/**
 * League of the games list with its display state.
 */
public class ShortLeague {

    public long id;
    public String name;
    public String country;
    public int league_favorite;
    public int league_star;

    public boolean favorite;
    public boolean touched;
    public boolean hidden;
    public boolean collapsed;
    public boolean show_banner;

    /**
     * Sets only the identity and server fields; every display flag keeps its default false.
     */
    public ShortLeague(long id, String name, String country, int league_favorite, int league_star) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.league_favorite = league_favorite;
        this.league_star = league_star;
    }
}
