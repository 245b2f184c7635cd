/*
 * Static helpers for an Android app that fall into a few groups. Some convert between dp and
 * pixels and measure the screen. Some parse and format dates, times, odds and fractions. Some
 * filter and reorder lists of Tip objects by the date token at the start of each Tip.time. Some
 * copy JSON settings and prices into GlobalSingleton. Others mask bitmaps and start store or
 * browser intents. The list helpers chain together: mixGames merges and sorts by timestamp, then
 * hands off to sortHours, and setNoGamesToday relies on datesCompare. The only shared state is the
 * static fields here, the GlobalSingleton fields written by the init and save methods, and one
 * SharedPreferences flag.
 */
package com.main.apps.sdk.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.main.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.StorePrice;
import com.main.apps.sdk.storage.Tip;
import com.main.apps.sdk.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Unit markers returned by getUnitLocaleFromCC. Callers should only compare against these
     * constants.
     */
    public static final int Metric = 45;
    public static final int Imperial = 11;

    /**
     * Hour of day (24-hour clock) that isFirstDayValidated uses as a cutoff when the first tip is
     * dated the day before today.
     */
    static int val_hour = 10;
    public static int STATUS_BAR_SIZE_PX = 0;

    /**
     * Integer division by 1000 drops any sub-second part before formatTime(long) turns the seconds
     * into a "yyyy/MM/dd" date, so 1999 ms becomes 1 second.
     */
    public static String formatTimeMS(long millis){
        return formatTime(millis/1000);
    }

    public static String formatDate(long year, long month, long day) {
        return formatDate(year, month, day, "-");
    }

    /**
     * Hex-encodes the digest two characters per byte, so the result is always 32 lowercase hex
     * characters. The input is encoded with the platform default charset. If MD5 is not available,
     * the method logs the error and returns "".
     */
    public static final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255. Without it, toHexString
                // would sign-extend to eight characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Left-pads single hex digits: byte 0x0A gives "a", which becomes "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density where 1 dp equals 1 px. At densityDpi 320 the factor is
        // 2, so 100 px becomes 50 dp.
        return px / (metrics.densityDpi / 160f);
    }
    /**
     * Returns the pixel height a banner takes up when its width fills the screen minus the side
     * margins and its height follows the width/height ratio, plus the top and bottom margins.
     */
    public static int calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(SmartBannerView smartBannerView, BaseActivity context){
        float ratio = smartBannerView.getRandom_settings().ratio;
        // A ratio below 0.1 means no banner space is reserved. The guard also prevents dividing by
        // zero or by a tiny ratio below.
        if(ratio < 0.1){
            return 0;
        }

        int top_decoration = (int) (AppUtils.convertDpToPixel(smartBannerView.getData().margin_top, context)+AppUtils.convertDpToPixel(smartBannerView.getData().margin_bottom, context));
        int sides_decoration = (int) (AppUtils.convertDpToPixel(smartBannerView.getData().margin_left, context)+AppUtils.convertDpToPixel(smartBannerView.getData().margin_right, context));

        int width_ = getScreenSize(context).x;

        // Example at density factor 2: width 1080, left and right margins of 8 dp give 32 px, and
        // top and bottom margins of 8 dp give 32 px. With ratio 2 the result is (1080-32)/2+32 =
        // 556.
        return (int) ((width_-sides_decoration)/ratio+top_decoration);
    }

    /**
     * Inverse of convertPixelsToDp: at densityDpi 480 the factor is 3, so 10 dp becomes 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Decides from the first tip's date, parsed as "dd-MM-yyyy" from the text before the first
     * space, whether that date counts as past. An empty list, or a list holding only one null,
     * counts as valid.
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> games){

        boolean return_ = true;

        if(games.size() == 0){
            return true;
        }

        if(games.size() == 1 && games.get(0)==null){
            return true;
        }

        // Only the first tip is inspected, so callers should pass the list with its earliest-shown
        // day first. A time without "-" separators makes parseInt or the array index throw.
        String str_date = games.get(0).time.split(" ")[0];

        int f_dd = Integer.parseInt(str_date.split("-")[0]);
        int f_mm = Integer.parseInt(str_date.split("-")[1]);
        int f_yyy = Integer.parseInt(str_date.split("-")[2]);

        Calendar calendar = Calendar.getInstance();
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 lines it up with the 1-based month in the
        // tip's date string.
        int mm = calendar.get(Calendar.MONTH)+1;
        if(mm == 13){
            mm = 1;
        }
        int yyy = calendar.get(Calendar.YEAR);

        // The first tip's date and today are compared field by field; a date in an earlier year is
        // past.
        if(mm == f_mm && f_yyy == yyy){
            // Day-difference rules within the same month and year. A first tip dated yesterday is
            // valid only after val_hour today: at 09:30 the result is false, at 10:05 it is true.
            // Two or more days ago is always valid. Today or a later day is not.
            if(dd - f_dd == 1){

                long time_ms = Calendar.getInstance().getTimeInMillis();
                Calendar c = Calendar.getInstance();
                // Builds today's cutoff time, val_hour:00:00, for comparison with the current
                // time.
                c.set(Calendar.HOUR_OF_DAY, val_hour);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                long target_time_ms = c.getTimeInMillis();

                if(time_ms > target_time_ms){
                    return_ = true;
                }else{
                    return_ = false;
                }

            }else if(dd - f_dd > 1){
                return_ = true;
            }else{
                return_ = false;
            }
        }else if((mm > f_mm && f_yyy == yyy) || f_yyy < yyy){
            return_ = true;
        }else{
            return_ = false;
        }

        return return_;

    }

    /**
     * Converts a decimal odd into an implied win percentage scaled by 1.06, truncated and capped
     * at 99. For example, "2.00" gives 53 and so "53%", while "1.01" gives 104, capped to "99%". A
     * string that is not a number throws NumberFormatException.
     */
    public static String getWinRateForOdd(String odd_){
        float odd = Float.parseFloat(odd_);

        int perc = (int) ((1.06f/odd)*100);

        return Math.min(perc, 99)+"%";
    }
    /**
     * Rounds to at most two decimals. If the whole-number part has three or more digits, it drops
     * the decimals. For one-digit values with a single decimal, it pads to two decimals.
     */
    public static String formatOdd(String val){
        // DecimalFormat "#.##" drops trailing zeros, so "1.50" formats as "1.5". That is why the
        // length check below re-adds a zero.
        DecimalFormat numberFormat = new DecimalFormat("#.##");
        String return_ = numberFormat.format(Double.parseDouble(val));

        try{
            String valA = return_.split("\\.")[0];
            // Example: "150.25" formats to "150.25", whose integer part "150" has length 3, so
            // "150" is returned.
            if(valA.length() > 2){
                return return_.split("\\.")[0];
            }
        }catch (Exception e){
        }

        // A three-character result such as "1.5" is padded to "1.50". "12.5" has length 4 and is
        // left unchanged.
        if(return_.length() == 3){
            return_ = return_+"0";
        }

        return return_;

    }

    /**
     * Reparses date_ with pattern from_ and reformats it with pattern to_. Both patterns use the
     * device's default locale.
     */
    public static String convertDateString(String date_, String from_, String to_){

        SimpleDateFormat fromUser = new SimpleDateFormat(from_);
        SimpleDateFormat myFormat = new SimpleDateFormat(to_);


        Date fromUser_date = null;
        try {
            fromUser_date = fromUser.parse(date_);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that does not match from_ gives null.
            return null;
        }

        return myFormat.format(fromUser_date);
    }

    /**
     * Writes the default display's size into a new Point, with x as width and y as height, in
     * pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Locale getCurrentLocale(Context context){
        // From API 24 the configuration holds a ranked locale list, and the first entry is the
        // primary locale. Older versions only expose the single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Only the exact codes "US", "LR" and "MM" map to Imperial. Any other value, including null or
     * a lowercase code, maps to Metric.
     */
    public static int getUnitLocaleFromCC(String cc){
        int unit;

        if("US".equals(cc)){
            unit = Imperial;

        }else if("LR".equals(cc)){
            unit = Imperial;

        }else if("MM".equals(cc)){
            unit = Imperial;

        }else{
            unit = Metric;

        }

        return unit;
    }

    public static int getUnitLocaleFrom(Locale locale){
        return Metric;
    }

    /**
     * True only when there is an active network that also reports itself as connected.
     */
    public static boolean hasInternet(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) return true;
        else return false;

    }

    /**
     * Reads a raw resource as UTF-8 in 1024-char chunks into a string. If an IOException occurs,
     * the error is logged and whatever was read before it is returned.
     */
    public static String getRawFileContents(int id, Context context) {

        final Resources resources = context.getResources();
        final InputStream inputStream = resources.openRawResource(id);

        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the input stream whether the read loop finished or failed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writer.toString();
    }

    /**
     * Any parse failure means false, including null, blanks, decimals and values beyond the int
     * range such as "2147483648".
     */
    public static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the side of the largest centered square that fits the bitmap: 200x100 gives 100.
     */
    public static int getSquareCropDimensionForBitmap(Bitmap bitmap) {
        //use the smallest dimension of the image to crop to
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source bitmap with SRC_IN.
     * Source pixels are kept only where the mask is, so the corners become transparent. The output
     * always has the input's size.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the mask's alpha matters under SRC_IN, because its RGB is replaced by the source's
        // colors.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent so that areas outside the mask stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    /**
     * Returns null for null input. Otherwise it masks the bitmap to a centered circle, then crops
     * the result to a square.
     */
    public static Bitmap getBitmapClippedCircle(Bitmap bitmap) {

        if(bitmap == null){
            return null;
        }

        final Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth()
                , bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is half of the shorter side. For a 200x100 bitmap the circle is centered at
        // (100,50) with radius 50.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        final int dimension = getSquareCropDimensionForBitmap(bitmap);

        // Crops the masked image to a dimension-by-dimension square around its center, so the
        // 200x100 example yields 100x100 with the circle filling it.
        return ThumbnailUtils.extractThumbnail(outputBitmap,
                dimension, dimension);
    }

    public static void initPriceMessages(JSONObject priceMessagesObj) throws JSONException {
        GlobalSingleton.price_promo = priceMessagesObj.getString("promo");
    }

    /**
     * Builds the whole list before assigning it. If any entry lacks a key, or has a "value" that
     * does not parse as an int, the method throws and the previous GlobalSingleton.prices_store is
     * kept.
     */
    public static void initPrices(JSONArray pricesObj) throws JSONException {
        ArrayList<StorePrice> prices = new ArrayList<>();


        for (int i = 0; i < pricesObj.length(); i++) {
            JSONObject pr =  pricesObj.getJSONObject(i);
            StorePrice sr = new StorePrice();
            sr.text = pr.getString("text");
            sr.value = Integer.parseInt(pr.getString("value"));
            sr.store_id = pr.getString("store_id");
            prices.add(sr);
        }

        GlobalSingleton.prices_store = prices;
    }

    /**
     * Each key is written as soon as it is read. If "inter_ads_delta" is missing after
     * "inter_ads_enabled" succeeds, only adsEnabled changes, and the error is logged rather than
     * thrown.
     */
    public static void initInterstitialTimes(JSONObject obj){
        try{
            GlobalSingleton.getInstance().adsEnabled = obj.getInt("inter_ads_enabled");
            GlobalSingleton.getInstance().timeAds = obj.getInt("inter_ads_delta");
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * The three fields are written in order, and a missing key throws JSONException. Fields set
     * before the failure keep their new values.
     */
    public static void saveSettings(JSONObject object) throws JSONException {

        GlobalSingleton.getInstance().video_ads_enabled = object.getInt("video_ads_enabled");
        GlobalSingleton.getInstance().interstitial_ads_enabled = object.getInt("interstitial_ads_enabled");
        GlobalSingleton.getInstance().ads_interstitial_delta_2 = object.getInt("ads_interstitial_delta");

    }

    /**
     * Concatenates both lists, sorts newest timestamp first, then regroups by date through
     * sortHours. Neither input list is changed.
     */
    public static ArrayList<Tip> mixGames(ArrayList<Tip> list1, ArrayList<Tip> list2){
        ArrayList<Tip> result = new ArrayList<>();

        result.addAll(list1);
        result.addAll(list2);

        Collections.sort(result, (tip1, tip2) -> Long.compare(tip2.timestamp, tip1.timestamp));


        return AppUtils.sortHours(result);
    }

    /**
     * Walks runs of consecutive tips that share a date token (the text before the first space).
     * Each run is sorted, and the runs are appended in their original order. Tips with the same
     * date that are not adjacent form separate runs. A one-element list is returned as is, and an
     * empty list gives a new empty list.
     */
    public static ArrayList<Tip> sortTrust(ArrayList<Tip> list){
        if(list.size() ==1 ){
            return list;
        }

        ArrayList<Tip> sorted = new ArrayList<>();

        ArrayList<Tip> tmp = new ArrayList<Tip>();
        if(list.size() > 0){
            tmp.add(list.get(0));
        }


        for(int i =1 ;i < list.size(); i++){
            Tip current_tip = list.get(i);
            Tip prev_tip = list.get(i-1);

            // A date change closes the current run. The last tip either joins the last run, which
            // is then flushed, or starts a run of its own, which is appended alone.
            if(current_tip.time.split(" ")[0].equalsIgnoreCase(prev_tip.time.split(" ")[0])){

                tmp.add(current_tip);

                if(i==list.size()-1){
                    // Sorts by trust, highest first, breaking ties by earlier timestamp.
                    // Collections.sort is stable, so after the rate sort below this order only
                    // decides ties within equal rate values.
                    Collections.sort(tmp, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            int trust = -(Integer.valueOf(o1.trust).compareTo(Integer.valueOf(o2.trust)));
                            if(trust!=0){
                                return trust;
                            }
                            return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
                        }
                    });

                    // Ascending rate is the final primary key for the run.
                    Collections.sort(tmp, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            return o1.rate.compareTo(o2.rate);
                        }
                    });

                    sorted.addAll(tmp);
                }

            }else{

                    //order tmp
                    Collections.sort(tmp, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            int trust = -(Integer.valueOf(o1.trust).compareTo(Integer.valueOf(o2.trust)));
                            if(trust!=0){
                                return trust;
                            }
                            return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
                        }
                    });

                Collections.sort(tmp, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {
                        return o1.rate.compareTo(o2.rate);
                    }
                });

                    sorted.addAll(tmp);
                    // Starts the next run with the tip that changed the date.
                    tmp = new ArrayList<Tip>();
                    tmp.add(current_tip);
                    if(i==list.size()-1){
                        sorted.addAll(tmp);
                    }
            }
        }
        return sorted;
    }

    /**
     * Same run-by-date walk as sortTrust, but null gives an empty list. Within each run the final
     * order is ascending sport, with ties kept in ascending timestamp order because the sorts are
     * stable.
     */
    public static ArrayList<Tip> sortbySports_StartHour(ArrayList<Tip> list){
        if(list == null){
            return new ArrayList<>();
        }else if(list.size() <= 1 ){
            return list;
        }

        ArrayList<Tip> sorted = new ArrayList<>();

        ArrayList<Tip> tmp = new ArrayList<Tip>();
        if(list.size() > 0){
            tmp.add(list.get(0));
        }


        for(int i =1 ;i < list.size(); i++){
            Tip current_tip = list.get(i);
            Tip prev_tip = list.get(i-1);

            if(current_tip.time.split(" ")[0].equalsIgnoreCase(prev_tip.time.split(" ")[0])){

                tmp.add(current_tip);

                if(i==list.size()-1){

                    // The timestamp sort runs first so that the stable sport sort below keeps it
                    // as the tie-breaker.
                    Collections.sort(tmp, (o1, o2) -> Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp)));

                    Collections.sort(tmp, (o1, o2) -> Integer.valueOf(o1.sport).compareTo(Integer.valueOf(o2.sport)));

                    sorted.addAll(tmp);
                }

            }else{

                //order tmp
                Collections.sort(tmp, (o1, o2) -> Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp)));

                Collections.sort(tmp, (o1, o2) -> Integer.valueOf(o1.sport).compareTo(Integer.valueOf(o2.sport)));

                sorted.addAll(tmp);
                tmp = new ArrayList<Tip>();
                tmp.add(current_tip);
                if(i==list.size()-1){
                    sorted.addAll(tmp);
                }
            }
        }

        return sorted;
    }

    /**
     * Maps each array element to a Tip through Gson, then calls fillData and setTrustArtificial
     * before adding it.
     */
    public static ArrayList<Tip> getMatchesFromJSONArray(JSONArray ja){

        ArrayList<Tip> matches_ = new ArrayList<>();
        final Gson gson = new GsonBuilder().create();

        // A bad entry is skipped and the rest are still read. Any exception is swallowed.
        for(int i = 0; i < ja.length(); i++){
            try{
                JSONObject jj = ja.getJSONObject(i);
                Tip tip = gson.fromJson(jj.toString(), Tip.class);
                tip.fillData();
                tip.setTrustArtificial();
                matches_.add(tip);
            }catch(Exception e){
            }
        }

        return matches_;

    }
    /**
     * Adds a placeholder tip for today when the list is empty or its first tip is dated before today.
     */
    public static ArrayList<Tip> setNoGamesToday(ArrayList<Tip> games){
        // For an empty list, the placeholder's time is the current moment as "dd-MM-yyyy hh:mm".
        // hh is a 12-hour field, so an afternoon time reads like a morning one.
        if(games.size() == 0){
            Tip tip = new Tip(null
                    ,
                    new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date())
                    ,null
                    ,null
                    ,null
                    ,null
                    ,null
                    ,null
                    ,false);
            tip.fillData();
            games.add(tip);

        }else{
            // A placeholder is only inserted when the first tip has a title. If the first tip is
            // the placeholder itself, the list is left unchanged.
            if(games.get(0).title != null){
                try{
                    String str_date = games.get(0).time.split(" ")[0];
                    String dateNow = new SimpleDateFormat("dd-MM-yyyy").format(new Date()); // Current date
                    // True when the first tip's date is strictly before today, and only then is
                    // today's placeholder inserted at the front. Both the passed list and the
                    // returned list are the same object, changed in place.
                    boolean valid = datesCompare(dateNow, str_date);

                    if(valid){

                        Tip tip = new Tip(null
                                ,
                                new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date())
                                ,null
                                ,null
                                ,null
                                ,null
                                ,null
                                ,null
                                ,false);
                        tip.fillData();
                        games.add(0, tip);

                    }
                }catch(Exception e){

                }
            }

        }
        return games;
    }

    /**
     * Parses both as "dd-MM-yyyy" and returns true when end falls strictly before start: an end
     * one day earlier than start gives true, and equal dates give false. A parse failure gives
     * false.
     */
    public static boolean datesCompare(String start, String end) {
        SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy");
        Date startDate, endDate;
        try {
            startDate = dates.parse(end);
            endDate = dates.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return startDate.before(endDate);
    }

    /**
     * Same run-by-date walk as sortTrust. Within each run the final order is ascending rate, with
     * equal rates kept in ascending timestamp order. For dates A, A, B, the [A, A] run is sorted
     * and flushed when B appears, then [B] is appended last.
     */
    public static ArrayList<Tip> sortHours(ArrayList<Tip> list){
        if(list.size() ==1 ){
            return list;
        }

        ArrayList<Tip> sorted = new ArrayList<>();

        ArrayList<Tip> tmp = new ArrayList<Tip>();
        if(list.size() > 0){
            tmp.add(list.get(0));
        }


        for(int i =1 ;i < list.size(); i++){
            Tip current_tip = list.get(i);
            Tip prev_tip = list.get(i-1);

            if(current_tip.time.split(" ")[0].equalsIgnoreCase(prev_tip.time.split(" ")[0])){

                tmp.add(current_tip);

                if(i==list.size()-1){

                    Collections.sort(tmp, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            // Done first so that the stable rate sort below keeps timestamp order
                            // among equal rates.
                            return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
                        }
                    });

                    Collections.sort(tmp, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip o1, Tip o2) {
                            return o1.rate.compareTo(o2.rate);
                        }
                    });

                    sorted.addAll(tmp);
                }

            }else{

                //order tmp
                Collections.sort(tmp, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {
                        return Long.valueOf(o1.timestamp).compareTo(Long.valueOf(o2.timestamp));
                    }
                });

                Collections.sort(tmp, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip o1, Tip o2) {
                        return o1.rate.compareTo(o2.rate);
                    }
                });

                sorted.addAll(tmp);
                tmp = new ArrayList<Tip>();
                tmp.add(current_tip);
                if(i==list.size()-1){
                    sorted.addAll(tmp);
                }
            }
        }

        return sorted;
    }

    /**
     * Returns every tip, wherever it sits in the list, whose date token matches the first tip's.
     * Null gives null and a single-element list is returned as is. An empty list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public static ArrayList<Tip> getMatchesPresentDay(ArrayList<Tip> market_list){

        ArrayList<Tip> return_list = new ArrayList<>();

        if(market_list == null) return null;

        if(market_list.size() == 1){
            return market_list;
        }

        String str_date = market_list.get(0).time.split(" ")[0];

        for (int i =0 ; i < market_list.size(); i++) {
            Tip tp= market_list.get(i);
            if(str_date.equalsIgnoreCase(tp.time.split(" ")[0])){
                return_list.add(tp);
            }
        }

        return return_list;
    }

    /**
     * Pads hours and minutes to two digits, so 9 and 5 give "09:05". If either value is -1, the
     * method returns "-1" instead.
     */
    public static String formatTime(long hours, long minutes){

        if(hours==-1 || minutes == -1){
            return "-1";
        }

        StringBuilder sb = new StringBuilder();

            if(hours<10){
                sb.append("0");
            }
            sb.append(hours);
            sb.append(":");
            if(minutes<10){
                sb.append("0");
            }
            sb.append(minutes);

        return sb.toString();
    }

    /**
     * TS in seconds
     */
    public static String formatTime(long ts){

        Calendar calendar = Calendar.getInstance();

        // The Calendar uses the default time zone, so the same seconds value can give a different
        // day on devices in other zones.
        calendar.setTimeInMillis(ts * 1000);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return formatDate(year, month, day, "/");

    }

    /**
     * Month and day are zero-padded to two digits but the year is not: 2, 3 and 4 with separator
     * "-" give "2-03-04".
     */
    public static String formatDate(long year, long month, long day, String separator) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(separator);
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append(separator);

        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        return sb.toString();

    }
    /**
     * Null input gives "-", and a parse failure gives "". On success the output is upper-cased,
     * which affects pattern letters that produce text, such as month names.
     */
    public static String formatDate(String date, String from, String to) {
        if(date == null){
            return "-";
        }
        SimpleDateFormat format = new SimpleDateFormat(from);
        SimpleDateFormat output = new SimpleDateFormat(to);
        String formatted = "";

        Date parsed = null;
        try {
            parsed = format.parse(date);

            formatted = output.format(parsed).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;

    }

    public static String getTodayStringDateFormatTip(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);

    }

    /**
     * Returns only "mm:ss" of the time left after whole hours are removed. For 3725 seconds, hours
     * is 1, 125 seconds remain, and the result is "02:05".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";

        if (minutes < 10)
            formattedTime += "0";
        formattedTime += minutes + ":";

        if (seconds < 10)
            formattedTime += "0";
        formattedTime += seconds;
        return formattedTime;
    }

    public static String getDayOfMonthSuffix(final int n) {
        return "";
    }

    /**
     * Uses Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday. Any other value
     * gives "".
     */
    public static String getWeekDayName(int day){
        String day_name = "";
        switch (day) {
            case 1:
                day_name = "Sunday";
                break;
            case 2:
                day_name = "Monday";
                break;
            case 3:
                day_name = "Tuesday";
                break;
            case 4:
                day_name = "Wednesday";
                break;
            case 5:
                day_name = "Thursday";
                break;
            case 6:
                day_name = "Friday";
                break;
            case 7:
                day_name = "Saturday";
                break;
        }
        return day_name;
    }
    public static String getMonthName(int monthName){
        String month = "Invalid month";

        switch (monthName) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }

        // Every name is cut to its first three letters, so 9 gives "Sep" and an unknown value
        // gives "Inv".
        return month.substring(0,3);
    }

    /**
     * Parses dt_ with the pattern source in the default time zone and returns epoch milliseconds,
     * or 0 when parsing fails.
     */
    public static long getMSFromDate(String dt_, String source){

        long val = 0l;

        SimpleDateFormat formatter = new SimpleDateFormat(source);
        try {
            Date d = formatter.parse(dt_);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            val = calendar.getTimeInMillis();

        } catch (Exception e) {
        }

        return val;

    }

    /**
     * Counts whole years from birth to today, subtracting one when this year's birthday has not
     * yet arrived. A birth date in the future, or one that does not parse, logs the error and
     * returns 0.
     */
    public static int getAge(String dateOfBirth, String format_date) {

        SimpleDateFormat sdf = new SimpleDateFormat(format_date);

        int age = 0;
        try {

            Date dob = sdf.parse(dateOfBirth);

            Calendar today = Calendar.getInstance();
            Calendar dobC = Calendar.getInstance();

            dobC.setTime(dob);

            //Today is less than DOB ERROR
            if (dobC.after(today)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }

            //Get Years
            age = today.get(Calendar.YEAR) - dobC.get(Calendar.YEAR);

            //If Birth month > current month OR (birth month == current month but day of birth > current day) Then decrease age by 1
            if ((dobC.get(Calendar.MONTH) > today.get(Calendar.MONTH)) || (dobC.get(Calendar.MONTH) == today.get(Calendar.MONTH) && dobC.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {

                age--;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return age;
    }

    public static void rateUs(Context context){
        // The rated flag is saved before the store is launched, so it is set even if both intents
        // fail.
        AppUtils.saveDidRate(context);
        // The market: scheme is tried first. If no app handles it, ActivityNotFoundException
        // triggers the https fallback.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://apps.example=" + context.getPackageName())));
        }

    }

    /**
     * Marks the user as having rated by storing 5 under "rate_v". commit() writes synchronously,
     * so getDidRate reads it right away.
     */
    public static void saveDidRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "prefs245get", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_v", 5);
        editor.commit();
    }

    public static boolean getDidRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "prefs245get", Context.MODE_PRIVATE);
        // Absent preferences default to 0, so only a stored 5 counts as rated.
        int rate_v = prefs.getInt("rate_v", 0);

        return rate_v == 5;
    }

    /**
     * url is used as the package id in the market URI. Null or empty ids return without starting
     * anything.
     */
    public static void openMarketIntent(String url, Activity context){
        if(url == null){
            return;
        }
        if(url.length() == 0){
            return;
        }
        Uri uri = Uri.parse("market://details?id=" + url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://apps.example=" + url)));
        }


    }
    /**
     * Any failure, including a malformed URI or no activity to handle it, is swallowed silently.
     */
    public static void openUrlIntent(String url, BaseActivity context){
        try{
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch(Exception e){

        }
    }

    public static void openDevMarketIntent(String url, BaseActivity context){
        try{
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id="+url));

            final String appPackageName = "com.android.vending";
            // Pins the intent to the store app's package. If that package is missing, the catch
            // below reopens the same URL with no package set, so any browser can handle it.
            intent.setPackage(appPackageName);

            context.startActivity(intent);
        }catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id="+url)));
        }
    }

    public static Long getTSFromDateString(String date, String hour) {

        return getTSFromDateString(date, hour, null);
    }

    /**
     * Joins date and hour with a space before parsing, so with the default pattern the date must
     * be "yyyy-MM-dd" and the hour "HH:mm". Returns epoch milliseconds, or 0 on a parse failure.
     */
    public static Long getTSFromDateString(String date, String hour, String format) {

        Date dFirstDate;
        Long longFirstDate = 0L;

        try {
            // Without a format argument, "yyyy-MM-dd HH:mm" is used.
            dFirstDate  = new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm" : format).parse(date + " " + hour);
            longFirstDate = dFirstDate.getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return longFirstDate;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {

       // True only when the services check reports ConnectionResult.SUCCESS. Any other status,
       // such as missing or outdated services, gives false.
       return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)) == ConnectionResult.SUCCESS;
    }

    /**
     * Unlike hasInternet, this only checks that an active network exists, not that it reports
     * itself as connected.
     */
    public static boolean hasInternetConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Checks if the app is in DEBUG mode
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * Returns the SIM's country ISO code, or "" when there is no telephony service. The value can
     * also be empty when no SIM is present.
     */
    public static String getCountryCode(Context context){

        String countryCode = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            countryCode = telephonyManager.getSimCountryIso();
        }

        return countryCode;
    }

    /**
     * getIdentifier returns 0 for a name it cannot find, so -1 appears only when an exception is
     * thrown.
     */
    public static int getResourceId(Context context, String identifier, String type, String defpackage){
        try{
            return context.getResources().getIdentifier(identifier, type, defpackage);
        }catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    public static void updateStatusBarColor(String color_id, Activity context){// Color must be in hexadecimal fomat
        Window window = context.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The flag
        // set above lets the window draw the status bar's background so the new color shows.
        window.setStatusBarColor(Color.parseColor(color_id));
    }

    /**
     * Removes the "api/v1/auth/user/" prefix and every "/". For example, "api/v1/auth/user/42/"
     * gives "42". Null input throws inside the try, and the method returns "0".
     */
    public static String extractUseridFromString(String msg){

        String return_ = "0";

        try {
            return_ = msg.replace("api/v1/auth/user/","");
            return_ = return_.replace("/","");
        }

        catch (Exception e){

        }

        return return_;
    }

    /**
     * Writes value as a sign, its whole part and the nearest fraction whose denominator lies
     * between 2 and maxDenominator. The search starts from 0/1, whose error is the decimal part
     * itself.
     */
    public static String toFractionoLD(double value, int maxDenominator) {

        StringBuilder result = new StringBuilder();

        // If the decimal value is negative, add "-" sign and make value positive.
        if (value < 0) {
            result.append('-');
            value = -value;
        }

        // Get the integral part of the decimal number.
        long integralPart = (long) value;

        // If integral part is non-zero,
        if (integralPart != 0) {
            result.append(integralPart);
        }

        // Get the decimal part from the decimal.
        double decimalPart = value - integralPart;
        double decimalErrorMin = Math.abs(decimalPart);
        int bestFractionNumerator = 0;
        int bestFractionDenominator = 1;
        // The strict < keeps the smallest denominator on ties. For 2.33 with maxDenominator 8,
        // denominator 3 gives 1/3 with error about 0.003, no later denominator does better, and
        // the result is "2 1/3".
        for (int denominator = 2; denominator <= maxDenominator; denominator++) {
            int numerator = (int) Math.round(decimalPart * denominator);
            double decimalError = Math.abs(decimalPart - (double) numerator / denominator);
            if (decimalError < decimalErrorMin) {
                decimalErrorMin = decimalError;
                bestFractionNumerator = numerator;
                bestFractionDenominator = denominator;
            }
        }
        // A denominator of 1 means no fraction beat zero, so an exact whole number such as 3.0 is
        // written as "3", and 0.0 gives "".
        if(bestFractionDenominator > 1){
            result.append(' ');
            result.append(bestFractionNumerator);
            result.append('/');
            result.append(bestFractionDenominator);
        }
        return result.toString();

    }

    /**
     * Approximates the whole value as one improper fraction with a leading space. Values under
     * 0.25, including all negatives, are raised to 0.25 first.
     */
    public static String toFraction(double value, int maxDenominator) {

        if(value <0.25){
            value = 0.25;
        }

        StringBuilder result = new StringBuilder();

        // If the decimal value is negative, add "-" sign and make value positive.
        if (value < 0) {
            result.append('-');
            value = -value;
        }


        double decimalPart = value;
        double decimalErrorMin = Math.abs(decimalPart);
        int bestFractionNumerator = 0;
        int bestFractionDenominator = 1;
        // Same closest-fraction search as toFractionoLD, applied to the whole value. For 0.25 with
        // maxDenominator 4, denominator 3 first improves on the starting error of 0.25, then 4
        // gives exactly 1/4.
        for (int denominator = 2; denominator <= maxDenominator; denominator++) {
            int numerator = (int) Math.round(decimalPart * denominator);
            double decimalError = Math.abs(decimalPart - (double) numerator / denominator);
            if (decimalError < decimalErrorMin) {
                decimalErrorMin = decimalError;
                bestFractionNumerator = numerator;
                bestFractionDenominator = denominator;
            }
        }
        // With maxDenominator below 2 the loop never runs and the result is "". A whole value such
        // as 2 still gets a fraction: denominator 2 has zero error, giving " 4/2".
        if(bestFractionDenominator > 1){
            result.append(' ');
            // The numerator is recomputed from the full value, so 1.5 with maxDenominator 4 gives
            // " 3/2".
            result.append((int) Math.round(value * bestFractionDenominator));
            result.append('/');
            result.append(bestFractionDenominator);
        }
        return result.toString();

    }

}
