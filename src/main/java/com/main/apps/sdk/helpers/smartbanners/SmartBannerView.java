/*
 * Builds the bottom-bar banner cell from banner data. getSettingsRandomBasedOnPercent adjusts each
 * entry's percent weight and makes a weighted random pick. buildBannerWithSettings renders that
 * pick as a hidden bar, a local or remote image with a click action, or an AdMob banner. Click
 * actions and the pick share preferences with RateWrapper: clicked packages are remembered under
 * "key_" plus the package name, and the rating flag and counter decide whether rate entries can be
 * picked. Weights are written back into the entries of data.content, so the data object keeps
 * those changes after a pick.
 */
package com.main.apps.sdk.helpers.smartbanners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.main.apps.aiapp.R;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.ratehandler.RateDialog;
import com.main.apps.sdk.helpers.ratehandler.RateDialogChoices;
import com.main.apps.sdk.helpers.ratehandler.RateWrapper;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.main.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.storage.RateRefreshClickEvent;
import com.main.apps.sdk.ui.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SmartBannerView {

    private ViewGroup view;

    private ImageView imgView;
    private TextView debugTxt;
    private SmartBannerData data;
    private SmartBannerItemSettings random_settings;

    /**
     * Set to true only for the img type; hidden and admob picks leave it false.
     */
    public boolean visible = false;

    private SmartBannerView()
    {

    }

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    public SmartBannerData getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    /**
     * Returns null only for null data. When the pick is null, the cell is returned without
     * touching bottomBar. Otherwise bottomBar is cleared and shown, then either hidden and left
     * empty for the hidden type, or given the inflated cell with padding for other types. An img
     * entry whose content starts with neither prefix gets no image and no click action.
     */
    public static SmartBannerView buildBannerWithSettings(BaseActivity ctx, SmartBannerData data, RelativeLayout bottomBar) {

        if (data == null) return null;

        SmartBannerView view = new SmartBannerView();

        view.data = data;
        view.view = (ViewGroup)View.inflate(ctx, R.layout.z_sy_cell_smart_banner, null);
        view.imgView = view.view.findViewById(R.id.img);
        view.debugTxt = view.view.findViewById(R.id.txt);

        setbannerDebugInfo(view,data);

        // Get settings for content, depend on percent
        SmartBannerItemSettings settings = getSettingsRandomBasedOnPercent(ctx,data);
        view.random_settings = settings;

        if (settings == null) return view;

        // Clearing first drops any cell from an earlier build before the new one is added.
        bottomBar.removeAllViews();
        bottomBar.setVisibility(View.VISIBLE);

        if (settings.type.equalsIgnoreCase("hidden")) { // Type content Hidden

            // Скрываем полностью баннер системный
            bottomBar.setVisibility(View.GONE);
            return view;
        }
        else if (settings.type.equalsIgnoreCase("img")) { // Type content Image

            view.visible = true;

            if (settings.content.startsWith("image_local")) //Local image "image_local=img_2400x100_explorer_free__9"
            {
                // Any exception from the resource lookup or setImageResource is ignored, and the
                // click action is attached either way.
                int resId = 0;
                try {
                    resId = AppUtils.getResourceId(ctx, settings.content.replace("image_local=", ""), "drawable", ctx.getPackageName());
                    view.imgView.setImageResource(resId);
                }
                catch (Exception ignored){}

                setActionsToBanner(view.view, settings, ctx);
            }
            else if (settings.content.startsWith("image_url")) //Image from web
            {
                Picasso.get().load(settings.content.replace("image_url=", "")).into(view.imgView);

                setActionsToBanner(view.view, settings, ctx);
            }
        }
        else if (settings.type.equalsIgnoreCase("admob")) { // Admob
            // AdMob is loaded only when the current provider is none of the three excluded
            // providers; otherwise the cell is still added, but without an ad.
            if (
                    GlobalSingleton.getCurrentAdsProvider(ctx) != GlobalSingleton.PROVIDER_APPLOVIN &&
                    GlobalSingleton.getCurrentAdsProvider(ctx) != GlobalSingleton.PROVIDER_APPLOVIN_MAX &&
                    GlobalSingleton.getCurrentAdsProvider(ctx) != GlobalSingleton.PROVIDER_REDACTED_UNUSED
                    )
            {

                AdView adView = new AdView(ctx);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constants.getBanner());

                ViewGroup adContainer = view.view.findViewById(R.id.ad_banner_cell);

                adContainer.removeAllViews();
                adContainer.addView(adView);

                Bundle extras = new Bundle();
                // The npa network extra passed to the AdMob adapter is read from persisted storage
                // and falls back to "1".
                extras.putString("npa", GlobalSingleton.getStringPersistant("npa", ctx, "1"));

                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.loadAd(request);

            }
        }

        bottomBar.addView(view.view);

        // Add margins to banner cell
        setMarginsToBanner(view, ctx);

        return view;
    }

    /**
     * Reads the flag that markClickedBannerPackage writes under "key_" plus the package name, and
     * returns false if the package was never clicked.
     */
    private static boolean didClickPackage(String packageName, Context ctx)
    {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("key_"+packageName,false);
    }

    /**
     * Returns the share of apps counted as installed, rounded to a whole percent: 1 of 3 gives
     * 33.33, so 33. An empty array gives 0/0, which is NaN, and Math.round turns that into 0.
     */
    private static int get_percent_installed_apps(String[] apps,BaseActivity ctx)
    {
        int installed = 0;
        int size = apps.length;

        for(String app : apps)
        {
            if (isPackageInstalled(app,ctx)) installed++;
        }

        return Math.round(((float)installed/size)*100f);
    }

    private static boolean isPackageInstalled(String packagename, Context context) {

        // Only the current app's own package counts as installed
        if (packagename.equalsIgnoreCase(context.getPackageName())) return true;

        return false;
    }

    private static void markClickedBannerPackage(String packageName, Context ctx)
    {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        prefs.edit().putBoolean("key_"+packageName,true).apply();
    }

    /**
     * Attaches one click listener chosen by the action prefix, and an action matching none of them
     * leaves the view without a listener. Both dev= and market= record a click before opening the
     * store, and that record later lowers the entry's weight to 3.
     */
    public static void setActionsToBanner(View view, SmartBannerItemSettings settings, BaseActivity ctx)
    {
        if (settings.action.equalsIgnoreCase("app=sofa"))
        {
            view.setOnClickListener(v -> ctx.showToast("sofa"));
        }
        else if (settings.action.startsWith("dev="))
        {
            view.setOnClickListener(v -> {
                ctx.showToast("dev");

                // Uses apps[0] as the key, so a dev= entry needs a non-empty apps array.
                markClickedBannerPackage(settings.apps[0],ctx);

                String googleplay = settings.action.replaceAll("dev=","");
                AppUtils.openDevMarketIntent(googleplay,ctx);
            });
        }
        else if (settings.action.equalsIgnoreCase("app=rate"))
        {
            view.setOnClickListener(view1 -> {

                new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {
                    @Override
                    public void onCancel(int currentRating) {

                        // Unlike RateWrapper.showRate, a dismissal here sets the counter to -10,
                        // so more opens pass before it returns to 0.
                        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -10).apply();

                        EventBus.getDefault().post(new RateRefreshClickEvent());

                    }

                    @Override
                    public void onSubmit(int currentRating) {

                        if (currentRating > 3) {

                            ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();

                            AppUtils.rateUs(ctx);

                        } else {
                            new RateDialogChoices(ctx).setListeners(currentChoice -> {

                                Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();

                                ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -15).apply();

                            }).show();
                        }

                        EventBus.getDefault().post(new RateRefreshClickEvent());

                    }

                }).show();

            });
        }
        else if (settings.action.startsWith("url="))
        {
            view.setOnClickListener(v -> {
                ctx.showToast("url");

                String uri = settings.action.replaceAll("url=","");
                AppUtils.openUrlIntent(uri,ctx);
            });
        }
        else if (settings.action.startsWith("market="))
        {
            view.setOnClickListener(v -> {

                // replaceAll treats "market=" as a regular expression, which here matches only the
                // literal text.
                markClickedBannerPackage(settings.action.replaceAll("market=",""),ctx);

                ctx.showToast("market");

                String packagename = settings.action.replaceAll("market=","");
                AppUtils.openMarketIntent(packagename,ctx);
            });
        }
    }

    /**
     * Converts the data's dp margins to pixels, truncates them to int and applies them as padding
     * on the parent_banner layout, not as layout margins.
     */
    private static void setMarginsToBanner(SmartBannerView view, BaseActivity ctx)
    {
        RelativeLayout parentBanner = view.view.findViewById(R.id.parent_banner);
        parentBanner.setPadding((int)AppUtils.convertDpToPixel(view.data.margin_left,ctx),
                (int)AppUtils.convertDpToPixel(view.data.margin_top,ctx),
                (int)AppUtils.convertDpToPixel(view.data.margin_right,ctx),
                (int)AppUtils.convertDpToPixel(view.data.margin_bottom,ctx));
    }

    private static void setbannerDebugInfo(SmartBannerView view, SmartBannerData data) {
    }

    /**
     * Runs three passes that set percent on the entries of data.content in place, then makes the
     * weighted pick; either the rated flag or a negative rate counter counts as rated. If every
     * weight ends at 0, it returns a new hidden entry with percent 100, which
     * buildBannerWithSettings turns into a gone bottom bar.
     */
    public static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity ctx,SmartBannerData data)
    {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        boolean reallyRated = prefs.getBoolean(Constants.KEY_RATE, false);
        if (RateWrapper.getRateCounter(ctx) < 0) reallyRated = true;

        // Основные проверки и первоначальные условия

        for (SmartBannerItemSettings e : data.content) {

                    if (e.action != null) {

                        // На самого себя
                        if (e.action.startsWith("market=")) {

                            // Entries promoting this fixed package name are dropped by setting
                            // their weight to 0.
                            if ("com.azazasport.ai1".equalsIgnoreCase(e.action.replaceAll("market=", ""))) {
                                e.percent = 0;
                            }
                        }

                        if (e.action.startsWith("dev=")) {
                            for (String packagename : e.apps) {
                                if ("com.azazasport.ai1".equalsIgnoreCase(packagename)) {
                                    e.percent = 0;
                                }
                            }
                        }
                    }

                    // Если выключена опция на локации - сразу отключаем Admob
                    if (e.type.equalsIgnoreCase("admob") && GlobalSingleton.banner_ads_disabled) e.percent = 0;

                    // huawei disabled and mobile not google, only huawei, then disable AdMob on smart banner
                    if (e.type.equalsIgnoreCase("admob") && GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(ctx))
                    {
                        e.percent = 0;
                    }
        }

        // An app=rate entry gets weight 0 once the user counts as rated.
        for (SmartBannerItemSettings e : data.content) {
            // Hide rate, if rated real
            if (reallyRated) if (e.action != null) if (e.action.equalsIgnoreCase("app=rate")) e.percent = 0;

        }


        for (SmartBannerItemSettings e : data.content) {

                    if (e.action != null) {

                        if (e.action.startsWith("market=")) {

                            String packagename = e.action.replaceAll("market=","");

                            // Installed packages are dropped, while a package that is not
                            // installed but was already clicked keeps a small weight of 3.
                            if (isPackageInstalled(packagename,ctx)) {
                                e.percent = 0;
                            }
                            else {

                                if (didClickPackage(packagename,ctx)) {
                                    e.percent = 3;
                                }
                            }
                        }
                        if (e.action.startsWith("dev=")) {

                            // The entry is dropped when the installed share exceeds percent_apps,
                            // but a click on apps[0] below resets the weight to 3, so a clicked
                            // dev= entry stays pickable.
                            if (e.percent_apps < get_percent_installed_apps(e.apps,ctx)) {
                                e.percent = 0;
                            }

                            if (didClickPackage(e.apps[0],ctx)) {
                                e.percent = 3;
                            }
                        }
                    }
        }

        // Sum of all remaining percents
        int totalPercent = 0;
        for (SmartBannerItemSettings setting: data.content) totalPercent = totalPercent + setting.percent;

        // Skip and hide, because zero percent
        if (totalPercent == 0) {
            SmartBannerItemSettings settings = new SmartBannerItemSettings();
            settings.action = "hidden";
            settings.content = "hidden";
            settings.percent = 100;
            settings.type = "hidden";
            return settings;
        }

        // Weighted random pick over the percents
        Random random = new Random();
        // nextInt needs a positive bound, which the zero check above gives for non-negative
        // weights; the draw lies in 0 to totalPercent - 1.
        int randomIndex = random.nextInt(totalPercent);

        // Найти индекс баннера, на кот. выпал рандом
        int indexFound = 0;
        int accumulate_percents = 0;

        // Picks the first entry whose running sum exceeds the draw. With weights 50, 0, 30 (total
        // 80), a draw of 10 picks index 0 and a draw of 60 picks index 2. A zero-weight entry
        // never raises the sum, so it cannot be picked.
        for (int idx = 0; idx < data.content.size(); idx++)
        {
            SmartBannerItemSettings settings = data.content.get(idx);
            accumulate_percents = accumulate_percents + settings.percent;

            if (accumulate_percents > randomIndex)
            {
                indexFound = idx;
                break;
            }
        }

        // Получаем данные по рандомному баннеру
        return data.content.get(indexFound);
    }
}
