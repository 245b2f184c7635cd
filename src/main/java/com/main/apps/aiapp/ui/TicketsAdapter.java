/*
 * Binds tickets to rows showing a number, the first game's date, the total odd and an HTML
 * tagline. The odd is highlighted when win is "1". Pressing the delete button only notifies the
 * registered listener; the listener decides whether to call delete, which removes the ticket and
 * refreshes the list.
 */
package com.main.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.main.apps.aiapp.R;
import com.main.apps.aiapp.storage.RemoteTicket;

import java.util.List;

public class TicketsAdapter extends ArrayAdapter<RemoteTicket> {
    public interface onTicketDeleteListener{
        void onDeleteTicketTrigger(final RemoteTicket ticket);
    }

    /**
     * ArrayAdapter.remove drops the first element equal to ticket, and notifyDataSetChanged
     * renumbers the remaining rows.
     */
    public void delete(RemoteTicket ticket){
        this.remove(ticket);
        this.notifyDataSetChanged();
    }

    public TicketsAdapter(Context context, int resource, List<RemoteTicket> objects) {
        super(context, resource, objects);
    }
    /**
     * Must be set before any delete button is pressed, because the click handler calls it without
     * a null check.
     */
    onTicketDeleteListener listener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_tickets, null);
        }
        TextView title = convertView.findViewById(R.id.title);
        TextView btn_delete = convertView.findViewById(R.id.btn_delete);
        TextView total_odd = convertView.findViewById(R.id.total_odd);
        TextView content = convertView.findViewById(R.id.content);

        final RemoteTicket item = getItem(position);
        // Numbers count down from the top: with 3 tickets, the rows read #3, #2 and #1. The date
        // comes from the first game in the array.
        title.setText("Ticket #" + (getCount()-position) + " " + item.games[0].match.match_date);
        total_odd.setText(item.getOdd());
        content.setText(Html.fromHtml(item.getTagline()));
        // Only a win value of "1", compared ignoring case, gets the highlight colour; null or any
        // other value gives black.
        if(item.win!=null) {
            if (item.win.equalsIgnoreCase("1")) {
                total_odd.setTextColor(Color.parseColor("#e81d62"));
            } else {
                total_odd.setTextColor(Color.parseColor("#000000"));
            }
        }else{
            total_odd.setTextColor(Color.parseColor("#000000"));
        }
        // The listener is reattached on every bind, capturing this position's item, so a recycled
        // row reports the ticket it now shows.
        btn_delete.setOnClickListener(v->{
            listener.onDeleteTicketTrigger(item);
        });


        return convertView;
    }

    public void setDeleteListener(onTicketDeleteListener listener) {
        this.listener = listener;
    }
}
