/*
 * Carries a list of ticket games to the handler that shows a ticket; the constructor keeps the
 * reference it is given.
 */
package com.main.apps.aiapp.storage.events;

import com.main.apps.aiapp.storage.RemoteTicketPrediction;

import java.util.ArrayList;

/**
 * Asks to show a ticket with these games.
 */
public class ShowTicketWithGamesEvent {

    private ArrayList<RemoteTicketPrediction> list;

    public ShowTicketWithGamesEvent(ArrayList<RemoteTicketPrediction> list) {
        this.list = list;
    }

    public ArrayList<RemoteTicketPrediction> getList() {
        return list;
    }
}
