package com.main.apps.aiapp.storage;

/**
 * League of the leagues list, grouped by country; picked by its id in the bet generator.
 */
public class RemoteLeague extends CheckContainer {

    /**
     * Kept as text. SelectCheckFragment matches favourites with Long.parseLong on it, so it must
     * be numeric there.
     */
    public String league_id;
    public String league_name;
    public String country_name;
    public String country_logo;
    public int league_favorite;

    public RemoteLeague() {
        // The base text stays null; the overrides read this class's own fields instead.
        super(null, false);
    }

    public String getGroupStr() {
        return country_name;
    }

    public String getGroupImageUrl() {
        return country_logo;
    }

    @Override
    public String getText() {
        return league_name;
    }

    @Override
    public String getValue() {
        return league_id;
    }

    @Override
    public String getGroup() {
        return country_name;
    }
}
