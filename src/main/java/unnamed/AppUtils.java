/*
 * Checks whether one fixed package is installed by asking the package manager for its info:
 * NameNotFoundException means absent, and a normal return means present.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean isWazeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.waze", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
