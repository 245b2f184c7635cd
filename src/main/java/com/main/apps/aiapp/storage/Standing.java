/*
 * Plain data row of a league table, with the win, draw, loss, goal and point counts kept as
 * strings.
 */
package com.main.apps.aiapp.storage;

/**
 * One table row of a league standing.
 */
public class Standing {

    public long team_id;
    public String team_name;
    public String league_round;
    public String overall_league_W;
    public String overall_league_D;
    public String overall_league_L;
    public String overall_league_GF;
    public String overall_league_GA;
    public String overall_league_PTS;
    public String overall_promotion;
}
