/*
 * Pairs a fleet's display name with its code, and neither changes once the item is built.
 */
package unnamed;

/** A fleet to pick: the name shown and its fleet code. */
public class FleetItem {
    private final String showName;
    private final String fleetId;

    public FleetItem(String showName, String fleetId) {
        this.showName = showName;
        this.fleetId = fleetId;
    }

    public String getShowName() {
        return showName;
    }

    public String getFleetId() {
        return fleetId;
    }

    @Override
    public String toString() {
        return showName;
    }
}
