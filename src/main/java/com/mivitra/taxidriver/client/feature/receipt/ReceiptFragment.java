/*
 * Requests the driver's pending receipts over the socket and lists each one as a row with its
 * booking id, pickup and total. Tapping a row opens PendingReceiptFragment for that booking.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.andalecabo.driver.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CurrencyUtils;
import unnamed.DriverFragment;
import unnamed.Receipt;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/** The driver's pending receipts, one row each; a tap shows the receipt. */
public class ReceiptFragment extends DriverFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendRequest(new SocketRequest("getPendingReceipts", this));
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {
        View view = getView();
        // Every successful reply is parsed as the receipt array, whatever the event name.
        if (!response.isSuccess() || view == null) {
            return;
        }
        // The click lambda keeps this list, so a row's position maps straight to its receipt.
        List<Receipt> receipts = Arrays.asList(new Gson().fromJson(String.valueOf(response.getModel()), Receipt[].class));
        List<String> rows = new ArrayList<>();
        for (Receipt receipt : receipts) {
            // The row total uses the same receipt.subTotal and receipt.total chain as the pending
            // screen, but with the stored fare, tip and tax.
            double total = receipt.total(receipt.subTotal(receipt.getFare() + receipt.getFees()), receipt.getTip(), receipt.getTax());
            rows.add(getString(R.string.receipt_row, receipt.getBookId(), receipt.getPickup(),
                    CurrencyUtils.roundNumber(receipt.getCurrencyISO(), total)));
        }
        ListView list = view.findViewById(R.id.lvReceipts);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Added to the back stack, so Back, or the pending screen popping itself after payment,
        // returns here.
        list.setOnItemClickListener((parent, row, position, id) -> getFragmentManager().beginTransaction()
                .replace(R.id.receipt_frame, PendingReceiptFragment.newInstance(receipts.get(position).getBookId()))
                .addToBackStack(null)
                .commit());
        // The empty-state label shows only when the array is empty.
        view.findViewById(R.id.tvNoReceipt).setVisibility(receipts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
