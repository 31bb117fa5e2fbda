/*
 * Singleton around the Google Play services fused location API that requests high-accuracy updates
 * once connected and rebroadcasts each fix inside the app. initLocationService must run first: it
 * stores the application context and builds the request and client used by startLocationService
 * and stopLocationService. Connecting leads to onConnected, which asks for updates only if a
 * location permission is held. Each fix is kept as the latest location and sent as a local
 * broadcast, with latitude and longitude as strings under the KEY_ constants. checkPermission
 * requests permissions through the Activity passed at init, which is held only weakly.
 */
package com.quaritra.compliance.androidv17.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Gps fused provider (Latitude Longitude) coordinates
 */
public class GpsFusedLocationProvider implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = GpsFusedLocationProvider.class.getName();

    /**
     * Created on the first getInstance call and reused afterwards, so the state set by
     * initLocationService is shared by all callers.
     */
    private static GpsFusedLocationProvider instance;
    private static final int PERMISSION_REQUEST_ARRAY_SIZE = 2;
    public static final String KEY_LATITUDE = "KEY_LATITUDE";
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static final String KEY_LOCATION_BROADCAST = "KEY_LOCATION_BROADCAST";

    /**
     * Milliseconds: updates are requested about every 10 seconds but may arrive as often as every
     * 5 seconds.
     */
    private final long INTERVAL = 10000;
    private final long FASTEST_INTERVAL = 5000;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    private Context context;

    private WeakReference<Activity> activityRef;

    private Location location;


    public GpsFusedLocationProvider() {

    }

    public static GpsFusedLocationProvider getInstance() {
        if (instance == null) {
            instance = new GpsFusedLocationProvider();
        }
        return instance;
    }


    public void initLocationService(Context context) {
        // Only the application context is kept; a passed Activity is also held weakly for
        // permission dialogs, so it can still be garbage collected.
        this.context = context.getApplicationContext();
        this.activityRef = context instanceof Activity ? new WeakReference<>((Activity) context) : null;

        // The request and client are built only once; later calls only refresh the stored
        // contexts.
        if (googleApiClient == null) {
            // Create an instance of GoogleAPIClient.
            createLocationRequest();
            googleApiClient = new GoogleApiClient.Builder(this.context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

        // Updates can be requested only on a connected client, so they start here rather than in
        // startLocationService.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    public void startLocationService() {
        // googleApiClient is null until initLocationService runs, so calling this earlier throws
        // NullPointerException.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public void stopLocationService() {
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        // Returns early only when both permissions are missing; holding either fine or coarse
        // access is enough to request updates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

    }

    @Override
    public void onLocationChanged(Location location) {

            //Declare intent to handle location broadcast
            Intent intent = new Intent(KEY_LOCATION_BROADCAST);

            //Attach location data to intent and broadcast it locally
            intent.putExtra(KEY_LATITUDE, "" + location.getLatitude());
            // Coordinates are made into decimal strings by concatenating with an empty string, so
            // receivers must parse them back into doubles.
            intent.putExtra(KEY_LONGITUDE, "" + location.getLongitude());
            // Kept so getLocation returns the latest fix; it stays null until the first update
            // arrives.
            this.location = location;
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public Location getLocation() {
        return location;
    }

    public boolean checkPermission() {
        int fineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either permission counts; when neither is held, a request is started and false is
        // returned at once, before the user answers.
        boolean isGranted = (fineLocationPermission == PackageManager.PERMISSION_GRANTED) || (coarseLocationPermission == PackageManager.PERMISSION_GRANTED);
        if (!isGranted) {
            requestGPSPermissions();
        }
        return isGranted;

    }

    public boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as available if either the GPS or the network provider is on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void requestGPSPermissions() {
        String[] permissions = new String[
                PERMISSION_REQUEST_ARRAY_SIZE];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        // With no Activity given at init, or one already collected, the request is skipped without
        // notice.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            return;
        }
        // The Activity's onRequestPermissionsResult receives request code 0 for this request.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }
}
