/*
 * A ButterKnife binder that finds FleetCodeActivity's views under a root view, assigns them to the
 * activity's fields and sends clicks on the city row, the fleet label and the continue button to
 * the matching handlers. unbind reverses this by clearing the fields and removing the listeners.
 * It can run only once per binder.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View tvSelectCityView;

  private View tvSelectFleetView;

  private View btnContinueFleetView;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // The one-argument form searches the whole window by using its decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookup throws with the quoted description when the id is missing or has a
    // different view type.
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    target.tvCitySelected = Utils.findRequiredViewAsType(source, R.id.tvCitySelected, "field 'tvCitySelected'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // A single lookup serves both the field and the click handler. The view is also kept so unbind
    // can detach its listener.
    view = Utils.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'", RelativeLayout.class);
    tvSelectCityView = view;
    // Clicks go through DebouncingOnClickListener, which drops repeat clicks that arrive too
    // quickly, so a double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    tvSelectFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectFleetClick();
      }
    });
    // The continue button gets only a click listener and is not stored in any activity field.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'onContinueClick'");
    btnContinueFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvCitySelected = null;
    target.llMain = null;
    target.tvSelectCity = null;
    target.tvSelectFleet = null;

    // Removing the listeners stops the views from keeping references to the activity through the
    // anonymous handlers.
    tvSelectCityView.setOnClickListener(null);
    tvSelectCityView = null;
    tvSelectFleetView.setOnClickListener(null);
    tvSelectFleetView = null;
    btnContinueFleetView.setOnClickListener(null);
    btnContinueFleetView = null;
  }
}
