package com.mivitra.taxidriver.client.feature.home;

import android.os.Bundle;

import com.andalecabo.driver.R;

import unnamed.BaseActivity;

/** The app's main screen after sign-in: the heading strip over the home screen. */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new HomeFragment()).commit();
        }
    }
}
