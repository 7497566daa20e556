/*
 * Serializable so it can travel as an Intent extra; the Destination it holds must be serializable
 * too.
 */
package unnamed;

import java.io.Serializable;

/** The place a search returns to its caller. */
public class SearchResult implements Serializable {
    private final Destination destination;

    public SearchResult(Destination destination) {
        this.destination = destination;
    }

    public Destination getDestination() {
        return destination;
    }
}
