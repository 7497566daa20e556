/*
 * Opens every activity the app's manifest declares, one after another, and checks that each one
 * put some view into its content frame. A booking with id 10001 and status 3 is stored first.
 * Every intent carries that id under both book and bookID, plus a settlement model and a currency,
 * so screens that read these at creation find them. tearDown destroys them all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DriverPreferences.getInstance(app).addBook(new Gson().fromJson("{\"bookId\":\"10001\",\"status\":3}", Booking.class));
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest at nine activities, so adding or removing one fails here until the
        // number is changed.
        assertEquals(9, activities.length);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(app, info.name).putExtra("book", "10001").putExtra("bookID", "10001")
                    .putExtra("model", new SettlementHistory()).putExtra("currency", "MXN");
            Activity activity = StandIn.open(Class.forName(info.name).asSubclass(Activity.class), intent);
            assertTrue(info.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
