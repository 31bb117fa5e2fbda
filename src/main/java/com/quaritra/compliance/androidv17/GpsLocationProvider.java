/*
 * Supplies the device's most recent location to an activity, using the GPS provider when fine
 * location permission is granted and the network provider when only coarse permission is. Every
 * request runs through runOperation, which asks for permissions when neither is held and uses the
 * operation's id as the request code. The hosting activity must forward its permission result to
 * onRequestPermissionResult, which replays that operation once at least one permission is granted,
 * or else calls the failure listener. The constructor starts with INIT, which reads the last known
 * location and then begins updates, and the listener keeps overwriting the stored location.
 */
package com.quaritra.compliance.androidv17;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class GpsLocationProvider {
    private static final int PERMISSION_REQUEST_ARRAY_SIZE = 2;
    /**
     * Minimum interval between updates, five seconds; the distance threshold passed with it is
     * zero.
     */
    private static final long MIN_UPDATE_TIME = 5 * DateUtils.SECOND_IN_MILLIS;


    private final LocationManager locationManager;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            GpsLocationProvider.this.location = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };
    /**
     * Null until a last known fix or an update arrives; getLastKnownLocation can itself return
     * null.
     */
    private Location location;
    private volatile OnGpsLocationProviderInitListener onGpsLocationProviderFailedInitListener;

    /**
     * Set to true at INIT when a permission is already held, or from a permission result; it stays
     * false while a request is pending.
     */
    private boolean success;

    private Activity activity;


    public GpsLocationProvider(Activity activity, OnGpsLocationProviderInitListener onGpsLocationProviderFailedInitListener) {
        this.activity = activity;
        this.onGpsLocationProviderFailedInitListener = onGpsLocationProviderFailedInitListener;
        locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        runOperation(GpsLocationProviderOperation.INIT);
    }

    @SuppressLint("MissingPermission")
    private void runOperation(GpsLocationProviderOperation operation) {
        if (operation == null) {
            throw new NullPointerException("operation");
        }

        // Only permissions are checked here, not whether the providers are switched on.
        boolean gpsEnabled = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean networkEnabled = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!gpsEnabled && !networkEnabled) {
            // STOP also ends up here when no permission is held, so every operation is deferred
            // until the permission result replays it.
            requestGPSPermissions(operation.getId());
        } else if (operation == GpsLocationProviderOperation.INIT) {
            success = true;
            // With fine permission granted, GPS is used even if coarse is also granted; coarse
            // alone falls back to the network provider.
            location = locationManager.getLastKnownLocation(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
            start();
        } else if (operation == GpsLocationProviderOperation.START) {
            locationManager.requestLocationUpdates(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME, 0, listener);
        } else if (operation == GpsLocationProviderOperation.STOP) {
            locationManager.removeUpdates(listener);
        }
    }

    public void start() {
        runOperation(GpsLocationProviderOperation.START);
    }

    public void stop() {
        runOperation(GpsLocationProviderOperation.STOP);
    }

    private void requestGPSPermissions(int operationId) {
        final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        ActivityCompat.requestPermissions(activity, PERMISSIONS, operationId);
    }

    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != GpsLocationProviderOperation.INIT.getId()
                && requestCode != GpsLocationProviderOperation.START.getId()
                && requestCode != GpsLocationProviderOperation.STOP.getId()) {
            // Codes from the hosting activity's other requests are ignored, which is why the GPS
            // codes must stay distinct.
            return;
        }
        boolean fineLocation = false;
        boolean coarseLocation = false;
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                // grantResults runs parallel to permissions. For example, permissions FINE, COARSE
                // with results DENIED, GRANTED give coarse only, so success is true and the
                // replayed operation uses the network provider.
                fineLocation = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                coarseLocation = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        success = fineLocation || coarseLocation;
        if (!success && onGpsLocationProviderFailedInitListener != null) {
            onGpsLocationProviderFailedInitListener.onInitFailed();
        }
        if (success) {
            runOperation(GpsLocationProviderOperation.getById(requestCode));
        }
    }

    public Location getLocation() {
        return location;
    }

    public boolean isSuccess() {
        return success;
    }

    private enum GpsLocationProviderOperation {
        /**
         * The ids are RequestCodes.GPS_*. They must not clash with other request codes in the
         * hosting activity.
         */
        INIT(RequestCodes.GPS_GET_LAST_KNOWN_LOCATION), START(RequestCodes.GPS_REQUEST_LOCATION_UPDATES), STOP(RequestCodes.GPS_REMOVE_UPDATES);

        private int id;

        GpsLocationProviderOperation(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns null for an unknown id; onRequestPermissionResult only passes ids already
         * checked against the three operations.
         */
        public static GpsLocationProviderOperation getById(int id) {
            for (GpsLocationProviderOperation operation : GpsLocationProviderOperation.values()) {
                if (operation.getId() == id) {
                    return operation;
                }
            }
            return null;
        }
    }

    public interface OnGpsLocationProviderInitListener {
        void onInitFailed();
    }
}
