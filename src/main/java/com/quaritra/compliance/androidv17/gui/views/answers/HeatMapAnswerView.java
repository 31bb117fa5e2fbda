/*
 * Shows a question's answer as points on a heat-map image. createView parses the stored answer
 * value into points, adds a HeatMapView and a hidden red error label after the parent's content,
 * and loads the background and marker bitmaps from local files, falling back to bundled drawables.
 * A tap hands this view to PerformAuditFragment as its EditedOutsideView and opens HeatMapFragment
 * with the audit, answer and current points. onEditedOutside reloads the points from the answer
 * only when the answer is newer than the audit. applyReadOnly removes the tap handler.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.HeatMapFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.views.HeatMapView;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HeatMapAnswerView extends TextAnswerView implements AnswerView.EditedOutsideView {
    public static final String TAG = HeatMapAnswerView.class.getSimpleName();
    private final HeatMapView heatMapView;
    private final TextView error;
    /**
     * The list held here is also given to heatMapView and passed to HeatMapFragment on a tap.
     * resetValue, createView and onEditedOutside each replace it with a new list.
     */
    private ArrayList<PointF> points;
    private Audit audit;
    private AuditQuestion auditQuestion;
    /**
     * Cleared by applyReadOnly. createView checks it, so a view built after read-only mode is set
     * never gets the click listener.
     */
    private boolean enabled = true;

    public HeatMapAnswerView(Activity activity, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(activity, answer, question, bundle);
        this.auditQuestion = question;
        audit = bundle.getAudit();
        heatMapView = new HeatMapView(activity);
        error = new TextView(activity);
    }

    @Override
    public void resetValue() {
        // Clears what is drawn and then the stored value, so the screen and the saved answer both
        // end up with no points.
        points = new ArrayList<>();
        heatMapView.setPoints(points);
        saveValue(null);
    }

    @Override
    protected View createView() {
        LinearLayout linearLayout = getLinearLayout(super.createView());
        LinearLayout.LayoutParams matchParentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        heatMapView.setVisibility(View.GONE);
        linearLayout.addView(heatMapView, matchParentParams);
        error.setVisibility(View.GONE);
        error.setTextColor(Color.RED);
        linearLayout.addView(error, matchParentParams);
        // Points are parsed before the bitmaps load. An unanswered question yields an empty list.
        points = getPoints(answer.getAnswerValue());
        heatMapView.setPoints(points);
        loadBitmaps();
        heatMapView.setVisibility(View.VISIBLE);
        if (enabled) {
            heatMapView.setOnClickListener(listener);
        }
        return linearLayout;
    }

    private void loadBitmaps() {
        Answer storedAnswer = AnswerHelper.getInstance().queryForId(answer.answerId);
        boolean isUseAuditeeHeatMap = false;
        try {
            // If the key is missing or answerValues is not valid JSON, the flag stays false and
            // the answer's own stored heat-map path is used.
            isUseAuditeeHeatMap = new JSONObject(answer.answerValues).getBoolean("IsUseAuditeeHeatmap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Auditee auditee  = AuditeeHelper.getInstance().getByAuditeeId(audit.auditeeId);
        // The auditee's image is used only when the flag is set and the auditee has an uploaded
        // file id. In either branch a missing file, a decode failure (requireNonNull turns a null
        // bitmap into an exception) or any other exception loads the default drawable.
        if (isUseAuditeeHeatMap && auditee.heatmapUploadedFileID != null) {
            File file = loadHeatMapBitmap(auditee.heatmapFilePath);

            if (file != null && file.exists()) {
                try {
                    heatMapView.setHeatMapBitMap(Objects.requireNonNull(BitmapFactory.decodeFile(file.getPath()), "undecodable image"));
                } catch (Exception e) {
                    Timber.e("cannot load heatMap bitmap.", e);
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            } else {
                loadDefaultHeatMapBitmap();
            }
        } else {

            File file = loadHeatMapBitmap(storedAnswer.localHeatMapPath);

            if (file != null && file.exists()) {
                try {
                    heatMapView.setHeatMapBitMap(Objects.requireNonNull(BitmapFactory.decodeFile(file.getPath()), "undecodable image"));
                } catch (Exception e) {
                    Timber.e("cannot load heatMap bitmap.", e);
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            } else {
                loadDefaultHeatMapBitmap();
            }
        }

        // The marker always comes from the stored answer's path, whichever background was chosen.
        File markerFile = loadHeatMapBitmap(storedAnswer.localMarkerPath);

        if (markerFile != null && markerFile.exists()) {
            try {
                heatMapView.setPinBitMap(BitmapFactory.decodeFile(markerFile.getPath()));
            } catch (Exception e) {
                Timber.e("cannot load heatMap bitmap.", e);
                Timber.d("Loading defult heatMap bitmap");
                loadDefaultHeatMapMakerBitmap();
            }
        } else {
            loadDefaultHeatMapMakerBitmap();
        }
    }

    private void loadDefaultHeatMapBitmap() {
        heatMapView.setHeatMapBitMap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_heatmap));
    }

    private void loadDefaultHeatMapMakerBitmap() {
        heatMapView.setPinBitMap(BitmapFactory.decodeResource(context.getResources(), R.drawable.heat_map_marker));
    }


    /**
     * Returns the file only when the path is non-empty and the file exists. Otherwise it logs and
     * returns null, which callers treat as "use the default bitmap".
     */
    private static File loadHeatMapBitmap(String localPath) {
        if (Strings.isNullOrEmpty(localPath)) {
            Timber.e("filename cannot be null or empty here");
            return null;
        }
        File file = new File(localPath);
        if (file.exists()) {
            Timber.i("using heatMap file " + file.getPath());

            return file;
        } else {
            Timber.e("file not found");
            return null;
        }
    }

    @Override
    public void applyReadOnly() {
        heatMapView.setOnClickListener(null);
        enabled = false;
    }

    /**
     * Example: "10.5 20;30 40" gives (10.5, 20) and (30, 40). Unanswered answers return an empty
     * list without parsing answerValue.
     */
    private ArrayList<PointF> getPoints(String answerValue) {
        if (!answer.isAnswered()) return new ArrayList<>();
        ArrayList<PointF> arrayList = new ArrayList<>();
        // Points are stored as "x y" pairs separated by ';'
        for (String s : Splitter.on(";").trimResults().split(answerValue)) {
            // Each entry is split on a single space and only the first two tokens are read. Extra
            // tokens are ignored.
            String[] coordinates = s.split(" ");
            float x = Float.parseFloat(coordinates[0]);
            float y = Float.parseFloat(coordinates[1]);
            arrayList.add(new PointF(x, y));
        }
        return arrayList;
    }

    @Override
    public void onEditedOutside() {
        // Only an answer modified after the audit's last modification is reloaded. For an older or
        // equal timestamp the call does nothing.
        if (answer.modifiedDateTime.after(audit.modifiedDateTime)) {
            points = getPoints(answer.getAnswerValue());
            heatMapView.setPoints(points);
            // postInvalidate is used to schedule the redraw.
            heatMapView.postInvalidate();
            // The section colour is refreshed only when the answer now counts as answered.
            if (answer.isAnswered()) {
                bundle.markSectionColor(answer.getQuestion().getSection());
            }
            // Posted for every accepted outside edit, whether or not the answer ends up answered.
            CmoApplication.getInstance().getEventBus().post(new IsAnswerValueChangedEvent(true));
        }
    }

    public AnswerView.EditedOutsideView getEditedOutsideView() {
        return this;
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Casts the heat map's context to FragmentActivity to reach the fragment manager that
            // hosts R.id.container.
            final FragmentManager fragmentManager = ((FragmentActivity) heatMapView.getContext()).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            // This view is registered with the audit fragment before the container is replaced. It
            // is skipped when another fragment occupies the container.
            if (fragment instanceof PerformAuditFragment) {
                ((PerformAuditFragment) fragment).setEditedOutsideView(getEditedOutsideView());
            }
            // Passes the same points list the view is drawing.
            HeatMapFragment.replaceWithFragment(fragmentManager, audit, answer, points, R.id.container);
        }
    };


}
