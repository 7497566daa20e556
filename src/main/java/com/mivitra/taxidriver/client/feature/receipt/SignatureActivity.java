/*
 * Shows a signature pad for one booking, preloads that booking's last saved signature from the app
 * cache, and on save sends the drawing as an encoded PNG in an addSignature socket request. The
 * bookID intent extra serves both as the cache file name and as the booking field of the request.
 * getSignature renders the pad, writes the PNG bytes to the cache and returns them encoded, so the
 * cache keeps the last attempt even if the server rejects it. A successful reply with returnCode
 * 200 finishes the screen with RESULT_OK.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.andalecabo.driver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DialogUtils;
import unnamed.EncodingUtils;
import unnamed.RequestJsonBuilder;
import unnamed.SignatureView;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class SignatureActivity extends BaseActivity {

    @BindView(R.id.llSignature)
    LinearLayout llSignature;

    @Inject
    ActionBar actionBar;

    public SignatureView viewSignature;
    private String bookId;

    @Override
    protected int getLayoutId(){
        return R.layout.signature_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // actionBar is set by injection; onCreate relies on it being filled before this line runs.
        actionBar.setDisplayHomeAsUpEnabled(false);
        viewSignature = new SignatureView(this);
        llSignature.addView(viewSignature, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        bookId = getIntent().getStringExtra("bookID");
        // When no cache file exists yet for this booking, opening it throws an IOException, which
        // is only logged, and the pad starts blank.
        try {
            byte[] bb = readBytesFromFile(bookId);
            if(bb != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                viewSignature.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick(){
        finish();
    }

    @OnClick(R.id.btnClear)
    void onClearClick(){
        viewSignature.clear();
    }

    @OnClick(R.id.btnSave)
    void onSaveClick(){
        // getSignature also overwrites this booking's cache file before the request is sent.
        JSONObject jDispatch = RequestJsonBuilder.getJSONAddSignature(getSignature(), bookId);
        callSocket(new SocketRequest(jDispatch, "addSignature", this));
        // The progress dialog shown here is closed by DialogUtils.closeMessage in
        // onSocketResponse.
        DialogUtils.showProgress(this);
    }

    @Override
    public void onSocketResponse(String type, SocketResponse response) {
        if(!response.isSuccess()) return;

        DialogUtils.closeMessage();
        switch (type) {
            case "addSignature": {
                JSONObject data = (JSONObject)response.getModel();
                try {
                    // Only returnCode 200 closes the screen, reporting the signature saved. Any other code shows a
                    // connection-error toast and keeps the drawing.
                    if(200 == data.getInt("returnCode")){
                        setResult(RESULT_OK);
                        // setResult must run before finish, via onCancelClick, for the caller to
                        // receive RESULT_OK.
                        onCancelClick();
                    }else{
                        DialogUtils.showToast(this, R.string.error_connection, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public String getSignature() {
        // The bitmap matches the pad's current size. createBitmap throws IllegalArgumentException
        // when the width or height is zero, so the view must already be laid out.
        Bitmap returnedBitmap = Bitmap.createBitmap(viewSignature.getWidth(), viewSignature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Re-applies the view's current bounds before drawing it onto the off-screen canvas.
        viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(),
                viewSignature.getRight(), viewSignature.getBottom());
        viewSignature.draw(canvas);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not affect the output.
        returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bb = baos.toByteArray();
        saveToCache(bb);
        return EncodingUtils.encodeBytes(bb);
    }

    /**
     * Replaces any earlier file for this booking. Write errors are only logged, so the send still
     * goes ahead.
     */
    private void saveToCache(byte[] bb ) {
        File file = new File(getCacheDir(), bookId);
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream(file);
            fos.write(bb);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the named file from the cache directory into an array sized from the file length. For
     * example, a 3000-byte file gives a 3000-element array, and read is called until offset
     * reaches 3000 or the stream ends.
     */
    public byte[] readBytesFromFile(String name) throws IOException {
        File f = new File(getCacheDir(), name);
        InputStream is = new FileInputStream(f);
        long len = f.length();
        // Array lengths are ints, so a longer file is rejected before the array is allocated.
        if (len > Integer.MAX_VALUE) {
            throw new IOException("Could not completely read file "
                    + f.getName() + " as it is too long (" + len
                    + " bytes, max supported " + Integer.MAX_VALUE + ")");
        }
        byte[] bytes = new byte[(int) len];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than requested, hence the loop. A result of -1 means end of
        // stream and stops it.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }
        // Reaching end of stream before the array is full, as when the file shrinks while being
        // read, raises an IOException here.
        if (offset < bytes.length) {
         throw new IOException("Could not completely read file "
                 + f.getName());
        }
        is.close();
        return bytes;
    }
}
