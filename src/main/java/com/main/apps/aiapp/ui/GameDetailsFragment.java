/*
 * Downloads the details of one match, parses the JSON reply into a RemoteGameEx and builds a
 * four-tab screen from it: odds, standings, head-to-head and recent form, and match statistics.
 * onActivityCreated sets up the rating banner and starts the download. The response callback hides
 * the loader, parses the reply and calls initInterface, which fills the header, wires the tab bar
 * and then fills each tab's container by inflating one row layout per item. The tab containers and
 * tab labels are fields that initSelection assigns, so it has to run before the methods that add
 * rows to those containers. In the head-to-head tab, the extra rows are built on the first "Show
 * More" tap and kept in views_1 to views_3, so later taps only switch their visibility.
 */
package com.main.apps.aiapp.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.RemoteGameEx;
import com.main.apps.aiapp.storage.Standing;
import com.main.apps.aiapp.storage.Statistic;
import com.main.apps.aiapp.storage.nomenclator.NomGameContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailsFragment extends BaseFragment {

    /**
     * Containers for the rows of each tab. initSelection assigns them, and hideTabs hides all four
     * so that a tab click can show just its own.
     */
    LinearLayout parent_odds, parent_standings, parent_h2h, parent_stats;
    /**
     * Goes into the request URL in startDownload, so it must be set before onActivityCreated runs;
     * a null value is concatenated as the text "null".
     */
    public String match_id;

    /**
     * Puts a foreground colour span over every non-overlapping occurrence of the pattern. For
     * example, "a•b•" with "•" colours index 1 and index 3 and leaves the letters alone.
     */
    public static Spannable colorized(String strtxt, String asteriskPattern, int color) {
        Spannable word = new SpannableString(strtxt);
        int indexOfAsterisk = 0;
        while (indexOfAsterisk >= 0) {
            // The search starts at the end of the previous match, so each occurrence is found once
            // and matches never overlap: "••" gives two separate one-character spans.
            indexOfAsterisk = strtxt.indexOf(asteriskPattern, indexOfAsterisk);
            // Check if none found
            if (indexOfAsterisk < 0)
                break;
            // Found it
            word.setSpan(new ForegroundColorSpan(color), indexOfAsterisk, indexOfAsterisk + asteriskPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            indexOfAsterisk +=  asteriskPattern.length();
        }
        return word;
    }

    /**
     * Tab bar widgets, all assigned in initSelection: each tab has a label and an underline view.
     * The selected tab is painted #00acea, and unselectTabs resets the others to white text over a
     * #3d3b3b underline.
     */
    ScrollView scroll;
    TextView txt_odds, txt_standings, txt_h2h, txt_stats;
    View v_odds, v_standings, v_h2h, v_stats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every init method searches the inflated view kept in rootView, so those methods only
        // work after this has run.
        rootView = inflater.inflate(R.layout.fragment_game_details, null);
        return rootView;
    }

    /**
     * Builds one row for a past meeting of the two teams. The W/D/L badge is hidden, and the
     * winner's name is coloured #00acea instead.
     */
    private View getDirectH2HView(RemoteGame game) {
        View convertView = View.inflate(getActivity(), R.layout.cell_h2h, null);

        TextView txt_date = convertView.findViewById(R.id.txt_date);
        TextView txt_team_1 = convertView.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = convertView.findViewById(R.id.txt_team_2);
        TextView txt_score_1 = convertView.findViewById(R.id.txt_score_1);
        TextView txt_score_2 = convertView.findViewById(R.id.txt_score_2);
        TextView txt_won = convertView.findViewById(R.id.txt_won);

        txt_won.setVisibility(View.GONE);

        // Splits the date on "-" and shows the third part above the second. A date with fewer than
        // three parts throws ArrayIndexOutOfBoundsException here, outside the try block.
        String[] date_arr = game.match_date.split("-");
        txt_date.setText(date_arr[2] + "\n" + date_arr[1]);
        txt_team_1.setText(game.getDecodedTeam1Name());
        txt_team_2.setText(game.getDecodedTeam2Name());
        txt_score_1.setText(game.match_hometeam_score);
        txt_score_2.setText(game.match_awayteam_score);

        // A score that is not a number makes parseInt throw. The catch leaves both names in their
        // default colour, which is also the result for a draw.
        try {
            int score_1 = Integer.parseInt(game.match_hometeam_score);
            int score_2 = Integer.parseInt(game.match_awayteam_score);

            if (score_1 > score_2) {
                txt_team_1.setTextColor(Color.parseColor("#00acea"));
            } else if (score_2 > score_1) {
                txt_team_2.setTextColor(Color.parseColor("#00acea"));
            }
        } catch (Exception err) {

        }
        return convertView;
    }

    /**
     * Copies up to the first five games: 3 games give 3 and 8 games give indices 0 to 4.
     * getLastItems returns the rest, so the two results split the array with no overlap.
     */
    private RemoteGame[] getFirstFiveItems(RemoteGame[] games) {
        int maxE = 5;
        int min = Math.min(maxE, games.length);
        RemoteGame[] vals = new RemoteGame[min];
        for (int i = 0; i < min; i++) {
            vals[i] = games[i];
        }
        return vals;
    }

    /**
     * Extra rows for the three head-to-head lists, built on the first "Show More" tap. Null means
     * that list has not been expanded yet.
     */
    ArrayList<View> views_1, views_2, views_3;

    /**
     * Builds a result row as seen by the team named intern_name. The badge shows W, D or L for
     * that team, and the name of the side that won is made bold.
     */
    private View getH2HView(RemoteGame game, String intern_name) {
        View convertView = View.inflate(getActivity(), R.layout.cell_h2h, null);


        TextView txt_date = convertView.findViewById(R.id.txt_date);
        TextView txt_team_1 = convertView.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = convertView.findViewById(R.id.txt_team_2);
        TextView txt_score_1 = convertView.findViewById(R.id.txt_score_1);
        TextView txt_score_2 = convertView.findViewById(R.id.txt_score_2);
        TextView txt_won = convertView.findViewById(R.id.txt_won);

        String[] date_arr = game.match_date.split("-");
        txt_date.setText(date_arr[2] + "\n" + date_arr[1]);
        txt_team_1.setText(game.getDecodedTeam1Name());
        txt_team_2.setText(game.getDecodedTeam2Name());
        txt_score_1.setText(game.match_hometeam_score);
        txt_score_2.setText(game.match_awayteam_score);


        try {
            // The name is compared without regard to case. If intern_name is not the home team,
            // the outcome is read from the away side: for a 2–1 home win the badge shows "L" and
            // the home name is bold.
            boolean isTeam1 = game.getDecodedTeam1Name().equalsIgnoreCase(intern_name);
            int score_1 = Integer.parseInt(game.match_hometeam_score);
            int score_2 = Integer.parseInt(game.match_awayteam_score);

            if (isTeam1) {
                if (score_1 > score_2) {
                    txt_team_1.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("W");
                    txt_won.setBackgroundColor(Color.parseColor("#0ab255"));
                } else if (score_2 == score_1) {
                    txt_won.setText("D");
                    txt_won.setBackgroundColor(Color.parseColor("#ea8a00"));
                } else {
                    txt_team_2.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("L");
                    txt_won.setBackgroundColor(Color.parseColor("#ea000b"));
                }
            } else {
                if (score_1 > score_2) {
                    txt_team_1.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("L");
                    txt_won.setBackgroundColor(Color.parseColor("#ea000b"));
                } else if (score_2 == score_1) {
                    txt_won.setText("D");
                    txt_won.setBackgroundColor(Color.parseColor("#ea8a00"));
                } else {
                    txt_team_2.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("W");
                    txt_won.setBackgroundColor(Color.parseColor("#0ab255"));
                }
            }
        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Returns the games after the first five: 8 games give indices 5 to 7, and 5 or fewer give an
     * empty array. An empty result later hides the "Show More" label.
     */
    private RemoteGame[] getLastItems(RemoteGame[] games) {
        if (games.length <= 5) {
            return new RemoteGame[0];
        }
        int maxE = games.length - 5;
        RemoteGame[] vals = new RemoteGame[maxE];
        for (int i = 0; i < maxE; i++) {
            vals[i] = games[i + 5];
        }
        return vals;
    }

    private void hideTabs() {
        parent_odds.setVisibility(View.GONE);
        parent_standings.setVisibility(View.GONE);
        parent_h2h.setVisibility(View.GONE);
        parent_stats.setVisibility(View.GONE);
    }

    /**
     * Fills three lists: direct meetings, the home team's last results and the away team's last
     * results. Each list shows five rows at first, with a toggle for the rest. The two form strips
     * of up to five W/D/L badges come from the same first five games.
     */
    private void initH2H(RemoteGameEx gameEx) {
        TextView team_1_h2h = rootView.findViewById(R.id.team_1_h2h);
        TextView team_2_h2h = rootView.findViewById(R.id.team_2_h2h);

        team_1_h2h.setText("   " + gameEx.getDecodedTeam1Name().toUpperCase());
        team_2_h2h.setText("   " + gameEx.getDecodedTeam2Name().toUpperCase());

        final TextView txt_h2h_1_1 = rootView.findViewById(R.id.txt_h2h_1_1);
        final TextView txt_h2h_1_2 = rootView.findViewById(R.id.txt_h2h_1_2);
        final TextView txt_h2h_1_3 = rootView.findViewById(R.id.txt_h2h_1_3);
        final TextView txt_h2h_1_4 = rootView.findViewById(R.id.txt_h2h_1_4);
        final TextView txt_h2h_1_5 = rootView.findViewById(R.id.txt_h2h_1_5);

        final TextView txt_h2h_2_1 = rootView.findViewById(R.id.txt_h2h_2_1);
        final TextView txt_h2h_2_2 = rootView.findViewById(R.id.txt_h2h_2_2);
        final TextView txt_h2h_2_3 = rootView.findViewById(R.id.txt_h2h_2_3);
        final TextView txt_h2h_2_4 = rootView.findViewById(R.id.txt_h2h_2_4);
        final TextView txt_h2h_2_5 = rootView.findViewById(R.id.txt_h2h_2_5);

        final TextView title_1 = rootView.findViewById(R.id.title_1_h);
        final TextView title_2 = rootView.findViewById(R.id.title_2_h);
        final TextView title_3 = rootView.findViewById(R.id.title_3_h);

        final TextView load_1 = rootView.findViewById(R.id.load_1);
        final TextView load_2 = rootView.findViewById(R.id.load_2);
        final TextView load_3 = rootView.findViewById(R.id.load_3);

        // Without head-to-head data, the form strips, titles and toggles are hidden and no rows
        // are added.
        if (gameEx.h2h == null) {
            rootView.findViewById(R.id.parent_form_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_form_2).setVisibility(View.GONE);

            title_1.setVisibility(View.GONE);
            title_2.setVisibility(View.GONE);
            title_3.setVisibility(View.GONE);

            load_1.setVisibility(View.GONE);
            load_2.setVisibility(View.GONE);
            load_3.setVisibility(View.GONE);
            return;
        }

        final LinearLayout parent_1 = rootView.findViewById(R.id.parent_1);
        final LinearLayout parent_2 = rootView.findViewById(R.id.parent_2);
        final LinearLayout parent_3 = rootView.findViewById(R.id.parent_3);

        title_1.setText(Html.fromHtml("h2h"));
        title_2.setText(Html.fromHtml("form home"));
        title_3.setText(Html.fromHtml("form away"));

        RemoteGame[] games = this.getFirstFiveItems(gameEx.h2h.firstTeam_VS_secondTeam);
        RemoteGame[] games_all = this.getLastItems(gameEx.h2h.firstTeam_VS_secondTeam);

        // An empty list turns the toggle label into a plain "No Games" message, and no click
        // listener is attached to it.
        if (games.length == 0) {
            load_1.setText("No Games");
            parent_1.setVisibility(View.GONE);
        } else {
            // With five games or fewer there is nothing more to show, so the toggle is hidden.
            if (games_all.length < 1) {
                load_1.setVisibility(View.GONE);
            }

            for (RemoteGame game : games) {
                parent_1.addView(getDirectH2HView(game));
            }

            // The label text is the toggle's state: "Show More" means the extra rows are hidden.
            // The first expand inflates a row for each remaining game and caches it in views_1,
            // and later taps only change visibility, so rows are never added twice.
            load_1.setOnClickListener(v -> {
                if (load_1.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_1 != null) {
                        for (View v2 : views_1) {
                            v2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_1 = new ArrayList<>();
                        for (RemoteGame game : games_all) {
                            View h2hView = getDirectH2HView(game);
                            views_1.add(h2hView);
                            parent_1.addView(h2hView);
                        }
                    }
                    load_1.setText("Show Less");
                } else {
                    if (views_1 != null) {
                        for (View v2 : views_1) {
                            v2.setVisibility(View.GONE);
                        }
                    }
                    load_1.setText("Show More");
                }
            });
        }

        // The games array is reused for the home team's recent results. Rows and badges are judged
        // from the home team's side (code 1).
        games = this.getFirstFiveItems(gameEx.h2h.firstTeam_lastResults);
        RemoteGame[] games_all_2 = this.getLastItems(gameEx.h2h.firstTeam_lastResults);

        if (games.length == 0) {
            load_2.setText("No Games");
            parent_2.setVisibility(View.GONE);
        } else {
            if (games_all_2.length < 1) {
                load_2.setVisibility(View.GONE);
            }

            for (RemoteGame game : games) {
                parent_2.addView(getH2HView(game, gameEx.getDecodedTeam1Name()));
            }

            // Each badge has its own try block, so when fewer than five games exist only the
            // missing slots are skipped. For example, 3 games fill txt_h2h_1_1 to txt_h2h_1_3, and
            // the last two keep their layout defaults.
            try {
                setTxtvDetails(txt_h2h_1_1, games[0], gameEx, 1);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_1_2, games[1], gameEx, 1);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_1_3, games[2], gameEx, 1);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_1_4, games[3], gameEx, 1);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_1_5, games[4], gameEx, 1);
            } catch (Exception e) {

            }

            load_2.setOnClickListener(v -> {
                if (load_2.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_2 != null) {
                        for (View v2 : views_2) {
                            v2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_2 = new ArrayList<>();
                        for (RemoteGame game : games_all_2) {
                            View h2hView = getH2HView(game, gameEx.getDecodedTeam1Name());
                            views_2.add(h2hView);
                            parent_2.addView(h2hView);
                        }
                    }
                    load_2.setText("Show Less");
                } else {
                    if (views_2 != null) {
                        for (View v2 : views_2) {
                            v2.setVisibility(View.GONE);
                        }
                    }
                    load_2.setText("Show More");
                }
            });
        }

        // Same steps for the away team's recent results, judged from the away team's side (code
        // 2).
        games = this.getFirstFiveItems(gameEx.h2h.secondTeam_lastResults);
        RemoteGame[] games_all_3 = this.getLastItems(gameEx.h2h.secondTeam_lastResults);

        if (games.length == 0) {
            load_3.setText("No Games");
            parent_3.setVisibility(View.GONE);
        } else {
            if (games_all_3.length < 1) {
                load_3.setVisibility(View.GONE);
            }

            for (RemoteGame game : games) {
                parent_3.addView(getH2HView(game, gameEx.getDecodedTeam2Name()));
            }

            // As with the home strip, each away badge is filled on its own so that a short list
            // does not stop the ones before it.
            try {
                setTxtvDetails(txt_h2h_2_1, games[0], gameEx, 2);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_2_2, games[1], gameEx, 2);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_2_3, games[2], gameEx, 2);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_2_4, games[3], gameEx, 2);
            } catch (Exception e) {

            }
            try {
                setTxtvDetails(txt_h2h_2_5, games[4], gameEx, 2);
            } catch (Exception e) {

            }

            // Works like the home-form toggle, but caches the rows in views_3 and judges results
            // for the away team.
            load_3.setOnClickListener(v -> {
                if (load_3.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_3 != null) {
                        for (View v2 : views_3) {
                            v2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_3 = new ArrayList<>();
                        for (RemoteGame game : games_all_3) {
                            View h2hView = getH2HView(game, gameEx.getDecodedTeam2Name());
                            views_3.add(h2hView);
                            parent_3.addView(h2hView);
                        }
                    }

                    load_3.setText("Show Less");
                } else {
                    if (views_3 != null) {
                        for (View v2 : views_3) {
                            v2.setVisibility(View.GONE);
                        }
                    }

                    load_3.setText("Show More");
                }
            });
        }
    }

    private void initHeader(RemoteGameEx gameEx) {
        TextView txt_league = rootView.findViewById(R.id.league);
        TextView txt_team_1 = rootView.findViewById(R.id.team_1);
        TextView txt_team_2 = rootView.findViewById(R.id.team_2);
        TextView txt_score = rootView.findViewById(R.id.score);
        TextView txt_score_peneties = rootView.findViewById(R.id.score_2);
        ImageView img_1 = rootView.findViewById(R.id.img_1);
        ImageView img_2 = rootView.findViewById(R.id.img_2);

        // Header line in the form "country: league date | time".
        txt_league.setText(gameEx.country_name + ": " + gameEx.league_name + " " + gameEx.match_date + " | " + gameEx.match_time);
        txt_team_1.setText(gameEx.getDecodedTeam1Name());
        txt_team_2.setText(gameEx.getDecodedTeam2Name());

        txt_score_peneties.setText(gameEx.getExtraScoreBothTeams());

        // The score is shown only when both scores are non-empty and AppUtils.isInt reports
        // match_status as not an integer. Otherwise the placeholder "-:-" is shown.
        if (gameEx.match_hometeam_score.length() > 0 && gameEx.match_awayteam_score.length() > 0 && !AppUtils.isInt(gameEx.match_status)) {
            txt_score.setText(gameEx.match_hometeam_score + " : " + gameEx.match_awayteam_score);
        } else {
            txt_score.setText("-:-");
        }

        // Badges are loaded only for non-empty URLs; without one, the ImageView keeps its layout
        // image.
        if (gameEx.team_home_badge != null && gameEx.team_home_badge.length() > 0) {
            Picasso.get().load(gameEx.team_home_badge).into(img_1);
        }

        if (gameEx.team_away_badge != null && gameEx.team_away_badge.length() > 0) {
            Picasso.get().load(gameEx.team_away_badge).into(img_2);
        }
    }

    /**
     * initSelection runs before the tab fillers because it assigns the parent_* containers they
     * add to. Its final click makes the odds tab the one shown at first.
     */
    private void initInterface(RemoteGameEx gameEx) {
        initHeader(gameEx);

        initSelection();
        initOdds(gameEx);
        initStandings(gameEx);
        initH2H(gameEx);
        initStats(gameEx);
    }

    /**
     * The instanceof check also fails for null, so the odds tab stays empty when there is no odds
     * map. Each group in odds_format_game_screen becomes one cell. The title comes from the
     * group's first entry, and the value joins the odds of its "gray" entries.
     */
    private void initOdds(RemoteGameEx gameEx) {
        if (!(gameEx.odds_cmp instanceof LinkedTreeMap)) {
            return;
        }

        NomGameContainer[][] odds_formats = NomenclatorHandler.loadNomenclatoare(getActivity()).odds_format_game_screen;

        LinkedTreeMap<String, LinkedTreeMap<String, String>> odds_cmp_data = gameEx.odds_cmp;

        for (NomGameContainer[] odds_format : odds_formats) {
            View convertView = View.inflate(getActivity(), R.layout.cell_odds_new, null);
            TextView txt_1 = convertView.findViewById(R.id.txt_1);
            TextView txt_2 = convertView.findViewById(R.id.txt_2);

            // Asterisks in the title become bullets coloured #00acea.
            txt_1.setText(colorized(odds_format[0].title.replaceAll("\\*", "•"), "•", Color.argb(255, 0, 172, 234)));
            String value = "";
            for (NomGameContainer odd_cont : odds_format) {
                if (odd_cont.type.equalsIgnoreCase("gray")) {
                    String formatted_odd = "N/A";
                    try {
                        // Odds are looked up under the lowercased code. A missing code gives null,
                        // then a NullPointerException that is caught, so "N/A" is shown.
                        formatted_odd = gameEx.odds_cmp.get(odd_cont.code.toLowerCase()).get("odd");
                    } catch (Exception e) {
                    }
                    value += " " + formatted_odd + " *";
                }
            }
            // Drops the trailing asterisk. For two gray odds 1.5 and 2.1, the value " 1.5 * 2.1 *"
            // becomes " 1.5 * 2.1 ", which is then shown as " 1.5 • 2.1 " with coloured bullets.
            value = value.substring(0, value.length() - 1);
            txt_2.setText(colorized(value.replaceAll("\\*", "•"), "•", Color.argb(255, 0, 172, 234)));
            this.parent_odds.addView(convertView);
        }
    }

    /**
     * Finds the tab widgets and containers and attaches one click handler per tab. Each handler
     * scrolls to the top, resets every tab, hides every container, then shows and highlights its
     * own.
     */
    private void initSelection() {
        scroll = rootView.findViewById(R.id.scroll);
        txt_odds = rootView.findViewById(R.id.t_1);
        txt_standings = rootView.findViewById(R.id.t_2);
        txt_h2h = rootView.findViewById(R.id.t_3);
        txt_stats = rootView.findViewById(R.id.t_4);
        v_odds = rootView.findViewById(R.id.v_1);
        v_standings = rootView.findViewById(R.id.v_2);
        v_h2h = rootView.findViewById(R.id.v_3);
        v_stats = rootView.findViewById(R.id.v_4);

        this.parent_odds = rootView.findViewById(R.id.parent_odds);
        this.parent_standings = rootView.findViewById(R.id.parent_standings);
        this.parent_h2h = rootView.findViewById(R.id.parent_h2h);
        this.parent_stats = rootView.findViewById(R.id.parent_stats);

        this.txt_odds.setOnClickListener(v -> {
            scroll.fullScroll(View.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_odds.setVisibility(View.VISIBLE);
            txt_odds.setTextColor(Color.parseColor("#00acea"));
            v_odds.setBackgroundColor(Color.parseColor("#00acea"));
        });

        this.txt_standings.setOnClickListener(v -> {
            scroll.fullScroll(View.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_standings.setVisibility(View.VISIBLE);
            txt_standings.setTextColor(Color.parseColor("#00acea"));
            v_standings.setBackgroundColor(Color.parseColor("#00acea"));
        });

        this.txt_h2h.setOnClickListener(v -> {
            scroll.fullScroll(View.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_h2h.setVisibility(View.VISIBLE);
            txt_h2h.setTextColor(Color.parseColor("#00acea"));
            v_h2h.setBackgroundColor(Color.parseColor("#00acea"));
        });

        this.txt_stats.setOnClickListener(v -> {
            scroll.fullScroll(View.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_stats.setVisibility(View.VISIBLE);
            txt_stats.setTextColor(Color.parseColor("#00acea"));
            v_stats.setBackgroundColor(Color.parseColor("#00acea"));
        });

        // Selects the odds tab at start through the same handler a user tap would run.
        this.txt_odds.callOnClick();
    }

    /**
     * Adds one column header row, then one row per standing, with a group title row wherever
     * league_round changes.
     */
    private void initStandings(RemoteGameEx gameEx) {
        if (gameEx.standing == null) {
            return;
        }

        int index = 0;
        // Position numbers start at 1 and are never reset, so they keep counting across groups:
        // two groups of four are numbered 1 to 8.
        int key = 1;

        {
            LinearLayout convertView = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_standings, null);
            this.parent_standings.addView(convertView);
        }

        while (index < gameEx.standing.length) {
            Standing standing = gameEx.standing[index];

            // The first entry gets a group title only if it has a round name.
            if (index == 0) {
                if (standing.league_round.length() > 0) {
                    LinearLayout convertView_header = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                    TextView group_title = convertView_header.findViewById(R.id.title);
                    group_title.setText(standing.league_round);
                    this.parent_standings.addView(convertView_header);
                }
            } else {
                // A title row is added only when this round and the previous round are both
                // non-empty and differ, ignoring case. For the rounds "Group A", "Group A", "Group
                // B", titles go before entries 0 and 2.
                if (index > 0 && standing.league_round.length() > 0 && gameEx.standing[index - 1].league_round.length() > 0 && !standing.league_round.equalsIgnoreCase(gameEx.standing[index - 1].league_round)) {
                    LinearLayout convertView_header = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                    TextView group_title = convertView_header.findViewById(R.id.title);
                    group_title.setText(standing.league_round);
                    this.parent_standings.addView(convertView_header);
                }
            }

            LinearLayout convertView = (LinearLayout) View.inflate(getActivity(), R.layout.cell_standings, null);

            TextView txt_no = convertView.findViewById(R.id.txt_no);
            TextView txt_title = convertView.findViewById(R.id.txt_title);
            TextView txt_gp = convertView.findViewById(R.id.txt_gp);
            TextView txt_g = convertView.findViewById(R.id.txt_g);
            TextView txt_p = convertView.findViewById(R.id.txt_p);

            txt_no.setText("" + (key));
            txt_title.setText(standing.team_name);

            key++;

            // The rows of the two teams playing this match are coloured #00acea.
            if (standing.team_id == gameEx.match_hometeam_id || standing.team_id == gameEx.match_awayteam_id) {
                txt_title.setTextColor(Color.parseColor("#00acea"));
                txt_no.setTextColor(Color.parseColor("#00acea"));
                txt_gp.setTextColor(Color.parseColor("#00acea"));
                txt_g.setTextColor(Color.parseColor("#00acea"));
                txt_p.setTextColor(Color.parseColor("#00acea"));
            }

            // Games played is wins plus draws plus losses, for example 5+2+3 gives 10. All three
            // fields must hold integers for parseInt.
            txt_gp.setText("" + (Integer.parseInt(standing.overall_league_W) + Integer.parseInt(standing.overall_league_D) + Integer.parseInt(standing.overall_league_L)));
            txt_g.setText(standing.overall_league_GF + " : " + standing.overall_league_GA);
            txt_p.setText(standing.overall_league_PTS);

            // The position cell is black when there is no promotion text, blue when the text
            // contains "promotion" and red when it contains "relegation". Any other text keeps the
            // layout's background.
            if (standing.overall_promotion.length() == 0) {
                txt_no.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                if (standing.overall_promotion.toLowerCase().contains("promotion")) {
                    txt_no.setBackgroundColor(Color.parseColor("#004781"));
                } else if (standing.overall_promotion.toLowerCase().contains("relegation")) {
                    txt_no.setBackgroundColor(Color.parseColor("#c40002"));
                }
            }

            this.parent_standings.addView(convertView);
            index++;
        }
    }

    static final private String[] colors = new String[]{"#004781", "#840029", "#cd0083", "#4e4e4e", "#c40002"};

    /**
     * Adds one row per statistic and highlights the larger side. Equal values highlight neither
     * side.
     */
    private void initStats(RemoteGameEx gameEx) {
        if (gameEx.statistics_data == null) {
            return;
        }

        for (Statistic statistic : gameEx.statistics_data) {
            LinearLayout convertView = (LinearLayout) View.inflate(getActivity(), R.layout.cell_statistic, null);

            TextView txt_1 = convertView.findViewById(R.id.txt_1);
            TextView txt_title = convertView.findViewById(R.id.txt_title);
            TextView txt_2 = convertView.findViewById(R.id.txt_2);

            txt_1.setText(statistic.home);
            txt_title.setText(statistic.type);
            txt_2.setText(statistic.away);

            // The "%" sign is removed before parsing, so "55%" against "45%" compares 55 with 45
            // and highlights the home value.
            int s_1 = Integer.parseInt(statistic.home.replace("%", ""));
            int s_2 = Integer.parseInt(statistic.away.replace("%", ""));

            if (s_1 > s_2) {
                txt_1.setTextColor(Color.parseColor("#00acea"));
            } else if (s_2 > s_1) {
                txt_2.setTextColor(Color.parseColor("#00acea"));
            }

            this.parent_stats.addView(convertView);
        }
    }

    /**
     * The banner is hidden when the feature is off or the user has already rated.
     */
    private void intiRate3() {
        View view = rootView.findViewById(R.id.rateView);

        if (!GlobalSingleton.rateCoveringGamesEnabled() || AppUtils.getDidRate(getContext())) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> {
            // The rating is recorded before the rating flow opens. The banner then hides after
            // 5000 ms, and the try block guards that delayed change.
            AppUtils.saveDidRate(getContext());
            AppUtils.rateUs(getContext());
            new Handler().postDelayed(() -> {
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }, 5000);
        });

        // The close button hides the banner without recording a rating, so getDidRate stays false
        // and the banner can show again the next time this screen opens.
        view.findViewById(R.id.closeRate).setOnClickListener(v -> view.setVisibility(View.GONE));
    }

    /**
     * The details come as the first element of the "games" array. The free-form statistics field
     * is re-serialised and parsed again as Statistic[] so initStats gets typed data. Any failure
     * leaves the screen without content and tells the user.
     */
    private void processGameDownloadResponse(String response) {
        // This default instance is replaced when parsing succeeds.
        RemoteGameEx gameEx = new RemoteGameEx();
        try {
            // The loader is hidden before parsing, so it goes away even when the reply cannot be
            // parsed.
            this.hideLoading();
            JSONObject obj = new JSONObject(response);
            JSONArray arr = obj.getJSONArray("games");
            // Only the first game is used. An empty or missing "games" array throws, and the catch
            // shows the toast.
            JSONObject game_def = arr.getJSONObject(0);
            Gson gson = new GsonBuilder().create();
            gameEx = gson.fromJson(game_def.toString(), RemoteGameEx.class);

            try {
                // A failure here is swallowed so the rest of the screen still renders.
                // statistics_data then stays null, and initStats adds nothing.
                if (gameEx.statistics != null && gameEx.statistics instanceof ArrayList) {
                    gameEx.statistics_data = gson.fromJson(gson.toJson(gameEx.statistics), Statistic[].class);
                }
            } catch (Exception err) {
            }

            initInterface(gameEx);
        } catch (Exception err) {
            showToastRelease("Service temporary unavailable. Please try again Later.");
        }
    }

    /**
     * Sets a W/D/L badge for one past game. The team judged is the home team of this match when
     * code is 1 and the away team otherwise. W means that team won as either side, D means equal
     * scores, and L covers every other case, including games where neither name matches that team.
     */
    private void setTxtvDetails(TextView txtView, RemoteGame game, RemoteGameEx gameEx, int code) {
        String text = "D";
        String color = "#ea8a00";

        try {
            if (code == 1) {
                // Example with code 1: for a 0–2 game whose away name equals this match's home
                // team, the second condition holds and the badge is a green "W".
                if ((Integer.parseInt(game.match_hometeam_score) > Integer.parseInt(game.match_awayteam_score) && game.getDecodedTeam1Name().equalsIgnoreCase(gameEx.getDecodedTeam1Name())) ||
                        (Integer.parseInt(game.match_hometeam_score) < Integer.parseInt(game.match_awayteam_score) && game.getDecodedTeam2Name().equalsIgnoreCase(gameEx.getDecodedTeam1Name()))) {
                    text = "W";
                    color = "#0ab255";
                } else if (Integer.parseInt(game.match_hometeam_score) == Integer.parseInt(game.match_awayteam_score)) {
                    text = "D";
                } else {
                    text = "L";
                    color = "#ea000b";
                }
            } else {
                if ((Integer.parseInt(game.match_hometeam_score) > Integer.parseInt(game.match_awayteam_score) && game.getDecodedTeam1Name().equalsIgnoreCase(gameEx.getDecodedTeam2Name())) ||
                        (Integer.parseInt(game.match_hometeam_score) < Integer.parseInt(game.match_awayteam_score) && game.getDecodedTeam2Name().equalsIgnoreCase(gameEx.getDecodedTeam2Name()))) {
                    text = "W";
                    color = "#0ab255";
                } else if (Integer.parseInt(game.match_hometeam_score) == Integer.parseInt(game.match_awayteam_score)) {
                    text = "D";
                } else {
                    text = "L";
                    color = "#ea000b";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            color = "#ffffff";
        }

        txtView.setText(text);
        txtView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Builds the request URL from match_id and the saved user id, then sends one GET request.
     * Volley runs both callbacks on the main thread, and each one stops the queue after its single
     * use.
     */
    private void startDownload() {
        showLoading();

        String url = "https://api.sportsfeed.example/clients/main/apps/ai1/appApi.php?app=GLOBAL1&fn=getGameDetails&match_id=" + this.match_id + "&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity());

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        StringRequest req = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    queue.stop();
                    processGameDownloadResponse(response);
                },
                error -> {
                    queue.stop();
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });

        queue.add(req);
    }

    /**
     * Puts every tab label and underline back in the unselected colours before a tab click
     * highlights its own.
     */
    private void unselectTabs() {
        txt_odds.setTextColor(Color.parseColor("#ffffff"));
        txt_standings.setTextColor(Color.parseColor("#ffffff"));
        txt_h2h.setTextColor(Color.parseColor("#ffffff"));
        txt_stats.setTextColor(Color.parseColor("#ffffff"));
        v_odds.setBackgroundColor(Color.parseColor("#3d3b3b"));
        v_standings.setBackgroundColor(Color.parseColor("#3d3b3b"));
        v_h2h.setBackgroundColor(Color.parseColor("#3d3b3b"));
        v_stats.setBackgroundColor(Color.parseColor("#3d3b3b"));
    }

    /**
     * Both steps below search rootView, which onCreateView has already filled by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        intiRate3();
        startDownload();
    }
}
