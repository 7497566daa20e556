package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fleetserver.FleetServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the fleet server stand-in, in-process, with the app's settings pointing at it. */
public final class StandIn {
    private static FleetServer server;

    private StandIn() {
    }

    /** Starts the stand-in once per run, reloads its data and points the settings at it. */
    public static FleetServer start() throws Exception {
        if (server == null) {
            server = new FleetServer(0);
            server.start();
        }
        server.reset();
        SessionPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUrls(server.socketUrl(), server.httpUrl(), server.httpUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }
}
