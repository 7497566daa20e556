/*
 * Gives every screen the same lifecycle: layout, view binding and Dagger injection in onCreate,
 * bus registration between onResume and onPause, and subscriptions and location updates released
 * in onDestroy. One static socket.io connection is shared by all screens and rebuilt whenever the
 * server URL or the token changes. callSocket sends a request on it and delivers exactly one
 * response, the ack or a timeout failure, to the request's listener on the main thread. Location
 * updates start only once permission is granted; each fix is stored, added to the trips and posted
 * on the bus, and the first one is also sent to the server.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import dagger.ObjectGraph;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every screen: sets the layout from {@link #getLayoutId()}, binds the views, injects the
 * screen through Dagger, registers it on the bus while resumed, owns the socket connection to the
 * fleet server (its pushes become bus events) and the location fixes (each posted on the bus).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The app's one event bus. */
    public static final Bus bus = new Bus();

    /** Whether the home screen shows the banner ads; closing them turns it off. */
    public static boolean isShowAds = true;
    /** True while a street hail is being made. */
    public static boolean isProcessingHailing;
    /** The car details of the trip under way. */
    public static Object carInfoTrip;

    /** A request with no ack after this long reaches its listener as a failed response. */
    static final long SOCKET_TIMEOUT_MS = 15000;

    /**
     * Lets onRequestPermissionsResult recognise its own answer; other answers go to super.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 101;

    /**
     * The shared connection and the URL plus token it was opened with. socket() compares the two
     * to decide whether to reopen, and both fields are only touched inside that synchronized
     * method.
     */
    private static Socket socket;
    private static String socketKey;
    /** Where pushes are stored: the app of the screen that last used the socket. */
    private static Context appContext;

    private ObjectGraph objectGraph;
    /**
     * The newest fix from onNewLocation; while it is null, getCurrentLocation falls back to
     * RegionConfig's stored location.
     */
    private Location currentLocation;
    /**
     * Set once updates are requested, so each screen requests them only once and onDestroy knows
     * to remove them.
     */
    private boolean locationUpdates;
    /**
     * Kept per screen instance, so each screen sends its own first fix once.
     */
    private boolean locationSent;
    /**
     * The task waiting for the permission answer; a second call made before the answer replaces
     * it.
     */
    private Runnable whenLocationReady;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final CompositeDisposable disposables = new CompositeDisposable();

    public interface LocationCallback {
        void onLocation(Location location);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in it.
        setContentView(getLayoutId());
        if (getSupportActionBar() != null) {
            // Every screen shows the up arrow unless a subclass turns it off after super.onCreate,
            // as SignInActivity does.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ButterKnife.bind(this);
        inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events posted while the screen is paused never
        // reach it.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscriptions here stops answers to calls still in flight from reaching a
        // destroyed screen.
        disposables.clear();
        if (locationUpdates) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /** The up arrow of a screen that does not handle it itself goes back as Back does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Hook for a screen to redraw itself. */
    protected void onRefreshDisplay() {
    }

    public View findById(int id) {
        return findViewById(id);
    }

    /** Posts the event on the bus from the main thread's queue, after what it runs now. */
    public static void postEvent(Object event) {
        // Lets background threads such as socket callbacks post, because the default Otto Bus
        // enforces the main thread.
        new Handler(Looper.getMainLooper()).post(() -> bus.post(event));
    }

    /** The last location fix; null before the first one. */
    public void getCurrentLocation(LocationCallback callback) {
        // Answers at once and never waits; with no fix yet it passes RegionConfig's stored
        // location, which may also be null.
        callback.onLocation(currentLocation != null ? currentLocation
                : RegionConfig.getInstance(this).getLastKnowLocation());
    }

    /** Runs the task once the location permission is granted, asking for it when needed. */
    public void whenLocationReady(Runnable task) {
        // With permission granted, updates start and the task runs right away; otherwise the task
        // waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
            task.run();
        } else {
            whenLocationReady = task;
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, the fine permission, is checked. A grant calls whenLocationReady
        // again, which now finds the permission and runs the task; a denial leaves the task stored
        // and not run.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && whenLocationReady != null) {
            Runnable task = whenLocationReady;
            // Cleared before the call so the task cannot run twice.
            whenLocationReady = null;
            whenLocationReady(task);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (locationUpdates) {
            return;
        }
        locationUpdates = true;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                // Each provider the device has reports at most every 5000 ms and 5 m, and all of
                // them go to the same listener on the main looper.
                manager.requestLocationUpdates(provider, 5000, 5, locationListener, Looper.getMainLooper());
            }
        }
        // The stored location goes through onNewLocation at once, so subscribers and the first
        // "location" send do not wait for a fresh fix.
        Location last = RegionConfig.getInstance(this).getLastKnowLocation();
        if (last != null) {
            onNewLocation(last);
        }
    }

    /** A fix: kept, added to the trips under way, posted on the bus; the first is sent as "location". */
    private void onNewLocation(Location location) {
        currentLocation = location;
        // Every fix, including the stored one from startLocationUpdates, is added to the trip
        // points.
        DriverPreferences.getInstance(this).addTripPoint(location);
        bus.post(location);
        if (!locationSent) {
            locationSent = true;
            JSONObject data = new JSONObject();
            try {
                // Longitude comes before latitude in the geo array.
                data.put("geo", new JSONArray().put(location.getLongitude()).put(location.getLatitude()));
            } catch (JSONException e) {
                // put throws only for a non-finite number, so a fix with NaN coordinates ends in
                // this exception.
                throw new IllegalArgumentException(e);
            }
            callSocket(new SocketRequest(data, "location", this));
        }
    }

    /** Asks the server for a new map token and keeps it in the session's token map. */
    public void getMapToken() {
        // The application context is taken now because the ack may arrive after this screen is
        // gone.
        Context context = getApplicationContext();
        socket(this).emit("getMapToken", new Object[0], (Ack) args -> {
            // An ack without a JSONObject leaves the token map as it is; one without the key
            // stores an empty string.
            if (args.length > 0 && args[0] instanceof JSONObject) {
                SessionPreferences session = SessionPreferences.getInstance(context);
                Map<String, String> tokenMap = session.getTokenMap();
                tokenMap.put("mapToken", ((JSONObject) args[0]).optString("mapToken"));
                // The socket reconnects only when "token" changes, so a new map token alone keeps
                // the current connection.
                session.setTokenMap(tokenMap);
            }
        });
    }

    /** Keeps the subscription until the screen is destroyed. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void inject(Object object) {
        if (objectGraph == null) {
            // Built once per screen on first use; objects injected later share the same graph.
            objectGraph = ObjectGraph.create(new ActivityModule(this));
        }
        objectGraph.inject(object);
    }

    /** Receives the ack of each request this screen sent. */
    protected void onSocketResponse(String event, SocketResponse response) {
    }

    /**
     * Sends the request over the fleet server's socket; its ack, or a failure after
     * {@link #SOCKET_TIMEOUT_MS}, reaches the request's listener on the main thread.
     */
    public void callSocket(SocketRequest request) {
        Object listener = request.getListener();
        String event = request.getEvent();
        Handler handler = new Handler(Looper.getMainLooper());
        // The timeout and the ack race for a single delivery: whichever sets the flag first wins
        // and the other does nothing. For example, an ack at 16 s finds the flag already set by
        // the 15 s timeout and is dropped.
        AtomicBoolean answered = new AtomicBoolean();
        handler.postDelayed(() -> {
            if (answered.compareAndSet(false, true)) {
                deliver(listener, event, new SocketResponse(false, null));
            }
        }, SOCKET_TIMEOUT_MS);
        Ack ack = args -> {
            if (answered.compareAndSet(false, true)) {
                Object model = args.length > 0 ? args[0] : null;
                // The ack runs on the socket's thread, so delivery is moved onto the main thread.
                handler.post(() -> deliver(listener, event, new SocketResponse(true, model)));
            }
        };
        // A request with no data sends the event with no arguments rather than with a null one.
        Object[] args = request.getData() == null ? new Object[0] : new Object[] {request.getData()};
        socket(this).emit(event, args, ack);
    }

    /** The ack of "location" reaches the activity and its fragments; one for a closed screen is dropped. */
    static void deliver(Object listener, String event, SocketResponse response) {
        // isDestroyed keeps a closed screen from handling the answer.
        if (listener instanceof BaseActivity && !((BaseActivity) listener).isDestroyed()) {
            BaseActivity activity = (BaseActivity) listener;
            activity.onSocketResponse(event, response);
            // The location request is sent with the activity as listener, so its ack is passed on
            // to each fragment as well.
            if ("location".equals(event)) {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    deliver(fragment, event, response);
                }
            }
        } else if (listener instanceof DriverFragment && ((DriverFragment) listener).isAdded()) {
            ((DriverFragment) listener).onSocketResponse(event, response);
        }
    }

    /** The one connection to the server the settings name, as the session's driver; a new one when they change. */
    private static synchronized Socket socket(Context context) {
        // Refreshed on every call, so pushes are stored through the application of whichever
        // screen used the socket last.
        appContext = context.getApplicationContext();
        SessionPreferences session = SessionPreferences.getInstance(context);
        String url = session.getServerUrl();
        String token = session.getTokenMap().get("token");
        // Reopened when there is no socket yet or when the URL plus token differ from those it was
        // opened with, as after sign-in sets a new token.
        if (socket == null || !(url + token).equals(socketKey)) {
            if (socket != null) {
                socket.close();
            }
            IO.Options options = new IO.Options();
            // forceNew gives this socket its own manager instead of a cached one for the same URL,
            // so the new token's query is used.
            options.forceNew = true;
            // The token goes URI-encoded in the connection query; with no token the query is left
            // unset.
            options.query = token == null ? null : "token=" + Uri.encode(token);
            try {
                socket = IO.socket(url, options);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
            socketKey = url + token;
            // The handlers are attached before connect, so no push is missed when the connection
            // opens.
            onPush("paxLocation", PaxLocationEvent.class, push -> DriverPreferences.getInstance(appContext)
                    .updateShare(new Gson().fromJson(String.valueOf(push), PaxLocationEvent.class)));
            onPush("driverStatus", DriverStatusEvent.class,
                    push -> DriverPreferences.getInstance(appContext).updateStatusDriver(push.optInt("status")));
            onPush("changeConfig", ChangeConfigEvent.class,
                    push -> DriverPreferences.getInstance(appContext).addSettings(push.optJSONObject("settings")));
            socket.connect();
        }
        return socket;
    }

    interface PushStore {
        void store(JSONObject push);
    }

    /** The server's push of this event is stored, then becomes an event of that type on the bus. */
    private static void onPush(String event, Class<?> type, PushStore store) {
        // Each push is stored through appContext first and only then posted on the bus as the
        // given type, so subscribers find the stored state already updated.
        socket.on(event, args -> {
            store.store((JSONObject) args[0]);
            postEvent(new Gson().fromJson(String.valueOf(args[0]), type));
        });
    }

    public void openActivity(Class<?> activity) {
        // Starts the screen on top of this one without finishing this one.
        startActivity(new Intent(this, activity));
    }
}
