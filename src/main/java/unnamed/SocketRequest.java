/*
 * Bundles one socket event with its JSON data, the object that receives its ack, and a mode
 * number.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One socket event to send: its data, its name and who gets the ack. The listener is a
 * {@link BaseActivity} or a {@link DriverFragment}; a null listener gets nothing.
 */
public class SocketRequest {
    private final JSONObject data;
    private final String event;
    private final Object listener;
    /**
     * 0 unless setMode is called.
     */
    private int mode;

    public SocketRequest(JSONObject data, String event, Object listener) {
        this.data = data;
        this.event = event;
        this.listener = listener;
    }

    public SocketRequest(String event, Object listener) {
        // For events with no payload, so data is null.
        this(null, event, listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public JSONObject getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public Object getListener() {
        return listener;
    }
}
