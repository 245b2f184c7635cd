/*
 * Shows the list of remote leagues kept in a shared global list, downloading it only when that
 * list is null and reusing it otherwise. onActivityCreated either starts the download or binds the
 * adapter at once, then highlights the leagues tab in the top header. The download's success
 * callback parses the JSON with Gson into RemoteLeague items, sorts them and then binds the
 * adapter. Its failure paths only hide the loading indicator and show a toast. When the fragment
 * is destroyed it posts a LeagueRefreshEvent on the default EventBus.
 */
package com.main.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteLeague;
import com.main.apps.aiapp.storage.events.LeagueRefreshEvent;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.singleton.GlobalSingleton;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLeaguesFragment extends BaseTabsTopFragment {

    /**
     * Binds the shared list to the ListView. Both callers reach this only when that list is
     * non-null.
     */
    private void initInterface() {
        ((ListView)rootView.findViewById(R.id.list)).setAdapter(new RemoteLeagueAdapter(getBaseActivity(),0,0, GlobalSingleton.leagues_remote));
    }

   /**
    * The list is built only from a whole, successful parse; a network error or an unreadable
    * answer hides the loading indicator, tells the user and leaves the list null, so the next
    * visit downloads it again.
    */
   private void startDownload(){
        showLoading();
        // A new queue is built for each download and stopped in whichever callback runs, so it
        // does not outlive the single request it serves.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // The saved user id is appended to the query string, so the answer is built for this user.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.sports-api.example/clients/main/apps/ai1/appApi.php?app=GLOBAL2&fn=paramLeagues&daysAfter=183&daysBefore=183&order=true&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity()),
                response -> {
                    requestQueue.stop();

                    try {

                        JSONObject responseJson = new JSONObject(response);
                        // getJSONArray throws a JSONException when the "leagues" key is missing or
                        // is not an array, which sends control to the catch below.
                        JSONArray leagues_array = responseJson.getJSONArray("leagues");
                        Gson gson = new GsonBuilder().create();

                        // A fresh list is assigned before parsing; a JSONException partway
                        // through sets it back to null below.
                        GlobalSingleton.leagues_remote = new ArrayList<RemoteLeague>();

                         for(int i=0;i<leagues_array.length();i++){
                                 // Each array element is turned back into a string and passed to
                                 // Gson, which maps its fields onto a RemoteLeague.
                                 RemoteLeague item = gson.fromJson(leagues_array.getJSONObject(i).toString(), RemoteLeague.class);
                              // A league without a country is listed under an empty country name.
                              if (item.country_name == null) item.country_name = "";
                              GlobalSingleton.leagues_remote.add(item);

                         }

                        // Sorted by country name ignoring case, so "italy" and "Italy" sort
                        // together.
                        Collections.sort(GlobalSingleton.leagues_remote, (leagueLeft, leagueRight) -> leagueLeft.country_name.compareToIgnoreCase(leagueRight.country_name));


                    } catch (JSONException e) {
                        // Resetting to null makes onActivityCreated download again on the next
                        // visit instead of showing a half-filled list.
                        GlobalSingleton.leagues_remote = null;
                        hideLoading();
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                        return;
                    }
                    // Reached only after a complete parse, so the adapter is always given a
                    // non-null, sorted list here.
                    initInterface();
                    hideLoading();
                },
                error -> {
                    requestQueue.stop();
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });

        requestQueue.add(stringRequest);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (GlobalSingleton.leagues_remote == null) {
            startDownload();
        }
        else initInterface();
        // Index 1 colours the middle (leagues) tab of the shared header.
        initTopTabs(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return (rootView = inflater.inflate(R.layout.fragment_leagues, container, false));
    }

    @Override
    public void onDestroy() {
        // Posted on destroy, so EventBus subscribers learn that this screen has closed.
        EventBus.getDefault().post(new LeagueRefreshEvent());
        super.onDestroy();
    }
}
