/*
 * Renders a severity question as two radio groups, consequence and likelihood, built from the
 * answer's JSON advanced settings, and stores the chosen codes back as JSON through saveValue.
 * Each instance is either the actual-severity answer or a potential one, and the constructor
 * registers it with the bundle's severity holder under its section. When its view is created, a
 * potential view looks up the actual view of its section and becomes its listener. Every selection
 * runs update(), which gates and narrows the potential choices from the actual view's state,
 * toggles the likelihood group, refreshes the incident loss-type risk entry and saves. Saving in
 * the actual view calls its listener, so a change there re-runs update() in the potential view.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.interfaces.OnActualSeverityValueChangedListener;
import com.quaritra.compliance.androidv17.services.RiskService;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import timber.log.Timber;

/**
 * Acts both as an answer widget and as the listener of another instance, so one actual view can
 * drive one potential view in the same section.
 */
public class SeverityAnswerView extends AnswerView implements OnActualSeverityValueChangedListener, View.OnClickListener {
    /**
     * Used both to serialize the answer value and to parse the advanced settings.
     */
    Gson gson = new Gson();
    /**
     * Read from the application in createView and used to choose the ordering rule when potential
     * choices are narrowed.
     */
    private Company company;

    /**
     * Holds the current selection. It is created in parseAnswerValue and is read directly by a
     * potential view, so it stays null until this view's createView has run.
     */
    private SeverityAnswerValue severityAnswerValue;
    /**
     * Parsed once from the answer's advanced settings; it supplies the button lists and the flag
     * that decides whether an actual view shows likelihoods at all.
     */
    AdvancedSettings advancedSettings;

    /**
     * Created in fillWithConsequences during createView and null before that, which is why
     * resetValue and applyReadOnly check it.
     */
    RadioGroup consequenceGroup;

    /**
     * Stays null for an actual view whose settings turn likelihood off, since fillWithLikelihoods
     * is never called then.
     */
    RadioGroup likelihoodGroup;
    private TextView likelihoodGroupTitle;
    private TextView tvRiskValue;
    private LinearLayout linearLayoutRisk;
    /**
     * Fixed in the constructor; true for the actual-severity answer and false for the potential
     * one.
     */
    boolean isActualRiskType;
    private LinearLayout rootLinearLayout;

    /**
     * Set only for a potential view, by subscribeActualSeverity, and null when the holder has no
     * actual view for the section.
     */
    SeverityAnswerView actualSeverityAnswerView;
    /**
     * A single slot, so a later setListener call replaces the earlier listener rather than adding
     * one.
     */
    private OnActualSeverityValueChangedListener listener;

    /**
     * Serialized form of the selection; a null code means that factor is unanswered, and
     * saveSeverityValue stores nothing when both are null.
     */
    public class SeverityAnswerValue {
        @SerializedName("Consequence")
        public Integer consequenceCode;

        @SerializedName("Likelihood")
        public Integer likelihoodCode;
        /**
         * Copied from the settings of an actual view so that a potential view can read the actual
         * view's likelihood rule from its value object without parsing those settings.
         */
        @SerializedName("IsShowLikelihoodAfterConsequence")
        public boolean isShowLikelihoodAfterConsequence;



        /**
         * Reads outer fields, so for an actual view advancedSettings must already be parsed before
         * this runs, or the flag lookup fails on null.
         */
        public SeverityAnswerValue(){
            if(isActualRiskType) {
                isShowLikelihoodAfterConsequence = advancedSettings.isShowLikelihoodAfterConsequence;
                Timber.d("SeverityAnswerValue: answer: " + answer.answerId + " isShowLikelihoodAfterConsequence: " + (isShowLikelihoodAfterConsequence?"true":"false"));
            }
        }
    }

    /**
     * Gson target for the answer's advanced settings; the consequence and likelihood lists define
     * the radio buttons and their codes in list order.
     */
    private class AdvancedSettings {
        @SerializedName("Consequences")
        List<Consequence> consequences;
        @SerializedName("Likelihoods")
        List<Likelihood> likelihoods;
        @SerializedName("IsShowLikelihoodAfterConsequence")
        boolean isShowLikelihoodAfterConsequence;

        private class Consequence {
            @SerializedName("Code")
            int code;
            @SerializedName("Name")
            String name;
        }

        private class Likelihood {
            @SerializedName("Code")
            int code;
            @SerializedName("Name")
            String name;
        }
    }

    /**
     * Carries its Consequence so the change listener can recover the code from the button itself
     * instead of from its position in the group.
     */
    private class ConsequenceRadioButton extends RadioButton {
        private AdvancedSettings.Consequence consequence;

        public ConsequenceRadioButton(Context context, AdvancedSettings.Consequence consequence) {
            super(context);
            this.consequence = consequence;
        }

        public ConsequenceRadioButton(Context context) {
            super(context);
        }
    }

    /**
     * Same pattern as ConsequenceRadioButton for likelihoods; updatePotentialLikelihood casts
     * every child of the likelihood group to this type.
     */
    private class LikelihoodRadioButton extends RadioButton {
        private AdvancedSettings.Likelihood likelihood;

        public LikelihoodRadioButton(Context context, AdvancedSettings.Likelihood likelihood) {
            super(context);
            this.likelihood = likelihood;
        }

        public LikelihoodRadioButton(Context context) {
            super(context);
        }
    }

    public SeverityAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
        super(context, answer, question, auditBundle);
        // answer type code 64 marks the actual severity question
        isActualRiskType = answer.answerTypeCode == AnswerType.ACTUAL_SEVERITY;
        // Registration happens before any view is built, so the holder can hand the actual view of
        // a section to a potential view when that view runs createView.
        auditBundle.getSeverityAnswerViewsHolder().addSeverityView(this, question.getSection());
    }

    /**
     * Clears both groups and both codes, then saves. clearCheck fires unchecked events, which the
     * handlers ignore because they return early when isChecked is false.
     */
    @Override
    public void resetValue() {
        if (likelihoodGroup != null)
            likelihoodGroup.clearCheck();
        if (consequenceGroup != null)
            consequenceGroup.clearCheck();
        severityAnswerValue.consequenceCode = null;
        severityAnswerValue.likelihoodCode = null;
        if (linearLayoutRisk != null) {
            linearLayoutRisk.setVisibility(View.GONE);
        }
        // The value is saved here and again at the end of update(), so the listener is notified
        // twice for one reset.
        saveSeverityValue();
        update();
    }

    private void saveSeverityValue() {
        // Nothing selected is stored as null rather than as JSON with null codes. The listener
        // hears about every saved value, including an empty one.
        if (severityAnswerValue.consequenceCode == null && severityAnswerValue.likelihoodCode == null) {
            saveValue(null);
        } else {
            saveValue(gson.toJson(severityAnswerValue));
        }
        if(listener != null) {
            listener.onActualSeverityValueChanged();
        }
    }

    /**
     * Disables every radio button in both groups and skips any other kind of child; groups that
     * were never built are left alone.
     */
    @Override
    public void applyReadOnly() {
        if (likelihoodGroup != null) {
            int count = likelihoodGroup.getChildCount();
            View view;
            for (int i = 0; i < count; i++) {
                view = likelihoodGroup.getChildAt(i);
                if (view instanceof RadioButton) {
                    likelihoodGroup.getChildAt(i).setEnabled(false);
                }
            }
        }

        if (consequenceGroup != null) {
            int count = consequenceGroup.getChildCount();
            View view;
            for (int i = 0; i < count; i++) {
                view = consequenceGroup.getChildAt(i);
                if (view instanceof RadioButton) {
                    consequenceGroup.getChildAt(i).setEnabled(false);
                }
            }
        }

    }


    /**
     * Steps run in a fixed order: settings, then value (the value constructor reads the settings),
     * then the layout, then the radio groups that need both, then the subscription, and finally
     * update(), which sets the starting visibility and saves.
     */
    @Override
    protected View createView() {
        // Empty or null settings stop construction with an exception that carries the answer id,
        // since no buttons could be built without them.
        if (Strings.isNullOrEmpty(answer.advancedSettings)) {
            throw new NullPointerException("advanced settings. answerId:" + answer.answerId);
        }
        company = CmoApplication.getInstance().getCompany();
        parseAdvancedSettings();
        parseAnswerValue();
        rootLinearLayout = getLinearLayout();
        fillWithConsequences(rootLinearLayout);

        // A potential view always gets a likelihood group; an actual view gets one only when its
        // settings ask to show likelihood after consequence.
        if(isActualRiskType && advancedSettings.isShowLikelihoodAfterConsequence || !isActualRiskType) {
            fillWithLikelihoods(rootLinearLayout);
        }
        // Only a potential view subscribes; the actual view is the source of changes and is never
        // gated by another view.
        if(!isActualRiskType) {
            subscribeActualSeverity();
        }
        update();
        return rootLinearLayout;
    }

    private void subscribeActualSeverity() {
        AuditQSection section = answer.getQuestion().getSection();
        // Looks up the section's actual view through the bundle's holder; if none was registered
        // the field stays null and update() skips every cross-view check.
        actualSeverityAnswerView = section.getBundle().getSeverityAnswerViewsHolder().getActualSeverityAnswerView(section);
        if(actualSeverityAnswerView != null) {
            actualSeverityAnswerView.setListener(this);
        }
    }

    /**
     * Builds the outer vertical wrapper: a header row with the question text and a risk label row
     * aligned to the end, then a caption that depends on the answer type. The severity groups are
     * appended to this wrapper afterwards.
     */
    private LinearLayout getLinearLayout() {
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        llViewParam.setMargins(0, 0, 10, 0);
        final TextView tvSectionTitle = new TextView(context);
        tvSectionTitle.setText(answer.answerText);

        // Kept in a field because the risk methods show or hide this row and write the level into
        // tvRiskValue.
        linearLayoutRisk = new LinearLayout(context);
        linearLayoutRisk.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutRisk.setGravity(Gravity.END);

        TextView tvRisk = new TextView(context);
        tvRisk.setText(context.getResources().getString(R.string.risk_level));

        tvRiskValue  = new TextView(context);
        tvRiskValue.setText("high");
        tvRiskValue.setPadding(5, 5, 5, 5);

        linearLayoutRisk.addView(tvRisk);
        linearLayoutRisk.addView(tvRiskValue);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        LinearLayout linearLayoutWrapper = createLinearLayoutWrapper();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(params);


        // Guidance counts as absent when it is null, empty or a single space; only otherwise is an
        // info icon added, and clicking it opens the guidance dialog in onClick.
        if(Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" ")) {
            linearLayout.addView(tvSectionTitle);
            linearLayout.addView(linearLayoutRisk,params);
            linearLayoutWrapper.addView(linearLayout);
        } else {
            final ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            headerView.addView(imageView, llViewParam);
            headerView.addView(tvSectionTitle,llViewParam);
            headerView.addView(linearLayoutRisk,params);
            imageView.setOnClickListener(this);
            linearLayoutWrapper.addView(headerView);
        }

        // The risk row starts hidden and is shown only by generateIncidentLossTypeRisk once a
        // matrix cell is found for the chosen codes.
        linearLayoutRisk.setVisibility(View.GONE);



        final TextView caption = new TextView(context);
        caption.setText(isActualRiskType ? R.string.selectActualSeverity : R.string.selectPotentialSeverity);

        linearLayoutWrapper.addView(caption);
        return linearLayoutWrapper;
    }

    /**
     * Runs once per instance. An empty stored value, or JSON that Gson turns into null, gives a
     * fresh object with both codes null.
     */
    private void parseAnswerValue() {
        if (severityAnswerValue != null) return;

        if (Strings.isNullOrEmpty(answer.getAnswerValue())) {
            severityAnswerValue = new SeverityAnswerValue();
        } else {
            severityAnswerValue = gson.fromJson(answer.getAnswerValue(), SeverityAnswerValue.class);
            if (severityAnswerValue == null) severityAnswerValue = new SeverityAnswerValue();
        }
    }

    /**
     * Runs once; a parse that yields null is reported with the raw settings text so the bad
     * payload appears in the exception.
     */
    private void parseAdvancedSettings() {
        if (advancedSettings != null) return;
        advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
        if (advancedSettings == null) {
            throw new NullPointerException("Advance settings was not parsed. it contains:" + answer.advancedSettings);
        }
    }

    private LinearLayout createLinearLayoutWrapper() {
        LinearLayout llWrapper = new LinearLayout(context);
        LinearLayout.LayoutParams llWrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llWrapper.setOrientation(LinearLayout.VERTICAL);
        llWrapper.setLayoutParams(llWrapperParams);
        return llWrapper;
    }

    /**
     * Shared by every radio button and the consequence caption: full width, standard spacing above
     * and to the left, smaller spacing below.
     */
    @Override
    public RadioGroup.LayoutParams getLayoutParams() {
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        params.leftMargin = spacing;
        params.topMargin = spacing;
        return params;
    }

    /**
     * Adds the caption and one button per configured consequence, in list order; an empty list
     * leaves an empty group.
     */
    private void fillWithConsequences(LinearLayout rootLayout) {
        TextView caption = new TextView(context);
        caption.setText(R.string.severityConsequence);
        rootLayout.addView(caption, getLayoutParams());

        consequenceGroup = new RadioGroup(context);

        for (AdvancedSettings.Consequence consequence : advancedSettings.consequences) {
            addConsequenceButton(consequence);
        }

        rootLayout.addView(consequenceGroup);
    }

    private void addConsequenceButton(final AdvancedSettings.Consequence consequence) {
        ConsequenceRadioButton radio = new ConsequenceRadioButton(context, consequence);
        radio.setText(consequence.name);

        consequenceGroup.addView(radio, getLayoutParams());

        // Restores the saved choice. The listener is attached only after this, so restoring a
        // checked state does not call onConsequenceChecked or trigger a save.
        if (severityAnswerValue != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode == consequence.code){
            radio.setChecked(true);
        }else {
            radio.setChecked(false);
        }

        // The button is cast back to its own type to read the consequence it was built with.
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConsequenceRadioButton radio = (ConsequenceRadioButton) buttonView;
                onConsequenceChecked(radio.consequence, isChecked);
            }
        });
    }

    /**
     * Mirrors fillWithConsequences for likelihoods, again restoring the saved check before
     * attaching the listener.
     */
    private void fillWithLikelihoods(LinearLayout rootLayout) {
        likelihoodGroupTitle = new TextView(context);
        likelihoodGroupTitle.setText(R.string.severityLikelihood);
        rootLayout.addView(likelihoodGroupTitle);

        likelihoodGroup = new RadioGroup(context);

        // Computed once before the loop so a missing value or missing likelihood code never
        // unboxes null in the comparison.
        boolean userValueExist = severityAnswerValue != null && severityAnswerValue.likelihoodCode != null;

        for (AdvancedSettings.Likelihood likelihood : advancedSettings.likelihoods) {
            LikelihoodRadioButton radio = new LikelihoodRadioButton(context, likelihood);
            radio.setText(likelihood.name);
            likelihoodGroup.addView(radio, getLayoutParams());

            if (userValueExist && likelihood.code == severityAnswerValue.likelihoodCode){
                radio.setChecked(true);
            }

            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LikelihoodRadioButton radio = (LikelihoodRadioButton) buttonView;
                    onLikelihoodChecked(radio.likelihood, isChecked);
                }
            });
        }

        rootLayout.addView(likelihoodGroup, getLayoutParams());
    }

    /**
     * Switching buttons in a group fires an unchecked event for the old button and a checked event
     * for the new one; only the checked one records the code and runs update().
     */
    private void onConsequenceChecked(AdvancedSettings.Consequence consequence, boolean isChecked) {
        if (!isChecked) return;
        severityAnswerValue.consequenceCode = consequence.code;
        update();
    }

    /**
     * Same pattern as onConsequenceChecked for the likelihood code.
     */
    private void onLikelihoodChecked(AdvancedSettings.Likelihood likelihood, boolean isChecked) {
        if (!isChecked) return;
        severityAnswerValue.likelihoodCode = likelihood.code;
        update();
    }

    /**
     * Central refresh run after every change. For a potential view the visibility check must come
     * first, because the later steps read the root visibility it sets, and the consequence
     * narrowing only runs while the block is shown. It ends by saving, which notifies any
     * listener.
     */
    private void update() {
        if(!isActualRiskType) {
            checkRootLayoutVisibility();
        }
        boolean isRootVisible = rootLinearLayout.getVisibility() == View.VISIBLE;

        if (!isActualRiskType && isRootVisible) {
            updatePotentialConsequence();
        }
        if(isRootVisible) {
            updateLikelihood();
        }

        // Loss-type risks are kept only for audits flagged as incidents with loss types; for other
        // audits the bundle map is not touched.
        if (answer.getQuestion().getSection().getBundle().getAudit().isIncidentWithLossTypes){
            updateIncidentLossTypeRisks();
        }

        saveSeverityValue();
    }

    /**
     * Shows or hides the whole potential block from the actual view's value. Example: actual
     * consequence 2 with likelihood not required shows it; no actual consequence with likelihood
     * not required hides it. When the actual consequence is set but a required likelihood is still
     * missing, neither branch runs and the current visibility stays.
     */
    private void checkRootLayoutVisibility() {
        if(actualSeverityAnswerView == null) return;
        //Если первый рад неактивен -- скрываем подвопрос и очищаем данные
        if( actualSeverityAnswerView.severityAnswerValue == null) {
            switchRootVisibility(false);
            return;
        }
        // компания не хочет показывать likelihood
        // ничего не выбрали
        if(actualSeverityAnswerView.severityAnswerValue.consequenceCode == null && (actualSeverityAnswerView.severityAnswerValue.likelihoodCode == null || !actualSeverityAnswerView.severityAnswerValue.isShowLikelihoodAfterConsequence)) {
            switchRootVisibility(false);
        }

        // выбрали значение и компания должна показывать оба потенциальных фактора
        if(actualSeverityAnswerView.severityAnswerValue.consequenceCode != null && (!actualSeverityAnswerView.severityAnswerValue.isShowLikelihoodAfterConsequence || actualSeverityAnswerView.severityAnswerValue.likelihoodCode != null)) {
            switchRootVisibility(true);
        }




    }

    /**
     * Narrows the potential consequence buttons relative to the actual one. Example with codes 1
     * to 5 and actual 3: bottom-to-top order keeps 1, 2 and 3 visible and clears a chosen 4; the
     * other order keeps 3, 4 and 5 and clears a chosen 2. With no actual consequence every button
     * is hidden.
     */
    private void updatePotentialConsequence() {
        if(actualSeverityAnswerView == null) return;
        // Reached only when the root is visible, and checkRootLayoutVisibility hides the root when
        // the actual value is null, so the actual value exists here.
        Integer actualConsequence = actualSeverityAnswerView.severityAnswerValue.consequenceCode;

        if (company.isBottomToTopConsequenceOrderUsed){
            //when consequences are ordered from bottom to top and actual consequence is defined, we can not choose greater consequence
            if (actualConsequence != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode > actualConsequence){
                severityAnswerValue.consequenceCode = null;
                consequenceGroup.clearCheck();
            }
        } else {
            //when consequences are ordered from top to bottom and actual consequence is defined, we can not choose lesser consequence
            if (actualConsequence != null && severityAnswerValue.consequenceCode != null && severityAnswerValue.consequenceCode < actualConsequence){
                severityAnswerValue.consequenceCode = null;
                consequenceGroup.clearCheck();
            }
        }

        ConsequenceRadioButton consequenceRadioButton;

        for (int i = 0; i < consequenceGroup.getChildCount(); i++) {
            consequenceRadioButton = (ConsequenceRadioButton) consequenceGroup.getChildAt(i);
            int code = consequenceRadioButton.consequence.code;
            if (company.isBottomToTopConsequenceOrderUsed ? (actualConsequence != null && code <= actualConsequence) : (actualConsequence != null && code >= actualConsequence)) {
                consequenceRadioButton.setVisibility(View.VISIBLE);
            } else {
                consequenceRadioButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the likelihood group only after a consequence is chosen. On the first update a group
     * with no consequence is hidden and its code cleared; choosing a consequence later shows it
     * again.
     */
    private void updateLikelihood() {
        if(isActualRiskType && advancedSettings.isShowLikelihoodAfterConsequence || !isActualRiskType) {
            int currentVisibility = likelihoodGroup.getVisibility();
            // The current visibility is compared so the switch and the clearing happen only on a
            // change of state, not on every update.
            boolean consequenceWasChecked = severityAnswerValue.consequenceCode != null;

            //consequence was just checked
            if (consequenceWasChecked && currentVisibility == View.GONE) {
                switchLikelihoodVisibility(true);
            } else if (!consequenceWasChecked && currentVisibility == View.VISIBLE) {
                switchLikelihoodVisibility(false);
                severityAnswerValue.likelihoodCode = null;
                likelihoodGroup.clearCheck();
                linearLayoutRisk.setVisibility(View.GONE);
            }
        }

        // The isActualRiskType test comes first, so an actual view without a likelihood group
        // never reaches the group lookup; narrowing needs an actual likelihood to compare with.
        if (!isActualRiskType && likelihoodGroup.getVisibility() == View.VISIBLE && actualSeverityAnswerView != null && actualSeverityAnswerView.severityAnswerValue.likelihoodCode != null) {
            updatePotentialLikelihood();
        }

    }

    /**
     * Keeps the bundle's risk map, keyed by audit answer id, in step with the selection: an
     * incomplete answer removes its entry and a complete one replaces it.
     */
    private void updateIncidentLossTypeRisks(){
        AuditBundle auditBundle = answer.getQuestion().getSection().getBundle();

        if (isActualRiskType){
            // For an actual view, likelihood is required only when its settings show likelihood; a
            // potential view always needs both codes.
            if (severityAnswerValue.consequenceCode == null || (advancedSettings.isShowLikelihoodAfterConsequence && severityAnswerValue.likelihoodCode == null)){
                auditBundle.getIncidentLossTypeRisksByAnswers().remove(answer.auditAnswerId);
            } else {
                generateIncidentLossTypeRisk();
            }
        } else {
            if (severityAnswerValue.consequenceCode == null || severityAnswerValue.likelihoodCode == null){
                auditBundle.getIncidentLossTypeRisksByAnswers().remove(answer.auditAnswerId);
                linearLayoutRisk.setVisibility(View.GONE);
            } else {
                generateIncidentLossTypeRisk();
            }
        }
    }

    /**
     * The risk label is filled only when the service returns a risk and the matrix has a cell for
     * the two codes; the label reads as the level name followed by the score in brackets, such as
     * a name then "(12)".
     */
    private void generateIncidentLossTypeRisk(){
        IncidentLossTypeRisk risk = RiskService.getIncidentLossTypeRisk(answer);
        if (risk != null){
            answer.getQuestion().getSection().getBundle().getIncidentLossTypeRisksByAnswers()
                    .put(answer.auditAnswerId, risk);

            RiskMatrix.CellInfo cellInfo = RiskMatrix.getInstance().getCellForCodes(severityAnswerValue.consequenceCode,
                                                                                    severityAnswerValue.likelihoodCode,
                                                                                    false);
            if (cellInfo != null && answer.getQuestion().getSection().getBundle().getAudit().isIncidentWithLossTypes) {
                linearLayoutRisk.setVisibility(View.VISIBLE);
                String riskLevel = cellInfo.riskLevel.riskLevelName + " (" + Long.toString(cellInfo.riskScore.score) + ")";
                tvRiskValue.setText(riskLevel);
                tvRiskValue.setBackgroundColor(cellInfo.riskLevel.riskLevelColor);
                tvRiskValue.setTextColor(cellInfo.riskLevel.riskLevelTextColor);
            } else {
                linearLayoutRisk.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same narrowing as updatePotentialConsequence for likelihoods and uses the same company order
     * flag. Called only when the actual likelihood is set, so the comparisons with it never unbox
     * null.
     */
    private void updatePotentialLikelihood() {
        Integer actualLikelihood = actualSeverityAnswerView.severityAnswerValue.likelihoodCode;

        if (company.isBottomToTopConsequenceOrderUsed){
            //when likelihoods are ordered from bottom to top and actual likelihood is defined, we can not choose greater likelihood
            if (severityAnswerValue.likelihoodCode != null && severityAnswerValue.likelihoodCode > actualLikelihood){
                severityAnswerValue.likelihoodCode = null;
                likelihoodGroup.clearCheck();
            }
        } else {
            //when likelihoods are ordered from top to bottom and actual likelihood is defined, we can not choose lesser likelihood
            if (severityAnswerValue.likelihoodCode != null && severityAnswerValue.likelihoodCode < actualLikelihood){
                severityAnswerValue.likelihoodCode = null;
                likelihoodGroup.clearCheck();
            }
        }

        LikelihoodRadioButton likelihoodRadioButton;

        for (int i = 0; i < likelihoodGroup.getChildCount(); i++) {
            likelihoodRadioButton = (LikelihoodRadioButton) likelihoodGroup.getChildAt(i);
            int code = likelihoodRadioButton.likelihood.code;

            if ((CmoApplication.getInstance().getCompany().isBottomToTopConsequenceOrderUsed ? (actualLikelihood != null && code <= actualLikelihood) : (actualLikelihood != null && code >= actualLikelihood))) {
                likelihoodRadioButton.setVisibility(View.VISIBLE);
            } else {
                likelihoodRadioButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides or shows the likelihood title together with its group.
     */
    private void switchLikelihoodVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        likelihoodGroup.setVisibility(visibility);
        likelihoodGroupTitle.setVisibility(visibility);
    }

    /**
     * Changes the root visibility only when it differs; hiding also drops both codes, which
     * update() then saves as an empty answer.
     */
    private void switchRootVisibility(boolean isVisible) {
        if (!isVisible && rootLinearLayout.getVisibility() == View.VISIBLE) {
            rootLinearLayout.setVisibility(View.GONE);
        }

        if (isVisible && rootLinearLayout.getVisibility() != View.VISIBLE) {
            rootLinearLayout.setVisibility(View.VISIBLE);
        }


        if (!isVisible) {
            severityAnswerValue.consequenceCode = null;
            severityAnswerValue.likelihoodCode = null;
        }

    }

    /**
     * Called by the actual view after each save; re-running update() re-applies the gating and
     * narrowing from the actual view's new value.
     */
    @Override
    public void onActualSeverityValueChanged() {
        update();
    }

    public boolean isActualRiskType() {
        return isActualRiskType;
    }

    /**
     * Called by a potential view on its section's actual view in subscribeActualSeverity.
     */
    public void setListener(OnActualSeverityValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the guidance info icon registers this listener, so any click here shows the guidance
     * text in a confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        AlertDialogs myAlertDialog = new AlertDialogs();
        myAlertDialog.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
