/*
 * Fetches the saved user's tickets over HTTP with Volley once the activity is created, parses the
 * response's "tickets" array with Gson, and lists the tickets through TicketsAdapter. Before
 * display, each ticket's date and time are set to those of its earliest game, and tickets whose
 * earliest game is more than 31 days old are dropped. onCreateView must store rootView before
 * onActivityCreated starts the download, because initInterface looks up the list view in it.
 * Deleting a ticket asks for confirmation through a popup unless the "show_delete_ticket"
 * preference is already true. Tapping a row opens a detail fragment for that ticket's games.
 */
package com.main.apps.aiapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteTicket;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends BaseFragment {

    /**
     * Copies the ticket's games array into a new list in array order, because the detail fragment
     * takes a list rather than an array.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket){
        ArrayList<RemoteTicketPrediction> predictions=new ArrayList<>();
        RemoteTicketPrediction[] games=ticket.games;
        for(RemoteTicketPrediction remoteTicketPrediction: games){
            predictions.add(remoteTicketPrediction);
        }

        return predictions;
    }

    /**
     * Runs once per successful response and mutates f_match_date and f_match_time on every raw
     * ticket before filtering them.
     */
    private void initInterface(final ArrayList<RemoteTicket> rawTickets) {
        /**
        Set each ticket's date and time to those of its earliest match
         */
        for(RemoteTicket ticket:rawTickets) {

            // Seeds the running minimum from the first game, so each ticket needs at least one
            // game in games.
            ticket.f_match_time=ticket.games[0].match.match_time;
            ticket.f_match_date=ticket.games[0].match.match_date;
            long min_time_added= AppUtils.getTSFromDateString(ticket.f_match_date,ticket.f_match_time);

            for(RemoteTicketPrediction remoteTicketPrediction:ticket.games){
                // The comparison is strict, so when two games share the earliest timestamp the one
                // listed first is kept.
                if(AppUtils.getTSFromDateString(remoteTicketPrediction.match.match_date,remoteTicketPrediction.match.match_time)<min_time_added){
                    min_time_added=AppUtils.getTSFromDateString(remoteTicketPrediction.match.match_date,remoteTicketPrediction.match.match_time);
                    ticket.f_match_time=remoteTicketPrediction.match.match_time;
                    ticket.f_match_date=remoteTicketPrediction.match.match_date;
                }
            }
        }

        // 31 days in milliseconds is 2,678,400,000, which is above the int maximum of
        // 2,147,483,647. The long literals keep the product from overflowing.
        long month=31l*24l*60l*60l*1000l;
        long now=System.currentTimeMillis();
        long past_exp=now-month;

        final ArrayList<RemoteTicket> tickets=new ArrayList<>();

        for(RemoteTicket ticket:rawTickets){
            // Keeps a ticket only if its earliest game is strictly later than now minus 31 days.
            // An earliest game 40 days ago is dropped, while one 10 days ago or in the future is
            // kept.
            if(AppUtils.getTSFromDateString(ticket.f_match_date,ticket.f_match_time)>past_exp){
                tickets.add(ticket);
            }
        }


        final ListView lv = rootView.findViewById(R.id.list);
        // ArrayAdapter keeps this list as its backing store, so adapter.delete also removes from
        // tickets. That keeps the positions used by the click listener below aligned with the rows
        // shown.
        final TicketsAdapter adapter=new TicketsAdapter(GlobalSingleton.activity, 0, tickets);
        adapter.setDeleteListener(new TicketsAdapter.onTicketDeleteListener() {
            @Override
            public void onDeleteTicketTrigger(final RemoteTicket ticket) {


                final SharedPreferences prefs=GlobalSingleton.activity.getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
                // A true value means the user chose not to be asked again; the default of false
                // shows the confirmation popup.
                boolean dont_ask_again=prefs.getBoolean("show_delete_ticket",false);

                // Without a prompt, the ticket is deleted in the background and removed from the
                // list at once.
                if(dont_ask_again){
                    GlobalSingleton.deleteTicketAsync(ticket);
                    adapter.delete(ticket);
                }else{
                    try {
                        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.z_sy_detele_ticket_popup, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setView(v);
                        Dialog dialog = dialogBuilder.create();
                        dialog.setCancelable(true);
                        // A transparent window background lets the popup layout's own background
                        // and shape show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        v.findViewById(R.id.btn_later).setOnClickListener(v2 -> dialog.cancel());
                        v.findViewById(R.id.btn_submit).setOnClickListener(v2 -> {
                            // The checkbox is read only when the user confirms, so ticking it and
                            // then cancelling stores nothing.
                            CheckBox checkBox=v.findViewById(R.id.check_again);
                            adapter.delete(ticket);
                            if(checkBox.isChecked()){
                                // This only ever sets the flag to true; nothing in this class sets
                                // it back.
                                prefs.edit().putBoolean("show_delete_ticket",true).apply();
                            }

                            GlobalSingleton.deleteTicketAsync(ticket);

                            dialog.cancel();
                        });

                        dialog.show();
                    } catch (Exception ex) {
                    }
                }

            }
        });

        lv.setAdapter(adapter);

        lv.setOnItemClickListener((parent, view, position, id) -> {

            // The detail fragment gets a null hash and the tapped ticket's games, indexed by
            // position in the filtered list.
            BetGenTicketDetailsFragment f = new BetGenTicketDetailsFragment();
            f.hash=null;


            f.games = getArrayList(tickets.get(position));

            addFragmentWithTag(f, "F_TICKET_GAMES_DETAILS", getBaseActivity());
        });
    }

    private void startDownload() {


        showLoading();
        // A new queue is created for each download and stopped in both callbacks once the single
        // request finishes.
        RequestQueue queue = Volley.newRequestQueue(getActivity());




        // The saved user id is appended exactly as SharedPrefsHandler formats it; no encoding is
        // done here.
        String url = "https://www.sportapp.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=getTickets&user_id=" + SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity());


        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                queue.stop();
                hideLoading();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    Gson g = new GsonBuilder().create();

                    ArrayList<RemoteTicket> tickets=new ArrayList<>();

                    // A response without a "tickets" array throws JSONException; it is caught, the
                    // list is never built and a message is shown.
                    JSONArray tc =mainObject.getJSONArray("tickets");
                    int i=0;
                    while (i < tc.length()) {
                        // Each array element is turned back into a JSON string and mapped by Gson
                        // onto RemoteTicket, keeping the server's order.
                        RemoteTicket ticket = g.fromJson(tc.getJSONObject(i).toString(), RemoteTicket.class);

                        tickets.add(ticket);
                        i++;
                    }

                    // Volley delivers the response on the main thread, so the views can be built
                    // here directly.
                    initInterface(tickets);

                } catch (JSONException e) {
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error the loading indicator is hidden and a message is shown; the
                // list stays empty.
                queue.stop();
                hideLoading();
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        });
        queue.add(jsObjRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the download here, after onCreateView, makes sure rootView exists when the
        // response arrives.
        startDownload();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(
                R.layout.fragment_bet_gen_my_tickets, container, false);


        // rootView is the shared field from BaseFragment that initInterface later searches for the
        // list view.
        return rootView;
    }
}
