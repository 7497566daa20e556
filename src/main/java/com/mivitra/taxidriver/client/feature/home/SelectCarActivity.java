/*
 * Shows the select-car layout; getIntent passes mode, unchanged, as the int extra "mode".
 */
package com.mivitra.taxidriver.client.feature.home;

import android.content.Context;
import android.content.Intent;

import com.andalecabo.driver.R;

import unnamed.BaseActivity;

/** Where a driver without a car picks one; a plain screen. */
public class SelectCarActivity extends BaseActivity {

    public static Intent getIntent(Context context, int mode) {
        return new Intent(context, SelectCarActivity.class).putExtra("mode", mode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_car_activity;
    }
}
