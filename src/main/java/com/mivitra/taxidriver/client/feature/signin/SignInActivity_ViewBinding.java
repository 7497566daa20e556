/*
 * A ButterKnife binder that finds SignInActivity's views under a root view and assigns twelve of
 * them to activity fields. It wires ten click handlers, an editor-action handler on the phone
 * field and a text watcher on the verify-code field. Several views share one handler: the flag and
 * the code both call onClickCountry, and each of the two forgot-password country views calls
 * onCountryCodeClickForgot. unbind clears the fields and detaches every listener, and it throws if
 * it is called a second time.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andalecabo.driver.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  private View tvCountryFlagView;

  private View tvCountryCodeView;

  private View phoneView;

  private View edtVerifyCodeView;

  /**
   * The watcher instance is kept so that unbind can remove exactly this listener. A TextWatcher
   * has no setter that clears it.
   */
  private TextWatcher edtVerifyCodeTextWatcher;

  private View btnSendView;

  private View tvCountryFlagForgotView;

  private View tvCountryCodeForgotView;

  private View tvForgotPassView;

  private View btnSubmitForgotView;

  private View tvTermOfUseSignupView;

  private View tvPrivacyView;

  private View llTOUView;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Using the decor view as the root lets the lookups reach any view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    // Tapping either the flag or the dial code opens the same country handler.
    view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
    tvCountryFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    tvCountryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
    phoneView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The handler receives only the action id. Its boolean result tells the TextView whether
        // the action was consumed, which decides whether default handling follows.
        return target.onEditorActionPhone(actionId);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
    edtVerifyCodeView = view;
    // Only onTextChanged forwards to the activity, passing the full current text. The before and
    // after callbacks do nothing.
    edtVerifyCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangeVerifyCode(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(edtVerifyCodeTextWatcher);
    // The country list is bound as a field only, with no listener.
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSignIn' and method 'onClickSend'");
    target.btnSignIn = Utils.castView(view, R.id.btn_send, "field 'btnSignIn'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSend();
      }
    });
    // The forgot-password flag and code views are wired the same way as the sign-in pair, but they
    // call a separate handler.
    view = Utils.findRequiredView(source, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryFlagForgot = Utils.castView(view, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot'", TextView.class);
    tvCountryFlagForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryCodeClickForgot();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryCodeForgot = Utils.castView(view, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot'", TextView.class);
    tvCountryCodeForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryCodeClickForgot();
      }
    });
    target.edtPhoneForgot = Utils.findRequiredViewAsType(source, R.id.edtPhoneForgot, "field 'edtPhoneForgot'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvForgotPass, "field 'tvForgotPass' and method 'onForgotClick'");
    target.tvForgotPass = Utils.castView(view, R.id.tvForgotPass, "field 'tvForgotPass'", TextView.class);
    tvForgotPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotClick();
      }
    });
    // The checkbox gets no listener here. Taps on the surrounding llTOU row reach onCheckBox
    // instead.
    target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cbTerm, "field 'cbTerm'", CheckBox.class);
    // One click runs two handlers in a fixed order: onSubmitForgotClick first, then
    // onResetPassword.
    view = Utils.findRequiredView(source, R.id.btnSubmitForgot, "method 'onSubmitForgotClick' and method 'onResetPassword'");
    btnSubmitForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitForgotClick();
        target.onResetPassword();
      }
    });
    // The terms and privacy links get click handlers only and are not stored in activity fields.
    view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    tvTermOfUseSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.llTOU, "method 'onCheckBox'");
    llTOUView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckBox();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    // target is cleared before the fields, so a second call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.btnSignIn = null;
    target.tvCountryFlagForgot = null;
    target.tvCountryCodeForgot = null;
    target.edtPhoneForgot = null;
    target.edtPassword = null;
    target.tvForgotPass = null;
    target.cbTerm = null;

    tvCountryFlagView.setOnClickListener(null);
    tvCountryFlagView = null;
    tvCountryCodeView.setOnClickListener(null);
    tvCountryCodeView = null;
    ((TextView) phoneView).setOnEditorActionListener(null);
    phoneView = null;
    ((TextView) edtVerifyCodeView).removeTextChangedListener(edtVerifyCodeTextWatcher);
    edtVerifyCodeTextWatcher = null;
    edtVerifyCodeView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    tvCountryFlagForgotView.setOnClickListener(null);
    tvCountryFlagForgotView = null;
    tvCountryCodeForgotView.setOnClickListener(null);
    tvCountryCodeForgotView = null;
    tvForgotPassView.setOnClickListener(null);
    tvForgotPassView = null;
    btnSubmitForgotView.setOnClickListener(null);
    btnSubmitForgotView = null;
    tvTermOfUseSignupView.setOnClickListener(null);
    tvTermOfUseSignupView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
    llTOUView.setOnClickListener(null);
    llTOUView = null;
  }
}
