package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 2D map's controller. Nothing is drawn: it keeps the camera, the markers
 * and the user's position it is given, and tests read them through the getters.
 */
public class AMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LocationSource locationSource;
    private LatLng cameraTarget;
    private float cameraZoom;
    private Location myLocation;

    AMap() {
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** the UI settings */
    public UiSettings k() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** setMyLocationEnabled: activates the location source, which then reports the user's position */
    public void b(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** for tests: where the camera points, null before the first move */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** for tests: the camera's zoom level */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** for tests: the markers placed, in order */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** for tests: the user's position as the location source last reported it */
    public Location getMyLocation() {
        return myLocation;
    }
}
