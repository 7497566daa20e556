/*
 * Carries a driver status change posted on the bus; there are no setters, so its fields come only
 * from deserialization.
 */
package unnamed;

/** The server changed the driver's status (1 available, 2 off shift). */
public class DriverStatusEvent {
    private int status;
    private boolean ignoreJob;

    public int getStatus() {
        return status;
    }

    /** True when the change needs no message to the driver. */
    public boolean isIgnoreJob() {
        return ignoreJob;
    }
}
