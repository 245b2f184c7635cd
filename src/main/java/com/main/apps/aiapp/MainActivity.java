/*
 * Hosts the app's fragment screens, side menu and banner, and on the first internet connection it
 * prepares the user and loads one day's games. The chain runs onInternetConnectedCallback,
 * startDownload, initUser, then either retrieveUser (which may call createUserRemote) and
 * retrieveUserSettingsFromRemote, or straight to downloadGames and processDownloadedData.
 * processDownloadedData copies server settings into static GlobalSingleton fields, builds the
 * smart banners, decides ads from the user's subscription, and groups the games by league for
 * MainGamesFragment. Menu entries and EventBus subscribers add or pop fragments by back stack
 * name, and names beginning with "menu_" in any case mark the entries that clearFragmentsMenu pops
 * before another menu screen opens.
 */
package com.main.apps.aiapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.main.apps.aiapp.storage.Probability;
import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.storage.ShortLeague;
import com.main.apps.aiapp.storage.events.GamesDateChagedEvent;
import com.main.apps.aiapp.storage.events.OnBackPressedEvent;
import com.main.apps.aiapp.storage.events.ShowBetGenEvent;
import com.main.apps.aiapp.storage.events.ShowTicketWithGamesEvent;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.aiapp.ui.AppSettingsFragment;
import com.main.apps.aiapp.ui.BetGenTicketDetailsFragment;
import com.main.apps.aiapp.ui.BetGeneratorFragment;
import com.main.apps.aiapp.ui.HideBetGenEvent;
import com.main.apps.aiapp.ui.MainGamesFragment;
import com.main.apps.aiapp.ui.MyTicketsFragment;
import com.main.apps.aiapp.ui.TextFragment;
import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.MyAccountFragment;
import com.main.apps.aiapp.ui.account.content.VIPContentFragment;
import com.main.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.PurchaseChecker;
import com.main.apps.sdk.backup.RemoteTransaction;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.AppUpdateHelper;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.ConsentHelper;
import com.main.apps.sdk.helpers.NotificationHandler;
import com.main.apps.sdk.helpers.ratehandler.RateWrapper;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.AdQueryClickEvent;
import com.main.apps.sdk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies addFragmentWithTag, showLoading, hideLoading, closeDrawer,
 * showToast and the connection callback overridden below.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set true by PurchaseChecker's start callback and false by its finish callback, so
     * checkTransactions starts no new check while one is running.
     */
    private Boolean isCheckingTransactions = false;

    /**
     * Runs from onResume and from every back press that does not close the activity.
     */
    private void checkTransactions() {
        if (!isCheckingTransactions) {
            PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }

                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;
                }
            });
        }
    }

    /**
     * Walks the back stack from top to bottom and calls popBackStack once for each entry whose
     * name starts with "menu_", ignoring case. popBackStack is queued and always removes the top
     * entry when it runs, so two matching names queue two pops of the top. The tag "MENU_TX"
     * matches, because the name is lowercased first. An entry with no name would throw here, and
     * the catch prints the exception and ends the loop.
     */
    private void clearFragmentsMenu() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String tag = fm.getBackStackEntryAt(i).getName();
                if (tag.toLowerCase().startsWith("menu_")) {
                    fm.popBackStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A game counts as a favourite when its league is flagged favourite by the server (1) and the
     * user has never touched that league, or when the user marked the league favourite. Example:
     * league_favorite 1 on an untouched league goes to favourites, but the same league once
     * touched and left unmarked goes to normal_list. An exception in the loop leaves both lists
     * with only the games handled before it.
     */
    private void continueToMainGamesFragment(ArrayList<RemoteGame> remote_games, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> global_map, String date) {
        ArrayList<RemoteGame> favorites_list = new ArrayList<>();
        ArrayList<RemoteGame> normal_list = new ArrayList<>();
        UserSettings user_settings = SharedPrefsHandler.getUserSettings(this);
        try {
            for (RemoteGame remote_game : remote_games) {
                if ((remote_game.league_favorite == 1 && !user_settings.isTouched(remote_game.league_id)) || user_settings.isFavorite(remote_game.league_id)) {
                    remote_game.favorite = true;
                    favorites_list.add(remote_game);
                } else {
                    normal_list.add(remote_game);
                }
            }
        } catch (Exception e) {
        }

        // Orders by match_time as text, then country name, then league_star from high to low (t1
        // is compared first), then league name, each text compare ignoring case. Example: two
        // games at "18:00" in the same country with stars 2 and 1 put the star 2 game first.
        Comparator<RemoteGame> comparator = new Comparator<RemoteGame>() {
            @Override
            public int compare(RemoteGame remoteGame, RemoteGame t1) {
                if (remoteGame.match_time.equalsIgnoreCase(t1.match_time)) {
                    if (remoteGame.country_name.equalsIgnoreCase(t1.country_name)) {
                        if (t1.league_star != remoteGame.league_star) {
                            return Integer.compare(t1.league_star, remoteGame.league_star);
                        }
                        return remoteGame.league_name.compareToIgnoreCase(t1.league_name);
                    } else {
                        return remoteGame.country_name.compareToIgnoreCase(t1.country_name);
                    }
                }
                return remoteGame.match_time.compareToIgnoreCase(t1.match_time);
            }
        };

        Collections.sort(favorites_list, comparator);
        Collections.sort(normal_list, comparator);

        // Favourites come first and each group keeps its own sort, so a late favourite game still
        // lies ahead of an early normal one.
        ArrayList<RemoteGame> all_games = new ArrayList<>();
        all_games.addAll(favorites_list);
        all_games.addAll(normal_list);

        // The fragment's fields are filled before it is added. global_map keys leagues by id in
        // the order their first game appeared.
        MainGamesFragment main_fragment = new MainGamesFragment();
        main_fragment.leagues = leagues;
        main_fragment.games = global_map;
        main_fragment.all_games = all_games;
        main_fragment.date = date;
        addFragmentWithTag(main_fragment, "F_GAMES");
    }

    /**
     * Asks the server for a guest user id, sending the currently saved id. On a readable answer
     * the id is shown, saved, and the settings fetch follows, which in turn starts the games
     * download.
     */
    private void createUserRemote(Context ctx) {
        RequestQueue requestQueue = Volley.newRequestQueue(ctx);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.sportapp.example/clients/main/apps/ai1/" +
                "appApi.php?app=GLOBAL1&fn=" + "generateGuestUserId&user_id=" + SharedPrefsHandler.getSavedUserId(this),
                response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String user_id = jo.getString("user_id");
                        this.showToast("GENERATED_USER_ID = " + user_id);
                        SharedPrefsHandler.saveUserId(user_id, ctx);
                        retrieveUserSettingsFromRemote(ctx);
                    } catch (JSONException e) {

                    }
                }, error -> {
        });
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Loads today's games and starts the background leagues download alongside them.
     */
    private void downloadGames(Context ctx) {
        downloadGames(ctx, AppUtils.getTodayStringDateFormatTip());
        GlobalSingleton.startLeaguesDownloadBackground();
    }

    TextView login_txt_user;

    /**
     * Looks the view up on first use and keeps it for later calls.
     */
    private TextView getLogin_txt_user() {
        if (login_txt_user == null) {
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Fetches the games of a single day only, as both the days before and the days after are 0.
     * A failed download hides the loading indicator, tells the user and clears the downloaded
     * flag, so the next connection check starts the download again.
     */
    private void downloadGames(Context ctx, String date) {
        showLoading();
        String FIXTURE_URL = "https://www.sportapp.example/clients/main/apps/ai1/" + "appApi.php?app=GLOBAL1&fn=getGamesList&day=" + date + "&daysBefore=0&daysAfter=0&user_id=" + SharedPrefsHandler.getSavedUserId(this);

        RequestQueue requestQueue = Volley.newRequestQueue(ctx);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, FIXTURE_URL,
                response -> {
                    // Each call builds its own queue, so it is stopped after its single answer to
                    // end its dispatch threads.
                    requestQueue.stop();
                    // The data is processed before hideLoading, so the indicator stays up while
                    // the games are parsed and the fragment is added.
                    processDownloadedData(response, date);
                    hideLoading();
                }, error -> {
                    requestQueue.stop();
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                    downloaded = false;
        });
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * The "menu_" prefix lets the next menu choice pop this screen.
     */
    private void gotoMyTicketsList() {
        addFragmentWithTag(new MyTicketsFragment(), "menu_F_MY_BETS");
    }

    private void initAds() {
        // The completion listener is empty, so nothing waits on the SDK being ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
    }

    /**
     * The lambda given to ConsentHelper sets adsConsent and, for level_2 (a valid ads-free
     * subscription), disables banner ads instead of setting up interstitials. Both paths then
     * build the banner. onCreateCalled starts the helper.
     */
    private void initAllAds(boolean level_2) {
        ConsentHelper consentHelper = new ConsentHelper(this, () -> {
            adsConsent = true;
            if (level_2) {
                GlobalSingleton.banner_ads_disabled = true;
            } else {
                initInterstitialAds();
            }

            initBannerMain();
        });
        consentHelper.onCreateCalled();
    }

    /**
     * initSideMenu runs here and again right after in onCreate, and the second call sets the same
     * click listeners again.
     */
    private void initAppContent() {
        GlobalSingleton.init(this);
        initInternetListener();
        initSideMenu();
        NotificationHandler.init(this);
    }

    /**
     * Set true when the consent callback in initAllAds runs.
     */
    boolean adsConsent = false;

    private void initBannerMain() {
        initAds();
        refreshBanner();
    }

    private void initLoginSideMenu() {
        refreshLoginSideMenu();
    }

    /**
     * Each entry pops the open menu screens, adds its own screen by tag and closes the drawer. The
     * text pages use "MENU_TX" and the settings and tickets pages start with "menu_", so all are
     * popped by the next menu choice, while "vip_content" has no such prefix and stays on the back
     * stack.
     */
    private void initSideMenu() {
        // This entry closes the drawer before clearing the menu screens, the others after.
        findViewById(R.id.menu_ad).setOnClickListener(v -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment tf_main_fragment = new TextFragment();
            tf_main_fragment.url = "https://www.sportapp.example/clients/main/apps/ai1/" + "ad.html";
            tf_main_fragment.title = "Data Access Disclosure";
            addFragmentWithTag(tf_main_fragment, "MENU_TX");
        });
        findViewById(R.id.vip_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFragmentsMenu();
                addFragmentWithTag(new VIPContentFragment(), "vip_content");
                closeDrawer();
            }
        });
        findViewById(R.id.my_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFragmentsMenu();
                gotoMyTicketsList();
                closeDrawer();
            }
        });
        findViewById(R.id.menu_app_options).setOnClickListener(v -> {
            clearFragmentsMenu();
            AppSettingsFragment as_main_fragment = new AppSettingsFragment();
            as_main_fragment.isSettings = true;
            addFragmentWithTag(as_main_fragment, "menu_F_SETTINGS");
            closeDrawer();
        });
        findViewById(R.id.menu_pp).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tf_main_fragment = new TextFragment();
            tf_main_fragment.url = "https://www.sportapp.example/clients/main/apps/ai1/" + "pp.html";
            tf_main_fragment.title = "Privacy Policy";
            addFragmentWithTag(tf_main_fragment, "MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_terms).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tf_main_fragment = new TextFragment();
            tf_main_fragment.url = "https://www.sportapp.example/clients/main/apps/ai1/" + "tc.html";
            tf_main_fragment.title = "Terms & Conditions";
            addFragmentWithTag(tf_main_fragment, "MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_app_details).setOnClickListener(v -> {
            clearFragmentsMenu();
            TextFragment tf_main_fragment = new TextFragment();
            tf_main_fragment.url = "https://www.sportapp.example/clients/main/apps/ai1/" + "app.html";
            tf_main_fragment.title = "Tutorial";
            addFragmentWithTag(tf_main_fragment, "MENU_TX");
            closeDrawer();
        });
        findViewById(R.id.menu_share).setOnClickListener(v -> {
            clearFragmentsMenu();
            shareApp();
            closeDrawer();
        });
        findViewById(R.id.menu_contact).setOnClickListener(v -> {
            clearFragmentsMenu();
            // The "message/rfc822" type limits the chooser to apps that handle email, and the
            // chooser throws ActivityNotFoundException when none is installed, which the catch
            // turns into a toast.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@sportapp.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Betting Tips AI Predictions");
            try {
                startActivity(Intent.createChooser(email, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
            closeDrawer();
        });
        findViewById(R.id.menu_rate).setOnClickListener(v -> {
            clearFragmentsMenu();
            closeDrawer();
            RateWrapper.showRate(this);
        });
    }

    /**
     * A logged-in user is checked in with the server: the answer's transactions are saved, read
     * back as RemoteTransaction objects, and product 10 decides how ads are set up. A user who is
     * not logged in, or whose answer lacks "status_code", gets no subscription check; without a
     * readable answer no ad setup runs here at all.
     */
    private void initSmartBanenrsAndAdsBySubscriptions() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("token", SharedPrefsHandler.getRemoteUserToken(this));
                postData.put("function", "checkin");
            } catch (Exception e) {
            }

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.sportapp.example/clients/main/apps/ai1/purchase_api_v1.php",
                    response -> {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Only the presence of "status_code" is tested, not its value.
                            if (jo.has("status_code")) {
                                JSONObject user_data = jo.getJSONObject("user");
                                JSONArray transactions = user_data.getJSONArray("transactions");

                                SharedPrefsHandler.saveUserTransactions(this, transactions.toString());

                                RemoteTransaction[] valid_transactions = SharedPrefsHandler.getReadableTransactions(this);

                                // If the user holds more than one record for product 10,
                                // initAllAds runs once for each record, and the record processed
                                // last decides the flags it sets. Without such a record the user
                                // gets all ads, as a user who is not logged in does.
                                boolean has_product_10 = false;
                                for (RemoteTransaction t : valid_transactions) {
                                    // product 10 is the ads-free subscription
                                    if (t.productid == 10) {
                                        has_product_10 = true;
                                        if (!t.isValid()) {
                                            initAllAds(false);
                                        } else {
                                            GlobalSingleton.banner_ads_disabled = true;
                                            initAllAds(true);
                                        }
                                    }
                                }
                                if (!has_product_10) initAllAds(false);
                                // initAllAds also builds the banner in its consent callback, so
                                // the banner can be built more than once for one answer.
                                initBannerMain();
                            }
                        } catch (JSONException e) {

                        }
                    }, error -> {
            }) {
                // Volley sends these pairs form-encoded in the POST body, so the server receives a
                // single "data" field holding the JSON text.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("data", postData.toString());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            initAllAds(false);
        }
    }

    /**
     * Parses each banner with Gson and keys it by id, so a repeated id keeps the later banner.
     * When all_banners_off is 1 every item gets content "hidden", an empty action and percent 0. A
     * JSONException skips only that entry, and the finished map replaces
     * GlobalSingleton.smartBannersMap as a whole.
     */
    private static void initSmartBanners(JSONArray banners, int all_banners_off) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> global_banners = new HashMap<>();

        for (int i = 0; i < banners.length(); i++) {
            try {
                String jo_string = banners.getJSONObject(i).toString();
                SmartBannerData remote_banner = gson.fromJson(jo_string, SmartBannerData.class);
                if (all_banners_off == 1) {
                    for (SmartBannerItemSettings smallBanner : remote_banner.content) {
                        smallBanner.content = "hidden";
                        smallBanner.action = "";
                        smallBanner.percent = 0;
                    }
                }
                global_banners.put(remote_banner.id, remote_banner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = global_banners;
    }

    /**
     * No saved settings means the user path runs first (id, then settings, then games); with
     * settings present the games are loaded at once.
     */
    private void initUser(Context ctx) {
        UserSettings us = SharedPrefsHandler.getUserSettings(this);
        if (us == null) {
            retrieveUser(this);
        } else {
            downloadGames(ctx);
        }
    }

    @Override
    public void initBanners() {
        refreshBanner();
    }

    /**
     * The container is emptied before the banner with id 1 is built into it, so an exception while
     * building, which is swallowed, leaves it empty. The banner is built for the activity held by
     * GlobalSingleton, which onCreate sets to this one.
     */
    private void refreshBanner() {
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout banner_dynamic_conent = findViewById(R.id.ad_banner);
        banner_dynamic_conent.removeAllViews();
        try {
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(1), banner_dynamic_conent);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the label and the click target by login state. Both targets use "menu_F_LOGIN", so
     * switching between account and login screens pops the old one first.
     */
    private void refreshLoginSideMenu() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            getLogin_txt_user().setText("My Account");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        } else {
            getLogin_txt_user().setText("LOGIN");
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        }
    }

    /**
     * Without a saved id a new one is generated remotely, and that path reaches the settings fetch
     * too.
     */
    private void retrieveUser(Context ctx) {
        String user_id = SharedPrefsHandler.getSavedUserId(this);
        if (user_id == null) {
            this.showToast("GENERATING NEW USER_ID");
            createUserRemote(this);
        } else {
            this.showToast("USER_ID = " + user_id);
            retrieveUserSettingsFromRemote(ctx);
        }
    }

    private void retrieveUserSettingsFromRemote(Context ctx) {
        RequestQueue requestQueue = Volley.newRequestQueue(ctx);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.sportapp.example/clients/main/apps/ai1/" +
                "appApi.php?app=GLOBAL1&fn=" + "getSettings&user_id=" + SharedPrefsHandler.getSavedUserId(this),
                response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONObject settings;
                        // jo.get throws JSONException when "settings" is missing, which sends a
                        // missing key to the default set in the catch below.
                        if (!SharedPrefsHandler.validSettings(jo.get("settings"))) {
                            settings = SharedPrefsHandler.createNewSettings();
                        } else {
                            // getString turns the value into text, which is parsed again into an
                            // object.
                            settings = new JSONObject(jo.getString("settings"));
                        }
                        SharedPrefsHandler.saveUserSettings(settings, ctx);
                        this.showToast("SETTINGS REMOTE = " + settings.toString());
                    } catch (JSONException e) {
                        // An unreadable answer gets the default set too, as a failed request does below.
                        SharedPrefsHandler.saveUserSettings(new UserSettings().toJSON(), ctx);
                    }
                    // The games are sorted with the settings, so they are downloaded once these are saved.
                    downloadGames(ctx);
                }, error -> {
                    // Without the server's answer a fresh default set is saved, as for settings
                    // that fail validation, so the games are never sorted without settings.
                    SharedPrefsHandler.saveUserSettings(new UserSettings().toJSON(), ctx);
                    downloadGames(ctx);
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the saved settings, sets the prediction option to PREDICTION_1_X_2 and saves them
     * back.
     */
    private void setTablePredictionToDefault() {
        UserSettings us = SharedPrefsHandler.getUserSettings(this);
        us.prediction_option = UserSettings.PREDICTION_1_X_2;
        SharedPrefsHandler.saveUserSettings(us.toJSON(), this);
    }

    private void startDownload() {
        initUser(this);
    }

    /**
     * Uses the fragment manager of the activity held by GlobalSingleton. popBackStackImmediate
     * pops the top entry at once, so a match must be on top to remove it. Example: on [F_GAMES,
     * F_BET_GEN, F_TICKET_GAMES_DETAILS] a call for "F_TICKET_GAMES_DETAILS" pops at index 2,
     * index 1 does not match, and the loop ends; a call for "F_BET_GEN" then finds it on top.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                String fragment_tag = fm.getBackStackEntryAt(i).getName();
                if (fragment_tag.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OnBackPressedEvent is posted before anything else. With one back stack entry left the
     * activity finishes instead of popping to an empty screen. Otherwise AdQueryClickEvent is
     * posted, purchases are rechecked, and the default pop runs.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new OnBackPressedEvent());
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
        }
    }

    boolean downloaded = false;

    /**
     * The layout is set before any findViewById in the setup, and the activity is stored in
     * GlobalSingleton before the other setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GlobalSingleton.activity = this;
        initAppContent();
        initSideMenu();
        RateWrapper.checkForRate(this);
        initLoginSideMenu();
    }

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();
        // The download runs once per activity instance, on the first connection, and again only
        // after a games download failed. Later reconnects do not reload the games.
        if (!downloaded) {
            startDownload();
            // The flag is set right after the request is queued, so a failure callback, which
            // arrives later on the main thread, is the last to write it.
            downloaded = true;
        }
    }

    /**
     * Loads the chosen date, and processDownloadedData adds a new games fragment for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent event) {
        downloadGames(this, event.date);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowBetGenEvent event) {
        addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTicketWithGamesEvent event) {
        showTicket(event.getList());
    }

    /**
     * A ticket built from a list has no hash and shows routing.
     */
    public void showTicket(ArrayList<RemoteTicketPrediction> list) {
        BetGenTicketDetailsFragment td_main_fragment = new BetGenTicketDetailsFragment();
        td_main_fragment.hash = null;
        td_main_fragment.showRouting = true;
        td_main_fragment.games = list;
        addFragmentWithTag(td_main_fragment, "F_TICKET_GAMES_DETAILS");
    }

    /**
     * The details screen sits above the generator, so it is popped first, and then the generator
     * is on top for the second call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBetGenEvent event) {
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_BET_GEN");
    }

    /**
     * After a login change the menu screens are popped, the login entry is rebuilt for the new
     * state, and the banner is rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        clearFragmentsMenu();
        refreshLoginSideMenu();
        refreshBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkTransactions();
    }

    /**
     * Reads the "games", "settings", "nomenclator" and "banners" parts of the answer. Any missing
     * key or wrong type throws JSONException at that point, and everything after it is skipped:
     * for example a missing "popup_title" leaves banners, ads and games unset and adds no games
     * fragment.
     */
    public void processDownloadedData(String response, String date) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray global = jo.getJSONArray("games");
            JSONObject global_settings = jo.getJSONObject("settings");

            AppUpdateHelper.init(this, global_settings);

            GlobalSingleton.video_ads_enabled = global_settings.getInt("video_ads_enabled");
            GlobalSingleton.interstitial_ads_enabled = global_settings.getInt("interstitial_ads_enabled");
            GlobalSingleton.huawei_ads_enabled = global_settings.getInt("huawei_ads_enabled");

            GlobalSingleton.ads_interstitial_delta_1 = global_settings.getInt("ads_interstitial_delta_1");
            GlobalSingleton.ads_interstitial_delta_2 = global_settings.getInt("ads_interstitial_delta_2");
            GlobalSingleton.should_hide_betgen = global_settings.getInt("hide_betgen");
            // A value of 1 hides the My Tickets menu entry, any other value shows it.
            if (GlobalSingleton.should_hide_betgen == 1) {
                findViewById(R.id.my_tickets).setVisibility(View.GONE);
            } else {
                findViewById(R.id.my_tickets).setVisibility(View.VISIBLE);
            }

            GlobalSingleton.saveNewAdsProvider(this, global_settings.getInt("ads_provider_id"));

            GlobalSingleton.setRateCoveringGames(global_settings);

            // The popup gets the server's flag, title and text, and its action opens the purchase
            // options.
            SplashPopup.show(
                    global_settings.getInt("popup_on"),
                    global_settings.getString("popup_title"),
                    global_settings.getString("popup_text"),
                    this,
                    () -> {
                        addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options");
                    }
            );

            NomenclatorHandler.saveNomenclatoare(jo.getJSONObject("nomenclator"), MainActivity.this);

            initSmartBanners(jo.getJSONObject("banners").getJSONArray("smart_banners"), jo.getJSONObject("settings").getInt("all_banners_off"));
            // Runs after initSmartBanners has filled the map, so the banner with id 1 can be found
            // when ads are set up.
            initSmartBanenrsAndAdsBySubscriptions();

            LinkedHashMap<Long, ArrayList<RemoteGame>> global_map = new LinkedHashMap<>();
            ArrayList<ShortLeague> leagues = new ArrayList<>();
            ArrayList<RemoteGame> remote_games = new ArrayList<>();
            Gson gson = new GsonBuilder().create();

            for (int i = 0; i < global.length(); i++) {
                String jo_string = global.getJSONObject(i).toString();

                RemoteGame remote_game = gson.fromJson(jo_string, RemoteGame.class);
                remote_game.fillData();

                try {
                    // Gson yields a LinkedTreeMap when "probabilities" is a JSON object, and only
                    // then is it written back to JSON and read as a Probability. Any other shape,
                    // or a failed conversion, leaves probability_data as it was.
                    if (remote_game.probabilities instanceof LinkedTreeMap) {
                        remote_game.probability_data = gson.fromJson(gson.toJson(remote_game.probabilities), Probability.class);
                    }
                } catch (Exception e) {

                }

                // The first game of a league creates its list and its ShortLeague from that game's
                // fields, so leagues keep first-seen order. Example: games in leagues 5, 7, 5 give
                // the map {5: [g1, g3], 7: [g2]} and leagues [5, 7].
                if (global_map.get(remote_game.league_id) == null) {
                    global_map.put(remote_game.league_id, new ArrayList<>());
                    ShortLeague shortLeague = new ShortLeague(remote_game.league_id, remote_game.league_name, remote_game.country_name, remote_game.league_favorite, remote_game.league_star);
                    leagues.add(shortLeague);
                }
                global_map.get(remote_game.league_id).add(remote_game);
                remote_games.add(remote_game);
            }

            continueToMainGamesFragment(remote_games, leagues, global_map, date);
        } catch (JSONException e) {
        }
    }
}
