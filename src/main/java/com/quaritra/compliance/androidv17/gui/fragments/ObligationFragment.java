/*
 * Shows obligations in a RecyclerView, narrowed by a search box and by a filter bundle returned
 * from FilterActivity, and reloads them in a background UpdateObligationsTask on resume, on search
 * submit and when the search is cleared. isSyncTaskInProgress lets only one load run at a time;
 * while it is set, search submits and the filter menu are ignored. In DEFAULT mode a tapped
 * obligation opens EditObligationActivity, and shouldCallUpdate skips the reload once when the
 * fragment resumes. In PICK mode, built by prepareFragmentForSelectReference, the tapped
 * obligation's id goes to HomeActivity and the back stack is popped. Registration with the event
 * bus and the back stack comes from RegisteredFragment.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.EditObligationActivity;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ObligationListAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.structures.ObligationObject;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.jactiveresource.Inflector;

public class ObligationFragment extends RegisteredFragment implements ObligationListAdapter.ObligationClicked {
    private static final String TAG = ObligationFragment.class.getSimpleName();
    /**
     * Argument keys read by readArguments and written by prepareFragmentForSelectReference.
     */
    private static final String KEY_MODE_ID = "obligationsFragmentModeId";
    private static final String KEY_CUSTOM_TITLE = "obligationsFragmentCustomTitle";

    private Activity activity;
    private ViewHolder viewHolder;
    private Bundle filterDataBundle;
    private String searchString = null;
    private ObligationListAdapter obligationListAdapter;
    private String customTitle;
    /**
     * Set in onPreExecute and cleared as the last step of onPostExecute; while it is set,
     * updateObligations, search submits and the filter menu do nothing.
     */
    private boolean isSyncTaskInProgress = false;
    /**
     * True only between onResume and onPause, so a load that finishes after the fragment has
     * paused does not change the activity title.
     */
    private boolean isFragmentActive = false;
    /* Set to false to skip the next update call once, e.g. when the fragment resumes after an obligation
    was opened in EditObligationActivity.
     */
    private boolean shouldCallUpdate = true;

    private Mode mode = Mode.DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        // Each new view starts with no search text, even when the fragment instance is reused.
        searchString = null;
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_obligation, container, false));

        setupSearchBar();
        return viewHolder.root;
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }

        // A missing key falls back to the DEFAULT id. An id matching neither DEFAULT (0) nor
        // PICK (1) throws IllegalArgumentException.
        mode = Mode.getModeById(bundle.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
        customTitle = bundle.getString(KEY_CUSTOM_TITLE);
    }

    private void setupSearchBar() {
        viewHolder.obligationSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows only the search icon and reloads at once with an empty
                // search; non-empty text adds the clear icon on the right but waits for the editor
                // action before searching.
                if (s.length() == 0) {
                    viewHolder.obligationSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
                    searchString = "";
                    updateObligations();
                } else {
                    viewHolder.obligationSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_clear_black, 0);
                }
            }
        });

        viewHolder.obligationSearch.setOnEditorActionListener((v, actionId, event) -> {
            // While a load is running, a submitted search is swallowed and searchString keeps its
            // previous value.
            if (isSyncTaskInProgress) {
                return true;
            }

            searchString = v.getText().toString();
            viewHolder.obligationSearch.clearFocus();
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewHolder.obligationSearch.getWindowToken(), 0);

            updateObligations();
            return true;
        });

        setupClearTextTouchHandler();
    }

    private void setupClearTextTouchHandler() {
        viewHolder.obligationSearch.setOnTouchListener((v, event) -> {
            // Returning false lets the EditText handle touches normally; with non-empty text,
            // afterTextChanged has set the right-hand drawable, so index 2 is not null below.
            if (Strings.isNullOrEmpty(viewHolder.obligationSearch.getText().toString())) {
                return false;
            }

            // A release inside the rightmost strip, as wide as the clear icon, counts as a tap on
            // it. Example: with a right edge of 1000 and an icon 48 wide, any rawX of 952 or more
            // clears. setText("") triggers afterTextChanged, which starts a load; the later
            // updateObligations call is then skipped because onPreExecute has already set
            // isSyncTaskInProgress.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // index 2 is the right-hand (clear) drawable
                if (event.getRawX() >= viewHolder.obligationSearch.getRight() - viewHolder.obligationSearch.getCompoundDrawables()[2].getBounds().width()) {
                    viewHolder.obligationSearch.clearFocus();
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewHolder.obligationSearch.getWindowToken(), 0);
                    searchString = "";
                    viewHolder.obligationSearch.setText(searchString);
                    updateObligations();
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first title has no count; onPostExecute adds the item count once a load has
        // finished.
        activity = getActivity();
        if (activity != null) {
            Activities.showActionBar(activity);
            if (customTitle == null) {
                activity.setTitle(Inflector.pluralize(CustomNames.OBLIGATION.toString()));
            } else {
                activity.setTitle(customTitle);
            }

            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach is what registers this fragment with the event bus and the back stack
        // listener.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.obligations_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            // Created lazily so that FilterActivity always receives a non-null bundle to fill in.
            if (filterDataBundle == null) {
                filterDataBundle = new Bundle();
            }

            // Returning false while a load is running leaves the menu click unconsumed, and no
            // filter screen opens.
            if (isSyncTaskInProgress) {
                return false;
            } else {
                FilterActivity.startActivity(this, requireActivity(), FilterActivity.OBLIGATION,
                        filterDataBundle);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentActive = true;
        updateObligations();
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentActive = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the obligation filter request is used; a cancelled filter keeps
        // the previous filterDataBundle.
        if (requestCode != RequestCodes.OBLIGATION_FILTER || resultCode != Activity.RESULT_OK) {
            return;
        }

        // No reload happens here: onResume runs after this result is delivered and loads with the
        // new filters.
        filterDataBundle = data.getExtras();
    }

    private void updateObligations() {
        // shouldCallUpdate suppresses a single call. Example: onObligationClicked sets it to
        // false, the onResume after returning from the editor skips the load, and the flag is set
        // back to true so the next call loads again.
        if (!isSyncTaskInProgress && shouldCallUpdate) {
            new UpdateObligationsTask().execute();
        }
        shouldCallUpdate = true;
    }

    /**
     * Builds a PICK-mode fragment with its own title; the caller adds it to a fragment manager.
     */
    public static ObligationFragment prepareFragmentForSelectReference(String customTitle,
                                                                       AuditBundle auditBundle,
                                                                       String auditQuestionId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CUSTOM_TITLE, customTitle);
        bundle.putInt(KEY_MODE_ID, Mode.PICK.getId());

        ObligationFragment fragment = new ObligationFragment();
        // References for the question that are not deleted and whose dependent type is FINDING
        // contribute their dependent GUIDs; the list is stored only when it is non-empty.
        prepareObligationsExcludedIdList(bundle, auditBundle, auditQuestionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void replaceWithFragment(FragmentManager fragmentManager, int viewId) {
        ObligationFragment fragment = new ObligationFragment();
        // Without arguments, readArguments returns early, so the fragment runs in DEFAULT mode
        // with the pluralised default title.
        Fragments.replaceAddingToBackStack(fragmentManager, viewId, fragment, TAG);
    }


    private static void prepareObligationsExcludedIdList(Bundle bundle, AuditBundle auditBundle, String auditQuestionId) {
        List<Reference> questionReferences = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);

        ArrayList<String> linkedFindings = new ArrayList<>();
        for (Reference ref : questionReferences) {
            if (!ref.isDeleted && ref.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
                linkedFindings.add(ref.dependentGuidId);
            }
        }

        if (!linkedFindings.isEmpty()) {
            // Under a key of its own: KEY_CUSTOM_TITLE holds the title that readArguments shows.
            bundle.putStringArrayList("obligationsFragmentExcludedIdList", linkedFindings);
        }
    }

    @Override
    public void onObligationClicked(ObligationObject obligationObject) {
        // In PICK mode the host must be a HomeActivity; popping the back stack returns to the
        // screen that asked for the pick.
        if (mode == Mode.PICK) {
            ((HomeActivity) requireActivity()).onObligationPicked(obligationObject.obligationID);
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Skips the reload on the next onResume, which follows the return from
            // EditObligationActivity.
            shouldCallUpdate = false;
            Intent intent = new EditObligationActivity.Builder()
                    .setObligationId(obligationObject.obligationID)
                    .setNew(false)
                    .buildIntent(getContext());

            requireContext().startActivity(intent);
        }
    }

    /**
     * Each mode carries an int id so that it can travel in the fragment arguments.
     */
    public enum Mode {
        DEFAULT(0),
        PICK(1);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        /**
         * A linear search over the values by id, e.g. 1 gives PICK.
         */
        public static ObligationFragment.Mode getModeById(int id) {
            for (ObligationFragment.Mode mode : ObligationFragment.Mode.values()) {
                if (id == mode.id) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("unknown mode");
        }

        public int getId() {
            return id;
        }
    }

    private class UpdateObligationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute(), so the in-progress flag is already set when
            // execute returns to the caller.
            viewHolder.recyclerList.setEnabled(false);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            isSyncTaskInProgress = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The adapter is created and filled off the UI thread; the RecyclerView is notified
            // only in onPostExecute.
            if (obligationListAdapter == null) {
                obligationListAdapter = new ObligationListAdapter(activity, ObligationFragment.this);
            }
            obligationListAdapter.update(searchString, filterDataBundle);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The adapter is attached on the first completed load only and reused afterwards.
            if (viewHolder.recyclerList.getAdapter() == null) {
                viewHolder.recyclerList.setAdapter(obligationListAdapter);
            }

            obligationListAdapter.notifyDataSetChanged();
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.recyclerList.setEnabled(true);

            if (activity != null && isFragmentActive) {
                Activities.showActionBar(activity);
                // With no custom title, the count is appended to the pluralised name, e.g. 12
                // items gives the plural name followed by " (12)"; a custom title is shown without
                // a count.
                if (customTitle == null) {
                    activity.setTitle(Inflector.pluralize(CustomNames.OBLIGATION.toString())
                            + " " + "(" + obligationListAdapter.getItemCount()+ ")");
                } else {
                    activity.setTitle(customTitle);
                }
            }

            // Cleared last, so no new load can start while the UI is still being updated.
            isSyncTaskInProgress = false;
        }
    }

    private class ViewHolder {
        public final View root;
        public final RecyclerView recyclerList;
        public final ProgressBar progressBar;
        private final EditText obligationSearch;

        /**
         * Finds the list, progress bar and search box once and gives the list a vertical layout
         * with dividers; requireContext holds because this runs from onCreateView.
         */
        private ViewHolder(View root) {
            this.root = root;
            this.recyclerList = root.findViewById(R.id.obligationList);
            this.recyclerList.setLayoutManager(new LinearLayoutManager(requireContext()));
            this.recyclerList.addItemDecoration(new DividerItemDecoration(recyclerList.getContext(),
                    DividerItemDecoration.VERTICAL));
            this.progressBar = this.root.findViewById(R.id.obligationProgressBar);
            this.obligationSearch = this.root.findViewById(R.id.obligationSearch);
        }
    }
}
