/*
 * Feeds an ExpandableListView with sports leagues as groups and their games as children, with the
 * games held per league id in a shared map. The constructor marks leagues as favourite or touched
 * from the stored user settings. It then calls resortItems, which puts favourites first, orders
 * each part by country, star rating and name, and records where each part starts so a section
 * header can be drawn there. When parentList is set, resortItems also expands or collapses groups
 * to match the stored collapsed leagues and flags leagues that carry a banner. Row views read the
 * current prediction option to pick the layout and the odds columns, and a tap on a game row goes
 * to the listener.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.ShortLeague;
import com.main.apps.aiapp.storage.nomenclator.NomContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class GamesExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Each 40th game, counted in order across expanded leagues, flags the league holding it for a
     * banner. For example, leagues with 25 and 30 games cover counts 1 to 25 and 26 to 55, so
     * count 40 falls in the second league.
     */
    public static final int DELTA_SMART_BANNER = 40;
    private Context context;
    private ArrayList<ShortLeague> leagues;
    /**
     * getChild and getChildrenCount look games up by league id, so every league in leagues needs
     * an entry here; a missing key gives null and the following get or size call throws.
     */
    private LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    /**
     * Receives the game of a tapped row.
     */
    private OnGameSelectedListener listeners;

    NomContainer nCont;
    private UserSettings settings;
    /**
     * Set from outside the constructor; while it is null, resortItems skips syncing the expanded
     * state and the banner flags.
     */
    public ExpandableListView parentList;

    /**
     * Group positions where the FAVORITE LEAGUES and OTHER LEAGUES headers are drawn; -1 means
     * that section is empty. Both are recomputed by resortItems.
     */
    int first_fav_league_index = -1;
    int first_other_league_index = -1;

    /**
     * Shown in the header of every visible league row, and picked up at the next group bind.
     */
    private String dateStr = "";

    public void setDateStr(String s){
        dateStr = s;
    }

    public interface OnGameSelectedListener {
        void onGameSelected(RemoteGame model);
    }

    /**
     * The ShortLeague objects are shared with the caller and mutated here (favorite, touched,
     * collapsed, show_banner). resortItems then replaces leagues with a new list, so later changes
     * to the passed list are not seen. parentList is still null at this point, so this first sort
     * skips the expand and banner pass.
     */
    public GamesExpandableAdapter(Context context, ArrayList<ShortLeague> list, LinkedHashMap<Long, ArrayList<RemoteGame>> map, OnGameSelectedListener listener) {
        this.context = context;
        leagues = list;
        this.games = map;
        settings = SharedPrefsHandler.getUserSettings(context);
        this.listeners = listener;
        nCont = NomenclatorHandler.loadNomenclatoare(context);
        retrieveFavoritesForCurrentLeagues();
        resortItems(false);
    }

    private boolean hasNoProbGames(ShortLeague s, LinkedHashMap<Long, ArrayList<RemoteGame>> m){
        return false;
    }

    private int isUserFavorite(long id){
        for(long l : settings.favorite_leagues){

        }
        return 0;
    }

    /**
     * Only ever sets favorite and touched to true, never clears them. It returns early when no
     * settings are stored and skips the loops when leagues is null.
     */
    private void retrieveFavoritesForCurrentLeagues(){
        //get current user favorites
        UserSettings s = SharedPrefsHandler.getUserSettings(context);

        if (s == null) return;


        // Matches every stored id against every league; a duplicate id just sets the same flag
        // twice.
        for (long l : s.favorite_leagues) {
            if (leagues != null) {
                for (ShortLeague sl : leagues) {
                    if (sl.id == l) {
                        sl.favorite = true;
                    }
                }
            }
        }

        for (long l : s.touched_leagues) {
            if (leagues != null) {
                for (ShortLeague sl : leagues) {
                    if (sl.id == l) {
                        sl.touched = true;
                    }
                }
            }
        }

    }

    private void saveFavoritesTouched(){
        ArrayList<Long> arrFav = new ArrayList<>();

        for(ShortLeague l : leagues){
            if(l.favorite){
                arrFav.add(l.id);
            }
        }

        long[] arrFav_primitive = new long[arrFav.size()];
        int i = 0;
        for(Long l : arrFav){
            arrFav_primitive[i] = l;
            i++;
        }

        ArrayList<Long> arrTouched = new ArrayList<>();

        for(ShortLeague l : leagues){
            if(l.touched){
                arrTouched.add(l.id);
            }
        }

        long[] arrTouched_primitive = new long[arrTouched.size()];
        i = 0;
        for(Long l : arrTouched){
            arrTouched_primitive[i] = l;
            i++;
        }

        UserSettings sett = SharedPrefsHandler.getUserSettings(context);


        sett.favorite_leagues = arrFav_primitive;
        sett.touched_leagues = arrTouched_primitive;

        SharedPrefsHandler.saveUserSettings(sett.toJSON(), context);
    }

    @Override
    public RemoteGame getChild(int groupPosition, int childPosition) {
        // Group position gives the league, its id gives the game list, and the child position
        // indexes into that list.
        return games.get(leagues.get(groupPosition).id).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // hasStableIds returns true, so the list relies on match_id being unique within a group
        // and stable between data changes.
        return games.get(getGroupId(groupPosition)).get(childPosition).match_id;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both two-outcome options use the short layout. The layout is chosen only when a new
            // row is inflated.
            if(settings.prediction_option == UserSettings.PREDICTION_GG_NGG || settings.prediction_option == UserSettings.PREDICTION_O25_U25) {
                row = inflater.inflate(R.layout.cell_games_short, null);
            }else{
                row = inflater.inflate(R.layout.cell_games, null);
            }
        }


        final RemoteGame game = getChild(groupPosition, childPosition);

        TextView tip = row.findViewById(R.id.tip);
        TextView tip_odd = row.findViewById(R.id.tip_odd);
        try{
            if(game.odds_cmp != null){
                // odds_cmp maps a prediction code to a map whose "prob" value is a decimal string;
                // only the part before the dot is kept, so "63.75" shows as "63%". Any exception,
                // such as a missing key, shows "-".
                tip_odd.setText(game.odds_cmp.get(game.base_prediction).get("prob").split("\\.")[0] + "%");
            }else{
               tip_odd.setText("-");
            }
        }catch(Exception e){
            tip_odd.setText("-");
        }

        // The tip label is the short label that the nomenclator holds for the prediction code.
        tip.setText(nCont.getShortLabelByCode(game.base_prediction));

        View cell = row.findViewById(R.id.cell);

        ShortLeague sl = getGroup(groupPosition);

        // The listener is attached before the hidden check, so even a hidden row passes its game
        // to the listener.
        row.setOnClickListener(v -> listeners.onGameSelected(game));

        // A hidden game only collapses the inner cell; the early return leaves the other views as
        // a previous bind set them.
        if(game.hidden){
            cell.setVisibility(View.GONE);
            return row;
        }else{
            cell.setVisibility(View.VISIBLE);
        }


        TextView hour = row.findViewById(R.id.hour);
        TextView minute = row.findViewById(R.id.minute);
        TextView txt_ft = row.findViewById(R.id.txt_ft);
        View parent_tips_inner = row.findViewById(R.id.parent_tips_inner);
        boolean isCancelled = false;
        // A postponed game shows N/A and hides the tips with INVISIBLE, which keeps their space;
        // isCancelled later turns all odds into "-".
        if(game.isPostponed()){
            hour.setText("");
            minute.setText("");
            txt_ft.setText("N/A");
            parent_tips_inner.setVisibility(View.INVISIBLE);
            isCancelled = true;
        }else {

            // A finished or old game shows FT in place of the kickoff time.
            if (game.match_status.equalsIgnoreCase("finished") || game.isOld()) {
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
                parent_tips_inner.setVisibility(View.VISIBLE);
            } else {
                // match_time is split on the colon, so "19:45" gives hour "19" and minute "45".
                hour.setText(game.match_time.split(":")[0]);
                minute.setText(game.match_time.split(":")[1]);
                txt_ft.setText("");
                parent_tips_inner.setVisibility(View.VISIBLE);
            }
        }

        TextView team1 = row.findViewById(R.id.team_1);
        TextView team2 = row.findViewById(R.id.team_2);
        TextView score1 = row.findViewById(R.id.score_1);
        TextView score2 = row.findViewById(R.id.score_2);

        team1.setText(game.match_hometeam_name);
        team2.setText(game.match_awayteam_name);
        // A score shows only when it is non-empty and match_status does not parse as an int;
        // otherwise "-" is shown.
        if(game.match_hometeam_score.length() > 0 && !AppUtils.isInt(game.match_status)){
            score1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
        }else{
            score1.setText("-");
        }

        if (game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
            score2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
        }else{
            score2.setText("-");
        }

        // Bolds the side with the higher score, for example 2 to 1 bolds the home team. Every
        // branch sets all four typefaces because recycled rows keep the last bind's style.
        if(game.match_hometeam_score.length() > 0 && game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
            int scoreLeft = Integer.parseInt(game.match_hometeam_score);
            int scoreRight = Integer.parseInt(game.match_awayteam_score);

            if (scoreLeft > scoreRight) {
                score1.setTypeface(null, Typeface.BOLD);
                team1.setTypeface(null, Typeface.BOLD);
                score2.setTypeface(null, Typeface.NORMAL);
                team2.setTypeface(null, Typeface.NORMAL);
            } else if (scoreLeft < scoreRight) {
                score1.setTypeface(null, Typeface.NORMAL);
                team1.setTypeface(null, Typeface.NORMAL);
                score2.setTypeface(null, Typeface.BOLD);
                team2.setTypeface(null, Typeface.BOLD);

            } else {
                score1.setTypeface(null, Typeface.NORMAL);
                team1.setTypeface(null, Typeface.NORMAL);
                score2.setTypeface(null, Typeface.NORMAL);
                team2.setTypeface(null, Typeface.NORMAL);
            }
        }else{
            score1.setTypeface(null, Typeface.NORMAL);
            team1.setTypeface(null, Typeface.NORMAL);
            score2.setTypeface(null, Typeface.NORMAL);
            team2.setTypeface(null, Typeface.NORMAL);
        }

        ImageView img_1 = row.findViewById(R.id.img_1);
        ImageView img_2 = row.findViewById(R.id.img_2);

        // With no badge URL, any pending Picasso load for this recycled ImageView is cancelled
        // first, so it cannot replace the placeholder later.
        if(game.team_home_badge.length() > 0){
            Picasso.get().load(game.team_home_badge).into(img_1);
        }else{
            Picasso.get().cancelRequest(img_1);
            img_1.setImageResource(R.drawable.round_white);
        }

        if(game.team_away_badge.length() > 0) {
            Picasso.get().load(game.team_away_badge).into(img_2);
        }else{
            Picasso.get().cancelRequest(img_2);
            img_2.setImageResource(R.drawable.round_white);
        }

        //odds for the selected prediction type
        TextView percent_1 = row.findViewById(R.id.percent_1);
        TextView percent_2 = row.findViewById(R.id.percent_2);
        TextView percent_3 = row.findViewById(R.id.percent_3);

        // A postponed game or a game without odds shows "-" in all three columns, and a missing odd
        // "-" in its own. Options 3 and 4 have only two outcomes, so the first column is always "-"
        // for them.
        if(game.odds_cmp == null || isCancelled){
            percent_1.setText("-");
            percent_2.setText("-");
            percent_3.setText("-");
        }else {
            // The prediction option picks which odds keys fill the three columns; any unlisted
            // option falls back to the 1, X, 2 odds.
            switch (settings.prediction_option) {
                case UserSettings.PREDICTION_GG_NGG:
                    percent_1.setText("-");
                    percent_2.setText(game.getOdd("bts_yes"));
                    percent_3.setText(game.getOdd("bts_no"));
                    break;

                case UserSettings.PREDICTION_1X_X2_12:
                    percent_1.setText(game.getOdd("odd_1x"));
                    percent_2.setText(game.getOdd("odd_12"));
                    percent_3.setText(game.getOdd("odd_x2"));
                    break;

                case UserSettings.PREDICTION_O25_U25:
                    percent_1.setText("-");
                    percent_2.setText(game.getOdd("o/u_over_+2.5"));
                    percent_3.setText(game.getOdd("o/u_under_+2.5"));
                    break;

                default:
                    percent_1.setText(game.getOdd("odd_1"));
                    percent_2.setText(game.getOdd("odd_x"));
                    percent_3.setText(game.getOdd("odd_2"));
                    break;
            }
        }

        View padding_view_bottom = row.findViewById(R.id.padding_view_bottom);

        // Bottom padding appears only under the last child of the last group.
        if(groupPosition == getGroupCount() - 1 && isLastChild) {
            padding_view_bottom.setVisibility(View.VISIBLE);
        }else{
            padding_view_bottom.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws when the league id has no entry in games.
        return games.get(leagues.get(groupPosition).id).size();
    }

    @Override
    public ShortLeague getGroup(int groupPosition) {
        return leagues.get(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return leagues.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return leagues.get(groupPosition).id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.cell_exp_league, null);
        }

        TextView txt_1 = row.findViewById(R.id.txt_1);
        TextView txt_2 = row.findViewById(R.id.txt_2);
        TextView txt_3 = row.findViewById(R.id.txt_3);

        txt_1.setVisibility(View.VISIBLE);
        txt_2.setVisibility(View.VISIBLE);
        txt_3.setVisibility(View.VISIBLE);

        // Layout weight of the league name: 67 when one column is gone (two-outcome options) and
        // 58 when three columns show.
        int pred_weight = 67;

        switch (settings.prediction_option) {
            case UserSettings.PREDICTION_GG_NGG:
                txt_1.setVisibility(View.GONE);
                txt_2.setText("GG");
                txt_3.setText("NGG");
                break;

            case UserSettings.PREDICTION_1X_X2_12:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1X");
                txt_2.setText("12");
                txt_3.setText("X2");
                pred_weight = 58;
                break;

            case UserSettings.PREDICTION_O25_U25:
                txt_1.setVisibility(View.GONE);
                txt_2.setText("+2.5");
                txt_3.setText("-2.5");
                break;

            default:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1");
                txt_2.setText("X");
                txt_3.setText("2");
                pred_weight = 58;
                break;
        }


        // A collapsed group hides the column labels with INVISIBLE, so the title width stays the
        // same.
        if(!isExpanded){
            txt_1.setVisibility(View.INVISIBLE);
            txt_2.setVisibility(View.INVISIBLE);
            txt_3.setVisibility(View.INVISIBLE);
        }

        ShortLeague model = getGroup(groupPosition);

        ImageView img_banner = row.findViewById(R.id.img_banner);
        View cell_league = row.findViewById(R.id.cell_league);

        // A hidden league collapses the whole cell and also hides its section header and banner.
        if(!model.hidden){
            cell_league.setVisibility(View.VISIBLE);


            // show_banner is set by resortItems. The banner settings are drawn at random by
            // percent from smartBannersMap entry 3 on each bind, so a rebind may show a different
            // banner. A type other than "hidden" or "img" leaves the banner's visibility as it
            // was.
            if (model.show_banner) {
                //retrieve random banner based on percents and load it
                if(GlobalSingleton.getInstance().smartBannersMap != null) {
                    SmartBannerItemSettings sett = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.getInstance().smartBannersMap.get(3));

                    if (sett.type.equalsIgnoreCase("hidden")) {
                        img_banner.setVisibility(View.GONE);
                    } else if (sett.type.equalsIgnoreCase("img")) {

                        Picasso.get().load(sett.content.replace("image_url=", "")).into(img_banner);
                        //load banner setting onclick actions
                        SmartBannerView.setActionsToBanner(img_banner, sett, GlobalSingleton.activity);
                        img_banner.setVisibility(View.VISIBLE);
                    }
                }else{
                    img_banner.setVisibility(View.GONE);
                }
            } else {
                img_banner.setVisibility(View.GONE);
            }

            final ImageView img_favorite = row.findViewById(R.id.img_favorite);
            final View img_favorite_right = row.findViewById(R.id.img_favorite_right);

            View cell = row.findViewById(R.id.cell);

            // Favourite leagues get a yellow header background and the rest grey.
            if (model.favorite) {
                cell.setBackgroundColor(Color.parseColor("#efbf00"));
            } else {
                cell.setBackgroundColor(Color.parseColor("#b5b5b5"));
            }

            TextView txt_league = row.findViewById(R.id.txt_league);
            txt_league.setText(model.country + ": " + model.name);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)txt_league.getLayoutParams();
            // Layout params are reassigned only when the weight differs, which avoids a relayout
            // on each bind.
            if(params.weight != pred_weight) {
                params.weight = pred_weight;
                txt_league.setLayoutParams(params);
            }

            View padding_view_bottom = row.findViewById(R.id.padding_view_bottom);

            // A collapsed last group carries the bottom padding itself; when expanded, its last
            // child shows it.
            if(groupPosition == getGroupCount() - 1 && !isExpanded) {
                padding_view_bottom.setVisibility(View.VISIBLE);
            }else{
                padding_view_bottom.setVisibility(View.GONE);
            }



            ImageView img_group = row.findViewById(R.id.img_group);
            if (isExpanded) {
                img_group.setImageResource(R.drawable.go_up);
            } else {
                img_group.setImageResource(R.drawable.go_down);
            }

            //show league title if is Favorite leagues or other leagues
            TextView league_header = row.findViewById(R.id.league_header);
            View parent_league_header = row.findViewById(R.id.league_header_parent);

            TextView league_header_date = row.findViewById(R.id.league_header_date);
            league_header_date.setText(dateStr);

            //show only once
            if (first_fav_league_index == groupPosition) {
                league_header.setText("FAVORITE LEAGUES");
                league_header.setVisibility(View.VISIBLE);
                parent_league_header.setVisibility(View.VISIBLE);
            } else if (first_other_league_index == groupPosition) {
                league_header.setText("OTHER LEAGUES");
                league_header.setVisibility(View.VISIBLE);
                parent_league_header.setVisibility(View.VISIBLE);
            } else {
                league_header.setVisibility(View.GONE);
                parent_league_header.setVisibility(View.GONE);
            }
        }else{
            cell_league.setVisibility(View.GONE);
            row.findViewById(R.id.league_header).setVisibility(View.GONE);
            row.findViewById(R.id.league_header_parent).setVisibility(View.GONE);
            img_banner.setVisibility(View.GONE);
        }

        return row;
    }

    public ShortLeague getLeagueByGroupIdx(int idx){
        return leagues.get(idx);
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are league ids and child ids are match_id values.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps reach the listener through the row click listener set
        // in getChildView.
        return false;
    }


    /**
     * Rebuilds the group order and the per-league state. When notify is true, the list is
     * refreshed both before the expand pass and after the header indices are recomputed.
     */
    public void resortItems(boolean notify){
        // Settings are reloaded so that changes to favourites, the prediction option and the
        // collapsed leagues apply to this sort and to later binds.
        settings = SharedPrefsHandler.getUserSettings(context);

        ArrayList<ShortLeague> favs = new ArrayList<>();
        ArrayList<ShortLeague> others = new ArrayList<>();

        if(leagues == null){
            leagues = new ArrayList<>();
        }

        for(ShortLeague l : leagues){
            // A league is a favourite if it is a default favourite the user has not touched, or if
            // it is among the saved favourites. For example, league_favorite 1 with touched true
            // and no saved entry goes to the others.
            if((l.league_favorite == 1 && !l.touched) || settings.isFavorite(l.id)){
                l.favorite = true;
            }else{
                l.favorite = false;
            }

            if(l.favorite){
                favs.add(l);
            }else{
                others.add(l);
            }
        }

        // Sorts by country A to Z ignoring case, then by higher league_star first, then by name A
        // to Z ignoring case. Two leagues of one country with stars 3 and 1 put the 3 first.
        Comparator<ShortLeague> comp = (left, right) -> {
            if (left.country.equalsIgnoreCase(right.country)) {
                if (right.league_star != left.league_star) {
                    return Integer.compare(right.league_star, left.league_star);
                } else {
                    return left.name.compareToIgnoreCase(right.name);
                }
            } else {
                return left.country.compareToIgnoreCase(right.country);
            }
        };

        Collections.sort(favs, comp);
        Collections.sort(others, comp);


        // A fresh list replaces leagues, so the caller's list is no longer the one the adapter
        // reads.
        leagues = new ArrayList<>();
        leagues.addAll(favs);
        leagues.addAll(others);


        // Notifying here lets the list see the new order before expandGroup and collapseGroup use
        // group positions.
        if(notify) notifyDataSetChanged();

        if(parentList != null) {

            int cnt_matches = 0;
            // Loop indices are group positions in the new order, while the collapsed state is
            // stored per league id.
            for(int i = 0; i < leagues.size(); i++){
                ShortLeague l = leagues.get(i);
                l.collapsed = false;

                for(long lid : settings.collapsed_leagues){
                    if(l.id == lid){
                        l.collapsed = true;
                    }
                }

                if(l.collapsed){
                    if(parentList.isGroupExpanded(i)) {
                        // Any exception from collapsing or expanding is ignored, so the loop goes
                        // on to the next league.
                        try {
                            parentList.collapseGroup(i);
                        } catch (Exception e) {
                        }
                    }
                }else{
                    if(!parentList.isGroupExpanded(i)) {
                        try {
                            parentList.expandGroup(i);
                        } catch (Exception e) {
                        }
                    }

                    //cnt_matches used also for banner separator
                    boolean show_banner = false;
                     // Only games of expanded leagues add to the count, and collapsed leagues keep
                     // their earlier show_banner value. A league with no entry in games makes this
                     // loop throw.
                     ArrayList<RemoteGame> matches = games.get(l.id);

                    for(RemoteGame m : matches){
                        //insert sep each certain number of items
                        cnt_matches ++;
                        if(cnt_matches % DELTA_SMART_BANNER == 0) {
                            show_banner = true;
                        }
                    }

                    l.show_banner = show_banner;
                }
            }

        }

        // The first favourite and first other league are found anew on each call, as the order
        // may have changed.
        first_fav_league_index = -1;
        first_other_league_index = -1;
        // Favourites come first, so any favourites give first_fav_league_index 0 and
        // first_other_league_index equal to the favourite count. With 3 favourites and 5 others,
        // they are 0 and 3.
        for(int k = 0; k < leagues.size(); k++){

            ShortLeague l = leagues.get(k);
            if(first_fav_league_index == -1 && l.favorite) {
                first_fav_league_index = k;
            }

            if(first_other_league_index == -1 && !l.favorite) {
                first_other_league_index = k;
            }
        }

        // Refreshes again so that group views draw the headers at the new indices.
        if(notify) notifyDataSetChanged();
    }
}
