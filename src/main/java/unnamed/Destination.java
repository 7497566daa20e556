/*
 * Keeps a booking place for maps and direction requests, storing its position as longitude then
 * latitude and turning it back into latitude-first forms.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/** A place on a booking: its address, vicinity and position ({@code geo} is [longitude, latitude]). */
public class Destination implements Serializable {
    private String address;
    private String vicinity;
    private double[] geo;
    /**
     * The constructor does not set this, so it is null until setBookId is called.
     */
    private String bookId;

    public Destination(String address, String vicinity, double lat, double lng) {
        this.address = address;
        this.vicinity = vicinity;
        // The order flips here: lat 10 and lng 20 are stored as {20, 10}, and getLatLngString then
        // gives "10.0,20.0".
        this.geo = new double[] {lng, lat};
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call, swapping back to latitude first.
        return new LatLng(geo[1], geo[0]);
    }

    /** "latitude,longitude", the form direction requests take. */
    public String getLatLngString() {
        return geo[1] + "," + geo[0];
    }
}
