/*
 * Lets a signed-in user set a new password. changePass checks the two password fields, then posts
 * the saved token with the new password as a "resetpass" request to the endpoint used for login.
 * On status 200 the returned token replaces the saved one, and the fragment removes itself by the
 * tag MyAccountFragment.resetPass added it under.
 */
package com.main.apps.aiapp.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.main.apps.aiapp.R;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener{

    View parent;
    TextView title, user, pass, pass2;
    TextView login;
    public boolean islogin=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_acc_reset_b, container, false);
        rootView.setOnClickListener(this);
        title = rootView.findViewById(R.id.title);

        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        // The button only runs changePass; there is no mode switch on this screen.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only the two password fields are read here; the user field is never read.
     */
    private void changePass() {
        String p = pass.getText().toString();
        String p2 = pass2.getText().toString();

        // The new password needs at least four characters, e.g. "abc" is rejected before any
        // request is built.
        if (!(p.length()>=4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        if (!p.equals(p2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }
        // The saved token, not a username, tells the server which account to change.
        String token = SharedPrefsHandler.getRemoteUserToken(getActivity());
        JSONObject json = new JSONObject();
        try {
            json.put("token",token);
            json.put("function","resetpass");
            json.put("pass", p);
        } catch (Exception e) { }
        final String requestUrl = "https://www.sample-host.example/clients/main/apps/ai1/purchase_api_v1.php";
        final String postData = json.toString();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest postRequest = new StringRequest(Request.Method.POST, requestUrl,
                response -> {
                    queue.stop();
                    hideLoading();
                    JSONObject loginRespJson = null;
                    try {
                        loginRespJson = new JSONObject(response);
                        if(loginRespJson.has("status_code")){
                            // Compared as text, so both 200 and "200" in the reply match.
                            if(loginRespJson.getString("status_code").equalsIgnoreCase("200")){
                                // The server returns a new token, and the saved one is replaced
                                // with it.
                                String newToken = loginRespJson.getJSONObject("user").getString("token");
                                saveTokenAndExit(newToken);
                            }
                            else{
                                Toast.makeText(getActivity(), loginRespJson.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                },
                error -> {
                    queue.stop();
                    hideLoading();
                    Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<>();
                params.put("data", postData);
                return params;
            }
        };
        showLoading();
        queue.add(postRequest);
    }

    /**
     * Saves the new token where SharedPrefsHandler.getRemoteUserToken reads it, then closes this
     * screen.
     */
    private void saveTokenAndExit(String token) {
        // The saved credentials are read again so that only the token changes. The id at index 0,
        // username at index 2 and transactions at index 3 are written back unchanged.
        hideKeyboard(getActivity());
        String[] credentials = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());
        SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), credentials[0], credentials[2], token, credentials[3]);
        // Closes this screen by the tag it was added under in MyAccountFragment.resetPass.
        clearFragmentByTag("VIP_APP_RESET");
    }

    @Override
    public String getStatusBarColor(){
        // Black status bar, the same value the other account screens return.
        return "#000000";
    }
}
