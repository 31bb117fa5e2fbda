/*
 * Lets the user place points on an image for one audit answer and hands the result back as a
 * string on the application event bus. replaceWithFragment packs the answer, question and auditee
 * ids, plus any existing points, into the arguments and pushes the fragment onto the back stack.
 * onCreateView reads them back, resolves the AuditAnswer from the audit screen below it, loads the
 * background and marker bitmaps and wires the three buttons. The points field is the list handed
 * to HeatMapView, and OK turns that field into the answer value before popping back. Cancel pops
 * without touching the answer, and Clear swaps in an empty list.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.fragments.RegisteredFragment;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.views.HeatMapView;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HeatMapFragment extends RegisteredFragment {
    /**
     * Used both as the back-stack name in replaceWithFragment and as the value returned by
     * getFragmentTag.
     */
    public final static String TAG = HeatMapFragment.class.getSimpleName();

    /**
     * Argument keys. All four are written together in replaceWithFragment and read in onCreateView
     * and getAuditAnswer.
     */
    private final static String EXTRA_AUDITEE_ID = "com.quaritra.compliance.androidv17.intent.extra.AUDITEE_ID";
    private final static String EXTRA_AUDIT_ANSWER_ID = "com.quaritra.compliance.androidv17.intent.extra.AUDIT_ANSWER_ID";
    private final static String EXTRA_AUDIT_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.AUDIT_QUESTION_ID";
    private final static String EXTRA_POINTS = "com.quaritra.compliance.androidv17.intent.extra.POINTS";

    private String auditeeId;
    /**
     * Kept while the instance lives, so onCreateView resolves it only the first time, even when
     * the view is recreated.
     */
    private AuditAnswer auditAnswer;

    private HeatMapView heatMapView;
    /**
     * The same list object is passed to heatMapView.setPoints. OK reads this field, and resetValue
     * replaces both this field and the view's list.
     */
    private ArrayList<PointF> points;

    /**
     * The container is the id of the view whose fragment is replaced, and the audit only supplies
     * the auditee id. A null points list is allowed, since onCreateView substitutes an empty one.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, Audit audit, AuditAnswerWrapper auditAnswerWrapper, ArrayList<PointF> points, int container) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_AUDIT_ANSWER_ID, auditAnswerWrapper.auditAnswerId);
        extras.putString(EXTRA_AUDIT_QUESTION_ID, auditAnswerWrapper.auditQuestionId);
        extras.putString(EXTRA_AUDITEE_ID, audit.auditeeId);
        extras.putParcelableArrayList(EXTRA_POINTS, points);

        final HeatMapFragment heatMapFragment = new HeatMapFragment();
        heatMapFragment.setArguments(extras);
        // Adding to the back stack is what lets Cancel and OK return to the previous screen with
        // popBackStack.
        Fragments.replaceAddingToBackStack(fragmentManager, container, heatMapFragment, TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("HeatMapFragment: onCreateView()");
        View view = inflater.inflate(R.layout.activity_heat_map, container, false);
        // Assumes the arguments were set by replaceWithFragment. A fragment built without them
        // fails on the next line.
        Bundle extras = getArguments();
        this.auditeeId = extras.getString(EXTRA_AUDITEE_ID);
        if (this.auditAnswer == null) {
            this.auditAnswer = getAuditAnswer(extras);
        }
        heatMapView = view.findViewById(R.id.heatMap);
        // Points are reread from the arguments each time the view is created, unlike auditAnswer.
        this.points = extras.getParcelableArrayList(EXTRA_POINTS);
        if (points == null) {
            points = new ArrayList<>();
        }
        heatMapView.setPoints(points);
        // Must follow the findViewById above, because loadBitmaps draws into heatMapView.
        loadBitmaps(this.auditAnswer);
        heatMapView.setEditable(true);

        Button cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written to auditAnswer here, so the caller keeps its previous value.
                getParentFragmentManager().popBackStack();

            }
        });

        Button okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is set on the same AuditAnswer object before it is posted, so
                // subscribers see the new string. Nothing is written to the database here, and
                // popping comes last, after the post.
                auditAnswer.setAnswerValue(getPreparedPoints());
                FragmentManager fragmentManager = getParentFragmentManager();
                CmoApplication application = CmoApplication.getInstance();
                application.getEventBus().post(auditAnswer);
                fragmentManager.popBackStack();
            }

            // Each point becomes "x y" using Java float formatting, and points are joined with
            // ';'. For example, (1.5, 2.0) and (3.0, 4.25) give "1.5 2.0;3.0 4.25", and an empty
            // list gives "".
            private String getPreparedPoints() {
                final String[] coordinates;
                final Iterator<PointF> iterator = points.iterator();
                final int n = points.size();
                coordinates = new String[n];
                // Bounded by both the size read above and the iterator, so the array is never
                // overrun.
                for (int i = 0; i < n && iterator.hasNext(); ++i) {
                    final PointF p = iterator.next();
                    coordinates[i] = p.x + " " + p.y;
                }

                return Joiner.on(';').join(coordinates);
            }
        });

        Button clearButton = view.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValue();
            }
        });

        return view;
    }

    /**
     * Rewraps an IllegalStateException from createOrUpdate with a message and keeps the original
     * as its cause.
     */
    private void saveAuditAnswer() {
        try {
            final AuditAnswerHelper auditAnswerHelper = AuditAnswerHelper.getInstance();
            auditAnswerHelper.createOrUpdate(auditAnswer);
        } catch (IllegalStateException exception) {
            throw new IllegalStateException("cannot save heatmap", exception);
        }
    }

    /**
     * The background comes from the auditee only when the answer's JSON sets IsUseAuditeeHeatmap
     * and the auditee has an uploaded file id. Otherwise it comes from the answer's own path. The
     * marker always comes from the answer. A missing file, a failed decode (requireNonNull throws)
     * or a decode exception falls back to the bundled drawable.
     */
    private void loadBitmaps(AuditAnswer auditAnswer) {
        final AnswerHelper answerHelper = AnswerHelper.getInstance();
        // The answer is dereferenced below without a null check, so an Answer must exist for
        // answerId.
        final Answer answer = answerHelper.queryForId(auditAnswer.answerId);

        boolean isUseAuditeeHeatMap = false;

        try {
            JSONObject jobject = new JSONObject(answer.answerValues);
            // getBoolean throws JSONException when the key is absent or not a boolean. The catch
            // then leaves the flag false, which selects the answer's own image.
            isUseAuditeeHeatMap = jobject.getBoolean("IsUseAuditeeHeatmap");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final AuditeeHelper auditeeHelper = AuditeeHelper.getInstance();
        final Auditee auditee = auditeeHelper.getByAuditeeId(this.auditeeId);

        // The || short-circuits, so auditee is only dereferenced when the flag is true. A true
        // flag with a null heatmapUploadedFileID still uses the answer's path.
        File file = null;
        // answer level
        if (!isUseAuditeeHeatMap || auditee.heatmapUploadedFileID == null) {
            // loadHeatMapBitmap already returns null for an empty path or an absent file, so the
            // null test covers both cases.
            file = loadHeatMapBitmap(answer.localHeatMapPath);
            if (file == null || !file.exists())
            {
                loadDefaultHeatMapBitmap();
            } else {
                try {
                    heatMapView.setHeatMapBitMap(Objects.requireNonNull(BitmapFactory.decodeFile(file.getPath()), "undecodable image"));
                }
                catch (Exception e) {
                    Timber.e(e, "cannot load heatMap bitmap.");
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            }
            // auditee heat map check
        } else {
            file = loadHeatMapBitmap(auditee.heatmapFilePath);
            if (file == null || !file.exists())
            {
                loadDefaultHeatMapBitmap();
            } else {
                try {
                    heatMapView.setHeatMapBitMap(Objects.requireNonNull(BitmapFactory.decodeFile(file.getPath()), "undecodable image"));
                }
                catch (Exception e) {
                    Timber.e(e, "cannot load heatMap bitmap.");
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            }
        }

        // Reuses file for the marker, which is loaded whichever background branch ran.
        file = loadHeatMapBitmap(answer.localMarkerPath);
        if (file == null || !file.exists())
        {
            loadDefaultHeatMapMakerBitmap();
        } else {
            try {
                heatMapView.setPinBitMap(Objects.requireNonNull(BitmapFactory.decodeFile(file.getPath()), "undecodable image"));
            }
            catch (Exception e) {
                Timber.e(e, "cannot load heatMap bitmap.");
                Timber.d("Loading defult heatMap bitmap");
                loadDefaultHeatMapMakerBitmap();
            }
        }
    }

    private void loadDefaultHeatMapBitmap() {
        // These bundled drawables are used whenever a local file cannot be found or decoded.
        heatMapView.setHeatMapBitMap(BitmapFactory.decodeResource(getResources(), R.drawable.default_heatmap));
    }

    private void loadDefaultHeatMapMakerBitmap() {
        heatMapView.setPinBitMap(BitmapFactory.decodeResource(getResources(), R.drawable.heat_map_marker));
    }

    /**
     * Only locates the file and does not decode it. Returns null for a null or empty name or for a
     * path that does not exist, and logs each case.
     */
    private static File loadHeatMapBitmap(String filename) {
        if (Strings.isNullOrEmpty(filename)) {
            Timber.e("filename cannot be null or empty here");
            return null;
        } else {
            final File file = new File(filename);
            if (file.exists()) {
                Timber.i("using heatMap file " + file.getPath());
                return file;
            } else {
                Timber.e("file not found");
                return null;
            }
        }
    }

    /**
     * Reads the answer from the AuditBundle child of the covered audit screen, which stays in this
     * fragment manager's back stack under PerformAuditFragment.TAG, also when the activity is
     * recreated. The question id and answer id come from the arguments.
     */
    private AuditAnswer getAuditAnswer(Bundle extras) {
        final String auditAnswerId = extras.getString(EXTRA_AUDIT_ANSWER_ID);
        final String auditQuestionId = extras.getString(EXTRA_AUDIT_QUESTION_ID);
        // Assumes a PerformAuditFragment is registered under its TAG in the same parent fragment
        // manager. If none is, fragment is null and the next line throws.
        final PerformAuditFragment fragment = (PerformAuditFragment) getParentFragmentManager().findFragmentByTag(PerformAuditFragment.TAG);
        final AuditBundle auditBundle = fragment.getAuditBundle();
        return auditBundle.getAuditAnswer(auditQuestionId, auditAnswerId);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Clears the local list and gives the view a new list. The answer keeps its value until a
     * later OK writes "", so Cancel keeps the original points.
     */
    public void resetValue(){
        // Replacing the list rather than clearing it leaves the old list object unchanged, so only
        // the view and this field see the empty list.
        points = new ArrayList<>();
        heatMapView.setPoints(points);
    }

    /**
     * These lifecycle overrides only log through Timber and defer to the superclass.
     */
    @Override
    public void onResume() {
        Timber.i("HeatMapFragment: onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        Timber.i("HeatMapFragment: onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Timber.i("HeatMapFragment: onPause()");
        super.onPause();
    }

    @Override
    public void onDetach() {
        Timber.i("HeatMapFragment: onDetach()");
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.i("HeatMapFragment: onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        Timber.i("HeatMapFragment: onStop()");
        super.onStop();
    }

    /**
     * Fields such as auditAnswer outlive this call. The next onCreateView reuses auditAnswer but
     * rebuilds heatMapView and points.
     */
    @Override
    public void onDestroyView() {
        Timber.i("HeatMapFragment: onDestroyView()");
        super.onDestroyView();
    }
}
