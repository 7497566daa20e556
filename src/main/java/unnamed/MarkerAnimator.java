/*
 * Slides a marker from its current place to a Google LatLng in one second at constant speed. It
 * does this by animating the marker's "position" property with Tencent LatLng values, which the
 * evaluator blends between the two ends.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;

/** Moves a map marker object to a new position over one second. */
public class MarkerAnimator {
    /**
     * Blends latitude and longitude separately: at fraction 0.25, going from latitude 10 to
     * latitude 20 gives 12.5.
     */
    private static final TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> EVALUATOR = (fraction, start, end) ->
            new com.tencent.mapsdk.raster.model.LatLng(
                    start.getLatitude() + fraction * (end.getLatitude() - start.getLatitude()),
                    start.getLongitude() + fraction * (end.getLongitude() - start.getLongitude()));

    private final Object marker;

    public MarkerAnimator(Object marker) {
        this.marker = marker;
    }

    public void animate(LatLng latLng) {
        // Only the end value is given, so the animator reads the start from the marker's
        // getPosition, and the marker needs matching getPosition and setPosition methods.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, "position", EVALUATOR,
                new com.tencent.mapsdk.raster.model.LatLng(latLng.latitude, latLng.longitude));
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}
