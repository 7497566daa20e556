/*
 * Signs a driver in to the fleet stored in the session, either with phone and password or with
 * phone and an SMS code, as SessionPreferences.isPasswordSignIn decides. params builds every
 * request body from the fleet id and the shown country code joined to the trimmed number. Every
 * REST call goes through call, which shows progress, ties the subscription to the activity and
 * passes on only return code 200. Both sign-in paths end in onSignedIn, which stores the tokens
 * and settings that QUpRestAdapter and the socket read later, then opens the main screen. A second
 * phone field with its own country picker serves the password reset.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.andalecabo.driver.R;
import com.mivitra.taxidriver.client.feature.home.MainActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.DriverPreferences;
import unnamed.FleetApi;
import unnamed.RxSchedulers;
import unnamed.SessionPreferences;
import unnamed.SignInResponse;

/**
 * Sign-in of a driver of the fleet chosen on the fleet code screen: by phone and password, or by
 * phone and a code sent by SMS, as the fleet signs in. Once signed in, the main screen opens.
 */
public class SignInActivity extends BaseActivity {
    /** The length of the SMS code. */
    private static final int CODE_LENGTH = 4;

    /**
     * Two pairs of flag and code views, one for sign-in and one for the reset form, share the
     * single country list below.
     */
    @BindView(R.id.tvCountryFlag) TextView tvCountryFlag;
    @BindView(R.id.tvCountryCode) TextView tvCountryCode;
    @BindView(R.id.phone) EditText mPhoneEdit;
    @BindView(R.id.edtVerifyCode) EditText mCodeVerify;
    /**
     * One list serves both pickers; showCountries points its click listener at whichever pair
     * opened it.
     */
    @BindView(R.id.listCountryView) ListView listCountryView;
    @BindView(R.id.btn_send) Button btnSignIn;
    @BindView(R.id.tvCountryFlagForgot) TextView tvCountryFlagForgot;
    @BindView(R.id.tvCountryCodeForgot) TextView tvCountryCodeForgot;
    @BindView(R.id.edtPhoneForgot) EditText edtPhoneForgot;
    @BindView(R.id.edtPassword) EditText edtPassword;
    @BindView(R.id.tvForgotPass) TextView tvForgotPass;
    @BindView(R.id.cbTerm) CheckBox cbTerm;

    /** Set by onSubmitForgotClick when the phone to reset is filled. */
    private boolean resetChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.sign_in_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.sign_in);
        // The password field and the forgot link appear only for password fleets; for code fleets
        // onClickSend reveals the code field later.
        boolean password = SessionPreferences.getInstance(this).isPasswordSignIn();
        edtPassword.setVisibility(password ? View.VISIBLE : View.GONE);
        tvForgotPass.setVisibility(password ? View.VISIBLE : View.GONE);
        String[] flags = getResources().getStringArray(R.array.country_flags);
        String[] names = getResources().getStringArray(R.array.country_names);
        String[] codes = getResources().getStringArray(R.array.country_codes);
        // Rows come from three resource arrays read by the same index, so the arrays must stay in
        // the same order, and flags and codes must be at least as long as names. For example, row
        // 0 is flags[0], names[0] and codes[0] joined by two spaces.
        String[] rows = new String[names.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = flags[i] + "  " + names[i] + "  " + codes[i];
        }
        listCountryView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Both forms start on the first entry of the arrays; pickCountry also hides the list.
        pickCountry(0, tvCountryFlag, tvCountryCode);
        pickCountry(0, tvCountryFlagForgot, tvCountryCodeForgot);
    }

    private void pickCountry(int position, TextView flag, TextView code) {
        // The list position indexes the resource arrays directly, because the rows were built in
        // the same order.
        flag.setText(getResources().getStringArray(R.array.country_flags)[position]);
        code.setText(getResources().getStringArray(R.array.country_codes)[position]);
        listCountryView.setVisibility(View.GONE);
    }

    private void showCountries(TextView flag, TextView code) {
        listCountryView.setVisibility(View.VISIBLE);
        // The listener is replaced every time the list opens, so a pick always fills the pair that
        // opened it last.
        listCountryView.setOnItemClickListener((parent, row, position, id) -> pickCountry(position, flag, code));
    }

    @OnClick({R.id.tvCountryFlag, R.id.tvCountryCode})
    void onClickCountry() {
        showCountries(tvCountryFlag, tvCountryCode);
    }

    @OnClick({R.id.tvCountryFlagForgot, R.id.tvCountryCodeForgot})
    void onCountryCodeClickForgot() {
        showCountries(tvCountryFlagForgot, tvCountryCodeForgot);
    }

    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int actionId) {
        // The keyboard's send or done key submits the same way as the button; returning false
        // leaves other actions to the system.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            onClickSend();
            return true;
        }
        return false;
    }

    private Map<String, String> params(TextView countryCode, EditText phone) {
        Map<String, String> params = new HashMap<>();
        params.put("fleetId", SessionPreferences.getInstance(this).getFleetId());
        // Nothing is inserted between the parts: a code text "+1" and a typed " 5550100 " give
        // "+15550100".
        params.put("phone", countryCode.getText().toString() + phone.getText().toString().trim());
        return params;
    }

    /** Signs in with the password, or asks for an SMS code, as the fleet signs in. */
    @OnClick(R.id.btn_send)
    void onClickSend() {
        // The checks run in order: terms accepted, then phone filled; only after both does the
        // sign-in mode choose the request.
        if (!cbTerm.isChecked()) {
            DialogUtils.showToast(this, R.string.error_terms, false);
        } else if (TextUtils.isEmpty(mPhoneEdit.getText().toString().trim())) {
            DialogUtils.showToast(this, R.string.error_phone, false);
        } else if (SessionPreferences.getInstance(this).isPasswordSignIn()) {
            Map<String, String> params = params(tvCountryCode, mPhoneEdit);
            // The password is sent untrimmed, unlike the phone.
            params.put("password", edtPassword.getText().toString());
            call(QUpRestAdapter.createApi(this, FleetApi.class).login(params), this::onSignedIn);
        } else {
            // Success here only shows and focuses the code field; the sign-in itself happens once
            // the code is typed in full.
            call(QUpRestAdapter.createApi(this, FleetApi.class).requestCode(params(tvCountryCode, mPhoneEdit)), response -> {
                mCodeVerify.setVisibility(View.VISIBLE);
                mCodeVerify.requestFocus();
            });
        }
    }

    /** A complete code is verified at once. */
    @OnTextChanged(R.id.edtVerifyCode)
    void onTextChangeVerifyCode(CharSequence code) {
        // This runs on every text change, so a verification is sent each time the text becomes
        // exactly four characters; deleting a character and typing it again sends another.
        if (code.length() == CODE_LENGTH) {
            Map<String, String> params = params(tvCountryCode, mPhoneEdit);
            params.put("code", code.toString());
            call(QUpRestAdapter.createApi(this, FleetApi.class).verifyCode(params), this::onSignedIn);
        }
    }

    /**
     * Lets the success step throw JSONException, which onSignedIn needs.
     */
    interface Answer {
        void accept(SignInResponse response) throws JSONException;
    }

    /** With progress; a 200 answer goes on, another shows the server's message. */
    private void call(Observable<SignInResponse> request, Answer onSuccess) {
        // The progress dialog opened here is closed on every path: success, refusal by the server,
        // or error.
        DialogUtils.showProgress(this);
        // BaseActivity keeps the disposable until onDestroy clears it, so an answer does not reach
        // a destroyed screen.
        addDisposable(request.compose(RxSchedulers.apply()).subscribe(response -> {
            DialogUtils.closeMessage();
            if (response.getReturnCode() == 200) {
                onSuccess.accept(response);
            } else {
                DialogUtils.showMessage(this, response.getMessage());
            }
        }, error -> {
            DialogUtils.closeMessage();
            DialogUtils.showToast(this, R.string.error_connection, false);
        }));
    }

    /** Keeps the session, the car and the fleet's settings, then opens the main screen. */
    private void onSignedIn(SignInResponse response) throws JSONException {
        // The new map replaces the stored one. QUpRestAdapter sends each entry as a header, and
        // BaseActivity opens its socket with "token", so later calls run as this driver.
        SessionPreferences session = SessionPreferences.getInstance(this);
        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put("token", response.getToken());
        tokenMap.put("mapToken", response.getMapToken());
        session.setTokenMap(tokenMap);
        session.setImageUrl(response.getImageUrl());
        // Records the trimmed phone without its country code, together with the fleet id.
        session.addTestingInfo(mPhoneEdit.getText().toString().trim(), session.getFleetId());
        DriverPreferences driver = DriverPreferences.getInstance(this);
        driver.setVehicle(response.getVehicle());
        // The settings are copied through their string form into a new JSONObject before being
        // handed over.
        driver.addSettings(new JSONObject(response.getSettings().toString()));
        driver.updateStatusDriver(response.getStatus());
        // finish takes sign-in off the back stack, so Back from the main screen does not return
        // here.
        openActivity(MainActivity.class);
        finish();
    }

    @OnClick(R.id.tvTermOfUseSignup)
    void onClickTermOfUse() {
        // Opens the address from the resource in whatever app handles viewing it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url))));
    }

    @OnClick(R.id.tvPrivacy)
    void onClickPrivacy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url))));
    }

    @OnClick(R.id.llTOU)
    void onCheckBox() {
        // A tap anywhere on the terms row toggles the checkbox just as a tap on the box does.
        cbTerm.setChecked(!cbTerm.isChecked());
    }

    @OnClick(R.id.tvForgotPass)
    void onForgotClick() {
        // Only shows the reset form; nothing is sent until the submit button is pressed.
        findViewById(R.id.llForgot).setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btnSubmitForgot)
    void onSubmitForgotClick() {
        // The flag is kept for onResetPassword, which is bound to the same button.
        resetChecked = !TextUtils.isEmpty(edtPhoneForgot.getText().toString().trim());
        if (!resetChecked) {
            DialogUtils.showToast(this, R.string.error_phone, false);
        }
    }

    /** Sends the reset when onSubmitForgotClick found the phone filled, and shows the answer. */
    @OnClick(R.id.btnSubmitForgot)
    void onResetPassword() {
        // Only a 200 answer reaches the lambda, which shows the server's message; call itself
        // shows the message for other codes.
        if (resetChecked) {
            call(QUpRestAdapter.createApi(this, FleetApi.class).resetPassword(params(tvCountryCodeForgot, edtPhoneForgot)),
                    response -> DialogUtils.showMessage(this, response.getMessage()));
        }
    }
}
