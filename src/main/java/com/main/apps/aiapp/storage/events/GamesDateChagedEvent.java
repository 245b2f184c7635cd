package com.main.apps.aiapp.storage.events;

/**
 * Asks for the games of another day ("yyyy-MM-dd").
 */
public class GamesDateChagedEvent {

    public String date;

    public GamesDateChagedEvent(String date) {
        // Stored as given; the format is not checked here.
        this.date = date;
    }
}
