/*
 * Hosts a fresh ReceiptFragment in the receipt frame and sets the receipts title.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;

import com.andalecabo.driver.R;

import unnamed.BaseActivity;
import unnamed.SocketResponse;

public class ReceiptActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace also removes a fragment restored into the frame after recreation, so only the
        // new instance remains.
        getSupportFragmentManager().beginTransaction().replace(R.id.receipt_frame, new ReceiptFragment()).commit();
        setTitle(R.string.menuReceipts);
    }

    /**
     * Socket events are ignored here.
     */
    @Override protected void onSocketResponse(String event, SocketResponse response) {}
}
