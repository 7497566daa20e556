/*
 * A single Robolectric test checks that tapping btnTrackLog inside a TrackLogView reaches the
 * listener set with setListener.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.andalecabo.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackLogViewTest {

    @Test
    public void tapOnTheButtonReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackLogView view = new TrackLogView(activity);
        activity.setContentView(view);
        // A one-element array lets the lambda increment a count that the test reads afterwards.
        int[] taps = new int[1];
        view.setListener(() -> taps[0]++);
        assertTrue(view.findViewById(R.id.btnTrackLog).performClick());
        // Idles the main looper in case the listener runs through a posted message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps[0]);
    }
}
