/*
 * Collects ticket filters (dates, leagues, predictions, number of games and a per-game odds
 * range), posts them as JSON to a remote service with Volley and opens BetGenResultsFragment with
 * the games it returns. On creation the default filter values are set first. Leagues are then
 * fetched over the network; whether that succeeds or fails, the prediction list is built from
 * local nomenclator data and every filter control is wired. The generate button is available from
 * the start. Before generating, it decides whether the user must first watch a rewarded video. The
 * filter fields are shared state, written by the picker callbacks, the buttons and the reset
 * action, and read when the request body is built.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appyvet.materialrangebar.RangeBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.CheckContainer;
import com.main.apps.aiapp.storage.RemoteLeague;
import com.main.apps.aiapp.storage.RemotePrediction;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.storage.nomenclator.NomBetGenContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.aiapp.ui.select.SelectCheckFragment;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.RewardedVideoWrapper;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGeneratorFragment extends BaseFragment {
    /**
     * Set from the last generate response and handed to the results fragment together with its
     * games.
     */
    public String hash =null;

    public static final int delta_millis=1000*60*1;

    /**
     * Picked values for each filter; an empty leagues or predictions array means no subset was
     * chosen.
     */
    String [] leagues;
    String [] predictions;
    String [] dates;
    /**
     * Per-game odds, taken from the range bar pins divided by 100; both defaults and reset use
     * 1.10f and 1.99f.
     */
    float minOdd,maxOdd;
    /**
     * Kept between min_games and max_games by the add and remove buttons.
     */
    int noGames;

    /**
     * Looked up once, on the first refreshOddsRange call, and reused after that.
     */
    TextView txt_odds;
    TextView txt_min;
    TextView txt_max;

    /**
     * 86,400,000 ms, which fits in an int; even four days' worth (345,600,000) stays in range.
     */
    private static final int interval_1_day = 1000 * 60 * 60 * 24;
    /**
     * The date picker offers today plus the following four days.
     */
    private static final int days_in_future = 5;

    private static final int min_games = 2;
    private static final int max_games = 15;

    /**
     * Empty until downloadLeagues succeeds. The same objects are passed to the picker, so their
     * checked flags carry over between openings.
     */
    ArrayList<RemoteLeague> leagues_remote = null;
    ArrayList<RemotePrediction> predictions_remote = null;

    /**
     * initFirstTimeFilters must run before the download: if the request fails, initLeagues reads
     * leagues_remote.size() from the empty list set here. The filter controls are wired only once
     * the leagues request has ended, but the generate button is wired at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intiRate3();
        initFirstTimeFilters();
        downloadLeaguesPredictions();
        initGeneration();
        initResetFilters();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen,container,false);
        return rootView;
    }

    /**
     * The reset button may be absent from the layout, in which case nothing is wired.
     */
    private void initResetFilters() {
        View btn_reset=rootView.findViewById(R.id.btn_reset);
        if (btn_reset==null)
            return;

        btn_reset.setOnClickListener(view -> resetFilters());
    }

    private void initGeneration() {
        rootView.findViewById(R.id.generate).setOnClickListener(view -> {
            // With video ads switched off, every press generates directly.
            if (GlobalSingleton.getInstance().video_ads_enabled==0)
            {
                generateGames();
                return;
            }
            // When Huawei ads are off and Google Play services are unavailable, no rewarded video
            // can be shown, so generation goes ahead.
            if (GlobalSingleton.getInstance().huawei_ads_enabled==0 && !AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.getInstance().activity))
            {
                generateGames();
                return;
            }

            // A logged-in user holding a valid transaction with productid 10 skips the video gate.
            if (SharedPrefsHandler.isLoggedIn(getActivity())==true)
            {
                RemoteTransaction[] tx=SharedPrefsHandler.getReadableTransactions(getActivity());
                for (RemoteTransaction tr:tx)
                {
                    if (tr.productid==10 && tr.isValid())
                    {
                        generateGames();
                        return;
                    }
                }
            }
            // d_l_viewed holds the last day a free generation was used; counter_viewed holds extra
            // uses left for that day.
            String d_l_viewed = GlobalSingleton.getInstance().getStringPersistant("d_l_viewed", getActivity());
            String today    = AppUtils.getTodayStringDateFormatTip();
            int counter_viewed = GlobalSingleton.getInstance().getIntPersistant("counter_viewed", getActivity());

            // first generation of the day is free
            if (!d_l_viewed.equalsIgnoreCase(today))
            {
                GlobalSingleton.getInstance().setStringPersistant(today,"d_l_viewed",getActivity()) ;
                GlobalSingleton.getInstance().setIntPersistant( 0,"counter_viewed",getActivity()) ;
                generateGames();
                return;
            }
            // Each further press uses up one counter unit, e.g. 2 becomes 1.
            if (counter_viewed>0)
            {
                int new_counter = counter_viewed-1;
                GlobalSingleton.getInstance().setIntPersistant( new_counter,"counter_viewed",getActivity()) ;
                generateGames();
                return;
            }

            // Otherwise games are generated only after the ad has been displayed; the denied and
            // not-loaded callbacks return false and generate nothing.
            RewardedVideoWrapper.startRewardedVideo(getBaseActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                @Override
                public void adWasDisplayed() {
                    generateGames();
                }

                @Override
                public boolean onAdDenied() {
                    return false;
                }

                @Override
                public boolean adNotLoaded() {
                    return false;
                }
            });

        });

    }

    /**
     * Shows the loader, then posts the filters. On success it parses "hash" and the "games" array,
     * turns each game into a RemoteTicketPrediction with Gson and opens the results. Any parse
     * failure, or a network error, shows the same toast. hideLoading runs on every path.
     */
    private void generateGames() {
        showLoading();
        Context ctx = getActivity();
        // A new request queue is created on every call and stopped once its request has ended.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The saved user id goes in the query string, while the filters travel in the POST body
        // built by getBody.
        queue.add(new StringRequest(Request.Method.POST, "https://www.sports-api.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=generateTicketMatches&user_id="+SharedPrefsHandler.getSavedUserId(ctx), response -> {
                    queue.stop();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The hash is stored before the results fragment is created, because
                        // showTicketPredictionsFragment reads it from this field.
                        hash = obj.getString("hash");
                        JSONArray arr = obj.getJSONArray("games");
                        Gson gson = new GsonBuilder().create();
                        ArrayList<RemoteTicketPrediction>games = new ArrayList<>();
                        for (int i=0; i<arr.length();i++)
                        {
                            RemoteTicketPrediction item = gson.fromJson(arr.getJSONObject(i).toString(), RemoteTicketPrediction.class);
                            games.add(item);
                        }
                        showTicketPredictionsFragment(games);

                    } catch (Exception e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                    hideLoading();
                }, error -> {
                    queue.stop();
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Builds the body from the current filter fields at send time. It always
                        // contains dates, predictions, limit and odds; leagues is added only when
                        // a subset is picked.
                        JSONObject obj = new JSONObject();
                        try {
                            // Sent as picked, not lowercased; the date picker never leaves this
                            // array empty.
                            obj.put("dates",getArrForPost(dates));

                            JSONArray arr =getArrForPost(leagues,leagues_remote);
                            if (arr.length()>0)
                                obj.put("leagues",arr);

                            // The predictions key is never left out. When no subset is picked, for
                            // example all 6 checked or none, every code from predictions_remote is
                            // sent lowercased instead.
                            JSONArray arr_p =getArrForPost(predictions,predictions_remote);

                            if (arr_p.length()>0)
                                obj.put("predictions",arr_p);
                            else
                                obj.put("predictions",getIntArray(predictions_remote));

                            obj.put("limit",noGames);

                            // The odds are sent as a two-item array of formatted strings: the
                            // minimum, then the value from getMaxOdd.
                            JSONArray arr_odds = new JSONArray();
                            arr_odds.put( AppUtils.formatOdd(minOdd+""));
                            arr_odds.put(getMaxOdd());
                            obj.put("odds",arr_odds);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String requestBody = obj.toString();
                        // Removes every backslash from the serialized JSON, so any escape that
                        // org.json wrote reaches the server without its backslash.
                        String ticket = requestBody.replace("\\", "");
                        try {
                            return ticket == null ? null : ticket.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", ticket, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    // the top of the range bar stands for "2.0+", sent as a fixed upper bound
                    private String getMaxOdd()
                    {
                        // The float 1.99f widens to a double just above 1.99, so the default
                        // maximum already takes this branch and is sent as "2.90". A pin at 1.50
                        // sends formatOdd("1.5").
                        if (maxOdd>1.99)
                            return "2.90";
                        return AppUtils.formatOdd(maxOdd+"");
                    }
                });
    }

    /**
     * Copies the values in order with no case change; used for dates.
     */
    private JSONArray getArrForPost(String[] what)
    {
        JSONArray arr =new JSONArray();
        for (int i=0;i< what.length;i++)
            arr.put(what[i]);
        return arr;
    }
    /**
     * Returns an empty array when the number picked equals the full list size, so "everything
     * picked" is treated like "nothing picked". Otherwise it returns the picks lowercased; e.g. 5
     * of 40 leagues gives those 5 in lowercase. An empty pick list also gives an empty array,
     * since the loop runs zero times.
     */
    private JSONArray getArrForPost(String[] what,ArrayList rawRemote )
    {
        JSONArray arr =new JSONArray();
        if (what.length!=rawRemote.size())
        for (int i=0;i< what.length;i++)
            arr.put(what[i].toLowerCase());
        return arr;
    }

    /**
     * Returns each prediction's code as a lowercased string, in list order.
     */
    private JSONArray getIntArray(ArrayList<RemotePrediction>arr)
    {
        JSONArray ret =new JSONArray();
        for (int i=0;i<arr.size();i++)
        {
            ret.put(arr.get(i).code.toLowerCase());
        }
        return ret;
    }

    /**
     * The label starts as the total league count. A tap when the list is empty retries the
     * download, which also re-runs downloadPredictions and rewires every filter.
     */
    private void initLeagues() {
        TextView txt = rootView.findViewById(R.id.leagues_txt);
        txt.setText("All  (" + leagues_remote.size() + ")");
        rootView.findViewById(R.id.parent_leagues).setOnClickListener(v -> {
            if (leagues_remote.size()==0)
            {
                downloadLeagues();
                return;
            }
            showLeaguesFragment();
        });
    }

    private void initPredictions() {
        TextView txt = rootView.findViewById(R.id.predictions_txt);
        txt.setText("All  (" + predictions_remote.size() + ")");
        rootView.findViewById(R.id.parent_predictions).setOnClickListener(v -> {
            if (predictions_remote.size()==0)
            {
                downloadPredictions();
                return;
            }
            showPredictionsFragment();
        });
    }

    /**
     * Hands the picker leagues_remote itself, along with the user's favorite leagues and section
     * headers. The callback picks the label: All with the list size when nothing is returned, All
     * when returnVal matches checkedItems in length, and Custom with the count otherwise.
     */
    private void showLeaguesFragment() {
        TextView txt = rootView.findViewById(R.id.leagues_txt);
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        SelectCheckFragment fragment = new SelectCheckFragment();
        fragment.favorites = settings.favorite_leagues;
        fragment.data = leagues_remote;
        fragment.showHeaders = true;
        fragment.listeners = (checkedItems, returnVal) -> {
            if (returnVal.length == 0) {
                returnVal= new String[0];
                txt.setText("All  (" + leagues_remote.size() + ")");
            }
            else
            if (returnVal.length==checkedItems.size())
                txt.setText("All  (" + returnVal.length + ")");
            else
                txt.setText("Custom  (" + returnVal.length + ")");
            // Stored for getBody; the label text is only for display.
            leagues = returnVal;
        };
        addFragmentWithTag(fragment, "F_SELECT", getBaseActivity());
    }

    /**
     * Passes the games and the hash from the same response to the results screen.
     */
    private void showTicketPredictionsFragment(ArrayList<RemoteTicketPrediction>arr) {
        BetGenResultsFragment fragment = new BetGenResultsFragment();
        fragment.games = arr;
        fragment.hash = hash;
        addFragmentWithTag(fragment, "F_GEN_RES_GAMES", getBaseActivity());
    }

    /**
     * Works like the league picker but without favorites or headers; it likewise shares
     * predictions_remote, so checked flags persist.
     */
    private void showPredictionsFragment() {
        TextView txt = rootView.findViewById(R.id.predictions_txt);
        SelectCheckFragment fragment = new SelectCheckFragment();
        fragment.data = predictions_remote;
        fragment.listeners = (checkedItems, returnVal) -> {
            if (returnVal.length == 0) {
                returnVal = new String[0];
                txt.setText("All (" + predictions_remote.size() + ")");
            } else  if (returnVal.length==checkedItems.size())
                txt.setText("All (" + returnVal.length + ")");
            else
                txt.setText("Custom (" + returnVal.length + ")");
            predictions = returnVal;
        };
        addFragmentWithTag(fragment, "F_SELECT", getBaseActivity());
    }

    /**
     * Starts only the leagues request; the predictions step follows from its callbacks.
     */
    private void  downloadLeaguesPredictions()
    {
        downloadLeagues();
    }

    /**
     * Fetches leagues for a window of today to four days ahead. On success it replaces
     * leagues_remote and sorts it by country name, ignoring case. Since an empty country name
     * sorts first, leagues without a country head the list.
     */
    private void downloadLeagues()
    {
        showLoading();
        Context ctx = getActivity();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(new StringRequest(Request.Method.GET,
                        "https://www.sports-api.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=paramLeagues&daysAfter=4&daysBefore=0&order=true&user_id="+SharedPrefsHandler.getSavedUserId(ctx),
                        response -> {
                            queue.stop();
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray arr = obj.getJSONArray("leagues");
                                Gson gson = new GsonBuilder().create();
                                leagues_remote = new ArrayList<>();
                                for (int i=0; i<arr.length();i++)
                                {
                                    RemoteLeague item = gson.fromJson(arr.getJSONObject(i).toString(), RemoteLeague.class);
                                    // A league without a country is listed under an empty country name.
                                    if (item.country_name == null) item.country_name = "";
                                    leagues_remote.add(item);
                                }
                                Collections.sort(leagues_remote,(a,b)->a.country_name.compareToIgnoreCase(b.country_name));
                            } catch (JSONException e) {
                            }
                            // The predictions step, and with it initFilterComponents and
                            // hideLoading, also runs when the request fails; the leagues then
                            // show "All  (0)" and a tap on them retries.
                            downloadPredictions();
                        }, error -> {
                            queue.stop();
                            downloadPredictions();
                }));
    }

    private void downloadPredictions() {
        // Predictions come from local nomenclator data rather than the network, and the list is
        // rebuilt on every call, unchecked, so the picked predictions go back to none as well.
        predictions_remote = new ArrayList<>();
        predictions = new String[]{ };

        // Each nomenclator entry becomes an unchecked RemotePrediction carrying its label and
        // code.
        for (NomBetGenContainer item:NomenclatorHandler.loadNomenclatoare(GlobalSingleton.getInstance().activity).odd_details_betgen)
        {
            RemotePrediction itm = new RemotePrediction();
            itm.label=  item.l_name;
            itm.code =  item.code;

            predictions_remote.add(itm);
        }
        // Runs only after both lists exist, because initLeagues and initPredictions read their
        // sizes.
        initFilterComponents();

        hideLoading();
    }

    /**
     * Each opening builds five fresh date items with only today checked, so the picker does not
     * show an earlier choice. The dates field keeps that earlier choice until the picker returns.
     */
    private void initDate() {
        TextView txt = rootView.findViewById(R.id.dates_txt);
        rootView.findViewById(R.id.parent_date).setOnClickListener(view -> {
            ArrayList<CheckContainer> present_date = new ArrayList<>();
            for (int i = 0; i < days_in_future; i++) {
                // Example: i = 2 adds 172,800,000 ms, giving the date two days from now.
                String day = getTodayFormatted(interval_1_day * i);
                present_date.add(new CheckContainer(day, false));
            }
            present_date.get(0).setChecked(true);

            SelectCheckFragment fragment = new SelectCheckFragment();
            fragment.data = present_date;
            fragment.listeners = (checkedItems, returnVal) -> {
                // An empty pick falls back to today, so dates is never sent empty.
                if (returnVal.length==0)
                {
                    returnVal = new String[]{getTodayFormatted(0)};
                }

                // The label says Today only when the single pick matches today's formatted date;
                // any other single day shows Custom (1).
                if (returnVal.length == 1) {
                    if (returnVal[0].equalsIgnoreCase(getTodayFormatted(0)))
                        txt.setText("Today");
                    else
                        txt.setText("Custom (1)");
                }
                else
                    txt.setText("Custom (" + returnVal.length + ")");
                dates = returnVal;

            };
            addFragmentWithTag(fragment, "F_SELECT", getBaseActivity());
        });
    }

    private void initNoGames() {
        rootView.findViewById(R.id.add_games).setOnClickListener(v -> {
            // The field is bumped before clamping: at 15 it becomes 16, and Math.min sets it back
            // to 15. The odds text is refreshed because the combined odds depend on the game
            // count.
            noGames = Math.min(++noGames, max_games);
            refreshNoGames();
            refreshOddsRange();
        });

        rootView.findViewById(R.id.remove_games).setOnClickListener(v -> {
            // At 2 the decrement gives 1, and Math.max restores 2.
            noGames = Math.max(--noGames, min_games);
            refreshNoGames();
            refreshOddsRange();
        });
    }

    /**
     * Combined ticket odds for the given number of games at one per-game odd, e.g. 1.10 to the
     * power 3 is 1.331.
     */
    private String getOddPow(int power,float odd)
    {
        return Math.pow(odd, power)+"";
    }

    /**
     * Pin values are odds times 100, so a pin value of "150" sets 1.50. The refresh at the end
     * shows the current values before any drag.
     */
    private void initOddRange() {
        RangeBar rangeBar = rootView.findViewById(R.id.rangebar1);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                minOdd = Float.parseFloat(leftPinValue)/100f;
                maxOdd = Float.parseFloat(rightPinValue)/100f;
                refreshOddsRange();
            }
        });
        refreshOddsRange();
    }

    /**
     * Calling this again, as reset and the retry path do, replaces the earlier click and range
     * listeners and resets the league and prediction labels to All.
     */
    private void initFilterComponents() {
        initDate();
        initLeagues();
        initPredictions();
        initNoGames();
        initOddRange();
    }

    /**
     * Defaults: today only, no league or prediction subset, 3 games and per-game odds from 1.10 to
     * 1.99.
     */
    private void initFirstTimeFilters() {
        dates = new String[]{getTodayFormatted(0)};
        leagues = new String[]{ };
        predictions = new String[]{ };
        noGames = 3;
        minOdd = 1.10f;
        maxOdd = 1.99f;

        leagues_remote  = new ArrayList<>();
        predictions_remote = new ArrayList<>();
    }

    private boolean arrContainsText(String[] arr, String text) {
        for(String s:arr)
            if (s.equalsIgnoreCase(text))
                return true;
        return false;
    }
    private void refreshNoGames() {
        TextView txt = rootView.findViewById(R.id.no_games);
        txt.setText("" + noGames);
    }
    /**
     * Shows the combined minimum and maximum for noGames, along with the per-game bounds. Example:
     * 3 games at 1.10 to 1.50 gives Min 1.331 and Max 3.375 before formatting. At the top of the
     * range the maximum uses 2, giving 8 plus "+", and the upper label reads 2.0+.
     */
    private void refreshOddsRange() {
        if (txt_odds == null)
        {
            txt_odds =  rootView.findViewById(R.id.odds);
            txt_min=  rootView.findViewById(R.id.txt_min);
            txt_max=  rootView.findViewById(R.id.txt_max);
        }
        if (maxOdd<1.99f) {
            txt_odds.setText("Min  " + AppUtils.formatOdd(getOddPow(noGames, minOdd) + "") + "\n" + "Max  " + AppUtils.formatOdd(getOddPow(noGames, maxOdd) + ""));
            txt_min.setText(AppUtils.formatOdd(minOdd + ""));
            txt_max.setText(AppUtils.formatOdd(maxOdd + ""));
        } else {
            txt_odds.setText("Min  " + AppUtils.formatOdd(getOddPow(noGames, minOdd) + "") + "\n" + "Max  " + AppUtils.formatOdd(getOddPow(noGames, 2f) + "")+"+");
            txt_min.setText(AppUtils.formatOdd(minOdd + ""));
            txt_max.setText("2.0+");
        }
    }

    /**
     * Example: an offset of 86,400,000 formats tomorrow's date.
     */
    private String getTodayFormatted(long addedInterval)
    {
        // Uses the device's default time zone and Latin digits, as the server expects; the same
        // format is compared as text in the date picker.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(new Date(System.currentTimeMillis()+addedInterval));
    }

    private void resetFilters() {
        // Clearing the checked flags on the shared lists resets the pickers, and the leagues,
        // predictions and dates arrays go back to their first-time values.
        for (RemoteLeague lg:leagues_remote)
            lg.setChecked(false);
        for (RemotePrediction pp:predictions_remote)
            pp.setChecked(false);
        leagues = new String[]{ };
        predictions = new String[]{ };
        dates = new String[]{getTodayFormatted(0)};

        // The components are rebuilt before the counts and odds are reset, and those are then
        // redrawn with the refresh calls below.
        initFilterComponents();

        TextView tx = rootView.findViewById(R.id.dates_txt);
        tx.setText("Today");
        noGames=3;
        minOdd=1.1f;
        maxOdd=1.99f;
        refreshNoGames();
        refreshOddsRange();

        RangeBar rangeBar = rootView.findViewById(R.id.rangebar1);
        // Pins use the same times-100 scale: 110 is 1.10, and 200 is the top of the bar.
        rangeBar.setRangePinsByValue(110, 200);
    }

    /**
     * Hides the rate banner when the feature is off or the user has already rated. Tapping it
     * records the rating, opens the rating flow and hides the banner after 5 seconds; an exception
     * thrown while hiding it is ignored. Closing it records nothing, so the banner shows again the
     * next time this runs.
     */
    private void intiRate3()
    {
        View rateView=rootView.findViewById(R.id.rateView);
        if (GlobalSingleton.getInstance().rateCoveringGamesEnabled()==false || AppUtils.getDidRate(getContext())==true)
        {
            rateView.setVisibility(View.GONE);
            return;
        }
        rateView.setVisibility(View.VISIBLE);
        rateView.setOnClickListener(v -> {

            AppUtils.saveDidRate(getContext());
            AppUtils.rateUs(getContext());

            new Handler().postDelayed(() -> {
                try
                {
                    rateView.setVisibility(View.GONE);
                }
                catch (Exception ex)
                {
                }
            }, 5000);
        });
        rateView.findViewById(R.id.closeRate).setOnClickListener(v -> rateView.setVisibility(View.GONE));
    }
}
