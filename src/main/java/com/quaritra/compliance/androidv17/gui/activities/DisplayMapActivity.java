/*
 * A missing extra defaults to 0, so with no extras the point is 0, 0 at altitude 0. The title
 * shows latitude, longitude and altitude, and the marker's title shows the altitude alone. The map
 * arrives asynchronously, so the map type, marker and camera are set in the getMapAsync callback.
 * The MapView's lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import timber.log.Timber;

/**
 * Shows the point given by the double extras "latitude", "longitude" and "altitude" as a marker
 * on a hybrid map.
 */
public class DisplayMapActivity extends Activity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        final String altitude = String.valueOf(getIntent().getDoubleExtra("altitude", 0));
        setTitle(point.latitude + ", " + point.longitude + ", " + altitude);
        mapView = new MapView(this);
        // MapView must receive onCreate, with the saved state, before it is used.
        mapView.onCreate(savedInstanceState);
        setContentView(mapView);
        try {
            // A failure here is only logged; the activity goes on and still requests the map.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            Timber.e(e);
        }
        mapView.getMapAsync(googleMap -> {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            googleMap.addMarker(new MarkerOptions().position(point).title(altitude));
            // Zoom level 15 centres closely on the point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause is forwarded before super, the reverse of onResume, where it follows super.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
