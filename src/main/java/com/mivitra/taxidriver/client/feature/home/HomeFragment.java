/*
 * Drives the driver's home screen: a map with an animated driver marker, the available or
 * not-available status toggle, joining and leaving a stand queue with a running timer and position
 * polling, starting a street-hailed trip, and a rotating banner overlay. Actions go out as
 * SocketRequests through sendRequest, and answers come back through onSocketResponse, which
 * dispatches on the event name to a handle method. Many requests first get a location with
 * requestLocation and only show a message when it is null. Queue and status state lives both in
 * fields and in DriverPreferences, so updateHomeView can rebuild the screen.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.andalecabo.driver.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.Banner;
import unnamed.BannerResponse;
import unnamed.BaseActivity;
import unnamed.Booking;
import unnamed.BookServices;
import unnamed.ChangeConfigEvent;
import unnamed.CurrencyUtils;
import unnamed.DialogUtils;
import unnamed.DriverFragment;
import unnamed.DriverPreferences;
import unnamed.DriverStatusEvent;
import unnamed.DirectionCallback;
import unnamed.DirectionClient;
import unnamed.DirectionResult;
import unnamed.GeocodeResponse;
import unnamed.MapMarker;
import unnamed.QueueItem;
import unnamed.QueueListAdapter;
import unnamed.RegionConfig;
import unnamed.RequestJsonBuilder;
import unnamed.RxSchedulers;
import unnamed.SessionPreferences;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.Vehicle;

/**
 * Views are bound by ButterKnife annotations, and actionBar is set by HomeFragment$$InjectAdapter
 * before applyStatus and the book-in and book-off handlers use it.
 */
public class HomeFragment extends DriverFragment {

    @BindView(R.id.llGoneInHome)
    LinearLayout llGoneInHome;

    @BindView(R.id.tvPosition)
    TextView tvPosition;

    @BindView(R.id.btnStandQueue)
    Button btnStandQueue;

    @BindView(R.id.llQueue)
    LinearLayout llQueue;

    @BindView(R.id.btnHailing)
    ImageButton btnHailing;

    @BindView(R.id.tvCarTypeHome)
    TextView tvCarTypeHome;

    @BindView(R.id.tvPlateNumberHome)
    TextView tvPlateNumberHome;

    @BindView(R.id.btnSelectCar)
    Button btnSelectCar;

    @BindView(R.id.tvDuration)
    Chronometer tvDuration;

    @BindView(R.id.llDuration)
    LinearLayout llDuration;

    @BindView(R.id.viewHeadingHome)
    View viewHeadingHome;

    /**
     * Chronometer base in SystemClock.elapsedRealtime milliseconds; 0 means startTimer counts from
     * the current moment instead.
     */
    private long durationBase;

    /**
     * One background thread shared by every position poll; onDestroy shuts it down, after which it
     * takes no new tasks.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Request code passed with both the WRITE_CALENDAR and the CALL_PHONE permission requests.
     */
    private final int permissionRequestCode = 102;
    private QUpMap map;
    /**
     * The marker animation in progress, kept so that a newer position can cancel it before
     * starting its own.
     */
    private AnimatorSet markerAnimator;
    /**
     * Null until the first located map update creates it; its object is the map SDK marker that
     * animateMarker moves.
     */
    private MapMarker<Object> driverMarker;
    /**
     * Set in onCreateOptionsMenu; handleBookIn and handleBookOff use it without a null check, so
     * they assume the menu already exists.
     */
    private MenuItem powerMenuItem;

    @Inject
    ActionBar actionBar;

    /**
     * Location of the latest hailing geocode request.
     */
    Location lastLocation;
    private Booking hailingBook;
    /**
     * True when a book-in was sent only so that a hail can follow; handleBookIn then goes on to
     * geoCodeAndHail.
     */
    boolean bookInPending;

    /**
     * Overlay added to the activity window rather than to this fragment's layout; non-null means
     * it has not yet been removed, even while hidden.
     */
    private RelativeLayout adsView = null;
    private BannerSlideshow adsSlideshow;
    /**
     * Runs every minute while queued; as a scheduler task it runs on the scheduler thread, not the
     * main thread.
     */
    private Runnable positionRunnable = this::requestPosition;
    private ScheduledFuture<?> positionTask;
    private DirectionClient apiClient;
    /**
     * Whether the driver is queued; it decides what btnStandQueue does and whether onStart resumes
     * polling.
     */
    private boolean inQueue = false;
    /**
     * Set only once the map reports loaded; location updates before that skip all marker and
     * camera work.
     */
    private boolean mapReady = false;
    /**
     * Makes the balance check happen once per fragment instance, on the first non-null location.
     */
    private boolean initialLocationSent = false;
    /**
     * True from a tap on the queue button until the queue list answers, so handleQueueList opens
     * the chooser only for a list the user asked for.
     */
    private boolean joinQueueRequested = false;
    /**
     * Last elapsed milliseconds seen by the chronometer tick; onStop saves it.
     */
    private long elapsedDuration = 0;
    /**
     * Set in onStop so onStart restarts the timer and polling only after a real stop, not on the
     * first start.
     */
    private boolean wasStopped;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
         * initialize map
         */
        map = ButterKnife.findById(view, R.id.map);
        // Map setup is handed to runWhenReady; until onMapLoaded fires, mapReady stays false.
        runWhenReady(this::initMap);
        setHasOptionsMenu(true);
        Activity activity = getActivity();
        // The vehicle label reads "type - plate", for example "Sedan - ABC123", and is set only
        // when the type is non-empty.
        Vehicle vehicle = DriverPreferences.getInstance(activity)
                .getVehicle();
        if (vehicle != null) {
            String plateNumber = vehicle.getPlateNumber();
            String type = vehicle.getType();
            if (!TextUtils.isEmpty(type)) {
                tvCarTypeHome.setText(String.format("%s - %s", type, plateNumber));
            }
            // A stored plate changes the texts to offer continuing with this car or choosing a
            // different one.
            if (!TextUtils.isEmpty(plateNumber)) {
                tvPlateNumberHome.setText(getString(R.string.continue_select));
                btnSelectCar.setText(getString(R.string.select_dif_car));
            }
        }
        // The activity's toolbar title and the llGoneInHome block are hidden on this screen.
        View tvToolbar = view.findViewById(R.id.tvToolbar);
        tvToolbar.setVisibility(View.GONE);
        llGoneInHome.setVisibility(View.GONE);
        // Asks for calendar write permission when it is not granted; the result comes back under
        // permissionRequestCode.
        int result = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_CALENDAR);
        if (result != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_CALENDAR};
            requestPermissions(
                    permissions,
                    permissionRequestCode
            );
        }

        // Rebuilds queue and status views from preferences, then asks for banners, which come back
        // as the getBannerAds event.
        updateHomeView();
        requestBannerAds();
    }

    /**
     * Gets one location, then initializes the map centered on it, or with no center when the
     * location is null, passing the map-switch preference along.
     */
    private void initMap() {
        mapReady = false;
        requestLocation(location -> {
            // The location callback can arrive after the fragment is detached, when
            // getChildFragmentManager would throw, so it returns instead.
            if (!isAdded()) {
                return;
            }
            LatLng latLng = location != null
                    ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
            map.initialize(getChildFragmentManager(),
                    DriverPreferences.getInstance(getActivity()).isSwitchMap(),
                    latLng,
                    new QUpMap.MapCallback() {
                        @Override
                        public void onMapLoaded() {
                            // Marks the map usable, turns off the SDK's own location dot and
                            // rotation gestures, and draws the driver marker at once through
                            // updateLocation.
                            mapReady = true;
                            map.setMyLocationEnabled(false);
                            map.setRotateGesturesEnabled(false);
                            map.setOnMarkerClickListener();
                            updateLocation();
                        }

                        @Override
                        public void onEnableClick(boolean enabled) {
                        }

                        @Override
                        public void onRequest() {
                        }
                    });
        });
    }

    private void requestBannerAds() {
        // Mode 14 is also used by checkDriverBalance; the reply is handled by handleBanners.
        SocketRequest request = new SocketRequest("getBannerAds", this);
        request.setMode(14);
        sendRequest(request);
    }

    @SuppressLint("InflateParams")
    public void addAdsView() {
        if (adsView != null)
            return;
        Activity activity = getActivity();
        if (activity == null)
            return;
        List<Banner> banners = DriverPreferences.getInstance(activity).getBanners();
        if (!BaseActivity.isShowAds)
            return;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated without a parent, so the layout params are set by hand before it is added to
        // the window.
        adsView = (RelativeLayout) layoutInflater.inflate(R.layout.ads_home_view, null, false);
        adsView.setLayoutParams(layoutParams);
        ImageView adsImage = adsView.findViewById(R.id.imvAds);
        ImageButton btnClose = adsView.findViewById(R.id.btnClose);
        RelativeLayout llParent = adsView.findViewById(R.id.llParent);
        RelativeLayout.LayoutParams adsParams = (RelativeLayout.LayoutParams) llParent.getLayoutParams();
        // Pins the banner container to the bottom of the overlay.
        adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        // Added to the window content, so it sits above the fragment and removeAdsView must take
        // it out through its parent.
        activity.getWindow().addContentView(adsView, layoutParams);
        // An existing slideshow is kept; a new one gets the banners read from preferences above.
        if (adsSlideshow == null)
            adsSlideshow = new BannerSlideshow(adsImage, banners);
        adsSlideshow.startSlideshow();
        btnClose.setOnClickListener(v -> {
            // Clearing the shared flag makes later addAdsView calls return early, so a closed
            // banner stays closed.
            BaseActivity.isShowAds = false;
            removeAdsView();
        });
    }

    /**
     * Does nothing when no overlay exists, so onDestroyView may call it whether or not banners
     * were ever shown.
     */
    public void removeAdsView() {
        // Also acts on an overlay hidden by a failed image: the slideshow stops and the overlay
        // leaves the window.
        if (adsView != null) {
            adsView.setVisibility(View.GONE);
            ((ViewGroup) adsView.getParent()).removeView(adsView);
            if (adsSlideshow != null) {
                adsSlideshow.cancelSlideshow();
            }
            // Both references are cleared so the next addAdsView builds a fresh overlay and
            // slideshow.
            adsSlideshow = null;
            adsView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The overlay lives in the activity window, so it must be removed here or it would outlive
        // this view.
        removeAdsView();
        super.onDestroyView();
    }

    /**
     * Sends the driver to car selection when no plate is stored; otherwise sets the hailing
     * button, queue block, queue state and heading colors from preferences.
     */
    private void updateHomeView() {
        Activity activity = getActivity();
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        String plateNumber = pref.getPlateNumber();
        if (TextUtils.isEmpty(plateNumber)) {
            // Opens car selection with 1 and finishes the host activity, leaving the rest of this
            // view untouched.
            Intent intent = SelectCarActivity.getIntent(activity, 1);
            startActivity(intent);
            activity.finish();
        } else {
            int status = pref.getStatusDriver();
            boolean isCarHailing = pref.getCarHailing();
            if (isCarHailing) {
                btnHailing.setVisibility(View.VISIBLE);
            } else {
                btnHailing.setVisibility(View.GONE);
            }
            boolean isStandQueue = pref.getStandInQueue();
            if (status == 1 && isStandQueue) {
                llQueue.setVisibility(View.VISIBLE);
            } else {
                llQueue.setVisibility(View.GONE);
            }
            // Restores a queue joined earlier: stored position, chronometer base from getTime, a
            // running timer and position polling.
            if (pref.isJoinedQueue()) {
                tvPosition.setVisibility(View.VISIBLE);
                llDuration.setVisibility(View.VISIBLE);
                tvPosition.setText(getString(R.string.position, pref.getPosition()));
                btnStandQueue.setText(getString(R.string.leave_queue));
                inQueue = true;
                durationBase = pref.getTime();
                startTimer();
                schedulePositionTask();
            } else {
                resetQueueState();
            }
            // The heading view belongs to the activity and may be absent, so both colors change
            // only when it is found.
            if (status != 1) {
                if (findActivityView(R.id.viewHeading) != null) {
                    findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColorCompat(R.color.grey));
                }
            } else {
                if (findActivityView(R.id.viewHeading) != null) {
                    findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColorCompat(R.color.colorDivider));
                }
            }
        }
    }

    /**
     * Otto calls this on a config change; it reruns the whole preference-driven view setup.
     */
    @Subscribe
    public void changeConfigEvent(ChangeConfigEvent event) {
        updateHomeView();
    }

    private void startTimer() {
        // A stored base keeps counting from the earlier join, while 0 starts the clock now.
        if (durationBase != 0) {
            tvDuration.setBase(durationBase);
        } else {
            tvDuration.setBase(SystemClock.elapsedRealtime());
        }
        tvDuration.setOnChronometerTickListener(chronometer -> {
            // Elapsed milliseconds since the base; base 1000000 and now 1090000 give 90000.
            long elapsedMillis = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
            elapsedDuration = elapsedMillis;
            // Replaces the chronometer's own text with hours and minutes.
            String time = getTime(elapsedMillis);
            tvDuration.setText(time);
        });
        tvDuration.start();
    }

    /**
     * Zero-padded hours and minutes, with seconds dropped: 3725000 ms gives 3725 s, h 1 and m 125
     * / 60 = 2, so "01:02".
     */
    public String getTime(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    private void fetchQueueList() {
        // Asks for queues near the current location in the session's fleet, and handleQueueList
        // gets the list; without a location it only shows a GPS toast.
        requestLocation(location -> {
            FragmentActivity activity = getActivity();
            if (location != null) {
                // The progress dialog stays up until onSocketResponse closes it for getListQueue.
                DialogUtils.showProgress(activity);
                SessionPreferences pref = SessionPreferences.getInstance(activity);
                String fleetId = pref.getFleetId();
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                JSONObject data = RequestJsonBuilder.getJSONGetListQueue(fleetId, lat, lon);
                SocketRequest request = new SocketRequest(data, "getListQueue", this);
                sendRequest(request);
            } else {
                DialogUtils.showToast(activity, getString(R.string.gps_not_enable), true);
            }
        });
    }

    private void joinQueue(String queueId) {
        // Sends joinQueue for the chosen queue with the current coordinates; handleJoinQueue reads
        // the answer.
        requestLocation(location -> {
            FragmentActivity fragmentActivity = getActivity();
            if (location == null) {
                DialogUtils.showToast(fragmentActivity, getString(R.string.gps_not_enable), true);
                return;
            }
            DialogUtils.showProgress(fragmentActivity);
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            JSONObject data = RequestJsonBuilder.getJSONGetJoinQueue(queueId, lat, lon);
            sendRequest(new SocketRequest(data, "joinQueue", this));
        });
    }

    /**
     * leave queue if already joined
     */
    private void leaveQueue() {
        Activity activity = getActivity();
        DialogUtils.showProgress(activity);
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        // The queue id was stored by handleJoinQueue through updateOperation.
        String queueId = pref.getQueueId();
        JSONObject data = RequestJsonBuilder.getJSONGetLeaveQueue(queueId);
        sendRequest(new SocketRequest(data, "leaveQueue", this));
    }

    /**
     * Runs on the scheduler thread every minute while queued; it sends getPosition with the stored
     * queue id, and onSocketResponse writes the returned position.
     */
    private void requestPosition() {
        Activity activity = getActivity();
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        String queueId = pref.getQueueId();
        JSONObject data = RequestJsonBuilder.getJSONGetLeaveQueue(queueId);
        sendRequest(new SocketRequest(data, "getPosition", this));
    }

    /**
     * Draws the location only once the map has loaded, and on the first non-null fix also starts
     * the balance check.
     */
    void updateLocation() {
        requestLocation(location -> {
            if (location == null) {
                return;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mapReady) {
                showDriverPosition(latLng);
            }
            if (!initialLocationSent) {
                initialLocationSent = true;
                checkDriverBalance(latLng);
            }
        });
    }

    private void checkDriverBalance(LatLng latLng) {
        Activity activity = getActivity();
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        boolean isShowDriverDeduc = pref.isShowDriverDeduc();
        // Nothing is sent unless the driver-deduction preference is on; otherwise showLowBalance
        // judges the reply.
        if (!isShowDriverDeduc) {
            return;
        }
        JSONObject location = new JSONObject();
        try {
            JSONArray geo = new JSONArray();
            // Coordinates go longitude first, then latitude, the order GeoJSON uses.
            geo.put(latLng.longitude);
            geo.put(latLng.latitude);
            location.put("geo", geo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest request = new SocketRequest(location, "checkDriverBalance", this);
        request.setMode(14);
        sendRequest(request);
    }

    /**
     * Moves the camera without animation, then moves the marker, or creates it with the icon for
     * the stored status, where 1 gives the available icon.
     */
    private void showDriverPosition(LatLng latLng) {
        map.newLatLngZoom(latLng, false);
        if (driverMarker != null) {
            driverMarker.setPosition(latLng.latitude, latLng.longitude);
        } else {
            Activity activity = getActivity();
            DriverPreferences pref = DriverPreferences.getInstance(activity);
            int status = pref.getStatusDriver();
            int resource = status == 1 ? R.drawable.ic_driver : R.drawable.ic_driver_un;
            driverMarker = new MapMarker.Builder<>()
                    .resId(resource).lat(latLng.latitude).lon(latLng.longitude).build();
            // The SDK marker returned by addMarker is stored in driverMarker so animateMarker and
            // setIcon can reach it.
            Object marker = map.addMarker(driverMarker);
            driverMarker.setObject(marker);
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        updateLocation();
    }

    @OnClick(R.id.btnStandQueue)
    void onStandQueueClick() {
        // When not queued it sets joinQueueRequested and calls showQueueChooser with no list,
        // which makes it fetch one; when queued it asks before leaving.
        if (!inQueue) {
            joinQueueRequested = true;
            showQueueChooser(null);
        } else {
            DialogUtils.showMessageConfirm(getActivity(), R.string.confirm_leave_queue, this::leaveQueue);
        }
    }

    /**
     * Otto location events; they are ignored until the map has loaded, and any failure is only
     * logged.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            if (mapReady) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (driverMarker == null) {
                    Activity activity = getActivity();
                    DriverPreferences pref = DriverPreferences.getInstance(activity);
                    int status = pref.getStatusDriver();
                    int resource = status == 1 ? R.drawable.ic_driver : R.drawable.ic_driver_un;
                    driverMarker = new MapMarker.Builder<>()
                            .resId(resource).lat(latLng.latitude).lon(latLng.longitude).build();
                    Object marker = map.addMarker(driverMarker);
                    driverMarker.setObject(marker);
                }
                LatLng target = map.target();
                // Re-centers only when the camera is already within 0.002 degrees of the driver on
                // both axes: target 10.000 and driver 10.0015 qualify, 10.003 does not, so a
                // camera moved away stays where it is.
                boolean isNear = Math.abs(target.latitude - latLng.latitude) < 0.002
                        && Math.abs(target.longitude - latLng.longitude) < 0.002;
                if (isNear) {
                    map.newLatLngZoom(latLng, true);
                }
                // The marker glides to the new point over one second rather than jumping.
                animateMarker(driverMarker.getObject(), latLng.latitude, latLng.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnHailing)
    void onHailingClick() {
        Activity activity = getActivity();
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        boolean isHardware = pref.getHardwareMeter();
        boolean isForceMeter = pref.isForceMeter();
        // With a forced hardware meter, no hail starts here; only a message about the meter
        // connection is shown, chosen by meter status 3 or a connected meter.
        if (isHardware && isForceMeter) {
            if (getMeterStatus() == 3 || BtMeterApplication.getAppInstance().isMeterConnected()) {
                DialogUtils.showMessage(activity, R.string.printer_connect_start_trip);
            } else {
                DialogUtils.showMessage(activity, R.string.printer_not_connect_start_trip);
            }
        } else {
            // Every other case confirms first and then hails with processOrder true.
            DialogUtils.showMessageConfirm(activity, R.string.confirm_cab_hailing, () -> processHailingCab(true));
        }
    }

    public void processHailingCab(boolean processOrder) {
        // Sets the shared isProcessingHailing flag before any request; the geocode failure paths
        // and a successful cabHailing answer clear it.
        requestLocation(location -> {
            if (location != null) {
                BaseActivity.isProcessingHailing = true;
                Activity activity = getActivity();
                DriverPreferences pref = DriverPreferences.getInstance(activity);
                int status = pref.getStatusDriver();
                // A driver with status 2 and processOrder false books in first and sets
                // bookInPending, so handleBookIn goes on to geocode and hail; with processOrder
                // true, as onHailingClick passes, it geocodes at once.
                if (status == 2 && !processOrder) {
                    bookInPending = true;
                    sendRequest(new SocketRequest("bookIn", this));
                } else {
                    geoCodeAndHail(location);
                }
            } else {
                DialogUtils.showMessage(getActivity(), R.string.error_car_hailing_no_gps);
            }
        });
    }

    /**
     * Animates the marker's "position" property, which ObjectAnimator sets through the marker's
     * setPosition, using the LatLng type that fits the marker: Google's for a Marker, the other
     * map SDK's otherwise.
     */
    public void animateMarker(Object object, double lat, double lng) {
        ObjectAnimator animator;
        if (object instanceof Marker) {
            LatLng latLng = new LatLng(lat, lng);
            animator = ObjectAnimator.ofObject(object, "position", googleLatLngEvaluator(), latLng);
        } else {
            com.tencent.mapsdk.raster.model.LatLng tencentLatLng = new com.tencent.mapsdk.raster.model.LatLng(lat, lng);
            animator = ObjectAnimator.ofObject(object, "position", tencentLatLngEvaluator(), tencentLatLng);
        }
        AnimatorSet newAnimator = new AnimatorSet();
        newAnimator.setDuration(1000);
        newAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.play(animator);
        // Cancels an animation still running so two animators do not set the position in turn.
        if (markerAnimator != null && markerAnimator.isRunning()) {
            markerAnimator.cancel();
        }
        markerAnimator = newAnimator;
        markerAnimator.start();
    }

    /**
     * Lets ObjectAnimator blend two positions through interpolateLatLng.
     */
    private TypeEvaluator<LatLng> googleLatLngEvaluator() {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> tencentLatLngEvaluator() {
        return (fraction, startValue, endValue) -> interpolateTencentLatLng(fraction, startValue, endValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the power item so later status changes can swap its icon, then styles it and the
        // action bar for the stored status.
        inflater.inflate(R.menu.book_in_menu, menu);
        powerMenuItem = menu.findItem(R.id.action_bookIn);
        Activity activity = getActivity();
        DriverPreferences pref = DriverPreferences.getInstance(activity);
        int status = pref.getStatusDriver();
        applyStatus(status);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onDriverUpdateStatus(DriverStatusEvent event) {
        int status = event.getStatus();
        // Status 2 ends the shift: a toast unless the event ignores the job, the queue block
        // hidden and queue state reset; every status then restyles the bar.
        if (status == 2) {
            if (!event.isIgnoreJob()) {
                DialogUtils.showToast(getActivity(), R.string.end_shift, true);
            }
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
        applyStatus(status);
    }

    private void applyStatus(int status) {
        // Status 1 gets the available title, primary color, driver icon and divider heading; any
        // other value gets the not-available look in grey.
        if (status != 1) {
            if (powerMenuItem != null) {
                powerMenuItem.setIcon(R.drawable.btn_power_on);
            }
            actionBar.setTitle(R.string.notAvailable);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColorCompat(R.color.grey)));
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            if (findActivityView(R.id.viewHeading) != null) {
                findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.grey));
                viewHeadingHome.setBackgroundColor(getColorCompat(R.color.grey));
            }
        } else {
            if (powerMenuItem != null) {
                powerMenuItem.setIcon(R.drawable.btn_power_off);
            }
            actionBar.setTitle(R.string.available);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColorCompat(R.color.colorPrimary)));
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver);
            }
            if (findActivityView(R.id.viewHeading) != null) {
                findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.colorDivider));
                viewHeadingHome.setBackgroundColor(getColorCompat(R.color.colorDivider));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_bookIn) {
            Activity activity = getActivity();
            DriverPreferences pref = DriverPreferences.getInstance(activity);
            int status = pref.getStatusDriver();
            // Status 1 books off, asking first when queued because book-off also ends the queue;
            // status 2 books in with bookInPending cleared so no hail follows; any other status
            // only shows a toast.
            switch (status) {
                case 1:
                    if (inQueue) {
                        DialogUtils.showMessageConfirm(activity, R.string.confirm_book_off, this::sendBookOff);
                    } else {
                        sendBookOff();
                    }
                    break;
                case 2:
                    DialogUtils.showProgress(activity);
                    bookInPending = false;
                    sendRequest(new SocketRequest("bookIn", this));
                    break;
                default:
                    DialogUtils.showToast(activity, getString(R.string.book_off_error), true);
                    break;
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendBookOff() {
        DialogUtils.showProgress(getActivity());
        sendRequest(new SocketRequest("bookOff", this));
    }

    /**
     * Straight-line blend in degrees: fraction 0.5 from (10, 20) to (12, 24) gives (11, 22).
     */
    private LatLng interpolateLatLng(float fraction, LatLng start, LatLng end) {
        double startLat = start.latitude;
        double startLng = start.longitude;
        double endLat = end.latitude;
        double endLng = end.longitude;
        return new LatLng(startLat + fraction * (endLat - startLat),
                startLng + fraction * (endLng - startLng));
    }

    /**
     * The same blend for the other SDK's LatLng, which exposes getters instead of fields.
     */
    private com.tencent.mapsdk.raster.model.LatLng interpolateTencentLatLng(float fraction, com.tencent.mapsdk.raster.model.LatLng start, com.tencent.mapsdk.raster.model.LatLng end) {
        double startLat = start.getLatitude();
        double startLng = start.getLongitude();
        double endLat = end.getLatitude();
        double endLng = end.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(startLat + fraction * (endLat - startLat),
                startLng + fraction * (endLng - startLng));
    }

    private void handleBookIn(Object model) {
        // The model is an Integer code: 1 makes the driver available and saves status 1, 2 means
        // over shift, and others show the book-off error.
        int result = (Integer) model;
        switch (result) {
            case 1:
                if (driverMarker != null) {
                    driverMarker.setIcon(R.drawable.ic_driver);
                }
                Activity activity = getActivity();
                DriverPreferences pref = DriverPreferences.getInstance(activity);
                pref.updateStatusDriver(1);
                actionBar.setTitle(R.string.available);
                powerMenuItem.setIcon(R.drawable.btn_power_off);
                actionBar.setBackgroundDrawable(new ColorDrawable(getColorCompat(R.color.colorPrimary)));
                if (findActivityView(R.id.viewHeading) != null) {
                    findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColorCompat(R.color.colorDivider));
                }
                boolean isStandQueue = pref.getStandInQueue();
                if (isStandQueue) {
                    llQueue.setVisibility(View.VISIBLE);
                }
                // A book-in made for a hail goes on with a fresh location to geoCodeAndHail; the
                // flag is cleared first so the hail starts once.
                if (bookInPending) {
                    bookInPending = false;
                    requestLocation(location -> geoCodeAndHail(location));
                }
                break;
            case 2:
                DialogUtils.showToast(getActivity(), R.string.error_over_shift, true);
                break;
            default:
                DialogUtils.showToast(getActivity(), R.string.book_off_error, true);
                break;
        }
    }

    private DirectionClient getApiClient() {
        Activity activity = getActivity();
        // Creates the DirectionClient on first use from region and session preferences and reuses
        // it afterwards; onDestroy cleans it.
        if (apiClient == null) {
            if ("examplefleet".equals("fleetalpha")
                    || "examplefleet".equals("fleetbeta")
                    || "examplefleet".equals("fleetgamma")
                    || "examplefleet".equals("fleetdelta")) {
                apiClient = new DirectionClient(getString(R.string.cryptographicSecret),
                        RegionConfig.getInstance(activity).isInChina(),
                        SessionPreferences.getInstance(activity).getServerLocation(),
                        SessionPreferences.getInstance(activity).getFleetId(),
                        SessionPreferences.getInstance(activity).getTokenMap(),
                        "android_v3_examplefleet", null);
            } else {
                apiClient = new DirectionClient(RegionConfig.getInstance(activity).isInChina(),
                        SessionPreferences.getInstance(activity).getServerLocation(),
                        SessionPreferences.getInstance(activity).getFleetId(),
                        SessionPreferences.getInstance(activity).getTokenMap(),
                        "android_v3_examplefleet", null);
            }
        }
        return apiClient;
    }

    /**
     * Shows progress, keeps the location and geocodes a "lat,lon" string such as "10.5,-66.9";
     * success sends cabHailing, and each failure path clears isProcessingHailing and shows an
     * error.
     */
    private void geoCodeAndHail(Location location) {
        try {
            DialogUtils.showProgress(getActivity());
            this.lastLocation = location;
            getApiClient().geoCoding(lastLocation.getLatitude() + "," + lastLocation.getLongitude(),
                    new DirectionCallback() {
                @Override
                public void onResponse(DirectionResult result) {
                    try {
                        // The result is cast to GeocodeResponse; any failure while building the
                        // request is only logged.
                        GeocodeResponse response = (GeocodeResponse) result;
                        // A new Booking with only the pickup set. handleCabHailing fills in the rest
                        // when the server answers.
                        hailingBook = new Booking();
                        hailingBook.setPickup(response.getSearchDetail());
                        JSONObject book = new JSONObject(hailingBook.toJson());
                        SocketRequest request = new SocketRequest(book, "cabHailing", HomeFragment.this);
                        sendRequest(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String errorCode) {
                    BaseActivity.isProcessingHailing = false;
                    DialogUtils.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode);
                }
                @Override
                public void onAuthError() {
                    BaseActivity.isProcessingHailing = false;
                    // On an auth error the host activity is asked for a new map token before the
                    // error message shows.
                    BaseActivity owner = (BaseActivity) getActivity();
                    owner.getMapToken();
                    DialogUtils.showMessage(getActivity(), getString(R.string.server_unavailable) + "401");
                }
                @Override
                public void onNetworkError() {
                    BaseActivity.isProcessingHailing = false;
                    DialogUtils.showToast(getActivity(), R.string.no_connection, false);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void handleBookOff(Object model) {
        // Code 1 saves status 2, switches to the not-available look, hides the queue block and
        // resets queue state; any other code shows an error.
        int result = (Integer) model;
        if (result != 1) {
            DialogUtils.showToast(getActivity(), R.string.book_off_error, true);
        } else {
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            DriverPreferences.getInstance(getActivity()).updateStatusDriver(2);
            actionBar.setTitle(R.string.notAvailable);
            powerMenuItem.setIcon(R.drawable.btn_power_on);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColorCompat(R.color.grey)));
            if (findActivityView(R.id.viewHeading) != null) {
                findActivityView(R.id.viewHeading).setBackgroundColor(getColorCompat(R.color.grey));
                viewHeadingHome.setBackgroundColor(getColorCompat(R.color.grey));
            }
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
    }

    @Override
    public void onSocketResponse(String event, SocketResponse response) {
        // Unsuccessful responses are dropped before any dispatch; each case casts the model to the
        // type its handler expects, and queue, booking and hailing answers close the progress
        // dialog first.
        if (!response.isSuccess()) {
            return;
        }
        switch (event) {
            case "bookOff":
                DialogUtils.closeMessage();
                handleBookOff(response.getModel());
                break;
            case "bookIn":
                DialogUtils.closeMessage();
                handleBookIn(response.getModel());
                break;
            case "location":
                // A "location" event makes the fragment fetch and draw its own location.
                updateLocation();
                break;
            case "cabHailing":
                DialogUtils.closeMessage();
                handleCabHailing(response.getModel());
                break;
            case "getListQueue":
                DialogUtils.closeMessage();
                handleQueueList(response.getModel());
                break;
            case "joinQueue":
                DialogUtils.closeMessage();
                handleJoinQueue(response.getModel());
                break;
            case "leaveQueue":
                DialogUtils.closeMessage();
                handleLeaveQueue(response.getModel());
                break;
            case "getPosition":
                FragmentActivity activity = getActivity();
                // A position poll can answer after the fragment detaches, when getString would
                // throw, so the text is left alone then.
                if (activity != null) {
                    String position = (String) response.getModel();
                    tvPosition.setText(getString(R.string.position, position));
                }
                break;
            case "getBannerAds":
                handleBanners(response.getModel());
                break;
            case "checkDriverBalance":
                showLowBalance((JSONObject) response.getModel());
                break;
        }
    }

    /**
     * Returns when code is true; otherwise finds the valueByCurrencies entry whose currencyISO
     * matches zoneCurrencyISO, rounds it for that currency and offers a check-balance action.
     */
    private void showLowBalance(JSONObject model) {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            boolean isError = model.getBoolean("code");
            if (isError) {
                return;
            }
            String balance = null;
            String zoneCurrencyCode = model.getString("zoneCurrencyISO");
            JSONObject driverDeposit = model.getJSONObject("driverDeposit");
            JSONArray valueByCurrencies = driverDeposit.getJSONArray("valueByCurrencies");
            int length = valueByCurrencies.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = valueByCurrencies.getJSONObject(i);
                String currencyISO = obj.getString("currencyISO");
                if (zoneCurrencyCode.equals(currencyISO)) {
                    String value = obj.getString("value");
                    double amount = 0;
                    // An empty value counts as 0.
                    if (!TextUtils.isEmpty(value)) {
                        amount = Double.parseDouble(value);
                    }
                    balance = CurrencyUtils.roundNumber(zoneCurrencyCode, amount);
                    break;
                }
            }
            DialogUtils.showMessageConfirm(activity,
                                    getString(R.string.cash_run_out, balance),
                                    R.string.close,
                                    R.string.check_balance,
                                    () -> postEvent(new ActionEvent(10)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void handleBanners(Object model) {
        BannerResponse bannerResponse = BannerResponse.get(model);
        // Banners are stored and the overlay shown only when the response holds at least one.
        if (bannerResponse.getResponse() != null && !bannerResponse.getResponse().isEmpty()) {
            DriverPreferences.getInstance(getActivity()).addBanners(bannerResponse);
            addAdsView();
        }
    }

    private void handleLeaveQueue(Object model) {
        try {
            JSONObject result = (JSONObject) model;
            // Code 1 clears queue state, and any other code shows server unavailable; a missing
            // code is only logged.
            int code = result.getInt("code");
            if (code == 1) {
                resetQueueState();
            } else {
                DialogUtils.showMessage(getActivity(), R.string.server_unavailable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared exit from a queue, used by leaving, booking off, status 2 events and updateHomeView:
     * clears the fields, stops the chronometer and polling, and saves not-joined.
     */
    private void resetQueueState() {
        inQueue = false;
        durationBase = 0;
        elapsedDuration = 0;
        btnStandQueue.setText(getString(R.string.stand_in_queue));
        btnStandQueue.setVisibility(View.VISIBLE);
        tvPosition.setVisibility(View.GONE);
        llDuration.setVisibility(View.GONE);
        tvDuration.stop();
        cancelPositionTask();
        DriverPreferences.getInstance(getActivity()).setJoinQueue(false);
    }

    private void handleJoinQueue(Object model) {
        try {
            JSONObject result = (JSONObject) model;
            int code = result.getInt("code");
            // Code 1 starts queue state from zero, since durationBase 0 makes startTimer count
            // from now, polls position and saves queue id and position; 0 and other codes show the
            // failure message.
            switch (code) {
                case 0:
                    DialogUtils.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
                case 1:
                    String position = result.getString("position");
                    inQueue = true;
                    durationBase = 0;
                    elapsedDuration = 0;
                    tvPosition.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    tvPosition.setText(getString(R.string.position, position));
                    btnStandQueue.setText(getString(R.string.leave_queue));
                    startTimer();
                    schedulePositionTask();
                    Activity activity = getActivity();
                    DriverPreferences pref = DriverPreferences.getInstance(activity);
                    String queueId = result.getString("queueId");
                    pref.updateOperation(true, queueId, position);
                    String mes = String.format(getString(R.string.join_queue_ok), position);
                    DialogUtils.showMessage(activity, mes);
                    break;
                default:
                    DialogUtils.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (map != null) {
            map.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Saves the elapsed time with the current clock and keeps durationBase so the clock goes
        // on: elapsedDuration 90000 at now 500000 gives base 410000, and a restart at 600000 shows
        // 190000 ms.
        tvDuration.stop();
        DriverPreferences pref = DriverPreferences.getInstance(getActivity());
        pref.updateDuration(elapsedDuration, SystemClock.elapsedRealtime());
        durationBase = SystemClock.elapsedRealtime() - elapsedDuration;
        wasStopped = true;
        // Polling stops while stopped; onStart schedules it again when queued.
        cancelPositionTask();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.clean();
        }
        // shutdownNow cancels pending polls, and any later scheduleAtFixedRate on this executor
        // would be rejected.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wasStopped) {
            // Restarts the clock from the base kept in onStop even outside a queue, where the
            // duration row is hidden.
            startTimer();
            if (inQueue) {
                schedulePositionTask();
            }
        }
        wasStopped = false;
    }

    private void cancelPositionTask() {
        if (positionTask != null) {
            // cancel(true) also interrupts a poll that is running; the field is cleared so the
            // next schedule starts fresh.
            positionTask.cancel(true);
            positionTask = null;
        }
    }

    private void schedulePositionTask() {
        // Cancels first so only one repeating poll exists; the first runs after 100 ms, then every
        // 60000 ms.
        cancelPositionTask();
        positionTask = scheduler.scheduleAtFixedRate(positionRunnable, 100, 60000, TimeUnit.MILLISECONDS);
    }

    private void handleQueueList(Object model) {
        JSONArray list = (JSONArray) model;
        List<QueueItem> listQueue = null;
        // Parses the JSON array into QueueItems with Gson; a null or empty array leaves the list
        // null.
        if (list != null && list.length() > 0) {
            String jsonOutput = list.toString();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type for Gson.
            Type listType = new TypeToken<List<QueueItem>>() {
            }.getType();
            listQueue = gson.fromJson(jsonOutput, listType);
        }
        // Opens the chooser only when the user asked, and clears the flag first so an empty list
        // makes showQueueChooser show the empty message instead of fetching again.
        if (joinQueueRequested) {
            joinQueueRequested = false;
            showQueueChooser(listQueue);
        }
    }

    private void showQueueChooser(List<QueueItem> listQueue) {
        // A non-empty list opens a single-choice dialog; otherwise it fetches when a join was
        // requested, or reports an empty list.
        if (listQueue != null && !listQueue.isEmpty()) {
            // A one-element array lets the click lambda change the chosen index; it starts at 0 to
            // match the preselected first row.
            final int[] selectedIndex = new int[1];
            Activity activity = getActivity();
            QueueListAdapter queueListAdapter = new QueueListAdapter(activity, listQueue);
            DialogUtils.getBuilder(activity)
                    .setTitle(getString(R.string.queuing))
                    .setSingleChoiceItems(queueListAdapter, 0, (dialog, which) -> {
                        selectedIndex[0] = which;
                        queueListAdapter.setSelectedIndex(which);
                    })
                    .setPositiveButton(R.string.queue, (dialog, which) -> {
                        dialog.cancel();
                        QueueItem queue = queueListAdapter.getItem(selectedIndex[0]);
                        if (queue != null) {
                            joinQueue(queue.getId());
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                    .create()
                    .show();
        } else {
            if (joinQueueRequested) {
                fetchQueueList();
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.list_queue_empty));
            }
        }
    }

    private void handleCabHailing(Object model) {
        try {
            JSONObject book = (JSONObject) model;
            int code = book.getInt("code");
            // Codes: -1 hailing off, 1 success, 2 booked off, 3 out of zone, others server
            // unavailable; success needs the hailingBook built from the earlier geocode reply.
            switch (code) {
                case -1:
                    DialogUtils.showMessage(getActivity(), R.string.error_car_hailing_off);
                    break;
                case 1:
                    Activity activity = getActivity();
                    DriverPreferences pref = DriverPreferences.getInstance(activity);
                    Vehicle vehicle = pref.getVehicle();
                    String fleetId = SessionPreferences.getInstance(activity).getFleetId();
                    String bookId = book.getString("bookId");
                    hailingBook.setBookId(bookId);
                    double tip = book.getDouble("tip");
                    hailingBook.setTip(tip);
                    //update book start trip
                    hailingBook.setIsStartTrip(true);
                    hailingBook.setStatus(3);
                    hailingBook.setVehicleType(vehicle.getType());
                    hailingBook.setFleetId(fleetId);
                    JSONObject request = book.getJSONObject("request");
                    // serviceActive and services are copied from the request only when present.
                    if (request.has("serviceActive")) {
                        boolean serviceActive = request.getBoolean("serviceActive");
                        hailingBook.setServiceActive(serviceActive);
                    }
                    if (request.has("services")) {
                        String services = request.getString("services");
                        BookServices bookServices = BookServices.get(services);
                        hailingBook.setServices(bookServices);
                    }
                    // Clears trip car info and the queue flag, drops tracking and messages stored
                    // for this book id, saves the booking, then opens the trip and posts
                    // ActionEvent(1).
                    BaseActivity.carInfoTrip = null;
                    pref.setJoinQueue(false);
                    pref.cleanTrackingAndMessage(hailingBook.getBookId());
                    pref.addBook(hailingBook);
                    BaseActivity.isProcessingHailing = false;
                    openTrip(hailingBook.getBookId());
                    sendStartTrip();
                    break;
                case 2:
                    DialogUtils.showMessage(getActivity(), R.string.driver_is_book_off);
                    break;
                case 3:
                    DialogUtils.showMessage(getActivity(), R.string.car_hailing_out_zone);
                    break;
                default:
                    DialogUtils.showMessage(getActivity(), R.string.server_unavailable);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendStartTrip() {
        try {
            // Any failure while posting the event is only logged.
            ActionEvent event = new ActionEvent(1);
            postEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide transformation that returns the decoded bitmap unchanged; getId gives Glide the key it
     * uses when caching.
     */
    class FixDensityTransformation extends BitmapTransformation {

        FixDensityTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
            return bitmap;
        }

        @Override
        public String getId() {
            return "fixXHDPIDensity()";
        }
    }

    /**
     * Cycles banners into the overlay image every five seconds and opens the current banner's
     * action on tap; it owns the Rx subscription that removeAdsView disposes.
     */
    public class BannerSlideshow {

        private List<Banner> banners;
        private int bannerIndex = 0;
        private Disposable adsSubscription;
        private ImageView adsImage;
        private Banner currentBanner;

        BannerSlideshow(ImageView adsImage, List<Banner> banners) {
            this.banners = banners;
            this.adsImage = adsImage;
            adsImage.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The tap action depends on the banner's action text, email, web link or phone
                // call; any other value does nothing.
                switch (currentBanner.getAction()) {
                    case "Send an email":
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{currentBanner.getTxtAction()});
                        email.putExtra(Intent.EXTRA_SUBJECT, "");
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, "Choose an Email client :"));
                        break;
                    case "Link to website":
                        try {
                            // A malformed link, or no activity to open it, is swallowed, so the
                            // tap does nothing.
                            Uri webpage = Uri.parse(currentBanner.getTxtAction());
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(myIntent);
                        } catch (Exception e) {

                        }
                        break;
                    case "Make a call":
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                        // Without CALL_PHONE it asks for the permission and stops, so the call
                        // needs another tap once it is granted.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.CALL_PHONE};
                            requestPermissions(
                                    permissions,
                                    permissionRequestCode
                            );
                            return;
                        }
                        String number = "tel: " + currentBanner.getTxtAction();
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        startActivity(callIntent);
                        break;
                }
            });
        }

        void cancelSlideshow() {
            if (adsSubscription != null && !adsSubscription.isDisposed()) {
                adsSubscription.dispose();
            }
        }

        void startSlideshow() {
            // The first image loads after 100 ms, then a new one every 5000 ms.
            adsSubscription = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                    .compose(RxSchedulers.apply())
                    .subscribe(aLong -> {
                                Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                SessionPreferences pref = SessionPreferences.getInstance(activity);
                                // The URL is the session's image base followed by the banner's
                                // path.
                                String imageUrl = pref.getImageUrl() + banners.get(bannerIndex).getUrl();
                                Glide
                                        .with(activity)
                                        .load(imageUrl)
                                        .listener(imageListener)
                                        .transform(new FixDensityTransformation(activity))
                                        .into(adsImage);
                                // currentBanner follows the image just requested so a tap acts on
                                // it; the index wraps, so with 3 banners it goes 0, 1, 2, 0.
                                currentBanner = banners.get(bannerIndex);
                                bannerIndex++;
                                if (bannerIndex > banners.size() - 1)
                                    bannerIndex = 0;
                            },
                            Throwable::printStackTrace);
        }

        /**
         * Hides the overlay when an image fails and shows it again when one loads; returning false
         * lets Glide handle the target as usual.
         */
        private RequestListener<String, GlideDrawable> imageListener =
                new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (adsView != null)
                            adsView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (adsView != null && getActivity() != null) {
                            adsView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                };
    }
}
