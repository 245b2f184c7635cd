package com.main.apps.sdk.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.main.apps.aiapp.R;
import com.main.apps.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/*

APK version = Based on Google Play Console 'versionCode' number

There are 3 numbers used to swich between ON and OFF for the notice popup to inform the user of the
existence of a new APK
( 1 ) APK_Version_Delta_Allowed
- The lowest number of versionCode difference from which to start displaying a notice to the user
about the new version; set to 0 to always display
- The delta is calculated with the connected CLOUD/SERVER version subtracting the CURRENT OPENED
version and must be >= this delta set
- So if the cloud/server version is 16 and local is 12 so the delta is 4 then if the
APK_Version_Delta_Allowed number is <= 4, the next number is evaluated
( 2 ) APK_Version_Notice_Delta
- If the delta condition was met at ( 1 ), then if the number of times the user opened the app with
current local version in the phone AFTER the ( 1 ) condition was first encountered reaches
this delta, then prompt notice
- Logic  = so if delta is 3 then the notice will show on the 3rd time on this current APK version
- 3 then means that the user will get a notice to update the APK on the 3rd time of opening the app
- Basically this number indicates the above number of times of session opens so that the notice
is shown and we get to it
( 3 ) Current_APK_Version
- The versionCode of the published APK
- The information for this APK is downloaded with the app settings and passed here as a JSONObject

*/

public class AppUpdateHelper {


    /**
     * Shows the update popup. "Later" sets the counter for this version back to 1, so the notice
     * comes back after another apk_version_notice_delta opens.
     */
    private static void displayAPKUpdateNotice(Context context){

        try {

            View view = LayoutInflater.from(context).inflate(R.layout.z_sy_update_popup_b, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true); // so it can be closed if clicking outside
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            view.findViewById(R.id.btn_later).setOnClickListener(click->{

                setEntryCurrentAPK(context, 1);
                alertDialog.cancel();

            });

            view.findViewById(R.id.btn_submit).setOnClickListener(click->{

                redirectToPlayStore(context);
                alertDialog.cancel();

            });

            alertDialog.show();

        } catch (Exception exception){}

    }


    /**
     * Returns -1 when the package info cannot be read; init treats -1 as a reason to stop.
     */
    private static long getCurrentLocalAPKVersion(Context context){

        long versionCode = -1;

        try {

            PackageManager manager = context.getPackageManager();
            PackageInfo info  =  manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(info);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        return versionCode;
    }






    /**
     * Reads the stored counter JSON. On a first run it defaults to one entry for the running
     * version.
     */
    private static JSONObject getEntriesJSON(Context context){

        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME,
                Context.MODE_PRIVATE);
        JSONObject entriesJSON = new JSONObject();
        // Both values are stored as strings. JSONObject.getInt converts them back to numbers when
        // they are read.
        String defaultJSONStr = "{\"entries\":\"" + "1" + "\"," +
                "\"apk_version\":\"" + getCurrentLocalAPKVersion(context) + "\"}";
        String jsonStr = prefs.getString("key_apk_version", defaultJSONStr);

        try {
            entriesJSON = new JSONObject(jsonStr);
        } catch (JSONException ignored){}

        // A JSON object shorter than 10 characters cannot hold both keys, for example "{}" after a
        // failed parse, so the default is used instead.
        if(entriesJSON.toString().length() < 10){
            try {
                entriesJSON = new JSONObject(defaultJSONStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entriesJSON;
    }





    /**
     * Example: remote 16, local 12, delta allowed 4 gives 16 - 12 = 4 >= 4, which passes. With
     * notice delta 3 and 3 stored entries, the popup shows.
     */
    public static void init(Context context, JSONObject updateSettingsObject){

        if(updateSettingsObject == null
                || context == null){
            return;
        }

        long remoteAPKVersion = -1;
        int apkVersionDeltaAllowed = -1;
        int apkVersionNoticeDelta = -1;

        try {
            remoteAPKVersion = updateSettingsObject.getInt("current_apk_version");
            apkVersionDeltaAllowed = updateSettingsObject.getInt("apk_version_delta_allowed");
            apkVersionNoticeDelta = updateSettingsObject.getInt("apk_version_notice_delta");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every setting must be present. A missing key leaves its value at -1, and the method
        // returns before anything is counted.
        if(remoteAPKVersion == -1
                || apkVersionDeltaAllowed == -1
                || apkVersionNoticeDelta == -1){
            return;
        }

        long appRunningAPKVersion = getCurrentLocalAPKVersion(context);
        if(appRunningAPKVersion == -1){
            return;
        }

        // get delta number between the returned from the server/cloud APK versionCode and the
        // current version of this APK;

        long versionDelta = remoteAPKVersion - appRunningAPKVersion;
        // see if it fits the requirement or if not, return
        if(versionDelta < apkVersionDeltaAllowed){
            return;
        }

        // check how many times the user has opened the app with the current APK version
        // and see when it's greater than the apkVersionNoticeDelta
        long appRunningEntries = numberOfEntriesWithAPKVersion(appRunningAPKVersion, context);

        // show notice only when we have the required number of entries
        if(appRunningEntries >= apkVersionNoticeDelta){
            displayAPKUpdateNotice(context);
        }

        // save the entries for the current APK after we know that the apkVersionNoticeDelta
        // was met for this particular running session for the app so for this session it wouldn't
        // go further and the next session will only display notice when the entries ( save to phone
        // apk_version ) are >= apkVersionNoticeDelta
        setEntryCurrentAPK(context);

    }


    /**
     * Returns 0 when the stored counter belongs to another version, so an app update starts the
     * count over.
     */
    private static long numberOfEntriesWithAPKVersion(long currentAPKVersion, Context context){

        long entires = 0;

        JSONObject entriesJSON = getEntriesJSON(context);

        try {
            long localAPKVersion = entriesJSON.getInt("apk_version");
            int localAPKVersionEntries = entriesJSON.getInt("entries");
            if(localAPKVersion == currentAPKVersion){
                entires = localAPKVersionEntries;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entires;
    }



    private static void redirectToPlayStore(Context context){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the package sends the intent to the Play Store app. If that app is missing, the
        // catch opens the same link without a package.
        intent.setData(Uri.parse("https://appstore.example=" + context.getPackageName()));
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()));
        }

    }




    private static void setEntriesJSON(JSONObject entriesObject, Context context){

        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString("key_apk_version", entriesObject.toString()).apply();

    }



    /**
     * Adds one to the count for the running version, or restarts it at 1 when the stored version
     * differs.
     */
    public static void setEntryCurrentAPK(Context context){

        // get current entries JSON object from memory
        JSONObject entriesJSON = getEntriesJSON(context);

        try {
            long localAPKVersion = entriesJSON.getInt("apk_version");
            int localAPKVersionEntries = entriesJSON.getInt("entries");

            if(localAPKVersion == getCurrentLocalAPKVersion(context)) {

                entriesJSON.put("entries", localAPKVersionEntries + 1 + "");

            } else {

                entriesJSON.put("entries", 1 + "");
                entriesJSON.put("apk_version", getCurrentLocalAPKVersion(context) + "");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(entriesJSON, context);

    }


    /**
     * Sets the count to countInitializePoint for the running version. Another stored version is
     * replaced by a count of 1.
     */
    public static void setEntryCurrentAPK(Context context, int countInitializePoint){

        // get current entries JSON object from memory
        JSONObject entriesJSON = getEntriesJSON(context);

        try {
            long localAPKVersion = entriesJSON.getInt("apk_version");
            if(localAPKVersion == getCurrentLocalAPKVersion(context)) {

                entriesJSON.put("entries", countInitializePoint + "");

            } else {

                entriesJSON.put("entries", 1 + "");
                entriesJSON.put("apk_version", getCurrentLocalAPKVersion(context) + "");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(entriesJSON, context);

    }


}
