package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.andalecabo.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackLogViewTest {

    @Test
    public void tapOnTheButtonReachesTheListener() {
        TrackLogView view = new TrackLogView(RuntimeEnvironment.getApplication());
        int[] taps = new int[1];
        view.setListener(() -> taps[0]++);
        assertTrue(view.findViewById(R.id.btnTrackLog).performClick());
        assertEquals(1, taps[0]);
    }
}
