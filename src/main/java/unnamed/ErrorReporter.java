/*
 * Writes an error, its kind and its parameters as one error-level log line with the stack trace.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

/** Reports an error with its details to the log. */
public class ErrorReporter {

    public static void report(String type, Throwable throwable, JSONObject params) {
        Log.e("ErrorReporter", type + " " + params, throwable);
    }
}
