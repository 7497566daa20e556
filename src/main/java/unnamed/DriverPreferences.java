package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The driver's state, the fleet's settings for the driver, and the bookings, in SharedPreferences. */
public class DriverPreferences {
    private final SharedPreferences preferences;

    private DriverPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("driver", Context.MODE_PRIVATE);
    }

    public static DriverPreferences getInstance(Context context) {
        return new DriverPreferences(context);
    }

    /** Keeps the fleet's settings as the server sent them (sign-in, configuration change). */
    public void addSettings(JSONObject settings) {
        preferences.edit().putString("settings", settings.toString()).apply();
    }

    private JSONObject settings() {
        try {
            return new JSONObject(preferences.getString("settings", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public int getGoogleAddressFormat() {
        return settings().optInt("googleAddressFormat");
    }
}
