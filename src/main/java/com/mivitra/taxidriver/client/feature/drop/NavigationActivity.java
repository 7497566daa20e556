/*
 * Shows a driver's current bookings on a map. It draws a driver marker, pickup and destination
 * markers, a red route line with an ETA title, an optional passenger location dot and an SOS call
 * flow. onCreate waits for a location before initMap, whose onMapLoaded callback runs
 * refreshBookMarkers; that fills the marker maps, originString and the book-id-keyed target maps,
 * asks the socket for the driver icon and ETA factor, and drawRoute sends origin and targets to
 * the direction service. originString and the two target maps are written by refreshBookMarkers,
 * updateBook and onUpdateLocation and read only by drawRoute, so they must be set before it runs.
 * Bus events move the driver marker, reroute after each kilometre, redraw a changed destination
 * and update the passenger dot, while the resumed and mapLoaded flags hold location updates back
 * until the map can take them.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TimeUtils;
import unnamed.PolylineDecoder;
import unnamed.DialogUtils;
import unnamed.RequestJsonBuilder;
import unnamed.MarkerIconTransform;
import unnamed.BookEvent;
import unnamed.AppUtils;
import unnamed.DirectionClient;
import unnamed.DirectionCallback;
import unnamed.RegionConfig;
import unnamed.MapMarker;
import unnamed.Destination;
import unnamed.DirectionResponse;
import unnamed.DirectionResult;
import unnamed.BaseActivity;
import unnamed.SocketRequest;
import unnamed.SessionPreferences;
import unnamed.DriverPreferences;
import unnamed.PaxLocationEvent;
import unnamed.MarkerAnimator;
import unnamed.Booking;
import unnamed.SocketResponse;
import unnamed.SearchResult;

public class NavigationActivity extends BaseActivity {
    /**
     * Hidden in onCreate and shown again only when SOS is turned on for the driver and the intent
     * says isPOB.
     */
    @BindView(R.id.btnSOS)
    ImageButton btnSOS;

    private QUpMap map;
    private boolean resumed;
    private boolean mapLoaded;
    /**
     * Multiplier applied to the route duration for the ETA title; -1 means no factor has arrived
     * yet. Being static, a value from an earlier screen carries over to later ones, so their
     * routes are drawn at once in refreshBookMarkers instead of after the icon response.
     */
    private static float etaFactor = -1f;

    /**
     * Request code for the CALL_PHONE permission; a grant reopens the SOS dialog in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 103;
    /**
     * Request code for SearchLocationActivity, matched in onActivityResult to apply a new
     * destination.
     */
    private final int changeDestinationRequestCode = 104;
    /** How long a restored location share lasts before it counts as timed out. */
    private static final long SHARE_LOCATION_MILLIS = 10 * 60 * 1000;
    /**
     * Only one share timer runs at a time: startCountDownShareLocation cancels the previous one,
     * and onDestroy cancels it so onFinish never runs after the screen is gone.
     */
    private CountDownTimer shareCountDown;
    /**
     * Keyed by book id; the value is the destination marker for on-board bookings but the pickup
     * marker for other statuses, so removing all values clears both kinds.
     */
    private HashMap<String, MapMarker<Object>> destinationMarkers = new HashMap<>();
    private HashMap<String, MapMarker<Object>> extraDestinationMarkers = new HashMap<>();

    /**
     * Book id to "lat,lng" target strings; drawRoute passes their values, then the
     * extra-destination values, as route waypoints.
     */
    private HashMap<String, String> destinationLatLngs = new HashMap<>();
    private HashMap<String, String> extraDestinationLatLngs = new HashMap<>();

    /**
     * Created with alpha 0 and made visible only when the icon loads; drawRoute also writes the
     * ETA into its title.
     */
    private MapMarker<Object> driverMarker;
    /**
     * Previous fix used to sum travelled distance; it is only updated when onUpdateLocation gets
     * past its early returns.
     */
    private Location lastLocation = null;
    /**
     * Route start as "lat,lng"; drawRoute does nothing while this is null.
     */
    private String originString = null;
    /**
     * Metres summed from Location.distanceTo since the last reroute; reset to 0 once it passes
     * 1000.
     */
    private double distanceTravelled = 0;
    /**
     * Holds polylines from either map SDK, so clearRoutePolylines checks the type of each entry
     * before removing it.
     */
    private ArrayList<Object> routePolylines;

    /**
     * The screen's booking from the intent's book id; it may be null when no booking is stored
     * under that id, and reloadBooking replaces it with the stored copy.
     */
    Booking booking;
    private boolean trackingMode;
    private DirectionClient directionClient;

    /**
     * Passenger location dot: blue while sharing, grey once the share has timed out; null when not
     * shown.
     */
    private MapMarker<Object> paxMarker;

    /**
     * The three extras are read back by key: "book" in onCreate, refreshBookMarkers and
     * sendSosAlert, "trackingLog" and "isPOB" in onCreate.
     */
    public static Intent getIntent(Context context, String bookId, boolean trackingLog, boolean isPOB) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("book", bookId);
        intent.putExtra("trackingLog", trackingLog);
        intent.putExtra("isPOB", isPOB);
        return intent;
    }

    /**
     * Built once and cached; onAuthError sets the field back to null so the next call builds a
     * fresh client from the session's server location, fleet id and token map.
     */
    private DirectionClient getDirectionService(){
        if(directionClient == null){
            if("examplefleetone".equals("exampleapp") || "examplefleettwo".equals("exampleapp")
                    || "examplefleetthree".equals("exampleapp") || "examplefleetfour".equals("exampleapp")){
                directionClient = new DirectionClient(getString(R.string.cryptographicSecret),RegionConfig.getInstance(this).isInChina(),SessionPreferences.getInstance(this).getServerLocation(),SessionPreferences.getInstance(this).getFleetId(),SessionPreferences.getInstance(this).getTokenMap(),"android_v3_exampleapp",null);
            } else {
                directionClient = new DirectionClient(RegionConfig.getInstance(this).isInChina(),SessionPreferences.getInstance(this).getServerLocation(),SessionPreferences.getInstance(this).getFleetId(),SessionPreferences.getInstance(this).getTokenMap(),"android_v3_exampleapp",null);
            }
        }
        return directionClient;
    }

    /**
     * Asks the socket for the driver's map icon and the ETA factor for the fleet and the driver's
     * vehicle type; the reply arrives in onSocketResponse as "getIconMapAndFactor".
     */
    private synchronized void requestIconOnMap(String fleetId) {
        String driverZoneId = DriverPreferences.getInstance(this).getVehicleType();
        JSONObject object = RequestJsonBuilder.getJSONGetIconOnMap(fleetId, driverZoneId);
        SocketRequest socketRequest = new SocketRequest(object, "getIconMapAndFactor", this);
        socketRequest.setMode(14);
        callSocket(socketRequest);
    }

    @Override
    protected void onDestroy() {
        // Releases the direction client and stops the share timer so neither acts on a destroyed
        // screen.
        if(directionClient != null){
            directionClient.clean();
        }
        if (shareCountDown != null) {
            shareCountDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse response) {
        // Failed responses are dropped, but a failed SOS number request still dials the stored or
        // default number.
        if (!response.isSuccess()) {
            if ("getSOSPhoneNumber".equals(eventName)) {
                callSosNumber();
            }
            return;
        }
        // Each event name routes a successful reply to its handler; names not listed are ignored.
        switch (eventName) {
            // A "location" reply sets up the map again, which also reloads markers and the route.
            case "location":
                initMap();
                break;
            case "getIconMapAndFactor":
                handleIconOnMapResponse(response.getModel());
                break;
            case "getSOSPhoneNumber": {
                handleSosNumberResponse(response.getModel());
                break;
            }
        }
    }

    /**
     * Stores the number from the reply, or an empty string when the key is missing or empty;
     * callSosNumber then treats an empty stored number as a cue to dial the driver's default SOS
     * number.
     */
    private void handleSosNumberResponse(Object model) {
        JSONObject object = (JSONObject) model;
        try {
            String sosNumber = "";
            if ((object.has("SOSPhoneNumber")) && !TextUtils.isEmpty(object.getString("SOSPhoneNumber"))) {
                sosNumber = object.getString("SOSPhoneNumber");
            }
            SessionPreferences.getInstance(this).addSOSNumber(sosNumber);
            callSosNumber();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        // Recentres on the current location; a null location throws inside the try and leaves the
        // camera unchanged.
        getCurrentLocation(location -> {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.newLatLngZoom(latLng, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void handleIconOnMapResponse(Object model) {
        try {
            JSONObject dataJson = (JSONObject) model;
            // On the first factor ever received, the route is drawn at once with zoom, since
            // refreshBookMarkers skipped it while the factor was still -1. Later replies only
            // overwrite the value.
            if (etaFactor < 0) {
                etaFactor = (float) dataJson.getDouble("ft");
                drawRoute(true);
            }
            etaFactor = (float) dataJson.getDouble("ft");

            String imageUrl = SessionPreferences.getInstance(this).getImageUrl();
            // The icon path from the reply is appended to the session's image base URL.
            String imageIcon = imageUrl + dataJson.getString("iconOnMap");
            //load image icon on map
            if(this.isFinishing())
                return;

            // The image load is skipped once the activity is finishing. When the bitmap arrives it
            // replaces the driver marker's icon and raises alpha to 1, which makes the marker
            // visible.
            Glide.with(this)
                    .load(imageIcon)
                    .asBitmap()
                    .transform(new MarkerIconTransform(this))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The marker may have been removed and not yet recreated by the time
                            // the image loads, so a null marker just drops the bitmap.
                            if (driverMarker != null) {
                                try {
                                    driverMarker.setIcon(resource);
                                    driverMarker.setAlpha(1.0f);
                                    driverMarker.showInfoWindow();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resumed flag gates onUpdateLocation; the map view is told about the lifecycle change
        // too.
        resumed = true;
        if(map != null){
            map.onResume();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if(map != null){
            map.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Tracking mode shows one booking's logged trip instead of live navigation, so the
        // recentre button is hidden.
        trackingMode = intent.getBooleanExtra("trackingLog", false);
        if (trackingMode) {
            setTitle(R.string.track_log);
            findById(R.id.btnLocation).setVisibility(View.GONE);
        }
        map = (QUpMap) findById(R.id.map);
        // initMap needs a location fix to centre the map, so it waits until one is ready.
        whenLocationReady(() -> {
            initMap();
        });
        // Hidden first, then shown only if SOS is on for the driver and the passenger is on board
        // per the "isPOB" extra.
        btnSOS.setVisibility(View.GONE);
        if (DriverPreferences.getInstance(this).isSOSTurnOn() && intent.getBooleanExtra("isPOB", false)) {
            btnSOS.setVisibility(View.VISIBLE);
        }
        // Booking intent
        String bookId = intent.getStringExtra("book");
        // Looked up among stored bookings; a null result leaves booking null, which the menu,
        // passenger dot and share restore all check.
        booking = DriverPreferences.getInstance(this).getBooking(bookId);

        // Hide pax location marker when the booking status is 3
        if (booking != null && booking.getStatus() == 3 && paxMarker != null) {
            paxMarker.remove();
            paxMarker = null;
        }
    }

    private void initMap() {
        // Cleared first so the check below runs only if onMapLoaded already fired during the
        // initialize call, for example when the map was loaded before.
        mapLoaded = false;
        getCurrentLocation(location -> {
            LatLng latLng = null;
            if(location != null){
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
            // The map starts at the current location, or with no start point when none is known;
            // the driver's map-switch setting is passed as the second argument.
            map.initialize(getSupportFragmentManager(), DriverPreferences.getInstance(this).isSwitchMap(), latLng, new QUpMap.MapCallback() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onMapLoaded() {
                    // From here on onUpdateLocation accepts fixes; markers and the route are
                    // rebuilt, and a passenger share is restored unless the booking has status 3.
                    NavigationActivity.this.mapLoaded = true;
                    map.setMyLocationEnabled(false);
                    map.setRotateGesturesEnabled(false);
                    map.setOnMarkerClickListener();
                    refreshDriverLocation();
                    // Restore share location detail on map unless the booking status is 3
                    if (booking == null || booking.getStatus() != 3) {
                        restoreShareLocation();
                    }
                }

                @Override
                public void onEnableClick(boolean enable) {

                }
            });
        });

        // The map was already loaded, so markers and the shared location are refreshed directly.
        if(mapLoaded){
            refreshDriverLocation();
            restoreShareLocation();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.navigation_activity;
    }

    @Override
    protected void onRefreshDisplay() {
        super.onRefreshDisplay();
    }

    private void moveCameraTo(LatLng latLng) {
        if(map != null){
            // Any old route is removed before moving, so the camera is not left showing a stale
            // line.
            clearRoutePolylines();
            map.newLatLngZoom(latLng, false);
        }
    }

    private void clearRoutePolylines(){
        if(routePolylines != null){
            // Both SDKs' polylines are removed, but the list keeps its entries; drawRoute appends
            // new ones after calling this.
            for (Object object : routePolylines){
                if(object instanceof Polyline){
                    ((Polyline) object).remove();
                } else if(object instanceof com.tencent.mapsdk.raster.model.Polyline){
                    ((com.tencent.mapsdk.raster.model.Polyline) object).remove();
                }
            }
        }
    }

    @Subscribe
    public void updateBook(BookEvent event) {
        try {
            // Action 2 is posted by onActivityResult when the destination changes; the booking is
            // read back from storage by the destination's book id.
            if (event.getAction() == 2) {
                Destination destination = (Destination) event.getObject();
                Booking booking = DriverPreferences.getInstance(this).getBooking(destination.getBookId());
                // Only on-board bookings (status 3) are redrawn; others keep their markers.
                if (booking.getStatus() == 3) {
                    getCurrentLocation(location -> {
                        // Fall back to the pickup point when no location is known
                        if (location == null) {
                            // With no known location the pickup point stands in as the route
                            // origin and driver position.
                            location = new Location("GPS");
                            LatLng latLng = booking.getPickup().getLatLng();
                            location.setLatitude(latLng.latitude);
                            location.setLongitude(latLng.longitude);
                        }
                        if (driverMarker == null) {
                            setDriverMarker(location);
                        }
                        // The booking's old destination and extra-destination markers are removed
                        // before new ones replace them, so only one of each stays on the map.
                        MapMarker<Object> oldMarker = destinationMarkers.get(booking.getBookId());
                        if(oldMarker != null){
                            oldMarker.remove();
                        }
                        destinationMarkers.put(booking.getBookId(), addDestinationMarker(booking.getDestination(), R.drawable.ic_des));
                        // Origin and target are reset for this booking only; entries for other
                        // bookings stay in the target map and are routed too.
                        originString = location.getLatitude() + "," + location.getLongitude();
                        destinationLatLngs.put(booking.getBookId(), booking.getDestination().getLatLngString());
                        if(booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()){
                            Destination extraDestination = booking.getExtraDestination().get(0);
                            MapMarker<Object> oldExtraMarker = extraDestinationMarkers.get(booking.getBookId());
                            if(oldExtraMarker != null){
                                oldExtraMarker.remove();
                            }
                            extraDestinationMarkers.put(booking.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                            extraDestinationLatLngs.put(booking.getBookId(), extraDestination.getLatLngString());
                        }
                        // Zooms to fit the new route.
                        drawRoute(true);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the object returned by map.addMarker on the MapMarker, so later remove and animate
     * calls can reach the map's own marker through it.
     */
    private MapMarker<Object> addDestinationMarker(Destination destination, int drawable){
        LatLng destinationLatLng = destination.getLatLng();
        MapMarker<Object> destinationMarker = new MapMarker.Builder<Object>()
                .resId(drawable)
                .lat(destinationLatLng.latitude)
                .lon(destinationLatLng.longitude)
                .build();
        Object destinationMarkerObject = map.addMarker(destinationMarker);
        destinationMarker.setObject(destinationMarkerObject);

        return destinationMarker;
    }

    /**
     * Fetches a location, which may be null, and rebuilds every marker from it.
     */
    private void refreshDriverLocation() {
        getCurrentLocation(location -> {
            refreshBookMarkers(location);
        });
    }

    private void refreshBookMarkers(Location location) {
        try {
            //remove all
            if(driverMarker != null)
                driverMarker.remove();

            // Every marker from the last pass is taken off the map and both target maps are
            // emptied; the marker maps themselves are refilled by put, so entries for the same
            // book id are replaced.
            Observable.fromIterable(destinationMarkers.values())
                    .forEach(MapMarker::remove);
            Observable.fromIterable(extraDestinationMarkers.values())
                    .forEach(MapMarker::remove);
            destinationLatLngs.clear();
            extraDestinationLatLngs.clear();
            List<Booking> bookingList = new ArrayList<>();
            String bookId = getIntent().getStringExtra("book");

            // Tracking mode shows only the intent's booking; the screen closes if it is no longer
            // stored.
            if (trackingMode) {
                Booking booking = DriverPreferences.getInstance(this).getBooking(bookId);
                if (booking == null) {
                    finish();
                    return;
                }
                bookingList.add(booking);
            } else {
                // Live mode shows all stored bookings, falling back to the intent's booking when
                // none are stored, and closes the screen if that is missing too. So bookingList is
                // never empty past this point.
                bookingList = DriverPreferences.getInstance(this).getBook();
                if (bookingList.isEmpty()) {
                    Booking booking = DriverPreferences.getInstance(this).getBooking(bookId);
                    if (booking == null) {
                        finish();
                        return;
                    }
                    bookingList.add(booking);
                }
            }

            // Each booking adds its markers and route targets by status; originString ends up
            // holding the origin set by the last booking that sets one.
            for (Booking book : bookingList) {
                // Status 3 routes from the driver to the destination and the first extra
                // destination.
                if (book.getStatus() == 3) {
                    // Fall back to the pickup point when no location is known
                    if (location == null) {
                        location = new Location("GPS");
                        LatLng latLng = book.getPickup().getLatLng();
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                    }
                    setDriverMarker(location);
                    // A booking with no destination address only centres on the driver and adds no
                    // route target.
                    if (book.getDestination() == null || TextUtils.isEmpty(book.getDestination().getAddress())) {
                        moveCameraTo(new LatLng(driverMarker.getLat(), driverMarker.getLon()));
                        continue;
                    }
                    destinationMarkers.put(book.getBookId(), addDestinationMarker(book.getDestination(), R.drawable.ic_des));
                    // The origin is read back from the driver marker, so it matches the pickup
                    // fallback when no location was known.
                    originString  = driverMarker.getLat() +","+driverMarker.getLon();
                    destinationLatLngs.put(book.getBookId(), book.getDestination().getLatLngString());
                    if(book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()){
                        Destination extraDestination = book.getExtraDestination().get(0);
                        extraDestinationMarkers.put(book.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                        extraDestinationLatLngs.put(book.getBookId(), extraDestination.getLatLngString());
                    }
                } else if (book.getStatus() == 4) {
                    // Status 4 is drawn only in tracking mode: the logged trip from pickup to
                    // destination, with the driver marker placed at the pickup.
                    if (trackingMode) {
                        destinationMarkers.put(book.getBookId(), addDestinationMarker(book.getDestination(), trackingMode ? R.drawable.ic_des : R.drawable.ic_psg));
                        location = new Location("GPS");
                        LatLng latLng = book.getPickup().getLatLng();
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                        setDriverMarker(location);
                        originString = book.getPickup().getLatLngString();
                        destinationLatLngs.put(book.getBookId(), book.getDestination().getLatLngString());
                        if(book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()){
                            Destination extraDestination = book.getExtraDestination().get(0);
                            extraDestinationMarkers.put(book.getBookId(), addDestinationMarker(extraDestination, R.drawable.ic_des));
                            extraDestinationLatLngs.put(book.getBookId(), extraDestination.getLatLngString());
                        }
                    }
                } else if (book.getStatus() == 5) {
                    // Status 5 only marks the pickup and centres on it, adding no route target.
                    destinationMarkers.put(book.getBookId(), addDestinationMarker(book.getPickup(), R.drawable.ic_psg));
                    moveCameraTo(book.getPickup().getLatLng());
                } else {
                    // Any other status routes from the driver to the pickup, but only when a
                    // location is known; with a null location the booking gets no marker.
                    if (location != null) {
                        LatLng latLng = book.getPickup().getLatLng();
                        MapMarker<Object> pickupMarker = new MapMarker.Builder<Object>()
                                .resId(R.drawable.ic_psg)
                                .lat(latLng.latitude)
                                .lon(latLng.longitude)
                                .build();
                        Object pickupMarkerObject = map.addMarker(pickupMarker);
                        pickupMarker.setObject(pickupMarkerObject);
                        destinationMarkers.put(book.getBookId(), pickupMarker);
                        setDriverMarker(location);
                        originString = (location.getLatitude() + "," + location.getLongitude());
                        destinationLatLngs.put(book.getBookId(), book.getPickup().getLatLngString());
                    }
                }
            }

            // Tracking mode also plots the stored trip points for the intent's booking.
            if (trackingMode) {
                drawTripTrack(bookId);
            }
            // Uses the first booking's fleet id; the reply sets the icon and ETA factor.
            requestIconOnMap(bookingList.get(0).getFleetId());
            // When a factor is already known from an earlier reply the route is drawn now;
            // otherwise the first icon reply draws it.
            if(etaFactor >= 0){
                drawRoute(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alpha starts at 0, so the marker stays invisible until handleIconOnMapResponse loads its
     * icon and sets alpha to 1. The anchor is the icon centre. A new marker replaces the one shown.
     */
    private void setDriverMarker(Location location) {
        if (driverMarker != null) {
            driverMarker.remove();
        }
        driverMarker = new MapMarker.Builder<Object>()
                .u(0.5f)
                .v(0.5f)
                .alpha(0.0f)
                .lat(location.getLatitude())
                .lon(location.getLongitude())
                .build();
        Object driverMarkerObject = map.addMarker(driverMarker);
        driverMarker.setObject(driverMarkerObject);
    }

    private void setPaxMarker(double[] geo, boolean isShareLocation) {
        // Init dot icon has share location or not
        int resId = isShareLocation ? R.drawable.ic_bluedot : R.drawable.ic_greydot;
        // A new dot replaces the one shown, as when the map loads again.
        if (paxMarker != null) {
            paxMarker.remove();
        }
        // geo holds longitude at index 0 and latitude at index 1.
        paxMarker = new MapMarker.Builder<Object>()
                .resId(resId)
                .u(0.5f)
                .v(0.5f)
                .alpha(1.0f)
                .lat(geo[1])
                .lon(geo[0])
                .build();
        Object paxMarkerObject = map.addMarker(paxMarker);
        paxMarker.setObject(paxMarkerObject);
    }

    private void drawTripTrack(String bookId) {
        // The trip points come from the stored waypoints of the given booking; with none there is
        // nothing to plot.
        List<com.google.maps.model.LatLng> list = DriverPreferences.getInstance(this).getWayPoints(bookId).getTripLocation();
        if (list == null || list.isEmpty()) {
            return;
        }

        // Track markers are not kept in any field, so nothing here removes them later.
        for (com.google.maps.model.LatLng latLng : list) {
            MapMarker<Object> trackMarker = new MapMarker.Builder<Object>()
                    .resId(R.drawable.ic_track)
                    .lat(latLng.lat)
                    .lon(latLng.lng)
                    .u(0.5f)
                    .v(0.5f)
                    .build();
            map.addMarker(trackMarker);
        }
    }

    @Subscribe
    public void onUpdateLocation(Location location) {
        // Fixes are ignored while paused or before the map has loaded, and when no bookings are
        // stored.
        if (!resumed || !mapLoaded) return;

        List<Booking> bookings = DriverPreferences.getInstance(this).getBook();
        if (bookings.isEmpty())
            return;

        if (driverMarker != null) {
            // The camera follows only when its centre is within 0.002 degrees of the fix on both
            // axes. For example, a centre at 48.8560 and a fix at 48.8575 differ by 0.0015, so it
            // follows; at 48.8590 the gap is 0.003, so it stays put.
            LatLng currentCenter = map.target();
            double deltaLat = Math.abs(currentCenter.latitude - location.getLatitude());
            double deltaLon = Math.abs(currentCenter.longitude - location.getLongitude());
            if(deltaLat < 0.002 && deltaLon < 0.002)
                 map.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), true);


            // An existing driver marker slides to the new fix; the first fix instead creates the
            // marker and asks for its icon.
            animateDriverMarker(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            setDriverMarker(location);
            requestIconOnMap(bookings.get(0).getFleetId());
        }
        // Distance is summed in metres between fixes. For example, fixes 400, 350 and 300 m apart
        // total 1050, so the third one triggers a reroute.
        if (lastLocation != null) {
            distanceTravelled += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        if (distanceTravelled > 1000) { // 1km
            distanceTravelled = 0;

            try{
                destinationLatLngs.clear();
                extraDestinationLatLngs.clear();
                originString = location.getLatitude() + "," + location.getLongitude();
                // Targets are rebuilt from stored bookings: status 2 routes to the pickup, and
                // status 3 with a destination routes to it and the first extra destination. Other
                // statuses add no target, so drawRoute does nothing if none remain.
                for (Booking booking : bookings){
                    if(booking.getStatus() == 2){
                        destinationLatLngs.put(booking.getBookId(), booking.getPickup().getLatLngString());
                    } else if(booking.getStatus() == 3 && booking.getDestination() != null ){
                        destinationLatLngs.put(booking.getBookId(), booking.getDestination().getLatLngString());
                        if(booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()){
                            Destination extraDestination = booking.getExtraDestination().get(0);
                            extraDestinationLatLngs.put(booking.getBookId(), extraDestination.getLatLngString());
                        }
                    }
                }
                // The reroute keeps the current zoom instead of refitting the camera.
                drawRoute(false);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void animateDriverMarker(LatLng latLng) {
        // Moves the map's own marker object held by driverMarker; this expects driverMarker to be
        // set.
        MarkerAnimator animator = new MarkerAnimator(driverMarker.getObject());
        animator.animate(latLng);
    }

    // Animate the pax location marker
    private void animatePaxMarker(LatLng latLng) {
        MarkerAnimator animator = new MarkerAnimator(paxMarker.getObject());
        animator.animate(latLng);
    }

    private void drawRoute(boolean zoom) {
        try{
            if(originString != null && !destinationLatLngs.isEmpty()){
                // Destinations come first, then extra destinations, each in their map's iteration
                // order.
                ArrayList<String> waypoints = new ArrayList<>(destinationLatLngs.values());
                if(!extraDestinationLatLngs.isEmpty())
                    waypoints.addAll(extraDestinationLatLngs.values());
                // The origin and all targets go to the direction service in one request; the
                // callbacks run after the reply.
                getDirectionService().direction(originString, waypoints.toArray(new String[0]), false, new DirectionCallback() {
                    @Override
                    public void onResponse(DirectionResult result) {
                        DirectionResponse response = (DirectionResponse) result;
                        long duration = response.getDuration();
                        List<LatLng> paths = new ArrayList<>();
                        paths.addAll(PolylineDecoder.decodePolyLineDirection(response.getOverview_polyline()));
                        if (etaFactor >= 0) {
                            // The service's duration is scaled by the factor before formatting.
                            // For example, a duration of 600 with a factor of 1.5 passes 900 to
                            // TimeUtils.getMin. No title is set while the factor is still -1.
                            driverMarker.setTitle(TimeUtils.getMin((long) (duration * etaFactor), 0, NavigationActivity.this));
                            driverMarker.showInfoWindow();
                        }
                        // The old line is removed before the new one is added, so one route is
                        // shown at a time.
                        if (routePolylines == null) {
                            routePolylines = new ArrayList<>();
                        } else {
                            clearRoutePolylines();
                        }
                        PolylineOptions options = new PolylineOptions().addAll(paths);
                        options.color(Color.parseColor("#ff3a34"));
                        options.width(5);
                        Object polylineObject = map.addPolyline(options);
                        routePolylines.add(polylineObject);

                        if (zoom) {
                            // Zooming uses the bounds from the response when present.
                            LatLngBounds bounds = response.getBounds();
                            if(bounds == null){
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // Without bounds from the response, the view is fitted to the
                                // first, middle and last decoded points; for 7 points those are
                                // indices 0, 3 and 6.
                                builder.include(paths.get(0));
                                builder.include(paths.get(paths.size()/2));
                                builder.include(paths.get(paths.size() - 1));

                                bounds = builder.build();
                            }

                            // An IllegalStateException from the bounds move is ignored, leaving
                            // the camera where it was.
                            try{
                                map.newLatLngBounds(bounds);
                            }catch(IllegalStateException e){
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        DialogUtils.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + " Error Code: " + message, false);

                    }

                    @Override
                    public void onAuthError() {
                        // The cached client is dropped so the next route request builds a new one,
                        // and a fresh map token is requested; the failed route itself is not
                        // retried here.
                        if (directionClient != null) {
                            directionClient.clean();
                        }
                        directionClient = null;
                        getMapToken();
                        DialogUtils.showToast(NavigationActivity.this, getString(R.string.error_connection) + "401", false);
                    }

                    @Override
                    public void onNetworkError() {
                        DialogUtils.showToast(NavigationActivity.this, R.string.error_connection, false);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The navigate action appears only when checkMultiNavigation returns non-zero.
        if (DriverPreferences.getInstance(this).checkMultiNavigation() != 0)
            getMenuInflater().inflate(R.menu.action_navigate, menu);
        // The destination can change while the passenger is on board.
        if (booking != null && booking.getStatus() == 3)
            getMenuInflater().inflate(R.menu.action_destination, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionNavigate) {
            showNavigationDialog();
        } else if (item.getItemId() == R.id.actionChangeDestination) {
            startActivityForResult(new Intent(this, SearchLocationActivity.class), changeDestinationRequestCode);
        }
        // Returns false for every item, after acting on the two known ones.
        return false;
    }

    /**
     * The chosen place becomes the booking's destination; BookEvent(2) on the bus redraws it once
     * this screen is resumed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == changeDestinationRequestCode && resultCode == RESULT_OK && data != null) {
            // The result's search result supplies the new destination.
            Destination destination = ((SearchResult) data.getSerializableExtra("searchResult")).getDestination();
            // The book id lets updateBook find the booking again; the updated booking is saved
            // before the event is posted, so the handler reads the new destination from storage.
            destination.setBookId(booking.getBookId());
            booking.setDestination(destination);
            DriverPreferences.getInstance(this).updateBook(booking);
            postEvent(new BookEvent(2, destination));
        }
    }

    /**
     * Both options finish the screen right after starting the request. Google Maps is used when
     * installed, otherwise any app that handles the URI. Status 5 only shows the pickup point.
     * Other statuses get directions from the current location, or the device's own when none is
     * known, to the pickup.
     */
    private void showNavigationDialog() {
        AlertDialog.Builder builder = DialogUtils.getBuilder(this);
        builder.setTitle(getString(R.string.select_navigation));
        // Option 0 opens Google Maps directions and option 1 opens Waze; the cancel button only
        // closes the dialog.
        builder.setItems(R.array.navigation_option_2, (dialog, which) -> {
            switch (which) {
                case 0:
                    try {
                        if (booking != null) {
                            if (booking.getStatus() != 5) {
                                getCurrentLocation(location -> {
                                    // The start point is added to the URI only when a location is
                                    // known; the destination is always the pickup.
                                    Uri intentUri = Uri.parse("https://maps.google.com/maps?"+(location != null ? "saddr="+location.getLatitude()+","+location.getLongitude()+"&" : "")+"daddr="+booking.getPickup().getLatLngString()+"&output=classic&dg=brw");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                                    intent.setPackage("com.google.android.apps.maps");
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(Intent.ACTION_VIEW, intentUri));
                                    }
                                });
                            } else {
                                Uri navigationIntentUri = Uri.parse("http://maps.google.com/maps?q=" + booking.getPickup().getLatLngString());
                                Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                                navigationIntent.setPackage("com.google.android.apps.maps");
                                if (navigationIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(navigationIntent);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, navigationIntentUri));
                                }
                            }
                        }
                        // The dialog is closed and the screen finished even when the URI could not
                        // be started, since the catch falls through to finish.
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;
                case 1:
                    // Without Waze, the Play Store page for it opens instead, through the market
                    // scheme or, when nothing handles that, the web store page.
                    boolean isAppInstalled = AppUtils.isWazeInstalled(this);
                    if (isAppInstalled) {
                        getCurrentLocation(location -> {
                            if (booking != null) {
                                Uri navigationIntentUri;
                                // Waze navigates to the pickup unless the status is 5. At status 5
                                // it opens at the current location, or the pickup when none is
                                // known, at zoom 10.
                                if (booking.getStatus() != 5) {
                                    navigationIntentUri = Uri.parse("waze://?ll=" + booking.getPickup().getLatLngString() + "&navigate=yes");
                                } else {
                                    navigationIntentUri = Uri.parse("waze://?ll=" + (location != null ? location.getLatitude() + "," + location.getLongitude() : booking.getPickup().getLatLngString()) + "&z=10");
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                                startActivity(intent);
                            }
                        });
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                        }
                    }
                    finish();
                    break;
            }
        }).setPositiveButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Call emergency
    @OnClick(R.id.btnSOS)
    protected void onSOSClick() {
        // The dialog's call button starts the SOS flow: it requests the zone's number, then closes
        // the dialog.
        View view = getLayoutInflater().inflate(R.layout.dialog_sos, null, false);
        Button btnCallPolice = view.findViewById(R.id.btnCallPolice);
        btnCallPolice.setOnClickListener(v -> {
            try {
                // The zone id comes from the driver's stored settings.
                requestSosPhoneNumber(DriverPreferences.getInstance(this).getDriverZoneId());
                DialogUtils.closeMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        DialogUtils.showMessage(this, view, getString(R.string.close));
    }

    private void requestSosPhoneNumber(String zoneId) {
        // The request is sent only after a location lookup, so the reply can be chosen for where
        // the driver is.
        getCurrentLocation(location -> {
            JSONObject object = new JSONObject();
            try {
                // geo is sent as [longitude, latitude], and left out when no location is known.
                if (location != null) {
                    List<Double> geoJson = new ArrayList<>();
                    geoJson.add(location.getLongitude());
                    geoJson.add(location.getLatitude());
                    object.put("geo", new JSONArray(geoJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passing this routes the reply to onSocketResponse, which dials on both success and
            // failure.
            SocketRequest socketRequest = new SocketRequest(object, "getSOSPhoneNumber", this);
            callSocket(socketRequest);
        });
    }

    private boolean callSosNumber() {
        // send SOS alert
        sendSosAlert();
        // Dial the stored SOS number, or the default one when none is stored
        String dialNumber = SessionPreferences.getInstance(this).getSOSNumber();
        // An empty stored number falls back to the driver's default SOS number.
        if (TextUtils.isEmpty(dialNumber)) {
            dialNumber = DriverPreferences.getInstance(this).getSOSDefault();
        }
        // Without CALL_PHONE the permission is requested and true is returned without dialling;
        // the alert above has already gone out, and a grant reopens the SOS dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, permissionRequestCode);
            return true;
        }
        // With no number at all, the call intent gets an empty URI.
        String telUri = "";
        if (!TextUtils.isEmpty(dialNumber))
            telUri = "tel: " + dialNumber;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendSosAlert() {
        // The alert carries [longitude, latitude] and the intent's book id; it is sent only when a
        // location is known, so with none no alert goes out.
        getCurrentLocation(location -> {
            if (location != null) {
                JSONObject object = new JSONObject();
                try {
                    List<Double> geoJson = new ArrayList<>();
                    geoJson.add(location.getLongitude());
                    geoJson.add(location.getLatitude());
                    object.put("geo", new JSONArray(geoJson));
                    object.put("bookId", getIntent().getStringExtra("book"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the number request, no listener is passed, so the reply is not routed
                // back to onSocketResponse here.
                SocketRequest socketRequest = new SocketRequest(object, "sos", null);
                callSocket(socketRequest);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted result is acted on; denied results are neither handled nor passed to
        // super.
        if ((permissions.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            switch (requestCode) {
                case permissionRequestCode:
                    onSOSClick();
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Subscribe
    public void updatePaxLocation(PaxLocationEvent event) {
        // A screen whose booking is not stored shows no passenger dot.
        if (booking == null) {
            return;
        }
        // A timed-out share keeps a grey dot: one is created at the event's position if none is
        // shown, otherwise the existing dot turns grey.
        if (event == null || event.isTimeOut()) {
            reloadBooking();
            if (paxMarker == null) {
                setPaxMarker(event.getGeo(), false);
            } else {
                paxMarker.setIcon(R.drawable.ic_greydot);
            }
            return;
        }
        // The share state was stored on the booking the push names
        reloadBooking();
        // Only a sharing push for this screen's booking shows the blue dot and moves it; any other
        // push removes the dot. geo holds longitude first, then latitude.
        if (event.getBookId().equals(booking.getBookId()) && event.isShareLocation()) {
            double lng = event.getGeo()[0];
            double lat = event.getGeo()[1];
            if (paxMarker == null) {
                setPaxMarker(event.getGeo(), true);
            }
            paxMarker.setIcon(R.drawable.ic_bluedot);
            animatePaxMarker(new LatLng(lat, lng));
        } else {
            if (paxMarker != null) {
                paxMarker.remove();
                paxMarker = null;
            }
        }
    }

    /** The screen's booking as stored, where a push keeps its share; false, and kept, when it is no longer stored. */
    private boolean reloadBooking() {
        Booking stored = DriverPreferences.getInstance(this).getBooking(booking.getBookId());
        if (stored != null) {
            booking = stored;
        }
        return stored != null;
    }

    private void restoreShareLocation() {
        if (booking == null) return;
        // A stored share restarts the countdown for a full period from now, shows the dot blue or
        // grey by its stored timeout flag, and moves it to the stored position.
        if (booking.isShareLocation()) {
            startCountDownShareLocation();
            double lng = booking.getGeo()[0];
            double lat = booking.getGeo()[1];
            setPaxMarker(booking.getGeo(), !booking.isShareTimeout());
            animatePaxMarker(new LatLng(lat, lng));
        }
    }

    /** When the share's time is up, it is marked timed out and the dot turns grey. */
    private void startCountDownShareLocation() {
        // Cancelling first ensures a restore only ever leaves one timer running.
        if (shareCountDown != null) {
            shareCountDown.cancel();
        }
        // The tick interval equals the full period and onTick does nothing, so only onFinish
        // matters.
        shareCountDown = new CountDownTimer(SHARE_LOCATION_MILLIS, SHARE_LOCATION_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The timeout flag is saved only when the booking is still stored; the dot turns
                // grey either way.
                if (reloadBooking()) {
                    booking.setShareTimeout(true);
                    DriverPreferences.getInstance(NavigationActivity.this).updateBook(booking);
                }
                if (paxMarker != null) {
                    paxMarker.setIcon(R.drawable.ic_greydot);
                }
            }
        }.start();
    }
}
