package com.main.apps.aiapp.storage;

/**
 * One game of a ticket with the predicted bet, its odd and result ("1" won, "2" push, "0" lost).
 */
public class RemoteTicketPrediction {

    public RemoteGame match;
    public String match_id;
    public String prediction;
    /**
     * RemoteTicket.getOdd parses this with Float.parseFloat, so it must be numeric text.
     */
    public String odd;
    public String win;
}
