/*
 * Base fragment for screens that share a three-button top header. initTopTabs either hides the
 * header, when given -1, or wires the three buttons and colours the bar and label of tab 0, 1 or
 * 2. It reads rootView, so subclasses call it from onActivityCreated, after their view exists.
 * Each button does nothing when pressed from the fragment class it leads to. Otherwise it removes
 * the settings and leagues fragments by tag, and buttons 2 and 3 then add a fresh fragment of
 * their own type.
 */
package com.main.apps.aiapp.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.base.BaseFragment;

public class BaseTabsTopFragment extends BaseFragment {

    public void initTopTabs(int backgrdTab) {
        if ( backgrdTab==-1) {
            rootView.findViewById(R.id.header2).setVisibility(View.INVISIBLE);
            return;
        }

        rootView.findViewById(R.id.header_btn_1).setOnClickListener(view -> {
            // Button 1 only removes the settings and leagues fragments and adds nothing of its
            // own.
            if (this.getClass() != MainGamesFragment.class) {

                clearFragmentByTag("F_SETTINGS");
                clearFragmentByTag("F_LEAGUES");
            }
        });

        rootView.findViewById(R.id.header_btn_2).setOnClickListener(view -> {
            if (this.getClass() != AppLeaguesFragment.class) {
                clearFragmentByTag("F_SETTINGS");
                clearFragmentByTag("F_LEAGUES");

                // Clearing both tags first keeps at most one leagues or settings fragment in place
                // at a time.
                addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", GlobalSingleton.activity);
            }
        });

        rootView.findViewById(R.id.header_btn_3).setOnClickListener(view -> {
            if (this.getClass() != AppSettingsFragment.class) {
                clearFragmentByTag("F_SETTINGS");
                clearFragmentByTag("F_LEAGUES");

                AppSettingsFragment f = new AppSettingsFragment();
                // Opened from the header, settings shows the header itself with tab 2 highlighted,
                // rather than hiding it.
                f.displayHeader = true;

                addFragmentWithTag(f, "F_SETTINGS", GlobalSingleton.activity);
            }
        });

        View v_1, v_2, v_3;
        TextView t_1, t_2, t_3;
        v_1 = rootView.findViewById(R.id.v_1);
        v_2 = rootView.findViewById(R.id.v_2);
        v_3 = rootView.findViewById(R.id.v_3);
        t_1 = rootView.findViewById(R.id.t_1);
        t_2 = rootView.findViewById(R.id.t_2);
        t_3 = rootView.findViewById(R.id.t_3);

        // Any index other than 0, 1 or 2 leaves all three tabs in their layout colours.
        switch (backgrdTab) {
            case 0:
                v_1.setBackgroundColor(Color.parseColor("#00acea"));
                t_1.setTextColor(Color.parseColor("#00acea"));
                break;
            case 1:
                v_2.setBackgroundColor(Color.parseColor("#00acea"));
                t_2.setTextColor(Color.parseColor("#00acea"));
                break;
            case 2:
                v_3.setBackgroundColor(Color.parseColor("#00acea"));
                t_3.setTextColor(Color.parseColor("#00acea"));
                break;
        }
    }
}
