/*
 * Tests the sign-in screen against the in-process FleetServer. setUp only starts the server and
 * takes the session; each test opens the screen through open, which first stores whether the fleet
 * signs in with a password or with an SMS code, because the screen reads that setting when it is
 * created. send fills the form, ticks the terms and taps send, and the answer comes back from the
 * server's REST handlers, so the tests await the main screen, a dialog or the code field.
 * assertSignedIn checks what a successful login or verifyCode answer leaves in the preferences.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andalecabo.driver.R;
import com.mivitra.taxidriver.client.feature.home.MainActivity;

import fleetserver.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DriverPreferences;
import unnamed.SessionPreferences;
import unnamed.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private FleetServer server;
    private SessionPreferences session;
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        session = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    private void open(boolean password) {
        // driverByPhone requires the body's fleetId to match the driver's, so this stored code
        // must be the fleet of the data's driver; true shows the password field and false hides
        // it, as the SMS test checks.
        session.addFleetCodeAndPasswordSetting("andale", password, !password);
        activity = StandIn.open(SignInActivity.class, null);
    }

    /**
     * Idles after the tap so the click's posted work has run before the test looks.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The terms row is ticked before sending because, as the terms test shows, the screen
     * otherwise refuses with error_terms.
     */
    private void send(String phone, String password) {
        type(R.id.phone, phone);
        type(R.id.edtPassword, password);
        click(R.id.llTOU);
        click(R.id.btn_send);
    }

    private void assertSignedIn() throws Exception {
        StandIn.await("main screen", () -> StandIn.started(activity, MainActivity.class) != null);
        assertTrue(activity.isFinishing());
        // StandIn.start already stores this token, so the check only proves that the sign-in wrote
        // it where the token map was emptied first, as in the password test.
        assertEquals("tok-d1", session.getTokenMap().get("token"));
        // The plate number and the car-hailing flag come from the vehicle and fleet settings that
        // signedIn puts in the answer.
        assertEquals("ABC-123", DriverPreferences.getInstance(activity).getPlateNumber());
        assertTrue(DriverPreferences.getInstance(activity).getCarHailing());
        // Testing info keeps the phone as typed, without its country prefix, followed by the fleet
        // code.
        assertArrayEquals(new String[] {"5550001", "andale"}, session.getTestingInfo());
    }

    @Test
    public void aPickedCountryAndThePasswordSignInAndOpenTheMainScreen() throws Exception {
        // Empties the token map so that the token check in assertSignedIn shows this sign-in wrote
        // it.
        session.setTokenMap(new java.util.HashMap<>());
        open(true);
        click(R.id.tvCountryCode);
        ListView countries = activity.findViewById(R.id.listCountryView);
        assertEquals(View.VISIBLE, countries.getVisibility());
        // A null view is passed, so the screen's item listener must work from the position alone.
        countries.performItemClick(null, 1, 1);
        assertEquals("+1", ((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString());
        assertEquals(View.GONE, countries.getVisibility());
        // Position 0 has to restore the prefix that the driver's stored phone carries, because
        // driverByPhone matches the phone exactly; otherwise the login would answer 401.
        click(R.id.tvCountryFlag);
        countries.performItemClick(null, 0, 0);
        send("5550001", "secret");
        assertSignedIn();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        open(true);
        // For a wrong password the login handler answers returnCode 401 with its message, which
        // the screen is expected to show in a dialog.
        send("5550001", "nope");
        // Each poll checks that a dialog exists and has a message view before reading its text,
        // because the dialog appears only after the answer arrives.
        StandIn.await("message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Wrong phone or password".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTermsBoxAndThePhoneMustBeFilledFirst() {
        open(true);
        type(R.id.phone, "5550001");
        // The phone is filled but the terms are not ticked, so this proves that the terms are
        // checked first.
        click(R.id.btn_send);
        assertEquals(activity.getString(R.string.error_terms), ShadowToast.getTextOfLatestToast());
        type(R.id.phone, "");
        click(R.id.llTOU);
        click(R.id.btn_send);
        assertEquals(activity.getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
        // Both refusals happen on the device: no request reached the server.
        assertTrue(server.hits.isEmpty());
    }

    @Test
    public void withSmsVerificationTheCodeSentSignsIn() throws Exception {
        open(false);
        // With SMS sign-in the password field is hidden, so an empty password is sent.
        assertEquals(View.GONE, activity.findViewById(R.id.edtPassword).getVisibility());
        send("5550001", "");
        // The send makes the server store a random four-digit code under the driver's phone; the
        // code field shows up once that request has been answered.
        StandIn.await("code asked", () -> activity.findViewById(R.id.edtVerifyCode).getVisibility() == View.VISIBLE);
        // The code is random, so it is read back from the server's data; no button is tapped after
        // typing, because the screen is expected to send the verification on its own.
        type(R.id.edtVerifyCode, server.data.with("smsCodes").path("+525550001").asText());
        assertSignedIn();
    }

    @Test
    public void forgotPasswordSendsTheResetAndTermsOpenTheFleetsPages() throws Exception {
        open(true);
        click(R.id.tvForgotPass);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llForgot).getVisibility());
        click(R.id.btnSubmitForgot);
        // An empty phone is refused locally with the same message as on the sign-in form.
        assertEquals(activity.getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
        type(R.id.edtPhoneForgot, "5550001");
        click(R.id.btnSubmitForgot);
        // passwordResets exists only after resetPassword has added to it, so its presence marks
        // the request as handled.
        StandIn.await("reset", () -> server.data.has("passwordResets"));
        // The server stores the driver's phone from its own data, so this also shows the app sent
        // the number with the default country prefix, which driverByPhone matched exactly.
        assertEquals("+525550001", server.data.withArray("passwordResets").get(0).asText());

        click(R.id.tvTermOfUseSignup);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // The terms link starts a view intent whose data is the terms_url string; StandIn.started
        // would skip it because the intent names no component.
        assertEquals(activity.getString(R.string.terms_url), terms.getDataString());
    }
}
