/*
 * Lists fleets for picking; ArrayAdapter puts each item's toString in the row's TextView, which
 * for FleetItem is its show name.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The fleets to pick from, a row of the given layout (a TextView) each. */
public class FleetAdapter extends ArrayAdapter<FleetItem> {

    public FleetAdapter(Context context, int layout, List<FleetItem> fleets) {
        super(context, layout, fleets);
    }
}
