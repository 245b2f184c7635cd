package com.main.apps.sdk.storage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tip {

    public static final int TYPE_UNKNOWN = 0;
    /**
     * The initial sportType. getSportType rescans the league for any value not above
     * TYPE_FOOTBALL, so unset, unknown and football results are never cached.
     */
    public static final int TYPE_UNSET = -1;
    public static final int TYPE_FOOTBALL = 1;
    public static final int TYPE_TENNIS = 2;
    public static final int TYPE_BASKET = 3;
    public static final int TYPE_HOCKEY = 4;
    public static final int TYPE_HANDBALL = 5;
    public static final int TYPE_VOLLEY = 6;
    public static final int TYPE_BASEBALL = 7;
    public static final int TYPE_SNOOKER = 8;
    public static final int TYPE_BADMINTON = 91;
    public static final int TYPE_TABLETENNIS = 92;
    public static final int TYPE_ESPORTS = 93;
    public static final int TYPE_DARTS = 94;

    public String title;
    public String time;
    public String league;
    public String prediction;
    public String newrate;

    public String odd;
    public String score;
    public String star;
    public String win;
    public boolean showDate;

    public String rate;
    public int sport;
    public int percent;
    public long ref_match_id;

    public String win_all;

    /**
     * Milliseconds parsed from time; stays 0 when time is null or doesn't parse.
     */
    public transient long timestamp = 0;

    public transient long timestamp_day = 0;

    public int price = 0;
    private int price_local = -1;

    public Prediction[] predictions;

    public int calculate;

    public boolean isHistoryTip = false;
    public int sportType = TYPE_UNSET;
    /**
     * Text in dd MMMM yyyy form set by fillData; stays empty when time doesn't parse.
     */
    public transient String formattedTime = "";
    /**
     * 1 to 5 from setTrustArtificial when odd parses, otherwise the int in star, otherwise 0.
     */
    public transient int trust = 0;
    public String text;
    /**
     * League text with the sport word removed, set as a side effect of getSportType.
     */
    public String newLeague = "";

    public transient float combinedOdd;

    /**
     * Lowercase spellings matched with contains against the lowercased league; getSportType checks
     * the arrays from football to snooker and returns the first sport that matches.
     */
    private static final String[] football = new String[]{"football", "fotball", "footbal", "fotbal"};
    private static final String[] tennis = new String[]{"tennis", "tenis", "tenys"};
    private static final String[] basket = new String[]{"basketball", "basketbal", "basket", "baschetball", "baschetbal", "baschet"};
    private static final String[] hockey = new String[]{"hockey", "hokey", "hochey", "hockei", "hochei"};
    private static final String[] handball = new String[]{"handball", "handbal"};
    private static final String[] volley = new String[]{"volley", "voley", "vollei", "volei"};
    private static final String[] baseball = new String[]{"baseball", "basebal"};
    private static final String[] snooker = new String[]{"snooker", "snoker"};

    public Tip(String title, String time, String league, String prediction, String odd, String score, String star, String win, boolean showDate) {
        this.title = title;
        this.time = time;
        this.league = league;
        this.prediction = prediction;
        this.odd = odd;

        this.score = score;
        this.star = star;
        this.win = win;
        this.showDate = showDate;
    }

    /**
     * Drops as many leading characters as the key has, then a leading dash: "Football - Premier
     * League" with "football" gives " - Premier League", then "Premier League". "Tennis" leaves an
     * empty string, so substring(0,1) throws and the empty string is returned.
     */
    private String processSportText(String textLeague, String sportKey){

        String newLeague = new String(textLeague);

        try{
            newLeague = newLeague.trim();

            newLeague = newLeague.substring(sportKey.length());

            newLeague = newLeague.trim();

            String firstChar = newLeague.substring(0,1);

            if(firstChar.equalsIgnoreCase("-")){
                newLeague = newLeague.substring(1);
                newLeague = newLeague.trim();
            }
        }catch (Exception e ){

        }

        return newLeague;
    }

    /**
     * Copies price only while price_local is still -1, so an earlier setLocked or setUnlocked
     * survives.
     */
    private void setLocalPrice(){
        if(this.price_local == -1)
            this.price_local = price;
    }

    private void setSportType() {
        this.sportType = getSportType();
    }

    /**
     * Can be called again; timestamp and formattedTime keep their old values when time fails to
     * parse.
     */
    public void fillData(){

        if(rate == null)
            rate = "0";

        if(this.star != null){
            try{
                this.trust = Integer.parseInt(this.star);
            }catch (NumberFormatException e){}
        }

        if(this.time != null){

            try {
                // Parsed in the default time zone; the pattern has no seconds, so zeroing hour and
                // minute below gives that day's midnight.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                Date date = formatter.parse(this.time);

                this.timestamp = date.getTime();

                Calendar cal = GregorianCalendar.getInstance();

                cal.setTimeInMillis(this.timestamp);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);

                this.timestamp_day = cal.getTimeInMillis();
            }catch (Exception e){
            }

            if(this.timestamp > 0) {

                TimeZone tz = Calendar.getInstance().getTimeZone(); // get a Calendar object with the default time zone and locale
                tz.getDisplayName();

                SimpleDateFormat sdfToFormat = new SimpleDateFormat("dd MMMM yyyy");

                sdfToFormat.setTimeZone(tz);

                TimeZone destTimeZone = TimeZone.getTimeZone("Europe/Bucharest");
                // If Bucharest's raw offset is one hour more than the default zone's, diff is
                // -3,600,000 ms, so the instant moves an hour back before formatting; raw offsets
                // leave out daylight saving.
                int diff =  TimeZone.getDefault().getRawOffset() - destTimeZone.getRawOffset();
                long timestampFixed = diff + this.timestamp;

                formattedTime = sdfToFormat.format(new Date(timestampFixed));
            }
        }

        // Runs after the star parse, so a parsable odd overrides trust and rewrites star.
        setTrustArtificial();
        setSportType();
    }

    /**
     * Returns 0 when odd is null or not a number.
     */
    public float getOdd(){

        float fOdd = 0;

        try{
            fOdd = Float.parseFloat(odd);
        }catch (Exception e ){

        }

        return fOdd;
    }

    /**
     * "2-1" gives "1" and "2-1 (1-0)" gives "1  (0)". "?", null and text without a dash all give
     * "?".
     */
    public String getScoreLower(){

        String value = "?";

        try{

            if(score.equalsIgnoreCase("?"))
                return value;

            String[] parts = score.split("-");

            // Three dash parts mean a full score followed by a bracketed half score; removing
            // spaces and ")" turns "2-1 (1-0)" into "2-1(1-0", and splitting on "(" separates the
            // two.
            if(parts.length == 3){

                String mods = score;

                mods = mods.replaceAll(" ", "");
                mods = mods.replaceAll("\\)", "");

                String[] temp = mods.split("\\(");

                String score_full = temp[0];

                String score_half = temp[1];

                score_full = score_full.trim();
                score_half = score_half.trim();

                value = score_full.split("-")[1] + "  (" + score_half.split("-")[1] + ")";

            }else
                value = score.split("-")[1];

        }catch (Exception e){
            value = "?";
        }

        return value;
    }

    /**
     * "2-1 (1-0)" gives "2  (1)". Text without a dash, such as "3", comes back whole, and null
     * gives "?".
     */
    public String getScoreUpper() {

        String value = "?";

        try {

            if(score.equalsIgnoreCase("?"))
                return value;

            String[] parts = score.split("-");

            if (parts.length == 3) {

                String mods = score;

                mods = mods.replaceAll(" ", "");
                mods = mods.replaceAll("\\)", "");

                String[] temp = mods.split("\\(");

                String score_full = temp[0];

                String score_half = temp[1];

                score_full = score_full.trim();
                score_half = score_half.trim();

                value = score_full.split("-")[0] + "  (" + score_half.split("-")[0] + ")";

            }else

                value = score.split("-")[0];

        }catch (Exception e){}

        return value;
    }

    /**
     * Also sets newLeague for whichever sport matches, so calling it changes state. The lowercase
     * conversion is repeated for each candidate word.
     */
    public int getSportType(){

        if(league == null)
            return TYPE_UNKNOWN;

        if(sportType > TYPE_FOOTBALL)
            return sportType;

        for(String s : football){
            if(league.toLowerCase().contains(s)) {
                newLeague = processSportText(league, s);
                return TYPE_FOOTBALL;
            }
        }

        for(String s : tennis){
            if(league.toLowerCase().contains(s)) {

                newLeague = processSportText(league, s);

                return TYPE_TENNIS;
            }
        }

        for(String s : basket){
            if(league.toLowerCase().contains(s)) {

                newLeague = processSportText(league, s);

                return TYPE_BASKET;
            }
        }

        for(String s : hockey){
            if(league.toLowerCase().contains(s)) {
                newLeague = processSportText(league, s);

                return TYPE_HOCKEY;
            }
        }

        for(String s : handball){
            if(league.toLowerCase().contains(s)) {
                newLeague = processSportText(league, s);

                return TYPE_HANDBALL;
            }
        }

        for(String s : volley){
            if(league.toLowerCase().contains(s)){
                newLeague = processSportText(league, s);
                return TYPE_VOLLEY;
            }
        }

        for(String s : baseball){
            if(league.toLowerCase().contains(s)) {
                newLeague = processSportText(league, s);
                return TYPE_BASEBALL;
            }
        }

        for(String s : snooker){
            if(league.toLowerCase().contains(s)) {
                newLeague = processSportText(league, s);
                return TYPE_SNOOKER;
            }
        }

        return TYPE_UNKNOWN;
    }

    /**
     * Returns true while price_local is above 0; with price 5 and no lock change it is true, and
     * after setUnlocked it is false.
     */
    public boolean isObfuscated() {
        setLocalPrice();

        return price_local > 0;
    }

    public void setLocked() {
        price_local = price;
    }

    public void setUnlocked() {
        price_local = 0;
    }

    /**
     * Strips "push" or "Push" before parsing. "1.20" gives 5, "1.30" gives 4, "1.40" gives 3,
     * "1.50" gives 2, and "1.60" or more gives 1. Text that doesn't parse leaves trust and star as
     * they were.
     */
    public void setTrustArtificial() {

        if(odd == null)
            return;

        try {
            double fOdd = Float.parseFloat(this.odd.replace("push", "").replace("Push", ""));

            if (fOdd < 1.25)
                this.trust = 5;
            else if (fOdd < 1.35)
                this.trust = 4;
            else if (fOdd < 1.45)
                this.trust = 3;
            else if (fOdd < 1.6)
                this.trust = 2;
            else
                this.trust = 1;

            this.star = this.trust + "";
        }catch (Exception e){
        }



    }
}
