/*
 * Shows audits grouped by question template in an expandable list, with filtering by group,
 * auditee, status and date range, and a text search over questions, answers, actions and findings.
 * The static replaceWithFragment entry points store launch arguments in static fields. onCreate
 * consumes them once to open NewAuditActivity, and onStart then closes this screen on return
 * unless an AuditCreatedEvent arrived in between. updateAudits loads the filtered map into audits
 * on the thread pool, and searchTextAndUpdateList narrows that map into tempAudits. Both paths end
 * by pushing a map into the shared AuditsAdapter, expanding every group and opening any audit held
 * in auditScheduledToPerform.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.AuditCreatedEvent;
import com.quaritra.compliance.androidv17.events.AuditDeletedEvent;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditsAdapter;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CanAutoClose;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.structures.ClassCategorySeverities;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class AuditsFragment extends RegisteredFragment {
  public static final String TAG = AuditsFragment.class.getSimpleName();
  /**
   * Launch arguments passed from the static replaceWithFragment overloads to the next instance's
   * onCreate, which reads them and resets them so they act only once.
   */
  private static boolean canAutoLaunchNewAudit = false;
  private static long qTemplateId;
  private static Bundle customBundle;

  /**
   * Audit from the last AuditCreatedEvent; the next list refresh opens it and then clears it.
   */
  private Audit auditScheduledToPerform;

  private Activity activity;
  private ViewHolder viewHolder;
  /**
   * Full result of the last filtered load, keyed by template; null until the first background load
   * finishes.
   */
  private Map<QTemplate, List<Audit>> audits;
  private AuditsAdapter auditsAdapter;
  private DataBundle dataBundle;
  /**
   * Stays null unless onCreate launched NewAuditActivity; onStart moves INIT to YES on the first
   * start and pops this fragment on a later start while still YES.
   */
  private CanAutoClose canAutoClose;
  /**
   * Last non-empty search text; clearing the field does not reset it.
   */
  private String query = "";
  private Bundle filterDataBundle;
  private Calendar fromDate, toDate;
  private SpecificAuditStatus status = null;
  /**
   * Subset of audits shown while searching; entries are whole template lists copied from audits.
   */
  private Map<QTemplate, List<Audit>> tempAudits = new HashMap<>();
  /**
   * Mirror the four toggle buttons and only decide which match sources searchTextAndUpdateList
   * uses.
   */
  private boolean isSearchInAnswers = true;
  private boolean isSearchInQuestions = true;
  private boolean isSearchInActions = true;
  private boolean isSearchInFindings = true;
  /**
   * Latest load task, kept so a newer load or onDestroyView can cancel it.
   */
  private AsyncTask<Void, Void, Map<QTemplate, List<Audit>>> updateTask;

  //<editor-fold desc="STATIC REPLACE">
  public static void replaceWithFragment(
      final FragmentManager fragmentManager,
      @IdRes int id) {
    Fragments.replaceAddingToBackStack(fragmentManager, id,
        new AuditsFragment(), AuditsFragment.TAG);
  }

  /**
   * Stores the auto-launch flag and template id for onCreate; passing -1 as the id opens
   * NewAuditActivity without a preset template.
   */
  public static void replaceWithFragment(
      final FragmentManager fragmentManager,
      @IdRes int id,
      boolean canAutoLaunchNewAudit,
      long qTemplateId) {
    Fragments.replaceAddingToBackStack(fragmentManager, id,
        new AuditsFragment(), AuditsFragment.TAG);
    AuditsFragment.canAutoLaunchNewAudit = canAutoLaunchNewAudit;
    AuditsFragment.qTemplateId = qTemplateId;
  }

  /**
   * The bundle is read once in onCreate to prefill NewAuditActivity and then dropped.
   */
  public static void replaceWithFragment(
      final FragmentManager fragmentManager,
      @IdRes int id,
      Bundle bundle) {
    Fragments.replaceAddingToBackStack(fragmentManager, id,
        new AuditsFragment(), AuditsFragment.TAG);
    AuditsFragment.customBundle = bundle;
  }

  public static void replaceWithFragment(
          final FragmentManager fragmentManager,
          @IdRes int id,
          Audit audit) {
    Fragments.replaceAddingToBackStack(fragmentManager, id,
            new AuditsFragment(), AuditsFragment.TAG);
  // Puts the list in the container first and then asks PerformAuditFragment to show the given
  // audit in the same container.
  PerformAuditFragment.replaceWithFragment(fragmentManager, audit, R.id.container);
  }
  //</editor-fold>

  @Override
  public void onAttach(@NonNull final Context context) {
    super.onAttach(context);

    // Kept for the adapter, the UI-thread post in onAuditDeleted and the title; assumes the host
    // is an Activity.
    activity = (Activity) context;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @NonNull final ViewGroup container,
      @Nullable final Bundle bundle) {
    final View view = inflater.inflate(R.layout.fragment_audits, container, false);
    viewHolder = new ViewHolder(view);
    viewHolder.initViews();
    dataBundle = new DataBundle();
    // Must run before updateAudits, whose background step dereferences the group and auditee read
    // from dataBundle.
    setDefaultValuesToBundle();
    updateAudits();

    return view;
  }

  private void setDefaultValuesToBundle() {
    CustomNameFormatter formatter = new CustomNameFormatter(requireContext().getResources());
    Group group = new Group();
    // Placeholder group and auditee whose names are the formatted plural of "all", paired with a
    // far-past to far-future date window as the unfiltered starting state.
    group.groupId = -2L;
    group.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
    GroupHelper.putObjectToBundle(dataBundle, group);
    Auditee auditee = new Auditee();
    auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
    auditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
    AuditeeHelper.putObjectToBundle(dataBundle, auditee);
    fromDate = DateTimeUtils.getFarPastCalendarInstance();
    toDate = DateTimeUtils.getFarFutureCalendarInstance();
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Consumes the static launch request once. For example, when the dashboard passes a template
    // id, NewAuditActivity opens with that template preset, and qTemplateId is put back to -1 for
    // later instances.
    if (canAutoLaunchNewAudit) {
      canAutoLaunchNewAudit = false;
      if (qTemplateId == -1) {
        NewAuditActivity.startActivity(requireActivity());
      } else {
        NewAuditActivity.Builder builder = new NewAuditActivity.Builder();
        builder.setQTemplate(qTemplateId);
        builder.setFromDashboard(true);
        startActivity(builder.build(requireActivity()));
      }

      canAutoClose = CanAutoClose.INIT;
      qTemplateId = -1;

    } else if (customBundle != null) {
      // Bundle.getLong returns 0 for an absent key, so 0 is turned into null. A bundle without
      // "GroupID" therefore gives the builder a null group id, not 0.
      Long groupId = customBundle.getLong("GroupID") != 0
          ? customBundle.getLong("GroupID") : null;
      Long auditeeTypeId = customBundle.getLong("AuditeeTypeID") != 0
          ? customBundle.getLong("AuditeeTypeID") : null;
      Long qTemplateId = customBundle.getLong("QTemplateID") != 0
          ? customBundle.getLong("QTemplateID") : null;
      String auditeeId = customBundle.getString("AuditeeID") != null
          ? customBundle.getString("AuditeeID") : null;
      String categorySeveritiesString = customBundle.getString(ClassCategorySeverities.CATEGORY_SEVERITIES);

      NewAuditActivity.Builder builder = new NewAuditActivity.Builder();
      builder.setGroupId(groupId);
      builder.setAuditeeId(auditeeId);
      builder.setQTemplate(qTemplateId);
      builder.setAuditeeTypeID(auditeeTypeId);
      builder.setCategorySeveritiesString(categorySeveritiesString);
      builder.setEventAutoCreate(customBundle.getBoolean("AutoCreateEvent"));
      builder.setFromDashboard(true);
      startActivity(builder.build(requireActivity()));

      canAutoClose = CanAutoClose.INIT;
      customBundle = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Sequence after an auto-launch: onCreate sets INIT, the first onStart sets YES,
    // NewAuditActivity covers the screen, and returning to it pops this list. onAuditCreated sets
    // NO in between, so the list stays and opens the new audit.
    if (canAutoClose == CanAutoClose.INIT) {
      canAutoClose = CanAutoClose.YES;
    } else if (canAutoClose == CanAutoClose.YES) {
      getParentFragmentManager().popBackStack();
    }
  }

  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (activity != null) {
      Activities.showActionBar(activity);
      activity.setTitle(Inflector.pluralize(CustomNames.AUDIT.toString()));
      setHasOptionsMenu(true);
    }
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull final Menu menu) {
    // The new-audit menu item is shown only when the logged-in user has the "AllowCreateEvent"
    // permission.
    boolean isAllowedNewAudit = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateEvent");
    menu.findItem(R.id.newAction).setVisible(isAllowedNewAudit);
  }

  @Override
  public void onCreateOptionsMenu(
      @NonNull final Menu menu,
      @NonNull final MenuInflater inflater) {
    inflater.inflate(R.menu.audits_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.newAction:
        NewAuditActivity.startActivity(requireActivity());
        return true;
      case R.id.filter:
        // The same bundle is handed back to FilterActivity each time, so it starts from the last
        // result stored by onActivityResult.
        if (filterDataBundle == null) {
          filterDataBundle = new Bundle();
        }
        FilterActivity.startActivity(this, requireActivity(), FilterActivity.EVENT,
            filterDataBundle);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Subscribe
  public void onAuditCreated(final AuditCreatedEvent event) {
    // Reloads the list and queues the new audit; the reload's final step (onPostExecute or
    // updateAdapterFromSearch) opens it and clears the field.
    updateAudits();
    auditScheduledToPerform = event.getAudit();
    canAutoClose = CanAutoClose.NO;
  }

  @Subscribe
  public void onAuditDeleted(final AuditDeletedEvent event) {
    // The list deletes on the background executor, which posts this event there.
    activity.runOnUiThread(this::updateAudits);
  }

  @Override
  protected String getFragmentTag() {
    return TAG;
  }

  @Override
  public void onDestroyView() {
    // cancel(false) lets a running query finish, but a cancelled AsyncTask skips onPostExecute, so
    // no callback touches the destroyed views.
    if (updateTask != null) {
      updateTask.cancel(false);
    }
    super.onDestroyView();
  }

  private void updateAudits() {
    // The query runs on the thread pool, and the pre/post callbacks touch views on the main
    // thread. A newer call cancels the previous task, so only the latest result sets the list.
    final BushTree tree = GroupHelper.getBushTreeFromBundle(dataBundle);
    final Group group = GroupHelper.getObjectFromBundle(dataBundle);
    final Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
    final SpecificAuditStatus auditStatus = status;
    final Date from = fromDate==null?null:fromDate.getTime();
    final Date to = toDate==null?null:toDate.getTime();
    if (updateTask != null) {
      updateTask.cancel(false);
    }
    final AsyncTask<Void, Void, Map<QTemplate, List<Audit>>> task = new AsyncTask<Void, Void, Map<QTemplate, List<Audit>>>() {
      @Override
      protected void onPreExecute() {
        Timber.d("updateAudits: started to update auditsList");

        viewHolder.auditsList.setEnabled(false);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      protected Map<QTemplate, List<Audit>> doInBackground(Void... voids) {
        return AuditService.getAuditsByQtemplates(
            tree,
            group.groupId,
            auditee.auditeeId,
            auditStatus,
            from,
            to);
      }

      @Override
      protected void onPostExecute(Map<QTemplate, List<Audit>> result) {
        audits = result;

        // SEARCHED_STRING_EVENT is a static global that outlives this fragment. While it holds
        // text, fresh results are narrowed by the search instead of being shown whole.
        if (!Strings.isNullOrEmpty(Constants.SEARCHED_STRING_EVENT)) {
          searchTextAndUpdateList();
        } else {
          // Reuses the list's existing adapter so scroll and view state carry over, creating one
          // only on the first load.
          auditsAdapter = (AuditsAdapter) viewHolder.auditsList.getExpandableListAdapter();
          if (auditsAdapter == null) {
            auditsAdapter = new AuditsAdapter(activity);
            viewHolder.auditsList.setAdapter(auditsAdapter);
          }
          auditsAdapter.updateAudits(audits);

          for (int i = 0; i < auditsAdapter.getGroupCount(); i++) {
            viewHolder.auditsList.expandGroup(i);
          }

          viewHolder.auditsList.setEnabled(true);
          viewHolder.progressBar.setVisibility(View.GONE);

          if (auditScheduledToPerform != null) {
            // Posting defers the fragment replacement until this callback has returned. The field
            // is cleared after opening so the audit opens only once.
            new Handler().post(() -> {
              performAudit(auditScheduledToPerform);
              auditScheduledToPerform = null;
            });
          }
        }
      }
    };

    updateTask = task;
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void performAudit(final Audit audit) {
      PerformAuditFragment.replaceWithFragment(getParentFragmentManager(), audit, R.id.container);
  }

  //<editor-fold desc="VIEW HOLDER">
  private class ViewHolder {
    private final View root;
    private final ExpandableListView auditsList;
    private final ProgressBar progressBar;
    private final EditText searchView;
    private final LinearLayout llSearch;
    private final LinearLayout llSearchActions;
    private final TextView tvConfig;
    private final TextView tvSearchBack;
    private final AppCompatToggleButton btQuestions;
    private final AppCompatToggleButton btAnswers;
    private final AppCompatToggleButton btActions;
    private final AppCompatToggleButton btFindings;

    private ViewHolder(final View root) {
      this.root = root;
      this.auditsList = root.findViewById(R.id.expandableList);
      this.progressBar = root.findViewById(R.id.progressBar);
      this.searchView = root.findViewById(R.id.etSearch);
      this.llSearch = root.findViewById(R.id.llSearch);
      this.llSearchActions = root.findViewById(R.id.llSearchActions);
      this.tvConfig = root.findViewById(R.id.tvConfig);
      this.tvSearchBack = root.findViewById(R.id.tvSearchBack);
      this.btQuestions = root.findViewById(R.id.btQuestions);
      this.btAnswers = root.findViewById(R.id.btAnswers);
      this.btActions = root.findViewById(R.id.btActions);
      this.btFindings = root.findViewById(R.id.btFindings);
    }

    public void initViews() {
      // A child row is an Audit; tapping it replaces this screen with PerformAuditFragment.
      auditsList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
        performAudit((Audit)auditsAdapter.getChild(groupPosition, childPosition));
        return true;
      });

      // The search-options entry tvConfig is shown only when getScreenDimension returns more than
      // 6.8.
      if (CmoApplication.getInstance().getScreenDimension(requireActivity()) > 6.8) {
        tvConfig.setVisibility(View.VISIBLE);
      } else { tvConfig.setVisibility(View.GONE); }

      // tvConfig and tvSearchBack swap between the search row and the toggle row; only one is
      // visible at a time.
      tvConfig.setOnClickListener(view -> {
        llSearch.setVisibility(View.GONE);
        llSearchActions.setVisibility(View.VISIBLE);
      });

      tvSearchBack.setOnClickListener(view -> {
        llSearch.setVisibility(View.VISIBLE);
        llSearchActions.setVisibility(View.GONE);
      });

      // Toggles start checked to match the true defaults of the isSearchIn fields. Changing one
      // only updates its flag for the next search and does not rerun the current one.
      btQuestions.setChecked(true);
      btAnswers.setChecked(true);
      btActions.setChecked(true);
      btFindings.setChecked(true);

      btQuestions.setOnCheckedChangeListener((buttonView, isChecked) -> isSearchInQuestions = isChecked);

      btAnswers.setOnCheckedChangeListener((buttonView, isChecked) -> isSearchInAnswers = isChecked);

      btActions.setOnCheckedChangeListener((buttonView, isChecked) -> isSearchInActions = isChecked);

      btFindings.setOnCheckedChangeListener((buttonView, isChecked) -> isSearchInFindings = isChecked);

      tempAudits.clear();
      searchView.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
          // Typing only records the query; the search itself runs on an editor action. An empty
          // field restores the list by copying every entry of audits back into tempAudits.
          if (s.length() > 0) {
            query = s.toString();
            Constants.SEARCHED_STRING_EVENT = query;
          } else {
            tempAudits.putAll(audits);
            updateAdapterFromSearch();
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // The clear icon is added as the right compound drawable only while there is text;
          // initCancelTouchListener relies on it sitting at index 2.
          if (s.length() > 0) {
            searchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0,R.drawable.ic_clear_black, 0);
            query = s.toString();
            Constants.SEARCHED_STRING_EVENT = query;
          } else {
            searchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0,0, 0);
            // Resetting the global lets the next onPostExecute show the full result again instead
            // of searching.
            Constants.SEARCHED_STRING_EVENT = "";
            tempAudits.putAll(audits);
            updateAdapterFromSearch();
          }
        }
      });

      searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Every editor action (for example the keyboard's search or done key) runs the search
          // and is consumed by returning true.
          searchTextAndUpdateList();
          return true;
        }
      });

      initCancelTouchListener();
    }

    /**
     * Initialization of touch event for clearing searchview.
     */
    private void initCancelTouchListener() {
      searchView.setOnTouchListener((v, event) -> {
        // Returning false on an empty field leaves normal focus and cursor handling to the
        // EditText.
        if (Strings.isNullOrEmpty(searchView.getText().toString())) {
          return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
          // index 2 is the right compound drawable (the clear icon)
          if (event.getRawX() >= (searchView.getRight()
              - searchView.getCompoundDrawables()[2].getBounds().width())) {
            searchView.setText("");
            return true;
          }
        }
        return false;
      });
    }
  }
  //</editor-fold>

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case RequestCodes.EVENT_FILTER:
        // Only a confirmed filter result changes anything; a cancelled FilterActivity leaves the
        // current filters and list as they are.
        if (resultCode == Activity.RESULT_OK) {
          filterDataBundle = data.getExtras();
          // Rebuilds the group list and tree from every stored group; updateAudits reads the tree
          // back from dataBundle.
          final List<Group> groups = GroupHelper.getInstance().queryForAll();
          final BushTree tree = new BushTree(groups);
          GroupHelper.putListToBundle(dataBundle, groups);
          GroupHelper.putBushTreeToBundle(dataBundle, tree);

          final Group group = data.getParcelableExtra("group");
          GroupHelper.putObjectToBundle(dataBundle, group);

          final Auditee auditee = data.getParcelableExtra("auditee");
          AuditeeHelper.putObjectToBundle(dataBundle, auditee);

          status = data.getParcelableExtra("auditStatus");
          // Absent date extras fall back to far past and far future, so a filter without dates
          // leaves the window open. The existing Calendars from setDefaultValuesToBundle are
          // updated in place.
          long fromValue = data.getLongExtra("FromDate", DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis());
          Date dFrom = new Date(fromValue);
          fromDate.setTime(dFrom);
          long toValue = data.getLongExtra("ToDate", DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis());
          Date dTo = new Date(toValue);
          toDate.setTime(dTo);

          // Reloads with the new filters; a previous load still running is cancelled inside
          // updateAudits.
          updateAudits();
        }
        break;
    }
  }

  //<editor-fold desc="SEARCH VIEW">
  private void searchTextAndUpdateList() {
    final List<Action> actions = new ArrayList<>();
    final List<Finding>  findings = new ArrayList<>();

    // Starts each search from empty so only templates matching this query remain.
    tempAudits.clear();

    if (isSearchInQuestions) {
      List<Question> questions = QuestionHelper.getInstance().searchInQuestionsWithStr(query);
      for (Question question: questions) {
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(question.qTemplateId);
        if (audits.containsKey(qTemplate)) {
          tempAudits.put(qTemplate, audits.get(qTemplate));
        }
      }
    }

    if (isSearchInAnswers) {
      // Answer matches come from two sources: template answers, mapped through their question, and
      // audit answers, mapped through their audit.
      List<Answer> answers = AnswerHelper.getInstance().searchInAnswersWithStr(query);
      for (Answer answer: answers) {
        long qTemplateID = QuestionHelper.getInstance().getQTemplateByQuestionID(answer.questionId);
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qTemplateID);
        if (audits.containsKey(qTemplate)) {
          tempAudits.put(qTemplate, audits.get(qTemplate));
        }
      }

      List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().searchInAuditAnswersWithStr(query);
      for (AuditAnswer auditAnswer: auditAnswers) {
        long qTemplateID = AuditHelper.getInstance().getQTemplateByAuditID(auditAnswer.auditId);
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qTemplateID);
        if (audits.containsKey(qTemplate)) {
          tempAudits.put(qTemplate, audits.get(qTemplate));
        }
      }
    }

    actions.clear();
    findings.clear();
    // Actions and findings are searched per audit, two queries for each audit in audits, whatever
    // the toggles. The toggles below only decide whether these matches count.
    for (Map.Entry<QTemplate, List<Audit>> entry: audits.entrySet()) {
      for (int i = 0 ; i < entry.getValue().size(); i++) {
        actions.addAll(ActionHelper.getInstance().searchInActionsWithStr(query, entry.getValue().get(i).auditId));
        findings.addAll(FindingHelper.getInstance().searchInFindingWithStr(query, entry.getValue().get(i).auditId));
      }
    }

    if (isSearchInActions) {
      for (Action action: actions) {
        // Actions and findings are tied to a template through their question id, not through the
        // audit they were found in.
        long qTemplateID = QuestionHelper.getInstance().getQTemplateByQuestionID(action.questionId);
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qTemplateID);
        if (audits.containsKey(qTemplate)) {
          tempAudits.put(qTemplate, audits.get(qTemplate));
        }
      }
    }

    if (isSearchInFindings) {
      for (Finding finding: findings) {
        long qTemplateID = QuestionHelper.getInstance().getQTemplateByQuestionID(finding.questionId);
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qTemplateID);
        if (audits.containsKey(qTemplate)) {
          tempAudits.put(qTemplate, audits.get(qTemplate));
        }
      }
    }
    updateAdapterFromSearch();
  }

  /**
   * Final step shared by search and clearing: hides the keyboard, shows tempAudits in the shared
   * adapter, expands every group, re-enables the list and opens any queued audit, mirroring the
   * non-search branch of onPostExecute.
   */
  private void updateAdapterFromSearch() {
    viewHolder.searchView.clearFocus();
    InputMethodManager keyboard = (InputMethodManager)
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    keyboard.hideSoftInputFromWindow(viewHolder.searchView.getWindowToken(), 0);

    auditsAdapter = (AuditsAdapter) viewHolder.auditsList.getExpandableListAdapter();
    if (auditsAdapter == null) {
      auditsAdapter = new AuditsAdapter(activity);
      viewHolder.auditsList.setAdapter(auditsAdapter);
    }
    auditsAdapter.updateAudits(tempAudits);

    for (int i = 0; i < auditsAdapter.getGroupCount(); i++) {
      viewHolder.auditsList.expandGroup(i);
    }

    viewHolder.auditsList.setEnabled(true);
    // The progress bar can still be visible here when onPostExecute took the search branch, since
    // that branch does not hide it itself.
    if (viewHolder.progressBar.getVisibility() == View.VISIBLE) {
      viewHolder.progressBar.setVisibility(View.GONE);
    }

    if (auditScheduledToPerform != null) {
      new Handler().post(() -> {
        performAudit(auditScheduledToPerform);
        auditScheduledToPerform = null;
      });
    }

    auditsAdapter.notifyDataSetChanged();
  }
  //</editor-fold>
}
