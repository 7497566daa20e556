/*
 * Builds the sub-total dialog over a PendingReceiptFragment's receipt. The constructor inflates
 * and binds the layout, shows only the fee rows that apply, fills the editors from the receipt and
 * from the fragment's fare field, and computes the first sub-total. Every edit, the heavy-traffic
 * box and the services chooser rerun recompute, and the chooser works on a copy of ticked. Save
 * writes the fees, toll, heavy traffic and ticks into the receipt and then passes the fare to the
 * fragment; cancel changes nothing.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andalecabo.driver.R;

import java.util.List;

import unnamed.BookServices;
import unnamed.CurrencyUtils;
import unnamed.Receipt;

/**
 * Builds the sub-total editor of a pending receipt: the fare and each fee, the sub-total
 * recomputed as they change, opened with the values last saved. Its positive button keeps the fees
 * on the receipt and hands the fare back to the fragment.
 */
public class ReceiptPendingDialog extends AlertDialog.Builder {

    @BindView(R.id.llAirportSurcharge) LinearLayout llAirportSurcharge;
    @BindView(R.id.llRushHour) LinearLayout llRushHour;
    @BindView(R.id.llHeavyTraffic) LinearLayout llHeavyTraffic;
    @BindView(R.id.llOthersFee) LinearLayout llOthersFee;
    @BindView(R.id.llMeetDriver) LinearLayout llMeetDriver;
    @BindView(R.id.edtFare) EditText edtFare;
    @BindView(R.id.tvRushHour) TextView tvRushHour;
    @BindView(R.id.tvSubTotal) TextView tvSubTotal;
    @BindView(R.id.chbHeavyTraffic) CheckBox chbHeavyTraffic;
    @BindView(R.id.tvSubTotalMinimum) TextView tvSubTotalMinimum;
    @BindView(R.id.edtOtherFee) EditText edtOtherFee;
    @BindView(R.id.edtOtherFeeDetail) EditText edtOtherFeeDetail;
    @BindView(R.id.tvMeetDriver) TextView tvMeetDriver;
    @BindView(R.id.tvAirport) TextView tvAirport;
    @BindView(R.id.view1) View view1;
    @BindView(R.id.view2) View view2;
    @BindView(R.id.view3) View view3;
    @BindView(R.id.view4) View view4;
    @BindView(R.id.view5) View view5;
    @BindView(R.id.view6) View view6;
    @BindView(R.id.view7) View view7;
    @BindView(R.id.llAddlServices) LinearLayout llAddServices;
    @BindView(R.id.view8) View view8;
    @BindView(R.id.llTollFee) LinearLayout llTollFee;
    @BindView(R.id.edtTollFee) EditText edtTollFee;
    @BindView(R.id.tvAddlServicesFee) TextView tvAddServicesFee;

    private final Activity activity;
    /**
     * The same Receipt object the fragment holds, so setEdits on save changes the fragment's
     * receipt too.
     */
    private final Receipt receipt;
    /**
     * The service ticks being edited. The array is only ever replaced by a new one, never changed
     * in place, so the receipt keeps its own ticks until save.
     */
    private boolean[] ticked;

    public ReceiptPendingDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        activity = fragment.getActivity();
        receipt = fragment.getReceipt();
        List<BookServices.Service> services = receipt.getServices();
        ticked = receipt.getTicked();
        View v = activity.getLayoutInflater().inflate(R.layout.receipt_pending_dialog, null, false);
        // Binding must come before the show and setText calls below, because they use the bound
        // fields.
        ButterKnife.bind(this, v);
        setView(v);
        setTitle(R.string.sub_total);

        // Each fee row and its divider show only when the fee is positive or, for services, when
        // the booking has any. The heavy-traffic row shows by its rate, and its checkbox state is
        // what gets passed to fees.
        PendingReceiptFragment.show(receipt.getRushHour() > 0, llRushHour, view1);
        PendingReceiptFragment.show(receipt.getAirportSurcharge() > 0, llAirportSurcharge, view2);
        PendingReceiptFragment.show(receipt.getMeetDriver() > 0, llMeetDriver, view3);
        PendingReceiptFragment.show(!services.isEmpty(), llAddServices, view4);
        PendingReceiptFragment.show(receipt.getHeavyTraffic() > 0, llHeavyTraffic, view5);
        tvRushHour.setText(money(receipt.getRushHour()));
        tvAirport.setText(money(receipt.getAirportSurcharge()));
        tvMeetDriver.setText(money(receipt.getMeetDriver()));
        tvAddServicesFee.setText(money(receipt.servicesFee(ticked)));
        chbHeavyTraffic.setChecked(receipt.isHeavyTrafficTicked());
        chbHeavyTraffic.setText(activity.getString(R.string.heavy_traffic, money(receipt.getHeavyTraffic())));
        // The fare comes from the fragment's field as typed, not from the receipt, and is
        // normalised on the way, so "abc" becomes "0.00".
        edtFare.setText(PendingReceiptFragment.number(PendingReceiptFragment.amount(fragment.editBasicFare)));
        edtOtherFee.setText(PendingReceiptFragment.number(receipt.getOtherFee()));
        edtOtherFeeDetail.setText(receipt.getOtherFeeDetail());
        edtTollFee.setText(PendingReceiptFragment.number(receipt.getTollFee()));
        // Runs once so the sub-total shows before any edit.
        recompute();

        setPositiveButton(R.string.save, (dialog, which) -> {
            // The receipt edits go first, so the recompute that setFare triggers in the fragment
            // reads the updated receipt.
            receipt.setEdits(PendingReceiptFragment.amount(edtOtherFee), edtOtherFeeDetail.getText().toString(),
                    PendingReceiptFragment.amount(edtTollFee), chbHeavyTraffic.isChecked(), ticked);
            fragment.setFare(PendingReceiptFragment.amount(edtFare));
        });
        // A null listener only dismisses the dialog. The receipt and fragment stay as they were,
        // and the next dialog starts from the receipt again.
        setNegativeButton(R.string.cancel, null);
    }

    private String money(double amount) {
        return CurrencyUtils.roundNumber(receipt.getCurrencyISO(), amount);
    }

    /** The fare plus each fee once (heavy traffic when ticked), never under the minimum. */
    private void recompute() {
        // Example: a fare of 5.00 plus fees of 3.00 is 8.00. With a minimum of 10 the minimum note
        // shows, and the sub-total shown is receipt.subTotal(8.00).
        double sum = PendingReceiptFragment.amount(edtFare) + receipt.fees(PendingReceiptFragment.amount(edtOtherFee),
                PendingReceiptFragment.amount(edtTollFee), chbHeavyTraffic.isChecked(), ticked);
        tvSubTotal.setText(money(receipt.subTotal(sum)));
        tvSubTotalMinimum.setText(activity.getString(R.string.minimum, money(receipt.getMinimum())));
        PendingReceiptFragment.show(sum < receipt.getMinimum(), tvSubTotalMinimum);
    }

    /** The booking's services to tick; their fees add to the sub-total. */
    @OnClick(R.id.llAddlServices)
    void onAdditionalClick() {
        List<BookServices.Service> services = receipt.getServices();
        // Working on a clone means that closing the chooser without OK leaves ticked unchanged.
        boolean[] choice = ticked.clone();
        String[] names = new String[services.size()];
        for (int i = 0; i < names.length; i++) {
            // Each choice is labelled with the service name followed by its fee in the receipt's
            // currency.
            names[i] = services.get(i).getName() + " " + money(services.get(i).getFee());
        }
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, choice, (dialog, which, isChecked) -> choice[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK swaps in the new ticks and refreshes both the services fee and the
                    // sub-total.
                    ticked = choice;
                    tvAddServicesFee.setText(money(receipt.servicesFee(ticked)));
                    recompute();
                })
                .show();
    }

    void onHeavyTrafficChecked() {
        // The checkbox and the fare, other-fee and toll editors' actions, focus changes and text
        // changes all only rerun recompute.
        recompute();
    }

    boolean FareAction(int actionId) {
        recompute();
        // Returning false reports the action as not consumed.
        return false;
    }

    void onFareFocusChange(boolean hasFocus) {
        recompute();
    }

    void onFareTextChanged(CharSequence text) {
        recompute();
    }

    boolean OtherAction(int actionId) {
        recompute();
        return false;
    }

    void onOtherFocusChange(boolean hasFocus) {
        recompute();
    }

    void onOtherTextChanged(CharSequence text) {
        recompute();
    }

    boolean TollAction(int actionId) {
        recompute();
        return false;
    }

    void onTollFocusChange(boolean hasFocus) {
        recompute();
    }

    void onTollFeeChange(CharSequence text) {
        recompute();
    }
}
