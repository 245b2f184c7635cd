/*
 * Account data with credits whose expiry is last_purchase_time plus expire_delta, both in seconds.
 */
package com.main.apps.sdk.storage;

import com.main.apps.sdk.helpers.AppUtils;

public class User {

    public String username;
    public String token;

    public long last_purchase_time;

    public int credits;
    public long expire_delta;

    public long[] transactions;

    /**
     * Returns empty text when credits is 0.
     */
    public String getExpirationDateString() {

        if (this.credits == 0)
            return "";

        String dateString = (this.creditsValid() ? "valid until " : "expired at ");

        dateString += AppUtils.formatTimeMS((last_purchase_time + expire_delta) * 1000);

        return dateString;
    }

    /**
     * With last_purchase_time 1000 and expire_delta 500, credits stay valid until 1,500,000 ms,
     * including that moment.
     */
    public boolean creditsValid() {

        return (last_purchase_time + expire_delta) * 1000 >= System.currentTimeMillis();
    }
}
