/*
 * Pairs a success flag with the ack's value, and offers one helper for logging failures.
 */
package unnamed;

import android.util.Log;

/** The outcome of a {@link SocketRequest}: the ack's first value, or a failure. */
public class SocketResponse {
    private final boolean success;
    private final Object model;

    public SocketResponse(boolean success, Object model) {
        this.success = success;
        this.model = model;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The ack's JSON value as org.json gives it: JSONObject, JSONArray, Integer, String... */
    public Object getModel() {
        return model;
    }

    public static void error(String tag, Throwable throwable) {
        // String.valueOf turns a missing message into "null"; the throwable itself must not be
        // null.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
