/*
 * Decides whether a purchase is still active by comparing its end-time string with the current
 * local time written in the same format.
 */
package com.main.apps.sdk.backup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemoteTransaction {

    public int productid;
    public String time_end;

    public boolean isValid(){
        String dt = time_end;

        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentD = dformat.format(new Date());

        // drop fractional seconds before the lexicographic comparison
        dt = dt.split("\\.")[0];

        // The pattern is zero-padded and runs from year down to second, so string order matches
        // time order. A null time_end throws.
        int dltcompresult = dt.compareTo(currentD);
        // An end time equal to the current second still counts as valid.
        if(dltcompresult>=0){
            return true;
        }

        return false;
    }
}
