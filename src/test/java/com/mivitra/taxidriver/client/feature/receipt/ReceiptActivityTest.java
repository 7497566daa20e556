/*
 * Robolectric tests that drive the receipt screen against the FleetServer returned by
 * StandIn.start. The flows covered are listing pending receipts, opening one into
 * PendingReceiptFragment, editing fare, tip and tax or the sub-total editor dialog, paying by
 * cash, QR code or direct billing with a signature, and opening the track log. Each test gets a
 * new server and a new ReceiptActivity in setUp, and StandIn.closeAll tears everything down
 * afterwards. Loading is asynchronous, so helpers wait with StandIn.await before they touch a
 * view. Assertions check both the screen text and the payment the app stored on the server's
 * booking.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andalecabo.driver.R;
import com.google.gson.Gson;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.home.MainActivity;

import fleetserver.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DriverPreferences;
import unnamed.StandIn;
import unnamed.Vehicle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptActivityTest {
    /**
     * Server whose bookings, fleets and hit counters the tests read and change. Its bookings are
     * 10005 and 10006, and unknown ids are also used.
     */
    private FleetServer server;
    /**
     * Activity opened in setUp with no intent. One test replaces it after changing the fleet's
     * rates.
     */
    private ReceiptActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = StandIn.open(ReceiptActivity.class, null);
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    /**
     * May return null while the layout is not yet in place, which is why the waits check for null
     * first.
     */
    private ListView list() {
        return activity.findViewById(R.id.lvReceipts);
    }

    /**
     * Waits until the list has an adapter, clicks the row, and idles the main looper so the
     * fragment transaction commits and findFragmentById can see the fragment. It then waits until
     * the fragment has loaded its receipt, so callers can read its fields right away. The row must
     * be within the list's count.
     */
    private PendingReceiptFragment openReceipt(int row) throws Exception {
        StandIn.await("receipts", () -> list() != null && list().getAdapter() != null);
        list().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        PendingReceiptFragment fragment = (PendingReceiptFragment) activity.getSupportFragmentManager().findFragmentById(R.id.receipt_frame);
        StandIn.await("receipt", () -> fragment.getReceipt() != null);
        return fragment;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns -1 when no view has that id, so an absent view is never mistaken for GONE or
     * VISIBLE.
     */
    private int shown(int id) {
        View view = activity.findViewById(id);
        return view == null ? -1 : view.getVisibility();
    }

    /**
     * Waits for the booking to gain a payment object, then compares its paymentType. The values
     * seen here are cash 1, QR 9 and direct billing 5.
     */
    private void paid(String bookId, int paymentType) throws Exception {
        StandIn.await("paid", () -> server.booking(bookId).has("payment"));
        assertEquals(paymentType, server.booking(bookId).path("payment").path("paymentType").asInt());
    }

    @Test
    public void theMainMenuOpensTheReceiptsWhichListThePendingOnesAndShowOne() throws Exception {
        // A vehicle is stored in DriverPreferences before MainActivity opens, so the main screen
        // starts with a plate number.
        DriverPreferences.getInstance(activity).setVehicle(new Gson().fromJson("{\"plateNumber\":\"ABC-123\"}", Vehicle.class));
        MainActivity main = StandIn.open(MainActivity.class, null);
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menuReceipts));
        assertTrue(StandIn.started(main, ReceiptActivity.class) != null);

        // The receipt list comes from the server asynchronously, so getCount is only read once the
        // adapter exists.
        StandIn.await("receipts", () -> list().getAdapter() != null);
        assertEquals(2, list().getCount());
        // Each row text is the booking number, the address and a currency-prefixed total joined by
        // " · ".
        assertTrue(list().getAdapter().getItem(0).toString().startsWith("#10005 · Av. Reforma 222, Mexico City · MX$"));
        openReceipt(0);
        assertEquals("Two suitcases", text(R.id.tvNoteDO));
        assertEquals("Capitan Carlos Leon, Mexico City", text(R.id.tvDestinationDO));
        // Receipt 0 shows a promotion and the QR button, and it hides btnApplePay.
        assertEquals(View.VISIBLE, shown(R.id.tvPromotion));
        assertEquals(View.VISIBLE, shown(R.id.btnQRcode));
        assertEquals(View.GONE, shown(R.id.btnApplePay));
    }

    @Test
    public void totalsFollowTheEditedFareTipAndTaxAndTheSubTotalNeverGoesUnderTheMinimum() throws Exception {
        openReceipt(0);
        // Typing the fare alone recomputes the sub-total. For example, 100 plus the fixed fees 40
        // and 25 gives 165.
        type(R.id.editBasicFare, "100");
        assertEquals("fare and fees 40 + 25", "MX$165.00", text(R.id.tvSubTotal));
        // The tip and tax fields are enabled by tapping their edit icons first.
        activity.findViewById(R.id.imEdiTip).performClick();
        assertTrue(activity.findViewById(R.id.editTip).isEnabled());
        type(R.id.editTip, "20");
        activity.findViewById(R.id.imvEditTax).performClick();
        type(R.id.tvTax, "16.5");
        // 165 + 20 + 16.5 + 5 + 3 - 10 = 199.5. The final 5, 3 and -10 stay fixed between fare
        // changes.
        assertEquals("165 + 20 + 16.5 + 5 + 3 - 10", "MX$199.50", text(R.id.tvTotalReceipt));
        // Clearing the tip removes its 20, so the total falls from 199.5 to 179.5.
        type(R.id.editTip, "");
        assertEquals("an empty tip counts 0", "MX$179.50", text(R.id.tvTotalReceipt));

        // Pops the receipt fragment and idles the looper to return to the list before another row
        // is opened.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        openReceipt(1);
        // Receipt 1 has no promotion and no added fees, so its sub-total equals the fare unless
        // the fare falls under the minimum.
        assertEquals(View.GONE, shown(R.id.tvPromotion));
        // A fare of 20 is raised to the 60 minimum and the minimum note appears. A fare of 70 is
        // above it, so it shows as typed and the note hides.
        type(R.id.editBasicFare, "20");
        assertEquals("MX$60.00", text(R.id.tvSubTotal));
        assertEquals(View.VISIBLE, shown(R.id.tvSubTotalMinimum));
        type(R.id.editBasicFare, "70");
        assertEquals("MX$70.00", text(R.id.tvSubTotal));
        assertEquals(View.GONE, shown(R.id.tvSubTotalMinimum));
    }

    private String dialogText(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void subTotalEditorAddsEachFeeOnceAndHandsTheSubTotalBackToTheTotal() throws Exception {
        openReceipt(0);
        type(R.id.editBasicFare, "100");
        activity.findViewById(R.id.imEdiSubTotal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sub-total editor is the latest AlertDialog. For receipt 0 its rush-hour row is
        // hidden.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, editor.findViewById(R.id.llRushHour).getVisibility());
        assertEquals("100 + airport 40 + meet driver 25", "MX$165.00", dialogText(editor, R.id.tvSubTotal));
        CheckBox heavyTraffic = editor.findViewById(R.id.chbHeavyTraffic);
        heavyTraffic.setChecked(true);
        // Checking heavy traffic adds 15, taking 165 to 180, and unchecking removes it again, so
        // the fee counts at most once.
        assertEquals("MX$180.00", dialogText(editor, R.id.tvSubTotal));
        heavyTraffic.setChecked(false);
        assertEquals("MX$165.00", dialogText(editor, R.id.tvSubTotal));
        editor.findViewById(R.id.llAddlServices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry of the additional-services list and confirms it, which sets a
        // services fee of 30.
        services.getListView().performItemClick(services.getListView().getChildAt(1), 1, 1);
        services.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MX$30.00", dialogText(editor, R.id.tvAddlServicesFee));
        ((EditText) editor.findViewById(R.id.edtOtherFee)).setText("10");
        ((EditText) editor.findViewById(R.id.edtTollFee)).setText("5");
        // 165 + 30 services + 10 other + 5 toll = 210.
        assertEquals("MX$210.00", dialogText(editor, R.id.tvSubTotal));
        ((EditText) editor.findViewById(R.id.edtFare)).setText("");
        // With an empty fare the 100 is dropped, so 210 becomes 110.
        assertEquals("an empty fare counts 0", "MX$110.00", dialogText(editor, R.id.tvSubTotal));
        ((EditText) editor.findViewById(R.id.edtOtherFee)).setText("-100");
        // With an other fee of -100, the sum is 0 + 65 + 30 + 5 - 100 = 0. The editor clamps this
        // to the 60 minimum and shows the minimum note.
        assertEquals("MX$60.00", dialogText(editor, R.id.tvSubTotal));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvSubTotalMinimum).getVisibility());
        ((EditText) editor.findViewById(R.id.edtOtherFee)).setText("");

        // Cancel discards every edit made in the dialog, so the receipt keeps 165.
        editor.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel keeps the receipt", "MX$165.00", text(R.id.tvSubTotal));
        activity.findViewById(R.id.imEdiSubTotal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor opened again does not carry the cancelled edits. Only the toll of 35 is added
        // to 165, giving 200.
        editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.edtTollFee)).setText("35");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MX$200.00", text(R.id.tvSubTotal));
        // The total is 200 + tax + 5 + 3 - 10, that is 198 + tax. The tax is read from the screen
        // because the test does not set it.
        assertEquals("200 + tax + 5 + 3 - 10", "MX$" + String.format(java.util.Locale.US, "%.2f",
                198 + Double.parseDouble(text(R.id.tvTax))), text(R.id.tvTotalReceipt));
    }

    @Test
    public void cashCompletesThePaymentAndTheReceiptLeavesTheListUntilItIsEmpty() throws Exception {
        openReceipt(1);
        // Cash on receipt 1, booking 10006, stores paymentType 1. The paid receipt then leaves the
        // list, so one row is left.
        activity.findViewById(R.id.btnCash).performClick();
        paid("10006", 1);
        StandIn.await("one left", () -> list() != null && list().getCount() == 1);
        // The last receipt is paid through completePayment with CASH. Once the list is empty,
        // tvNoReceipt is shown.
        openReceipt(0).completePayment(PendingReceiptFragment.CASH);
        StandIn.await("none left", () -> shown(R.id.tvNoReceipt) == View.VISIBLE);
    }

    @Test
    public void qrCodeShowsTheCodeAndCompletesAsType9OrCancels() throws Exception {
        openReceipt(0);
        activity.findViewById(R.id.btnQRcode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Andale Cabo]", ((TextView) dialog.findViewById(R.id.tvQrName)).getText().toString());
        // The QR image is filled in asynchronously, so the test waits for the ImageView to get a
        // drawable.
        StandIn.await("QR image", () -> ((ImageView) dialog.findViewById(R.id.imvQRcode)).getDrawable() != null);
        // The negative button only shows the payment-cancelled toast. The second attempt then
        // confirms and stores paymentType 9.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnQRcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        paid("10005", 9);
    }

    @Test
    public void directBillingCompletesOnlyOnceTheCustomersSignatureIsSaved() throws Exception {
        openReceipt(0);
        activity.findViewById(R.id.btnDirectBilling).performClick();
        // Direct billing starts SignatureActivity for a result, with the booking id in the
        // "bookID" extra.
        Intent signature = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("10005", signature.getStringExtra("bookID"));
        SignatureActivity pad = StandIn.open(SignatureActivity.class, signature);
        // Cancel on the pad sets a result code that is handed back to the receipt screen, which
        // must leave the booking unpaid.
        pad.findViewById(R.id.btnCancel).performClick();
        shadowOf(activity).receiveResult(signature, shadowOf(pad).getResultCode(), null);

        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnDirectBilling).performClick();
        signature = shadowOf(activity).getNextStartedActivityForResult().intent;
        SignatureActivity saved = StandIn.open(SignatureActivity.class, signature);
        saved.findViewById(R.id.btnSave).performClick();
        // Save finishes the pad only after its upload, so the test waits for isFinishing before
        // returning the result.
        StandIn.await("signature saved", saved::isFinishing);
        shadowOf(activity).receiveResult(signature, shadowOf(saved).getResultCode(), null);
        paid("10005", 5);
        // The server counted a single completePayment call, which comes from the saved signature
        // and not from the cancel.
        assertEquals("cancel left it unpaid", 1, (int) server.hits.get("completePayment"));
    }

    @Test
    public void aHiddenTaxCountsZeroInTheListRowTheTotalAndThePaymentAndTheMinimumIsNoFee() throws Exception {
        // Turns off taxActive in the fleet's rates on the server. The activity is then reopened
        // because the one from setUp read the rates earlier.
        server.find("fleets", "fleetId", "andale").with("rates").put("taxActive", false);
        activity = StandIn.open(ReceiptActivity.class, null);
        StandIn.await("receipts", () -> list() != null && list().getAdapter() != null);
        String row = list().getAdapter().getItem(1).toString();
        openReceipt(1);
        assertEquals(View.GONE, shown(R.id.rlTax));
        // With the tax hidden, the list row's total and the receipt's total must be the same
        // string.
        assertTrue(row.endsWith(" · " + text(R.id.tvTotalReceipt)));
        // Saving 13.34 through the editor gives 13.34 with no fees for receipt 1, which is raised
        // to the 60 minimum.
        type(R.id.editBasicFare, "13.34");
        save(openEditor());
        assertEquals("MX$60.00", text(R.id.tvSubTotal));
        type(R.id.editBasicFare, "70");
        // Without tax or promotion the total is 70 + 5 + 3 = 78, and this is also what the cash
        // payment stores.
        assertEquals("70 + 5 + 3", "MX$78.00", text(R.id.tvTotalReceipt));
        activity.findViewById(R.id.btnCash).performClick();
        paid("10006", 1);
        // The stored payment has tax 0 and total 78, which shows that neither a hidden tax nor the
        // minimum adds to the paid amount.
        assertEquals(0, server.booking("10006").path("payment").path("tax").asDouble(), 0);
        assertEquals(78, server.booking("10006").path("payment").path("total").asDouble(), 1e-9);
    }

    /**
     * Taps the sub-total edit icon and idles the looper so the dialog is built, then returns it.
     */
    private AlertDialog openEditor() {
        activity.findViewById(R.id.imEdiSubTotal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms a dialog with its positive button and idles the looper so the results reach the
     * views behind it.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEditorHandsBackTheFareAndKeepsItsFeesForTheNextOpeningAndThePayment() throws Exception {
        openReceipt(0);
        AlertDialog editor = openEditor();
        ((EditText) editor.findViewById(R.id.edtFare)).setText("90");
        ((EditText) editor.findViewById(R.id.edtOtherFee)).setText("10");
        ((EditText) editor.findViewById(R.id.edtOtherFeeDetail)).setText("Car wash");
        ((CheckBox) editor.findViewById(R.id.chbHeavyTraffic)).setChecked(true);
        editor.findViewById(R.id.llAddlServices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
        services.getListView().performItemClick(services.getListView().getChildAt(1), 1, 1);
        save(services);
        save(editor);
        // Saving the editor writes its fare back to editBasicFare with two decimals.
        assertEquals("90.00", text(R.id.editBasicFare));
        // 90 + 40 + 25 + 10 other + 15 heavy traffic + 30 services = 210.
        assertEquals("90 + 40 + 25 + 10 + 15 + 30", "MX$210.00", text(R.id.tvSubTotal));

        // Opening the editor again shows the saved other fee, its detail, heavy traffic and the
        // services fee. Saving it unchanged keeps 210.
        editor = openEditor();
        assertEquals("10.00", dialogText(editor, R.id.edtOtherFee));
        assertEquals("Car wash", dialogText(editor, R.id.edtOtherFeeDetail));
        assertTrue(((CheckBox) editor.findViewById(R.id.chbHeavyTraffic)).isChecked());
        assertEquals("MX$30.00", dialogText(editor, R.id.tvAddlServicesFee));
        save(editor);
        assertEquals("MX$210.00", text(R.id.tvSubTotal));
        activity.findViewById(R.id.btnCash).performClick();
        paid("10005", 1);
        // The paid booking carries the other-fee detail and the fare typed in the editor.
        assertEquals("Car wash", server.booking("10005").path("payment").path("otherFeeDetail").asText());
        assertEquals(90, server.booking("10005").path("payment").path("fare").asDouble(), 1e-9);
    }

    @Test
    public void theTrackLogOpensTheTripsRecordedPoints() throws Exception {
        openReceipt(0);
        // The track log opens NavigationActivity for this booking, with trackingLog set to true.
        activity.findViewById(R.id.btnTrackLog).performClick();
        Intent trip = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("10005", trip.getStringExtra("book"));
        assertTrue(trip.getBooleanExtra("trackingLog", false));
    }
}
