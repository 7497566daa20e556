/*
 * Connects TrackLogView's button to onTrackLogClick through a debouncing click listener, searching
 * inside the view itself by default, and detaches the listener again in unbind.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class TrackLogView_ViewBinding implements Unbinder {
  private TrackLogView target;

  private View trackLogButtonView;

  @UiThread
  public TrackLogView_ViewBinding(TrackLogView target) {
    // The view is both the target and the root searched for btnTrackLog.
    this(target, target);
  }

  @UiThread
  public TrackLogView_ViewBinding(final TrackLogView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    trackLogButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrackLogClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // No target fields are bound, so unbind only nulls target and removes the button listener.
    // Nulling target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    trackLogButtonView.setOnClickListener(null);
    trackLogButtonView = null;
  }
}
