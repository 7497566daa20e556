/*
 * Drives the fleet-code screen under Robolectric against the in-process FleetServer that StandIn
 * starts. setUp stores a last sign-in before the screen is created, and each test then enters or
 * picks a code and checks the toast, the stored session or the next started screen. The server
 * answers on its own threads, so any outcome that depends on a request is polled with
 * StandIn.await rather than asserted right after the click. tearDown destroys the screen so it
 * cannot react to anything in the next test.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.andalecabo.driver.R;

import fleetserver.FleetServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionPreferences;
import unnamed.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FleetCodeActivityTest {
    /**
     * The instance StandIn.start returns; its hits map shows whether the screen sent any request
     * at all.
     */
    private FleetServer server;
    private SessionPreferences session;
    private FleetCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        session = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The last sign-in (phone, then fleet code) must be stored before open, because the screen
        // is created inside open and the prefill test expects this code there.
        session.addTestingInfo("5550001", "andale");
        // A null intent opens the screen with no extras, as a plain launch would.
        activity = StandIn.open(FleetCodeActivity.class, null);
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types the code, taps continue and idles the main looper so the click's posted work runs; a
     * server answer may still be pending afterwards, which is why callers await.
     */
    private void continueWith(String code) {
        ((EditText) activity.findViewById(R.id.edtFleetCode)).setText(code);
        activity.findViewById(R.id.btnContinueFleet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest toast is compared, so the expected message must still be the newest one when
     * await polls; the expected text doubles as the failure message.
     */
    private void toast(int message) throws InterruptedException {
        String expected = activity.getString(message);
        StandIn.await(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCodeIsPrefilledFromTheLastSignInWithTheKeyboardShown() {
        assertEquals("andale", text(R.id.edtFleetCode));
        // 6 is the prefilled code's length, so the cursor is expected at the end of the text.
        assertEquals(6, ((EditText) activity.findViewById(R.id.edtFleetCode)).getSelectionStart());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void anActiveFleetStoresItsSettingsAndOpensTheSignIn() throws Exception {
        // An empty fleet code is stored first, so the fleet id asserted below can only come from
        // the check of the typed code.
        session.addFleetCodeAndPasswordSetting("", false, true);
        continueWith("andale");
        // The fleet check is an HTTP request answered off the main thread, so the hand-over to
        // SignInActivity is polled for.
        StandIn.await("sign-in", () -> StandIn.started(activity, SignInActivity.class) != null);
        assertTrue(activity.isFinishing());
        assertEquals("andale", session.getFleetId());
        assertTrue(session.isPasswordSignIn());
    }

    @Test
    public void anEmptyInactiveOrUnknownCodeStaysWithItsMessage() throws Exception {
        // An empty code must be rejected on the device: the hits check right after proves that no
        // request reached the server.
        continueWith("");
        toast(R.string.input_fleet_code_error);
        assertTrue(server.hits.isEmpty());
        // The data file is expected to mark this fleet inactive, which the screen reports with its
        // own message.
        continueWith("tappcar");
        toast(R.string.fleet_inactive);
        // No fleet in the data is expected to have this code, so checkFleetCode answers returnCode
        // 404, shown as an invalid code.
        continueWith("nowhere");
        toast(R.string.error_input_fleet_code_invalid);
        // After all three rejections the screen is still open and never started the sign-in.
        assertFalse(activity.isFinishing());
        assertNull(StandIn.started(activity, SignInActivity.class));
    }

    @Test
    public void aFailedCheckKeepsTheCodeAndGoesOnToSignIn() throws Exception {
        // The middle URL points at a loopback port that the test expects nobody to answer on, so
        // the request sent there fails; the screen must still store the typed code and go on to
        // sign-in.
        session.setServerUrls(server.socketUrl(), "http://127.0.0.1:9/", server.httpUrl());
        continueWith("walkers");
        StandIn.await("sign-in", () -> StandIn.started(activity, SignInActivity.class) != null);
        assertEquals("walkers", session.getFleetId());
    }

    /**
     * A screen only 240dp high makes the fleet list taller than the dialog, so setSelection(4)
     * really scrolls rows off the top.
     */
    @Test
    @Config(qualifiers = "w480dp-h240dp")
    public void selectFleetMarksTheTappedRowEvenAfterAScrollAndWritesItsNameAndCode() {
        activity.findViewById(R.id.tvSelectFleet).performClick();
        // Idling for 100 ms also runs work posted with a short delay, which has to happen before
        // the dialog can be fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView fleets = dialog.findViewById(R.id.lvFleetCode);
        // Before any scroll, child index and list position are the same, so child 0 is position 0.
        fleets.performItemClick(fleets.getChildAt(0), 0, 0);
        // The mark is the right-hand compound drawable: index 2 in left, top, right, bottom order.
        assertNotNull(((TextView) fleets.getChildAt(0)).getCompoundDrawables()[2]);
        fleets.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scroll, the child at index i shows position first + i.
        int first = fleets.getFirstVisiblePosition();
        assertTrue("rows scrolled off", first > 0);
        // Position 4 is child 4 - first; for example, with first = 2 it is the third child.
        fleets.performItemClick(fleets.getChildAt(4 - first), 4, 4);
        // Every visible row is checked, so the mark from the earlier tap must be gone and no
        // reused row view may keep a stale one.
        for (int i = 0; i < fleets.getChildCount(); i++) {
            assertEquals("row " + (first + i), first + i == 4, ((TextView) fleets.getChildAt(i)).getCompoundDrawables()[2] != null);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fifth fleet of the list (position 4) is expected to put its name in the selector and
        // its code in the field.
        assertEquals("Sample Fleet E", text(R.id.tvSelectFleet));
        assertEquals("avisjordan", text(R.id.edtFleetCode));
    }

    @Test
    public void selectCityWritesTheCityAndItsCode() {
        activity.findViewById(R.id.tvSelectCity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np)).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Calgary", text(R.id.tvCitySelected));
        assertEquals("tappcar-calgary", text(R.id.edtFleetCode));
    }
}
