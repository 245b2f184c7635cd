/*
 * Shows data as a checkable list with optional group headers, a select-all toggle and, when
 * favourites are given, a favourites toggle. Each click flips checked flags on the shared items
 * themselves, then refresh redraws the rows and recomputes both toggle icons. data, favorites,
 * showHeaders and listeners are public fields to set before the view is created, since
 * onActivityCreated and onDestroy read data and listeners without null checks. When the fragment
 * is destroyed, it reports the whole list and the checked values to listeners.
 */
package com.main.apps.aiapp.ui.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.CheckContainer;
import com.main.apps.aiapp.storage.RemoteLeague;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * Multi-select list over data. The items' own checked flags hold the selection, so a list passed
 * again keeps its picks. The listener is told when the screen goes away.
 */
public class SelectCheckFragment extends BaseFragment {

    public interface SelectCheckListener {
        /**
         * checkedItems is the whole list with each item's checked flag; returnVal holds the values
         * of the checked items, in list order.
         */
        void onItemsChecked(ArrayList<? extends CheckContainer> checkedItems, String[] returnVal);
    }

    /**
     * League ids, compared with each RemoteLeague's league_id parsed as a long.
     */
    public long[] favorites;
    public ArrayList<? extends CheckContainer> data;
    public boolean showHeaders;
    public SelectCheckListener listeners;

    ImageView img_check_all, img_favs;
    ArrayAdapter<CheckContainer> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        img_check_all = rootView.findViewById(R.id.img_check_all);
        img_favs = rootView.findViewById(R.id.img_favs);

        // The adapter holds a new list over the same items, so flags set through data show in the
        // rows.
        adapter = new ArrayAdapter<CheckContainer>(getActivity(), R.layout.cell_select, new ArrayList<>(data)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; every part of the row is set again below, so a reused row
                // shows no old state.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.cell_select, null);
                }
                CheckContainer item = getItem(position);

                // A group header is drawn on the first item of each group.
                TextView header = convertView.findViewById(R.id.title);
                // Groups are compared ignoring case; for example, groups A, a, B give headers on
                // rows 0 and 2 only. With showHeaders on, getGroup must give a non-null value for
                // each item after the first.
                if (showHeaders && (position == 0 || !getItem(position - 1).getGroup().equalsIgnoreCase(item.getGroup()))) {
                    header.setVisibility(View.VISIBLE);
                    header.setText(item.getGroup());
                } else {
                    header.setVisibility(View.GONE);
                }

                ((TextView) convertView.findViewById(R.id.txt_check)).setText(item.getText());
                ((ImageView) convertView.findViewById(R.id.checkbox)).setImageResource(item.isChecked() ? R.drawable.checked : R.drawable.unchecked);
                // The listener is set again on each bind, so it flips the item now shown in this
                // reused row.
                convertView.findViewById(R.id.cell).setOnClickListener(v -> {
                    item.setChecked(!item.isChecked());
                    refresh();
                });
                return convertView;
            }
        };
        ((ListView) rootView.findViewById(R.id.list)).setAdapter(adapter);

        rootView.findViewById(R.id.parent_select_all).setOnClickListener(v -> {
            // If all items are checked all are cleared, otherwise all become checked; an empty
            // list counts as all checked, so the toggle then changes nothing.
            boolean all = allChecked();
            for (CheckContainer item : data)
                item.setChecked(!all);
            refresh();
        });

        // The favourites toggle is made visible only for a non-empty favorites array.
        if (favorites != null && favorites.length > 0) {
            View parent_favs = rootView.findViewById(R.id.parent_select_favs);
            parent_favs.setVisibility(View.VISIBLE);
            // Picks exactly the favourite leagues, or clears the list when they already are the pick.
            parent_favs.setOnClickListener(v -> {
                // Example: favorites {5}, leagues 5 and 7 with only 7 checked: the pick is not
                // exactly the favourites, so 5 becomes checked and 7 cleared; a second click
                // clears both.
                boolean favs = favoritesChecked();
                for (CheckContainer item : data)
                    item.setChecked(!favs && isFavorite(item));
                refresh();
            });
        }

        rootView.findViewById(R.id.close_btn).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        // The first refresh sets the toggle icons for the picks the items already carry.
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        img_check_all.setImageResource(allChecked() ? R.drawable.checked : R.drawable.unchecked);
        if (favorites != null && favorites.length > 0)
            img_favs.setImageResource(favoritesChecked() ? R.drawable.checked : R.drawable.unchecked);
    }

    private boolean allChecked() {
        for (CheckContainer item : data)
            if (!item.isChecked())
                return false;
        return true;
    }

    /**
     * True only when the checked items are exactly the favourites: each favourite checked and each
     * other item unchecked.
     */
    private boolean favoritesChecked() {
        for (CheckContainer item : data)
            if (item.isChecked() != isFavorite(item))
                return false;
        return true;
    }

    private boolean isFavorite(CheckContainer item) {
        // Only RemoteLeague items can be favourites, and their league_id must parse as a long.
        if (!(item instanceof RemoteLeague))
            return false;
        long id = Long.parseLong(((RemoteLeague) item).league_id);
        for (long f : favorites)
            if (f == id)
                return true;
        return false;
    }

    /**
     * Runs however the screen is closed: the close control, or back on the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Values are collected in data order, which gives returnVal its list order.
        ArrayList<String> values = new ArrayList<>();
        for (CheckContainer item : data)
            if (item.isChecked())
                values.add(item.getValue());
        listeners.onItemsChecked(data, values.toArray(new String[0]));
    }
}
