/*
 * Plain data holder for one game tip whose score string can be split into home and away parts.
 * Both score helpers handle a plain score and a score with a bracketed partial, and fall back to
 * "?" when parsing fails.
 */
package com.main.apps.sdk.backup;

public class RemoteGameSimple {

    public int id;
    public String external_match_id;
    public String league;
    public String title;
    public String prediction;
    public String time;
    public String time_v2;
    public String odd;
    public String score;
    public String match_date;
    public String match_time;
    public String team_home_badge;
    public String team_away_badge;
    public String ref_match_odd;
    public String ref_match_id;
    public String win; // 1 => won, 0 => lose, 2 => push, null => unknown
    public int sport;
    public String app;

    /**
     * Zero means no total odd; the list adapter hides the total-odd view in that case.
     */
    public float total_odd = 0;


    public String getScoreLower() {
        try {
            if (score.equalsIgnoreCase("?")) return "?";

           // Three parts mean a partial is present. For example, "2 - 1 (1 - 0)" becomes
           // "2-1(1-0)", splits at "(" into "2-1" and "1-0", and yields "1  (0)".
           if(score.split("-").length==3){
               String sc2 = score.replaceAll(" ", "").replaceAll("\\)", "");
               String partials[] = sc2.split("\\(");
               return partials[0].trim().split("-")[1]+"  (" + partials[1].trim().split("-")[1]+")";
           }else {
               return score.split("-")[1];
           }
        } catch (Exception e) {
            return "?";
        }
    }

    public String getScoreUpper() {
        try {
            if (score.equalsIgnoreCase("?")) return "?";
            if(score.split("-").length==3){
                String sc2 = score.replaceAll(" ", "").replaceAll("\\)", "");
                String partials[] = sc2.split("\\(");
                return partials[0].trim().split("-")[0]+"  (" + partials[1].trim().split("-")[0]+")";
            }else {
                return score.split("-")[0];
            }
        } catch (Exception e) {
            return "?";
        }
    }

}
