/*
 * Shows one section of an audit's questions as a page inside PerformAuditFragment, listing them
 * through an AuditQuestionAdapter in a ListView. createInstance sets the audit bundle, the section
 * and the parent screen, and stores only the section id in the arguments so a recreated page can
 * find its section again. onAttach builds the adapter and registers it on the application event
 * bus, and onDestroy unregisters it. The parent drives the page through refresh, scroll and
 * single-question calls, and each call does nothing while the adapter or list does not exist yet.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.gui.adapters.AuditQuestionAdapter;

import timber.log.Timber;

public class SectionFragment extends RegisteredFragment {

  private static final String TAG = SectionFragment.class.getSimpleName();
  private static final String KEY_SECTION_ID = "auditQSectionId";

  private AuditQSection section; // Current section
  /**
   * Scroll position applied once by the next onCreateView and then cleared; savedIndex must be set
   * whenever savedScrollY is, because it is unboxed there.
   */
  private Integer savedIndex;
  private Integer savedScrollY;

  private ListView sectionListView;

  private AuditQuestionAdapter adapter;
  private AuditBundle bundle;
  private PerformAuditFragment performAuditFragment;

  public static SectionFragment createInstance(
      AuditBundle bundle, AuditQSection auditQSection, PerformAuditFragment performFragment) {
    SectionFragment sectionFragment = new SectionFragment();
    sectionFragment.bundle = bundle;
    sectionFragment.section = auditQSection;
    sectionFragment.performAuditFragment = performFragment;
    Bundle arguments = new Bundle();
    arguments.putString(KEY_SECTION_ID, auditQSection.auditQSectionId);
    sectionFragment.setArguments(arguments);
    Timber.i("SectionFragment " + auditQSection.qSectionName + ": SectionFragment created");
    return sectionFragment;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Detaching and re-attaching forces onCreateView to run again, so the list is rebuilt whenever
    // the page becomes visible. commitAllowingStateLoss avoids an exception if this happens after
    // state has been saved. A page the pager has not added yet gets its view when it is added; its
    // attach, run later, would list it again after the pager has removed it.
    if (isVisibleToUser && isAdded()) {
      getParentFragmentManager()
          .beginTransaction()
          .detach(this)
          .attach(this)
          .commitAllowingStateLoss();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    Timber.i("SectionFragment " + section.qSectionName + ": onSaveInstanceState()");
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // Made again by the system (the activity was recreated): the page finds its audit screen, the
    // bundle that screen retains and its section from the arguments.
    if (section == null) {
      performAuditFragment = (PerformAuditFragment) requireParentFragment();
      bundle = performAuditFragment.getAuditBundle();
      section = bundle.getAuditSection(requireArguments().getString(KEY_SECTION_ID));
    }
    Timber.i("SectionFragment " + section.qSectionName + ": onAttach()");
    super.onAttach(context);
    // A new adapter is built on each attach, and registering it lets it receive events from the
    // bus; without the matching unregister in onDestroy it would stay registered.
    adapter =
        new AuditQuestionAdapter(
            (FragmentActivity) context, bundle, section, performAuditFragment, sectionListView);

    CmoApplication.getInstance().getEventBus().register(adapter);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    Timber.i("SectionFragment " + section.qSectionName + ": onCreateView()");

    // A fresh view is inflated each time, including after the detach and attach in
    // setUserVisibleHint, and it reuses the adapter made in onAttach.
    sectionListView = (ListView) inflater.inflate(R.layout.fragment_section, container, false);
    sectionListView.setAdapter(adapter);

    if (savedScrollY != null) {
      getSectionListView().setSelectionFromTop(savedIndex, savedScrollY);
      savedIndex = null;
      savedScrollY = null;
    }
    return sectionListView;
  }

  @Override
  protected String getFragmentTag() {
    // Adding the section id gives each section page its own tag.
    return TAG + section.auditQSectionId;
  }

  @Override
  public void onDestroy() {
    Timber.i("SectionFragment " + section.qSectionName + ": onDestroy()");
    if (null != adapter) {
      CmoApplication.getInstance().getEventBus().unregister(adapter);
    }
    super.onDestroy();
  }

  public ListView getSectionListView() {
    return sectionListView;
  }

  public void refreshQuestions() {
    if (null == adapter) {
      return;
    }
    adapter.notifyDataSetChanged();
  }

  public void scrollToQuestion(int questionIndex) {
    if (null == sectionListView) {
      return;
    }
    // The adapter converts the question index into a list position before the list scrolls to it.
    sectionListView.smoothScrollToPosition(adapter.getQuestionIndex(questionIndex));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public AuditQSection getSection() {
    return section;
  }

  void refresh() {
    if (null != adapter) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Narrows the adapter to the question at position, redraws and jumps to the top so that question
   * is in view.
   */
  void showSingleQues(int position) {
    if (null != adapter) {
      adapter.updateQuesList(position);
      adapter.notifyDataSetChanged();
      if (null != sectionListView) {
        sectionListView.setSelection(0);
      }
    }
  }
}
