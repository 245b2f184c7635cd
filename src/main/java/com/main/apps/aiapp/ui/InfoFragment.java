/*
 * Shows the odds glossary from the nomenclature: each odds_info_general entry becomes a row with
 * title and explanation, and a header cell with the group name goes before the first entry and
 * wherever the group changes. onCreateView inflates the layout into rootView and onActivityCreated
 * fills it, so rows are built once the view exists.
 */
package com.main.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteTicketPrediction;
import com.main.apps.aiapp.storage.nomenclator.NomContainer;
import com.main.apps.aiapp.storage.nomenclator.NomInfoContainer;
import com.main.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class InfoFragment extends BaseFragment {

    public String hash;


    public ArrayList<RemoteTicketPrediction> games;


    private void initInterface(){
        LinearLayout parent_content = rootView.findViewById(R.id.parent_content);
        NomContainer nomenclator = NomenclatorHandler.loadNomenclatoare(getBaseActivity());



        // Entries of one group must be adjacent: groups "A", "A", "B" yield header A, two rows,
        // header B, one row, while "A", "B", "A" repeats header A.
        for (int i = 0; i < nomenclator.odds_info_general.length; i++) {
            View cell = null;
            NomInfoContainer curent_item = nomenclator.odds_info_general[i];
            if(i!=0){
                NomInfoContainer prev_item = nomenclator.odds_info_general[i-1];
                // Group names compare ignoring case, so "Goals" and "goals" share one header.
                if(!curent_item.group.equalsIgnoreCase(prev_item.group)){
                    cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
                    TextView txt_1 = cell.findViewById(R.id.txt_1);
                    txt_1.setText(curent_item.group);
                    parent_content.addView(cell);
                }
            }else{
                cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
                TextView txt_1 = cell.findViewById(R.id.txt_1);
                txt_1.setText(curent_item.group);
                parent_content.addView(cell);
            }

            cell = View.inflate(getActivity(), R.layout.cell_odd_info, null);
            TextView txt_1 = cell.findViewById(R.id.txt_1);
            TextView txt_2 = cell.findViewById(R.id.txt_2);
            txt_1.setText(curent_item.title);
            txt_2.setText(curent_item.explanation);
            parent_content.addView(cell);
        }

        // Two more header cells are appended after all rows, with no text set on them.
        View cell = null;
        cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
        parent_content.addView(cell);

        cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
        parent_content.addView(cell);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        return rootView;
    }



}
