/*
 * Robolectric tests of the earnings report and the settlement history. setUp starts a server
 * through StandIn and copies the fleet's settings and a vehicle into DriverPreferences. Tests put
 * payments on bookings, open the report from MainActivity and check its totals per currency. They
 * follow its settlement link into SettlementActivity, whose list loads pages of 20 tickets by
 * scrolling or by pull-to-refresh. Some tests point SessionPreferences at an unreachable address
 * to check failure handling.
 */
package com.mivitra.taxidriver.client.feature.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.andalecabo.driver.R;
import com.google.gson.Gson;
import com.mivitra.taxidriver.client.feature.home.MainActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import fleetserver.FleetServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import unnamed.DriverPreferences;
import unnamed.SessionPreferences;
import unnamed.SettlementHistory;
import unnamed.StandIn;
import unnamed.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    private FleetServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The fleet settings come from the server's fleet record and are stored as a JSONObject
        // before any screen opens.
        DriverPreferences.getInstance(app).addSettings(new JSONObject(server.find("fleets", "fleetId", "andale").path("settings").toString()));
        DriverPreferences.getInstance(app).setVehicle(new Gson().fromJson("{\"plateNumber\":\"ABC-123\"}", Vehicle.class));
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull: the indicator spins and the listener is called. */
    private static void refresh(View layout) throws Exception {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener field is read by reflection and called directly. This breaks if the
        // support library renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Replaces the booking's payment with one dated today, so it counts in the day's report.
     */
    private void pay(String bookId, int paymentType, double subTotal, double tip, double total) {
        server.booking(bookId).set("payment", FleetServer.result("paymentType", paymentType, "subTotal", subTotal,
                "tip", tip, "total", total, "date", LocalDate.now().toString()));
    }

    @Test
    public void theReportMenuShowsTheDaysEarningsPerCurrencyAndItsLinks() throws Exception {
        // Booking 10005 gets paymentType 3 with total 193, and 10006 gets cash with total 68.
        // Gross is 193 + 68 = 261.
        pay("10005", 3, 165, 10, 193);
        pay("10006", 1, 60, 0, 68);
        MainActivity main = StandIn.open(MainActivity.class, null);
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menuReport));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View report = main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
        StandIn.await("report", () -> "2".equals(text(report, R.id.tvTotalRides)));
        assertEquals("MX$261.00", text(report, R.id.tvGrossEarnings));
        assertEquals("MX$68.00", text(report, R.id.tvCashReceived));
        // Net is 261 - 5.79 - 52.20 = 203.01. The 3% fee applies only to the 193 that was not paid
        // in cash.
        assertEquals("3% of 193", "MX$5.79", text(report, R.id.tvTransactionFee));
        assertEquals("20% of 261", "MX$52.20", text(report, R.id.tvDriverDeduc));
        assertEquals("MX$203.01", text(report, R.id.tvNetEarningsBottom));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tvSettlement).getVisibility());

        // After the first payment is removed, a pull refresh asks the server again and the count
        // drops to 1.
        server.booking("10005").remove("payment");
        refresh(report.findViewById(R.id.swipe_refresh_list));
        StandIn.await("asked again", () -> "1".equals(text(report, R.id.tvTotalRides)));
        ((Spinner) report.findViewById(R.id.spnCurrencies)).setSelection(1);
        StandIn.await("in dollars", () -> "$0.00".equals(text(report, R.id.tvGrossEarnings)));

        assertEquals(View.GONE, report.findViewById(R.id.llHidePrice).getVisibility());
        // Tapping booking details reveals llHidePrice, and tvReceipt opens ReceiptActivity.
        report.findViewById(R.id.tvBookingDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, report.findViewById(R.id.llHidePrice).getVisibility());
        report.findViewById(R.id.tvReceipt).performClick();
        assertTrue(StandIn.started(main, ReceiptActivity.class) != null);
    }

    private SettlementActivity openHistory() throws Exception {
        MainActivity main = StandIn.open(MainActivity.class, null);
        // Reaches the report through onAction instead of the menu, then waits until the ride count
        // has text before tapping the settlement link.
        main.onAction(new unnamed.ActionEvent(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandIn.await("report", () -> !text(main.getWindow().getDecorView(), R.id.tvTotalRides).isEmpty());
        main.findViewById(R.id.tvSettlement).performClick();
        Intent[] started = new Intent[1];
        // The started intent is kept in a one-element array because the lambda cannot assign a
        // local variable.
        StandIn.await("history", () -> (started[0] = StandIn.started(main, SettlementActivity.class)) != null);
        Intent history = started[0];
        assertEquals("MXN", history.getStringExtra("currency"));
        // The intent already carries the first page of 20 tickets, loaded by the report, together
        // with the currency.
        assertEquals(20, ((SettlementHistory) history.getSerializableExtra("model")).getTicket().size());
        return StandIn.open(SettlementActivity.class, history);
    }

    @Test
    public void settlementHistoryPagesByTwentyUntilAShortPageOneRequestAtATime() throws Exception {
        SettlementActivity history = openHistory();
        ListView list = history.findViewById(R.id.lvAllSettlement);
        assertEquals(20, list.getCount());
        // The paid total covers all 45 tickets even though only 20 are listed.
        assertEquals("sum of the 45 tickets", "MX$8,130.00", text(history.getWindow().getDecorView(), R.id.tvTotalSettlePaid));
        // The scroll arguments are first visible 10, visible 10 and total 20, so the list has
        // reached its end. A second identical call while the page is still pending must not send
        // another request.
        history.onScroll(list, 10, 10, 20);
        history.onScroll(list, 10, 10, 20);
        StandIn.await("second page", () -> list.getCount() == 40);
        assertEquals("one request while pending", 2, (int) server.hits.get("settlementHistory"));
        // The third page returns only 5 tickets, 45 in all. Scrolling to that end afterwards must
        // not ask again.
        history.onScroll(list, 30, 10, 40);
        StandIn.await("short page", () -> list.getCount() == 45);
        history.onScroll(list, 35, 10, 45);
        // The wait gives any wrongly sent request time to reach the server before the hit count is
        // read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a short page stops", 3, (int) server.hits.get("settlementHistory"));
        history.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue("the up arrow goes back", history.isFinishing());
    }

    @Test
    public void aFailedPageShowsTheRetryTextWhichAsksTheSamePageAgain() throws Exception {
        SettlementActivity history = openHistory();
        ListView list = history.findViewById(R.id.lvAllSettlement);
        SessionPreferences session = SessionPreferences.getInstance(app);
        // The first URL is pointed at a local port where the connection fails, so the next page
        // request fails.
        session.setServerUrls("http://127.0.0.1:9", server.httpUrl(), server.httpUrl());
        history.onScroll(list, 10, 10, 20);
        // Advances the main looper by 16 seconds so the failed request's handling runs before the
        // retry text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        View retry = history.findViewById(R.id.tvNoResultSettlement);
        assertEquals(View.VISIBLE, retry.getVisibility());

        session.setServerUrls(server.socketUrl(), server.httpUrl(), server.httpUrl());
        // Retry asks for the same second page, so item 20 is ticket S021 and nothing is skipped or
        // repeated.
        retry.performClick();
        StandIn.await("same page", () -> list.getCount() == 40);
        assertEquals("S021", ((unnamed.SettlementTicket) list.getItemAtPosition(20)).getTicketId());

        session.setServerUrls("http://127.0.0.1:9", server.httpUrl(), server.httpUrl());
        SwipeRefreshLayout pull = history.findViewById(R.id.swipe_refresh_list);
        refresh(pull);
        // When a refresh fails, the spinner must stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse("a failed refresh stops spinning", pull.isRefreshing());
    }

    @Test
    public void noSettlementsAnswer405AndSayNoResult() throws Exception {
        // A USD history with an empty model. The refresh gets no tickets, shows the no-result
        // toast and leaves the list visible.
        SettlementActivity history = StandIn.open(SettlementActivity.class, new Intent(app, SettlementActivity.class)
                .putExtra("model", new SettlementHistory()).putExtra("currency", "USD"));
        refresh(history.findViewById(R.id.swipe_refresh_list));
        StandIn.await("no result", () -> app.getString(R.string.no_result_found).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(history.findViewById(R.id.lvAllSettlement).isShown());
        // The retry text shows the progress bar and sends a second request. The bar hides once
        // that answer arrives.
        history.findViewById(R.id.tvNoResultSettlement).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.pbSettlement).getVisibility());
        StandIn.await("retried", () -> server.hits.get("settlementHistory") == 2);
        StandIn.await("the progress bar goes with the answer", () -> history.findViewById(R.id.pbSettlement).getVisibility() == View.GONE);
    }

    @Test
    public void anEmptyFirstPageRefreshedListsTheTicketsOfItsCurrency() throws Exception {
        // An empty MXN model filled by a refresh lists a full first page of 20 tickets.
        SettlementActivity history = StandIn.open(SettlementActivity.class, new Intent(app, SettlementActivity.class)
                .putExtra("model", new SettlementHistory()).putExtra("currency", "MXN"));
        refresh(history.findViewById(R.id.swipe_refresh_list));
        ListView list = history.findViewById(R.id.lvAllSettlement);
        StandIn.await("first page", () -> list.getCount() == 20);
    }
}
