/*
 * Butter Knife binding for the home fragment: the constructor copies views from source into the
 * fragment's fields and routes three button clicks to its handlers, and unbind() nulls every field
 * and detaches the listeners. The fragment's fields are set only between these two calls, and
 * unbind() may run only once.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

/**
 * Binds HomeFragment's view fields and the clicks of the location, queue and hailing buttons.
 * unbind() clears them again.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View locationView;

  private View standQueueView;

  private View hailingView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view is
    // not of the given class, so a layout change fails here instead of showing up later as a null.
    target.llGoneInHome = Utils.findRequiredViewAsType(source, R.id.llGoneInHome, "field 'llGoneInHome'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
    // A view that is both a field and a click target is fetched once with findRequiredView and
    // then cast, and the uncast view is kept for unbind().
    view = Utils.findRequiredView(source, R.id.btnStandQueue, "field 'btnStandQueue' and method 'onStandQueueClick'");
    target.btnStandQueue = Utils.castView(view, R.id.btnStandQueue, "field 'btnStandQueue'", Button.class);
    standQueueView = view;
    // Debouncing ignores repeat clicks until the main thread has handled the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStandQueueClick();
      }
    });
    target.llQueue = Utils.findRequiredViewAsType(source, R.id.llQueue, "field 'llQueue'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnHailing, "field 'btnHailing' and method 'onHailingClick'");
    target.btnHailing = Utils.castView(view, R.id.btnHailing, "field 'btnHailing'", ImageButton.class);
    hailingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHailingClick();
      }
    });
    target.tvCarTypeHome = Utils.findRequiredViewAsType(source, R.id.tvCarTypeHome, "field 'tvCarTypeHome'", TextView.class);
    target.tvPlateNumberHome = Utils.findRequiredViewAsType(source, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'", TextView.class);
    target.btnSelectCar = Utils.findRequiredViewAsType(source, R.id.btnSelectCar, "field 'btnSelectCar'", Button.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", Chronometer.class);
    target.llDuration = Utils.findRequiredViewAsType(source, R.id.llDuration, "field 'llDuration'", LinearLayout.class);
    // viewHeadingHome needs no cast, because the field is a plain View.
    target.viewHeadingHome = Utils.findRequiredView(source, R.id.viewHeadingHome, "field 'viewHeadingHome'");
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind() throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor must be nulled here; a field added above without a
    // matching line here would keep its view after unbind.
    target.llGoneInHome = null;
    target.tvPosition = null;
    target.btnStandQueue = null;
    target.llQueue = null;
    target.btnHailing = null;
    target.tvCarTypeHome = null;
    target.tvPlateNumberHome = null;
    target.btnSelectCar = null;
    target.tvDuration = null;
    target.llDuration = null;
    target.viewHeadingHome = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    standQueueView.setOnClickListener(null);
    standQueueView = null;
    hailingView.setOnClickListener(null);
    hailingView = null;
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
