/*
 * Connects a ReportFragment to its inflated layout. The constructor looks up each view by resource
 * ID under the given root and stores it in the fragment's fields. It also attaches click handlers
 * that forward taps on the settlement, booking-details and receipt views to the fragment's handler
 * methods. unbind reverses this, nulling the fields and detaching the three listeners, and works
 * only once per binding.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private ReportFragment target;

  /**
   * The views that carry click listeners are kept here, apart from the fragment's fields, so
   * unbind can remove their listeners. Booking details and receipt have no fragment field at all.
   */
  private View tvSettlementView;
  private View tvBookingDetailsView;
  private View tvReceiptView;

  /**
   * Every lookup is required. A missing ID or a view of the wrong type makes the Utils call throw,
   * with the description string naming the field or method, so the layout must contain all of
   * these IDs.
   */
  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment fragment, View source) {
    this.target = fragment;

    View view;
    fragment.swipe_refresh_list =
        Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    fragment.tvWhatDate = Utils.findRequiredViewAsType(source, R.id.tvWhatDate, "field 'tvWhatDate'", TextView.class);
    fragment.tvTotalNetEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'", TextView.class);
    fragment.tvTotalRides = Utils.findRequiredViewAsType(source, R.id.tvTotalRides, "field 'tvTotalRides'", TextView.class);
    fragment.tvTotalRidesPayment = Utils.findRequiredViewAsType(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'", TextView.class);
    fragment.tvTotalTips = Utils.findRequiredViewAsType(source, R.id.tvTotalTips, "field 'tvTotalTips'", TextView.class);
    fragment.tvGrossEarnings = Utils.findRequiredViewAsType(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'", TextView.class);
    fragment.tvCashReceived = Utils.findRequiredViewAsType(source, R.id.tvCashReceived, "field 'tvCashReceived'", TextView.class);
    fragment.tvTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTransactionFee, "field 'tvTransactionFee'", TextView.class);
    fragment.tvDriverDeduc = Utils.findRequiredViewAsType(source, R.id.tvDriverDeduc, "field 'tvDriverDeduc'", TextView.class);
    fragment.tvNetEarningsBottom = Utils.findRequiredViewAsType(source, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'", TextView.class);
    fragment.viewAboveSettlement = Utils.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // The settlement view is both a TextView field and a click target, so it is fetched once as a
    // plain View, cast for the field, and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.tvSettlement, "field 'tvSettlement' and method 'onSettlementClick'");
    fragment.tvSettlement = Utils.castView(view, R.id.tvSettlement, "field 'tvSettlement'", TextView.class);
    tvSettlementView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap calls
    // onSettlementClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onSettlementClick();
      }
    });
    fragment.llTransactionFee = Utils.findRequiredViewAsType(source, R.id.llTransactionFee, "field 'llTransactionFee'", LinearLayout.class);
    fragment.llDriverDeduc = Utils.findRequiredViewAsType(source, R.id.llDriverDeduc, "field 'llDriverDeduc'", LinearLayout.class);
    fragment.llCashReceive = Utils.findRequiredViewAsType(source, R.id.llCashReceive, "field 'llCashReceive'", LinearLayout.class);
    fragment.llHidePrice = Utils.findRequiredViewAsType(source, R.id.llHidePrice, "field 'llHidePrice'", LinearLayout.class);
    fragment.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    // Booking details and receipt are bound only for their clicks.
    view = Utils.findRequiredView(source, R.id.tvBookingDetails, "method 'onBookingDetailsClick'");
    tvBookingDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onBookingDetailsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReceipt, "method 'onReceiptClick'");
    tvReceiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onReceiptClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    // Reading target and clearing it before anything else makes a second unbind throw instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvTotalRides = null;
    target.tvTotalRidesPayment = null;
    target.tvTotalTips = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.tvTransactionFee = null;
    target.tvDriverDeduc = null;
    target.tvNetEarningsBottom = null;
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.llTransactionFee = null;
    target.llDriverDeduc = null;
    target.llCashReceive = null;
    target.llHidePrice = null;
    target.spnCurrencies = null;

    // The anonymous listeners capture the fragment, so clearing them lets the fragment be released
    // even if the views outlive it.
    tvSettlementView.setOnClickListener(null);
    tvSettlementView = null;
    tvBookingDetailsView.setOnClickListener(null);
    tvBookingDetailsView = null;
    tvReceiptView.setOnClickListener(null);
    tvReceiptView = null;
  }
}
