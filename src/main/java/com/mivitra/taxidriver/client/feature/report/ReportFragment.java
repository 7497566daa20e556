/*
 * Shows the driver's totals for today in the currency picked in the spinner, fetched over the
 * socket as "dailyReport". onViewCreated sets today's date, hides the rows that the driver
 * preferences turn off and fills the spinner. Every selection and every pull-to-refresh calls
 * requestReport with the shared date and currency fields. onSocketResponse gets both the report
 * ack and the settlement-history ack sent by onSettlementClick, and tells them apart by event
 * name.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CurrencyUtils;
import unnamed.DialogUtils;
import unnamed.DriverFragment;
import unnamed.DriverPreferences;
import unnamed.RequestJsonBuilder;
import unnamed.SettlementHistory;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * The driver's earnings of the day in the chosen currency, with the way to the settlement history
 * and the receipts.
 */
public class ReportFragment extends DriverFragment {

    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvWhatDate) TextView tvWhatDate;
    @BindView(R.id.tvTotalNetEarnings) TextView tvTotalNetEarnings;
    @BindView(R.id.tvTotalRides) TextView tvTotalRides;
    @BindView(R.id.tvTotalRidesPayment) TextView tvTotalRidesPayment;
    @BindView(R.id.tvTotalTips) TextView tvTotalTips;
    @BindView(R.id.tvGrossEarnings) TextView tvGrossEarnings;
    @BindView(R.id.tvCashReceived) TextView tvCashReceived;
    @BindView(R.id.tvTransactionFee) TextView tvTransactionFee;
    @BindView(R.id.tvDriverDeduc) TextView tvDriverDeduc;
    @BindView(R.id.tvNetEarningsBottom) TextView tvNetEarningsBottom;
    @BindView(R.id.viewAboveSettlement) View viewAboveSettlement;
    @BindView(R.id.tvSettlement) TextView tvSettlement;
    @BindView(R.id.llTransactionFee) LinearLayout llTransactionFee;
    @BindView(R.id.llDriverDeduc) LinearLayout llDriverDeduc;
    @BindView(R.id.llCashReceive) LinearLayout llCashReceive;
    @BindView(R.id.llHidePrice) LinearLayout llHidePrice;
    @BindView(R.id.spnCurrencies) Spinner spnCurrencies;

    /**
     * Set each time the view is created; every report request sends it.
     */
    private String date;
    /**
     * The currency last picked in the spinner; it stays null until onItemSelected runs.
     */
    private String currency;

    @Override
    protected int getLayoutId() {
        return R.layout.report_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DriverPreferences pref = DriverPreferences.getInstance(getActivity());
        // Locale.US keeps the digits and the pattern the same whatever the device language.
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        tvWhatDate.setText(date);
        // One flag drives three views together: the deductions row, the settlement link and the
        // divider above it.
        boolean showDeductions = pref.isShowDriverDeduc();
        llTransactionFee.setVisibility(pref.isShowTransactionFee() ? View.VISIBLE : View.GONE);
        llCashReceive.setVisibility(pref.isShowCashReceived() ? View.VISIBLE : View.GONE);
        llDriverDeduc.setVisibility(showDeductions ? View.VISIBLE : View.GONE);
        tvSettlement.setVisibility(showDeductions ? View.VISIBLE : View.GONE);
        viewAboveSettlement.setVisibility(showDeductions ? View.VISIBLE : View.GONE);
        List<String> currencies = pref.getCurrencies();
        spnCurrencies.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currencies));
        // The spinner is the only thing that sets currency, so the first report comes from the
        // spinner's first selection, not from onViewCreated itself.
        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                currency = currencies.get(position);
                requestReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A pull reuses the current date and currency; the spinner stops only when some response
        // reaches onSocketResponse.
        swipe_refresh_list.setOnRefreshListener(this::requestReport);
    }

    private void requestReport() {
        // The ack comes back tagged "dailyReport", which is how onSocketResponse tells it from the
        // settlement ack.
        sendRequest(new SocketRequest(RequestJsonBuilder.getJSONDailyReport(date, currency), "dailyReport", this));
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {
        // A response that arrives after the view is gone would touch unbound views, so it is
        // dropped.
        if (getView() == null) {
            return;
        }
        // Every response ends the refresh spinner, whichever request it answers.
        swipe_refresh_list.setRefreshing(false);
        // A failure closes any progress dialog left open by onSettlementClick, shows a connection
        // error and leaves the figures on screen as they were.
        if (!response.isSuccess()) {
            DialogUtils.closeMessage();
            DialogUtils.showToast(getActivity(), R.string.error_connection, false);
        } else if ("dailyReport".equals(event)) {
            // The model is the raw ack payload. A missing key gives 0 from optInt and NaN from
            // optDouble, and that NaN is what roundNumber then receives.
            JSONObject report = (JSONObject) response.getModel();
            tvTotalRides.setText(String.valueOf(report.optInt("rides")));
            // amounts and keys are parallel arrays, so entry i of one matches entry i of the other
            // and both must change together. "net" appears twice because the net total is shown at
            // the top and at the bottom.
            TextView[] amounts = {tvTotalNetEarnings, tvTotalRidesPayment, tvTotalTips, tvGrossEarnings, tvCashReceived,
                    tvTransactionFee, tvDriverDeduc, tvNetEarningsBottom};
            String[] keys = {"net", "ridesPayment", "tips", "gross", "cashReceived", "transactionFee", "driverDeductions", "net"};
            for (int i = 0; i < keys.length; i++) {
                amounts[i].setText(CurrencyUtils.roundNumber(currency, report.optDouble(keys[i])));
            }
        } else if ("settlementHistory".equals(event)) {
            // Closes the progress dialog from onSettlementClick, then opens the settlement screen
            // with the parsed history and the currency it was asked in.
            DialogUtils.closeMessage();
            startActivity(new Intent(getActivity(), SettlementActivity.class)
                    .putExtra("model", SettlementHistory.get(response.getModel()))
                    .putExtra("currency", currency));
        }
    }

    /** Asks the first page of the settlement history, then shows it. */
    @OnClick(R.id.tvSettlement)
    void onSettlementClick() {
        DialogUtils.showProgress(getActivity());
        sendRequest(new SocketRequest(RequestJsonBuilder.getJSONGetListSettlement(0, 20, currency), "settlementHistory", this));
    }

    @OnClick(R.id.tvBookingDetails)
    void onBookingDetailsClick() {
        // Each tap switches the price breakdown between shown and hidden.
        llHidePrice.setVisibility(llHidePrice.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws.
     */
    @OnClick(R.id.tvReceipt)
    void onReceiptClick() {
        ((BaseActivity) getActivity()).openActivity(ReceiptActivity.class);
    }
}
