/*
 * Builds a non-cancelable alert dialog that shows a receipt's QR name and QR image and lets the
 * driver finish the payment as a QR code payment or cancel it through the owning fragment. The
 * constructor inflates the layout, binds and injects, then sets the buttons and starts the image
 * load.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andalecabo.driver.R;
import com.bumptech.glide.Glide;

import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.Receipt;

public class QRCodeDialog extends AlertDialog.Builder {

    @BindView(R.id.tvQrName)
    TextView tvQrName;
    @BindView(R.id.imvQRcode)
    ImageView imvQRcode;
    @BindView(R.id.prg)
    View prg;

    private Activity activity;

    public QRCodeDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        activity = fragment.getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.qrcode_dialog, null, false);
        // Binding must come before any field use; tvQrName and imvQRcode are null until it runs.
        ButterKnife.bind(this, v);
        ((BaseActivity)activity).inject(this);
        setView(v);

        Receipt receipt = fragment.getReceipt();
        // Plain string concatenation, so a null QR name shows as [null].
        tvQrName.setText("["+receipt.getQrName()+"]");
        setPositiveButton(R.string.text_complete, (dialog, which) -> {
            DialogUtils.showProgress(activity);
            fragment.completePayment(PendingReceiptFragment.QR_CODE);
        });
        setNegativeButton(R.string.cancel, (dialog, which) -> fragment.cancelPayment());
        // The back key and outside touches cannot dismiss it; only the two buttons close it.
        setCancelable(false);

        String qrCodeLink = receipt.getQrImage();

        // TextUtils.isEmpty treats null and "" alike, so either hides the progress view and skips
        // loading.
        if (!TextUtils.isEmpty(qrCodeLink)) {
            Glide.with(activity)
                    .load(qrCodeLink)
                    .into(imvQRcode);
        } else {
            prg.setVisibility(View.GONE);
        }
    }
}
