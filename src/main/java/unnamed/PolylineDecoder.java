/*
 * Turns an encoded polyline string into LatLng points by reading two signed deltas per point and
 * adding them to running totals.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Decodes Google's encoded polyline format (five-bit chunks of zig-zag deltas, 1e-5 degrees). */
public class PolylineDecoder {

    public static List<LatLng> decodePolyLineDirection(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // The string must be complete: a point cut short reads past the end of the string and
        // throws.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    // Characters sit 63 above their value; the low five bits carry data, and the
                    // 0x20 bit means another chunk follows.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes the zig-zag sign: 3 is odd, so ~(3 >> 1) = -2, while 4 gives 2.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            // Totals are in units of 1e-5 degrees, so 1942000 becomes 19.42.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
