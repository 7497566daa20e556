/*
 * Keeps the session in the private "session" SharedPreferences file: server addresses, the fleet
 * id and its sign-in settings, the last sign-in details, the image base, the SOS number and the
 * token headers. getInstance makes a new object on each call, but all of them read the same file,
 * so a value written through one is seen by the next. Writes use apply, which updates memory at
 * once and saves to disk in the background. When nothing is stored, readers return fixed defaults
 * or string resources.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.andalecabo.driver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/** The signed-in session and the fleet's settings, kept in SharedPreferences. */
public class SessionPreferences {
    private final Context context;
    private final SharedPreferences preferences;

    private SessionPreferences(Context context) {
        this.context = context.getApplicationContext();
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static SessionPreferences getInstance(Context context) {
        return new SessionPreferences(context);
    }

    /** The fleet server's socket address; the string resource server_url until one is set. */
    public String getServerUrl() {
        return preferences.getString("serverUrl", context.getString(R.string.server_url));
    }

    /** The fleet server's REST base and the web service's base; string resources until set. */
    public String getApiUrl(boolean fleetServer) {
        // false selects the web service base; each base falls back to its own string resource.
        return fleetServer ? preferences.getString("apiUrl", context.getString(R.string.api_url))
                : preferences.getString("webServiceUrl", context.getString(R.string.web_service_url));
    }

    /** Points the app at a fleet server: its socket address, REST base and web service base. */
    public void setServerUrls(String serverUrl, String apiUrl, String webServiceUrl) {
        // One edit, so all three addresses change together.
        preferences.edit().putString("serverUrl", serverUrl).putString("apiUrl", apiUrl)
                .putString("webServiceUrl", webServiceUrl).apply();
    }

    public String getFleetId() {
        // Empty until a fleet code is added.
        return preferences.getString("fleetId", "");
    }

    /** The fleet code the sign-in is for. */
    public void addFleetCode(String fleetId) {
        // Writes the same fleet id key as addFleetCodeAndPasswordSetting, so whichever runs last
        // wins.
        preferences.edit().putString("fleetId", fleetId).apply();
    }

    /** The fleet code and how its drivers sign in: with a password, or with a code sent by SMS. */
    public void addFleetCodeAndPasswordSetting(String fleetId, boolean password, boolean smsVerify) {
        preferences.edit().putString("fleetId", fleetId).putBoolean("password", password)
                .putBoolean("smsVerify", smsVerify).apply();
    }

    /** How the fleet registers its drivers. */
    public void addRegBy(String regBy) {
        preferences.edit().putString("regBy", regBy).apply();
    }

    public boolean isPasswordSignIn() {
        // false until a fleet's setting is stored.
        return preferences.getBoolean("password", false);
    }

    /** What the last sign-in used: [phone, fleet code]; empty before one. */
    public String[] getTestingInfo() {
        // Index 0 is the phone and index 1 the fleet id.
        return new String[] {preferences.getString("testingPhone", ""), preferences.getString("testingFleet", "")};
    }

    public void addTestingInfo(String phone, String fleetId) {
        preferences.edit().putString("testingPhone", phone).putString("testingFleet", fleetId).apply();
    }

    public void setImageUrl(String imageUrl) {
        preferences.edit().putString("imageUrl", imageUrl).apply();
    }

    /** Where the fleet server's map services are: its REST base. */
    public String getServerLocation() {
        // The same value as getApiUrl(true), so it also follows setServerUrls.
        return getApiUrl(true);
    }

    /** The base of the fleet's image paths: set at sign-in, else the fleet server's REST base. */
    public String getImageUrl() {
        // The fallback is read at call time, so it follows a later change of the REST base.
        return preferences.getString("imageUrl", getApiUrl(true));
    }

    public String getSOSNumber() {
        return preferences.getString("sosNumber", "");
    }

    public void addSOSNumber(String number) {
        preferences.edit().putString("sosNumber", number).apply();
    }

    public void setTokenMap(Map<String, String> tokenMap) {
        // Saved as a JSON object string through Gson.
        preferences.edit().putString("tokenMap", new Gson().toJson(tokenMap)).apply();
    }

    /** The headers that identify the session to the fleet server. */
    public Map<String, String> getTokenMap() {
        // Parses a fresh HashMap on every call, so changing the map changes nothing stored until
        // it goes back through setTokenMap; with nothing stored, "{}" gives an empty map.
        return new Gson().fromJson(preferences.getString("tokenMap", "{}"),
                new TypeToken<HashMap<String, String>>() { }.getType());
    }
}
