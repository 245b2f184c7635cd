package com.main.apps.aiapp.storage;

/**
 * Game details: the game itself plus standings, head-to-head and form lists and statistics.
 * statistics_data is parsed by the client from statistics.
 */
public class RemoteGameEx extends RemoteGame {

    public long match_hometeam_id;
    public long match_awayteam_id;
    public Standing[] standing;
    public H2H h2h;
    /**
     * Declared Object so Gson accepts any JSON shape here.
     */
    public Object statistics;
    public Statistic[] statistics_data;

    /**
     * Head-to-head games and each side's recent results, each read as a plain RemoteGame.
     */
    public static class H2H {
        public RemoteGame[] firstTeam_VS_secondTeam;
        public RemoteGame[] firstTeam_lastResults;
        public RemoteGame[] secondTeam_lastResults;
    }

    /**
     * Penalty shoot-out score, e.g. "Pen. 4 : 3"; "" when there was none.
     */
    public String getExtraScoreBothTeams() {
        return hasPenalties() ? "Pen. " + match_hometeam_penalty_score + " : " + match_awayteam_penalty_score : "";
    }
}
