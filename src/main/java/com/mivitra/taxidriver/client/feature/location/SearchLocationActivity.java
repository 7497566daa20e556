/*
 * Lets the user type a place query into the action-bar search view and returns the chosen place to
 * the caller as a "searchResult" extra with RESULT_OK. Each text change cancels the pending search
 * and starts a 1.5-second timer. When it fires, runSearch asks Google Places autocomplete if the
 * Google page is selected and the region is not flagged as China; otherwise it asks the app's
 * PlacesService endpoint. Results go into the current SearchLocationFragment, whose tapped item
 * comes back over the bus to onItemClick. For Google items, onItemClick resolves details through
 * Places, then geocoding, then at most one PlacesService lookup before finishing. The fields
 * lastQuery, selectedPlaceId, selectedDescription, detailRequested and sessionToken carry state
 * between these asynchronous steps.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import com.andalecabo.driver.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.GeocodingApiRequest;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlaceDetailsRequest;
import com.google.maps.PlacesApi;
import com.google.maps.errors.ApiException;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.google.maps.model.PlaceDetails;
import com.mivitra.taxidriver.client.core.selection.TabLayout;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.Destination;
import unnamed.DriverPreferences;
import unnamed.ErrorReporter;
import unnamed.PlaceDetailResult;
import unnamed.PlaceItem;
import unnamed.PlacesService;
import unnamed.RegionConfig;
import unnamed.RxSchedulers;
import unnamed.SearchResult;
import unnamed.SessionPreferences;
import unnamed.SocketResponse;

/**
 * Handle selecting location by Search
 */
public class SearchLocationActivity
        extends BaseActivity
        implements SearchView.OnCloseListener,
                SearchView.OnQueryTextListener,
                GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener {

    @Override
    protected int getLayoutId() {
        return R.layout.pager_view;
    }

    /**
     * Remembers the tag of each fragment as it is instantiated so findFragmentAt can later fetch
     * the live fragment from the FragmentManager, including one the manager restored instead of
     * asking getItem for a new one.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private SparseArray<String> fragmentTags;

        PagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager holds no fragment for this position, so every page
            // starts as a fresh SearchLocationFragment.
            return new SearchLocationFragment();
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a restored fragment or one from getItem; recording its
            // tag here keeps fragmentTags pointing at whichever one is actually shown.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public int getCount() {
            // A single page, position 0, which isGooglePage treats as the Google page.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.google);
                case 1:
                    return getString(R.string.foursquare);
                default:
                    return getString(R.string.google);
            }
        }

        /**
         * Returns null until instantiateItem has run for the position, so getPageFragment callers
         * can receive null.
         */
        Fragment findFragmentAt(int position) {
            final String tag = fragmentTags.get(position);
            if (TextUtils.isEmpty(tag)) {
                return null;
            }

            return fragmentManager.findFragmentByTag(tag);
        }
    }

    public enum LocationType {
        pickup, drop, extra
    }

    @BindView(R.id.pager) ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip) TabLayout mPagerTabStrip;

    /**
     * Lower-cased, trimmed text of the last search runSearch started; the current page's query is
     * compared against it to decide whether to search again.
     */
    private String lastQuery;
    /**
     * Created once in onCreate and passed to every autocomplete and details request, so they share
     * one Places session.
     */
    private PlaceAutocompleteRequest.SessionToken sessionToken;
    /**
     * Pending debounce timer returned by scheduleSearch; replaced on every text change.
     */
    private Disposable queryDisposable;
    /**
     * Starts from RegionConfig and is set to true when Google returns nothing and RegionConfig
     * reports China; once true, every later search uses autocompleteRemote.
     */
    private boolean inChina;
    /**
     * In-flight Google autocomplete; scheduleSearch disposes it before starting a new timer so
     * stale results are not shown.
     */
    private Disposable autocompleteDisposable;
    private boolean googlePageSelected = true;
    private String selectedPlaceId;
    /**
     * Allows at most one extra PlacesService details lookup per tapped item; onItemClick resets
     * it.
     */
    private boolean detailRequested;
    private CharSequence selectedDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViewPager();

        // Region is read once here; only runSearch's empty-result path changes it afterwards.
        inChina = RegionConfig.getInstance(this).isInChina();
        sessionToken = new PlaceAutocompleteRequest.SessionToken();
    }

    private void setupViewPager() {
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                googlePageSelected = isGooglePage(position);

                // If no search has run or the shown page lists results for a different query, the
                // last query is scheduled again so the newly selected page catches up.
                if (lastQuery == null ||
                        getPageFragment(mViewPager.getCurrentItem()).query == null || !getPageFragment(mViewPager.getCurrentItem()).query.equals(lastQuery)) {
                    onQueryTextChange(lastQuery);
                }
            }
        });
        mViewPager.setCurrentItem(0);
    }

    /**
     * Returns null when the page's fragment has not been instantiated yet.
     */
    private SearchLocationFragment getPageFragment(int pagerViewIndex) {
        PagerAdapter pagerAdapter = ((PagerAdapter) mViewPager.getAdapter());
        return (SearchLocationFragment) pagerAdapter.findFragmentAt(pagerViewIndex);
    }

    @Subscribe
    public void onItemClick(PlaceItem item) {
        // Google predictions carry a placeId and need a details lookup; other items already carry
        // a Destination and finish at once, and items with neither are ignored.
        if (!TextUtils.isEmpty(item.placeId)) { // google
            selectedPlaceId = String.valueOf(item.placeId);
            selectedDescription = item.description;
            detailRequested = false;
            // Tries place details, then geocoding the same place id, then an empty
            // PlaceDetailResult, so onPlaceDetail always receives exactly one value.
            addDisposable(Observable.<PlaceDetailResult>create(emitter -> {
                PlaceDetailResult result = fetchPlaceDetails(selectedPlaceId);
                if (result == null)
                    result = geocodeAddress(selectedPlaceId);
                if (result == null)
                    result = new PlaceDetailResult();
                emitter.onNext(result);
                emitter.onComplete();
            }).compose(RxSchedulers.apply())
                    .subscribe(this::onPlaceDetail,
                            error -> {
                                // A failure is turned into an empty result so onPlaceDetail reacts
                                // as for a failed lookup, and the error is reported under
                                // "autocomplete".
                                onPlaceDetail(new PlaceDetailResult());
                                SocketResponse.error("autocomplete", error);
                            }));
        } else { // others
            if (item.getSearchDetail() != null) {
                Intent intent = getIntent();
                intent.putExtra("searchResult", new SearchResult(item.getSearchDetail()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Decides whether a resolved destination is complete enough to return; it may issue one more
     * lookup that calls back into this same method.
     */
    @Subscribe
    public void onPlaceDetail(PlaceDetailResult result) {
        try {
            Destination destination = result.getSearchDetail();
            if (destination != null) {
                // An address equal to the vicinity is treated as incomplete, so the same place id
                // is looked up once more through PlacesService.geocodeDetailGG; because
                // detailRequested is now true, the next call returns whatever it gets.
                if (destination.getAddress().equals(destination.getVicinity()) && !detailRequested) {
                    // get google place detail again
                    detailRequested = true;
                    addDisposable(QUpRestAdapter.createApi(this, PlacesService.class, false)
                            .geocodeDetailGG(selectedPlaceId, Locale.getDefault().getLanguage(), getString(R.string.google_api_key))
                            .compose(RxSchedulers.apply())
                            .subscribe(this::onPlaceDetail,
                                    error -> {
                                        onPlaceDetail(new PlaceDetailResult());
                                        SocketResponse.error("autocomplete", error);
                                    }));
                }
                else {
                    Intent intent = getIntent();
                    // Address format 1 drops the last comma-separated part of the tapped
                    // description, e.g. "Main St 5, Springfield, Mexico" becomes "Main St 5,
                    // Springfield"; with no comma, lastIndexOf gives -1, substring throws, and the
                    // full description is kept.
                    if (DriverPreferences.getInstance(this).getGoogleAddressFormat() == 1) {
                        try {
                            String address = selectedDescription.toString().substring(0, selectedDescription.toString().lastIndexOf(","));
                            selectedDescription = address;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        destination.setAddress(selectedDescription.toString());
                    }
                    intent.putExtra("searchResult", new SearchResult(destination));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            else {
                // No destination means nothing usable came back; the activity stays open so the
                // user can pick again.
                DialogUtils.showToast(this, R.string.google_location_error, false);
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, leaving the activity open without a result.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button cancels the same way the back button does.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearchView(Menu menu) {
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search view is wired only when a SearchManager exists; setIconified(false) opens it
        // expanded so typing can start at once.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconified(false);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            searchView.setQueryHint(getString(R.string.hint_destination_location));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; searches are driven
        // only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Debounce: each keystroke cancels the previous timer, so only text left unchanged for 1.5
        // seconds is searched.
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
        }

        queryDisposable = scheduleSearch(newText);
        return true;
    }

    /**
     * Builds a separate GeoApiContext for each call and biases predictions to 10,000 metres around
     * latLng in the device language. Each prediction is mapped to a PlaceItem of placeId and
     * description. On any failure the predictions stay as the empty array, so the result is an
     * empty list; null is returned only if await itself returns null.
     */
    private ArrayList<PlaceItem> searchPlaces(String query, LatLng latLng) {
        GeoApiContext.Builder builder = new GeoApiContext.Builder();
        builder.apiKey(getString(R.string.google_api_key));
        GeoApiContext apiContext = builder.build();
        PlaceAutocompleteRequest request = PlacesApi.placeAutocomplete(apiContext, query, sessionToken);
        request.location(latLng);
        request.radius(10000);
        request.language(Locale.getDefault().getLanguage());
        AutocompletePrediction[] autocompletePredictions = new AutocompletePrediction[0];
        try {
            autocompletePredictions = request.await();
        } catch (ApiException e) {
            SocketResponse.error("autocomplete", e);
        } catch (InterruptedException e) {
            SocketResponse.error("autocomplete", e);
        } catch (IOException e) {
            SocketResponse.error("autocomplete", e);
        }
        // Each context has its own HTTP threads, released once its one request is done.
        apiContext.shutdown();

        if (autocompletePredictions == null)
            return null;

        ArrayList<PlaceItem> array = new ArrayList<>();
        for (AutocompletePrediction prediction : autocompletePredictions) {
            PlaceItem item = new PlaceItem(prediction.placeId, prediction.description);
            array.add(item);
        }

        return array;
    }

    /**
     * Uses the same session token as autocomplete so the details call joins the suggestion
     * session. Returns null on any failure or empty answer, letting onItemClick fall back to
     * geocoding.
     */
    private PlaceDetailResult fetchPlaceDetails(String placeId) {
        GeoApiContext.Builder builder = new GeoApiContext.Builder();
        builder.apiKey(getString(R.string.google_api_key));
        GeoApiContext apiContext = builder.build();
        PlaceDetailsRequest request = PlacesApi.placeDetails(apiContext, placeId);
        request.sessionToken(sessionToken);
        PlaceDetails placeDetails = null;
        try {
            placeDetails = request.await();
        } catch (ApiException e) {
            SocketResponse.error("autocomplete", e);
        } catch (InterruptedException e) {
            SocketResponse.error("autocomplete", e);
        } catch (IOException e) {
            SocketResponse.error("autocomplete", e);
        }
        apiContext.shutdown();

        if (placeDetails != null) {
            PlaceDetailResult result = new PlaceDetailResult();
            result.setSearchDetail(PlaceDetailResult.getBookingLocation(placeDetails));
            return result;
        }
        return null;
    }

    /**
     * Passes the string to request.place, so onItemClick's place id is geocoded by id. Only the
     * first result is used, and null is returned when there are none or the request failed.
     */
    private PlaceDetailResult geocodeAddress(String address) {
        GeoApiContext.Builder builder = new GeoApiContext.Builder();
        builder.apiKey(getString(R.string.google_api_key));
        GeoApiContext apiContext = builder.build();
        GeocodingApiRequest request = GeocodingApi.newRequest(apiContext);
        request.place(address);

        GeocodingResult[] geocodingResults = new GeocodingResult[0];
        try {
            geocodingResults = request.await();
        } catch (ApiException e) {
            SocketResponse.error("autocomplete", e);
        } catch (InterruptedException e) {
            SocketResponse.error("autocomplete", e);
        } catch (IOException e) {
            SocketResponse.error("autocomplete", e);
        }
        apiContext.shutdown();

        if (geocodingResults.length > 0) {
            PlaceDetailResult result = new PlaceDetailResult();
            result.setSearchDetail(PlaceDetailResult.getBookingLocation(geocodingResults[0]));
            return result;
        }
        return null;
    }

    @Override
    public boolean onClose() {
        // Returning false keeps the SearchView's default close behaviour.
        return false;
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {

    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * First reports the connection result to ErrorReporter, ignoring any failure, then tries its
     * resolution with request code 1190. If that throws, the Play services error dialog for the
     * same error code is shown instead.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            JSONObject params = new JSONObject();
            params.put("stacktrace", connectionResult.toString());
            ErrorReporter.report("error", null, params);
        } catch (Throwable ignored) {}
        try {
            connectionResult.startResolutionForResult(this, 1190);
        } catch (Throwable ignored) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            googleApiAvailability.getErrorDialog(this, connectionResult.getErrorCode(), 1190).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Queries the app's own PlacesService with the session fleet id and token map. Results are
     * shown on the current page labelled with lastQuery, which runSearch has already set to the
     * normalized form of query; a null response or an error shows a server-unavailable toast.
     */
    private void autocompleteRemote(CharSequence query) {
        addDisposable(QUpRestAdapter.createApi(this, PlacesService.class, true)
                .autocomplete(SessionPreferences.getInstance(this).getFleetId(), SessionPreferences.getInstance(this).getTokenMap(), query.toString(), "android_v3_andaledriver", "tencent")
                    .compose(RxSchedulers.apply())
                    .subscribe(response -> {
                        if (response!= null)
                            getPageFragment(mViewPager.getCurrentItem()).updateViewPlace(response.getAutocompleteList(), lastQuery);
                        else
                            DialogUtils.showToast(this, R.string.server_unavailable, false);
                    }, error -> {
                        DialogUtils.showToast(this, R.string.server_unavailable, false);
                    }));
    }

    /**
     * Cancels any Google autocomplete still running, then returns a 1500 ms timer that calls
     * runSearch; timer errors are ignored.
     */
    private Disposable scheduleSearch(String query) {
        if (autocompleteDisposable != null && !autocompleteDisposable.isDisposed()) {
            autocompleteDisposable.dispose();
        }

        return Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.apply())
                .subscribe(tick -> runSearch(query), error -> {

                });
    }

    /**
     * Does nothing if the current page fragment is not ready, the query is empty, or the page
     * already shows the same normalized query, e.g. "Airport " after "airport".
     */
    private void runSearch(String query) {
        SearchLocationFragment currentFragment = getPageFragment(mViewPager.getCurrentItem());
        if (currentFragment != null &&
                (currentFragment.query == null || !currentFragment.query.equals(query.toLowerCase().trim()))
                    && !TextUtils.isEmpty(query)) {
            lastQuery = query.toLowerCase().trim();
            Location location = RegionConfig.getInstance(this).getLastKnowLocation();
            // default location
            if (location == null) {
                // Without a last known location, the search is centred at latitude 0, longitude 0
                // so the Google request still has a location bias.
                location = new Location("");
                location.setLatitude(0);
                location.setLongitude(0);
            }
            // Google is used only on the Google page and outside China; every other case goes to
            // the app server.
            if (googlePageSelected && !inChina) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // searchPlaces receives the query as typed, not the lower-cased form stored in
                // lastQuery.
                autocompleteDisposable = Observable.<ArrayList<PlaceItem>>create(emitter -> {
                    ArrayList<PlaceItem> items = searchPlaces(query, latLng);
                    if (items == null)
                        items = new ArrayList<>();
                    emitter.onNext(items);
                    emitter.onComplete();
                }).compose(RxSchedulers.apply())
                        .subscribe(items -> {
                            // Empty Google results trigger a fresh region check: in China the flag
                            // is switched on for good and the server is asked instead, otherwise a
                            // location-error toast is shown.
                            if (items.isEmpty()) {
                                if (RegionConfig.getInstance(this).isInChina()) {
                                    // try to autocomplete from QUp server instead
                                    inChina = true;
                                    autocompleteRemote(query);
                                }
                                else {
                                    // no google results & not in China
                                    DialogUtils.showToast(this, R.string.google_location_error, false);
                                }
                            }
                            else {
                                // Updates the fragment captured when this search started, not
                                // whichever page is current now.
                                currentFragment.updateViewPlace(items, lastQuery);
                            }
                        }, error -> {
                            SocketResponse.error("autocomplete", error);
                        });

                // Kept in autocompleteDisposable so scheduleSearch can cancel it, and also handed
                // to addDisposable.
                addDisposable(autocompleteDisposable);
            }
            else {
                autocompleteRemote(query);
            }
        }
    }

    /**
     * Only index 0 is the Google page; every other index returns false.
     */
    private boolean isGooglePage(int pagerViewIndex)
    {
        switch (pagerViewIndex)
        {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return false;
        }
    }
}
