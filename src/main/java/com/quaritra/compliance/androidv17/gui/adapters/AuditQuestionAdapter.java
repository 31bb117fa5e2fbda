/*
 * Binds the active questions of one audit section to a ListView, one row per question with its
 * text, a guidance-note button, an overflow menu and an AnswerStackView of answer widgets. The
 * rows come from the AuditBundle: the section's questions are filtered by bundle.ACTIVE_QUESTION,
 * sorted by seq and, in single-question mode, cut down to the one at jumpToQueNum. Guava EventBus
 * subscriber methods rebuild or rebind the list when question or answer active state changes, and
 * copy saved answer values into the shown questions. The overflow menu opens actions, findings,
 * controls, attachments, references and remarks. Its clear item deletes a question's actions,
 * findings, attachments, hyperlinks and references, and resets its answer widgets through the
 * stack kept per question in answerStackViews.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.AnswersActiveStateChangedEvent;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.events.QuestionsActiveStateChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.fragments.RemarkFragment;
import com.quaritra.compliance.androidv17.gui.views.AnswerStackView;
import com.quaritra.compliance.androidv17.gui.views.answers.AnswerView;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.AttachmentService;
import com.quaritra.compliance.androidv17.services.ControlService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.quaritra.compliance.androidv17.services.ReferenceService;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AuditQuestionAdapter extends BaseAdapter {
  public static final String TAG = AuditQuestionAdapter.class.getSimpleName();
  private final FragmentActivity activity;
  private final LayoutInflater inflater;
  private final AuditBundle bundle;
  /**
   * The rows shown. loadQuestions and onQuestionActiveStateChanged replace this list with a new
   * one, while updateQuesList clears and refills the same instance in place.
   */
  private List<AuditQuestion> questions;
  private final AuditQSection section;
  private final QSection qSection;
  private final String prefix;
  private PerformAuditFragment performAuditFragment;
  private ViewGroup containerViewGroup;
  /**
   * Index, in the sorted active questions, of the question shown in single-question mode. -1 means
   * no jump has been set, and getQuestionsListToShow then returns every active question even in
   * single-question mode.
   */
  private int jumpToQueNum = -1;

  /**
   * Orders questions by ascending seq. Questions with equal seq keep their bundle order, because
   * Collections.sort is stable.
   */
  private final Comparator<AuditQuestion> comparator = new Comparator<AuditQuestion>() {
    @Override
    public int compare(AuditQuestion o1, AuditQuestion o2) {
      return Double.compare(o1.seq, o2.seq);
    }
  };
  /**
   * Answer stack of each question, keyed by auditQuestionId and holding the stack built by the
   * latest getView for that question; clearQuestion reads it to reset answer widgets.
   */
  private HashMap<String, AnswerStackView> answerStackViews = new HashMap<>();
  private DocumentHelper documentHelper = DocumentHelper.getInstance();

  /**
   * The bundle must already hold the audit, this section's template section and its questions,
   * because the constructor reads them at once to build the first list.
   */
  public AuditQuestionAdapter(FragmentActivity activity, AuditBundle bundle, AuditQSection section,
                              PerformAuditFragment performAuditFragment, ListView containerView) {
    this.activity = activity;
    this.inflater = LayoutInflater.from(activity);
    this.bundle = bundle;
    this.section = section;
    // Template section, whose attachmentTerminology is passed to the attachments screen.
    qSection = bundle.getTemplateSection(section.qSectionId);
    // Position name used as the numbering prefix in every question title.
    prefix = section.getPositionName();
    this.performAuditFragment = performAuditFragment;
    this.containerViewGroup = containerView;
    // In single-question mode the list starts on the first active question; a section with no
    // active question shows none.
    if (bundle.getAudit().showMultipleQuestions) {
      loadQuestions();
    } else {
      updateQuesList(0);
    }

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new holder is built on every call, even for a recycled convertView, so the view lookups
    // and the padding run again each time.
    ViewHolder viewHolder = new ViewHolder(
        convertView == null ? inflater.inflate(R.layout.item_question, parent, false)
            : convertView);
    final AuditQuestion question = questions.get(position);
    viewHolder.questionText.setText(formatQuestionText(question));

    viewHolder.overflow.setVisibility(View.VISIBLE);
    viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPopupMenu(v, question);
      }
    });

    // The guidance icon appears only for non-empty notes; the dialog takes its title from the
    // syncScreenInfo string.
    if (!Strings.isNullOrEmpty(question.guidanceNotes)) {
      viewHolder.guidanceNoteIcon.setVisibility(View.VISIBLE);
      viewHolder.guidanceNoteIcon.setOnClickListener(v -> {
        new AlertDialogs().confirmationDialog(
            activity.getResources().getString(R.string.syncScreenInfo), question.guidanceNotes,
            activity);
      });
    } else {
      viewHolder.guidanceNoteIcon.setVisibility(View.GONE);
    }

    // Rebuilt on every bind, so the answer widgets always belong to the question at this position,
    // not to the one the recycled row showed before.
    addAnswersViews(viewHolder, question);

    return viewHolder.root;
  }

  private void addAnswersViews(ViewHolder viewHolder, AuditQuestion question) {
    AnswerStackView answerStackView;
    // When the row has more than one child, the child right after the question header is treated
    // as an earlier answer stack and removed, so a recycled row does not end up with two stacks.
    int index = viewHolder.root.indexOfChild(viewHolder.question) + 1;
    if (viewHolder.root.getChildCount() > 1) {
      viewHolder.root.removeViewAt(index);
    }
    answerStackView = new AnswerStackView(activity, question, performAuditFragment, this);

    // Overwrites any earlier stack for the same question, so clearQuestion resets the widgets of
    // the most recent bind.
    answerStackViews.put(question.auditQuestionId, answerStackView);
    viewHolder.root.addView(answerStackView.createView(bundle, question), index);
  }

  @Override
  public int getCount() {
    return questions.size();
  }

  @Override
  public Object getItem(int position) {
    return questions.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the hashCode of the auditQuestionId string, so a question keeps the same id across
    // list rebuilds, as hasStableIds declares.
    return questions.get(position).auditQuestionId.hashCode();
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    // Rows cannot be selected or clicked as list items; all interaction goes through the widgets
    // inside each row.
    return false;
  }

  /**
   * Called by a Guava EventBus once this adapter is registered on it. The list is recomputed and
   * the rows are rebound only when the new list differs element by element from the current one,
   * because a rebind recreates every answer stack.
   */
  @Subscribe
  public void onQuestionActiveStateChanged(QuestionsActiveStateChangedEvent event) {
    List<AuditQuestion> questionsListToShow = getQuestionsListToShow();
    if (!questions.equals(questionsListToShow)) {
      questions = questionsListToShow;
      notifyDataSetChanged();
    }
  }

  /**
   * Only rebinds the rows, which rebuilds each answer stack; the question list itself is kept.
   */
  @Subscribe
  public void onAnswerActiveStateChanged(AnswersActiveStateChangedEvent event) {
    notifyDataSetChanged();
  }

  private class ViewHolder {
    public final LinearLayout root;
        public final RelativeLayout question;
        public final TextView questionText;
        public final ImageButton overflow;
    private final ImageButton guidanceNoteIcon;

        ViewHolder(View view) {
            root = (LinearLayout) view;
            question = view.findViewById(R.id.question);
            guidanceNoteIcon = view.findViewById(R.id.guidanceNoteIcon);

            questionText = view.findViewById(R.id.questionText);
            overflow = view.findViewById(R.id.overflowButton);
      // Leaves 300 pixels of right padding on the question text.
      questionText.setPadding(0, 0, 300, 0);
    }
  }

  /**
   * Used in multi-question mode, where getQuestionsListToShow returns every active question of the
   * section.
   */
  private void loadQuestions() {
    questions = getQuestionsListToShow();
    notifyDataSetChanged();
  }

  /**
   * Keeps the same list instance and replaces its contents with one question, or with none when
   * the section has no active question. Otherwise this throws when jumpToQueNum is outside the
   * active list, and it does not call notifyDataSetChanged.
   */
  public void updateQuesList(int jumpToQueNum) {
    // Stored so that later event-driven rebuilds in getQuestionsListToShow pick the same question.
    this.jumpToQueNum = jumpToQueNum;
    List<AuditQuestion> sectionQuestions = bundle.getQuestions(section);
    List<AuditQuestion> activeQuestions = new ArrayList<>();
    if (sectionQuestions != null) {
      activeQuestions = Lists.newArrayList(
          Iterables.filter(sectionQuestions, bundle.ACTIVE_QUESTION));
      Collections.sort(activeQuestions, comparator);
    }
    // questions is null only on the first call, from the constructor.
    if (questions == null) {
      questions = new ArrayList<>();
    } else if (questions.size() > 0) {
      questions.clear();
    }
    if (!activeQuestions.isEmpty()) {
      questions.add(activeQuestions.get(jumpToQueNum));
    }
  }

  private List<AuditQuestion> getQuestionsListToShow() {
    List<AuditQuestion> sectionQuestions = bundle.getQuestions(section);
    List<AuditQuestion> activeQuestions = new ArrayList<>();
    if (sectionQuestions != null) {
      activeQuestions = Lists.newArrayList(
          Iterables.filter(sectionQuestions, bundle.ACTIVE_QUESTION));
      Collections.sort(activeQuestions, comparator);
    }

    List<AuditQuestion> jumpedToQuestionOnly = new ArrayList<>();

    // Example: with active questions of seq 1, 2 and 3 and jumpToQueNum 1 in single-question mode,
    // the result is a one-item list holding the seq-2 question; in multi-question mode all three
    // are returned.
    if (bundle.getAudit().showMultipleQuestions || jumpToQueNum == -1) {
      return activeQuestions;
    }

    // Single-question mode: show only the question that was jumped to
    if (!activeQuestions.isEmpty()) {
      jumpedToQuestionOnly.add(activeQuestions.get(jumpToQueNum));
    }

    return jumpedToQuestionOnly;

  }

  /**
   * As in formatAttachments and formatAction, only null falls back to the default name; an empty
   * terminology string is returned as it is.
   */
  private String formatFinding(AuditQSection section) {
    return section.findingTerminology == null ? CustomNames.FINDING.toString()
        : section.findingTerminology;
  }

  private String formatAttachments(AuditQSection section) {
    return section.attachmentTerminology == null ? activity.getResources()
        .getString(R.string.commonAttachments) : section.attachmentTerminology;
  }

  private String formatAction(AuditQSection section) {
    return section.actionTerminology == null ? CustomNames.ACTION.toString()
        : section.actionTerminology;
  }

  /**
   * The title is the section position name, a dot, the question's seq, a space, and the question
   * text as Commons.getMandatoryString returns it for isMandatory.
   */
  private String formatQuestionText(AuditQuestion question) {
    return prefix + "." + question.seq + " " + Commons.getMandatoryString(question.questionText,
        question.isMandatory);
  }

  /**
   * True when the question has documents or the section shows any of the finding, action,
   * attachment, references or control tabs; the remark tab is not part of this check. Calling it
   * loads and caches documents through isShowDocuments.
   */
  private boolean isShowOverflow(AuditQuestion question) {
    return isShowDocuments(question)
        || section.isShowFindingTab
        || section.isShowActionTab
        || section.isShowAttachmentTab
        || section.isShowReferencesTab
        || section.isShowControlTab;
  }

  /**
   * Loads the question's documents once and caches them in the bundle, so later calls and
   * getDocumentCount read the cache instead of querying again.
   */
  private boolean isShowDocuments(AuditQuestion question) {
    if (bundle.getDocuments(question) == null) {
      bundle.putDocuments(question, documentHelper.getByAuditQuestion(question));
    }

    return bundle.getDocuments(question).size() > 0;
  }

  private void showPopupMenu(View v, final AuditQuestion question) {
    PopupMenu popupMenu = new PopupMenu(activity, v);
    popupMenu.inflate(R.menu.question_menu);
    Menu menu = popupMenu.getMenu();
    // Clear is shown for every question; whether a click does anything is decided by the click
    // listener's editability check.
    menu.findItem(R.id.clear).setVisible(true);

    MenuItem action = menu.findItem(R.id.action);
    if (action != null) {
      action.setTitle(formatAction(section) + getActionCount(question));
      action.setVisible(section.isShowActionTab);
    }
    MenuItem finding = menu.findItem(R.id.finding);
    if (finding != null) {
      finding.setTitle(formatFinding(section) + getFindingCount(question));
      finding.setVisible(section.isShowFindingTab);
    }
    MenuItem control = menu.findItem(R.id.control);
    if (control != null) {
      control.setTitle((CustomNames.CONTROL.toString() + getControlCount(question)));
      control.setVisible(section.isShowControlTab);
    }
    MenuItem attach = menu.findItem(R.id.attach);
    if (attach != null) {
      attach.setTitle(formatAttachments(section) + getAttachmentCount(question));
      attach.setVisible(section.isShowAttachmentTab);
    }
    // isShowDocuments runs before the count, so the document cache is filled and getDocumentCount
    // reports the stored number.
    showMenuItem(menu, R.id.documents, isShowDocuments(question));
    menu.findItem(R.id.documents).setTitle(CustomNames.DOCUMENT.toString() + getDocumentCount(question));

    menu.findItem(R.id.referencesMenuItem)
        .setTitle((new CustomNameFormatter(activity.getResources()).formatPlural(
            R.string.performAuditScreenReferences,
            CustomNames.REFERENCE) + getReferenceCount(question)));
    // With the references tab off, the item keeps whatever visibility the menu resource gives it.
    if (section.isShowReferencesTab) {
      showMenuItem(menu, R.id.referencesMenuItem, true);
    }
    // A question that cannot be edited and has no references in the database loses the item
    // entirely; one with references keeps it so they can be viewed. The title count comes from the
    // bundle, while this check asks ReferenceHelper.
    if (!isQuestionEditable(question) &&
        ReferenceHelper.getInstance().countByAuditQuestion(question.auditQuestionId) == 0) {
      menu.removeItem(R.id.referencesMenuItem);
    }

    MenuItem remark = menu.findItem(R.id.remarkMenuItem);
    if (remark != null) {
      remark.setTitle(activity.getResources().getString(R.string.performAuditScreenRemark) +
          getRemarkCount(question));
      remark.setVisible(section.isShowRemarkTab);
    }

    popupMenu.setOnMenuItemClickListener(menuItem -> {
      // On a question that cannot be edited, every menu click except references is ignored, and
      // references opens read-only. On an editable one, IsAnswerValueChangedEvent is posted before
      // the item is handled, even when the clear dialog is later cancelled.
      if (isQuestionEditable(question)) {
        CmoApplication.getInstance().getEventBus().post(new IsAnswerValueChangedEvent(true));
        return onMenuItemClicked(menuItem, question);
      } else if (menuItem.getItemId() == R.id.referencesMenuItem) {
        return onMenuItemClicked(menuItem, question);
      } else {
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * A question is editable only while the audit is neither closed nor completed and both the
   * question and its section allow editing; any single false condition makes it read-only.
   */
  private boolean isQuestionEditable(AuditQuestion question) {
    return !bundle.getAudit().isClosed
        && !bundle.getAudit().isCompleted()
        && question.isEditable()
        && question.getSection().isEditable();
  }

  private void showMenuItem(Menu menu, int menuItemId, boolean isVisible) {
    MenuItem menuItem = menu.findItem(menuItemId);
    if (menuItem != null) {
      menuItem.setVisible(isVisible);
    }
  }

  private boolean onMenuItemClicked(MenuItem menuItem, AuditQuestion question) {
    Intent intent;
    // Returning true marks the click as consumed. The finding and documents cases reach the final
    // return true, so both are consumed even when nothing opens.
    switch (menuItem.getItemId()) {
      case R.id.action:
        ActionService.showActions(question, bundle, activity);
        return true;
      case R.id.clear:
        new AlertDialogs().showDeleteAlertDialog(activity.getString(R.string.warning),
            activity.getString(R.string.warningClearResponseData), activity,
            (dialog, which) -> {
              // Clearing happens only on the positive button; any other button leaves the question
              // untouched.
              if (which == DialogInterface.BUTTON_POSITIVE) {
                clearQuestion(question);
              }
            });
        return true;
      case R.id.attach:
        // The attachment terminology comes from the template section, not from the audit section
        // used for the menu title. The result comes back to the activity's onActivityResult under
        // ATTACHMENTS_FROM_PERFORM.
        intent = new AttachmentsActivity.Builder()
            .setEntityType(AttachmentsActivity.AttachEntityType.AUDIT)
            .setEntityID(question.auditQuestionId)
            .setAttachmentTerminology(qSection.attachmentTerminology)
            .setReadOnly(bundle.getAudit().isCompleted())
            .buildIntent(activity);
        activity.startActivityForResult(intent, RequestCodes.ATTACHMENTS_FROM_PERFORM);
        return true;
      case R.id.finding:
        // Only users allowed AllowCreateFinding can open findings; others get a long toast built
        // from the cannotCreateAction string and the finding name.
        if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
          FindingService.showFindings(question, bundle, activity);
        } else {
          Toast.makeText(activity,
                  activity.getString(R.string.cannotCreateAction, CustomNames.FINDING),
                  Toast.LENGTH_LONG)
              .show();
        }

        break;
      case R.id.remarkMenuItem:
        showRemarkOptions(question);
        return true;
      case R.id.documents:
        break;
      case R.id.referencesMenuItem:
        // Also reached for questions that cannot be edited, which then get a read-only references
        // dialog.
        ReferencesDialogFragment.Mode mode =
            isQuestionEditable(question) ? ReferencesDialogFragment.Mode.DEFAULT
                : ReferencesDialogFragment.Mode.READONLY;
        ReferencesDialogFragment.show(bundle, activity.getSupportFragmentManager(),
            question.auditQuestionId, mode);
        return true;
      case R.id.control:
        ControlService.showControls(question, bundle, activity);
        return true;
      default:
        return false;
    }
    return true;
  }

  private void showRemarkOptions(AuditQuestion question) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(
        activity.getResources().getString(R.string.performAuditScreenRemark));
    // The option order fixes the remark type: 0 is the question's comments, 1 the audit's
    // executive summary stored in auditFindings, and 2 its recommendations in
    // auditRecommendations. Options 1 and 2 appear only when both the company setting and the
    // template flag are on.
    List<String> remarkOption = new ArrayList<>();
    remarkOption.add(activity.getResources().getString(R.string.commentsScreenName));

    Audit audit = bundle.getAudit();
    QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(audit.qTemplateId);
    if (CmoApplication.getInstance().getCompany().isShowAddExecutiveSummaryRecommendations
        && qTemplate.isExecutiveSummaryRecomindationsEnabled) {
      remarkOption.add(activity.getResources().getString(R.string.exec_summary));
      remarkOption.add(activity.getResources().getString(R.string.recommendations));
    }

    // Writes the saved text into the in-memory question or audit; any other remarkType is ignored.
    RemarkFragment.SaveRemarkListener remarkFragmentListener = (String remarkText,
                                                                int remarkType) -> {
      if (remarkType == 0) {
        question.comments = remarkText;
      } else if (remarkType == 1) {
        audit.auditFindings = remarkText;
      } else if (remarkType == 2) {
        audit.auditRecommendations = remarkText;
      }
    };

    builder.setItems(remarkOption.toArray(new String[0]),
        (DialogInterface.OnClickListener) (dialogInterface, i) -> {
          // This local android.os.Bundle shadows the AuditBundle field inside the lambda. It
          // carries the ids, the current text for the chosen type and the type index to
          // RemarkFragment.
          Bundle bundle = new Bundle();
          String remarkText = question.comments;
          if (i == 1) {
            remarkText = audit.auditFindings;
          } else if (i == 2) {
            remarkText = audit.auditRecommendations;
          }
          bundle.putLong("QuestionID", question.questionId);
          bundle.putLong("QTemplateID", audit.qTemplateId);
          bundle.putString("RemarkTextTag", remarkText);
          bundle.putInt("RemarkTypeTag", i);

          RemarkFragment.replaceWithFragment(
              performAuditFragment.getParentFragmentManager(), activity, R.id.container, bundle,
              remarkFragmentListener);
        });
    builder.setNeutralButton(android.R.string.cancel, null);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * The answered and not-applicable flags are reset first, then each kind of linked record is
   * deleted through its service, and last the widgets in the question's latest answer stack are
   * reset.
   */
  private void clearQuestion(AuditQuestion question) {
    question.isAnswered = false;
    question.isNotApplicable = false;

    ActionHelper actionHelper = ActionHelper.getInstance();
    FindingHelper findingHelper = FindingHelper.getInstance();
    List<Action> actions = actionHelper.select(question);
    for (Action action : actions) {
      ActionService.deleteAction(action);
    }
    List<Finding> findingsList = findingHelper.select(question);
    for (Finding finding : findingsList) {
      FindingService.deleteFinding(finding);
    }

    AttachmentService.deleteQuestionAttachments(question);
    AttachmentService.deleteQuestionHyperlinks(question);

    ReferenceService.deleteReferences(
        bundle.getReferencesByAuditQuestionId(question.auditQuestionId, true));
    AnswerStackView answerStackView = answerStackViews.get(question.auditQuestionId);
    for (AuditAnswerWrapper answer : question.answers) {
      AnswerView answerView = answerStackView.getViews().get(answer);
      // Answers with no widget in the stack are skipped.
      if (answerView == null) {
        continue;
      }
      answerView.resetValue();
    }
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Subscribe
  public void saveAuditListener(AuditAnswer answer) {
    AuditQuestion refQuestion = null;
    for (AuditQuestion question : questions) {
      if (question.auditQuestionId.equals(answer.auditQuestionId)) {
        refQuestion = question;
      }
    }
    if (refQuestion != null) {
      for (AuditAnswerWrapper answerSetup : refQuestion.answers) {
        if (answerSetup.auditAnswerId.equals(answer.auditAnswerId)) {
          answerSetup.setAnswerValue(answer.getAnswerValue());
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Menu title suffix: 3 actions give "(3)" and zero gives an empty string, so the title shows no
   * count. The long count is narrowed to int, and the other count helpers follow the same pattern.
   */
  private String getActionCount(AuditQuestion question) {
    int count = (int) ActionHelper.getInstance().count(question);
    return count > 0 ? "(" + count + ")" : "";
  }

  private String getFindingCount(AuditQuestion question) {
    int count = (int) FindingHelper.getInstance().count(question);
    return count > 0 ? "(" + count + ")" : "";
  }

  private String getControlCount(AuditQuestion question) {
    int count = (int) ReduceRiskControlHelper.getInstance().count(question);
    return count > 0 ? "(" + count + ")" : "";
  }

  /**
   * Attachments and hyperlinks are counted together: 2 files and 1 link give "(3)".
   */
  private String getAttachmentCount(AuditQuestion question) {
    int attachmentCount = AuditAttachmentHelper.getInstance()
        .countAttachmentsOfQuestion(question);
    int hyperLinkCount = AuditHyperlinkHelper.getInstance()
        .countHyperlinkOfQuestion(question.auditQuestionId);
    int allItems = hyperLinkCount + attachmentCount;
    return allItems > 0 ? "(" + allItems + ")" : "";
  }

  private String getReferenceCount(AuditQuestion question) {
    int count = bundle.getReferencesByAuditQuestionID(question.auditQuestionId, true).size();
    return count > 0 ? "(" + count + ")" : "";
  }

  private String getDocumentCount(AuditQuestion question) {
    // Reads only the bundle cache; if isShowDocuments has not filled it, the count is 0.
    int count = bundle.getDocuments(question) != null ? bundle.getDocuments(question).size() : 0;
    return count > 0 ? "(" + count + ")" : "";
  }


  /**
   * Counts only the question's own comments, as at most one; executive summary and recommendations
   * text is not counted.
   */
  private String getRemarkCount(AuditQuestion question) {
    if (!Strings.isNullOrEmpty(question.comments)) {
      return "(" + 1 + ")";
    }
    return "";
  }

  /**
   * Linear search on questionId, not auditQuestionId. A missing id or a null list returns 0, the
   * same as a match on the first row, so callers cannot tell the two apart. In single-question
   * mode the list holds at most one question, so the result is always 0.
   */
  public int getQuestionIndex(int questionId) {
    if (questions != null) {
      for (int i = 0; i < questions.size(); i++) {
        if (questions.get(i).questionId == questionId) {
          return i;
        }
      }
    }
    return 0;
  }

}
