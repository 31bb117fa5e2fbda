/*
 * Edits one remark of the kind set by the int option in the arguments: 0 for question comments,
 * which are stored as HTML, 1 for executive summaries and 2 for recommendations. onCreateView
 * reads the bundle, picks titles for the option and fills the editor. The default button loads the
 * stored defaults for the question or template, sorted by seq, into a multi-choice dialog. Checked
 * entries are appended to the editor when the dialog closes. The save menu item does not store
 * anything itself; it hands the text, wrapped as HTML for option 0, and the option to the
 * SaveRemarkListener.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.FindingRecommendation;
import com.quaritra.compliance.androidv17.database.entities.QuestionComments;
import com.quaritra.compliance.androidv17.database.helpers.FindingRecommendationHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionCommentsHelper;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemarkFragment extends RegisteredFragment {

  /**
   * Bundle keys for the remark kind (int 0, 1 or 2) and the text that starts in the editor.
   */
  public static final String REMARK_TYPE_TAG = "RemarkTypeTag";
  public static final String REMARK_TEXT_TAG = "RemarkTextTag";

  private static final String TAG = "remarkFragment";

  private View view;

  private Bundle bundle;
  private long questionId;
  private long qTemplateId;

  private Activity activity;

  private EditText editText;
  private Button defaultRemark;
  private String defaultRemarkTitle;
  private String remarkTypeTitle;
  private SaveRemarkListener saveRemarkListener;
  private String remarkText;

  /**
   * Remark kind from REMARK_TYPE_TAG; a missing key reads as 0, so the screen then treats the
   * remark as a question comment.
   */
  private int option;

  public static void replaceWithFragment(
      FragmentManager fragmentManager,
      FragmentActivity activity,
      int containerResId,
      Bundle bundle,
      SaveRemarkListener saveRemarkListener) {
    // The activity and listener are set as fields here. The bundle is also kept as the fragment
    // arguments, so a fragment recreated by the system can still read it.
    RemarkFragment fragment = new RemarkFragment();
    fragment.activity = activity;
    fragment.bundle = bundle;
    fragment.setArguments(bundle);
    fragment.saveRemarkListener = saveRemarkListener;
    Fragments.replaceAddingToBackStack(
        fragmentManager, containerResId, fragment, RemarkFragment.TAG);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept, so returning from the back stack reuses it with the user's edits
    // instead of rereading the bundle and adding listeners again.
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_remark, container, false);
      readValues();
      initValues();
      initView();
      setButtonClickListeners();
    }
    return view;
  }

  private void readValues() {

    // The fields are null when the system recreated the fragment, so the arguments and the host
    // activity are used instead.
    if (bundle == null) {
      bundle = getArguments();
    }
    if (activity == null) {
      activity = getActivity();
    }
    // Missing keys give 0 for the ids and null for the text, the Bundle defaults.
    questionId = bundle.getLong("QuestionID");
    qTemplateId = bundle.getLong("QTemplateID");
    option = bundle.getInt(REMARK_TYPE_TAG);
    remarkText = bundle.getString(REMARK_TEXT_TAG);
  }

  private void initValues() {

    remarkTypeTitle = getString(R.string.commentsScreenName);
    defaultRemarkTitle = getString(R.string.default_comments);

    // Any option other than 1 or 2 keeps the comment titles set above.
    if (option == 1) {
      remarkTypeTitle = getString(R.string.exec_summary);
      defaultRemarkTitle = getString(R.string.default_exec_summaries);
    } else if (option == 2) {
      remarkTypeTitle = getString(R.string.recommendations);
      defaultRemarkTitle = getString(R.string.default_recommendations);
    }
  }

  private void initView() {

    defaultRemark = view.findViewById(R.id.defaultRemark);
    editText = view.findViewById(R.id.remarkText);
    defaultRemark.setText(defaultRemarkTitle);

    if (!Strings.isNullOrEmpty(remarkText)) {
      // Stored comments are HTML, so "<p>a<br />b</p>" is shown as the plain text "a" newline "b".
      if (option == 0) {
        editText.setText(getStringFromHtmlText(remarkText));
      } else {
        editText.setText(remarkText);
      }
    }
  }

  /**
   * Parses the HTML, copies only its characters into a plain String so all styling spans are
   * dropped, and trims the newlines that paragraph tags add.
   */
  private String getStringFromHtmlText(String htmlValue) {
    Spanned htmlText = Html.fromHtml(htmlValue);
    char[] arry = new char[htmlText.length()];
    TextUtils.getChars(htmlText, 0, htmlText.length(), arry, 0);
    return new String(arry).trim();
  }

  /**
   * Inverse of getStringFromHtmlText: each line is HTML-escaped and lines are joined with <br />
   * in one paragraph, so "a<b" newline "c" becomes "<p>a&lt;b<br />c</p>". String.split drops
   * trailing empty strings, so trailing blank lines are not kept.
   */
  private String makeStringInHtmlFormat(String text) {

    String commentText = "";
    if (Strings.isNullOrEmpty(text)) {
      return commentText;
    }
    String splitArry[] = text.split("\n");
    StringBuilder builder = new StringBuilder();
    builder.append("<p>");
    boolean isFirst = true;
    for (String value : splitArry) {
      if (isFirst) {
        isFirst = false;
        builder.append(TextUtils.htmlEncode(value));
      } else {
        builder.append("<br />").append(TextUtils.htmlEncode(value));
      }
    }
    builder.append("</p>");
    return builder.toString();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (activity != null) {
      activity.setTitle(remarkTypeTitle);
      // Enabling the menu here makes the save item appear each time the screen resumes.
      setHasOptionsMenu(true);
      editText.requestFocus();
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // SHOW_FORCED brings up the keyboard for the focused editor without a tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.remark_menu, menu);
    MenuItem menuItem = menu.findItem(R.id.saveRemark);
    menuItem.setEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    if (menuItem.getItemId() == R.id.saveRemark) {
      // With no listener the save tap is still consumed and nothing happens.
      if (saveRemarkListener != null) {
        String value = editText.getText().toString();
        // Only question comments are converted to HTML; summaries and recommendations are passed
        // on as typed.
        if (option == 0) {
          value = makeStringInHtmlFormat(editText.getText().toString());
        }
        saveRemarkListener.onSaveRemarkClicked(value, option);
      }
      return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  private void setButtonClickListeners() {

    this.defaultRemark.setOnClickListener(
        view -> {
          List<String> list = new ArrayList<>();

          // Default comments are looked up by question id and converted from HTML. Summaries and
          // recommendations are looked up by template id, with the option passed as the kind.
          if (option == 0) {
            List<QuestionComments> comments =
                QuestionCommentsHelper.getInstance().getQuestionCommentsForId(questionId);
            // Sorted in ascending seq order so the dialog lists defaults in their defined order.
            Collections.sort(comments, (s1, s2) -> (int) (s1.seq - s2.seq));
            for (QuestionComments questionComment : comments) {
              list.add(getStringFromHtmlText(questionComment.commentText));
            }
          } else if (option == 1 || option == 2) {
            List<FindingRecommendation> findingRecommendations =
                FindingRecommendationHelper.getInstance()
                    .getFindingRecommendationForId(qTemplateId, option);
            Collections.sort(findingRecommendations, (s1, s2) -> (int) (s1.seq - s2.seq));
            for (FindingRecommendation findingRecommendation : findingRecommendations) {
              list.add(findingRecommendation.findingRecommendationText);
            }
          }
          String[] arry = new String[list.size()];
          showDialogForDefaultRemark(list.toArray(arry));
        });
  }

  private void showDialogForDefaultRemark(final String[] items) {

    final List<String> selectedItemList = new ArrayList<>();

    AlertDialog alertDialog =
        new AlertDialog.Builder(activity)
            .setTitle(defaultRemarkTitle)
            .setMultiChoiceItems(
                items,
                null,
                (dialogInterface, which, checked) -> {
                  if (checked) {
                    // The list keeps the order in which entries were checked, so appended text
                    // follows tap order rather than dialog order.
                    selectedItemList.add(items[which]);
                  } else {
                    selectedItemList.remove(items[which]);
                  }
                })
            .setNeutralButton(getString(R.string.commonOk), null)
            .create();

    // The selection is applied on any dismissal, whether by OK, back or a tap outside, so closing
    // the dialog always appends what is checked.
    alertDialog.setOnDismissListener(
        dialog -> {
          if (!selectedItemList.isEmpty()) {
            appendItem(selectedItemList);
          }
        });

    alertDialog.show();
  }

  /**
   * Appends the chosen defaults to the end of the editor text. Comments are separated by a blank
   * line and other kinds by a single newline. For example, for option 0 with existing text "x" and
   * items a and b, it appends newline newline "a" newline newline "b".
   */
  private void appendItem(List<String> list) {

    String value = editText.getText().toString();
    StringBuilder builder = new StringBuilder();
    if (!Strings.isNullOrEmpty(value)) {
      if (option == 0) {
        builder.append("\n");
      }
      builder.append("\n");
    }

    for (int i = 0; i < list.size(); i++) {
      if (i != 0) {
        if (option == 0) {
          builder.append("\n");
        }
        builder.append("\n");
      }
      builder.append(list.get(i));
    }
    editText.append(builder.toString());
  }

  @Override
  protected String getFragmentTag() {
    return TAG;
  }

  /**
   * Implemented by the host screen, which stores the text for the given remark kind.
   */
  public interface SaveRemarkListener {

    void onSaveRemarkClicked(String text, int remarkType);
  }
}
