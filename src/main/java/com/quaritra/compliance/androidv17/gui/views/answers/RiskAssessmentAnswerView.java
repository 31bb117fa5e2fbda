/*
 * Answer view that picks a cell from the shared risk matrix and stores it as two comma-separated
 * codes. Clicking the button registers this view on the application event bus and opens the matrix
 * screen. The selected-cell event stores the codes, updates the display and unregisters the view.
 * The order of the two codes follows the company's transposed-matrix flag both when saving and
 * when looking up the cell, so a stored value reads back as the same cell.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.events.RiskMatrixCellSelectedEvent;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.formatters.RiskFormatter;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

public class RiskAssessmentAnswerView extends TextAndButtonAnswerView {

    private final RiskMatrix matrix;
    private RiskMatrix.CellInfo cell;
    EventBus eventBus;

    public RiskAssessmentAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question,
                                    AuditBundle bundle) {
        super(context, answer, question, bundle);
        matrix = RiskMatrix.getInstance();
    }

    @Override
    protected String getButtonText() {
        if (!answer.getAnswerValue().equalsIgnoreCase("")) {
            // Spaces are stripped, so "2, 3" parses as 2 and 3. The looked-up cell is kept in the
            // field, which populateValue later formats.
            String[] data = answer.getAnswerValue().replaceAll(" ", "").split(",");
            int first = Integer.parseInt(data[0]), second = Integer.parseInt(data[1]);
            cell = matrix.getCellForCodes(first, second, CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed);
            return RiskFormatter.formatRiskLevel(cell);
        } else {
            return formatAnswerText();
        }
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void resetValue() {
        cell = null;
        saveValue("");
        populateValue();
    }

    @Override
    protected void onButtonClicked() {
        // Registration lasts until the next cell event, when onCellSelected unregisters the view.
        eventBus = CmoApplication.getInstance().getEventBus();
        eventBus.register(this);
        RiskMatrixActivity.startActivity(context);
    }

    private void populateValue() {
        if (!answer.isAnswered()) {
            clearValue();
            return;
        }
        String[] data = answer.getAnswerValue().replaceAll(" ", "").split(",");
        // A value with fewer than two parts is treated as unanswered and shows the plain answer
        // text.
        if (data.length < 2) {
            clearValue();
            return;
        }
        int first = Integer.parseInt(data[0]), second = Integer.parseInt(data[1]);
        // Only the pair -1,-1 is skipped; any other pair publishes the risk level of the current
        // cell.
        if (first != -1 || second != -1) {
            String risk = RiskFormatter.formatRiskLevel(cell);
            publishValue(risk);
        }
    }

    private void clearValue() {
        cell = null;
        publishValue(answer.answerText);
    }

    @Subscribe
    public void onCellSelected(RiskMatrixCellSelectedEvent event) {
        cell = event.getCell();
        if (!event.isNothingSelected()) {
            // With the transposed flag the likelihood code comes first, e.g. "2,3" for likelihood
            // 2 and consequence 3. Otherwise the consequence code comes first.
            if(CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed) {
                saveValue(cell != null ? cell.likelihood.code + "," + cell.consequence.code : "");
            } else {
                saveValue(cell != null ? cell.consequence.code + "," + cell.likelihood.code : "");
            }
            populateValue();
        }
        // Unregisters even when nothing was selected, so a cancelled pick leaves the stored value
        // unchanged.
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                answer.guidanceInfo, context);

    }
}
