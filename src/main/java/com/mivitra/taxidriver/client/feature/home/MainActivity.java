/*
 * Hosts the home fragment and offers receipts and the report in the options menu. The report is
 * swapped into the same frame either by a menu choice or by a bus event.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.andalecabo.driver.R;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.squareup.otto.Subscribe;

import unnamed.ActionEvent;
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
        // Assumes the layout or theme supplies a support action bar; a null one would fail here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuReceipts) {
            openActivity(ReceiptActivity.class);
            // Returning true marks the item handled; other ids go to the superclass.
            return true;
        } else if (item.getItemId() == R.id.menuReport) {
            showReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 10: check balance, the report shows the deductions. */
    @Subscribe
    public void onAction(ActionEvent event) {
        if (event.getAction() == 10) {
            showReport();
        }
    }

    private void showReport() {
        // Added to the back stack, so Back returns to the fragment it replaced; each call stacks
        // another entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new ReportFragment())
                .addToBackStack(null).commit();
    }
}
