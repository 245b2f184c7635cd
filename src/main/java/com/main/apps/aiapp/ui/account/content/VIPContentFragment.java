/*
 * Shows the VIP tips to a logged-in user who holds a valid transaction for the pro-tips product,
 * and otherwise swaps itself for the purchase options screen. The check reads the transactions
 * stored in shared preferences. When the user qualifies, the user token is posted as JSON, the
 * games array of the answer is parsed with Gson and bound to the list. A network or parse failure
 * hides the loader and shows a toast.
 */
package com.main.apps.aiapp.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.backup.RemoteGameSimple;
import com.main.apps.sdk.backup.RemoteSimpleGamesAdapter;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP tips list, for a logged-in user with a valid product 11; anyone else is sent to the VIP
 * purchase options instead.
 */
public class VIPContentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        if (hasValidTips()) {
            downloadTips();
        } else {
            // This screen is taken off the stack and the purchase options take its place.
            getActivity().getSupportFragmentManager().popBackStack();
            // Opens with only the VIP option visible, since showNoAds is false and showVip is
            // true.
            addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity());
        }
    }

    private boolean hasValidTips() {
        if (!SharedPrefsHandler.isLoggedIn(getActivity()))
            return false;
        // One valid product-11 transaction is enough; a transaction whose isValid is false is
        // passed over.
        for (RemoteTransaction t : SharedPrefsHandler.getReadableTransactions(getActivity()))
            if (t.productid == SharedPrefsHandler.REMOTE_PRODUCTID_PROTIPS && t.isValid())
                return true;
        return false;
    }

    private void downloadTips() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", SharedPrefsHandler.getRemoteUserToken(getActivity()));
        } catch (JSONException e) { }
        final String postData = json.toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_URL_VIP_GAMES,
                response -> {
                    // The loader is hidden first, so it goes away whether parsing then succeeds or
                    // not.
                    hideLoading();
                    try {
                        // Expects a JSON object with a games array; a body that is not such an
                        // object, or lacks the key, lands in the JSONException branch.
                        JSONArray arr = new JSONObject(response).getJSONArray("games");
                        Gson gson = new GsonBuilder().create();
                        ArrayList<RemoteGameSimple> games = new ArrayList<>();
                        // Each element is turned back into text and parsed by Gson into
                        // RemoteGameSimple; an empty array gives an empty list.
                        for (int i = 0; i < arr.length(); i++)
                            games.add(gson.fromJson(arr.getJSONObject(i).toString(), RemoteGameSimple.class));
                        ((ListView) rootView.findViewById(R.id.list)).setAdapter(new RemoteSimpleGamesAdapter(getActivity(), R.layout.cell_games_simple_tips, games));
                    } catch (JSONException e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                },
                error -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these params form-encoded, so the whole JSON travels as the value
                // of the single data field.
                Map<String, String> params = new HashMap<>();
                params.put("data", postData);
                return params;
            }
        };
        // The loader is shown before queueing; both the response and the error callback hide it.
        showLoading();
        Volley.newRequestQueue(getActivity()).add(postRequest);
    }
}
