/*
 * Lists PlaceItems, with ArrayAdapter writing each item's toString (its description) into a
 * place_item row.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.andalecabo.driver.R;

/** The rows of a place search: one description each. */
public class PlaceListAdapter extends ArrayAdapter<PlaceItem> {

    public PlaceListAdapter(Context context) {
        // With no text view id given, ArrayAdapter needs place_item's root to be a TextView.
        super(context, R.layout.place_item);
    }
}
