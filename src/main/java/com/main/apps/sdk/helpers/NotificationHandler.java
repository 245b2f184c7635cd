/*
 * Keeps a static reference to the starting activity and uses it to store a notifications-enabled
 * flag, which defaults to true, in a package-specific preferences file. init must run before the
 * getter or setter, because both read that reference. Each init also brings the Firebase Messaging
 * topic subscription in line with the stored flag.
 */
package com.main.apps.sdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.ui.base.BaseActivity;

public class NotificationHandler {

    final static String TOPIC_NAME = "tips_ai";
    final static String SAVE_NOTIF_KEY = "tipz_124com.azazasport.ai1";

    static BaseActivity act;


    public static void init(Activity activity){
        // The cast throws ClassCastException unless the activity is a BaseActivity.
        act = (BaseActivity) activity;

        initNotifications();
    }


    private static void initNotifications(){
        refreshNotificationsRemote(getNotificationsEnabled());
    }



    public static void refreshNotificationsRemote(boolean enabled){

        if(enabled){
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }

    }


    private static void initActions(){

    }


    /**
     * Only stores the flag, synchronously through commit, and returns whether the write succeeded.
     * The topic subscription changes only through refreshNotificationsRemote.
     */
    public static boolean setNotificationsEnabled(boolean data){
        SharedPreferences prefs = act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SAVE_NOTIF_KEY, data).commit();
    }

    public static boolean getNotificationsEnabled(){
        SharedPreferences prefs = act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SAVE_NOTIF_KEY, true);
    }


}
