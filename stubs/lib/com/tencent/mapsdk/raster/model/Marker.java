/*
 * Stand-in for the Tencent map SDK's Marker (the SDK and its renderer are not here): what the map
 * hands back for a marker. It keeps the marker's state; remove() takes it off its map's objects.
 */
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Marker {
    private final List<Object> mapObjects;
    private LatLng position;
    private Object icon;
    private float alpha = 1f;
    private String title;

    public Marker(List<Object> mapObjects, LatLng position) {
        this.mapObjects = mapObjects;
        this.position = position;
        mapObjects.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    /** Also the "position" property that marker animations drive. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** A drawable resource id or a Bitmap. */
    public Object getIcon() {
        return icon;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Does nothing in this stub, unlike the SDK, where this call opens the marker's info window on
     * the map.
     */
    public void showInfoWindow() {
        // no renderer: the title is the info window's content
    }

    public void remove() {
        mapObjects.remove(this);
    }
}
