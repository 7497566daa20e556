/*
 * Shows queues as single-choice rows with the row at selectedIndex checked; changing the index
 * redraws every row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/** The queues to choose from, one checkable row each; the chosen one is checked. */
public class QueueListAdapter extends ArrayAdapter<QueueItem> {
    /**
     * Starts at 0, so the first row is checked until an index is set; an index outside the list
     * checks no row.
     */
    private int selectedIndex;

    public QueueListAdapter(Context context, List<QueueItem> queues) {
        super(context, android.R.layout.simple_list_item_single_choice, queues);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // Sets every row, checked or not, because recycled rows would otherwise keep an old check.
        row.setChecked(position == selectedIndex);
        return row;
    }
}
