/*
 * Connects a SettlementActivity to its views. Each field is looked up by ID under a root view, and
 * the no-result text also gets a debounced click handler that calls onRetryLoad. unbind clears the
 * fields and that listener, and only once.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class SettlementActivity_ViewBinding implements Unbinder {
  private SettlementActivity target;

  private View tvNoResultSettlementView;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * when this runs, or the required lookups throw.
   */
  @UiThread
  public SettlementActivity_ViewBinding(SettlementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettlementActivity_ViewBinding(final SettlementActivity target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list =
        Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvTitleSettleAmount = Utils.findRequiredViewAsType(source, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'", TextView.class);
    target.lvAllSettlement = Utils.findRequiredViewAsType(source, R.id.lvAllSettlement, "field 'lvAllSettlement'", ListView.class);
    target.tvTotalSettlePaid = Utils.findRequiredViewAsType(source, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'", TextView.class);
    // The no-result text is both a field and the retry button, so it is fetched once, cast for the
    // field and kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement' and method 'onRetryLoad'");
    target.tvNoResultSettlement = Utils.castView(view, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement'", TextView.class);
    tvNoResultSettlementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryLoad();
      }
    });
    target.pbSettlement = Utils.findRequiredView(source, R.id.pbSettlement, "field 'pbSettlement'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementActivity target = this.target;
    // Clearing target before the fields makes a second call throw rather than repeat the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvTitleSettleAmount = null;
    target.lvAllSettlement = null;
    target.tvTotalSettlePaid = null;
    target.tvNoResultSettlement = null;
    target.pbSettlement = null;

    // Removing the listener drops the reference it holds to the activity.
    tvNoResultSettlementView.setOnClickListener(null);
    tvNoResultSettlementView = null;
  }
}
