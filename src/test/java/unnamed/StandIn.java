/*
 * Shared helpers for the Robolectric tests. start reloads one FleetServer, kept for the whole run,
 * and points the session at it; open builds activities up to resumed and records their
 * controllers; closeAll destroys them in tearDown. await polls a condition while idling the main
 * looper, and started searches an activity's started intents for one class. The static server, the
 * opened list and the fix counter carry over from test to test, so each test must call start
 * before opening screens and closeAll after them.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import fleetserver.FleetServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the fleet server stand-in, in-process, with the app's settings pointing at it. */
public final class StandIn {
    /**
     * Created on the first start and reused for the rest of the run; its ports never change, only
     * its data is reloaded.
     */
    private static FleetServer server;
    /**
     * Controllers of every activity opened since the last closeAll.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Number of fixes simulated so far in the run; fix uses it to set each fix's timestamp.
     */
    private static long fixes;

    private StandIn() {
    }

    /** Starts the stand-in once per run, reloads its data and points the settings at it, signed in as driver d1. */
    public static FleetServer start() throws Exception {
        if (server == null) {
            // Port 0 makes FleetServer choose free ports for both socket.io and REST.
            server = new FleetServer(0);
            server.start();
        }
        // Reloaded on every start, so nothing that earlier tests stored and no hit counts carry
        // over.
        server.reset();
        // the home screen asks for the calendar; granted, it asks nothing that tests would see as a started activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        SessionPreferences session = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        // All three URLs point at this server; a test that needs a request to fail replaces one of
        // them afterwards.
        session.setServerUrls(server.socketUrl(), server.httpUrl(), server.httpUrl());
        Map<String, String> tokenMap = new HashMap<>();
        // The server picks a socket's driver by its token parameter, so this token decides which
        // driver the data answers for; the data is expected to give it to driver d1.
        tokenMap.put("token", "tok-d1");
        tokenMap.put("mapToken", "map-token-1");
        session.setTokenMap(tokenMap);
        return server;
    }

    /** Opens the activity up to resumed; {@link #closeAll()} destroys it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Runs what the activity posted while starting, so the test sees the screen settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Runs what the test left queued (a click's re-enabling among it) and destroys the activities
     * it opened, so that none stays on the app's bus for the next test.
     */
    public static void closeAll() {
        // Idles first so queued work runs while the activities are still alive.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        opened.clear();
    }

    /** The next activity the activity started of the target class, skipping others (permission requests...). */
    public static Intent started(Activity activity, Class<?> target) {
        // Each getNextStartedActivity call takes the intent off the queue, so intents skipped here
        // are gone and a second search for the same class returns null.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            // Intents with no component, such as a link opened in the browser, are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** A GPS fix at the position, ten seconds after the last one. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The n-th fix of the run is stamped n × 10 s in nanoseconds; the third, for example, is
        // at 30_000_000_000 ns.
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Idling delivers the fix to the listeners before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline because the server's answers come from real threads, not from
        // the looper's simulated clock.
        long deadline = System.currentTimeMillis() + 15000;
        // Checked once before idling, so a condition that already holds returns at once.
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the server and the HTTP callbacks time to run between polls.
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        // On timeout the assertion fails with what as its message.
        assertTrue(what, met);
    }
}
