/*
 * Robolectric tests of SignatureActivity. They draw a stroke on its viewSignature pad and check
 * the pixels and the server's booking after save, after a failed save and after clear. Every test
 * starts a server through StandIn, opens the pad for a booking id, and counts pixels that are not
 * transparent to tell whether anything is drawn.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.andalecabo.driver.R;

import fleetserver.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {
    private FleetServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
    }

    /**
     * Opens the pad with the booking id in the "bookID" extra, the same extra that the receipt
     * screen sends.
     */
    private static SignatureActivity open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class).putExtra("bookID", bookId);
        return StandIn.open(SignatureActivity.class, intent);
    }

    /**
     * A down, move and up sequence that draws one stroke across the pad. All three events share
     * one timestamp.
     */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    /**
     * Counts pixels whose alpha byte, the top 8 bits of the ARGB int, is not zero. An empty pad
     * counts 0.
     */
    private static int inkedPixels(Bitmap bitmap) {
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) >>> 24 != 0) {
                    inked++;
                }
            }
        }
        return inked;
    }

    private static int inkedPixels(View pad) {
        // ARGB_8888 keeps an alpha channel, so untouched areas stay transparent and are not
        // counted.
        Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        return inkedPixels(bitmap);
    }

    @Test
    public void savedSignatureReachesTheServerClosesAndShowsAgainOnReopening() throws Exception {
        SignatureActivity activity = open("10001");
        draw(activity.viewSignature);
        activity.findViewById(R.id.btnSave).performClick();
        StandIn.await("screen closes", activity::isFinishing);

        // The booking stores the signature as a Base64 PNG, which is decoded back into a bitmap to
        // check that it holds ink.
        byte[] png = Base64.decode(server.booking("10001").path("signature").asText(), Base64.DEFAULT);
        assertTrue(inkedPixels(BitmapFactory.decodeByteArray(png, 0, png.length)) > 0);
        // Opening booking 10001 again shows the saved drawing, while booking 10002 opens blank.
        // This shows the cache is kept per booking.
        assertTrue("cached drawing shown", inkedPixels(open("10001").viewSignature) > 0);
        assertEquals(0, inkedPixels(open("10002").viewSignature));
    }

    @Test
    public void unknownBookingShowsTheToastAndKeepsTheDrawing() throws Exception {
        // Booking 99999 is unknown to the server, so save shows the connection-error toast, leaves
        // the screen open and keeps the stroke.
        SignatureActivity activity = open("99999");
        draw(activity.viewSignature);
        activity.findViewById(R.id.btnSave).performClick();
        String error = activity.getString(R.string.error_connection);
        StandIn.await("toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(inkedPixels(activity.viewSignature) > 0);
    }

    @Test
    public void clearEmptiesThePad() {
        SignatureActivity activity = open("10001");
        draw(activity.viewSignature);
        assertTrue(inkedPixels(activity.viewSignature) > 0);
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals(0, inkedPixels(activity.viewSignature));
    }
}
