/*
 * Shows the games of one date, either as an expandable list grouped by league or as a flat list,
 * chosen by the user's sort setting. leagues, games and all_games are public fields read here but
 * not loaded here, and date is a yyyy-MM-dd string. A search box filters the grouped list by
 * league, country or team name by setting hidden flags on leagues and games, then notifies the
 * adapter. Picking another date posts GamesDateChagedEvent and drops the F_GAMES fragment, while
 * settings and league events rebuild the list. onCreateView sets rootView, which every init method
 * reads, and onActivityCreated wires the screen.
 */
package com.main.apps.aiapp.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.ShortLeague;
import com.main.apps.aiapp.storage.events.AppSettingsChangeEvent;
import com.main.apps.aiapp.storage.events.GamesDateChagedEvent;
import com.main.apps.aiapp.storage.events.LeagueRefreshEvent;
import com.main.apps.aiapp.ui.account.content.VIPContentFragment;
import com.main.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainGamesFragment extends BaseTabsTopFragment {

    /**
     * yyyy-MM-dd, as showDatePicker splits it; a null value is replaced by today's date there.
     */
    public String date;

    public ArrayList<ShortLeague> leagues;
    /**
     * Maps a league id to its games; perform_search and clear_search expect an entry for every
     * league in leagues.
     */
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<RemoteGame> all_games;

    ExpandableListView listView;
    ListView listView_all;

    ImageView search;
    View parent_search;
    EditText edt_search;
    /**
     * The pending search handler and the time of the last keystroke, used together to debounce
     * typing.
     */
    Handler current_handler;
    long last_keystroke = 0;
    private void initSearch(){
        search = rootView.findViewById(R.id.search);
        parent_search = rootView.findViewById(R.id.search_parent);
        edt_search = rootView.findViewById(R.id.search_edt);

        search.setOnClickListener(v -> {
            switchSearchState();
        });

        edt_search.setFocusableInTouchMode(true);
        edt_search.setFocusable(true);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A keystroke within 400 ms of the previous one cancels the pending search before
                // a new one is posted: typing "a" then "b" 100 ms apart runs one search for "ab",
                // 400 ms after the b, while a gap over 400 ms lets the first search run too.
                if((System.currentTimeMillis()-last_keystroke)<400){
                    if(current_handler!=null){
                        current_handler.removeCallbacksAndMessages(null);
                    }
                }
                last_keystroke = System.currentTimeMillis();

                // new Handler() binds to the current thread's looper, the main thread for text
                // callbacks; only the latest handler is kept for cancelling.
                current_handler = new Handler();
                current_handler.postDelayed(() -> {
                    perform_search(s.toString());
                }, 400);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Closing clears the text, which through the watcher gives, 400 ms later, a query under two
     * characters and so a clear_search.
     */
    private void switchSearchState(){
        if(parent_search.getVisibility()==View.GONE){
            parent_search.setVisibility(View.VISIBLE);
            edt_search.append("");
            search.setImageResource(R.drawable.close);
            edt_search.requestFocus();
            showKeyboard(edt_search, getActivity());
        }else{
            parent_search.setVisibility(View.GONE);
            edt_search.setText("");
            search.setImageResource(R.drawable.search);
            edt_search.clearFocus();
            hideKeyboard(edt_search, getActivity());
        }
    }

    private void perform_search(String query){
        // Without grouped data there is nothing to filter.
        if(leagues==null) return;


        // refreshGamesList uses adapter, which only initListExpandable creates, so the flat list
        // has nothing to notify.
        if(listView_all.getVisibility() == View.VISIBLE){ // only the grouped list is filtered
            return;
        }


        // One character or empty text restores all leagues and games.
        if(query.length()<2){
            clear_search();
            return;
        }

        // A league matching by name or country shows all its games; otherwise it stays visible
        // only if some game's home or away team matches, and only those games show. E.g. query
        // "rov" against a league whose name and country lack it shows the league with just its
        // "Rovers" games.
        for(ShortLeague l:leagues){
            if(l.name.toLowerCase().contains(query.toLowerCase()) || l.country.toLowerCase().contains(query.toLowerCase())){
                l.hidden = false;
                for(RemoteGame g:games.get(l.id)){
                    g.hidden = false;
                }
            }else {
                l.hidden = true;
                for (RemoteGame g : games.get(l.id)) {
                    g.hidden = true;
                    if (g.match_hometeam_name.toLowerCase().contains(query.toLowerCase()) || g.match_awayteam_name.toLowerCase().contains(query.toLowerCase())) {
                        g.hidden = false;
                        l.hidden = false;
                    }
                }
            }
        }
        refreshGamesList();
    }

    private void clear_search(){
        // Resets every hidden flag before notifying the adapter, so all rows show again.
        for(ShortLeague l:leagues){
            l.hidden = false;
            for(RemoteGame g:games.get(l.id)){
                g.hidden = false;
            }
        }
        refreshGamesList();
    }

    private void initDate(){
        TextView txt_date = rootView.findViewById(R.id.date);
        txt_date.setText(date);
    }

    private void initCalendar(){
        View calendar = rootView.findViewById(R.id.calendar);
        calendar.setOnClickListener(v -> {
            showDatePicker();
        });
    }

    private void initBetGenerator(){
        View bet_gen = rootView.findViewById(R.id.bet_gen);
        bet_gen.setOnClickListener(v -> {
            // Only wired when should_hide_betgen is not 1, as onActivityCreated decides.
            addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", getBaseActivity());
        });
    }

    private void initPurchaseOptions(){
        View img_vip = rootView.findViewById(R.id.img_vip);
        img_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragmentWithTag(new VIPContentFragment(), "vip_content", getBaseActivity());
            }
        });

        View img_ads = rootView.findViewById(R.id.img_ads);
        img_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity());
            }
        });
    }

    private void initSettings(){
    }

    private void initListExpandable(){
        // Tapping a game opens its details, with match_id passed as a string.
        adapter = new GamesExpandableAdapter(getActivity(), leagues, games, game -> {
            GameDetailsFragment details = new GameDetailsFragment();
            details.match_id = ""+game.match_id;
            addFragmentWithTag(details, "F_GAME_DETAILS", getBaseActivity());
        });

        // The header date is the yyyy-MM-dd date reformatted as dd.MM.
        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd.MM"));

        listView.setAdapter(adapter);

        adapter.parentList = listView;
        adapter.resortItems(true);

        // Read once; the expand and collapse listeners below change and save this same object and
        // mirror the state on the ShortLeague.
        UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());

        // Each expand or collapse is saved to shared preferences at once, keyed by league id.
        listView.setOnGroupExpandListener(groupPosition -> {
            ShortLeague el = adapter.getLeagueByGroupIdx(groupPosition);
            us.expandLeague(el.id);
            el.collapsed = false;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
        });

        listView.setOnGroupCollapseListener(groupPosition -> {
            ShortLeague cl = adapter.getLeagueByGroupIdx(groupPosition);
            us.collapseLeague(cl.id);
            cl.collapsed = true;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
        });


        // go_up is shared with the flat list, so whichever init runs last sets its click target.
        View up = rootView.findViewById(R.id.go_up);
        up.setOnClickListener(v -> listView.smoothScrollToPosition(0));
        up.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(parent_search!=null && parent_search.getVisibility() == View.VISIBLE && edt_search !=null){
                    hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The up button appears once the first visible index passes 15, i.e. from index
                // 16.
                if(firstVisibleItem > 15){
                    up.setVisibility(View.VISIBLE);
                }else{
                    up.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initListAll(){
        listView_all.setAdapter(new GamesAdapter(getActivity(), 0 , all_games));
        View up = rootView.findViewById(R.id.go_up);
        up.setOnClickListener(v -> listView_all.smoothScrollToPosition(0));
        up.setVisibility(View.GONE);
        listView_all.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(parent_search!=null && parent_search.getVisibility() == View.VISIBLE && edt_search !=null){
                    hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 15){
                    up.setVisibility(View.VISIBLE);
                }else{
                    up.setVisibility(View.GONE);
                }
            }
        });

        listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameDetailsFragment details = new GameDetailsFragment();
                // position indexes all_games directly, so the flat adapter's rows must follow
                // all_games one to one.
                details.match_id = ""+all_games.get(position).match_id;
                addFragmentWithTag(details, "F_GAME_DETAILS", getBaseActivity());
            }
        });

    }

    private void initList(){
        listView = rootView.findViewById(R.id.list);
        listView_all = rootView.findViewById(R.id.list_all);

        // A missing settings object, or any sort other than SORT_LEAGUE_NAMES, gives the flat
        // list.
        UserSettings us = SharedPrefsHandler.getUserSettings(GlobalSingleton.activity);
        boolean show_leagues = false;
        if(us!=null){
            if(us.sort_option==UserSettings.SORT_LEAGUE_NAMES) {
                show_leagues = true;
            }else{
                show_leagues = false;
            }
        }

        // Only the list being shown gets an adapter set here; the hidden one keeps whatever it
        // had.
        if(show_leagues){
            listView.setVisibility(View.VISIBLE);
            listView_all.setVisibility(View.GONE);
            initListExpandable();
        }else{
            listView.setVisibility(View.GONE);
            listView_all.setVisibility(View.VISIBLE);
            initListAll();
        }


    }

    /**
     * Set only by initListExpandable; refreshGamesList relies on it being non-null.
     */
    GamesExpandableAdapter adapter;
    private LinkedHashMap<Long, ArrayList<RemoteGame>> sortGames(LinkedHashMap<Long, ArrayList<RemoteGame>> input){
        LinkedHashMap<Long, ArrayList<RemoteGame>> map = new LinkedHashMap<>();
        ArrayList<ShortLeague> collapsed = new ArrayList<>();
        ArrayList<ShortLeague> expanded = new ArrayList<>();

        for(Map.Entry<Long, ArrayList<RemoteGame>> entry: input.entrySet()){
            Long id = entry.getKey();
            ArrayList<RemoteGame> linie = entry.getValue();
        }

        return map;
    }

    private void refreshGamesList(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from onActivityCreated, after onCreateView has set rootView.
     */
    private void initInterface(){
        initSettings();
        initDate();
        initList();
        initSearch();
        initCalendar();
    }

    private void showDatePicker(){
        if(date == null){
            date = AppUtils.getTodayStringDateFormatTip();
        }

        // The month here is 1-based while DatePickerDialog uses 0-based months, hence the -1 below
        // and the +1 in the callback; month 7 opens on index 6.
        String[] pieces = date.split("-"); // yyyy-MM-dd
        int sel_year = Integer.parseInt(pieces[0]);
        int sel_month = Integer.parseInt(pieces[1]);
        int sel_day = Integer.parseInt(pieces[2]);

        DatePickerDialog picker = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            String reald_date = AppUtils.formatDate(year, month+1, day,"-");
            // Choosing the date already shown does nothing; otherwise the new date is posted and
            // the fragment tagged F_GAMES is removed.
            if(date.equalsIgnoreCase(reald_date)) return;
            EventBus.getDefault().post(new GamesDateChagedEvent(reald_date));
            clearFragmentByTag("F_GAMES");
        }, sel_year, sel_month-1, sel_day);
        // The selectable range is three days either side of now, 3*24*60*60*1000 = 259,200,000 ms.
        picker.getDatePicker().setMinDate(System.currentTimeMillis() - 3*24*60*60*1000L);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis() + 3*24*60*60*1000L);
        picker.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopTabs(0);
        rootView.findViewById(R.id.menu).setOnClickListener(v -> getBaseActivity().showSideMenu());

        // An empty list stands in for a null all_games, so initListAll never gets null.
        if(all_games == null){
            all_games = new ArrayList<RemoteGame>();
        }

        initInterface();
        // should_hide_betgen equal to 1 hides the generator button; any other value wires it.
        if(GlobalSingleton.should_hide_betgen==1) {
            View bet_gen = rootView.findViewById(R.id.bet_gen);
            bet_gen.setVisibility(View.GONE);
        }else{
            initBetGenerator();
        }
        initPurchaseOptions();
    }

    /**
     * Runs on the main thread: the old group listeners become no-ops so they stop saving expand
     * state through the previous adapter and settings object, then initList rebuilds whichever
     * list the current sort picks, with initListExpandable setting fresh listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppSettingsChangeEvent event) {
        showToast("refreshGames");
        listView.setOnGroupExpandListener(groupPosition -> {});
        listView.setOnGroupCollapseListener(groupPosition -> {});
        initList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(LeagueRefreshEvent event) {
        showToast("refreshLeagues");
        // The flat list's favourites are set when the games are downloaded, so back on this screen
        // it downloads its date again, as a date change does. The event is handled after the
        // leagues screen has gone, once pending screen changes are done, so the top is known.
        UserSettings us = SharedPrefsHandler.getUserSettings(GlobalSingleton.activity);
        getParentFragmentManager().executePendingTransactions();
        // Reloads only for the flat list and only when one back stack entry remains; otherwise the
        // list is rebuilt in place as for a settings change.
        if ((us == null || us.sort_option != UserSettings.SORT_LEAGUE_NAMES) && getParentFragmentManager().getBackStackEntryCount() == 1) {
            EventBus.getDefault().post(new GamesDateChagedEvent(date));
            clearFragmentByTag("F_GAMES");
            return;
        }
        // Listeners are cleared before the rebuild for the same reason as in the settings handler.
        listView.setOnGroupExpandListener(groupPosition -> {});
        listView.setOnGroupCollapseListener(groupPosition -> {});
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read by every init method, all of which run later from onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_games, container, false);

        return rootView;
    }
}
