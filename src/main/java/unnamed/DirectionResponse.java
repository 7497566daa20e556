/*
 * Holds a route answer as Gson fills it and converts its bounds into a map LatLngBounds.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A route: its duration in seconds, its encoded polyline and the bounds around it. */
public class DirectionResponse extends DirectionResult {
    private long duration;
    /**
     * Named like the JSON key, since Gson maps fields by name.
     */
    private String overview_polyline;
    private Bounds bounds;

    static class Bounds {
        double[] northeast;
        double[] southwest;
    }

    public long getDuration() {
        return duration;
    }

    public String getOverview_polyline() {
        return overview_polyline;
    }

    /** Null when the answer has none; corners are [latitude, longitude]. */
    public LatLngBounds getBounds() {
        if (bounds == null) {
            return null;
        }
        // Unlike Destination's geo, these arrays are latitude first, and southwest must be the
        // first corner, as LatLngBounds expects.
        return new LatLngBounds(new LatLng(bounds.southwest[0], bounds.southwest[1]),
                new LatLng(bounds.northeast[0], bounds.northeast[1]));
    }
}
