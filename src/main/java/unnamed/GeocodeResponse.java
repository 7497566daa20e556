/*
 * Holds the reverse-geocoding answer's place as a Destination, which Gson fills.
 */
package unnamed;

/** The address found at a position. */
public class GeocodeResponse extends DirectionResult {
    private Destination searchDetail;

    public Destination getSearchDetail() {
        return searchDetail;
    }
}
