package unnamed;

import android.content.Context;

import com.andalecabo.driver.R;

public class TimeUtils {

    /** A duration in seconds as whole minutes, rounded up and at least minimum: "4 min". */
    public static String getMin(long seconds, int minimum, Context context) {
        // Divides rounding up: 181 s gives (181 + 59) / 60 = 4 and 180 s gives 3; minimum then
        // sets the floor.
        return context.getString(R.string.eta_min, Math.max(minimum, (seconds + 59) / 60));
    }
}
