/*
 * Stores driver state in the private "driver" SharedPreferences file. The fleet's settings are one
 * JSON string read through optX getters, simple values sit under their own keys, the bookings are
 * one Gson list under "bookings", and each booking's trip points sit under "trip_" plus its id.
 * Every getter reads and parses afresh and every setter writes with apply, so instances hold no
 * state of their own and any number of them see the same data.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The driver's state, the fleet's settings for the driver, and the bookings, in SharedPreferences. */
public class DriverPreferences {
    /**
     * Shared by all instances; Gson can be used from several threads.
     */
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    /** The points a booking's trip went through. */
    public static class WayPoints {
        private final List<LatLng> tripLocation;

        WayPoints(List<LatLng> tripLocation) {
            this.tripLocation = tripLocation;
        }

        public List<LatLng> getTripLocation() {
            return tripLocation;
        }
    }

    private DriverPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("driver", Context.MODE_PRIVATE);
    }

    public static DriverPreferences getInstance(Context context) {
        // A new wrapper on each call over the same preferences file, so instances may be created
        // freely.
        return new DriverPreferences(context);
    }

    /** Keeps the fleet's settings as the server sent them (sign-in, configuration change). */
    public void addSettings(JSONObject settings) {
        preferences.edit().putString("settings", settings.toString()).apply();
    }

    private JSONObject settings() {
        try {
            // Parsed again on each getter call. Missing or malformed settings give an empty
            // object, so every getter then returns its default: 0, false or an empty string.
            return new JSONObject(preferences.getString("settings", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public int getGoogleAddressFormat() {
        return settings().optInt("googleAddressFormat");
    }

    public boolean getCarHailing() {
        return settings().optBoolean("carHailing");
    }

    public boolean getStandInQueue() {
        return settings().optBoolean("standInQueue");
    }

    public boolean isShowDriverDeduc() {
        return settings().optBoolean("showDriverDeduc");
    }

    public boolean isShowTransactionFee() {
        return settings().optBoolean("showTransactionFee");
    }

    public boolean isShowCashReceived() {
        return settings().optBoolean("showCashReceived");
    }

    /** The currencies the fleet works in, ISO codes. */
    public List<String> getCurrencies() {
        List<String> currencies = new ArrayList<>();
        JSONArray array = settings().optJSONArray("currencies");
        // The null check makes a missing array give an empty list rather than throw.
        for (int i = 0; array != null && i < array.length(); i++) {
            currencies.add(array.optString(i));
        }
        return currencies;
    }

    public boolean getHardwareMeter() {
        return settings().optBoolean("hardwareMeter");
    }

    public boolean isForceMeter() {
        return settings().optBoolean("forceMeter");
    }

    public Vehicle getVehicle() {
        // The default "null" makes Gson return null, so before setVehicle this gives null and
        // getPlateNumber gives null too.
        return GSON.fromJson(preferences.getString("vehicle", "null"), Vehicle.class);
    }

    public void setVehicle(Vehicle vehicle) {
        preferences.edit().putString("vehicle", GSON.toJson(vehicle)).apply();
    }

    public String getPlateNumber() {
        Vehicle vehicle = getVehicle();
        return vehicle == null ? null : vehicle.getPlateNumber();
    }

    /** 1 available, 2 not available. */
    public int getStatusDriver() {
        // Defaults to 2 before any update.
        return preferences.getInt("statusDriver", 2);
    }

    public void updateStatusDriver(int status) {
        preferences.edit().putInt("statusDriver", status).apply();
    }

    public boolean isJoinedQueue() {
        return preferences.getBoolean("joinedQueue", false);
    }

    public void setJoinQueue(boolean joined) {
        preferences.edit().putBoolean("joinedQueue", joined).apply();
    }

    /** Keeps the queue joined and the place in it. */
    public void updateOperation(boolean joined, String queueId, String position) {
        preferences.edit().putBoolean("joinedQueue", joined).putString("queueId", queueId)
                .putString("position", position).apply();
    }

    public String getQueueId() {
        // An empty string when none was stored.
        return preferences.getString("queueId", "");
    }

    public String getPosition() {
        return preferences.getString("position", "");
    }

    /** Keeps the queue timer: elapsed ms at the moment stoppedAt (both on the elapsed-realtime clock). */
    public void updateDuration(long elapsed, long stoppedAt) {
        // Stores the base, not the elapsed time: elapsed 30000 at stoppedAt 100000 stores 70000,
        // and a timer based there shows 30 seconds at that moment.
        preferences.edit().putLong("time", stoppedAt - elapsed).apply();
    }

    /** The queue timer's base on the elapsed-realtime clock. */
    public long getTime() {
        return preferences.getLong("time", 0);
    }

    public void addBanners(BannerResponse banners) {
        preferences.edit().putString("banners", GSON.toJson(banners)).apply();
    }

    public List<Banner> getBanners() {
        return GSON.fromJson(preferences.getString("banners", "{}"), BannerResponse.class).getResponse();
    }

    /** Forgets the recorded trip of the booking. */
    public void cleanTrackingAndMessage(String bookId) {
        // Removes only the trip points; the booking stays in the list.
        preferences.edit().remove("trip_" + bookId).apply();
    }

    public String getVehicleType() {
        return settings().optString("vehicleType");
    }

    public boolean isSOSTurnOn() {
        return settings().optBoolean("sosTurnOn");
    }

    public String getSOSDefault() {
        return settings().optString("sosDefault");
    }

    public boolean isSwitchMap() {
        return settings().optBoolean("switchMap");
    }

    /** Which navigation apps the trip screen offers; 0 for none. */
    public int checkMultiNavigation() {
        return settings().optInt("multiNavigation");
    }

    public String getDriverZoneId() {
        return settings().optString("driverZoneId");
    }

    /** The driver's bookings. */
    public List<Booking> getBook() {
        // An empty list when none are stored. Each call returns a new list, so changing it or its
        // bookings saves nothing by itself.
        return GSON.fromJson(preferences.getString("bookings", "[]"),
                new TypeToken<ArrayList<Booking>>() { }.getType());
    }

    public Booking getBooking(String bookId) {
        return find(getBook(), bookId);
    }

    private static Booking find(List<Booking> bookings, String bookId) {
        for (Booking booking : bookings) {
            // Each stored booking needs a non-null id here, and the first match wins.
            if (booking.getBookId().equals(bookId)) {
                return booking;
            }
        }
        return null;
    }

    /** Keeps the booking, in place of one with the same id. */
    public void addBook(Booking booking) {
        List<Booking> bookings = getBook();
        // find returns the very instance from this list, so removal by identity works, and when no
        // booking matches, nothing with that id is removed. The booking then goes to the end, so
        // replacing B in [A, B, C] gives [A, C, B].
        bookings.remove(find(bookings, booking.getBookId()));
        bookings.add(booking);
        preferences.edit().putString("bookings", GSON.toJson(bookings)).apply();
    }

    public void updateBook(Booking booking) {
        // Identical to addBook, since inserting and replacing are one operation.
        addBook(booking);
    }

    /** Keeps a passenger's share push on the booking it names: the time-out, else the share and its position. */
    public void updateShare(PaxLocationEvent push) {
        Booking booking = getBooking(push.getBookId());
        // A push for a booking that is not stored is dropped.
        if (booking != null) {
            booking.setShareTimeout(push.isTimeOut());
            // On time-out only the flag changes; the last shared flag and position stay as they
            // were.
            if (!push.isTimeOut()) {
                booking.setShareLocation(push.isShareLocation());
                booking.setGeo(push.getGeo());
            }
            updateBook(booking);
        }
    }

    /** Adds the fix to the trip of each booking with the passenger on board (status 3). */
    public void addTripPoint(Location location) {
        // One editor serves all bookings, so their trips are written together by the single apply
        // below.
        SharedPreferences.Editor editor = preferences.edit();
        for (Booking booking : getBook()) {
            if (booking.getStatus() == 3) {
                // Reads the stored trip before appending, so each fix adds one point, and with no
                // trip yet the list starts empty.
                List<LatLng> points = getWayPoints(booking.getBookId()).getTripLocation();
                // Latitude comes first here, unlike the bookings' geo arrays.
                points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                editor.putString("trip_" + booking.getBookId(), GSON.toJson(points));
            }
        }
        editor.apply();
    }

    public WayPoints getWayPoints(String bookId) {
        // An empty list, not null, for a booking with no trip stored.
        List<LatLng> points = GSON.fromJson(preferences.getString("trip_" + bookId, "[]"),
                new TypeToken<ArrayList<LatLng>>() { }.getType());
        return new WayPoints(points);
    }
}
