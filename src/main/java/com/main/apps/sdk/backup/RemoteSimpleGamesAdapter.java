/*
 * Binds RemoteGameSimple items to recycled list rows. Each row shows a league/date header only
 * when it starts a new league-and-date group, along with teams, scores, odd label, status icon and
 * badges. Because rows are reused, every branch explicitly resets text, visibility, typeface and
 * images so no state from the previous item carries over.
 */
package com.main.apps.sdk.backup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.nomenclator.NomContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.helpers.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteSimpleGamesAdapter extends ArrayAdapter<RemoteGameSimple> {
    /**
     * Loaded once in the constructor and used to turn each game's ref_match_odd code into a short
     * label.
     */
    NomContainer nCont;

    public RemoteSimpleGamesAdapter(Context context, int textViewResourceId, List<RemoteGameSimple> objects) {
        super(context, textViewResourceId, objects);
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A null convertView means there is no row to recycle, so a new one is inflated. Otherwise
        // the old row's views are rewritten below.
        if (row == null) {
            row = View.inflate(getContext(), R.layout.cell_games_simple_tips, null);

        }

        RemoteGameSimple gs = getItem(position);

        TextView txt_league = row.findViewById(R.id.txt_league);
        TextView txt_day = row.findViewById(R.id.txt_day);
        View p_l = row.findViewById(R.id.parent_league);

        //Prepare view header
        txt_league.setText(gs.league);
        txt_day.setText(gs.match_date);

        // header is shown only when league or date differs from the previous row
        if (position > 0) {
            RemoteGameSimple pgs = getItem(position - 1);
            // Both the previous and current items need non-null league and match_date here.
            // Matching is case-insensitive, so "Serie A" and "serie a" share one header.
            if (pgs.league.equalsIgnoreCase(gs.league) && pgs.match_date.equalsIgnoreCase(gs.match_date)) {
                p_l.setVisibility(View.GONE);
            } else{
                p_l.setVisibility(View.VISIBLE);
            }
        } else {
            p_l.setVisibility(View.VISIBLE);

        }

        //Prepare view body
        TextView t_odd = row.findViewById(R.id.t_odd);
        final View total_odd=row.findViewById(R.id.total_odd);

        // An exact float comparison is used: only a total_odd of exactly 0 hides the box.
        if(gs.total_odd==0){
            total_odd.setVisibility(View.GONE);
        }else {
            total_odd.setVisibility(View.VISIBLE);
            // The float is turned into text before formatting; 1.85f becomes "1.85" and is then
            // passed to AppUtils.formatOdd.
            t_odd.setText(AppUtils.formatOdd(gs.total_odd + ""));
        }

        TextView t_team1 = row.findViewById(R.id.team_1);
        TextView t_team2 = row.findViewById(R.id.team_2);

        TextView t_score1 = row.findViewById(R.id.score_1);
        TextView t_score2 = row.findViewById(R.id.score_2);

        TextView t_hour = row.findViewById(R.id.hour);
        TextView minute = row.findViewById(R.id.minute);
        TextView txt_ft = row.findViewById(R.id.txt_ft);

        ImageView img_status = row.findViewById(R.id.img_status);

        // The title must hold "home - away"; a title without " - " throws on teams[1]. A hyphen
        // inside a team name is kept.
        String teams[] = gs.title.split(" - ");

        t_team1.setText(teams[0].trim());
        t_team2.setText(teams[1].trim());
        // Both score helpers already return "?" on parse failure, so this catch only adds a
        // fallback of "-".
        try {
            t_score1.setText(gs.getScoreUpper());
            t_score2.setText(gs.getScoreLower());
        } catch (Exception e) {
            t_score1.setText("-");
            t_score2.setText("-");
        }

        TextView percent_2 = row.findViewById(R.id.percent_2);
        TextView percent_3 = row.findViewById(R.id.percent_3);

        // The short label for the odd's provider code is shown upper-cased beside the raw odd
        // value.
        percent_2.setText(nCont.getShortLabelByProviderCode(gs.ref_match_odd).toUpperCase() );
        percent_3.setText(gs.odd);

        //status
        String win = gs.win;

        // With win set, the row shows either a final result (FT) or the kickoff hour and minute.
        // With win null, the unknown icon is set and the time, FT and bold texts are cleared.
        if(win != null){
            if(win.equalsIgnoreCase("1")){
                img_status.setImageResource(R.drawable.won);
                t_hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            }else if(win.equalsIgnoreCase("2")){
                img_status.setImageResource(R.drawable.push);
                t_hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            }else if(win.equalsIgnoreCase("0")) {
                img_status.setImageResource(R.drawable.close);
                t_hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            }else {
                img_status.setImageResource(R.drawable.unknown);
                String h = gs.match_time;
                t_hour.setText(h.split(":")[0]);
                minute.setText(h.split(":")[1]);
                txt_ft.setText("");
            }

            // The side with the higher score is bolded. "2 - 1" bolds home, while "1 - 1" keeps
            // both normal. "?" or a score with a partial such as "2 - 1 (1 - 0)" fails to parse
            // and lands in the catch, leaving both normal.
            try {
                int scr1 = Integer.parseInt(gs.score.split("-")[0].trim());
                int scr2 = Integer.parseInt(gs.score.split("-")[1].trim());

                if (scr1 > scr2) {
                    t_score1.setTypeface(null, Typeface.BOLD);
                    t_team1.setTypeface(null, Typeface.BOLD);
                    t_score2.setTypeface(null, Typeface.NORMAL);
                    t_team2.setTypeface(null, Typeface.NORMAL);
                } else if (scr1 < scr2) {
                    t_score1.setTypeface(null, Typeface.NORMAL);
                    t_team1.setTypeface(null, Typeface.NORMAL);
                    t_score2.setTypeface(null, Typeface.BOLD);
                    t_team2.setTypeface(null, Typeface.BOLD);
                } else {
                    t_score1.setTypeface(null, Typeface.NORMAL);
                    t_team1.setTypeface(null, Typeface.NORMAL);
                    t_score2.setTypeface(null, Typeface.NORMAL);
                    t_team2.setTypeface(null, Typeface.NORMAL);
                }
            }catch (Exception e){
                t_score1.setTypeface(null, Typeface.NORMAL);
                t_team1.setTypeface(null, Typeface.NORMAL);
                t_score2.setTypeface(null, Typeface.NORMAL);
                t_team2.setTypeface(null, Typeface.NORMAL);
            }
        }else {
            img_status.setImageResource(R.drawable.unknown);
            t_hour.setText("");
            minute.setText("");
            txt_ft.setText("");
            t_score1.setTypeface(null, Typeface.NORMAL);
            t_team1.setTypeface(null, Typeface.NORMAL);
            t_score2.setTypeface(null, Typeface.NORMAL);
            t_team2.setTypeface(null, Typeface.NORMAL);
        }


        //Badge images
        ImageView img_1 = row.findViewById(R.id.img_1);
        ImageView img_2 = row.findViewById(R.id.img_2);

        // A null or empty badge shows the blank round image and cancels a load a recycled row
        // started, so the previous team's badge does not stay.
        if (gs.team_home_badge != null && gs.team_home_badge.length() > 0) {
            // Badge URLs may arrive HTML-escaped; unescape "&amp;" before loading.
            String url = gs.team_home_badge.replace("&amp;", "&");
            Picasso.get().load(url).into(img_1);
        } else {
            Picasso.get().cancelRequest(img_1);
            img_1.setImageResource(R.drawable.round_white);
        }

        // The away badge follows the same rules as the home badge.
        if (gs.team_away_badge != null && gs.team_away_badge.length() > 0) {
            String url = gs.team_away_badge.replace("&amp;", "&");
            Picasso.get().load(url).into(img_2);
        } else {
            Picasso.get().cancelRequest(img_2);
            img_2.setImageResource(R.drawable.round_white);
        }

        return row;

    }
}
