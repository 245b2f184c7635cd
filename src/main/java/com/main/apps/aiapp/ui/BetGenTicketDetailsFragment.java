/*
 * Shows the games of a ticket with their statuses and the total odd, and offers an info popup and
 * optional routing buttons. The caller sets the public `games`, `hash` and `showRouting` fields
 * before the view is built; `onActivityCreated` fills the screen only when `games` is not null.
 * Games can be removed down to two, which replaces `games` and recomputes the total odd. A save
 * path posts `hash` and the games as JSON and, on a JSON reply, closes the generator screens.
 */
package com.main.apps.aiapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGenTicketDetailsFragment extends BaseFragment {

	public ArrayList<RemoteTicketPrediction> games;
	public String hash;
	/**
	 * When true, a footer is shown whose buttons either post `HideBetGenEvent` or pop the back
	 * stack.
	 */
	public boolean showRouting = false;

    GamesTicketAdapter adapter;

    TextView total_odd;
    View validate;

    ListView list;
	
	public BetGenTicketDetailsFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_betgen_details, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initInterface();
	}

	/**
	 * Sorts by match time like the results screen and enables status display on the rows. Removing
	 * a game follows the same rule of keeping at least two.
	 */
	private GamesTicketAdapter createAdapter() {
        // Day n hour sort
        Collections.sort(games, (k1, k2) -> AppUtils.getTSFromDateString(k1.match.match_date, k1.match.match_time)
                .compareTo(AppUtils.getTSFromDateString(k2.match.match_date, k2.match.match_time)));
        adapter = new GamesTicketAdapter(getActivity(), 0, games);

        adapter.setShowStatuses(true);
        adapter.setListener(match_id -> {
            // With three games one can be removed; with two the toast is shown and the list stays
            // as it is.
            if(games.size() <= 2){
                showToastRelease("Ticket must have 2 games");
                return;
            }
            ArrayList<RemoteTicketPrediction> copy = new ArrayList<>();
            copy.addAll(games);
            int remove = -1;
            for(int i = 0; i < copy.size(); ++i){
                if(Integer.parseInt(copy.get(i).match_id) == match_id){
                    remove = i;
                    break;
                }
            }
            // Index `remove` comes from a copy in the same order as `games`, so it also points at
            // the right entry in `games`. The copy then replaces `games` and the total odd is
            // recomputed.
            if(remove >= 0){
                copy.remove(remove);
                adapter.remove(games.get(remove));
                adapter.notifyDataSetChanged();
                games = copy;
                initTotalOdd();

            }

        });
		return adapter;
	}

	/**
	 * Removes the results screen and the generator screen by their tags, which is how a successful
	 * save leaves this flow.
	 */
	private void gotoMainScreen(){
		clearFragmentByTag("F_GEN_RES_GAMES");
		clearFragmentByTag("F_BET_GEN");
	}

	private void initInfoTxt(){
		rootView.findViewById(R.id.info_btn).setOnClickListener(button -> {
			try {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popupLayout = inflater.inflate(R.layout.popup_tickets, null);
				AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
				popup.setView(popupLayout);
				Dialog alertDialog = popup.create();
				alertDialog.setCancelable(true);
				// A transparent window background lets only the inflated popup layout show. Any
				// exception while building or showing the dialog is swallowed, so the button then
				// does nothing.
				alertDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				View cancel = popupLayout.findViewById(R.id.btn_later);
				// The "later" button only cancels the dialog; since it is cancelable, back also
				// closes it.
				cancel.setOnClickListener(v -> alertDialog.cancel());

				alertDialog.show();
			}catch(Exception e){
			}
		});
	}
	
	private void initInterface() {
		// A null `games` leaves the inflated layout unfilled, with no totals, list or listeners.
		if(this.games == null) return;

		total_odd = rootView.findViewById(R.id.total_odd);
		validate = rootView.findViewById(R.id.btn_validate);
		list = rootView.findViewById(R.id.list);
		
		initTotalOdd();
		initList();
		initInfoTxt();


		// The footer stays in its layout-defined visibility unless `showRouting` is set.
		if(showRouting){
			rootView.findViewById(R.id.footer_1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.home_routing).setOnClickListener(v -> EventBus.getDefault().post(new HideBetGenEvent()));
			rootView.findViewById(R.id.new_routing).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStackImmediate());
		}
	}

	/**
	 * Init games list
	 */
	private void initList(){
	    // `fillData` runs on every match before `createAdapter` sorts by `match_date` and
	    // `match_time`.
	    for (RemoteTicketPrediction g : games) g.match.fillData();
        adapter = createAdapter();
        list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				GameDetailsFragment frag = new GameDetailsFragment();
				// `position` maps to `games` by index, matching the sorted order the adapter was
				// built with.
				frag.match_id = games.get(position).match_id;
				addFragmentWithTag(frag, "F_GAME_DETAILS", getBaseActivity());
			}
		});
	}

	/**
	 * Init save btn
	 */
	private void initSave(){
		rootView.findViewById(R.id.btn_validate).setOnClickListener(v -> {
			saveTicket();
		});
	}
	
	/**
	 * Calculate the total odd
	 */
	private void initTotalOdd(){
		// Product of all odds: "2.10" and "1.80" give 2.1 × 1.8 = 3.78, passed to `formatOdd` as
		// text. Unlike the results screen, no game count is shown.
		float tot = 1;
		for(RemoteTicketPrediction g : games){
			tot *= Float.parseFloat(g.odd);
		}
		total_odd.setText(AppUtils.formatOdd(tot + ""));
	}

	private void saveTicket(){
		final String user_id = SharedPrefsHandler.getSavedUserId(getActivity());
		showLoading();
		// One queue per save; this callback pair does not stop it.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.betapp.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=saveTicket&user_id="
						+ user_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideLoading();
				try {
				    // result handling
					JSONObject obj = new JSONObject(response);
                    // Any reply that parses as a JSON object counts as saved; a non-JSON reply
                    // shows nothing.
                    showToastRelease("Ticket saved!");
                    gotoMainScreen();
				}catch (JSONException e){}
				hideLoading();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				JSONObject post = new JSONObject();
				try{
					// The body is built at send time from the current `hash` and `games`.
					post.put("hash", hash);
					JSONArray jGames = new JSONArray();
					Gson gson = new GsonBuilder().create();
					for(RemoteTicketPrediction g : games){
						// Gson output is parsed back so each game is a nested JSON object; a
						// `JSONException` leaves a partly filled body that is still sent.
						jGames.put(new JSONObject(gson.toJson(g)));
					}
					post.put("games", jGames);
				}catch(JSONException e){
				}
				String body = post != null ? post.toString() : null;
				try {
					return body == null ? null : body.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
					return null;
				}
			}
			@Override
			public String getBodyContentType() {
				// Matches the UTF-8 JSON bytes returned by `getBody`.
				return "application/json; charset=utf-8";
			}
		};
		queue.add(request);

	}
}
