/*
 * Captures a device location as the answer and shows it as a marker on a hybrid Google map. The
 * button starts the shared fused location provider, and the first location broadcast stops it,
 * draws the marker and saves "latitude@longitude". createView parses a saved value into the
 * GpsValueHolder, which onMapReady reads to redraw the marker. The holder is also updated by each
 * new location and cleared by resetValue.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.utils.Toasts;
import com.quaritra.compliance.androidv17.utils.GpsFusedLocationProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Strings;

import java.util.Random;
import java.util.regex.Pattern;

public class GpsAnswerView extends AnswerView {

    /**
     * Joins latitude and longitude in the saved answer value, e.g. "12.5@-3.25".
     */
    private final String ANSWER_SEPARATOR = "@";
    private final Button buttonGps;
    private GoogleMap googleMap;
    private LoadingProgressDialog loadingProgressDialog;
    private GpsFusedLocationProvider gpsFusedLocationProvider;
    /**
     * Set only in onMapReady; until then button clicks are ignored, because showLocationOnMap
     * needs googleMap.
     */
    private boolean isMapLoaded = false;
    /**
     * Created in initListeners and registered anew on each button click; it unregisters itself
     * after the first location it receives.
     */
    private BroadcastReceiver gpsBroadCastReceiver;
    /**
     * Coordinates of 0.0 in both fields mean no location is held.
     */
    private GpsValueHolder gpsValueHolder;
    private final LinearLayout linearLayoutParent;


    public GpsAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
        super(context, answer, question, auditBundle);
        linearLayoutParent = new LinearLayout(context);
        buttonGps = new Button(context);
        initValues();
    }

    private void initValues() {
        gpsValueHolder = new GpsValueHolder();
        gpsValueHolder.initValues();
        gpsFusedLocationProvider = GpsFusedLocationProvider.getInstance();
        gpsFusedLocationProvider.initLocationService(context);
        loadingProgressDialog = LoadingProgressDialog.getInstance();
    }

    @Override
    protected View createView() {

        LinearLayout mapContainer = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParent.setLayoutParams(linearLayoutParentParam);
        linearLayoutParent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams buttonGpsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonGpsParam.setMargins(0, 20, 0, 0);
        // LinearLayout sizes are in pixels, so the map area is a fixed 1000 by 1000 pixels
        // regardless of screen density.
        LinearLayout.LayoutParams mapContainerParam = new LinearLayout.LayoutParams(1000, 1000);
        mapContainerParam.setMargins(0, 20, 0, 0);
        buttonGps.setLayoutParams(buttonGpsParam);
        mapContainer.setLayoutParams(mapContainerParam);
        buttonGps.setText(answer.answerText);
        buttonGps.setTextColor(Color.WHITE);

        // Id in the range 10000..29999, from a generator shared by all instances.
        mapContainer.setId(randomId());

        MapView mapView = new MapView(context);
        // A MapView outside a fragment must have its lifecycle driven by hand; onCreate and
        // onResume here pair with onPause and onDestroy in the detach listener.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Answer views are built anew on every bind, so a map taken off the window is
                // discarded and released here.
                mapView.onPause();
                mapView.onDestroy();
            }
        });
        // A failed initialization is only printed and building the map continues.
        try {
            MapsInitializer.initialize(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                isMapLoaded = true;
                GpsAnswerView.this.googleMap = googleMap;
                GpsAnswerView.this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // The marker is redrawn only when both coordinates are nonzero, so a saved point
                // on the equator or the prime meridian is treated as empty.
                if (gpsValueHolder.getLatitude() != 0 && gpsValueHolder.getLongitude() != 0) {
                    showLocationOnMap(gpsValueHolder.getLatitude(), gpsValueHolder.getLongitude());
                }
            }
        });

        mapContainer.addView(mapView);
        linearLayoutParent.addView(buttonGps);
        linearLayoutParent.addView(mapContainer);
        // Fills the holder from the saved answer, for onMapReady to draw; initListeners then
        // creates the receiver the button click registers.
        initViewValues();
        initListeners();
        return linearLayoutParent;
    }

    private void initListeners() {


        buttonGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMapLoaded) {
                    if (gpsFusedLocationProvider.checkPermission()) {
                        if (gpsFusedLocationProvider.isGPSEnabled()) {
                            // Registering before the location service starts means the first
                            // broadcast is not missed.
                            LocalBroadcastManager.getInstance(context).registerReceiver(gpsBroadCastReceiver, new IntentFilter("KEY_LOCATION_BROADCAST"));
                            loadingProgressDialog.showLoading(context, context.getString(R.string.message_loading_location));
                            gpsFusedLocationProvider.startLocationService();
                        } else
                            Toasts.showToastShort(context, R.string.message_gps_off);
                    } else {
                        Toasts.showToastShort(context, R.string.message_location_off);
                    }
                }
            }
        });

        gpsBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    loadingProgressDialog.stopLoading();
                    gpsFusedLocationProvider.stopLocationService();
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsBroadCastReceiver);
                    // The extras arrive as strings and are parsed to doubles before being drawn
                    // and saved.
                    showLocationOnMap(Double.parseDouble(intent.getStringExtra("KEY_LATITUDE")), Double.parseDouble(intent.getStringExtra("KEY_LONGITUDE")));
                }
            }
        };
    }

    private void showLocationOnMap(double latitude, double longitude) {
        // Clearing first keeps at most one marker on the map.
        googleMap.clear();
        LatLng newLocation = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(newLocation));
        CameraPosition newCameraPosition = CameraPosition.builder().target(newLocation).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));

        gpsValueHolder.setLatitude(latitude);
        gpsValueHolder.setLongitude(longitude);
        retainValue();
    }

    private void initViewValues() {
        // Only an answered value containing the separator is parsed; any other value leaves the
        // holder at zero. With "12.5@-3.25", index 0 gives latitude 12.5 and index 1 gives
        // longitude -3.25.
        if (answer.isAnswered() && answer.getAnswerValue().contains(ANSWER_SEPARATOR)) {
            String[] frameValuesArray = answer.getAnswerValue().split(Pattern.quote(ANSWER_SEPARATOR), -1);
            gpsValueHolder.setLatitude(Double.parseDouble(frameValuesArray[0]));
            gpsValueHolder.setLongitude(Double.parseDouble(frameValuesArray[1]));
        }
    }

    /**
     * A double joined to an empty string is never empty, so each side is the coordinate as %s
     * formats it; 12.5 and -3.25 are saved as "12.5@-3.25".
     */
    private void retainValue() {
        saveValue(String.format("%s" + ANSWER_SEPARATOR + "%s",
                Strings.isNullOrEmpty(gpsValueHolder.getLatitude() + "") ? "" : gpsValueHolder.getLatitude(),
                Strings.isNullOrEmpty(gpsValueHolder.getLongitude() + "") ? "" : gpsValueHolder.getLongitude()));
    }

    @Override
    public void resetValue() {
        // googleMap is null until the map is ready, hence the check; the saved value is cleared
        // either way.
        if (googleMap != null)
            googleMap.clear();
        if (gpsValueHolder != null) {
            gpsValueHolder.initValues();
        }
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        // Only the button is disabled; the map stays visible and movable.
        buttonGps.setEnabled(false);
    }

    private class GpsValueHolder {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void initValues() {
            this.latitude = 0.0;
            this.longitude = 0.0;
        }
    }

    private static final Random ID_RANDOM = new Random();

    private int randomId() {
        return ID_RANDOM.nextInt(20000) + 10000;
    }
}
