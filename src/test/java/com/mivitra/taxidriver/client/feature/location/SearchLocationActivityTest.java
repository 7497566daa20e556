/*
 * Exercises the place-search screen under Robolectric against a FleetServer started per test, with
 * the network country set to cn before the activity opens. Tests type queries, wait for the
 * lvLocation adapter to reach a count, tap results and read the result intent. They check the
 * returned address and coordinates, the suppression of repeated queries, the Google place-detail
 * fallback and both cancel paths.
 */
package com.mivitra.taxidriver.client.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.andalecabo.driver.R;

import fleetserver.FleetServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.Destination;
import unnamed.DriverPreferences;
import unnamed.PlaceDetailResult;
import unnamed.PlaceItem;
import unnamed.SearchResult;
import unnamed.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    private FleetServer server;
    private SearchLocationActivity activity;

    @Before
    public void open() throws Exception {
        server = StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // Set before opening so the country is already in place when the screen starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("cn");
        activity = StandIn.open(SearchLocationActivity.class, null);
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    /**
     * Depth-first walk that returns the first SearchView met in child order, or null when the tree
     * holds none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ListView results() {
        return activity.findViewById(R.id.lvLocation);
    }

    /**
     * Zero while no adapter is set, so the waits before the first answer don't throw.
     */
    private int shown() {
        return results().getAdapter() == null ? 0 : results().getAdapter().getCount();
    }

    @Test
    public void queryThroughTheFleetServerListsMatchesAndATapReturnsIt() throws Exception {
        assertEquals("one page fragment", 1, activity.getSupportFragmentManager().getFragments().size());
        SearchView search = searchView(activity.getWindow().getDecorView());
        assertFalse("search field opens expanded", search.isIconified());
        // With submit false the text-change path runs; MALL yields two matches, and the first
        // reads as name followed by address.
        search.setQuery("MALL", false);
        StandIn.await("results", () -> shown() == 2);
        assertEquals("Plaza Mall, Av. Reforma 222, Mexico City", results().getAdapter().getItem(0).toString());

        // Tapping the first row finishes with RESULT_OK and a SearchResult carrying the address
        // and a "lat,lng" string.
        results().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SearchResult result = (SearchResult) shadowOf(activity).getResultIntent().getSerializableExtra("searchResult");
        assertEquals("Av. Reforma 222, Mexico City", result.getDestination().getAddress());
        assertEquals("19.4284,-99.1626", result.getDestination().getLatLngString());
    }

    @Test
    public void aQueryThePageShowsIsNotSentAgain() throws Exception {
        activity.onQueryTextChange("airport");
        StandIn.await("results", () -> shown() == 1);
        // This differs from the shown query only in case and surrounding spaces, so it must not be
        // sent. The two-second wait gives any request time to go out, and after "market" the
        // autocomplete count must be exactly 2.
        activity.onQueryTextChange(" Airport ");
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onQueryTextChange("market");
        // The wait also requires the page fragment's query to be "market", so the count is read
        // only after the second answer.
        StandIn.await("results", () -> shown() == 1 && "market".equals(activity.getSupportFragmentManager()
                .getFragments().stream().map(f -> ((SearchLocationFragment) f).query).findFirst().orElse(null)));
        assertEquals(2, (int) server.hits.get("/api/places/autocomplete"));
    }

    /** The delay threads of the Google clients' contexts alive now. */
    private static long contextThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "RateLimitExecutorDelayThread".equals(t.getName())).count();
    }

    @Test
    public void incompleteGoogleDetailIsAskedOnceFromTheWebServiceAndFormat1DropsTheCountry() throws Exception {
        // Counts threads across the whole JVM, so the baseline is taken before acting, and the
        // test ends only when the count returns to it.
        long threads = contextThreads();
        // Address format 1 drops the trailing country from the description.
        DriverPreferences.getInstance(activity).addSettings(new JSONObject().put("googleAddressFormat", 1));
        activity.onItemClick(new PlaceItem("ChIJairport", "Airport Terminal 1, Mexico City, Mexico"));
        PlaceDetailResult incomplete = new PlaceDetailResult();
        incomplete.setSearchDetail(new Destination("Mexico City", "Mexico City", 19.4, -99.1));
        // The detail carries only the city and rough coordinates, so exactly one web-service
        // detail request supplies the final 19.4363,-99.0721.
        activity.onPlaceDetail(incomplete);
        StandIn.await("finished", activity::isFinishing);

        assertEquals(1, (int) server.hits.get("/api/places/detail"));
        Destination destination = ((SearchResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra("searchResult")).getDestination();
        assertEquals("Airport Terminal 1, Mexico City", destination.getAddress());
        assertEquals("19.4363,-99.0721", destination.getLatLngString());
        StandIn.await("the Google contexts are shut down", () -> contextThreads() == threads);
    }

    @Test
    public void backReturnsCanceled() {
        // Back finishes with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theUpArrowShowsAndReturnsCanceled() {
        // Unlike the main screen without a vehicle, this screen shows the up arrow, and selecting
        // home cancels it too.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
