/*
 * A screen where a driver enters or picks a fleet code, checks it with the server, stores the
 * outcome in SessionPreferences and moves on to SignInActivity. The code field can be typed in,
 * pre-filled from the stored testing info, set from the fleet list dialog or set from the city
 * picker. The list dialog's row taps write fleetId and fleetName, and its Select button reads them
 * back into the views. onContinueClick sends whatever the field holds at that moment, so each of
 * these paths feeds the same request.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.FleetAdapter;
import unnamed.FleetApi;
import unnamed.FleetCodeResponse;
import unnamed.FleetItem;
import unnamed.RxSchedulers;
import unnamed.SessionPreferences;
import unnamed.SocketResponse;

public class FleetCodeActivity extends BaseActivity {

    @BindView(R.id.edtFleetCode) EditText edtFleetCode;
    @BindView(R.id.llMain) LinearLayout llMain;
    @BindView(R.id.tvCitySelected) TextView tvCitySelected;
    @BindView(R.id.tvSelectCity) RelativeLayout tvSelectCity;
    @BindView(R.id.tvSelectFleet) TextView tvSelectFleet;

    @Inject ActionBar actionBar;

    /**
     * These hold the last tapped fleet row and start empty. If Select is pressed before any tap,
     * both views are set to empty text. After an earlier dialog, they are set to that dialog's
     * choice.
     */
    private String fleetId = "";
    private String fleetName = "";
    private boolean fleetSelected = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fleet_code_activity;
    }

    @Override
    protected void onSocketResponse(String event, SocketResponse response) {

    }
    /**
     * Posted through view.post rather than called directly, so showSoftInput runs from the message
     * queue after onCreate has returned. The imm null check skips the call when the service is
     * unavailable.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on actionBar having been injected by the time super.onCreate returns.
        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);


        // Element 1 of the stored testing info pre-fills the code. The selection is then moved to
        // the end of the text, so typing appends to it.
        String fleetCode = SessionPreferences.getInstance(this).getTestingInfo()[1];
        edtFleetCode.setText(fleetCode);
        edtFleetCode.setSelection(edtFleetCode.length());
        showKeyboard(edtFleetCode);
    }

    @OnClick(R.id.tvSelectFleet)
    void onSelectFleetClick() {

        AlertDialog.Builder alert = DialogUtils.getBuilder(this);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.fleet_code_dialog, null, false);
        alert.setView(convertView);
        ListView listView = convertView.findViewById(R.id.lvFleetCode);


        // A fixed list of five rows, each holding a display name and the id that becomes the fleet
        // code.
        List<FleetItem> fleets = new ArrayList<>();
        FleetItem fleetChina = new FleetItem("Sample Fleet A", "avisbudget");
        FleetItem fleetIndia = new FleetItem("Sample Fleet B", "avisindia");
        FleetItem fleetSingapore = new FleetItem("Sample Fleet C", "avissingapore");
        FleetItem fleetSouthAfrica = new FleetItem("Sample Fleet D", "avissa");
        FleetItem fleetJordan = new FleetItem("Sample Fleet E", "avisjordan");
        fleets.add(fleetChina);
        fleets.add(fleetIndia);
        fleets.add(fleetSingapore);
        fleets.add(fleetSouthAfrica);
        fleets.add(fleetJordan);

        final FleetAdapter arrayAdapter = new FleetAdapter(this, R.layout.item_spinner_cab, fleets);
        listView.setAdapter(arrayAdapter);
        // Only the tapped row gets the trailing check drawable and the rest of the rows on screen
        // are cleared; child i shows the fleet at the first visible position plus i. The choice
        // stays in fleetId and fleetName until Select is pressed, so a tap alone changes neither
        // view.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            for (int i = 0; i < listView.getChildCount(); i++) {

                if (listView.getFirstVisiblePosition() + i == position) {
                    ((TextView) listView.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                } else {
                    ((TextView) listView.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // The assert is checked only when assertions are enabled. Otherwise a null item would
            // fail on the next line.
            FleetItem fleetItem = arrayAdapter.getItem(position);
            assert fleetItem != null;
            fleetId = fleetItem.getFleetId();
            fleetName = fleetItem.getShowName();
        });

        alert.setNegativeButton(getString(R.string.close), (dialog, which) -> dialog.dismiss());

        // The text is copied only here. A row tap alone leaves tvSelectFleet and the code field
        // unchanged.
        alert.setPositiveButton(getString(R.string.select), (dialog, which) -> {
            tvSelectFleet.setText(fleetName);
            // The trimmed id becomes the code that onContinueClick sends.
            edtFleetCode.setText(fleetId.trim());
        });

        // Not cancelable, so the back key does not close the dialog. Only Close or Select
        // dismisses it.
        alert.setCancelable(false);
        alert.show();
    }

    @OnClick(R.id.tvSelectCity)
    void onSelectCityClick() {

        AlertDialog.Builder alertDialog = DialogUtils.getBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_select_city, null, false);
        alertDialog.setView(convertView);

        final NumberPicker np = convertView.findViewById(R.id.np);
        // The picker index picks both the label and the code. For example, index 1 shows "Calgary"
        // and writes "tappcar-calgary" into the code field.
        final String[] cities = new String[] {"Edmonton", "Calgary"};
        // Max is length minus one, so the range 0..1 matches the two displayed names.
        np.setMaxValue(cities.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(cities);

        alertDialog.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        alertDialog.setPositiveButton(getString(R.string.set),
                (dialog, which) -> {
                    tvCitySelected.setText(cities[np.getValue()]);
                    if (np.getValue() == 0) {
                        edtFleetCode.setText("tappcar");
                    } else if (np.getValue() == 1) {
                        edtFleetCode.setText("tappcar-calgary");
                    }
                });
        AlertDialog dialog  = alertDialog.create();
        // Touching outside the dialog does not dismiss it. Only Cancel or Set closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @OnClick(R.id.btnContinueFleet)
    void onContinueClick() {
        // Only an empty string is rejected. Text that is only spaces passes and is sent as it is.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            DialogUtils.showToast(this, R.string.input_fleet_code_error, false);
        } else {
            // The progress dialog is closed by closeMessage in both the success handler and the
            // error handler.
            DialogUtils.showProgress(this);
            hideKeyboard(edtFleetCode);

            Map<String, String> params = new HashMap<>();
            // The field text is sent untrimmed under the key "fleetId".
            params.put("fleetId", edtFleetCode.getText().toString());
            FleetApi fleetApi = QUpRestAdapter.createApi(this, FleetApi.class);

            // The subscription is registered with addDisposable from BaseActivity, and results are
            // delivered on the main thread because they touch views.
            addDisposable(fleetApi.checkFleetCode(params)
                    .compose(RxSchedulers.<FleetCodeResponse>apply())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        DialogUtils.closeMessage();
                        // A null result or any return code other than 200 shows the invalid-code
                        // toast. A 200 result whose fleet is inactive shows the inactive toast
                        // instead and stays on this screen.
                        if (result != null && result.getReturnCode() == 200) {
                            if (result.isActive()) {
                                // The registration setting, the code, the password flag and the
                                // SMS-verify flag are saved before SignInActivity is opened.
                                SessionPreferences.getInstance(this).addRegBy(result.getRegBy());
                                SessionPreferences
                                        .getInstance(this)
                                        .addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(), result.isPassword(), result.isSmsVerifyDriver());
                                openActivity(SignInActivity.class);
                                // finish removes this screen, so going back from sign-in does not
                                // return here.
                                finish();
                            } else {
                                DialogUtils.showToast(this, R.string.fleet_inactive, true);
                            }
                        } else {
                            DialogUtils.showToast(this, R.string.error_input_fleet_code_invalid, false);
                        }
                    }, error -> {
                        // On a failed request the entered code is stored anyway and sign-in continues
                        DialogUtils.closeMessage();
                        SessionPreferences
                                .getInstance(this)
                                .addFleetCode(edtFleetCode.getText().toString());
                        openActivity(SignInActivity.class);
                        finish();
                    }));
        }
    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so the view must be attached to a window.
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        // Focus is requested first, so the posted runnable shows the keyboard for a focused field.
        view.requestFocus();
        view.post(showKeyboardRunnable);
    }
}
