/*
 * Shows one booking's pending receipt and completes its payment over the socket. onViewCreated
 * requests the receipt by bookId, and the reply fills in the trip, the amounts and the payment
 * buttons. Every later change to fare, tip or tax reruns recompute, which caches subTotal and
 * shows the total. A payment button shows a progress dialog and sends completePayment with the
 * current figures, and a return code of 200 in the reply pops this screen off the back stack. The
 * sub-total and QR dialogs reach back into this fragment through getReceipt, setFare and
 * completePayment.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;
import com.google.gson.Gson;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.CurrencyUtils;
import unnamed.DialogUtils;
import unnamed.DriverFragment;
import unnamed.Receipt;
import unnamed.RequestJsonBuilder;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.TimeUtils;

/**
 * The pending receipt of one booking: the trip, the amounts (fare, tip and tax editable, the
 * totals recomputed as they change) and the payment buttons the receipt allows.
 */
public class PendingReceiptFragment extends DriverFragment {
    /**
     * Payment type codes: each one is checked with receipt.allows to show its button and is also
     * sent as the payment type, so the values must stay as they are.
     */
    static final int CASH = 1;
    static final int CUSTOMER_PAY = 2;
    static final int INPUT = 3;
    static final int DIRECT_BILLING = 5;
    static final int FLEET_CARD = 6;
    static final int PRE_PAID = 7;
    static final int B2B = 8;
    static final int QR_CODE = 9;
    static final int APPLE_PAY = 10;
    /**
     * Request code that ties the signature screen's result back to onActivityResult.
     */
    private static final int SIGNATURE_REQUEST = 105;

    @BindView(R.id.rlTax) LinearLayout rlTax;
    @BindView(R.id.rlBookingFee) LinearLayout rlBookingFee;
    @BindView(R.id.viewBF) View viewBF;
    @BindView(R.id.viewTax) View viewTax;
    @BindView(R.id.btnCustomerPay) Button mButtonCustomerPay;
    @BindView(R.id.btnFleetCard) Button btnFleetCard;
    @BindView(R.id.btnCash) Button mButtonPayCash;
    @BindView(R.id.btnDirectBilling) Button btnDirectBilling;
    @BindView(R.id.btnPrePaid) Button btnPrePaid;
    @BindView(R.id.btnInput) Button mButtonPayInput;
    @BindView(R.id.btnB2B) Button mButtonB2BTerminal;
    @BindView(R.id.btnQRcode) Button mButtonQRCode;
    @BindView(R.id.btnApplePay) Button btnApplePay;
    @BindView(R.id.tvPromotion) TextView tvPromotion;
    @BindView(R.id.editTip) EditText editTip;
    @BindView(R.id.rlTip) LinearLayout rlTip;
    @BindView(R.id.viewTip) View viewTip;
    @BindView(R.id.tvBookingFee) TextView tvBookingFee;
    @BindView(R.id.tvTechFee) TextView tvTechFee;
    @BindView(R.id.tvTax) EditText edtTax;
    @BindView(R.id.tvTotalReceipt) TextView tvTotalReceipt;
    @BindView(R.id.tvSubTotal) TextView tvSubTotal;
    @BindView(R.id.editBasicFare) EditText editBasicFare;
    @BindView(R.id.rlTechFee) LinearLayout rlTechFee;
    @BindView(R.id.viewBelowTF) View viewBelowTF;
    @BindView(R.id.imEdiTip) View imEdiTip;
    @BindView(R.id.imvEditTax) View imvEditTax;
    @BindView(R.id.tvSubTotalMinimum) TextView tvSubTotalMinimum;
    @BindView(R.id.llTwoButtonAbove) LinearLayout llTwoButtonAbove;
    @BindView(R.id.llTwoButtonBelow) LinearLayout llTwoButtonBelow;
    @BindView(R.id.llBookDetail) LinearLayout llBookDetail;
    @BindView(R.id.llPaymentDetail) LinearLayout llPaymentDetail;
    @BindView(R.id.tvPickupDO) TextView tvPickupDO;
    @BindView(R.id.tvDestinationDO) TextView tvDestinationDO;
    @BindView(R.id.tvNoteDO) TextView tvNoteDO;
    @BindView(R.id.tvDurationDO) TextView tvDurationDO;

    /**
     * Null until the getReceipt reply arrives; recompute and onSubTotalClick return early while it
     * is null.
     */
    private Receipt receipt;
    private String bookId;
    /**
     * Cached by recompute and read by total() and completePayment, so it reflects the fare field
     * as of the last recompute.
     */
    private double subTotal;

    public static PendingReceiptFragment newInstance(String bookId) {
        PendingReceiptFragment fragment = new PendingReceiptFragment();
        Bundle arguments = new Bundle();
        // Carried in the arguments so that the framework restores it when the fragment is
        // recreated.
        arguments.putString("bookId", bookId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pending_receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookId = getArguments().getString("bookId");
        TrackLogView trackLog = new TrackLogView(getActivity());
        // Tapping the track log opens navigation for this booking.
        trackLog.setListener(() -> startActivity(NavigationActivity.getIntent(getActivity(), bookId, true, false)));
        llBookDetail.addView(trackLog);
        // The event name must match the branch in onSocketResponse that parses the receipt.
        sendRequest(new SocketRequest(RequestJsonBuilder.getJSONBookId(bookId), "getReceipt", this));
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {
        // A failed reply, or one that arrives after the view is destroyed, is dropped, so no field
        // is touched when there is no view.
        if (!response.isSuccess() || getView() == null) {
            return;
        }
        if ("getReceipt".equals(event)) {
            // The model is turned back into JSON text, and Gson parses that text into the Receipt.
            receipt = new Gson().fromJson(String.valueOf(response.getModel()), Receipt.class);
            showReceipt();
        } else if ("completePayment".equals(event)) {
            DialogUtils.closeMessage();
            // optInt yields 0 when returnCode is absent, which takes the error branch.
            if (((JSONObject) response.getModel()).optInt("returnCode") == 200) {
                DialogUtils.showToast(getActivity(), R.string.payment_completed, false);
                getFragmentManager().popBackStack();
            } else {
                DialogUtils.showToast(getActivity(), R.string.error_connection, false);
            }
        }
    }

    private void showReceipt() {
        tvPickupDO.setText(receipt.getPickup());
        tvDestinationDO.setText(receipt.getDestination());
        tvNoteDO.setText(receipt.getNote());
        // Multiplying by 60L makes the product a long before it is computed.
        tvDurationDO.setText(TimeUtils.getMin(receipt.getDuration() * 60L, 0, getActivity()));
        // number() writes a dot as the decimal point, which amount() can parse back; a
        // comma-decimal locale would make these fields read as 0.
        editBasicFare.setText(number(receipt.getFare()));
        editTip.setText(number(receipt.getTip()));
        edtTax.setText(number(receipt.getTax()));
        // Tip and tax stay locked until their edit icons are tapped.
        editTip.setEnabled(false);
        edtTax.setEnabled(false);
        tvBookingFee.setText(money(receipt.getBookingFee()));
        tvTechFee.setText(money(receipt.getTechFee()));
        tvPromotion.setText(getString(R.string.promotion, money(receipt.getPromotion())));
        show(receipt.isTipActive(), rlTip, viewTip);
        show(receipt.isTaxActive(), rlTax, viewTax);
        // Fee rows appear only for positive amounts, and GONE also removes them from the layout.
        show(receipt.getBookingFee() > 0, rlBookingFee, viewBF);
        show(receipt.getTechFee() > 0, rlTechFee, viewBelowTF);
        show(receipt.getPromotion() > 0, tvPromotion);
        // Each payment button shows only when the receipt allows its type code.
        show(receipt.allows(CASH), mButtonPayCash);
        show(receipt.allows(CUSTOMER_PAY), mButtonCustomerPay);
        show(receipt.allows(INPUT), mButtonPayInput);
        show(receipt.allows(DIRECT_BILLING), btnDirectBilling);
        show(receipt.allows(FLEET_CARD), btnFleetCard);
        show(receipt.allows(PRE_PAID), btnPrePaid);
        show(receipt.allows(B2B), mButtonB2BTerminal);
        show(receipt.allows(QR_CODE), mButtonQRCode);
        show(receipt.allows(APPLE_PAY), btnApplePay);
        // Runs last, after the fields hold the fetched values, so the first totals are computed
        // from them.
        recompute();
    }

    /**
     * Applies the same visibility to every view given, and does nothing when given none. The
     * sub-total dialog uses it too.
     */
    static void show(boolean shown, View... views) {
        for (View view : views) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private String money(double amount) {
        return CurrencyUtils.roundNumber(receipt.getCurrencyISO(), amount);
    }

    static String number(double amount) {
        // Two decimals, rounded: 12.5 gives "12.50" and 3.14159 gives "3.14".
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The field's amount; an empty or unreadable field counts 0. */
    static double amount(EditText field) {
        // Trimmed first, so " 7.5 " reads 7.5 and "1,5" reads 0; Double.parseDouble also accepts
        // "NaN" and "Infinity".
        String text = field.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The sub-total (never under the minimum) and the total, from the fields as they are. */
    private void recompute() {
        if (receipt == null) {
            return;
        }
        // Example: a fare of 8.00 plus fees of 1.50 gives 9.50. Against a minimum of 10 the
        // minimum note is shown, while subTotal comes from receipt.subTotal(9.50).
        double fareAndFees = amount(editBasicFare) + receipt.getFees();
        subTotal = receipt.subTotal(fareAndFees);
        tvSubTotal.setText(money(subTotal));
        tvSubTotalMinimum.setText(getString(R.string.minimum, money(receipt.getMinimum())));
        show(fareAndFees < receipt.getMinimum(), tvSubTotalMinimum);
        tvTotalReceipt.setText(money(total()));
    }

    private double total() {
        // Tip and tax are read from their fields on every call, but the sub-total is the cached
        // one.
        return receipt.total(subTotal, amount(editTip), amount(edtTax));
    }

    /** The fare from the sub-total editor, which keeps the fees on the receipt. */
    void setFare(double fare) {
        // Writing the field and then recomputing keeps subTotal and the total in step with the
        // saved fare.
        editBasicFare.setText(number(fare));
        recompute();
    }

    boolean TipAction(int actionId) {
        recompute();
        // Returning false reports the action as not consumed.
        return false;
    }

    void onTipFocusChange(boolean hasFocus) {
        // The focus and text handlers for tip, tax and fare all do nothing but refresh the totals.
        recompute();
    }

    void onTipTextChanged(CharSequence text) {
        recompute();
    }

    boolean TaxAction(int actionId) {
        recompute();
        return false;
    }

    void onTaxFocusChange(boolean hasFocus) {
        recompute();
    }

    void onTaxTextChanged(CharSequence text) {
        recompute();
    }

    boolean BasicFareAction(int actionId) {
        recompute();
        return false;
    }

    void onBasicFareFocusChange(boolean hasFocus) {
        recompute();
    }

    void onBasicFareTextChanged(CharSequence text) {
        recompute();
    }

    @OnClick(R.id.imEdiTip)
    void onEditTipClick() {
        // Enabling is one-way; the field stays editable until showReceipt runs again.
        editTip.setEnabled(true);
        editTip.requestFocus();
    }

    @OnClick(R.id.imvEditTax)
    void onEditTaxClick() {
        edtTax.setEnabled(true);
        edtTax.requestFocus();
    }

    @OnClick(R.id.imEdiSubTotal)
    void onSubTotalClick() {
        // The dialog reads the receipt, so it opens only once the receipt has loaded.
        if (receipt != null) {
            new ReceiptPendingDialog(this).show();
        }
    }

    private void pay(int paymentType) {
        // DialogUtils.closeMessage closes the progress dialog when the completePayment reply
        // arrives.
        DialogUtils.showProgress(getActivity());
        completePayment(paymentType);
    }

    @OnClick(R.id.btnCash)
    void onCashClick() {
        pay(CASH);
    }

    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        pay(CUSTOMER_PAY);
    }

    @OnClick(R.id.btnInput)
    void onInputClick() {
        pay(INPUT);
    }

    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay() {
        pay(FLEET_CARD);
    }

    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        pay(PRE_PAID);
    }

    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        pay(B2B);
    }

    @OnClick(R.id.btnApplePay)
    void onApplePayClick() {
        pay(APPLE_PAY);
    }

    @OnClick(R.id.btnQRcode)
    void onQRCodeClick() {
        // This button pays through the QR dialog instead of calling pay directly.
        new QRCodeDialog(this).show();
    }

    /** The customer signs first; the payment completes once the signature is saved. */
    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        // The booking id goes under the key "bookID".
        startActivityForResult(new Intent(getActivity(), SignatureActivity.class).putExtra("bookID", bookId), SIGNATURE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled signature, sends no payment.
        if (requestCode == SIGNATURE_REQUEST && resultCode == Activity.RESULT_OK) {
            pay(DIRECT_BILLING);
        }
    }

    /** Sends the payment of this type with the receipt's amounts as they stand. */
    public void completePayment(int paymentType) {
        // Sends the typed fare, the cached subTotal, the typed tip and tax, a freshly computed
        // total, and the receipt's other fee and its detail. The receipt must already be loaded.
        sendRequest(new SocketRequest(RequestJsonBuilder.getJSONCompletePayment(bookId, paymentType,
                amount(editBasicFare), subTotal, amount(editTip), amount(edtTax), total(), receipt.getOtherFee(),
                receipt.getOtherFeeDetail()), "completePayment", this));
    }

    public void cancelPayment() {
        // Only shows a toast; no request is sent.
        DialogUtils.showToast(getActivity(), R.string.payment_cancelled, false);
    }
}
