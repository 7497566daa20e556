/*
 * Carries one int code from the poster to the main screen's bus subscriber; the code's range is
 * never checked.
 */
package unnamed;

/** An action for the main screen, posted on the bus: 1 a trip started, 10 show the report. */
public class ActionEvent {
    private final int action;

    public ActionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
