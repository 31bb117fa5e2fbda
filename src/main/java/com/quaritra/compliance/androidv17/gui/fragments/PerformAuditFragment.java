package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.GpsLocationProvider;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditLastCompletedParameters;
import com.quaritra.compliance.androidv17.events.AuditCompletedEvent;
import com.quaritra.compliance.androidv17.events.AuditNeedToBeClosedEvent;
import com.quaritra.compliance.androidv17.events.AuditSectionsChangedEvent;
import com.quaritra.compliance.androidv17.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.androidv17.events.GoToFirstUnfilledMandatorySection;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.events.MandatoryQuestionsNotAnsweredEvent;
import com.quaritra.compliance.androidv17.events.MandatoryResponsesNotAnsweredEvent;
import com.quaritra.compliance.androidv17.events.OnAuditCompletedEvent;
import com.quaritra.compliance.androidv17.events.RefreshPageAfterApiCallEvent;
import com.quaritra.compliance.androidv17.events.ReverseAttachmentChangesEvent;
import com.quaritra.compliance.androidv17.events.SaveAuditAnswerEvent;
import com.quaritra.compliance.androidv17.events.SaveAuditEvent;
import com.quaritra.compliance.androidv17.events.WorkflowChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditQSectionsPagerAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.QuesListSpinnerAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.UsersAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.MandatoryFieldsDialog;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.popups.SectionsListPopup;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.AuditViewPager;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.views.answers.AnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.CompleteFormWorkflowAnswerView;
import com.quaritra.compliance.androidv17.loaders.AuditLoader;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.AuditSectionService;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.services.AuditStructureService;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.quaritra.compliance.androidv17.sync.LastCompletedAuditRequest;
import com.quaritra.compliance.androidv17.utils.GpsToLambertConverter;
import com.quaritra.compliance.androidv17.utils.InternetConnection;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also listens to its own pager's page changes; onResume adds the listener and onPause removes it,
 * so page callbacks arrive only while the fragment is resumed.
 */
public class PerformAuditFragment extends RegisteredFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Used as the back-stack tag in replaceWithFragment and returned by getFragmentTag.
	 */
	public static final String TAG = PerformAuditFragment.class.getSimpleName();
	/**
	 * Argument key for the audit id; replaceWithFragment writes it and getAuditLoader reads it
	 * back.
	 */
	private static final String AUDIT_KEY = "Audit";
	/**
	 * Key under which onSaveInstanceState stores the current pager index.
	 */
	private static final String PAGE = "page";

	/**
	 * Handed to SectionsListPopup in showInfo, so a change made in the popup runs the same page
	 * refresh as an AuditSectionsChangedEvent.
	 */
	private AuditSectionsChangedListener sectionsChangedListener = this::onAuditSectionsChanged;

	/**
	 * jumpToSection matches this signature and showInfo passes it to the sections popup as a
	 * method reference.
	 */
	public interface OnJumpToSectionListener {
		void onJumpToSection(int pageNumber, PopupWindow.OnDismissListener wrappedListener);
	}

	public interface AuditSectionsChangedListener {
		void onAuditSectionsChanged();
	}

	public static final String DEBUG_TAG = "Debug";

	/**
	 * Set from the loader in LoadDataInBackGround.doInBackground; getAuditBundle() instead looks a
	 * bundle up by tag in the child fragment manager, and the code uses both.
	 */
	private AuditBundle auditBundle;
	/**
	 * Pending callback stored by setEditedOutsideView and run once, then cleared, by auditLoaded.
	 */
	private AnswerView.EditedOutsideView editedOutsideView;
	/**
	 * Built in the background load and rebuilt by copySection, so code that holds an older
	 * reference keeps the old instance.
	 */
	private AuditQSectionsPagerAdapter adapter;
	private GpsLocationProvider locationProvider;
	/**
	 * Stays null until auditLoaded copies it from the bundle; loadFragment returns early while it
	 * is null.
	 */
	private Audit audit;
	private ViewHolder viewHolder;
	/**
	 * Target question picked in a mandatory-fields dialog; onPageSelected scrolls to it once the
	 * pager reaches its section and then clears it.
	 */
	private AuditQuestion mNotAnsweredMandatoryQuestion;
	private ProgressDialog progressDialog;
	private QuesListSpinnerAdapter spinnerAdapter;
	/**
	 * Questions of the current section for single-question mode, refreshed by updateQuesList.
	 */
	private List<AuditQuestion> questionList;
	private Activity activity;
	/**
	 * Captions for the copy popup and the sub-section confirmation; checkCopyButton sets them from
	 * the selected section.
	 */
	private String copySectionTerminology = "";
	private String copySubSectionTerminology = "";

	public PerformAuditFragment() {
		Timber.d("PerformAuditFragment: created new fragment");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must be an Activity; any other context makes this cast throw.
		activity = (Activity) context;
	}

	/**
	 * Does nothing for a null audit. Only the audit id goes into the arguments, so the new
	 * fragment reloads the audit by id rather than reusing this object.
	 */
	public static void replaceWithFragment(FragmentManager fragmentManager, Audit audit, @IdRes int containerViewId) {
		if (audit != null) {
			Fragment performAuditFragment = new PerformAuditFragment();
			//create bundle
			Bundle bundle = new Bundle();
			bundle.putString(AUDIT_KEY, audit.auditId);
			//add bundle to fragment
			performAuditFragment.setArguments(bundle);
			Fragments.replaceAddingToBackStack(fragmentManager, containerViewId, performAuditFragment, TAG);
			Timber.d("loading audit " + audit.auditId);
		}
	}

	@Nullable
	private AuditLoader getAuditLoader() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			return null;
		} else {
			String auditId = bundle.getString(AUDIT_KEY);
			return new AuditLoader(auditId, PerformAuditFragment.this);
		}
	}


	/**
	 * Runs on the main thread after the background load. auditLoaded must come first because it
	 * assigns audit; if the audit has no sections the delete prompt is shown and audit stays null,
	 * so nothing below runs.
	 */
	private void loadFragment(AuditLoader auditLoader) {
		auditLoaded(auditBundle);
		if (audit == null) {
			return;
		}
			
			// The workflow check runs only for an audit with an event template whose bundle asks
			// to auto-initiate the workflow. If any step lacks a responsible party, or no users
			// are available, a warning is shown; otherwise the user picker opens only while the
			// audit has no responsible party counted yet.
			if        (!Strings.isNullOrEmpty(audit.eventTemplateId) 
					&& getAuditBundle().isNeedToAutoInitiateWorkflowForAudit()) {
        		if (!AuditWorkflowService.getInstance().isStepsHaveResponsible(audit.eventTemplateId) ||
                        AuditWorkflowService.getInstance().getUsers(auditLoader.getBundle()).isEmpty()) {
                	new AlertDialogs().showWarningAlertDialog(getString(R.string.warning),
            				getString(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps), activity, null);
				}
        		else {
					if (audit != null) {
						if (auditBundle.isNeedToAutoInitiateWorkflowForAudit()
								&& AuditHelper.getInstance().countWorkflowResponsibleParty(audit) == 0) {
							getUsersList();
						}
					}
				}
    		}

		// May open a dialog that copies answers from a previous form of the same configuration;
		// see fillValuesFromPreviousForm.
		fillValuesFromPreviousForm();

		GpsLocationProvider.OnGpsLocationProviderInitListener onGpsLocationProviderInitListener
				= () -> {
				};
		// A position is taken now only if the provider reports success and already has a fix;
		// otherwise onRequestPermissionsResult may fill it after the permission prompt. The
		// provider is stopped once a fix is read.
		this.locationProvider = new GpsLocationProvider(requireActivity(),
				onGpsLocationProviderInitListener);
		if (locationProvider != null) {

			if (this.locationProvider.isSuccess()) {
				if (locationProvider.getLocation() != null) {
					this.locationProvider.stop();
					Location loc = this.locationProvider.getLocation();
					// With the Lambert setting the converted values go into both
					// latitude/longitude and x/y; altitude and z always take the raw GPS altitude,
					// and showOnMap is set only when a position was stored.
					if (ApplicationSettings.getInstance(requireActivity()).isUseLambertCoordinates()) {
						Location locationLambert = GpsToLambertConverter.ConverterToLambert(loc);
						audit.latitude = locationLambert.getLatitude();
						audit.longitude = locationLambert.getLongitude();
						audit.x = locationLambert.getLatitude();
						audit.y = locationLambert.getLongitude();
					} else {
						audit.latitude = loc.getLatitude();
						audit.longitude = loc.getLongitude();
						audit.x = loc.getLatitude();
						audit.y = loc.getLongitude();
					}
					audit.altitude = loc.getAltitude();
					audit.z = loc.getAltitude();
					audit.showOnMap = true;
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the three GPS request codes reach the provider, and only while one exists; every
		// other result goes to the superclass. After the provider handles the result, the position
		// is stored exactly as in loadFragment.
		if (this.locationProvider != null) {
			// location permission request codes
			if (requestCode == RequestCodes.GPS_GET_LAST_KNOWN_LOCATION
					|| requestCode == RequestCodes.GPS_REMOVE_UPDATES
					|| requestCode == RequestCodes.GPS_REQUEST_LOCATION_UPDATES) {
				this.locationProvider.onRequestPermissionResult(requestCode, permissions, grantResults);
				if (this.locationProvider.isSuccess()) {
					if (locationProvider.getLocation() != null) {
						this.locationProvider.stop();
						Location loc = this.locationProvider.getLocation();
						if (ApplicationSettings.getInstance(requireActivity()).isUseLambertCoordinates()) {
							Location locationLambert = GpsToLambertConverter.ConverterToLambert(loc);
							audit.latitude = locationLambert.getLatitude();
							audit.longitude = locationLambert.getLongitude();
							audit.x = locationLambert.getLatitude();
							audit.y = locationLambert.getLongitude();
						} else {
							audit.latitude = loc.getLatitude();
							audit.longitude = loc.getLongitude();
							audit.x = loc.getLatitude();
							audit.y = loc.getLongitude();
						}
						audit.altitude = loc.getAltitude();
						audit.z = loc.getAltitude();
						audit.showOnMap = true;
					}
				}
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Shows no picker when the user list is null or empty. A row id of -1 is ignored; any other
	 * pick is stored and saved at once through setWorkflowActionResponsibleParty.
	 */
	private void getUsersList() {
		List<User> list = AuditWorkflowService.getInstance().getUsers(auditBundle);
		if (list != null && list.size() > 0) {
			UsersAdapter adapter = new UsersAdapter(getContext(), list);
			FilterDialog.show((FragmentActivity) getContext(), adapter,
					(parent, view, position, id) -> {
						if (id != -1) {
							User user = (User) adapter.getItem(position);
							setWorkflowActionResponsibleParty(user);
						}
					});
		}
	}

	/**
	 * Writes the picked user's id into the audit and persists the audit straight away, independent
	 * of the section structure save.
	 */
	private void setWorkflowActionResponsibleParty(User user) {
		audit.workflowActionResponsibleParty = user.userId;
		AuditHelper.getInstance().createOrUpdate(audit);
	}

	/**
	 * Runs only when the bundle asks for a value copy. Online with a previous audit id and answers
	 * already stored locally, or offline regardless of id, it offers the database copy; online
	 * with an id but no local answers, it offers the server copy; online without an id it does
	 * nothing.
	 */
	private void fillValuesFromPreviousForm() {

		if (auditBundle.isNeedToCopyValue()) {
			if (InternetConnection.checkConnection(activity)) {
				String auditId = auditBundle.getAuditIdForSameFormConfig();

				if (auditId != null) {
					boolean isAnswerExists = auditBundle.isAnswerForPreviousFormExists(auditId);
					if (isAnswerExists) {
						alertForCallDbForPrevious();
					} else {
						new AlertDialogs().openAlertDialog(getString(R.string.warning),
								getString(R.string.previousFormMessageOnline),
								activity,
								(dialog, which) -> {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										callApiForPreviousFormValues();
									}
								});
					}
				}
			} else {
				alertForCallDbForPrevious();
			}
		}
	}

	/**
	 * Confirming starts callDbForPreviousFormValues; any other button leaves the answers
	 * unchanged.
	 */
	private void alertForCallDbForPrevious() {
		new AlertDialogs()
				.openAlertDialog(getString(R.string.warning),
						getString(R.string.previousFormMessageOffline),
						activity,
						(dialog, which) -> {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								callDbForPreviousFormValues();
							}
						});
	}

	/**
	 * MyTask receives the adapter current at this moment, so a later copySection replacing the
	 * adapter does not change which adapter it refreshes.
	 */
	private void callDbForPreviousFormValues() {
		new MyTask(activity, auditBundle, adapter).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The holder and its listeners are built once and reused when the view is recreated; the
		// load chain is started only on that first creation.
		if (viewHolder == null) {

			viewHolder = new ViewHolder(inflater, container);
			viewHolder.back.setOnClickListener(new NavigationListener(false, PerformAuditFragment.this));

			viewHolder.next.setOnClickListener(new NavigationListener(true, PerformAuditFragment.this));

			viewHolder.copy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					copySection();
				}
			});
			InitiateLoadData initiateLoadData = new InitiateLoadData();
			initiateLoadData.execute();
		}

		return viewHolder.root;
	}

	/**
	 * Shows a non-cancelable dialog only if none is open; stopProgressDialog dismisses and nulls
	 * it so the next call builds a fresh one.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getString(R.string.message_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Single-question mode applies when showMultipleQuestions is false. The spinner lists the
	 * current section's questions, back starts disabled, and next is enabled when there is more
	 * than one section or at least one question.
	 */
	private void initQuesNavControl() {

		if (audit.showMultipleQuestions) {
			viewHolder.quesNavView.setVisibility(View.GONE);
		} else {
			viewHolder.quesNavView.setVisibility(View.VISIBLE);
			viewHolder.quesBack.setOnClickListener(new QuesNavigationListener(false, PerformAuditFragment.this));

			viewHolder.quesNext.setOnClickListener(new QuesNavigationListener(true, PerformAuditFragment.this));
			viewHolder.quesBack.setEnabled(false);

			questionList = getCurrentSecQuesList();
			spinnerAdapter = new QuesListSpinnerAdapter(requireContext(), questionList, 0);
			viewHolder.queSpinner.setAdapter(spinnerAdapter);

			viewHolder.queSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					spinnerAdapter.updateSelectedItem(position);
					spinnerAdapter.notifyDataSetChanged();

					updateDisplayedQuestion(position);
					checkQuesNextPrevVisibility();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			if (adapter.getCount() > 1 || questionList.size() > 0)
				viewHolder.quesNext.setEnabled(true);

		}
	}

	/**
	 * Uses the pager's current page to pick the section and asks the bundle for its questions.
	 */
	private List<AuditQuestion> getCurrentSecQuesList() {
		int secNumber = viewHolder.sectionsViewPager.getCurrentItem();
		AuditQSection section = adapter.getAuditQSection(secNumber);
		List<AuditQuestion> list = auditBundle.getQuestions(section);
		return list;
	}

	/**
	 * No-op until initQuesNavControl has created the spinner adapter, which happens only in
	 * single-question mode. setSelection may fire onItemSelected, which redraws the same question.
	 */
	private void updateQuesList(int selectedPos) {
		if (spinnerAdapter != null) {
			questionList = getCurrentSecQuesList();
			spinnerAdapter.updateList(questionList, selectedPos);
			spinnerAdapter.notifyDataSetChanged();
			viewHolder.queSpinner.setSelection(selectedPos);
		}
	}

	/**
	 * getItem can return null for the page; the cast assumes every page is a SectionFragment.
	 */
	private void updateDisplayedQuestion(int pos) {
		int secNumber = viewHolder.sectionsViewPager.getCurrentItem();
		if (adapter.getItem(secNumber) == null) {
			return;
		} else {
			((SectionFragment) adapter.getItem(secNumber)).showSingleQues(pos);
		}
	}

	/**
	 * Back is disabled only on the first question of the first section, next only on the last
	 * question of the last section. For example with 3 sections and 4 questions, section 2 with
	 * question 3 selected disables next, and section 0 with question 0 disables back.
	 */
	private void checkQuesNextPrevVisibility() {

		int secNumber = viewHolder.sectionsViewPager.getCurrentItem();
		int quesNumber = viewHolder.queSpinner.getSelectedItemPosition();

		if (secNumber == 0) {
			if (quesNumber == 0) {
				viewHolder.quesBack.setEnabled(false);
			} else {
				viewHolder.quesBack.setEnabled(true);
			}
		} else {
			viewHolder.quesBack.setEnabled(true);
		}

		if (secNumber == adapter.getCount() - 1) {
			if (quesNumber == questionList.size() - 1) {
				viewHolder.quesNext.setEnabled(false);
			} else {
				viewHolder.quesNext.setEnabled(true);
			}
		} else {
			viewHolder.quesNext.setEnabled(true);
		}

	}

	// copy section
	private void copySection() {
		AuditQSection auditQSection = adapter.getAuditQSection(viewHolder.sectionsViewPager.getCurrentItem());
		if (!Strings.isNullOrEmpty(auditQSection.auditQSectionParentId)) {
			copySection(
					getAuditBundle()
							.getAuditSection(auditQSection.auditQSectionParentId),
					viewHolder.sectionsViewPager.getCurrentItem());
		} else {
			copySection(auditQSection, viewHolder.sectionsViewPager.getCurrentItem());
		}
	}

	/**
	 * The confirmation dialog is titled with the current sub-section terminology; on confirm the
	 * current page's own section is copied.
	 */
	private void copySubSection() {
		new AlertDialogs()
				.openAlertDialog(copySubSectionTerminology, getString(R.string.confirm_copy), activity,
						(dialog, which) -> {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								copySection(
										adapter.getAuditQSection(
												viewHolder.sectionsViewPager.getCurrentItem()),
										viewHolder.sectionsViewPager.getCurrentItem());
							}
						});
	}

	/**
	 * The copy takes the next sequence number and copyChildren fills newSections with copies of
	 * its children; the copy goes first in the list so it becomes the first new page.
	 */
	private void copySection(final AuditQSection sectionToCopy, final int position) {
		AuditBundle bundle = getAuditBundle();

		AuditQSection copy = new AuditQSection();
		copy.copy(sectionToCopy);
		copy.seq += 1;

		List<AuditQSection> newSections = new ArrayList<>();
		List<AuditQSection> existingSections = bundle.getAuditSectionsList();
		AuditStructureService.getInstance().copyChildren(sectionToCopy, existingSections, newSections, copy);

		newSections.add(0, copy);

		// For a top-level section, every top-level section at or after the new number is shifted
		// by one; for example copying seq 3 gives the copy seq 4 and existing sections 4 and 5
		// become 5 and 6. The copy is not yet in the bundle, so it is not shifted itself.
		if (Strings.isNullOrEmpty(sectionToCopy.auditQSectionParentId)) {

			for (AuditQSection section : new ArrayList<>(bundle.getAuditSectionsList())) {
				if (section.seq >= copy.seq && section.auditQSectionParentId == null) {
					section.seq += 1;
				}

				adapter.notifyDataSetChanged();

				int newPosition = viewHolder.sectionsViewPager.getCurrentItem() + newSections.size() + 1;
				viewHolder.sectionsViewPager.setCurrentItem(newPosition);
			}
		} else {

			// For a sub-section only siblings under the same parent with a sequence at or after
			// the copy's are shifted.
			List<AuditQSection> listSection = new ArrayList<>(bundle.getAuditSectionsList());
			for (AuditQSection section : listSection) {
				if (section.seq >= copy.seq && section.auditQSectionParentId != null) {
					if (section.auditQSectionParentId.equals(copy.auditQSectionParentId)) {
						section.seq += 1;
					}
				}
			}
		}

		// All new sections, children included, are flagged as copies before being added to the
		// bundle.
		for (AuditQSection section : newSections) {
			section.isCopy = true;
		}

		Toast.makeText(activity, activity.getResources().getString(R.string.section_copied), Toast.LENGTH_SHORT).show();
		bundle.addCopiedSections(newSections);

		// The pager gets a new adapter over the updated bundle, then moves past the original by
		// the number of new pages; for example from page 2 with a section copied together with two
		// children (three new sections) it lands on page 5.
		adapter = new AuditQSectionsPagerAdapter(
				getChildFragmentManager(), bundle,
				viewHolder.sectionsViewPager, PerformAuditFragment.this);

		viewHolder.sectionsViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// go to copied section
		viewHolder.sectionsViewPager.setCurrentItem(position + newSections.size());

		// mark as changed
		eventBus.post(new IsAnswerValueChangedEvent(true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activities.showActionBar(activity);
	}

	/**
	 * The title is set here only once an audit has loaded; on the first resume the load usually
	 * has not finished, so auditLoaded sets the title too. requireNonNull throws if the activity
	 * has no action bar.
	 */
	@Override
	public void onResume() {

		viewHolder.sectionsViewPager.addOnPageChangeListener(this);
		if (audit != null) {
			activity.setTitle(audit.auditName);
			Objects.requireNonNull(activity.getActionBar()).setHomeAsUpIndicator(0);
		}
		super.onResume();

	}

	/**
	 * Shows the loaded sections in the pager, or offers to delete an audit
	 * that has no sections.
	 */
	private void auditLoaded(AuditBundle bundle) {
		

		// With no pages the user is offered to delete the audit's structure and leave the screen;
		// audit is not assigned in this branch.
		if (adapter.getCount() == 0) {
			final Audit audit = bundle.getAudit();
			new AlertDialogs().showWarningAlertDialog(getString(R.string.popupHeaderAudit),
					getString(R.string.popupDetailsAudit), activity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								AuditStructureService.getInstance().deleteStructure(audit);
								activity.onBackPressed();
							}
						}
					});
		} else {
			viewHolder.sectionsViewPager.setAdapter(adapter);

			viewHolder.qSectionName.setText(adapter.getPageTitle(0));
			viewHolder.sectionsViewPager.setCurrentItem(0);

			if (adapter.getCount() > 1)
				viewHolder.next.setEnabled(true);
			viewHolder.progressBar.setVisibility(View.GONE);

			// initially check copy button according to selected section - first
			// section
			AuditQSection auditQSection =
					bundle.getAuditSectionsInOrder().get(
							adapter.getAuditQSection(viewHolder.sectionsViewPager
									.getCurrentItem()).getPositionInBundle());
			if (Objects.requireNonNull(auditQSection).isCopyAllowed) {
				viewHolder.copy.setVisibility(View.VISIBLE);
			} else {
				viewHolder.copy.setVisibility(View.INVISIBLE);
			}

			// A callback registered before the load finished is run now, once, and then dropped.
			if (editedOutsideView != null) {
				editedOutsideView.onEditedOutside();
				editedOutsideView = null;

			}

			// From here on the fragment's audit field refers to the bundle's audit, which the rest
			// of loadFragment edits.
			if (bundle.getAudit() != null) {
				audit = bundle.getAudit();
				activity.setTitle(audit.auditName);
				Objects.requireNonNull(activity.getActionBar()).setHomeAsUpIndicator(0);
			}

			// The options menu is enabled only after a load that found sections, so the menu
			// callbacks can read the bundle's audit.
			setHasOptionsMenu(true);
		}

	}

	// service call
	private void callApiForPreviousFormValues() {
		if (InternetConnection.checkConnection(activity)) {
			LoadingProgressDialog.getInstance().showLoading(activity, getString(R.string.message_loading));
			LastCompletedAuditRequest.getInstance()
					.getLastCompletedAudit(new LastCompletedAuditRequest.OnLastCompletedAuditResponseListener() {

						@Override
						public void onSuccessResponse(boolean isSuccess) {
							
							activity.runOnUiThread(() -> {
								auditBundle.loadAudit();
								auditBundle.loadSections();
								auditBundle.loadWorkflowData();
								adapter.refreshAdapter(auditBundle);
								LoadingProgressDialog.getInstance().stopLoading();

							});
						}

						@Override
						public void onFailedResponse(IOException exception) {
							
							LoadingProgressDialog.getInstance().stopLoading();
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									callDbForPreviousFormValues();

								}
							});
						}
					}, prepareLastCompletedAuditParams(), audit.auditId);
		} else {
			new AlertDialogs().showNoInternetDialog(activity);
		}
	}

	/**
	 * The group id is set only when the audit has one; auditee id and template id are always sent.
	 */
	private AuditLastCompletedParameters prepareLastCompletedAuditParams() {
		AuditLastCompletedParameters parameters = new AuditLastCompletedParameters();

		if (audit.groupId != null) {
			parameters.setGroupId(audit.groupId);
		}
			parameters.setAuditeeId(audit.auditeeId);

		parameters.setqTemplateId(audit.qTemplateId);

		return parameters;
	}

	/**
	 * Complete and save are disabled once the bundle's audit is completed.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.perform_audit_menu, menu);
		Activities.setMenuItemEnabled(menu, R.id.complete, !getAuditBundle().getAudit().isCompleted());
		Activities.setMenuItemEnabled(menu, R.id.save, !getAuditBundle().getAudit().isCompleted());

	}

	/**
	 * The complete item is shown only when the logged-in user holds the "AllowCompleteAudit"
	 * permission; the menu is kept in the holder.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem completeMenuItem = menu.findItem(R.id.complete);
		if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCompleteAudit")) {
			completeMenuItem.setVisible(true);
		} else {
			completeMenuItem.setVisible(false);
		}
		viewHolder.menu = menu;
		viewHolder.menu.setGroupVisible(0, true);
	}

	/**
	 * Save writes the whole section structure and shows a toast; complete runs without advanced
	 * settings; info hides the keyboard before opening the sections popup.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			saveAuditStructure();
			Toast.makeText(getContext(), activity.getResources().getString(R.string.event_saved), Toast.LENGTH_LONG)
					.show();
			return true;
		case R.id.complete:
			completeAudit(null);
			return true;
		case R.id.info:
			hideKeyboard(requireActivity());
			showInfo();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPause() {
		Timber.i(DEBUG_TAG, "PerformAuditFragment: onPause()");
		super.onPause();
		// Removing the page listener here pairs with adding it in onResume, so it is never
		// registered twice.
		viewHolder.sectionsViewPager.removeOnPageChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PAGE, viewHolder.sectionsViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Updates the section caption, copy button and section arrows for the new page. A pending
	 * mandatory question is scrolled to only after the pager has reached a page, then cleared so
	 * later page changes do not scroll again.
	 */
	@Override
	public void onPageSelected(int position) {
		viewHolder.qSectionName.setText(adapter.getPageTitle(position));
		checkCopyButton(adapter.getAuditQSection(position));
		checkNextPrevButtons(position);

		if (mNotAnsweredMandatoryQuestion != null) {
			adapter.scrollToMandatoryQuestionNotAnswered((int) mNotAnsweredMandatoryQuestion.questionId);
			mNotAnsweredMandatoryQuestion = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The copy button is visible when either kind of copy is allowed and hidden otherwise; hiding
	 * it leaves the old click listener in place.
	 */
	private void checkCopyButton(AuditQSection auditQSection) {

		if (auditQSection.isCopyAllowed) {
			copySectionTerminology = auditQSection.copySectionTerminology;
			viewHolder.copy.setVisibility(View.VISIBLE);
		}

		else if (auditQSection.isCopySubSectionAllowed) {
			viewHolder.copy.setVisibility(View.VISIBLE);
			copySubSectionTerminology = auditQSection.copySubSectionTerminology;

		}

		else {
			viewHolder.copy.setVisibility(View.INVISIBLE);
		}
		// With both kinds allowed, the button reads the common copy caption and opens a popup
		// whose two entries take their titles from the stored terminology fields.
		if (auditQSection.isCopyAllowed && auditQSection.isCopySubSectionAllowed) {
			viewHolder.copy.setText(R.string.commonCopy);
			viewHolder.copy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(activity, viewHolder.copy);
					popup.getMenuInflater().inflate(R.menu.copy_section_menu,
							popup.getMenu());
					Menu menu = popup.getMenu();
					MenuItem copySection = menu.findItem(R.id.copySectionAction);
					if (copySection != null) {
						copySection.setTitle(copySectionTerminology);
					}
					MenuItem copySubSection = menu.findItem(R.id.copySubSectionAction);
					if (copySubSection != null) {
						copySubSection.setTitle(copySubSectionTerminology);
					}
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.copySectionAction:
								copySection();
								return true;
							case R.id.copySubSectionAction:
								copySubSection();
							default:
								return true;
							}
						}
					});
					popup.show();
				}
			});
		} else if (auditQSection.isCopyAllowed) {
			if (Strings.isNullOrEmpty(auditQSection.copySectionTerminology)) {
				viewHolder.copy.setText(getString(R.string.copy_section));
			} else {
				viewHolder.copy.setText(auditQSection.copySectionTerminology);
			}
			viewHolder.copy.setOnClickListener(v -> copySection());
		} else if (auditQSection.isCopySubSectionAllowed) {
			if (Strings.isNullOrEmpty(auditQSection.copySubSectionTerminology)) {
				viewHolder.copy.setText(getString(R.string.copy_sub_section));
			} else {
				viewHolder.copy.setText(auditQSection.copySubSectionTerminology);
			}
			viewHolder.copy.setOnClickListener(v -> copySubSection());
		}
	}

	/**
	 * Built once in onCreateView; menu stays null until onPrepareOptionsMenu runs.
	 */
	private class ViewHolder {
		public Menu menu;
		public final View root;
		private final LinearLayout navigation;
		private final TextView qSectionName;
		private final Button back;
		public final Button next;
		public final Button copy;
		private final AuditViewPager sectionsViewPager;
		public final ProgressBar progressBar;
		private final LinearLayout quesNavView;
		private final Button quesBack;
		private final Button quesNext;
		private final Spinner queSpinner;

		private ViewHolder(LayoutInflater inflater, ViewGroup container) {
			Timber.i("PerformAuditFragment: create ViewHolder()");
			root = inflater.inflate(R.layout.fragment_perform_audit, container, false);
			navigation = root.findViewById(R.id.navigation);
			qSectionName = root.findViewById(R.id.qSectionName);
			back = root.findViewById(R.id.back);
			next = root.findViewById(R.id.next);
			copy = root.findViewById(R.id.copy);
			sectionsViewPager = root.findViewById(R.id.sectionsViewPager);
			progressBar = root.findViewById(R.id.progressBar);
			quesNavView = root.findViewById(R.id.multipleQuesNavView);
			quesBack = root.findViewById(R.id.backQues);
			quesNext = root.findViewById(R.id.nextQues);
			queSpinner = root.findViewById(R.id.qestionSpinner);
		}
	}

	/**
	 * Moving forward needs both AuditService.canMoveToNextSection and the local mandatory check;
	 * when the service allows it but the local check fails, the missing mandatory responses are
	 * listed. Moving back has no checks.
	 */
	private class NavigationListener implements View.OnClickListener {

		private boolean forward;
		PerformAuditFragment performAuditFragment;

		private NavigationListener(boolean forward, PerformAuditFragment performAuditFragment) {
			this.performAuditFragment = performAuditFragment;
			this.forward = forward;
		}

		public void onClick(View view) {

			int currentItem = viewHolder.sectionsViewPager.getCurrentItem();
			AuditQSection section = adapter.getAuditQSection(currentItem);
			if (forward) {
				if (AuditService.canMoveToNextSection(getAuditBundle(), section,
						CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections)) {
					if (isAllowMoveToNextSection(section)) {
						viewHolder.sectionsViewPager.setCurrentItem(currentItem + 1);
					} else {
						emptyMandatoryResponseAlert(section);
					}
				}
			} else {
				viewHolder.sectionsViewPager.setCurrentItem(currentItem - 1);
			}

			// In single-question mode any section move resets the spinner to the new section's
			// first question.
			if (!(audit == null)) {
				if (!audit.showMultipleQuestions) {
					updateQuesList(0);
					updateDisplayedQuestion(0);
					checkQuesNextPrevVisibility();
				}
			}

		}

	}

	/**
	 * Steps one question at a time and crosses into the neighbouring section at either end of the
	 * list.
	 */
	private class QuesNavigationListener implements View.OnClickListener {

		private boolean forward;
		PerformAuditFragment performAuditFragment;

		private QuesNavigationListener(boolean forward, PerformAuditFragment performAuditFragment) {
			this.performAuditFragment = performAuditFragment;
			this.forward = forward;
		}

		public void onClick(View view) {
			int quesNumber = viewHolder.queSpinner.getSelectedItemPosition();
			if (forward) {
				// On the last question, forward clicks the section next button if question-next is
				// enabled; that click itself resets to question 0 of the next section.
				if (quesNumber == (questionList.size() - 1)) {
					if (viewHolder.quesNext.isEnabled()) {
						viewHolder.next.performClick();
					}
				} else {
					quesNumber = quesNumber + 1;
					updateQuesList(quesNumber);
					updateDisplayedQuestion(quesNumber);
					checkQuesNextPrevVisibility();
				}

			} else {
				int selectedQ;
				// On the first question, back clicks the section back button, which reloads
				// questionList for the new section, and then selects that section's last question;
				// with 5 questions that is index 4.
				if (quesNumber == 0) {
					viewHolder.back.performClick();
					selectedQ = questionList.size() - 1;
				} else {
					selectedQ = quesNumber - 1;
				}
				updateQuesList(selectedQ);
				updateDisplayedQuestion(selectedQ);
				checkQuesNextPrevVisibility();
			}
		}
	}

	/**
	 * For example with 4 pages, page 0 disables back and page 3 disables next; every other page
	 * enables both.
	 */
	private void checkNextPrevButtons(int position) {

		if (position == 0) {
			viewHolder.back.setEnabled(false);
		} else {
			viewHolder.back.setEnabled(true);
		}

		if (position == adapter.getCount() - 1) {
			viewHolder.next.setEnabled(false);
		} else {
			viewHolder.next.setEnabled(true);
		}
	}

	/**
	 * Completion started from a workflow answer carries that answer's advanced settings into
	 * completeAudit.
	 */
	@Subscribe
	public void onCompleteAuditResponseClicked(OnAuditCompletedEvent event) {
		completeAudit(event.getAdvancedSettings());
	}

	/**
	 * OK pops this screen and starts a quick sync in the container; cancel pops only if the
	 * event's audit is this bundle's audit.
	 */
	@Subscribe
	public void onAuditWorkflowInitiated(AuditWorkflowInitiatedEvent event) {
		final Audit auditTemp = event.getAudit();
		if (activity != null) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.performAuditScreenRequestPerformSync)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									FragmentManager fragmentManager = getParentFragmentManager();
									fragmentManager.popBackStack();
									SyncFragment.startQuickSync(fragmentManager, R.id.container);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									goBack(auditTemp);
								}
							})
					.show();
		}
	}

	@Subscribe
	public void onWorkflowChanged(WorkflowChangedEvent event) {

		final String message = getResources().getString(R.string.toastWorkflowChanged, event.eventWorkflowName);
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void onFragmentUnregistered() {
		// The pages live in the child manager, which has already destroyed them with itself when
		// this fragment is detached; a transaction on it then would throw.
		if (adapter != null && !getChildFragmentManager().isDestroyed()) {
			adapter.cleanUp();
		}
	}

	/**
	 * If the current section is no longer visible the pager steps back one page. The old index is
	 * saved around notifyDataSetChanged so the adapter can restore it, then the section fragment
	 * and arrows at that index are refreshed.
	 */
	private void onAuditSectionsChanged() {
		int lastPagerItem = viewHolder.sectionsViewPager.getCurrentItem();
		SectionFragment fragment = (SectionFragment) adapter.getItem(lastPagerItem);
		AuditQSection section = fragment.getSection();
		if (!section.isVisible(true)) {
			viewHolder.sectionsViewPager.setCurrentItem(lastPagerItem - 1);
		}
		adapter.setSavedCurrentPosition(lastPagerItem);
		adapter.notifyDataSetChanged();
		adapter.refreshCurrentSection();
		adapter.resetSavedSectionPosition();
		refreshSectionFragment(lastPagerItem);
		checkNextPrevButtons(lastPagerItem);
	}

	private void refreshSectionFragment(int lastPagerItem) {
		if (adapter.getItem(lastPagerItem) == null) {
			return;
		} else {
			((SectionFragment) adapter.getItem(lastPagerItem)).refresh();
		}
	}

	@Subscribe
	public void onAuditSectionsChanged(AuditSectionsChangedEvent event) {
		onAuditSectionsChanged();
	}

	/**
	 * Uses reference equality, so only an event carrying this bundle's own audit instance pops the
	 * screen.
	 */
	private void goBack(Audit auditTemp) {
		FragmentManager fragmentManager = getParentFragmentManager();
		if (auditTemp == getAuditBundle().getAudit() && fragmentManager != null) {
			fragmentManager.popBackStack();
		}

	}

	private void showAlertDialog(@StringRes int res) {
		if (activity != null) {
			new AlertDialog.Builder(activity).setMessage(res).setNeutralButton(android.R.string.ok, null).show();
		}
	}

	private void saveAuditStructure() {
		AuditStructureService.getInstance().saveAuditStructureToDb(getAuditBundle());
	}

	/**
	 * Nothing happens unless AuditService.canBeCompleted allows it. Every active answer in
	 * sections with visible questions is then checked against the regex in its advancedSettings
	 * JSON.
	 */
	private void completeAudit(CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings) {
		hideKeyboard(requireActivity());
		AuditBundle bundle = getAuditBundle();
		if (AuditService.canBeCompleted(bundle)) {
			CustomNameFormatter formatter = new CustomNameFormatter(getResources());

			if (activity != null) {
				String advanceSettings;
				boolean isRegEnable;
				String regExp;
				List<AuditQSection> auditQSections = bundle.getAuditSectionWithVisibleQuestionsList();
				boolean bothValid = true;
				if (auditQSections != null) {
					for (int sec = 0; sec< auditQSections.size(); sec++) {
						List<AuditQuestion> questions = bundle.getQuestions(auditQSections.get(sec));
						for(int ques = 0; ques< questions.size(); ques++){
							AuditQuestion question = questions.get(ques);
							List<AuditAnswerWrapper> answerWrappers = question.getActiveAnswers();
							for(int ans = 0; ans< answerWrappers.size(); ans++){
								advanceSettings = answerWrappers.get(ans).advancedSettings;
								if(advanceSettings!=null) {
									try {
										JSONObject jsonObject = new JSONObject(advanceSettings);
										// A missing "RegexEnabled" or "RegexPattern" key throws
										// JSONException, which is logged and that answer is
										// skipped. The trimmed pattern must match the whole value:
										// "[0-9]{4}" accepts "1234" but rejects "12345".
										isRegEnable = jsonObject.getBoolean("RegexEnabled");
										if(isRegEnable) {
											regExp = jsonObject.getString("RegexPattern");
											if (!validateRegex(answerWrappers.get(ans).getAnswerValue(), regExp.trim())) {
												// Each failing answer shows its own warning, so two
												// failures show two dialogs; any failure stops
												// completion.
												bothValid = false;
												showErrorWarning();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				if(bothValid) {
					showCompleteEventDialog(formatter, advancedSettings, this);
				}

			}

		}
	}

	private void showErrorWarning() {
		new AlertDialogs().showWarningAlertDialog(activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.valid_data)
				, activity, null);
	}

	/**
	 * Whether unanswered questions exist is computed before the dialog opens. After OK, with
	 * unanswered questions a second dialog asks whether to mark them not applicable; yes and no
	 * both go on to readyForComplete.
	 */
	private void showCompleteEventDialog(CustomNameFormatter formatter, final CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings,
										 PerformAuditFragment performAuditFragment) {
		final boolean hasUnansweredQue = AuditSectionService.hasUnansweredQuestions(auditBundle);

		new AlertDialog.Builder(activity)
				.setTitle(
						formatter.format(R.string.performAuditScreenCompletionTitle,
								CustomNames.FORM_NAME))
				.setMessage(
						formatter.formatInLowerCase(R.string.performAuditScreenCompletionMessage,
								CustomNames.FORM_NAME))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (hasUnansweredQue) {
									new AlertDialog.Builder(activity)
											.setMessage(getString(R.string.set_unanswered_to_na))
											.setPositiveButton(getString(R.string.commonYes),
													(dialog1, which1) -> {
														makeUnansweredAsNA();
														readyForComplete(advancedSettings, performAuditFragment);
													})
											.setNegativeButton(getString(R.string.no),
													(dialog1, which1) ->
															readyForComplete(advancedSettings, performAuditFragment))
											.show();

								} else {
									readyForComplete(advancedSettings, performAuditFragment);
								}
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Runs after any not-applicable marking, so those answers count toward the mandatory check.
	 * Failing it opens the mandatory-fields dialog instead of completing.
	 */
	private void readyForComplete(CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings,
								  PerformAuditFragment performAuditFragment) {
		if (AuditSectionService.isAllMandatoryFieldsFilled(auditBundle)) {
			AuditService.completeAudit(auditBundle);
			// Status and sub-status are applied only when present, and modifiedDateTime is set
			// only when at least one of them is; both share one timestamp.
			if (advancedSettings != null) {
				Date date = new Date();
				if (advancedSettings.SpecificAuditStatusID != null) {
					auditBundle.getAudit().specificStatusID = advancedSettings.SpecificAuditStatusID;

					auditBundle.getAudit().modifiedDateTime = date;
				}
				if (advancedSettings.SubStatusCode != null) {
					auditBundle.getAudit().auditSubStatus = advancedSettings.SubStatusCode;
					auditBundle.getAudit().modifiedDateTime = date;
				}
			}
			// The OK button of onAuditCompleted writes the event's audit with AuditHelper.update.
			CmoApplication.getInstance().getEventBus().post(new AuditCompletedEvent(auditBundle.getAudit()));
		} else {
			MandatoryFieldsDialog.show(performAuditFragment);
		}
	}

	/**
	 * Goes through active questions of active sections and touches only unanswered ones.
	 */
	private void makeUnansweredAsNA() {
		List<AuditQSection> auditQSections = Lists
				.newArrayList(Iterables.filter(auditBundle.getAuditSectionsList(),
						auditBundle.ACTIVE_SECTION));

		for (AuditQSection section : auditQSections) {
			List<AuditQuestion> questions = Lists
					.newArrayList(Iterables.filter(auditBundle.getQuestions(section),
							auditBundle.ACTIVE_QUESTION));
			for (AuditQuestion question : questions) {

				if (!question.isAnswered) {
					// Only the first not-applicable control is set to "Checked", as the existing
					// comment says.
					List<AuditAnswerWrapper> answerWrappers = question.getAllNotApplicableControls();
					// only the first not-applicable control gets checked
					for (AuditAnswerWrapper answerWrapper : answerWrappers) {
						answerWrapper.setAnswerValue("Checked");
						break;
					}

					// A question with a not-applicable control, or one that may be not applicable,
					// becomes answered as not applicable; its auto-raised items are refreshed per
					// control and then all its answers are reset. Any other question is explicitly
					// left unanswered.
					if (!answerWrappers.isEmpty() || question.mayBeNotApplicable) {

						question.isNotApplicable = true;
						question.isAnswered = true;

						for (AuditAnswerWrapper answerWrapper : answerWrappers) {
							refreshDefaultNCActionsForAnswer(answerWrapper);
							refreshAutoRaisedNCActionsForQuestion(answerWrapper.getQuestion());
						}

						question.resetAllAnswers();
					} else {
						question.isNotApplicable = false;
						question.isAnswered = false;
					}
				}
			}
		}
	}

	/**
	 * A null id list is first turned into an empty string on the audit. The membership tests are
	 * substring searches on the whole list.
	 */
	private void refreshDefaultNCActionsForAnswer(AuditAnswerWrapper answerWrapper) {
		String auditAutoRaisedIDs = auditBundle.getAudit().autoRaisedIDs;
		if (auditAutoRaisedIDs == null) {
			auditAutoRaisedIDs = "";
			auditBundle.getAudit().autoRaisedIDs = "";
		}

		if (auditAutoRaisedIDs.contains(answerWrapper.auditAnswerId)
				&& !auditAutoRaisedIDs.contains(answerWrapper.auditQuestionId)
				&& !answerWrapper.getAnswerValue().isEmpty()) {

			if (!answerWrapper.getAnswerValue().isEmpty()
					&& !auditAutoRaisedIDs.contains(answerWrapper.auditAnswerId)) {
				addDefaultAutoRaiseForAnswer(answerWrapper);
			}

		} else {
			// The add check in this branch uses the list captured on entry, before
			// removeDefaultAutoRaiseForAnswer edits the audit's list; only a non-compliant answer
			// with a value gets a default raise.
			removeDefaultAutoRaiseForAnswer(answerWrapper);

			if (!answerWrapper.getAnswerValue().isEmpty()
					&& !auditAutoRaisedIDs.contains(answerWrapper.auditAnswerId)) {
				if (answerWrapper.isNonCompliance) {
					addDefaultAutoRaiseForAnswer(answerWrapper);
				}
			}
		}
	}

	/**
	 * The answer id is recorded only when the action or the finding service reports it added
	 * something.
	 */
	private void addDefaultAutoRaiseForAnswer(AuditAnswerWrapper answerWrapper) {
		boolean hasAdded = ActionService.addDefaultAutoRaiseForAnswer(answerWrapper);
		boolean hasAddedFinding = FindingService.addDefaultAutoRaiseForAnswer(answerWrapper);
		if (hasAdded || hasAddedFinding) {
			addIdToAutoRaise(answerWrapper.auditAnswerId);
		}
	}

	/**
	 * For example an empty list plus "a1" gives "a1", and adding "b2" then gives "a1, b2".
	 */
	private void addIdToAutoRaise(String id) {
		if (Strings.isNullOrEmpty(auditBundle.getAudit().autoRaisedIDs)) {
			auditBundle.getAudit().autoRaisedIDs = id;
		} else {
			auditBundle.getAudit().autoRaisedIDs += ", " + id;
		}
	}

	/**
	 * Services are asked to remove in every case; the id list is edited only when it is not null
	 * or empty.
	 */
	private void removeDefaultAutoRaiseForAnswer(AuditAnswerWrapper answerWrapper) {
		ActionService.removeDefaultAutoRaisedActionsForAnswer(answerWrapper);
		FindingService.removeDefaultAutoRaisedFindingsForAnswer(answerWrapper);
		if (!(Strings.isNullOrEmpty(auditBundle.getAudit().autoRaisedIDs))) {
			removeRaisedIds(answerWrapper.auditAnswerId);
		}
	}

	/**
	 * Drops every entry exactly equal to the id and rejoins the rest with a comma and space; for
	 * example "a1, b2, a1" without "a1" becomes "b2".
	 */
	private void removeRaisedIds(String idToRemove) {
		String[] ids = auditBundle.getAudit().autoRaisedIDs.split(", ");
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (!id.equals(idToRemove)) {
				if (sb.toString().isEmpty()) {
					sb.append(id);
				} else {
					sb.append(", ").append(id);
				}
			}
		}
		auditBundle.getAudit().autoRaisedIDs = sb.toString();
	}

	/**
	 * A question not yet listed gets question-level raises if any active answer is non-compliant
	 * or has a value. A listed question loses them under the same condition, but only when the
	 * company deletes non-compliances on a changed response. Each call adds or removes at most
	 * once.
	 */
	private void refreshAutoRaisedNCActionsForQuestion(AuditQuestion question) {
		String auditAutoRaisedIDs = auditBundle.getAudit().autoRaisedIDs;
		if (auditAutoRaisedIDs == null) {
			auditAutoRaisedIDs = "";
			auditBundle.getAudit().autoRaisedIDs = "";
		}

		if (!(auditAutoRaisedIDs.contains(question.auditQuestionId))) {
			for (AuditAnswerWrapper answerWrapper : question.getActiveAnswers()) {
				if (answerWrapper.isNonCompliance || !answerWrapper.getAnswerValue().isEmpty()) {
					addAutoRaise(question);
					return;
				}
			}
		} else if (CmoApplication.getInstance().getCompany().isDeleteNCOnChangeResponse) {
			for (AuditAnswerWrapper answerWrapper : question.getActiveAnswers()) {
				if (answerWrapper.isNonCompliance || !answerWrapper.getAnswerValue().isEmpty()) {
					removeAutoRaise(question);
					return;
				}
			}
		}
	}

	/**
	 * The question id is recorded only when either service reports an addition.
	 */
	private void addAutoRaise(AuditQuestion question) {
		boolean hasAdded = ActionService.addAutoRaisedActionsForQuestion(question);
		boolean hasAddedFinding = FindingService.addAutoRaisedFindingForQuestion(question);
		if (hasAdded || hasAddedFinding) {
			addIdToAutoRaise(question.auditQuestionId);
		}
	}

	private void removeAutoRaise(AuditQuestion question) {
		ActionService.removeAutoRaisedActionsForQuestion(question);
		FindingService.removeAutoRaisedFindingsForQuestion(question);
		if (!Strings.isNullOrEmpty(auditBundle.getAudit().autoRaisedIDs)) {
			removeRaisedIds(question.auditQuestionId);
		}
	}

	/**
	 * String.matches needs a full-string match; an invalid pattern or a null value throws, which
	 * is caught and counts as no match.
	 */
	private boolean validateRegex(String value, String pattern) {
		boolean matches;

		try {
			matches = value.matches(pattern);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (matches) {
			return true;
		} else {
			return false;
		}
	}

	private void showInfo() {

		new SectionsListPopup(activity, getAuditBundle(), sectionsChangedListener, this::jumpToSection)
				.showAtCenter(viewHolder.root);
	}

	/**
	 * The company setting to navigate through mandatory sections bypasses the check entirely.
	 * Otherwise every active question of the section must have its mandatory answers filled.
	 */
	private boolean isAllowMoveToNextSection(AuditQSection sectionCard) {
		if (CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections) {
			return true;
		}

		View decorView = activity.getWindow().getDecorView();
		decorView.clearFocus();

		final AuditBundle bundle = getAuditBundle();

		final List<AuditQuestion> questionCards = Lists
				.newArrayList(Iterables.filter(bundle.getQuestions(sectionCard),
						bundle.ACTIVE_QUESTION));

		for (AuditQuestion questionCard : questionCards) {
			if (!questionCard.isMandatoryAnswersFilled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves the bundle carried by the event, which need not be this fragment's bundle.
	 */
	@Subscribe
	public void saveAuditListener(SaveAuditEvent value) {
		AuditStructureService.getInstance().saveAuditStructureToDb(value.getValue());
	}

	@Subscribe
	public void reverseAttachmentChangesListener(ReverseAttachmentChangesEvent value) {
		AuditStructureService.getInstance().reverseAttachmentsChanges(getAuditBundle());
	}

	/**
	 * Moves to the first section from the current page onward with missing mandatory input, or
	 * stays put when none is found.
	 */
	@Subscribe
	public void goToFirstUnfilledMandotorySection(GoToFirstUnfilledMandatorySection value) {
		int position = getUnfilledMandatorySectionNumber();
		viewHolder.sectionsViewPager.setCurrentItem(position);
	}

	/**
	 * Reloads audit, sections and workflow data from storage; the current page is saved so the
	 * refreshed adapter can return to it.
	 */
	@Subscribe
	public void refreshAuditListener(RefreshPageAfterApiCallEvent value) {
		auditBundle.loadAudit();
		auditBundle.loadSections();
		auditBundle.loadWorkflowData();

		int currentPageNo = viewHolder.sectionsViewPager.getCurrentItem();
		adapter.setSavedCurrentPosition(currentPageNo);

		adapter.refreshAdapter(auditBundle);
	}

	/**
	 * The caller's callback runs only after the structure has been written.
	 */
	@Subscribe
	public void onAuditAnswerSaveListener(SaveAuditAnswerEvent value) {
		saveAuditStructure();
		value.auditDataSavedCallBack();
	}

	/**
	 * The target must be a key in the ordered section map and differ from the current page. Closed
	 * or completed audits jump directly. Otherwise each section from the current page up to, but
	 * not including, the target must pass the mandatory check; from page 1 to 4, pages 1, 2 and 3
	 * are checked. A backward target checks nothing.
	 */
	public void jumpToSection(int targetSectionNumber, PopupWindow.OnDismissListener wrappedListener) {
		AuditBundle bundle = getAuditBundle();
		int sectionNumber = viewHolder.sectionsViewPager.getCurrentItem();

		if (bundle.getAuditSectionsInOrder().containsKey(targetSectionNumber)
				&& targetSectionNumber != sectionNumber) {
			if (bundle.getAudit().isClosed || bundle.getAudit().isCompleted()) {
				viewHolder.sectionsViewPager.setCurrentItem(targetSectionNumber);
			} else {
				for (int i = sectionNumber; i < targetSectionNumber; i++) {
					AuditQSection section = adapter.getAuditQSection(i);
					if (!isAllowMoveToNextSection(section)) {
						MandatoryFieldsDialog.show(this, wrappedListener);
						return;
					}
				}
				viewHolder.sectionsViewPager.setCurrentItem(targetSectionNumber);
			}
		}

	}

	/**
	 * Kept until auditLoaded runs it once.
	 */
	public void setEditedOutsideView(AnswerView.EditedOutsideView editedOutsideView) {
		this.editedOutsideView = editedOutsideView;
	}

	/**
	 * Null when no fragment with the bundle's tag is in the child fragment manager.
	 */
	public AuditBundle getAuditBundle() {
		return (AuditBundle) getChildFragmentManager().findFragmentByTag(AuditBundle.TAG);
	}

	/**
	 * Only sections flagged as having mandatory fields are examined; the first page with an
	 * unfilled mandatory question or an unanswered mandatory answer is returned.
	 */
	private int getUnfilledMandatorySectionNumber() {
		AuditBundle bundle = getAuditBundle();
		Map<Integer, AuditQSection> auditSectionsInOrder = bundle.getAuditSectionsInOrder();
		int sectionNumber = viewHolder.sectionsViewPager.getCurrentItem();
		for (int i = sectionNumber; i < auditSectionsInOrder.size(); i++) {

			AuditQSection auditSection = adapter.getAuditQSection(i);
			if (auditSection != null) {
					if(auditSection.getHasMandatoryFields()){
					List<AuditQuestion> mandatoryQuestions = bundle.getMandatoryQuestions(auditSection);

					for (AuditQuestion question : mandatoryQuestions) {
						if (!question.isMandatoryAnswersFilled()) {
							return i;
						}
					}
					List<AuditAnswerWrapper> mandatoryAnswers = bundle.getMandatoryAnswers(auditSection);
					for (AuditAnswerWrapper answer : mandatoryAnswers) {
						if (!answer.isAnswered()) {
							return i;
						}
					}
				}
			}
		}
		// Falls back to the current page, so the result is never before it.
		return viewHolder.sectionsViewPager.getCurrentItem();
	}

	/**
	 * When nothing has focus, a new unattached view is used for its window token.
	 */
	private static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = new View(activity);
		}
		Objects.requireNonNull(manager).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		Timber.i(DEBUG_TAG, "PerformAuditFragment: onDestroy()");
		super.onDestroy();
		FragmentManager fm = getParentFragmentManager();
		final AuditBundle bundle = getAuditBundle();
		// Only a configuration change (rotation) still finds the bundle here: it is retained for
		// the recreated screen, which is not attached to fm, and fm's state is already saved.
		if (bundle == null || requireActivity().isChangingConfigurations()) {
			return;
		}
		fm.beginTransaction().remove(bundle).commit();
	}

	@Override
	public void onDetach() {
		Timber.i(DEBUG_TAG, "PerformAuditFragment: onDetach()");
		super.onDetach();
	}

	@Override
	public void onStop() {
		Timber.i(DEBUG_TAG, "PerformAuditFragment: onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Timber.i(DEBUG_TAG, "PerformAuditFragment: onDestroyView()");
		super.onDestroyView();
	}

	/**
	 * Does no background work; it exists to hide the navigation and show the progress dialog on
	 * the main thread before the real load starts in onPostExecute.
	 */
	private class InitiateLoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.navigation.setVisibility(View.GONE);
			viewHolder.quesNavView.setVisibility(View.GONE);
			initProgressDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new LoadDataInBackGround().execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * The loader is created on the main thread in onPreExecute; doInBackground builds the bundle
	 * and adapter and saves the structure; onPostExecute finishes setup on the main thread.
	 */
	private class LoadDataInBackGround extends AsyncTask<Void, Void, Void> {

		private AuditLoader auditLoader;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			auditLoader = getAuditLoader();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (auditLoader != null) {
				auditBundle = auditLoader.getBundle();
				adapter = new AuditQSectionsPagerAdapter(
						getChildFragmentManager(), auditBundle,
						viewHolder.sectionsViewPager, PerformAuditFragment.this);

				AuditStructureService.getInstance().saveAuditStructureToDb(auditBundle);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Question controls are set up only when loadFragment has assigned audit; navigation
			// is revealed and the dialog dismissed whether or not anything loaded.
			if (auditLoader != null) {
				loadFragment(auditLoader);
				if (audit != null) {
					initQuesNavControl();
				}
			}

			viewHolder.navigation.setVisibility(View.VISIBLE);
			stopProgressDialog();

		}

	}

	/**
	 * Static so it holds no reference to the fragment; the activity is held weakly, while the
	 * bundle and adapter are held strongly.
	 */
	private static class MyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Weak reference to the hosting activity.
		 */
		private WeakReference<Activity> activity;

		private AuditBundle auditBundle;

		private AuditQSectionsPagerAdapter adapter;

		/**
		 * Stays false unless the background copy reports that previous values were saved into the
		 * answers.
		 */
		private boolean status = false;

		
		private MyTask(Activity activity, AuditBundle auditBundle, AuditQSectionsPagerAdapter adapter) {
			this.activity = new WeakReference<>(activity);
			this.auditBundle = auditBundle;
			this.adapter = adapter;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingProgressDialog.getInstance().showLoading(activity.get(), activity.get().getString(R.string.message_loading));

		}

		@Override
		protected Void doInBackground(Void... params) {
			status = auditBundle.isPreviousFormValuesSavedToAuditAnswers();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			LoadingProgressDialog.getInstance().stopLoading();
			// On success the captured adapter is refreshed; otherwise a confirmation dialog shows
			// the previous-form error.
			if (status) {

				adapter.refreshAdapter(auditBundle);

			} else {
				new AlertDialogs().confirmationDialog(activity.get().getString(R.string.warning),
						activity.get().getString(R.string.previousFormErrorMessage), activity.get());
			}
		}

	}

	/**
	 * Questions of the section are sorted by sequence, their answers are gathered through the
	 * section's bundle, and only unanswered mandatory responses are listed by answer text. Picking
	 * a row targets that answer's question; the positive button targets the first row.
	 */
	private void emptyMandatoryResponseAlert(AuditQSection auditQSection) {
		Collection<AuditAnswerWrapper> answers = new ArrayList<>();
		List<AuditQuestion> questions = auditBundle.getQuestions(auditQSection);
		Collections.sort(questions, (o1, o2) -> (int) (o1.seq - o2.seq));
		for (AuditQuestion aq : questions) {
			answers.addAll(auditQSection.getBundle().getAnswers(aq));
		}
		Collection<AuditAnswerWrapper> answerWrappers = Collections2
				.filter(answers, AuditService.NOT_ANSWERED_MANDATORY_RESPONSE);
		List<AuditAnswerWrapper> answerWrapperList = new ArrayList<>(answerWrappers);

		CharSequence[] questionText = new CharSequence[answerWrapperList.size()];
		for (int i = 0; i < answerWrapperList.size(); i++) {
			questionText[i] = answerWrapperList.get(i).answerText;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.performAuditScreenMandatoryQuestions));
		builder.setItems(questionText, (dialog, which) -> {
			mNotAnsweredMandatoryQuestion = answerWrapperList.get(which).getQuestion();
			navigateToQuestion();
		});
		builder.setPositiveButton(
				getString(R.string.goToFirstQuestion),
				(dialog, which) -> {
					mNotAnsweredMandatoryQuestion = answerWrapperList.get(0).getQuestion();
					navigateToQuestion();
				});
		builder.show();
	}

	/**
	 * The event's questions are copied and sorted by sequence before listing, so row positions
	 * match the sorted list used by the click handlers.
	 */
	@Subscribe
	public void onMandatoryQuestionsNotAnswered(MandatoryQuestionsNotAnsweredEvent event) {
		List<AuditQuestion> mandatoryQuestionsList = new ArrayList<>(event.getQuestions());
		Collections.sort(mandatoryQuestionsList, (o1, o2) -> (int) (o1.seq - o2.seq));

		CharSequence[] questionText = new CharSequence[mandatoryQuestionsList.size()];
		for (int i = 0; i < mandatoryQuestionsList.size(); i++) {
			questionText[i] = mandatoryQuestionsList.get(i).questionText;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.performAuditScreenMandatoryQuestions));
		builder.setItems(questionText, (dialog, which) -> {
			mNotAnsweredMandatoryQuestion = mandatoryQuestionsList.get(which);
			navigateToQuestion();
		});
		builder.setPositiveButton(
				getString(R.string.goToFirstQuestion),
				(dialog, which) -> {
					mNotAnsweredMandatoryQuestion = mandatoryQuestionsList.get(0);
					navigateToQuestion();
				});
		builder.show();
	}

	/**
	 * The target question's section is mapped to its page. On another page, the move happens only
	 * if the current section may be left, and onPageSelected then scrolls and clears the target.
	 * On the current page it scrolls at once, and the target stays set until some page is
	 * selected.
	 */
	private void navigateToQuestion() {
		final AuditQSection currentSection =
				adapter.getAuditQSection(viewHolder.sectionsViewPager.getCurrentItem());

		int questionPageNumber = adapter.getQSectionIndex((int) mNotAnsweredMandatoryQuestion.getSection().qSectionId);

		if (questionPageNumber != viewHolder.sectionsViewPager.getCurrentItem()) {
			if (AuditService.canMoveToNextSection(getAuditBundle(), currentSection,
					CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections)) {
				viewHolder.sectionsViewPager.setCurrentItem(questionPageNumber);
			}
		} else {
			adapter.scrollToMandatoryQuestionNotAnswered((int) mNotAnsweredMandatoryQuestion.questionId);
		}
	}

	/**
	 * Answers are listed in the event's order, without sorting.
	 */
	@Subscribe
	public void onMandatoryResponsesNotAnswered(MandatoryResponsesNotAnsweredEvent event) {
		List<AuditAnswerWrapper> mandatoryAnswers = new ArrayList<>(event.getAnswers());

		CharSequence[] answerText = new CharSequence[mandatoryAnswers.size()];
		for (int i = 0; i < mandatoryAnswers.size(); i++) {
			answerText[i] = mandatoryAnswers.get(i).answerText;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.performAuditScreenMandatoryQuestions));
		builder.setItems(answerText, (dialog, which) -> {
			mNotAnsweredMandatoryQuestion = mandatoryAnswers.get(which).getQuestion();
			navigateToQuestion();
		});
		builder.setPositiveButton(
				getString(R.string.goToFirstQuestion),
				(dialog, which) -> {
					mNotAnsweredMandatoryQuestion = mandatoryAnswers.get(0).getQuestion();
					navigateToQuestion();
				});
		builder.show();
	}

	/**
	 * OK writes the event's audit, pops back to the home fragment and starts a quick sync; cancel
	 * pops only if the event's audit is this bundle's audit.
	 */
	@Subscribe
	public void onAuditCompleted(AuditCompletedEvent event) {
		final Audit auditTemp = event.getAudit();
		if (activity != null) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.performAuditScreenRequestPerformSync)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AuditHelper.getInstance().update(auditTemp);
									FragmentManager fragmentManager = getParentFragmentManager();
									HomeActivity.popBackStackToHomeFragment(fragmentManager);
									SyncFragment.startQuickSync(fragmentManager, R.id.container);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									goBack(auditTemp);
								}
							})
					.show();
		}
	}

	/**
	 * The structure is always saved first. When the audit must be completed, it is completed
	 * through the service and then either the sync prompt is shown or, if an activity is to be
	 * opened, the back stack is popped to the audits list entry and the intent started.
	 */
	@Subscribe
	public void onAuditNeedToBeClosed(AuditNeedToBeClosedEvent event) {
		final Audit auditTemp = event.getAudit();
		saveAuditStructure();
		if (event.isNeedToBeCompleted()) {
			AuditService.completeAudit(getAuditBundle());
			if (!event.needToOpenActivityAfterClose()) {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.performAuditScreenRequestPerformSync)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										FragmentManager fragmentManager = getParentFragmentManager();
										HomeActivity.popBackStackToHomeFragment(fragmentManager);
										SyncFragment.startQuickSync(fragmentManager, R.id.container);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										goBack(auditTemp);
									}
								})
						.show();
			} else {
				getParentFragmentManager().popBackStack(AuditsFragment.TAG, 0);
				activity.startActivity(event.getIntent());
			}
		} else {
			// Without completion the event's audit is persisted, the back stack is popped to the
			// audits list entry (flag 0 keeps that entry), and the intent is started only if
			// requested.
			AuditHelper.getInstance().createOrUpdate(auditTemp);
			getParentFragmentManager().popBackStack(AuditsFragment.TAG, 0);
			if (event.needToOpenActivityAfterClose()) {
				activity.startActivity(event.getIntent());
			}
		}
	}
}
