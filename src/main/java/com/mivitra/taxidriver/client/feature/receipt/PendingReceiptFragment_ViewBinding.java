/*
 * Binds the receipt fragment's views to its fields and routes their clicks, editor actions, focus
 * changes and text edits to the fragment's handler methods. The constructor finds each view by id
 * in the inflated source view and casts it where the field is typed. It also keeps its own
 * reference to every view that gets a listener, so that unbind can detach those listeners later.
 * unbind is meant to run once, after the views are no longer used; it nulls the fragment's fields,
 * removes every listener and watcher, and throws if called again.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class PendingReceiptFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null, which makes a second unbind
   * call throw instead of silently clearing nothing.
   */
  private PendingReceiptFragment target;

  /**
   * These private view references exist only so unbind can remove the listeners attached here,
   * because the fragment's own fields are nulled before listener removal.
   */
  private View customerPayButtonView;
  private View fleetCardButtonView;
  private View cashButtonView;
  private View directBillingButtonView;
  private View prePaidButtonView;
  private View inputButtonView;
  private View b2bButtonView;
  private View qrCodeButtonView;
  private View applePayButtonView;
  private View editTipView;
  /**
   * The watcher instance must be kept because removeTextChangedListener only detaches the exact
   * object that was added; a fresh watcher would leave the original attached.
   */
  private TextWatcher editTipTextWatcher;
  private View editTaxView;
  private TextWatcher editTaxTextWatcher;
  private View editBasicFareView;
  private TextWatcher editBasicFareTextWatcher;
  private View imEdiTipView;
  private View imvEditTaxView;
  private View imEdiSubTotalView;

  /**
   * Must run on the UI thread. findRequiredView fails if an id is absent from source, so the
   * layout must contain every id below; the quoted description only feeds that failure message.
   */
  @UiThread
  public PendingReceiptFragment_ViewBinding(final PendingReceiptFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that both fills a field and receives a listener,
    // before it is copied into the matching private field.
    View view;
    target.rlTax = Utils.findRequiredViewAsType(source, R.id.rlTax, "field 'rlTax'", LinearLayout.class);
    target.rlBookingFee = Utils.findRequiredViewAsType(source, R.id.rlBookingFee, "field 'rlBookingFee'", LinearLayout.class);
    target.viewBF = Utils.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
    target.viewTax = Utils.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
    // Finding the view untyped and casting it separately lets the same View object go into the
    // typed Button field and into customerPayButtonView for later listener removal.
    view = Utils.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
    target.mButtonCustomerPay = Utils.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'", Button.class);
    customerPayButtonView = view;
    // ButterKnife's debouncing listener drops a click that arrives before clicks are re-enabled on
    // the main thread, so a fast double tap calls onCustomerPay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCustomerPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
    target.btnFleetCard = Utils.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'", Button.class);
    fleetCardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFleetCardPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
    target.mButtonPayCash = Utils.castView(view, R.id.btnCash, "field 'mButtonPayCash'", Button.class);
    cashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
    target.btnDirectBilling = Utils.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'", Button.class);
    directBillingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDirectBillingPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
    target.btnPrePaid = Utils.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'", Button.class);
    prePaidButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrePaidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
    target.mButtonPayInput = Utils.castView(view, R.id.btnInput, "field 'mButtonPayInput'", Button.class);
    inputButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInputClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
    target.mButtonB2BTerminal = Utils.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'", Button.class);
    b2bButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onB2BClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQRcode, "field 'mButtonQRCode' and method 'onQRCodeClick'");
    target.mButtonQRCode = Utils.castView(view, R.id.btnQRcode, "field 'mButtonQRCode'", Button.class);
    qrCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQRCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplePay, "field 'btnApplePay' and method 'onApplePayClick'");
    target.btnApplePay = Utils.castView(view, R.id.btnApplePay, "field 'btnApplePay'", Button.class);
    applePayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplePayClick();
      }
    });
    // Views with no listener are only assigned to the fragment, so they need no private reference
    // for unbind.
    target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tvPromotion, "field 'tvPromotion'", TextView.class);
    // editTip gets three listener kinds, which is why the description names all three handler
    // methods for the failure message.
    view = Utils.findRequiredView(source, R.id.editTip, "field 'editTip', method 'TipAction', method 'onTipFocusChange', and method 'onTipTextChanged'");
    target.editTip = Utils.castView(view, R.id.editTip, "field 'editTip'", EditText.class);
    editTipView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.TipAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTipFocusChange(hasFocus);
      }
    });
    // Only onTextChanged is forwarded; it also fires on programmatic setText calls, so the
    // fragment's handler runs when code fills the field as well as when the driver types.
    editTipTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTipTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTipTextWatcher);
    target.rlTip = Utils.findRequiredViewAsType(source, R.id.rlTip, "field 'rlTip'", LinearLayout.class);
    target.viewTip = Utils.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    target.tvTechFee = Utils.findRequiredViewAsType(source, R.id.tvTechFee, "field 'tvTechFee'", TextView.class);
    // The view under id tvTax is bound to the EditText field edtTax; the cast fails unless the
    // layout declares an EditText there.
    view = Utils.findRequiredView(source, R.id.tvTax, "field 'edtTax', method 'TaxAction', method 'onTaxFocusChange', and method 'onTaxTextChanged'");
    target.edtTax = Utils.castView(view, R.id.tvTax, "field 'edtTax'", EditText.class);
    editTaxView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.TaxAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTaxFocusChange(hasFocus);
      }
    });
    editTaxTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTaxTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTaxTextWatcher);
    target.tvTotalReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    // Same three-listener pattern as the tip field, routed to the basic fare handlers.
    view = Utils.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare', method 'BasicFareAction', method 'onBasicFareFocusChange', and method 'onBasicFareTextChanged'");
    target.editBasicFare = Utils.castView(view, R.id.editBasicFare, "field 'editBasicFare'", EditText.class);
    editBasicFareView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.BasicFareAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onBasicFareFocusChange(hasFocus);
      }
    });
    editBasicFareTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onBasicFareTextChanged(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editBasicFareTextWatcher);
    target.rlTechFee = Utils.findRequiredViewAsType(source, R.id.rlTechFee, "field 'rlTechFee'", LinearLayout.class);
    target.viewBelowTF = Utils.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
    // The field accepts a plain View, so no cast is done and any widget type under this id binds.
    view = Utils.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
    target.imEdiTip = view;
    imEdiTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
    target.imvEditTax = view;
    imvEditTaxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTaxClick();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    target.llTwoButtonAbove = Utils.findRequiredViewAsType(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'", LinearLayout.class);
    target.llTwoButtonBelow = Utils.findRequiredViewAsType(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'", LinearLayout.class);
    target.llBookDetail = Utils.findRequiredViewAsType(source, R.id.llBookDetail, "field 'llBookDetail'", LinearLayout.class);
    target.llPaymentDetail = Utils.findRequiredViewAsType(source, R.id.llPaymentDetail, "field 'llPaymentDetail'", LinearLayout.class);
    target.tvPickupDO = Utils.findRequiredViewAsType(source, R.id.tvPickupDO, "field 'tvPickupDO'", TextView.class);
    target.tvDestinationDO = Utils.findRequiredViewAsType(source, R.id.tvDestinationDO, "field 'tvDestinationDO'", TextView.class);
    target.tvNoteDO = Utils.findRequiredViewAsType(source, R.id.tvNoteDO, "field 'tvNoteDO'", TextView.class);
    target.tvDurationDO = Utils.findRequiredViewAsType(source, R.id.tvDurationDO, "field 'tvDurationDO'", TextView.class);
    // This view has no fragment field, only a click handler, so imEdiSubTotalView holds the only
    // reference unbind can use.
    view = Utils.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
    imEdiSubTotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubTotalClick();
      }
    });
  }

  /**
   * Callers must invoke this once per binding; overriding subclasses must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    PendingReceiptFragment target = this.target;
    // Guards against a double unbind, which would otherwise dereference the already nulled private
    // view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above trips on any later call, even if a step below throws.
    this.target = null;

    // Nulling the fragment's fields drops its references to the destroyed view tree; fragment code
    // that reads these fields after unbind gets null.
    target.rlTax = null;
    target.rlBookingFee = null;
    target.viewBF = null;
    target.viewTax = null;
    target.mButtonCustomerPay = null;
    target.btnFleetCard = null;
    target.mButtonPayCash = null;
    target.btnDirectBilling = null;
    target.btnPrePaid = null;
    target.mButtonPayInput = null;
    target.mButtonB2BTerminal = null;
    target.mButtonQRCode = null;
    target.btnApplePay = null;
    target.tvPromotion = null;
    target.editTip = null;
    target.rlTip = null;
    target.viewTip = null;
    target.tvBookingFee = null;
    target.tvTechFee = null;
    target.edtTax = null;
    target.tvTotalReceipt = null;
    target.tvSubTotal = null;
    target.editBasicFare = null;
    target.rlTechFee = null;
    target.viewBelowTF = null;
    target.imEdiTip = null;
    target.imvEditTax = null;
    target.tvSubTotalMinimum = null;
    target.llTwoButtonAbove = null;
    target.llTwoButtonBelow = null;
    target.llBookDetail = null;
    target.llPaymentDetail = null;
    target.tvPickupDO = null;
    target.tvDestinationDO = null;
    target.tvNoteDO = null;
    target.tvDurationDO = null;

    // Listeners are removed through the private references because the fragment fields are already
    // null; clearing them drops the anonymous classes that capture the fragment.
    customerPayButtonView.setOnClickListener(null);
    customerPayButtonView = null;
    fleetCardButtonView.setOnClickListener(null);
    fleetCardButtonView = null;
    cashButtonView.setOnClickListener(null);
    cashButtonView = null;
    directBillingButtonView.setOnClickListener(null);
    directBillingButtonView = null;
    prePaidButtonView.setOnClickListener(null);
    prePaidButtonView = null;
    inputButtonView.setOnClickListener(null);
    inputButtonView = null;
    b2bButtonView.setOnClickListener(null);
    b2bButtonView = null;
    qrCodeButtonView.setOnClickListener(null);
    qrCodeButtonView = null;
    applePayButtonView.setOnClickListener(null);
    applePayButtonView = null;
    ((TextView) editTipView).setOnEditorActionListener(null);
    editTipView.setOnFocusChangeListener(null);
    ((TextView) editTipView).removeTextChangedListener(editTipTextWatcher);
    editTipTextWatcher = null;
    editTipView = null;
    ((TextView) editTaxView).setOnEditorActionListener(null);
    editTaxView.setOnFocusChangeListener(null);
    ((TextView) editTaxView).removeTextChangedListener(editTaxTextWatcher);
    editTaxTextWatcher = null;
    editTaxView = null;
    ((TextView) editBasicFareView).setOnEditorActionListener(null);
    editBasicFareView.setOnFocusChangeListener(null);
    ((TextView) editBasicFareView).removeTextChangedListener(editBasicFareTextWatcher);
    editBasicFareTextWatcher = null;
    editBasicFareView = null;
    // The three edit icons only had click listeners, so clearing those listeners and references is
    // all their cleanup needs.
    imEdiTipView.setOnClickListener(null);
    imEdiTipView = null;
    imvEditTaxView.setOnClickListener(null);
    imvEditTaxView = null;
    imEdiSubTotalView.setOnClickListener(null);
    imEdiSubTotalView = null;
  }
}
