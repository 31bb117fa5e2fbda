/*
 * Shows the company's risk matrix as a table of tappable cells and reports the chosen cell, or
 * null for Clear, to a RiskCellSelectedListener. The constructor reads whether the company uses
 * the transposed layout, onCreateDialog loads spacing and wraps the table from createView in an
 * AlertDialog, and createView adds a label row followed by the matrix rows. The transposed flag
 * only swaps which axis is labelled likelihood and which consequence; cell positions and scores
 * come from RiskMatrix unchanged. Each cell's RiskClickListener keeps its matrix row and column,
 * looks the cell up on tap and closes the dialog.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;

@Deprecated
public class RiskAssessmentDialog extends DialogFragment {

    private static final String FRAGMENT_TAG = "risk assessment dialog";

    public static final float TEXT_SIZE = 16f;

    private int offset;
    private int smallOffset;

    private RiskCellSelectedListener listener;
    private final RiskMatrix riskMatrix = RiskMatrix.getInstance();

    CompanyHelper companyHelper = CompanyHelper.getInstance();
    final CmoApplication app = CmoApplication.getInstance();
    long companyId;

    /**
     * When true, column headers show consequence names and row headers likelihood names; otherwise
     * the reverse.
     */
    boolean isTransponateRiskMatrixUsed;

    /**
     * The listener is kept only in a field, not in the arguments, so a fragment the manager
     * recreates with the no-argument constructor has none.
     */
    public static void show(Activity parent, RiskCellSelectedListener listener, RiskMatrix.CellInfo cellInfo) {
        RiskAssessmentDialog dialog = new RiskAssessmentDialog();
        dialog.listener = listener;
        dialog.show(parent.getFragmentManager(), FRAGMENT_TAG);
    }

    /**
     * Runs at construction, so the application must already have a current company whose record
     * CompanyHelper can find by its id.
     */
    public RiskAssessmentDialog() {
        companyId = app.getCompany().companyId;
        isTransponateRiskMatrixUsed = companyHelper.queryForId(companyId).isTransponateRiskMatrixUsed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        Resources resources = activity.getResources();

        // These must be set before createView, because createTextView reads them for cell padding.
        offset = resources.getDimensionPixelOffset(R.dimen.widgets_spacing);
        smallOffset = resources.getDimensionPixelOffset(R.dimen.widgets_spacing_small);

        return new AlertDialog.Builder(activity)
                .setView(createView(activity))
                .setNeutralButton(R.string.commonClear, new ClearClickListener())
                .create();
    }

    /**
     * The table sits in a horizontal LinearLayout inside a HorizontalScrollView so a matrix wider
     * than the dialog can be scrolled sideways.
     */
    private View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setBackgroundResource(android.R.color.black);
        tableLayout.setShrinkAllColumns(false);
        tableLayout.setStretchAllColumns(true);

        addPreHeadersRow(context, tableLayout);
        addRows(context, tableLayout);

        layout.addView(tableLayout);
        scrollView.addView(layout);

        return scrollView;
    }

    /**
     * The first label spans one column over the row headers and the second spans getColumnsCount
     * columns over the matrix, so this row lines up with the 1 + columns cells of every later row.
     */
    private void addPreHeadersRow(Context context, TableLayout layout) {
        TableRow row = new TableRow(context);
        layout.addView(row);

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 1;
        TextView textView = createTextView(context);
        textView.setText(isTransponateRiskMatrixUsed ? R.string.riskAssessmentDialogLikelihood : R.string.riskAssessmentDialogConsequence);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        addCell(row, textView, params);

        params = new TableRow.LayoutParams();
        params.span = riskMatrix.getColumnsCount();
        textView = createTextView(context);
        textView.setText(isTransponateRiskMatrixUsed ? R.string.riskAssessmentDialogConsequence : R.string.riskAssessmentDialogLikelihood);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        addCell(row, textView, params);
    }

    private void addRows(Context context, TableLayout layout) {
        // One extra row for headers: a 3-row matrix gives table rows 0 to 3, where row 0 holds
        // column headers and table row r shows matrix row r - 1.
        for (int row = 0; row < riskMatrix.getRowsCount() + 1; row++) {
            TableRow tableRow = new TableRow(context);
            layout.addView(tableRow);

            if (row == 0) {
                TextView textView = createTextView(context);
                addCell(tableRow, textView);

                for (int column = 0; column < riskMatrix.getColumnsCount(); column++) {
                    textView = createTextView(context);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setText(isTransponateRiskMatrixUsed ? riskMatrix.getCell(0, column).consequence.name : riskMatrix.getCell(0, column).likelihood.name);
                    addCell(tableRow, textView);
                }
            } else {
                // Column 0 is the row header; table cell (r, c) shows matrix cell (r - 1, c - 1),
                // so table cell (2, 3) shows matrix cell (1, 2) as level name and score, like
                // "High(12)", on its risk level's colour.
                for (int column = 0; column < riskMatrix.getColumnsCount() + 1; column++) {
                    TextView textView = createTextView(context);
                    addCell(tableRow, textView);

                    if (column == 0) {
                        textView.setText(isTransponateRiskMatrixUsed ? riskMatrix.getCell(row - 1, 0).likelihood.name : riskMatrix.getCell(row - 1, 0).consequence.name);
                    } else {
                        RiskMatrix.CellInfo cellInfo = riskMatrix.getCell(row - 1, column - 1);
                        textView.setText(cellInfo.riskLevel.riskLevelName + "(" + cellInfo.riskScore.score + ")");
                        textView.setBackgroundColor(cellInfo.riskLevel.riskLevelColor);
                        textView.setOnClickListener(new RiskClickListener(row - 1, column - 1));
                    }
                }
            }
        }
    }

    private void addCell(TableRow row, View view) {
        addCell(row, view, new TableRow.LayoutParams());
    }

    /**
     * Equal weight in every cell lets stretchAllColumns share spare width evenly, and the 1-pixel
     * margins let the table's black background show as grid lines between white cells; the passed
     * params are changed in place.
     */
    private void addCell(TableRow row, View view, TableRow.LayoutParams params) {
        params.width = 1;
        params.weight = 1;
        params.setMargins(1, 1, 1, 1);
        row.addView(view, params);
    }

    /**
     * Single-line, end-ellipsized text keeps every row one line high even when a name is long.
     */
    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(android.R.color.white);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(smallOffset, offset, smallOffset, offset);
        return textView;
    }

    public interface RiskCellSelectedListener{
        void onRiskSelected(RiskMatrix.CellInfo cellContent);
    }

    private class RiskClickListener implements View.OnClickListener {

        private final int row;
        private final int column;

        private RiskClickListener(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * The cell is read from the shared matrix at tap time, not captured when the table was
         * built; dismiss runs even when no listener is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRiskSelected(riskMatrix.getCell(row, column));
            }
            RiskAssessmentDialog.this.dismiss();
        }
    }

    private class ClearClickListener implements DialogInterface.OnClickListener {

        /**
         * Clear reports null; the AlertDialog's own button handling closes the dialog afterwards.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
                listener.onRiskSelected(null);
            }
        }
    }
}
