/*
 * Binds ticket predictions to match rows in a list, each showing a league header, kick-off time or
 * FT mark, teams, scores, badges, the prediction's label, odd and probability, and a status icon.
 * The league header appears only where a row's league differs from the row above, so same-league
 * items are expected to be adjacent. setShowStatuses switches the status icon between showing
 * results and acting as a delete button that reports the match id to the listener given to
 * setListener. Nomenclature data loaded in the constructor supplies the prediction labels.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.storage.nomenclator.NomContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.helpers.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesTicketAdapter extends ArrayAdapter<RemoteTicketPrediction> {

    /**
     * Loaded once per adapter and used to turn prediction codes into the short labels shown in
     * percent_1.
     */
    NomContainer nCont;
    public GamesTicketAdapter(Context context, int resource, List<RemoteTicketPrediction> objects) {
        super(context, resource, objects);
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }


    /**
     * Null until setListener is called; while null, taps on the status icon do nothing.
     */
    TicketGameDeleteListeners listeners;
    /**
     * False by default, which makes icon taps delete and leaves result icons unset for finished
     * and postponed rows; it is read on each getView call, so a change applies to rows bound
     * afterwards.
     */
    private boolean show_status = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, so each field below has to be overwritten for the
        // new item; this is why every typeface branch sets all four views.
        if(convertView == null){
            convertView = View.inflate(this.getContext(), R.layout.cell_games_simple, null);
        }

        RemoteTicketPrediction obj = getItem(position);

        View parent_league = convertView.findViewById(R.id.parent_league);
        TextView txt_league = convertView.findViewById(R.id.txt_league);
        TextView txt_day = convertView.findViewById(R.id.txt_day);
        txt_league.setText(obj.match.country_name+": "+obj.match.league_name);
        txt_day.setText(obj.match.match_date);
        // Example: league ids 5, 5, 7 show the header on rows 0 and 2 and hide it on row 1; ids
        // are compared with ==.
        if(position>0){
            RemoteTicketPrediction prev_item = getItem(position-1);
            if(prev_item.match.league_id==obj.match.league_id){
                parent_league.setVisibility(View.GONE);
            }else{
                parent_league.setVisibility(View.VISIBLE);
            }
        }else{
            parent_league.setVisibility(View.VISIBLE);
        }


        TextView hour = convertView.findViewById(R.id.hour);
        TextView minute = convertView.findViewById(R.id.minute);
        TextView txt_ft = convertView.findViewById(R.id.txt_ft);
        ImageView img_status = convertView.findViewById(R.id.img_status);
        // Postponed rows still show the scheduled time, e.g. "19:45" splits into hour "19" and
        // minute "45", and get the push icon only in status mode.
        if(obj.match.isPostponed()){
            hour.setText(obj.match.match_time.split(":")[0]);
            minute.setText(obj.match.match_time.split(":")[1]);
            txt_ft.setText("");
            if(show_status==true){
                img_status.setImageResource(R.drawable.push);
            }
        }else{
            // A finished or old match shows FT in place of the time.
            if(obj.match.match_status.equalsIgnoreCase("finished")||obj.match.isOld()){
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
                if(show_status==true){
                    // win codes map as "1" won, "2" push, "0" close icon; any other value or null
                    // shows unknown.
                    if(obj.win!=null){
                        if(obj.win.equalsIgnoreCase("1")){
                            img_status.setImageResource(R.drawable.won);
                        }else if(obj.win.equalsIgnoreCase("2")){
                            img_status.setImageResource(R.drawable.push);
                        }else if(obj.win.equalsIgnoreCase("0")){
                            img_status.setImageResource(R.drawable.close);
                        }else{
                            img_status.setImageResource(R.drawable.unknown);
                        }
                    }else{
                        img_status.setImageResource(R.drawable.unknown);
                    }
                }

            }else{
                // Upcoming matches always show the unknown icon, whatever show_status is.
                hour.setText(obj.match.match_time.split(":")[0]);
                minute.setText(obj.match.match_time.split(":")[1]);
                txt_ft.setText("");
                img_status.setImageResource(R.drawable.unknown);
            }
        }


        TextView team_1 = convertView.findViewById(R.id.team_1);
        TextView team_2 = convertView.findViewById(R.id.team_2);
        TextView score_1 = convertView.findViewById(R.id.score_1);
        TextView score_2 = convertView.findViewById(R.id.score_2);
        team_1.setText(obj.match.match_hometeam_name);
        team_2.setText(obj.match.match_awayteam_name);
        // A score shows only when it is non-empty and AppUtils.isInt(match_status) is false, with
        // the extra-score text appended; otherwise a dash.
        if(obj.match.match_hometeam_score.length()>0 && !AppUtils.isInt(obj.match.match_status)){
            score_1.setText(obj.match.match_hometeam_score+obj.match.getExtraScoreTeam_1());
        }else{
            score_1.setText("-");
        }
        if(obj.match.match_awayteam_score.length()>0 && !AppUtils.isInt(obj.match.match_status)){
            score_2.setText(obj.match.match_awayteam_score+obj.match.getExtraScoreTeam_2());
        }else{
            score_2.setText("-");
        }
        // Bolds the side with more goals, e.g. 2 and 1 bolds the home team and score; a draw or a
        // missing score sets all four to normal so a recycled row loses earlier bold.
        if (obj.match.match_hometeam_score.length()>0 && obj.match.match_awayteam_score.length()>0  && !AppUtils.isInt(obj.match.match_status)){
            int goals_1 = Integer.parseInt(obj.match.match_hometeam_score);
            int goals_2 = Integer.parseInt(obj.match.match_awayteam_score);
            if(goals_1>goals_2){
                score_1.setTypeface(null,Typeface.BOLD);
                team_1.setTypeface(null,Typeface.BOLD);
                score_2.setTypeface(null,Typeface.NORMAL);
                team_2.setTypeface(null,Typeface.NORMAL);
            }else if(goals_1<goals_2){
                score_1.setTypeface(null,Typeface.NORMAL);
                team_1.setTypeface(null,Typeface.NORMAL);
                score_2.setTypeface(null,Typeface.BOLD);
                team_2.setTypeface(null,Typeface.BOLD);
            }else{
                score_1.setTypeface(null,Typeface.NORMAL);
                team_1.setTypeface(null,Typeface.NORMAL);
                score_2.setTypeface(null,Typeface.NORMAL);
                team_2.setTypeface(null,Typeface.NORMAL);
            }
        }else {
            score_1.setTypeface(null,Typeface.NORMAL);
            team_1.setTypeface(null,Typeface.NORMAL);
            score_2.setTypeface(null,Typeface.NORMAL);
            team_2.setTypeface(null,Typeface.NORMAL);
        }

        ImageView img_1 = convertView.findViewById(R.id.img_1);
        ImageView img_2 = convertView.findViewById(R.id.img_2);
        // An empty badge URL falls back to a placeholder, and a load still pending for the recycled
        // view is cancelled, so it doesn't show another team's badge.
        if(obj.match.team_home_badge.length()>0){
            Picasso
                    .get()
                    .load(obj.match.team_home_badge)
                    .into(img_1);
        }else{
            Picasso.get().cancelRequest(img_1);
            img_1.setImageResource(R.drawable.round_white);
        }
        if(obj.match.team_away_badge.length()>0){
            Picasso
                    .get()
                    .load(obj.match.team_away_badge)
                    .into(img_2);
        }else{
            Picasso.get().cancelRequest(img_2);
            img_2.setImageResource(R.drawable.round_white);
        }


        TextView percent_1 = convertView.findViewById(R.id.percent_1);
        TextView percent_2 = convertView.findViewById(R.id.percent_2);
        TextView percent_3 = convertView.findViewById(R.id.percent_3);
        // The prediction code becomes a short label through the nomenclator, while the odd is
        // shown as received.
        percent_1.setText(nCont.getBetGenShortLabelByCode(obj.prediction));
        percent_2.setText(obj.odd);
        // Probability is cut at the decimal point, e.g. "63.8" shows as "63%". Any missing key or
        // null shows no probability.
        try{
            percent_3.setText(obj.match.odds_cmp.get(obj.prediction).get("prob").split("\\.")[0]+"%");
        }catch(Exception ignored){
            percent_3.setText("");
        }


        // In delete mode, with show_status false, tapping the status icon parses match_id to int
        // and passes it to the listener.
        img_status.setOnClickListener(v -> {
            if(listeners!=null) {
                if (!show_status) {
                    listeners.onGameDelete(Integer.parseInt(obj.match_id));
                }
            }
        });

        return convertView;
    }

    public void setListener(TicketGameDeleteListeners interfacce){
        listeners = interfacce;
    }

    /**
     * true shows result icons and stops icon taps from deleting; only rows bound after the call
     * change.
     */
    public void setShowStatuses(boolean status){
        show_status = status;
    }


    /**
     * Receives the int match id of the row whose status icon was tapped.
     */
    public interface TicketGameDeleteListeners{
        void onGameDelete(int id);
    }
}
