/*
 * Posts the stored user token to the purchase server through Volley, with the function set to
 * checkin. When the reply has a status code, the user's transaction list from it is saved. The
 * caller's PHResponse is told when checking starts and, once the request ends either way, when it
 * finishes. A logged-out user gets only the finish call and no request is sent.
 */
package com.main.apps.sdk;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-reads the logged-in user's transactions from the purchase server and saves them.
 */
public class PurchaseChecker {

    /**
     * Callback pair for one check: when a request is sent, didStartChecking comes first and
     * didFinishChecking comes last, on success and on error alike.
     */
    public interface PHResponse {
        void didFinishChecking();

        void didStartChecking();
    }

    /**
     * Reports the start, then the finish once the answer (or an error) arrives; with nobody logged
     * in it only reports the finish.
     */
    public static void checkAllTransactions(Activity activity, PHResponse response) {
        if (!SharedPrefsHandler.isLoggedIn(activity)) {
            response.didFinishChecking();
            return;
        }
        response.didStartChecking();

        // The payload is built once before the request and sent form-encoded as the single field
        // data, a JSON object holding token and function.
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", SharedPrefsHandler.getRemoteUserToken(activity));
            postData.put("function", "checkin");
        } catch (Exception e) {
        }

        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_URL_VIP,
                answer -> {
                    try {
                        JSONObject jo = new JSONObject(answer);
                        // A reply without status_code leaves the saved transactions as they were,
                        // and a parse failure is swallowed so the finish call below still runs.
                        if (jo.has("status_code")) {
                            SharedPrefsHandler.saveUserTransactions(activity, jo.getJSONObject("user").getJSONArray("transactions").toString());
                        }
                    } catch (Exception e) {
                    }
                    response.didFinishChecking();
                }, error -> response.didFinishChecking()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", postData.toString());
                return params;
            }
        };
        // A new Volley queue is made on each call, and Volley delivers the answer and error
        // callbacks on the main thread.
        Volley.newRequestQueue(activity).add(request);
    }
}
