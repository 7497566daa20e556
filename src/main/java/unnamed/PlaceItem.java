/*
 * One row of a place search; its description is what toString shows in the list.
 */
package unnamed;

/**
 * One search result: a Google prediction (placeId set, detail fetched when chosen) or a fleet
 * server place that carries its detail.
 */
public class PlaceItem {
    public String placeId;
    public String description;
    /**
     * The constructor never sets this, so items built through it return null here.
     */
    private Destination searchDetail;

    public PlaceItem(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public Destination getSearchDetail() {
        return searchDetail;
    }

    @Override
    public String toString() {
        return description;
    }
}
