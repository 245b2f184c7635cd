package com.main.apps.aiapp.storage;

import com.main.apps.sdk.helpers.AppUtils;

/**
 * A saved ticket; f_match_date and f_match_time are set by the client to its first game.
 */
public class RemoteTicket {

    public String hash;
    public String user_id;
    public String win;
    public RemoteTicketPrediction[] games;

    public String f_match_date;
    public String f_match_time;

    /**
     * Total odd: the product of the games' odds.
     */
    public String getOdd() {
        // An empty games array gives 1. Every odd must parse as a float, or NumberFormatException
        // ends the whole total. E.g. 1.5 × 2.0 = 3.0.
        float tot = 1;
        for (RemoteTicketPrediction g : games) {
            tot *= Float.parseFloat(g.odd);
        }
        return AppUtils.formatOdd(tot + "");
    }

    /**
     * HTML line with the number of games and the ticket status.
     */
    public String getTagline() {
        // Any win value but "1", "0" or "2", null included, reads as Pending.
        String status = "Pending";
        if ("1".equals(win)) {
            status = "Won";
        } else if ("0".equals(win)) {
            status = "Lost";
        } else if ("2".equals(win)) {
            status = "Push";
        }
        // E.g. "<b>3</b> games &#8226; <b>Won</b>"; &#8226; is a bullet separator.
        return "<b>" + games.length + "</b> games &#8226; <b>" + status + "</b>";
    }
}
