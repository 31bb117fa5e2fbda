/*
 * Shows a camera preview in an alert dialog and feeds the frames of a CameraSource to a
 * BarcodeDetector. The camera starts once the preview surface exists and camera permission is
 * granted, whichever comes last, and it stops when the surface goes away. The first detection goes
 * back to the host activity as a one-shot pending result, and the dialog then dismisses itself.
 * onDestroy releases the camera and the detector.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.androidv17.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import timber.log.Timber;

/**
 * Scans a barcode with the camera. The first barcode found is sent to the host activity's
 * onActivityResult as request 9867, RESULT_OK, with the Barcode under "Barcode".
 */
public class BarcodeDialogFragment extends DialogFragment {
    /**
     * The host's onActivityResult receives the scanned barcode under this request code.
     */
    private static final int BARCODE_REQUEST_CODE = 9867;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 9868;

    private BarcodeDetector detector;
    private CameraSource cameraSource;
    private SurfaceView surfaceView;
    /**
     * Set on the first detection, so frames that keep arriving until the camera stops deliver
     * nothing more. It is read and written on the detector's thread.
     */
    private boolean delivered;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setNegativeButton(R.string.cancel, null);
        detector = new BarcodeDetector.Builder(requireContext()).build();
        // When this branch is taken, the dialog shows only a message and cameraSource stays null,
        // which onDestroy checks for.
        if (!detector.isOperational()) {
            // The detector's native library is not (yet) available on this device.
            return builder.setMessage("The barcode detector is not operational on this device.").create();
        }
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0 && !delivered) {
                    delivered = true;
                    // Only the first barcode in the frame's SparseArray is taken; SparseArray
                    // orders entries by key.
                    deliver(barcodes.valueAt(0));
                }
            }
        });
        cameraSource = new CameraSource.Builder(requireContext(), detector).setAutoFocusEnabled(true).build();
        surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera needs a live surface to draw on, so it starts here rather than in
                // onCreateDialog.
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
        // The permission request is asynchronous. The dialog is built anyway, and once the user
        // answers, the camera is started from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
        return builder.setView(surfaceView).create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The arrays are ignored; startCamera checks the permission again, so a denial leaves the
        // preview dark.
        startCamera();
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        // Both callers come through here, so this check also covers the surface being created
        // before permission is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Called on the detector's thread.
     */
    private void deliver(Barcode barcode) {
        final Activity activity = requireActivity();
        // The pending result and the dismiss have to run on the UI thread. The barcode travels in
        // the result intent under "Barcode".
        activity.runOnUiThread(() -> {
            try {
                // createPendingResult sends the intent to this activity's onActivityResult with
                // the given request code, and FLAG_ONE_SHOT allows one send.
                activity.createPendingResult(BARCODE_REQUEST_CODE, new Intent(), PendingIntent.FLAG_ONE_SHOT)
                        .send(activity, Activity.RESULT_OK, new Intent().putExtra("Barcode", barcode));
            } catch (PendingIntent.CanceledException e) {
                Timber.e(e);
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the detector was not operational and no camera was built.
        if (cameraSource != null) {
            cameraSource.release();
        }
        detector.release();
    }
}
