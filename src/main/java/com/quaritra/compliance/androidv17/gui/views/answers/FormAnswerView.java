/*
 * Implements the answer for a question that opens another form. While unanswered, a click looks up
 * the active template whose unique id is stored in answerValues. It then reads the answer's JSON
 * advanced settings into the fields below and may stop if the current audit must be completable
 * and is not. Otherwise it posts an event carrying a NewAuditActivity intent seeded with group,
 * auditee, transition code and class/category/severity entries. Once answered, the view shows a
 * disabled button, the name of the linked audit and, when guidance exists, an info icon that opens
 * it in a dialog.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.events.AuditNeedToBeClosedEvent;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.json.entities.ClassesCategoriesSeverities;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FormAnswerView extends TextAndButtonAnswerView {

    /**
     * Stays 0, which equals FormTranstionCodes.AUTO, until readSettings finds a transition code.
     */
    private int formTransitionCode;
    private boolean needToComplete;
    private AdvancedSettings advancedSettings;
    private Context context;
    private DefaultValues defaultValues;
    /**
     * Built only when the settings' DefaultValues carry a non-empty ClassCategorySeverities array;
     * otherwise it stays null and buildIntent skips it.
     */
    private List<QTemplateClassCategory> classesCategoriesFromSettings;

    public FormAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
        super(context, answer, question, auditBundle);
        this.context = context;
    }

    @Override
    protected void onButtonClicked() {

        // An answered form question does nothing on click, so a linked audit is started at most
        // once from this answer.
        if (answer.isAnswered()) return;

        // A null result means no active template matches the stored id, and the user only gets a
        // warning dialog.
        QTemplate qTemplate = QTemplateHelper.getInstance().getActiveByUniqueTemplateId(answer.answerValues);

        if (qTemplate != null) {

            // Must run before the completion check and buildIntent, both of which read the fields
            // it fills.
            readSettings();

            // The check applies only when settings were parsed and CompleteOriginalForm is true;
            // if the current audit cannot be completed, the click ends here with the answer
            // unchanged.
            if (advancedSettings != null && needToComplete && !AuditService.canBeCompleted(bundle)) {
                return;
            }

            // The answer gets a one-space value before the event is posted, so it is no longer
            // empty while the new audit is opened.
            answer.setAnswerValue(" ");

            AuditNeedToBeClosedEvent event = new AuditNeedToBeClosedEvent(bundle.getAudit());
            event.setIntent(buildIntent(qTemplate));
            event.setNeedToBeCompleted(needToComplete);

            // Closing the current audit and starting the intent are left to whatever subscriber
            // handles AuditNeedToBeClosedEvent on the application bus.
            CmoApplication.getInstance().getEventBus().post(event);

        } else {

            new AlertDialogs().showWarningAlertDialog(context.getString(R.string.warning), context.getString(R.string.relatedFromNotAvailable), context, null);
        }
    }

    /**
     * Gson maps JSON keys to the same-named fields of AdvancedSettings. For example,
     * {"FromTranstionCode":2,"CompleteOriginalForm":true} gives formTransitionCode 2 (FULL) and
     * needToComplete true. An early return leaves the fields as an earlier click set them.
     */
    private void readSettings() {

        if (answer.advancedSettings == null) return;

        Gson gson = new Gson();
        advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
        if (advancedSettings == null) return;

        // Null flags fall back to false and to FormTranstionCodes.AUTO.
        needToComplete = advancedSettings.CompleteOriginalForm == null ? false : advancedSettings.CompleteOriginalForm;
        formTransitionCode = advancedSettings.FromTranstionCode != null ? advancedSettings.FromTranstionCode : FormTranstionCodes.AUTO;
        // DefaultValues is itself a JSON string inside the settings, so it is parsed a second
        // time; a missing string yields null defaultValues.
        defaultValues = gson.fromJson(advancedSettings.DefaultValues, DefaultValues.class);

        if (defaultValues != null && defaultValues.ClassCategorySeverities != null && defaultValues.ClassCategorySeverities.length > 0) {
            readClassesCategories();
        }
    }

    /**
     * Converts each configured entry to a QTemplateClassCategory, turning a null id into -1. For
     * example, category null, class 5 and severity 3 become category -1, class 5, severity 3.
     */
    private void readClassesCategories() {

        classesCategoriesFromSettings = new ArrayList<>();

        for (ClassesCategoriesSeverities cc : defaultValues.ClassCategorySeverities) {

            QTemplateClassCategory qcc = new QTemplateClassCategory();
            qcc.qTemplateCategoryId = cc.QTemplateCategoryID == null ? -1L : cc.QTemplateCategoryID;
            qcc.qTemplateClassId = cc.QTemplateClassID == null ? -1L : cc.QTemplateClassID;
            qcc.severityId = cc.SeverityID;

            classesCategoriesFromSettings.add(qcc);
        }
    }

    /**
     * Group and auditee come from the current audit when a bundle exists, falling back to 0 and an
     * empty string. Without a bundle they come from the settings' defaults.
     */
    private Intent buildIntent(QTemplate qTemplate) {

        if (Strings.isNullOrEmpty(answer.answerValues))
            throw new IllegalStateException("form not specified at form response");

        Long groupId = 0L;
        String auditeeId = "";

        if(bundle != null){

            Audit auditFrom = bundle.getAudit();

            if (auditFrom != null) {

                groupId = auditFrom.groupId == null ? 0L : auditFrom.groupId;

                if (!Strings.isNullOrEmpty(auditFrom.auditeeId)) {
                    auditeeId = auditFrom.auditeeId;
                }
            }

        } else {

            groupId = defaultValues.GroupID;
            auditeeId = defaultValues.AuditeeID;
        }

        NewAuditActivity.Builder builder = new NewAuditActivity.Builder();

        builder.setQTemplate(qTemplate.qTemplateId)
                .setGroupId(groupId)
                .setAuditeeId(auditeeId)
                .setFormResponseTransitionCode(formTransitionCode)
                .setFromFormResponse(answer.auditAnswerId);

        // The current audit's own class categories win when copying is enabled and it has any.
        // Settings entries are used only when copying is off or the audit has none.
        if (defaultValues != null && defaultValues.IsCopyClassCategorySeverities && bundle.getAuditClassCategories() != null && !bundle.getAuditClassCategories().isEmpty()) {

            Gson mGson = new Gson();
            ArrayList<String> ccsJSONs = new ArrayList<>();

            for (AuditClassCategory cc : bundle.getAuditClassCategories()) {
                // NewAuditActivity reads each entry as QTemplateClassCategory JSON, -1 and 0 marking no class and no category.
                QTemplateClassCategory qcc = new QTemplateClassCategory();
                // A null category becomes 0 here, whereas entries from the settings get -1 for the
                // same case.
                qcc.qTemplateCategoryId = cc.qTemplateCategoryId == null ? 0 : cc.qTemplateCategoryId;
                qcc.qTemplateClassId = cc.qTemplateClassId == null ? -1 : cc.qTemplateClassId;
                qcc.severityId = cc.severityId;
                ccsJSONs.add(mGson.toJson(qcc));
            }

            builder.setAuditClassCategoryJSONs(ccsJSONs);

        } else if (classesCategoriesFromSettings != null && !classesCategoriesFromSettings.isEmpty()) {

            ArrayList<String> ccsJSONs = new ArrayList<>();

            Gson mGson = new Gson();

            for (QTemplateClassCategory cc : classesCategoriesFromSettings) {
                ccsJSONs.add(mGson.toJson(cc));
            }

            builder.setAuditClassCategoryJSONs(ccsJSONs);
        }

        return builder.build(context);
    }

    /**
     * Unanswered answers fall back to the parent layout. Answered ones treat the answer value as
     * an audit id and show that audit's name under the button, or an empty name if no audit is
     * found.
     */
    @Override
    protected View createView() {

        if(!answer.isAnswered())
            return super.createView();

        // Disabling the button keeps an answered form question from starting another audit.
        button.setEnabled(false);
        button.setText(formatAnswerText());

        String fromTaskAuditId = answer.getAnswerValue();

        Audit audit = AuditHelper.getInstance().queryForId(fromTaskAuditId);

        // Create information view part
        TextView answerTextView = new TextView(context);
        answerTextView.setText(formatAnswerText());

        LinearLayout informationLinearLayout = new LinearLayout(context);
        informationLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // Create audit name view part
        TextView auditNameTextView = new TextView(context);

        if (audit == null) {

            auditNameTextView.setText("");

        } else {

            auditNameTextView.setText(audit.auditName);
        }

        LinearLayout suggestionLinearLayout = new LinearLayout(context);
        suggestionLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams informationLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        informationLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        informationLayoutParam.setMargins(10, 0, 10, 10);

        // Guidance that is empty or a single space counts as none, and only the answer text is
        // shown. Otherwise an info icon and the text share a horizontal row.
        if (Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" "))
            informationLinearLayout.addView(answerTextView);
        else {
            ImageView informationView = new ImageView(context);
            informationView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            suggestionLinearLayout.addView(informationView, informationLayoutParam);
            suggestionLinearLayout.addView(answerTextView, informationLayoutParam);
            informationView.setOnClickListener(this);
            informationLinearLayout.addView(suggestionLinearLayout);
        }

        informationLinearLayout.addView(button);
        informationLinearLayout.addView(auditNameTextView);
        return informationLinearLayout;
    }

    @Override
    protected String getButtonText() {
        return formatAnswerText();
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void onClick(View v) {
        // Reached from the info icon, which createView registers with this view as its listener;
        // it shows the answer's guidance text.
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    /**
     * The values passed to setFormResponseTransitionCode; AUTO is used when the settings give no
     * code.
     */
    public static class FormTranstionCodes {

        public static final int AUTO = 0;
        public static final int SIMPLE = 1;
        public static final int FULL = 2;
    }

    /**
     * Field names match the JSON keys exactly, because Gson binds by field name.
     */
    private class AdvancedSettings {

        private String DefaultValues;
        private Integer FromTranstionCode;
        private Boolean CompleteOriginalForm;
        private Boolean CloseOriginalForm;
    }

    private class DefaultValues {

        Long GroupID;
        String AuditeeID;
        /**
         * A primitive, so a missing key reads as false and disables copying the audit's class
         * categories.
         */
        boolean IsCopyClassCategorySeverities;
        ClassesCategoriesSeverities[] ClassCategorySeverities;
    }
}
