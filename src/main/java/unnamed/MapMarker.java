/*
 * Describes a map marker through a builder, then forwards changes to the map's Marker once it is
 * stored in object. The setters for icon, alpha and position update both the stored values and the
 * Marker, so the getters stay in step with it.
 */
package unnamed;

import android.graphics.Bitmap;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

/**
 * A marker to put on a QUpMap: its icon, position, anchor and alpha, and once added the map's
 * marker object, which the setters below change.
 */
public class MapMarker<T> {
    private int resId;
    private double lat;
    private double lon;
    /**
     * The defaults anchor the icon's bottom centre on the position and make it fully opaque.
     */
    private float u = 0.5f;
    private float v = 1f;
    private float alpha = 1f;
    private T object;

    public static class Builder<T> {
        /**
         * Each builder has one instance, and build returns it, so building twice gives the same
         * marker and later builder calls still change it.
         */
        private final MapMarker<T> marker = new MapMarker<>();

        public Builder<T> resId(int resId) {
            marker.resId = resId;
            return this;
        }

        public Builder<T> lat(double lat) {
            marker.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            marker.lon = lon;
            return this;
        }

        /** The anchor: u across, v down, 0 to 1 of the icon. */
        public Builder<T> u(float u) {
            marker.u = u;
            return this;
        }

        public Builder<T> v(float v) {
            marker.v = v;
            return this;
        }

        public Builder<T> alpha(float alpha) {
            marker.alpha = alpha;
            return this;
        }

        public MapMarker<T> build() {
            return marker;
        }
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public int getResId() {
        return resId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getAlpha() {
        return alpha;
    }

    private Marker marker() {
        // Casts whatever object holds; before setObject this is null, and every forwarding method
        // throws.
        return (Marker) object;
    }

    public void remove() {
        marker().remove();
    }

    public void setIcon(int resId) {
        this.resId = resId;
        marker().setIcon(resId);
    }

    public void setIcon(Bitmap bitmap) {
        // Unlike setIcon(int), this leaves resId as it was.
        marker().setIcon(bitmap);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        marker().setAlpha(alpha);
    }

    public void setTitle(String title) {
        marker().setTitle(title);
    }

    public void showInfoWindow() {
        marker().showInfoWindow();
    }

    /**
     * Takes latitude and longitude separately and builds the map's own LatLng, latitude first.
     */
    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        marker().setPosition(new LatLng(lat, lon));
    }
}
