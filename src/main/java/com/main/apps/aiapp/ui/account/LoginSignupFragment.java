/*
 * Shows one form that switches between signing in and registering. Tapping the footer flips
 * islogin, and refreshLogin relabels the texts and shows or hides the second password field; the
 * main button then runs doLogin or doSignUp. Both post a JSON object to the same endpoint through
 * Volley, with a loading indicator shown until the reply arrives. A status_code of 200 leads to
 * saveTokenAndExit, which stores the user's id, username, token and transactions through
 * SharedPrefsHandler and posts a MenuRefreshEvent on the default EventBus. Most views are found in
 * onCreateView, the header and button container in onResume, and refreshLogin waits for
 * onActivityCreated.
 */
package com.main.apps.aiapp.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.main.apps.sdk.backup.SharedPrefsHandler;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener only for the root view, and that onClick does nothing.
 */
public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener {

    /**
     * Found lazily in onResume and used only by the keyboard listener, which hides it while the
     * keyboard is open.
     */
    View header;
    View footer,parent, chest;
    LinearLayout btns_parent;
    TextView user,pass,pass2;
    TextView login;
    /**
     * islogin selects the mode: true shows the sign-in form, false the sign-up form. It starts
     * true, so the first refreshLogin shows sign-in.
     */
    public boolean islogin=true, redirectCredits;
    TextView footer_txt_1,footer_txt_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_acc_login_b, container, false);
        // Giving the root a listener makes it clickable, so taps on empty areas are consumed here
        // instead of reaching views underneath.
        rootView.setOnClickListener(this);
        footer = rootView.findViewById(R.id.footer);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);

        // Each footer tap toggles the mode and immediately relabels the form, so the text always
        // matches islogin.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                islogin = !islogin;
                refreshLogin();
            }
        });

        // The same button serves both modes; islogin is read at tap time, not when the listener is
        // set.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogin){
                    doLogin();
                }
                else{
                    doSignUp();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks make later resumes reuse the views found on the first one.
        if(btns_parent==null){ btns_parent = rootView.findViewById(R.id.btns_parent); }
        if(header==null){ header = rootView.findViewById(R.id.header); }

        // Hide the header and drop vertical centering while the keyboard is open; the listener of
        // an earlier resume is dropped first.
        if(unregistrar!=null) unregistrar.unregister();
        unregistrar = KeyboardVisibilityEvent.registerEventListener(
                getActivity(),
                isOpen -> {
                    // The existing params object is changed in place and set back on the view, so
                    // the new rule takes effect on the next layout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btns_parent.getLayoutParams();
                    // The -1 passed to addRule is the value of RelativeLayout.TRUE, which turns
                    // vertical centering back on.
                    if(!isOpen){ params.addRule(RelativeLayout.CENTER_VERTICAL, -1); header.setVisibility(View.VISIBLE); }
                    else{ params.removeRule(RelativeLayout.CENTER_VERTICAL); header.setVisibility(View.INVISIBLE); }
                    btns_parent.setLayoutParams(params);
                });
    }
    /**
     * Holds the handle for the current keyboard listener so onResume and onDestroy can remove it.
     */
    Unregistrar unregistrar;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each onResume drops the previous listener before it registers a new one, so only the
        // last one is left to unregister here.
        if(unregistrar!=null) unregistrar.unregister();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshLogin runs here, not in onCreateView, and relies on the TextViews found there
        // being non-null.
        refreshLogin();
    }

    private void refreshLogin(){
        if(islogin){
            footer_txt_1.setText("Don't have an account?");
            footer_txt_2.setText("Sign Up!");
            login.setText("LOGIN");
            // GONE, not INVISIBLE, so the hidden field takes no room in the layout.
            pass2.setVisibility(View.GONE);
        }
        else{
            footer_txt_1.setText("Already have an account?");
            footer_txt_2.setText("Login!");
            login.setText("SIGN UP");
            pass2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Validates the fields, builds a "signin" JSON payload and posts it. The response callback
     * parses the reply and hands a successful result to saveTokenAndExit.
     */
    private void doLogin() {
        String u = user.getText().toString();
        String p = pass.getText().toString();

        // Both values need at least four characters: "abcd" passes, "abc" shows the toast and
        // sends nothing.
        if (!(u.length()>=4 && p.length()>=4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("function","signin");
            json.put("user", u);
            json.put("pass", p);
        } catch (Exception e) { }
        final String requestUrl = "https://www.sample-host.example/clients/main/apps/ai1/purchase_api_v1.php";
        // Captured as a final local so the anonymous request's getParams can read it when Volley
        // builds the body.
        final String postData = json.toString();
        // A new request queue is created for every login attempt and stopped once its request has
        // ended.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Volley delivers both callbacks on the main thread, so they can show toasts and touch the
        // loading view directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, requestUrl,
                response -> {
                    queue.stop();
                    hideLoading();
                    JSONObject loginRespJson = null;
                    try {
                        loginRespJson = new JSONObject(response);
                        // A reply without status_code shows nothing beyond removing the loading
                        // indicator.
                        if(loginRespJson.has("status_code")){
                            // Compared as text, so a numeric 200 in the JSON also matches, because
                            // getString returns numbers as their text.
                            if(loginRespJson.getString("status_code").equalsIgnoreCase("200")){
                                // A missing "user" object or "token" key throws JSONException and
                                // falls through to the generic toast below.
                                String token = loginRespJson.getJSONObject("user").getString("token");
                                saveTokenAndExit(token, response);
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
        // The loading indicator is shown before the request is queued, and each callback path
        // removes it again.
        showLoading();
        queue.add(postRequest);
    }

    /**
     * Same flow as doLogin, with a "register" payload that also carries Build.SERIAL and requires
     * both password fields to match.
     */
    private void doSignUp() {
        String u = user.getText().toString();
        String p = pass.getText().toString();
        String p2 = pass2.getText().toString();

        if (!(u.length()>=4 && p.length()>=4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        // Exact, case-sensitive comparison: "Abcd" and "abcd" do not match.
        if (!p.equals(p2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("serial",Build.SERIAL); //retrieve the device id
            json.put("function","register");
            json.put("user", u);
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
                            // Unlike doLogin, the status is read as an int. getInt accepts 200 or
                            // "200", but a non-numeric value throws and shows the generic toast.
                            int code = loginRespJson.getInt("status_code");
                            if(code==200){
                                String token = loginRespJson.getJSONObject("user").getString("token");
                                saveTokenAndExit(token, response);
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
     * The token arrives separately, while id, username and transactions are parsed again from the
     * full response text. The transactions array is stored as JSON text, and the event is posted
     * only after the save succeeds.
     */
    private void saveTokenAndExit(String token, String resp) {
        hideKeyboard(getActivity());
        try {
            JSONObject jresp = new JSONObject(resp);

            String userID = jresp.getJSONObject("user").getString("id");
            String userName = jresp.getJSONObject("user").getString("username");
            String transactions = jresp.getJSONObject("user").getJSONArray("transactions").toString();
            SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), userID, userName, token, transactions);
            // Posted after the credentials are saved, so subscribers that read SharedPrefsHandler
            // see the new user.
            EventBus.getDefault().post(new MenuRefreshEvent());
        }catch (JSONException e){
            Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }
    }

    private void showInfo() {
    }

    @Override
    public String getStatusBarColor(){
        // Overrides the base class hook with a black status bar for this screen.
        return "#000000";
    }
}
