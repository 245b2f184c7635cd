/*
 * Renders a list of leagues under group headers, each row with a tappable favourite mark whose
 * state is saved as user settings. A header appears only when a row's group string differs,
 * ignoring case, from the previous row's, so the list must arrive sorted by group. A league counts
 * as favourite if the user marked it, or if the server flags it with league_favorite == 1 and the
 * user has never touched it.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteLeague;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.backup.UserSettings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteLeagueAdapter extends ArrayAdapter<RemoteLeague> {

    /**
     * Settings are loaded once here; later loadUserSettings calls reuse the same object.
     */
    public RemoteLeagueAdapter(Context context, int viewResourceId, int textViewResourceId, List<RemoteLeague> objects) {
        super(context, viewResourceId, textViewResourceId, objects);
        loadUserSettings();
    }

    private void fillCountry(View v, int position) {
        // latar belakang grup
        View parentGroup = v.findViewById(R.id.parent_group);
        TextView textGroup = v.findViewById(R.id.text_group);
        ImageView imgGroup = v.findViewById(R.id.img_group);


        RemoteLeague item = getItem(position);

        //parent group

        if (position == 0) {
            parentGroup.setVisibility(View.VISIBLE);
        } else if (!getItem(position - 1).getGroupStr().equalsIgnoreCase(item.getGroupStr())) {
            parentGroup.setVisibility(View.VISIBLE);
        } else {
            parentGroup.setVisibility(View.GONE);
        }

        // if group image url is null, hide the image view
        if (item.getGroupImageUrl() == null) {
            imgGroup.setVisibility(View.GONE);
        } else {
            imgGroup.setVisibility(View.VISIBLE);

            if (item.getGroupImageUrl() != null) {
                if (item.getGroupImageUrl().length() > 0) {
                    Picasso.get().load(item.getGroupImageUrl()).transform(new PicassoCircleTransformation()).into(imgGroup);
                } else {
                    imgGroup.setImageBitmap(null);
                }
            } else {
                imgGroup.setImageBitmap(null);
            }
        }

        textGroup.setText(item.getGroupStr().toUpperCase());
    }

    private void fillLeagueName(View v, int position) {
        RemoteLeague item = getItem(position);
        TextView view = v.findViewById(R.id.txt_league);
        view.setText(item.league_name);
    }


    /**
     * Shared by all rows and changed in place by clicks, so every row reads the same favourite
     * state.
     */
    UserSettings settings;


    private void handleFavourite(View convertView, int position) {

        final RemoteLeague item = getItem(position);
        ImageView v = convertView.findViewById(R.id.img_check);

        loadUserSettings();


        refreshFavorite(convertView, item, v);

        // If the league is not explicitly favourite but shows as checked through the server flag
        // and an untouched state, a tap unfavourites it; otherwise a tap favourites it. An
        // explicit favourite is always unfavourited. touchLeague then records the tap so the
        // server flag no longer applies. Long.parseLong throws NumberFormatException for a
        // non-numeric league_id.
        v.setOnClickListener(v1 -> {

            if (!settings.isFavorite(Long.parseLong(item.league_id))) {
                if (item.league_favorite == 1 && !settings.isTouched(Long.parseLong(item.league_id))) {
                    settings.setUnfavorite(Long.parseLong(item.league_id));
                } else {
                    settings.setFavorite(Long.parseLong(item.league_id));
                }
            } else
                settings.setUnfavorite(Long.parseLong(item.league_id));

            settings.touchLeague(Long.parseLong(item.league_id));
            // Settings are saved as JSON on every tap, and notifyDataSetChanged redraws all rows
            // with the new marks.
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getContext());

            //trigger view reload
            notifyDataSetChanged();
        });
    }

    private void loadUserSettings() {
        if (settings == null)
            settings = SharedPrefsHandler.getUserSettings(getContext());
    }

    private void refreshFavorite(View convertView, final RemoteLeague item, ImageView v) {
        // Uses the same favourite rule as the click handler, so the mark always matches what a tap
        // would reverse.
        if (settings.isFavorite(Long.parseLong(item.league_id)) || (item.league_favorite == 1 && !settings.isTouched(Long.parseLong(item.league_id)))) {
            v.setImageResource(R.drawable.checked);
        } else {
            v.setImageResource(R.drawable.unchecked);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are rebound fully below, including header visibility and the click
            // listener, so no state from a previous row remains.
            convertView = View.inflate(getContext(), R.layout.cell_remote_league, null);
        }

        fillCountry(convertView, position);
        fillLeagueName(convertView, position);
        handleFavourite(convertView, position);

        return convertView;
    }
}
