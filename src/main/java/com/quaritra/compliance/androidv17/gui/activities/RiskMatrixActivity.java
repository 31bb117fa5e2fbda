/*
 * Shows the shared RiskMatrix as a grid and reports the cell the user picks. createView builds a
 * TableLayout with a label row for the two axes, a header row of column names, and one row per
 * matrix row with a row label and coloured, clickable cells. The transposed-matrix flag swaps
 * which axis shows likelihood and which shows consequence. Picking a cell, pressing Clear or
 * pressing Back each posts a RiskMatrixCellSelectedEvent on the application event bus, and the
 * first two also set a RESULT_OK result under TAG before finishing.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.events.RiskMatrixCellSelectedEvent;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.quaritra.compliance.androidv17.structures.RiskMatrix.CellInfo;
import com.google.common.eventbus.EventBus;

public class RiskMatrixActivity extends FragmentActivity {
	public static final float TEXT_SIZE = 16;
	public static final String EXTRA_TYPE_ID =
			"com.quaritra.compliance.androidv17.intent.extra.EXTRA_TYPE_ID";
	public static final String TAG = RiskMatrixActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate, so onBackPressed and the cell listener depend on onCreate having run.
	 */
	EventBus eventBus;
	private final RiskMatrix riskMatrix = RiskMatrix.getInstance();
	private int offset;
	private int smallOffset;
	private final RiskClickListener riskClickListener = new RiskClickListener();
	/**
	 * These initializers run in textual order when the activity is instantiated, before onCreate,
	 * so companyId is read before isTransposedRiskMatrixUsed uses it, and the application must
	 * already have a current company.
	 */
	CompanyHelper companyHelper = CompanyHelper.getInstance();
	final CmoApplication app = CmoApplication.getInstance();
	long companyId = app.getCompany().companyId;
	boolean isTransposedRiskMatrixUsed = companyHelper.queryForId(companyId).isTransponateRiskMatrixUsed;

	public static void startActivity(Context context, int typeId) {
		Intent intent = new Intent(context, RiskMatrixActivity.class);
		intent.putExtra(EXTRA_TYPE_ID, typeId);
		context.startActivity(intent);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, RiskMatrixActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_risk_matrix);
		Resources res = getResources();
		offset = res.getDimensionPixelOffset(R.dimen.widgets_spacing);
		smallOffset = res.getDimensionPixelOffset(R.dimen.widgets_spacing_small);
		eventBus = CmoApplication.getInstance().getEventBus();
		Button clear = findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing extra defaults to 0, and 0 is posted as a null type id, so an explicit
				// type id of 0 is treated the same as none.
				int typeId = getIntent().getIntExtra(EXTRA_TYPE_ID, 0);
				CmoApplication.getInstance().getEventBus().post(
						new RiskMatrixCellSelectedEvent(null, typeId == 0 ? null : typeId));

				Intent data = new Intent();
				// The cast picks the Parcelable overload of putExtra, so the result holds the TAG
				// key with a null value, meaning the selection was cleared.
				data.putExtra(TAG, (Parcelable)null);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		TableLayout table = createView();
		((LinearLayout)findViewById(R.id.container)).addView(table);
		Activities.showHome(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private TableLayout createView() {
		TableLayout table = new TableLayout(this);
		table.setBackgroundResource(android.R.color.black);

		TableLayout.LayoutParams tableLayoutParams =
				new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(tableLayoutParams);

		addPreHeadersRow(table);
		addRows(table);
		return table;
	}

	private void addPreHeadersRow(TableLayout table) {
		TableRow row = new TableRow(this);
		table.addView(row);

		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// The first label spans only the row-label column, and the second spans every matrix
		// column; with 5 columns it covers 5 cells.
		params.span = 1;
		TextView textView = createTextView();

		textView.setText(isTransposedRiskMatrixUsed ? R.string.riskAssessmentDialogLikelihood : R.string.riskAssessmentDialogConsequence);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		addCell(row, textView, params);

		params = new TableRow.LayoutParams();
		params.span = riskMatrix.getColumnsCount();
		textView = createTextView();

		textView.setText(isTransposedRiskMatrixUsed ? R.string.riskAssessmentDialogConsequence : R.string.riskAssessmentDialogLikelihood);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		addCell(row, textView, params);
	}

	private void addRows(TableLayout table) {
		// One extra row is built because table row 0 is the column header, so table row i shows
		// matrix row i - 1; a 5x5 matrix gives 6 rows here plus the axis-label row.
		for (int i = 0; i < riskMatrix.getRowsCount() + 1; ++i) {
			TableRow row = new TableRow(this);
			table.addView(row);

			if (i == 0) {
				// An empty corner cell keeps the column names aligned above the data cells and not
				// above the row-label column.
				addCell(row, createTextView());
				for(int j = 0; j < riskMatrix.getColumnsCount(); j++) {
					TextView textView = createTextView();
					textView.setGravity(Gravity.CENTER_HORIZONTAL);

					// Column names come from the cells of matrix row 0, so every row is expected
					// to share the same column labels.
					textView.setText(isTransposedRiskMatrixUsed ? riskMatrix.getCell(0, j).consequence.name
							: riskMatrix.getCell(0, j).likelihood.name);
					addCell(row, textView);
				}
			} else {
				int index = i - 1;

				// Column 0 holds the row label taken from matrix column 0, so table column j maps
				// to matrix column j - 1.
				for (int j = 0; j < riskMatrix.getColumnsCount() + 1; ++j) {
					TextView textView = createTextView();
					addCell(row, textView);

					if (j == 0) {
						textView.setText(isTransposedRiskMatrixUsed ? riskMatrix.getCell(index, 0).likelihood.name
								: riskMatrix.getCell(index, 0).consequence.name);
					} else {
						int subIndex = j - 1;
						CellInfo cell = riskMatrix.getCell(index, subIndex);

						// For example, a level named High with score 12 is shown as "High(12)" on
						// that level's colour.
						textView.setText(cell.riskLevel.riskLevelName + "(" + cell.riskScore.score + ")");
						textView.setBackgroundColor(cell.riskLevel.riskLevelColor);

						// The tag keeps the matrix coordinates so the one shared listener can find
						// the CellInfo that was tapped.
						textView.setTag(new MatrixTextTag(index, subIndex));
						textView.setOnClickListener(riskClickListener);
					}
				}
			}
		}
	}

	private void addCell(TableRow row, View view) {
		addCell(row, view, new TableRow.LayoutParams());
	}

	private void addCell(TableRow row, View view, TableRow.LayoutParams params) {
		// One-pixel margins let the black table background show between the white cells as grid
		// lines.
		params.setMargins(1, 1, 1, 1);
		row.addView(view, params);
	}

	private TextView createTextView() {
		TextView view = new TextView(this);
		view.setBackgroundResource(android.R.color.white);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);

		view.setPadding(smallOffset, offset, smallOffset, offset);
		return view;
	}

	@Override
	public void onBackPressed() {
		// Notify the event bus that nothing was selected
		RiskMatrixCellSelectedEvent event = new RiskMatrixCellSelectedEvent();
		// Back posts an event flagged as nothing selected and sets no result.
		event.setIsNothingSelected(true);
		eventBus.post(event);

		super.onBackPressed();
	}

	private class RiskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the data cells have this listener and a MatrixTextTag, so both casts hold.
			TextView textView = (TextView)v;
			MatrixTextTag tag = (MatrixTextTag)textView.getTag();

			Intent intent = getIntent();
			CellInfo cell = riskMatrix.getCell(tag.row, tag.column);
			RiskMatrixCellSelectedEvent event = null;
			// This uses hasExtra, unlike the Clear button, so an explicit type id of 0 is passed
			// on as 0.
			if (intent.hasExtra(EXTRA_TYPE_ID)) {
				event = new RiskMatrixCellSelectedEvent(cell,
						intent.getIntExtra(EXTRA_TYPE_ID, 0));
			} else {
				event = new RiskMatrixCellSelectedEvent(cell);
			}

			Intent data = new Intent();
			data.putExtra(TAG, cell);
			// The result is set before finish so the caller receives the selected CellInfo.
			setResult(RESULT_OK, data);
			eventBus.post(event);
			finish();
		}
	}

	private class MatrixTextTag {
		// Row of the risk matrix table.
		int row;

		// Column of the risk matrix table.
		int column;

		MatrixTextTag(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}
}
