/*
 * Counts app opens in a shared-preferences counter and shows the rating dialog, writing the
 * outcome to the same preferences. checkForRate does nothing once the rated flag is set; otherwise
 * it advances the counter and wraps it back to 0 when it reaches delta_opens_rate. showRate pushes
 * the counter negative after a dismissal or a low rating. SmartBannerView treats a negative
 * counter as already rated and gives rate entries zero weight until the counter climbs back.
 */
package com.main.apps.sdk.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.storage.RateRefreshClickEvent;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {

    public final static int delta_opens_rate = 7;

    public static void checkForRate(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        boolean rated = prefs.getBoolean(Constants.KEY_RATE, false);
        if (rated) return;

        // Count this open
        int current = getRateCounter(ctx) + 1;

        // Example: a stored 6 becomes 7 here and is saved as 0, while a stored -5 becomes -4, so a
        // negative value needs extra opens to get back to 0.
        if (current == delta_opens_rate) {
            // Counter reached the threshold, start over

            prefs.edit().putInt(Constants.key_rate_count, 0).apply();

        } else {
            prefs.edit().putInt(Constants.key_rate_count, current).apply();
        }
    }

    public static final int getRateCounter(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(Constants.key_rate_count, 0);
    }

    public static void showRate(Context ctx) {

        new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {
            @Override
            public void onCancel(int currentRating) {

                // With -5 stored, five more checkForRate calls (-4, -3, -2, -1, 0) pass before the
                // counter is back at 0.
                ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -5).apply();

                EventBus.getDefault().post(new RateRefreshClickEvent());

            }

            @Override
            public void onSubmit(int currentRating) {

                // Ratings of 4 or 5 set the rated flag and open the store rating; ratings of 1 to
                // 3 open the feedback dialog, whose submit sets the counter to -15.
                if (currentRating > 3) {

                    ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();

                    AppUtils.rateUs(ctx);

                } else {
                    new RateDialogChoices(ctx).setListeners(currentChoice -> {

                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();

                        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -15).apply();

                    }).show();
                }

                // Posted right after the feedback dialog is shown, before its choice is submitted.
                EventBus.getDefault().post(new RateRefreshClickEvent());

            }

        }).show();

    }


}
