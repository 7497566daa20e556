/*
 * Answers two questions from system services: whether the mobile network reports China as its
 * country, and what the freshest last known fix is. Each getInstance call builds a new object
 * holding only the application context, so nothing is cached between calls.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

/** Where the device is: its network's country and its last known location. */
public class RegionConfig {
    private final Context context;

    private RegionConfig(Context context) {
        // Uses the application context so the object may outlive the activity that asked for it.
        this.context = context.getApplicationContext();
    }

    public static RegionConfig getInstance(Context context) {
        return new RegionConfig(context);
    }

    public boolean isInChina() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the network's ISO country code without regard to case; no telephony service, or
        // any other code including an empty one, gives false.
        return telephony != null && "cn".equalsIgnoreCase(telephony.getNetworkCountryIso());
    }

    /** The newest last known fix of the GPS or network provider; null without one or without permission. */
    public Location getLastKnowLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                // A strictly newer fix wins, so on equal times the GPS fix, checked first, stays.
                // A GPS fix at 1000 ms and a network fix at 2000 ms gives the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no such provider: what was found so far
        }
        return best;
    }
}
