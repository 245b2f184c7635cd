/*
 * Binds a list of RemoteGame rows to list cells, choosing a short or full cell layout from the
 * user's prediction option. The user settings and the nomenclator container are loaded once in the
 * constructor and shared by every getView call. For each visible row getView fills in the tip and
 * its probability, an occasional smart banner, the kickoff time or status, team names and scores,
 * badges, and odds for the chosen market. A league header appears only when the league differs
 * from the nearest earlier visible row. Hidden games collapse both the cell and the header.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteGame;
import com.main.apps.aiapp.storage.nomenclator.NomContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesAdapter extends ArrayAdapter<RemoteGame> {

    /**
     * prediction_option here selects the cell layout, which odds keys are read and the column
     * labels, so these three choices always agree for a given setting.
     */
    private UserSettings settings;

    public GamesAdapter(Context context, int resource, List<RemoteGame> games) {
        super(context, resource, games);
        settings = SharedPrefsHandler.getUserSettings(context);
        // Used only to turn a game's base_prediction code into the short tip label.
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    NomContainer nCont;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as is, so every branch below must reset each view it may have
        // changed for an earlier game.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The two-outcome markets use the short cell, which matches the later switch hiding
            // the first label column for them.
            if (settings.prediction_option == UserSettings.PREDICTION_GG_NGG || settings.prediction_option == UserSettings.PREDICTION_O25_U25)
                view = inflater.inflate(R.layout.cell_games_short, null);
            else
                view = inflater.inflate(R.layout.cell_games, null);
        }

        RemoteGame game = getItem(position);


        TextView txt_tip = view.findViewById(R.id.tip);
        TextView txt_tip_odd = view.findViewById(R.id.tip_odd);

        try {
            if (game.odds_cmp != null) {
                // The "prob" entry for the predicted outcome is cut at the dot, so "63.5" becomes
                // "63%". A missing key or a null value throws, and the catch shows "-".
                txt_tip_odd.setText(game.odds_cmp.get(game.base_prediction).get("prob").split("\\.")[0] + "%");
            } else {
                txt_tip_odd.setText("-");
            }
        } catch (Exception ex) {
            txt_tip_odd.setText("-");
        }

        txt_tip.setText(nCont.getShortLabelByCode(game.base_prediction));

        ImageView imgBanner = view.findViewById(R.id.img_banner_tbl);

        // a smart banner every 40 rows
        if (position % 40 == 0 && position != 0) {
            if (GlobalSingleton.getInstance().smartBannersMap != null) {
                // Banner settings come from the smartBannersMap entry under key 3, using the
                // activity held by GlobalSingleton.
                SmartBannerItemSettings banner = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.getInstance().smartBannersMap.get(3));
                if (banner.type.equalsIgnoreCase("hidden"))
                    imgBanner.setVisibility(View.GONE);

                else if (banner.type.equalsIgnoreCase("img")) {
                    // The banner content carries an "image_url=" prefix, which is removed to get
                    // the address Picasso loads. Click actions are then attached to the same view.
                    Picasso.get().load(banner.content.replace("image_url=", "")).into(imgBanner);
                    SmartBannerView.setActionsToBanner(imgBanner, banner, GlobalSingleton.activity);
                    imgBanner.setVisibility(View.VISIBLE);
                }
            } else
                imgBanner.setVisibility(View.GONE);
        } else {
            imgBanner.setVisibility(View.GONE);
        }

        View itemCell = view.findViewById(R.id.cell);
        View leageHeader = view.findViewById(R.id.league_header);

        // A hidden game keeps its list slot, but both its cell and its league header are
        // collapsed.
        if (!game.hidden) {

            itemCell.setVisibility(View.VISIBLE);
            leageHeader.setVisibility(View.VISIBLE);

            TextView txtHour = view.findViewById(R.id.hour);
            TextView txtMinute = view.findViewById(R.id.minute);
            TextView txtft = view.findViewById(R.id.txt_ft);
            View vParent = view.findViewById(R.id.parent_tips_inner);

            boolean hideOddTips = false;

            // A postponed game shows "N/A", hides the odds container and sets hideOddTips so the
            // odds read "-". A finished or old game shows "FT" instead of a time.
            if (game.isPostponed()) {
                hideOddTips = true;
                txtHour.setText("");
                txtMinute.setText("");
                txtft.setText("N/A");
                vParent.setVisibility(View.INVISIBLE);
            } else if (game.match_status.equalsIgnoreCase("finished") || game.isOld()) {
                txtHour.setText("");
                txtMinute.setText("");
                txtft.setText("FT");
                vParent.setVisibility(View.VISIBLE);
            } else {
                // match_time is expected as "HH:MM", so "20:45" gives hour "20" and minute "45".
                txtHour.setText(game.match_time.split(":")[0]);
                txtMinute.setText(game.match_time.split(":")[1]);
                txtft.setText("");
                vParent.setVisibility(View.VISIBLE);
            }

            TextView txt1 = view.findViewById(R.id.team_1);
            TextView txt2 = view.findViewById(R.id.team_2);

            TextView score1 = view.findViewById(R.id.score_1);
            TextView score2 = view.findViewById(R.id.score_2);


            txt1.setText(game.match_hometeam_name);
            txt2.setText(game.match_awayteam_name);

            // A score is shown, with any extra text from getExtraScoreTeam_1 appended, only when
            // it is non-empty and match_status is not an integer string. Otherwise the cell shows
            // "-".
            if ((game.match_hometeam_score.length() > 0) && !AppUtils.isInt(game.match_status))
                score1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
            else
                score1.setText("-");

            if ((game.match_awayteam_score.length() > 0) && !AppUtils.isInt(game.match_status))
                score2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
            else
                score2.setText("-");


            // the winning side is shown in bold
            if ((game.match_hometeam_score.length() > 0) && (game.match_awayteam_score.length() > 0) && !AppUtils.isInt(game.match_status)) {
                // With home 2 and away 1, h > a, so the home name and score are bold. Every branch
                // sets all four typefaces, which clears bold left over from a recycled row.
                int h = Integer.parseInt(game.match_hometeam_score);
                int a = Integer.parseInt(game.match_awayteam_score);
                if (h > a) {
                    score1.setTypeface(null, Typeface.BOLD);
                    txt1.setTypeface(null, Typeface.BOLD);
                    score2.setTypeface(null, Typeface.NORMAL);
                    txt2.setTypeface(null, Typeface.NORMAL);
                } else if (h < a) {
                    score1.setTypeface(null, Typeface.NORMAL);
                    txt1.setTypeface(null, Typeface.NORMAL);
                    score2.setTypeface(null, Typeface.BOLD);
                    txt2.setTypeface(null, Typeface.BOLD);
                } else {
                    score1.setTypeface(null, Typeface.NORMAL);
                    txt1.setTypeface(null, Typeface.NORMAL);
                    score2.setTypeface(null, Typeface.NORMAL);
                    txt2.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                score1.setTypeface(null, Typeface.NORMAL);
                txt1.setTypeface(null, Typeface.NORMAL);
                score2.setTypeface(null, Typeface.NORMAL);
                txt2.setTypeface(null, Typeface.NORMAL);
            }


            ImageView img1 = view.findViewById(R.id.img_1);
            ImageView img2 = view.findViewById(R.id.img_2);

            // An empty badge falls back to a plain round placeholder so a recycled view does not
            // keep another team's badge; a load still pending for the view is cancelled first.
            if (game.team_home_badge.length() > 0)
                Picasso.get().load(game.team_home_badge).into(img1);
            else {
                // Cancelling first stops an earlier load for this view from replacing the
                // placeholder.
                Picasso.get().cancelRequest(img1);
                img1.setImageResource(R.drawable.round_white);
            }

            if (game.team_away_badge.length() > 0)
                Picasso.get().load(game.team_away_badge).into(img2);
            else {
                Picasso.get().cancelRequest(img2);
                img2.setImageResource(R.drawable.round_white);
            }

            TextView p1 = view.findViewById(R.id.percent_1);
            TextView p2 = view.findViewById(R.id.percent_2);
            TextView p3 = view.findViewById(R.id.percent_3);

            // The probability texts set here are overwritten by every branch of the switch below,
            // so the cells end up showing odds; a missing odd shows "-".
            if (game.probability_data != null && !hideOddTips) {
                p1.setText(game.probability_data.prob_HW.split("\\.")[0] + "%");
                p2.setText(game.probability_data.prob_D.split("\\.")[0] + "%");
                p3.setText(game.probability_data.prob_AW.split("\\.")[0] + "%");

                // Each market reads its own keys through getOdd, in the same column order as the
                // labels set further down.
                switch (settings.prediction_option) {
                    case UserSettings.PREDICTION_1X_X2_12:
                        p1.setText(game.getOdd("odd_1x"));
                        p2.setText(game.getOdd("odd_12"));
                        p3.setText(game.getOdd("odd_x2"));
                        break;
                    case UserSettings.PREDICTION_GG_NGG:
                        p1.setText("-");
                        p2.setText(game.getOdd("bts_yes"));
                        p3.setText(game.getOdd("bts_no"));
                        break;
                    case UserSettings.PREDICTION_O25_U25:
                        p1.setText("-");
                        p2.setText(game.getOdd("o/u_over_+2.5"));
                        p3.setText(game.getOdd("o/u_under_+2.5"));
                        break;
                    default:
                        p1.setText(game.getOdd("odd_1"));
                        p2.setText(game.getOdd("odd_x"));
                        p3.setText(game.getOdd("odd_2"));
                        break;
                }
            } else {
                p1.setText("-");
                p2.setText("-");
                p3.setText("-");
            }

            //bottom padding
            View padding_view_bottom = view.findViewById(R.id.padding_view_bottom);
            // Only the last row shows the bottom padding view, so the list ends with extra space.
            if (position == (getCount() - 1))
                padding_view_bottom.setVisibility(View.VISIBLE);
            else
                padding_view_bottom.setVisibility(View.GONE);

            ///here comes the league matches
            TextView txtLeague = view.findViewById(R.id.txt_league);
            View vLeague = view.findViewById(R.id.cell_league);

            // Favorite leagues get a yellow header and all others get grey, set on every bind so
            // recycled rows do not keep the wrong color.
            if (game.favorite)
                vLeague.setBackgroundColor(Color.parseColor("#efbf00"));
            else
                vLeague.setBackgroundColor(Color.parseColor("#b5b5b5"));


            txtLeague.setText(game.country_name + ": " + game.league_name);

            // The first row always shows its league header.
            if (position == 0) {
                vLeague.setVisibility(View.VISIBLE);
            } else {
                // The nearest previous row that is shown is compared, so a hidden row does not
                // suppress the header of the row after it.
                int prev = position - 1;
                while (prev > 0 && getItem(prev).hidden) prev--;
                // The walk back stops at 0 and never checks row 0, so a hidden first row can still
                // be the one compared. In that case prevGame.hidden forces the header to show. For
                // example, if rows 3, 4 and 5 share a league and row 4 is hidden, row 5 is
                // compared with row 3 and its header is hidden.
                RemoteGame prevGame = getItem(prev);
                String sPrev = (prevGame.country_name + ": " + prevGame.league_name);
                String sCurren = game.country_name + ": " + game.league_name;
                // League names are compared without regard to case, so names that differ only in
                // case share one header.
                if (prevGame.hidden || !sPrev.equalsIgnoreCase(sCurren)) {
                    vLeague.setVisibility(View.VISIBLE);
                } else {
                    vLeague.setVisibility(View.GONE);
                }
            }

            TextView txt_1 = view.findViewById(R.id.txt_1);
            TextView txt_2 = view.findViewById(R.id.txt_2);
            TextView txt_3 = view.findViewById(R.id.txt_3);

            // Column labels follow the chosen market. The two-outcome markets hide the first
            // label, matching the "-" placed in the first odds cell for them.
            switch (settings.prediction_option) {
                case UserSettings.PREDICTION_1X_X2_12:
                    txt_1.setVisibility(View.VISIBLE);
                    txt_1.setText("1X");
                    txt_2.setText("12");
                    txt_3.setText("X2");
                    break;
                case UserSettings.PREDICTION_GG_NGG:
                    txt_1.setVisibility(View.GONE);
                    txt_2.setText("GG");
                    txt_3.setText("NGG");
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
                    break;
            }
        } else {
            // The row stays in the adapter so positions still line up, but it takes no visible
            // space.
            itemCell.setVisibility(View.GONE);
            leageHeader.setVisibility(View.GONE);
        }

        // The same view is returned, whether it was newly inflated or recycled.
        return view;
    }
}
