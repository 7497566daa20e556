/*
 * Butter Knife binding for a navigation activity: construction looks the views up and wires them,
 * and unbind() must run once afterwards, since a second call throws.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

/**
 * Binds btnSOS and the clicks of the location and SOS buttons. unbind() removes the click
 * listeners again.
 */
public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  private View locationView;

  private View sosView;

  @UiThread
  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // Searching from the window's decor view finds the buttons wherever they sit in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting the description text, when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    locationView = view;
    // The debouncing listener drops further clicks until the main thread has handled the first, so
    // a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSOS, "field 'btnSOS' and method 'onSOSClick'");
    target.btnSOS = Utils.castView(view, R.id.btnSOS, "field 'btnSOS'", ImageButton.class);
    sosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSOSClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind() throw instead of touching the views again.
    this.target = null;

    target.btnSOS = null;

    locationView.setOnClickListener(null);
    locationView = null;
    sosView.setOnClickListener(null);
    sosView = null;
  }
}
