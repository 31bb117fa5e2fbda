/*
 * Builds its screen in code as a running chronometer above a Save button. The result is preset to
 * cancel before recording starts, so only Save can turn it into success. The recorder field is
 * cleared after every release, so stopRecording may run from both Save and onDestroy and still
 * stop and release only once.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.quaritra.compliance.androidv17.R;

import java.io.IOException;

import timber.log.Timber;

/**
 * Records from the microphone into the file named by the Uri extra as soon as it opens. Save stops
 * and returns RESULT_OK; Back or a failure to record stops and returns RESULT_CANCELED.
 */
public class AudioCaptureActivity extends Activity {

    public static final String EXTRA_OUTPUT = "com.quaritra.compliance.androidv17.intent.extra.OUTPUT";

    private MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT);
        Chronometer chronometer = new Chronometer(this);
        chronometer.setGravity(Gravity.CENTER);
        Button save = new Button(this);
        save.setText(R.string.commonSave);
        save.setOnClickListener(v -> {
            // Set before stopping so that a failing stop in stopRecording can turn it back into a
            // cancel.
            setResult(RESULT_OK);
            stopRecording();
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(chronometer);
        root.addView(save);
        setContentView(root);

        // Back, a failed start or a destroy without Save all leave this cancel in place.
        setResult(RESULT_CANCELED);
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and output file set, then prepare,
            // before start. A wrong order throws IllegalStateException, which the RuntimeException
            // branch catches.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // With no Uri extra, output is null and this throws NullPointerException, which the
            // catch also handles.
            recorder.setOutputFile(output.getPath());
            recorder.prepare();
            recorder.start();
            // The timer starts only once recording has begun, counting from zero.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "cannot record audio to %s", output);
            // Cleared so that stopRecording in onDestroy skips the released recorder.
            recorder.release();
            recorder = null;
            finish();
        }
    }

    /**
     * After the first call recorder is null, so later calls do nothing.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet.
                Timber.w(e, "no audio recorded");
                setResult(RESULT_CANCELED);
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
