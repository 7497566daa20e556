/*
 * Connects ReceiptPendingDialog's fields to views in an inflated layout, and forwards the fare,
 * other-fee and toll-fee editor actions, focus changes and text edits, the heavy-traffic checkbox
 * and the additional-services row to the dialog's handler methods. The constructor looks up each
 * view by id and keeps every view that gets listeners, plus each text watcher, in its own fields.
 * unbind uses those fields to detach exactly those listeners and clears the dialog's view fields,
 * so the dialog stops holding the views. unbind may run only once, after the constructor.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

/**
 * One instance serves one dialog. target stays set until unbind, and its being null is what marks
 * the bindings as cleared.
 */
public class ReceiptPendingDialog_ViewBinding implements Unbinder {
  private ReceiptPendingDialog target;

  /**
   * Kept so unbind can remove this view's editor-action, focus and text listeners without looking
   * the view up again.
   */
  private View fareView;

  /**
   * Kept because removeTextChangedListener only detaches the very instance that was added.
   */
  private TextWatcher fareTextWatcher;

  /**
   * Kept only so unbind can clear the checkbox's checked-change listener.
   */
  private View heavyTrafficView;

  /**
   * Same role as fareView, for the other-fee field.
   */
  private View otherFeeView;

  private TextWatcher otherFeeTextWatcher;

  /**
   * Kept only so unbind can clear the row's click listener.
   */
  private View addServicesView;

  /**
   * Same role as fareView, for the toll-fee field.
   */
  private View tollFeeView;

  private TextWatcher tollFeeTextWatcher;

  /**
   * source is the root searched for every id. findRequiredView and castView throw
   * IllegalStateException, quoting the description string, when an id is missing or the view has
   * the wrong type, so every id here must exist in the layout passed in. The local view is reused
   * for each listened view and is saved to a field before it is reassigned.
   */
  @UiThread
  public ReceiptPendingDialog_ViewBinding(final ReceiptPendingDialog target, View source) {
    this.target = target;

    View view;
    target.llAirportSurcharge = Utils.findRequiredViewAsType(source, R.id.llAirportSurcharge, "field 'llAirportSurcharge'", LinearLayout.class);
    target.llRushHour = Utils.findRequiredViewAsType(source, R.id.llRushHour, "field 'llRushHour'", LinearLayout.class);
    target.llHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'", LinearLayout.class);
    target.llOthersFee = Utils.findRequiredViewAsType(source, R.id.llOthersFee, "field 'llOthersFee'", LinearLayout.class);
    target.llMeetDriver = Utils.findRequiredViewAsType(source, R.id.llMeetDriver, "field 'llMeetDriver'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edtFare, "field 'edtFare', method 'FareAction', method 'onFareFocusChange', and method 'onFareTextChanged'");
    target.edtFare = Utils.castView(view, R.id.edtFare, "field 'edtFare'", EditText.class);
    fareView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The handler's boolean is returned unchanged: true tells the TextView the action was
        // consumed, and false lets its default handling run.
        return target.FareAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFareFocusChange(hasFocus);
      }
    });
    // Only onTextChanged forwards. s is the whole current text with the edit applied, so the
    // handler sees the full fare string after each change, including changes made by setText from
    // code.
    fareTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onFareTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(fareTextWatcher);
    target.tvRushHour = Utils.findRequiredViewAsType(source, R.id.tvRushHour, "field 'tvRushHour'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    // The description names one field and one method, so this view gets only a checked-change
    // listener.
    view = Utils.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
    target.chbHeavyTraffic = Utils.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'", CheckBox.class);
    heavyTrafficView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Neither isChecked nor the button is passed on, so the handler must read chbHeavyTraffic
        // itself. It also runs when the checked state is changed from code, not just on taps.
        target.onHeavyTrafficChecked();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    // Wired the same way as the fare field, with the other-fee handler names.
    view = Utils.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee', method 'OtherAction', method 'onOtherFocusChange', and method 'onOtherTextChanged'");
    target.edtOtherFee = Utils.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'", EditText.class);
    otherFeeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.OtherAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onOtherFocusChange(hasFocus);
      }
    });
    // Like the fare watcher, this one forwards the full current text on every change.
    otherFeeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onOtherTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(otherFeeTextWatcher);
    // The detail field is bound without listeners, so edits to it reach the dialog only when the
    // dialog reads the field.
    target.edtOtherFeeDetail = Utils.findRequiredViewAsType(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'", EditText.class);
    target.tvMeetDriver = Utils.findRequiredViewAsType(source, R.id.tvMeetDriver, "field 'tvMeetDriver'", TextView.class);
    target.tvAirport = Utils.findRequiredViewAsType(source, R.id.tvAirport, "field 'tvAirport'", TextView.class);
    // These plain views are bound only by id and have no type check, because they stay typed as
    // View.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    // The layout id is llAddlServices while the field and description use llAddServices, so any
    // error message names the Java field.
    view = Utils.findRequiredView(source, R.id.llAddlServices, "field 'llAddServices' and method 'onAdditionalClick'");
    target.llAddServices = Utils.castView(view, R.id.llAddlServices, "field 'llAddServices'", LinearLayout.class);
    addServicesView = view;
    // The debouncing listener ignores further clicks until the main thread's queue has run again,
    // so a quick double tap calls onAdditionalClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdditionalClick();
      }
    });
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.llTollFee = Utils.findRequiredViewAsType(source, R.id.llTollFee, "field 'llTollFee'", LinearLayout.class);
    // Wired the same way as the fare field. Here the text handler is onTollFeeChange.
    view = Utils.findRequiredView(source, R.id.edtTollFee, "field 'edtTollFee', method 'TollAction', method 'onTollFocusChange', and method 'onTollFeeChange'");
    target.edtTollFee = Utils.castView(view, R.id.edtTollFee, "field 'edtTollFee'", EditText.class);
    tollFeeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.TollAction(actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onTollFocusChange(hasFocus);
      }
    });
    tollFeeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTollFeeChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(tollFeeTextWatcher);
    target.tvAddServicesFee = Utils.findRequiredViewAsType(source, R.id.tvAddlServicesFee, "field 'tvAddServicesFee'", TextView.class);
  }

  /**
   * target is swapped to null before anything else, so a second call throws IllegalStateException
   * instead of touching the views again. The dialog's fields are cleared first, then the listeners
   * are removed through the views saved by the constructor.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReceiptPendingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAirportSurcharge = null;
    target.llRushHour = null;
    target.llHeavyTraffic = null;
    target.llOthersFee = null;
    target.llMeetDriver = null;
    target.edtFare = null;
    target.tvRushHour = null;
    target.tvSubTotal = null;
    target.chbHeavyTraffic = null;
    target.tvSubTotalMinimum = null;
    target.edtOtherFee = null;
    target.edtOtherFeeDetail = null;
    target.tvMeetDriver = null;
    target.tvAirport = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.view7 = null;
    target.llAddServices = null;
    target.view8 = null;
    target.llTollFee = null;
    target.edtTollFee = null;
    target.tvAddServicesFee = null;

    ((TextView) fareView).setOnEditorActionListener(null);
    fareView.setOnFocusChangeListener(null);
    ((TextView) fareView).removeTextChangedListener(fareTextWatcher);
    fareTextWatcher = null;
    fareView = null;
    ((CompoundButton) heavyTrafficView).setOnCheckedChangeListener(null);
    heavyTrafficView = null;
    ((TextView) otherFeeView).setOnEditorActionListener(null);
    otherFeeView.setOnFocusChangeListener(null);
    ((TextView) otherFeeView).removeTextChangedListener(otherFeeTextWatcher);
    otherFeeTextWatcher = null;
    otherFeeView = null;
    // Setting null also drops the debouncing listener, so later taps on the row do nothing.
    addServicesView.setOnClickListener(null);
    addServicesView = null;
    ((TextView) tollFeeView).setOnEditorActionListener(null);
    tollFeeView.setOnFocusChangeListener(null);
    ((TextView) tollFeeView).removeTextChangedListener(tollFeeTextWatcher);
    tollFeeTextWatcher = null;
    tollFeeView = null;
  }
}
