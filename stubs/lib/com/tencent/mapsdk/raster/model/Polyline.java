/*
 * Stand-in for the Tencent map SDK's Polyline (the SDK and its renderer are not here): a line on
 * the map through its points; remove() takes it off its map's objects.
 */
package com.tencent.mapsdk.raster.model;

import java.util.List;

public class Polyline {
    private final List<Object> mapObjects;
    private final List<LatLng> points;

    public Polyline(List<Object> mapObjects, List<LatLng> points) {
        this.mapObjects = mapObjects;
        this.points = points;
        mapObjects.add(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        mapObjects.remove(this);
    }
}
