/*
 * Shows a list of generated predictions as a draft ticket and sends it to the server to be saved.
 * The caller sets the public `games` and `hash` fields before the view is built; `onCreateView`
 * inflates `rootView`, then `onActivityCreated` fills the screen from `games`. The user can remove
 * games (never below two), and each removal replaces `games` and recomputes the total odd and game
 * count. The validate button posts `hash` and the current `games` as JSON. The returned tickets
 * are parsed with Gson, and the first one is handed on through an EventBus event while this screen
 * is cleared.
 */
package com.main.apps.aiapp.ui;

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
import com.main.apps.aiapp.storage.RemoteTicket;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.storage.events.ShowTicketWithGamesEvent;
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

public class BetGenResultsFragment extends BaseFragment {

	/**
	 * Assigned from outside before the fragment is shown; it is sorted in place by match time and
	 * is swapped for a shorter copy on each removal.
	 */
	public ArrayList<RemoteTicketPrediction> games;
	/**
	 * Sent back unchanged as the "hash" field of the save request body.
	 */
	public String hash;

    GamesTicketAdapter adapter;

    TextView total_odd;
    TextView total_games;
    View validate;

    ListView list;
	
	public BetGenResultsFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_betgen_res, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initInterface();
	}

	private GamesTicketAdapter createAdapter() {
        // Day n hour sort
        Collections.sort(games, (k1, k2) -> AppUtils.getTSFromDateString(k1.match.match_date, k1.match.match_time).
                compareTo(AppUtils.getTSFromDateString(k2.match.match_date, k2.match.match_time)));
        adapter = new GamesTicketAdapter(getActivity(), 0, games);

        // The listener receives a numeric match id, not a list position, so the matching entry is
        // looked up by comparing ids.
        adapter.setListener(match_id -> {
            // Removal is refused unless at least three games remain, so a ticket never drops below
            // two: with three games one can go, with two a toast is shown and nothing changes.
            if(games.size() <= 2){
                showToastRelease("Ticket must have 2 games");
                return;
            }
            ArrayList<RemoteTicketPrediction> copy = new ArrayList<>();
            copy.addAll(games);
            int remove = -1;
            for(int i = 0; i < copy.size(); ++i){
                // `match_id` is stored as a string, so it is parsed here; a non-numeric id throws
                // `NumberFormatException` out of the listener.
                if(Integer.parseInt(copy.get(i).match_id) == match_id){
                    remove = i;
                    break;
                }
            }
            // The copy has the same order as `games`, so index `remove` is valid in both. The
            // entry goes from the adapter through `remove`, and `games` becomes the copy without
            // it, so the totals are then recomputed from the shorter list.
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
	 * Copies the ticket's games into a new list for the event; a null `ticket.games` throws here
	 * and is caught by the caller.
	 */
	private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket){
		ArrayList<RemoteTicketPrediction> array = new ArrayList<>();
		for(RemoteTicketPrediction g : ticket.games){
			array.add(g);
		}
		return array;
	}

	private void gotoTicketDetails(ArrayList<RemoteTicket> tickets){
		try{
			// Only the first returned ticket is shown. An empty list, or a ticket without games,
			// leaves this screen open with a message.
			ShowTicketWithGamesEvent event = new ShowTicketWithGamesEvent(getArrayList(tickets.get(0)));
			// This screen is cleared only after the event has been built, so a failure in
			// `getArrayList` keeps this screen open.
			clearFragmentByTag("F_GEN_RES_GAMES");
			EventBus.getDefault().post(event);
		} catch (Exception e){
			showToastRelease("Service temporary unavailable. Please try again Later.");
		}
	}

	/**
	 * Removes this results screen and the generator screen by their fragment tags.
	 */
	private void gotoMainScreen(){
		clearFragmentByTag("F_GEN_RES_GAMES");
		clearFragmentByTag("F_BET_GEN");
	}
	
	private void initInterface() {
		total_odd = rootView.findViewById(R.id.total_odd);
		total_games = rootView.findViewById(R.id.total_games);
		validate = rootView.findViewById(R.id.btn_validate);
		list = rootView.findViewById(R.id.list);
        View blank = rootView.findViewById(R.id.blank);
        View odd_parent = rootView.findViewById(R.id.total_odd_parent);

		// With no games, the list, totals and validate button are hidden and a blank placeholder
		// is shown. The early return means no listeners are attached and `initTotalOdd` never runs
		// on an empty list.
		if(this.games == null || games.size() == 0){
            validate.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
            odd_parent.setVisibility(View.INVISIBLE);
            blank.setVisibility(View.VISIBLE);
            return;
        }
		
		// `initTotalOdd` needs the text views found above, and `initList` sorts `games` before the
		// rows are shown.
		initTotalOdd();
		initList();
		initSave();
	}

	/**
	 * Init games list
	 */
	private void initList(){
        adapter = createAdapter();
        list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				GameDetailsFragment frag = new GameDetailsFragment();
				// `position` indexes `games` directly, which relies on `games` keeping the same
				// order as the adapter's rows after sorting and removals.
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
	 * Calculate the total odd and the games count
	 */
	private void initTotalOdd(){
		// The total odd is the product of all game odds: odds "1.50", "2.00" and "1.20" give 1.5 ×
		// 2.0 × 1.2 = 3.6, which `formatOdd` receives as the string "3.6". An unparsable odd
		// throws `NumberFormatException`.
		float tot = 1;
		for(RemoteTicketPrediction g : games){
			tot *= Float.parseFloat(g.odd);
		}
		total_odd.setText(AppUtils.formatOdd(tot + ""));
        total_games.setText("" + games.size());
	}

	private void saveTicket(){
		// The saved user id is taken from shared preferences and placed in the query string.
		final String user_id = SharedPrefsHandler.getSavedUserId(getActivity());
		showLoading();
		// A new queue is made per save and stopped in both the success and the error callback, so
		// it does not outlive one request.
		RequestQueue queue = Volley.newRequestQueue(getActivity());
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.betapp.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=saveTicket&user_id="
						+ user_id + "&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity()), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				queue.stop();
				hideLoading();
				try {
				    // result handling
					JSONObject obj = new JSONObject(response);
                    Gson gson = new GsonBuilder().create();
                    ArrayList<RemoteTicket> data = new ArrayList<>();
					// The response must be an object with a "tickets" array; a missing key or
					// malformed JSON ends in the unavailable toast.
					JSONArray arr = obj.getJSONArray("tickets");
					for(int i = 0; i < arr.length(); i++){
                        // Each array element is turned back into a string so Gson can map it onto
                        // `RemoteTicket`.
                        RemoteTicket el = gson.fromJson(arr.getJSONObject(i).toString(), RemoteTicket.class);
                        data.add(el);
                    }
					gotoTicketDetails(data);
				}catch (JSONException e){
					showToastRelease("Service temporary unavailable. Please try again Later.");
				}
				hideLoading();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				hideLoading();
				showToastRelease("Service temporary unavailable. Please try again Later.");
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				// Volley calls `getBody` when sending, so the body reflects `hash` and `games` as
				// they are at that moment, including earlier removals.
				JSONObject post = new JSONObject();
				try{
					post.put("hash", hash);
					JSONArray jGames = new JSONArray();
					Gson gson = new GsonBuilder().create();
					for(RemoteTicketPrediction g : games){
						// Each game goes through Gson and is parsed again into a `JSONObject`, so
						// it nests as an object in "games" instead of as an escaped string. A
						// `JSONException` on the way is swallowed and the partly built object is
						// still sent.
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
				// Declares the body as UTF-8 JSON to match the bytes produced in `getBody`.
				return "application/json; charset=utf-8";
			}
		};
		queue.add(request);

	}
}
