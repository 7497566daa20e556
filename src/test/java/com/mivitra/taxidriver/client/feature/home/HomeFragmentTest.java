/*
 * Drives the driver app's main screen under Robolectric against a FleetServer started fresh for
 * each test, covering booking in and off, the driver marker and camera, queues, street hailing,
 * banner ads, low-balance warnings and the car-selection redirect. setUp grants fine location,
 * turns ads off, stores a vehicle with a plate number and sets a first fix before any screen
 * opens. open then writes the driver status and settings into DriverPreferences and only
 * afterwards starts MainActivity, so the screen finds them when it is created. The helpers read
 * the action-bar title and the latest dialog, and after each click they idle the main looper so
 * posted work runs before any assertion.
 */
package com.mivitra.taxidriver.client.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.andalecabo.driver.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.tencent.mapsdk.raster.model.Marker;

import fleetserver.FleetServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BaseActivity;
import unnamed.DriverPreferences;
import unnamed.SessionPreferences;
import unnamed.StandIn;
import unnamed.Vehicle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    private FleetServer server;
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The flag is static, so it outlives each test; only the banner test sets it true, and it
        // does so before opening the screen.
        BaseActivity.isShowAds = false;
        // A stored vehicle with a plate number keeps the main screen open; the last test clears it
        // to see the car chooser start instead.
        DriverPreferences.getInstance(app).setVehicle(new Gson().fromJson("{\"plateNumber\":\"ABC-123\",\"type\":\"Sedan\"}", Vehicle.class));
        StandIn.fix(19.4284, -99.1626);
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    /**
     * Status and settings must be stored before the activity starts. The asserted titles show that
     * status 1 reads as available and 2 as not available.
     */
    private void open(int status, String settings) throws Exception {
        DriverPreferences.getInstance(app).updateStatusDriver(status);
        DriverPreferences.getInstance(app).addSettings(new JSONObject(settings));
        activity = StandIn.open(MainActivity.class, null);
    }


    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Builds the options menu on a fresh RoboMenu and selects the book-in item; each call toggles
     * between booked in and booked off, as the first test shows.
     */
    private void powerMenu() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_bookIn));
    }

    /**
     * Returns null when the latest dialog has no message view, for example a list dialog.
     */
    private String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? null : String.valueOf(text.getText());
    }

    /**
     * Takes one of the DialogInterface BUTTON_ constants; the latest dialog must be an
     * AlertDialog, and the looper is idled so the click's handlers run.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bounds in screen coordinates, used to check that the ad strip overlaps neither button.
     */
    private Rect onScreen(int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerMenuBooksInAndOffAndServerPushesChangeTheStatus() throws Exception {
        // Queues are enabled in the settings, so booking in must also show the queue panel.
        open(2, "{\"standInQueue\":true}");
        assertEquals(app.getString(R.string.notAvailable), title());
        powerMenu();
        StandIn.await("booked in", () -> app.getString(R.string.available).equals(title()));
        assertEquals(1, DriverPreferences.getInstance(app).getStatusDriver());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llQueue).getVisibility());
        powerMenu();
        StandIn.await("booked off", () -> app.getString(R.string.notAvailable).equals(title()));
        assertEquals(2, DriverPreferences.getInstance(app).getStatusDriver());

        powerMenu();
        StandIn.await("booked in", () -> app.getString(R.string.available).equals(title()));
        // A driverStatus push of 2 books the driver off from the server side: the app shows the
        // end-shift toast and stores 2 without any menu action.
        server.push("driverStatus", FleetServer.result("status", 2));
        StandIn.await("shift ended", () -> app.getString(R.string.end_shift).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.notAvailable), title());
        assertEquals(2, DriverPreferences.getInstance(app).getStatusDriver());

        // The hailing button stays hidden until a changeConfig push turns carHailing on, and no
        // reopen is needed.
        assertEquals(View.GONE, activity.findViewById(R.id.btnHailing).getVisibility());
        server.push("changeConfig", FleetServer.result("settings", FleetServer.result("carHailing", true)));
        StandIn.await("hailing shown", () -> activity.findViewById(R.id.btnHailing).getVisibility() == View.VISIBLE);

        // Setting the server's workedHours for d1 to 12 makes the next book-in fail with the
        // over-shift toast.
        server.find("drivers", "driverId", "d1").put("workedHours", 12);
        powerMenu();
        StandIn.await("over shift", () -> app.getString(R.string.error_over_shift).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverMarkerFollowsTheFixesAndTheLocationButtonRecentres() throws Exception {
        open(2, "{}");
        QUpMap map = activity.findViewById(R.id.map);
        // With status 2 the first map object is the driver marker, drawn with ic_driver_un.
        StandIn.await("driver marker", () -> !map.objects.isEmpty());
        Marker driver = (Marker) map.objects.get(0);
        assertEquals(R.drawable.ic_driver_un, driver.getIcon());
        StandIn.fix(19.4290, -99.1626);
        // A new fix moves both the marker and the camera once two seconds of posted work have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(19.4290, driver.getPosition().getLatitude(), 1e-9);
        assertEquals(19.4290, map.target().latitude, 1e-9);

        // After the camera is moved away, a new fix leaves it where it is; the location button
        // brings it back to the latest fix.
        map.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(19.5, -99.2), false);
        StandIn.fix(19.4295, -99.1626);
        assertEquals("camera stays when far", 19.5, map.target().latitude, 1e-9);
        click(R.id.btnLocation);
        assertEquals(19.4295, map.target().latitude, 1e-9);
    }

    @Test
    public void standingInAQueueJoinsPollsTheLineRestoresAndLeaves() throws Exception {
        // Joining needs status 1, booked in, and queues enabled.
        open(1, "{\"standInQueue\":true}");
        click(R.id.btnStandQueue);
        // The queue choice arrives as a list dialog, and the server offers exactly one queue here.
        StandIn.await("queues", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The join answer gives position 3, shown both in the dialog and on tvPosition, and the
        // chosen queue id q2 is stored.
        StandIn.await("joined", () -> app.getString(R.string.join_queue_ok, "3").equals(message()));
        assertEquals(app.getString(R.string.position, "3"), ((TextView) activity.findViewById(R.id.tvPosition)).getText().toString());
        StandIn.await("position polled", () -> server.hits.containsKey("getPosition"));
        assertEquals("q2", DriverPreferences.getInstance(app).getQueueId());

        // Position and the leave label are checked right after reopening, with no wait.
        activity = StandIn.open(MainActivity.class, null);
        assertEquals(app.getString(R.string.position, "3"), ((TextView) activity.findViewById(R.id.tvPosition)).getText().toString());
        assertEquals(app.getString(R.string.leave_queue), ((TextView) activity.findViewById(R.id.btnStandQueue)).getText().toString());
        click(R.id.btnStandQueue);
        answer(DialogInterface.BUTTON_POSITIVE);
        StandIn.await("left", () -> !DriverPreferences.getInstance(app).isJoinedQueue());
        assertEquals(app.getString(R.string.stand_in_queue), ((TextView) activity.findViewById(R.id.btnStandQueue)).getText().toString());
        // After leaving, the second queue's line holds only d8 and d9.
        assertEquals("[\"d8\",\"d9\"]", server.data.withArray("queues").get(1).path("line").toString());
    }

    /**
     * Taps hailing and confirms, then waits until either a trip screen starts or the latest dialog
     * shows something other than the confirmation prompt, so success and refusal both end the
     * wait.
     */
    private void hail() throws InterruptedException {
        click(R.id.btnHailing);
        answer(DialogInterface.BUTTON_POSITIVE);
        StandIn.await("hail answered", () -> shadowOf(activity).peekNextStartedActivity() != null
                || !"".equals(message()) && !app.getString(R.string.confirm_cab_hailing).equals(message()));
    }

    @Test
    public void streetHailingCreatesTheBookingAndOpensTheTripOrSaysWhyNot() throws Exception {
        // The first hail fails because the server still has the driver booked off, even though the
        // app status is 1. Setting status 1 on the server leaves only the zone check to fail next.
        open(1, "{\"carHailing\":true}");
        hail();
        assertEquals(app.getString(R.string.driver_is_book_off), message());

        server.find("drivers", "driverId", "d1").put("status", 1);
        StandIn.fix(23.4464, -110.2245);
        hail();
        // This fix gives the out-of-zone refusal.
        assertEquals(app.getString(R.string.car_hailing_out_zone), message());

        // Back at the first fix the hail succeeds: the stored booking has status 3, the pickup
        // address comes from the server, and isPOB is set.
        StandIn.fix(19.4290, -99.1626);
        hail();
        Intent trip = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), trip.getComponent().getClassName());
        String bookId = trip.getStringExtra("book");
        assertEquals(3, DriverPreferences.getInstance(app).getBooking(bookId).getStatus());
        assertEquals("Av. Reforma 222, Mexico City", DriverPreferences.getInstance(app).getBooking(bookId).getPickup().getAddress());
        assertTrue(trip.getBooleanExtra("isPOB", false));

        // A second hail must create a different booking, and each id must occur exactly once among
        // the server's bookings.
        hail();
        String second = shadowOf(activity).getNextStartedActivity().getStringExtra("book");
        for (String id : new String[] {bookId, second}) {
            assertEquals("a new id", 1, server.data.withArray("bookings").findValues("bookId").stream()
                    .filter(b -> b.asText().equals(id)).count());
        }
        assertFalse(bookId.equals(second));
    }

    @Test
    public void aForcedHardwareMeterOnlyShowsTheMeterMessage() throws Exception {
        open(1, "{\"carHailing\":true,\"hardwareMeter\":true,\"forceMeter\":true}");
        // With a forced hardware meter the hail stops at the meter message and no cabHailing
        // request reaches the server.
        click(R.id.btnHailing);
        assertEquals(app.getString(R.string.printer_not_connect_start_trip), message());
        assertFalse(server.hits.containsKey("cabHailing"));
    }

    @Test
    public void bannerAdsSlideEveryFiveSecondsActOnATapAndClose() throws Exception {
        BaseActivity.isShowAds = true;
        open(2, "{\"carHailing\":true}");
        StandIn.await("ads shown", () -> activity.findViewById(R.id.imvAds) != null
                && ((View) activity.findViewById(R.id.llParent).getParent()).getVisibility() == View.VISIBLE);
        // The strip's bounds must overlap neither the hailing button nor the location button.
        Rect strip = onScreen(R.id.llParent);
        assertFalse("the strip leaves the hailing button free", Rect.intersects(strip, onScreen(R.id.btnHailing)));
        assertFalse("and the location button", Rect.intersects(strip, onScreen(R.id.btnLocation)));
        // The first banner opens its link. After a real five-second wait for the slide, the next
        // banner asks for CALL_PHONE when tapped.
        click(R.id.imvAds);
        assertEquals("https://andale.example/promo", shadowOf(activity).getNextStartedActivity().getData().toString());
        Thread.sleep(5200);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.imvAds);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Closing clears the static ads flag and removes the overlay from the window.
        click(R.id.btnClose);
        assertFalse(BaseActivity.isShowAds);
        assertNull("the overlay leaves the window", activity.findViewById(R.id.llParent));
    }

    @Test
    public void aBalanceUnderTheZonesMinimumShowsTheDepositAndCheckBalanceShowsTheReport() throws Exception {
        open(2, "{\"showDriverDeduc\":true}");
        // A deposit under the zone minimum raises cash_run_out with MX$85.50, and confirming it
        // opens ReportFragment in main_frame.
        StandIn.await("low balance", () -> app.getString(R.string.cash_run_out, "MX$85.50").equals(message()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the report shows", activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ReportFragment);

        // Raising the server deposit to 310.00 and reopening must ask checkDriverBalance again but
        // raise no new dialog, so the latest dialog stays the earlier warning.
        Dialog warning = ShadowDialog.getLatestDialog();
        ((ObjectNode) server.find("drivers", "driverId", "d1").withArray("deposit").get(0)).put("value", "310.00");
        int asked = server.hits.get("checkDriverBalance");
        activity = StandIn.open(MainActivity.class, null);
        StandIn.await("asked again", () -> server.hits.get("checkDriverBalance") > asked);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no warning above the minimum", warning == ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAPlateNumberTheCarIsChosenFirstAndLateAnswersAreDropped() throws Exception {
        // Without a vehicle, opening finishes MainActivity, starts SelectCarActivity and leaves
        // the up arrow off.
        DriverPreferences.getInstance(app).setVehicle(null);
        synchronized (server) { // the server answers once the main screen is closed
            open(2, "{}");
            assertEquals(SelectCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            StandIn.closeAll();
        }
        // Once the lock is released the banner request gets its answer, but the banners stay null
        // because the screen is already gone.
        StandIn.await("banners asked", () -> server.hits.containsKey("getBannerAds"));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the answer is dropped", DriverPreferences.getInstance(app).getBanners());
    }
}
