/*
 * Robolectric tests of NavigationActivity against a FleetServer started by StandIn, which counts
 * hits and keeps request data. Each test stores bookings in DriverPreferences, opens the screen
 * through its intent, and drives fixes, pushes, menus and dialogs. It then checks the map's
 * objects: markers picked by icon resource, and the route Polyline. Background work is waited on
 * with StandIn.await, while posted and timed work runs by idling the main looper, so marker slides
 * and countdowns finish without real waiting.
 */
package com.mivitra.taxidriver.client.feature.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.andalecabo.driver.R;
import com.google.gson.Gson;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.Polyline;

import fleetserver.FleetServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

import unnamed.Booking;
import unnamed.Destination;
import unnamed.DriverPreferences;
import unnamed.SearchResult;
import unnamed.SessionPreferences;
import unnamed.StandIn;
import unnamed.TimeUtils;

/**
 * Native graphics mode makes bitmaps and drawing run real native code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationActivityTest {
    /**
     * Points are [latitude, longitude]; place writes them reversed, as the server's geo expects.
     */
    private static final double[] PICKUP = {19.4200, -99.1500};
    private static final double[] DESTINATION = {19.4284, -99.1626};
    private static final double[] EXTRA = {19.4363, -99.0721};

    /**
     * Holds hits per event or path, stored data, and the last direction request, all of which the
     * tests read.
     */
    private FleetServer server;
    private Application app;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown closes what StandIn opened.
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front; CALL_PHONE is granted only in the tests that
        // dial.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        settings("{}");
        // The first fix is the pickup, so the driver starts there.
        StandIn.fix(PICKUP[0], PICKUP[1]);
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    private void settings(String json) throws Exception {
        // Stores fleet settings from JSON text; setUp stores an empty set so each test adds only
        // what it needs.
        DriverPreferences.getInstance(app).addSettings(new JSONObject(json));
    }

    /** No fix known: the last one of each provider is forgotten. */
    private void noFix() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Clears each provider's last fix in the shadow LocationManager, so location lookups
            // find none.
            shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(provider, null);
        }
    }

    private static String place(double[] p) {
        // The address is just the latitude text, and geo is [longitude, latitude]: PICKUP gives
        // the address "19.42" and geo [-99.15, 19.42].
        return "{\"address\":\"" + p[0] + "\",\"geo\":[" + p[1] + "," + p[0] + "]}";
    }

    private Booking booking(String bookId, int status, String more) {
        // more is raw JSON appended inside the object, so it must start with a comma; status is
        // the booking's state code.
        Booking booking = new Gson().fromJson("{\"bookId\":\"" + bookId + "\",\"status\":" + status
                + ",\"fleetId\":\"andale\",\"pickup\":" + place(PICKUP) + ",\"destination\":" + place(DESTINATION)
                + ",\"extraDestination\":[" + place(EXTRA) + "]" + more + "}", Booking.class);
        // Stored so the activity finds the booking by its id.
        DriverPreferences.getInstance(app).addBook(booking);
        return booking;
    }


    private NavigationActivity open(String bookId, boolean trackingLog, boolean isPOB) {
        // Keeps the last opened activity in the field that map and menu read.
        activity = StandIn.open(NavigationActivity.class, NavigationActivity.getIntent(app, bookId, trackingLog, isPOB));
        return activity;
    }

    private QUpMap map() {
        return activity.findViewById(R.id.map);
    }

    private List<Marker> markers(Object icon) {
        // A null icon matches every marker; a drawable id matches by equals on the boxed id.
        return map().objects.stream().filter(o -> o instanceof Marker).map(o -> (Marker) o)
                .filter(m -> icon == null || icon.equals(m.getIcon())).collect(Collectors.toList());
    }

    private Marker driverMarker() {
        // The driver's marker is the one with no icon yet or a Bitmap icon, unlike the markers
        // given drawable ids.
        return markers(null).stream().filter(m -> m.getIcon() == null || m.getIcon() instanceof android.graphics.Bitmap)
                .findFirst().orElse(null);
    }

    private boolean routeShown() {
        return map().objects.stream().anyMatch(o -> o instanceof Polyline);
    }

    private static void assertAt(double[] expected, Marker marker) {
        assertEquals(expected[0], marker.getPosition().getLatitude(), 1e-6);
        assertEquals(expected[1], marker.getPosition().getLongitude(), 1e-6);
    }

    /** Waits until both map loads (at start and on the "location" ack) have drawn their route. */
    private void loaded() throws InterruptedException {
        // Two map loads mean two icon requests, and at least one direction answer means a route
        // was requested.
        StandIn.await("map loaded twice", () -> server.hits.getOrDefault("getIconMapAndFactor", 0) >= 2
                && server.hits.getOrDefault("/api/direction", 0) >= 1);
        // Gives callbacks in flight time to post to the main thread before it is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void mapShowsTheBookingTheRouteAndTheDriverWithItsIconAndEta() throws Exception {
        booking("10001", 3, "");
        open("10001", false, false);
        // Alpha 1 and a title mean the driver icon is shown with its ETA.
        StandIn.await("route and driver icon", () -> routeShown() && driverMarker() != null
                && driverMarker().getAlpha() == 1f && driverMarker().getTitle() != null);

        // The destination and the extra stop both get the destination icon, in that order.
        assertAt(DESTINATION, markers(R.drawable.ic_des).get(0));
        assertAt(EXTRA, markers(R.drawable.ic_des).get(1));
        assertAt(PICKUP, driverMarker());
        // The title's ETA is the direction duration times 1.5: a 200 s answer gives 300 s, which
        // getMin shows as 5 minutes.
        long eta = (long) (server.lastDirection.path("duration").asLong() * 1.5f);
        assertEquals(TimeUtils.getMin(eta, 0, app), driverMarker().getTitle());
        Polyline route = (Polyline) map().objects.stream().filter(o -> o instanceof Polyline).findFirst().get();
        // The route has three points and ends at the extra stop.
        assertEquals(3, route.getPoints().size());
        assertEquals(EXTRA[0], route.getPoints().get(2).getLatitude(), 1e-5);
    }

    @Test
    public void eachFixMovesTheDriverTheCameraFollowsWhenNearAndAfterOneKilometreTheRouteIsAskedAgain() throws Exception {
        booking("10001", 3, "");
        open("10001", false, false);
        loaded();
        // Recentres on the driver before the fixes below.
        activity.findViewById(R.id.btnLocation).performClick();

        // 0.001 degree of latitude is about 111 m, close enough for the camera to follow.
        StandIn.fix(PICKUP[0] + 0.001, PICKUP[1]);
        // Two seconds covers the one-second marker slide.
        idleFor(Duration.ofSeconds(2));
        assertEquals("camera follows", PICKUP[0] + 0.001, map().target().latitude, 1e-9);
        assertAt(new double[] {PICKUP[0] + 0.001, PICKUP[1]}, driverMarker());

        // 0.012 degree is about 1.3 km from the pickup, more than a kilometre, so the route is
        // requested again starting from this fix.
        StandIn.fix(PICKUP[0] + 0.012, PICKUP[1]);
        StandIn.await("route asked again from the new fix", () -> map().objects.stream()
                .anyMatch(o -> o instanceof Polyline && Math.abs(((Polyline) o).getPoints().get(0).getLatitude()
                        - (PICKUP[0] + 0.012)) < 1e-5));
        // The camera stays on the earlier fix.
        assertEquals("camera stays when far", PICKUP[0] + 0.001, map().target().latitude, 1e-9);
    }

    @Test
    public void locationButtonRecentres() {
        booking("10001", 3, "");
        open("10001", false, false);
        // Moves the camera away to 0, 0 first, so the button's effect can be seen.
        map().newLatLngZoom(new com.google.android.gms.maps.model.LatLng(0, 0), false);
        activity.findViewById(R.id.btnLocation).performClick();
        assertEquals(PICKUP[0], map().target().latitude, 1e-9);
        assertEquals(PICKUP[1], map().target().longitude, 1e-9);
    }

    @Test
    public void aRejectedMapTokenIsRefreshedAndTheErrorShown() throws Exception {
        Map<String, String> tokenMap = SessionPreferences.getInstance(app).getTokenMap();
        // Stores the map token "old"; the test then expects a toast ending in 401, followed by a
        // new token saved in the same map.
        tokenMap.put("mapToken", "old");
        SessionPreferences.getInstance(app).setTokenMap(tokenMap);
        booking("10001", 3, "");
        open("10001", false, false);
        StandIn.await("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("401"));
        StandIn.await("new token", () -> "map-token-1".equals(SessionPreferences.getInstance(app).getTokenMap().get("mapToken")));
    }

    @Test
    public void trackLogShowsTheTripPointsRecordedWhileOnBoard() throws Exception {
        Booking booking = booking("10003", 3, "");
        open("10003", false, false);
        // Two fixes taken while the booking is in status 3.
        StandIn.fix(19.4210, -99.1510);
        StandIn.fix(19.4220, -99.1520);
        activity.finish();
        // Status 4 from here on; the fix taken after this must not appear in the track.
        booking.setStatus(4);
        DriverPreferences.getInstance(app).updateBook(booking);
        StandIn.fix(19.4230, -99.1530);

        // Opens the same booking as a track log.
        open("10003", true, false);
        StandIn.await("track", () -> !markers(R.drawable.ic_track).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.btnLocation).getVisibility());
        assertEquals(app.getString(R.string.track_log), activity.getTitle().toString());
        // The distinct latitudes in marker order: the pickup fix from setUp, then the two fixes,
        // without the one taken at status 4.
        assertEquals(Arrays.asList(PICKUP[0], 19.4210, 19.4220), markers(R.drawable.ic_track).stream()
                .map(m -> m.getPosition().getLatitude()).distinct().collect(Collectors.toList()));
    }

    private RoboMenu menu() {
        // A fresh menu on every call, so it reflects the settings current at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private Intent navigateWith(int choice) {
        // Opens the navigate chooser and taps the row at choice; the screen finishes, and the
        // intent it started is returned.
        activity.onOptionsItemSelected(menu().findItem(R.id.actionNavigate));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigateMenuOpensGoogleMapsOrWazesStorePageWithThePickup() throws Exception {
        booking("10002", 2, "");
        open("10002", false, false);
        // Without multiNavigation the navigate item is absent.
        assertNull(menu().findItem(R.id.actionNavigate));
        settings("{\"multiNavigation\":1}");
        // Google Maps gets the fix as its start and the pickup as its destination, both at the
        // pickup here.
        assertEquals("https://maps.google.com/maps?saddr=19.42,-99.15&daddr=19.42,-99.15&output=classic&dg=brw",
                navigateWith(0).getData().toString());
        // Reopened because the first choice finished the activity.
        open("10002", false, false);
        // With no navigation app installed, choice 1 opens that app's store page.
        assertEquals("market://details?id=com.waze", navigateWith(1).getData().toString());
    }

    @Test
    public void sosAsksTheZonesNumberSendsTheAlertAndDials() throws Exception {
        // sosDefault is the number dialled when no zone number comes back.
        settings("{\"sosTurnOn\":true,\"sosDefault\":\"112\"}");
        booking("10001", 3, "");
        // Opened with isPOB true, and the SOS button is then visible.
        open("10001", false, true);
        assertEquals(View.VISIBLE, activity.btnSOS.getVisibility());
        activity.btnSOS.performClick();
        // CALL_PHONE is not granted yet, so this tap asks for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCallPolice).performClick();
        StandIn.await("permission asked", () -> shadowOf(activity).getLastRequestedPermission() != null);
        // The zone number from the server is already stored, and the alert has reached the server
        // with the booking id.
        assertEquals("066", SessionPreferences.getInstance(app).getSOSNumber());
        StandIn.await("alert", () -> server.hits.containsKey("sos"));
        assertEquals("10001", server.data.withArray("sosAlerts").get(0).path("bookId").asText());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the grant with request code 103; the SOS dialog is expected to show again.
        activity.onRequestPermissionsResult(103, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        reopened.findViewById(R.id.btnCallPolice).performClick();
        StandIn.await("dialled", () -> {
            Intent call = shadowOf(activity).peekNextStartedActivity();
            return call != null && Intent.ACTION_CALL.equals(call.getAction());
        });
        // The stored zone number follows "tel: ", including its space.
        assertEquals("tel: 066", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withNoLocationOrNoAnswerSosStillDialsTheDefault() throws Exception {
        // No fix, so the number request goes out without a location.
        noFix();
        settings("{\"sosTurnOn\":true,\"sosDefault\":\"112\"}");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        booking("10001", 3, "");
        open("10001", false, true);
        // The default is dialled right away, and the server is still asked once.
        sosDials(Duration.ZERO);
        assertEquals("asked with no location", 1, (int) server.hits.get("getSOSPhoneNumber"));
        // Moves the socket server address away, while both REST bases stay on the test server.
        SessionPreferences.getInstance(app).setServerUrls("http://127.0.0.1:9", server.httpUrl(), server.httpUrl());
        // After sixteen idle seconds with no answer, the default is still dialled.
        sosDials(Duration.ofSeconds(16));
    }

    private void sosDials(Duration wait) throws InterruptedException {
        activity.btnSOS.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCallPolice).performClick();
        // Advances the main looper by wait before looking for the call intent.
        idleFor(wait);
        StandIn.await("the default dialled", () -> {
            Intent call = shadowOf(activity).getNextStartedActivity();
            return call != null && "tel: 112".equals(String.valueOf(call.getData()));
        });
    }

    @Test
    public void passengerShareMovesABlueDotTimesOutGreyAndStopsRemoved() throws Exception {
        booking("10002", 2, "");
        open("10002", false, false);
        StandIn.await("map", () -> server.hits.containsKey("getIconMapAndFactor"));
        // geo is [longitude, latitude], and shareLocation true draws a blue dot.
        server.push("paxLocation", FleetServer.result("bookId", "10002", "geo", new double[] {-99.14, 19.43}, "shareLocation", true));
        StandIn.await("blue dot", () -> markers(R.drawable.ic_bluedot).size() == 1);
        // Lets the marker slide finish.
        idleFor(Duration.ofSeconds(2));
        assertAt(new double[] {19.43, -99.14}, markers(R.drawable.ic_bluedot).get(0));

        // timeOut true swaps the blue dot for a grey one.
        server.push("paxLocation", FleetServer.result("bookId", "10002", "geo", new double[] {-99.14, 19.43}, "timeOut", true));
        StandIn.await("grey dot", () -> markers(R.drawable.ic_greydot).size() == 1);
        // A push with neither flag removes the dot.
        server.push("paxLocation", FleetServer.result("bookId", "10002", "geo", new double[] {-99.14, 19.43}));
        StandIn.await("removed", () -> markers(R.drawable.ic_greydot).isEmpty() && markers(R.drawable.ic_bluedot).isEmpty());
    }

    @Test
    public void aSharedLocationIsRestoredWhenTheMapLoadsAndGreysWhenItsTimeIsUpWhileTheScreenIsOpen() throws Exception {
        // The stored booking already shares, so the dot comes from storage when the map loads.
        Booking booking = booking("10002", 2, ",\"shareLocation\":true,\"geo\":[-99.14,19.43]");
        open("10002", false, false);
        StandIn.await("blue dot", () -> markers(R.drawable.ic_bluedot).size() == 1);
        assertAt(new double[] {19.43, -99.14}, markers(R.drawable.ic_bluedot).get(0));
        booking.setStatus(5);
        // Changed behind the screen; the timeout must not overwrite this change.
        DriverPreferences.getInstance(app).updateBook(booking);
        // Ten idle minutes pass the share time, which turns the dot grey and marks the booking
        // timed out.
        idleFor(Duration.ofMinutes(10));
        assertEquals(1, markers(R.drawable.ic_greydot).size());
        assertTrue(DriverPreferences.getInstance(app).getBooking("10002").isShareTimeout());
        assertEquals("a change made meanwhile stays", 5, DriverPreferences.getInstance(app).getBooking("10002").getStatus());

        // Opened again, then closed before the countdown ends.
        open("10002", false, false);
        StandIn.closeAll();
        // Writes back the saved booking, whose share has not timed out.
        DriverPreferences.getInstance(app).updateBook(booking);
        idleFor(Duration.ofMinutes(10));
        assertFalse("the countdown ended with the screen", DriverPreferences.getInstance(app).getBooking("10002").isShareTimeout());
    }

    /** Once connected, the passenger of the booking shares a location; the push is stored and handled. */
    private void shareStored(String bookId) throws InterruptedException {
        // A first icon request shows the socket is up.
        StandIn.await("connected", () -> server.hits.containsKey("getIconMapAndFactor"));
        server.push("paxLocation", FleetServer.result("bookId", bookId, "geo", new double[] {-99.14, 19.43}, "shareLocation", true));
        // Waits until the push is written to the booking it names.
        StandIn.await("stored", () -> DriverPreferences.getInstance(app).getBooking(bookId).isShareLocation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSharePushIsStoredOnTheBookingItNamesAndShownWhenItsScreenOpens() throws Exception {
        booking("10001", 3, "");
        booking("10002", 2, "");
        open("10001", false, false);
        shareStored("10002");
        // The booking on screen gets no share and no geo.
        assertFalse("this booking is left alone", DriverPreferences.getInstance(app).getBooking("10001").isShareLocation());
        assertNull(DriverPreferences.getInstance(app).getBooking("10001").getGeo());

        open("10002", false, false);
        StandIn.await("blue dot", () -> markers(R.drawable.ic_bluedot).size() == 1);
        assertAt(new double[] {19.43, -99.14}, markers(R.drawable.ic_bluedot).get(0));
    }

    @Test
    public void theTrackLogOfABookingNotOnTheDeviceClosesAndItsTripScreenIgnoresSharePushes() throws Exception {
        // Booking 99999 was never stored.
        open("99999", true, false);
        assertTrue(activity.isFinishing());

        booking("10001", 3, "");
        // Its trip screen stays open even when a push for another booking arrives.
        open("99999", false, false);
        shareStored("10001");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewDestinationIsStoredOnTheBookingAndDrawn() throws Exception {
        booking("10001", 3, "");
        open("10001", false, false);
        StandIn.await("route", this::routeShown);
        // Changing the destination starts SearchLocationActivity.
        activity.onOptionsItemSelected(menu().findItem(R.id.actionChangeDestination));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());

        Destination chosen = new Destination("Central Market", "Centro", 19.4326, -99.1332);
        // Returns the chosen place under the searchResult extra.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("searchResult", new SearchResult(chosen)));
        StandIn.await("new destination drawn", () -> markers(R.drawable.ic_des).stream()
                .anyMatch(m -> Math.abs(m.getPosition().getLatitude() - 19.4326) < 1e-6));
        // The stored destination takes the chosen address and this booking's id.
        Destination stored = DriverPreferences.getInstance(app).getBooking("10001").getDestination();
        assertEquals("Central Market", stored.getAddress());
        assertEquals("10001", stored.getBookId());
        // A direction request was made for the new destination.
        assertNotNull(server.lastDirection);
    }

    @Test
    public void withNoLocationANewDestinationIsRoutedFromThePickupAndNavigationStartsWhereTheDeviceIs() throws Exception {
        // No fix is known at any point in this test.
        noFix();
        booking("10001", 3, "");
        open("10001", false, false);
        StandIn.await("route", this::routeShown);
        activity.onOptionsItemSelected(menu().findItem(R.id.actionChangeDestination));
        Destination chosen = new Destination("Central Market", "Centro", 19.4326, -99.1332);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("searchResult", new SearchResult(chosen)));
        // The route's second point is the new destination, with the pickup as its start.
        StandIn.await("routed to the new destination", () -> map().objects.stream().anyMatch(o -> o instanceof Polyline
                && Math.abs(((Polyline) o).getPoints().get(1).getLatitude() - 19.4326) < 1e-5));

        settings("{\"multiNavigation\":1}");
        // With no fix, the Google Maps link has no start, only the pickup.
        assertEquals("https://maps.google.com/maps?daddr=19.42,-99.15&output=classic&dg=brw", navigateWith(0).getData().toString());
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        // Installing com.waze makes choice 1 open the app through its link instead of its store
        // page.
        shadowOf(app.getPackageManager()).installPackage(waze);
        // A status 5 booking, opened fresh because the last choice finished the screen.
        booking("10005", 5, "");
        open("10005", false, false);
        // The app link centres on the pickup.
        assertEquals("waze://?ll=19.42,-99.15&z=10", navigateWith(1).getData().toString());
    }
}
