/*
 * Carries a booking change on the bus as an action code and an untyped payload, both fixed when
 * the event is built.
 */
package unnamed;

/** A change to a booking, posted on the bus: action 2 is a new destination (the object). */
public class BookEvent {
    private final int action;
    private final Object object;

    public BookEvent(int action, Object object) {
        this.action = action;
        this.object = object;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
