/*
 * Wraps the detail of a chosen place and turns Google place details or geocoding results into a
 * Destination of address, vicinity and coordinates.
 */
package unnamed;

import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.google.maps.model.PlaceDetails;

/** The detail of a chosen place, from Google or from the fleet's web service. */
public class PlaceDetailResult {
    private Destination searchDetail;

    public Destination getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(Destination searchDetail) {
        this.searchDetail = searchDetail;
    }

    public static Destination getBookingLocation(PlaceDetails details) {
        LatLng location = details.geometry.location;
        // Passes the formatted address, vicinity, latitude and longitude in the order the
        // Destination constructor takes them; a geometry-less result cannot be converted.
        return new Destination(details.formattedAddress, details.vicinity, location.lat, location.lng);
    }

    /** A geocoding result has no vicinity. */
    public static Destination getBookingLocation(GeocodingResult result) {
        LatLng location = result.geometry.location;
        return new Destination(result.formattedAddress, null, location.lat, location.lng);
    }
}
