/*
 * Keeps a map's camera target and builds raster-model markers and polylines from the app's
 * MapMarker and the Google Maps LatLng types, without drawing anything. initialize sets the
 * starting target and schedules the loaded callback. The newLatLng methods then move the target,
 * and target() reads it back. The add methods pass the public objects list to every marker and
 * polyline they create, so all of them share that one list.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapMarker;

/**
 * The map view. It keeps the camera target and the objects on the map (markers and lines, the
 * Tencent map model); no map renderer runs here, so it draws nothing and gestures are not handled.
 */
public class QUpMap extends FrameLayout {

    public interface MapCallback {
        void onRequest();

        void onMapLoaded();

        void onEnableClick(boolean enable);
    }

    /** The markers and lines now on the map. */
    public final List<Object> objects = new ArrayList<>();
    /**
     * Starts at 0,0 and stays there until initialize gets a center or a newLatLng call moves it.
     */
    private LatLng target = new LatLng(0, 0);

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the map centred on center (when given) and then calls back onMapLoaded. */
    public void initialize(FragmentManager fragmentManager, boolean switchMap, LatLng center, MapCallback callback) {
        if (center != null) {
            target = center;
        }
        // Posting to the main looper runs onMapLoaded only after initialize has returned, even
        // when initialize is called on the main thread. The method reference throws
        // NullPointerException at once if callback is null.
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener() {
    }

    public LatLng target() {
        return target;
    }

    public void newLatLngZoom(LatLng latLng, boolean animate) {
        target = latLng;
    }

    public void newLatLngBounds(LatLngBounds bounds) {
        // getCenter takes the midpoint, so bounds from 10,20 to 30,40 set the target to 20,30.
        target = bounds.getCenter();
    }

    public Object addMarker(MapMarker<?> mapMarker) {
        Marker marker = new Marker(objects, new com.tencent.mapsdk.raster.model.LatLng(mapMarker.getLat(), mapMarker.getLon()));
        // A resource id of 0 leaves the marker's default icon; alpha is always copied.
        if (mapMarker.getResId() != 0) {
            marker.setIcon(mapMarker.getResId());
        }
        marker.setAlpha(mapMarker.getAlpha());
        return marker;
    }

    public Object addPolyline(PolylineOptions options) {
        List<com.tencent.mapsdk.raster.model.LatLng> points = new ArrayList<>();
        for (LatLng point : options.getPoints()) {
            points.add(new com.tencent.mapsdk.raster.model.LatLng(point.latitude, point.longitude));
        }
        return new Polyline(objects, points);
    }
}
