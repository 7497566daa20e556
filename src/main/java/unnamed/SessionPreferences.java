package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.andalecabo.driver.R;

/** The signed-in session and the fleet's settings, kept in SharedPreferences. */
public class SessionPreferences {
    private final Context context;
    private final SharedPreferences preferences;

    private SessionPreferences(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static SessionPreferences getInstance(Context context) {
        return new SessionPreferences(context);
    }

    /** The fleet server's socket address; the string resource server_url until one is set. */
    public String getServerUrl() {
        return preferences.getString("serverUrl", context.getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        preferences.edit().putString("serverUrl", url).apply();
    }
}
