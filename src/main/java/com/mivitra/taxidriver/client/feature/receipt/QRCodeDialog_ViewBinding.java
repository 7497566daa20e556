/*
 * Binds the QR dialog's three views to its fields and nulls them on unbind; no listeners are
 * attached, so no view references are kept.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class QRCodeDialog_ViewBinding implements Unbinder {
  private QRCodeDialog target;

  @UiThread
  public QRCodeDialog_ViewBinding(QRCodeDialog target, View source) {
    this.target = target;

    target.tvQrName = Utils.findRequiredViewAsType(source, R.id.tvQrName, "field 'tvQrName'", TextView.class);
    target.imvQRcode = Utils.findRequiredViewAsType(source, R.id.imvQRcode, "field 'imvQRcode'", ImageView.class);
    target.prg = Utils.findRequiredView(source, R.id.prg, "field 'prg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeDialog target = this.target;
    // A second unbind throws because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQrName = null;
    target.imvQRcode = null;
    target.prg = null;
  }
}
