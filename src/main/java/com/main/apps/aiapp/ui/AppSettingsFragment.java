/*
 * Settings screen with four groups of single-choice options: notifications, sort order, prediction
 * type and an ads choice. Each option is drawn as an image plus a label. Every group follows the
 * same cycle: its init method looks up the views, calls its refresh method to mark the stored
 * choice, and attaches one listener per option to both the image and the label. A tap saves the
 * choice and calls refresh again, which resets the whole group to unchecked before marking the
 * stored option. Notification, sort and prediction choices live in UserSettings through
 * SharedPrefsHandler, while the ads choice is a string stored under "npa" through GlobalSingleton.
 */
package com.main.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.events.AppSettingsChangeEvent;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.main.apps.sdk.helpers.NotificationHandler;
import com.main.apps.sdk.helpers.TTFaces;
import com.main.apps.sdk.singleton.GlobalSingleton;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends BaseTabsTopFragment {

    /**
     * These view fields are assigned in the init methods and must be set before the matching
     * refresh and unselect methods run, since those use them directly.
     */
    ImageView notif_on, notif_off;
    TextView txt_notif_on,txt_notif_off;

    ImageView sort_1, sort_2;
    TextView txt_sort_1,txt_sort_2;

    ImageView prediction_1,prediction_2,prediction_3,prediction_4;
    TextView txt_prediction_1,txt_prediction_2,txt_prediction_3,txt_prediction_4;

    ImageView add_on, add_off;
    TextView txt_add_on,txt_add_off;

    /**
     * Decides which of the two panes initInterface shows.
     */
    public boolean isSettings = false;
    /**
     * When true, the top header is shown with tab 2 highlighted; when false, the header is hidden.
     * The header's settings button sets it to true.
     */
    public boolean displayHeader=false;


    /**
     * The ads group stores "0" for the on option and "1" for the off option; refreshCheckAds
     * treats any value other than "0" as off.
     */
    private void initAds() {
        add_on = rootView.findViewById(R.id.adds_on);
        add_off = rootView.findViewById(R.id.adds_off);

        txt_add_on = rootView.findViewById(R.id.txt_adds_on);
        txt_add_off = rootView.findViewById(R.id.txt_adds_off);

        refreshCheckAds();

        View.OnClickListener op1 = view -> {
            // Stored through the singleton's activity rather than this fragment's, under the "npa"
            // key.
            GlobalSingleton.setStringPersistant("0","npa",GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };
        add_on.setOnClickListener(op1);
        txt_add_on.setOnClickListener(op1);

        View.OnClickListener op2 =  view -> {
            GlobalSingleton.setStringPersistant("1","npa",GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };
        add_off.setOnClickListener(op2);
        txt_add_off.setOnClickListener(op2);


    }

    /**
     * Only the pane visibility depends on isSettings. All four groups are initialised in either
     * case, so the layout has to contain every view id they look up.
     */
    private void initInterface() {
        View pane_1 = rootView.findViewById(R.id.parent_settings);
        View pane_2 = rootView.findViewById(R.id.parent_customise);

        // With isSettings false, the customise pane is shown and the settings pane hidden; with
        // true, the reverse.
        if ( !isSettings ) {
            pane_1.setVisibility(View.GONE);
            pane_2.setVisibility(View.VISIBLE);
        }
        else {
            pane_1.setVisibility(View.VISIBLE);
            pane_2.setVisibility(View.GONE);
        }

        initSort();
        initPredictionDisplay();
        initNotifications();
        initAds();

    }

    private void initNotifications() {

        notif_on = rootView.findViewById(R.id.notif_on);
        notif_off = rootView.findViewById(R.id.notif_off);

        txt_notif_on = rootView.findViewById(R.id.txt_notif_on);
        txt_notif_off = rootView.findViewById(R.id.txt_notif_off);

        refreshCheckNotif();

        // Reads the whole settings object, changes only notif_status and saves it all back as
        // JSON, so the other stored choices are kept. The setting is saved first, then
        // NotificationHandler is updated locally and remotely, and only then is the group redrawn
        // from storage.
        View.OnClickListener op1 = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.notif_status=UserSettings.ON;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            NotificationHandler.setNotificationsEnabled(true);
            NotificationHandler.refreshNotificationsRemote(true);
            refreshCheckNotif();
        };
        notif_on.setOnClickListener(op1);
        txt_notif_on.setOnClickListener(op1);

        View.OnClickListener op2 =  view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.notif_status=UserSettings.OFF;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            NotificationHandler.setNotificationsEnabled(false);
            NotificationHandler.refreshNotificationsRemote(false);
            refreshCheckNotif();
        };
        notif_off.setOnClickListener(op2);
        txt_notif_off.setOnClickListener(op2);

    }

    private void initPredictionDisplay() {

        prediction_1 = rootView.findViewById(R.id.prediction_1);
        prediction_2 = rootView.findViewById(R.id.prediction_2);
        prediction_3 = rootView.findViewById(R.id.prediction_3);
        prediction_4 = rootView.findViewById(R.id.prediction_4);



        txt_prediction_1 = rootView.findViewById(R.id.txt_prediction_1);
        txt_prediction_2 = rootView.findViewById(R.id.txt_prediction_2);
        txt_prediction_3 = rootView.findViewById(R.id.txt_prediction_3);
        txt_prediction_4 = rootView.findViewById(R.id.txt_prediction_4);

        refreshCheckPrediction();

        // Each of the four listeners stores a single prediction constant, using the same read,
        // modify and save pattern that keeps the other settings intact.
        View.OnClickListener op1 = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option=UserSettings.PREDICTION_1_X_2;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_1.setOnClickListener(op1);
        txt_prediction_1.setOnClickListener(op1);

        View.OnClickListener op2 =  view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option=UserSettings.PREDICTION_1X_X2_12;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_2.setOnClickListener(op2);
        txt_prediction_2.setOnClickListener(op2);

        View.OnClickListener op3 =  view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option=UserSettings.PREDICTION_GG_NGG;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_3.setOnClickListener(op3);
        txt_prediction_3.setOnClickListener(op3);

        View.OnClickListener op4 =  view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option=UserSettings.PREDICTION_O25_U25;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_4.setOnClickListener(op4);
        txt_prediction_4.setOnClickListener(op4);


    }

    private void initSort() {

        sort_1 = rootView.findViewById(R.id.sort_1);
        sort_2 = rootView.findViewById(R.id.sort_2);

        txt_sort_1 = rootView.findViewById(R.id.txt_sort_1);
        txt_sort_2 = rootView.findViewById(R.id.txt_sort_2);

        refreshCheckSort();

        // The first option stores SORT_LEAGUE_NAMES; the second stores SORT_GAMES_TIME.
        View.OnClickListener op1 = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.sort_option=UserSettings.SORT_LEAGUE_NAMES;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_1.setOnClickListener(op1);
        txt_sort_1.setOnClickListener(op1);

        View.OnClickListener op2 =  view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.sort_option=UserSettings.SORT_GAMES_TIME;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_2.setOnClickListener(op2);
        txt_sort_2.setOnClickListener(op2);

    }

    /**
     * Compared with "0" ignoring case: only that value checks the on option, and any other string
     * checks off.
     */
    private void refreshCheckAds() {
        String adds = GlobalSingleton.getStringPersistant("npa",GlobalSingleton.getInstance().getActivity());
      unselectaAdsSettings();

        if (adds.equalsIgnoreCase("0")) {
            add_on.setImageResource(R.drawable.checkbox_on);
            txt_add_on.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }
        else {
            add_off.setImageResource(R.drawable.checkbox_on);
            txt_add_off.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }


    }

    /**
     * Any notif_status other than ON, including OFF, checks the off option, so one of the two is
     * always marked.
     */
    private void refreshCheckNotif() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());

        unselectNotifSettings();

        if ( settings.notif_status==UserSettings.ON) {
            notif_on.setImageResource(R.drawable.checkbox_on);
            txt_notif_on.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }
        else {
            notif_off.setImageResource(R.drawable.checkbox_on);
            txt_notif_off.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }


    }

    private void refreshCheckPrediction() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());

        unselectPredictionOptions();

        // A stored prediction_option that matches none of the four constants leaves every option
        // unchecked after the reset above.
        switch (settings.prediction_option) {
            case UserSettings.PREDICTION_1_X_2:
                prediction_1.setImageResource(R.drawable.checkbox_on);
                txt_prediction_1.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_1X_X2_12:
                prediction_2.setImageResource(R.drawable.checkbox_on);
                txt_prediction_2.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_GG_NGG:
                prediction_3.setImageResource(R.drawable.checkbox_on);
                txt_prediction_3.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_O25_U25:
                prediction_4.setImageResource(R.drawable.checkbox_on);
                txt_prediction_4.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
                break;
        }


    }

    /**
     * Any sort_option other than SORT_LEAGUE_NAMES checks the second option. For example,
     * SORT_GAMES_TIME marks sort_2.
     */
    private void refreshCheckSort() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectSortOptions();
        if ( settings.sort_option==UserSettings.SORT_LEAGUE_NAMES) {
            sort_1.setImageResource(R.drawable.checkbox_on);
            txt_sort_1.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }
        else {
            sort_2.setImageResource(R.drawable.checkbox_on);
             txt_sort_2.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton-Black.ttf"));
        }


    }

    /**
     * The refresh methods rely on this full reset so that only the stored option ends up with the
     * checked image and the black font. The other unselect methods do the same for their groups.
     */
    private void unselectNotifSettings() {
        notif_off.setImageResource(R.drawable.check_off);
        notif_on.setImageResource(R.drawable.check_off);
        txt_notif_off.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        txt_notif_on.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
    }

    private void unselectPredictionOptions() {

        prediction_1.setImageResource(R.drawable.check_off);
        txt_prediction_1.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        prediction_2.setImageResource(R.drawable.check_off);
        txt_prediction_2.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        prediction_3.setImageResource(R.drawable.check_off);
        txt_prediction_3.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        prediction_4.setImageResource(R.drawable.check_off);
        txt_prediction_4.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));

    }
    private void unselectSortOptions() {
        sort_1.setImageResource(R.drawable.check_off);
        sort_2.setImageResource(R.drawable.check_off);
        txt_sort_1.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        txt_sort_2.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
    }

    private void unselectaAdsSettings() {
        add_on.setImageResource(R.drawable.check_off);
        add_off.setImageResource(R.drawable.check_off);
        txt_add_on.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        txt_add_off.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initInterface uses rootView, which onCreateView sets before this callback runs.
        initInterface();
        // Passing -1 hides the header entirely; 2 highlights the settings tab.
        initTopTabs( displayHeader ? 2:-1 );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept so the init and refresh methods can look up views after inflation.
        return (rootView = inflater.inflate(R.layout.fragment_settings, container, false));
    }

    @Override
    public void onDestroy() {
        // Posted on destroy, so subscribers are told that settings may have changed while this
        // screen was open.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        super.onDestroy();
    }




}
