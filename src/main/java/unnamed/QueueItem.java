/*
 * A queue's id, used in requests, and its name, which toString shows in list rows.
 */
package unnamed;

/** A queue of cars at a stand. */
public class QueueItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
