/*
 * Builds two-line rows for SettlementTickets: the amount formatted for the adapter's currency on
 * top, and the date with the ticket id below.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A row per settlement ticket: its date and amount. */
public class SettlementAdapter extends ArrayAdapter<SettlementTicket> {
    private final String currency;

    public SettlementAdapter(Context context, List<SettlementTicket> tickets, String currency) {
        // Names text1 so ArrayAdapter's own binding finds a TextView in the two-line layout;
        // getView then overwrites that text.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, tickets);
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        SettlementTicket ticket = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(CurrencyUtils.roundNumber(currency, ticket.getAmount()));
        ((TextView) row.findViewById(android.R.id.text2)).setText(ticket.getDate() + "  #" + ticket.getTicketId());
        return row;
    }
}
