/*
 * Holds one passenger-location push: the booking, the position, and whether sharing is on or has
 * timed out; both flags default to false.
 */
package unnamed;

/** The server's push of a passenger's shared location ({@code geo} is [longitude, latitude]). */
public class PaxLocationEvent {
    private String bookId;
    private double[] geo;
    private boolean shareLocation;
    private boolean timeOut;

    public String getBookId() {
        return bookId;
    }

    public double[] getGeo() {
        return geo;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public boolean isTimeOut() {
        return timeOut;
    }
}
