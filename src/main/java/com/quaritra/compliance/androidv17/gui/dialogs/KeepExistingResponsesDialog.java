/*
 * Asks, with a Yes/No warning, how to treat existing responses before sections are bulk-answered
 * as NA or as comply. The fromWhere string chooses between AuditStructureService's
 * answerNAResponses and answerComplyResponses, and the button chooses the boolean passed: true for
 * Yes, false for No. After either button, the sections listener is notified and the info popup
 * adapter is refreshed. The static show() passes every value through the private constructor.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.gui.adapters.SectionsListAdapter;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.services.AuditStructureService;

import java.util.List;

public class KeepExistingResponsesDialog extends DialogFragment {
	/**
	 * These two values are matched with equals() in the button handlers. Any other fromWhere runs
	 * neither service call, but still notifies the listener and refreshes the adapter.
	 */
	public static final String FROM_SET_TO_NA = "from set to na";
	public static final String FROM_SET_TO_COMPLY = "from set to comply";
	static final String TAG = "KeepExistingResponsesDialog";

	private List<AuditQSection> sections;
	private AuditBundle auditBundle;
	private PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener;
	private SectionsListAdapter infoPopupAdapter;
	private String fromWhere;

	public static void show(FragmentActivity activity, List<AuditQSection> sections,
													AuditBundle auditBundle, PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener,
													SectionsListAdapter infoPopupAdapter, String fromWhere) {
		KeepExistingResponsesDialog dialog = new KeepExistingResponsesDialog(sections,auditBundle, sectionsChangedListener,
						infoPopupAdapter,fromWhere );
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * For the fragment manager, which recreates a showing dialog (after a rotation, say) without
	 * show(): the sections, listener and adapter are gone then, so onCreate closes it.
	 */
	public KeepExistingResponsesDialog() {
	}

	private KeepExistingResponsesDialog(List<AuditQSection> sections, AuditBundle auditBundle, PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener,
	SectionsListAdapter infoPopupAdapter, String fromWhere) {
		this.sections = sections;
		this.auditBundle = auditBundle;
		this.sectionsChangedListener = sectionsChangedListener;
		this.infoPopupAdapter = infoPopupAdapter;
		this.fromWhere = fromWhere;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fromWhere is checked, so a show() call with a null fromWhere also closes the dialog
		// at once.
		if (fromWhere == null) {
			dismiss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		return new AlertDialog.Builder(activity).
						setTitle(R.string.commonWarning).
						setMessage(R.string.performAuditResponseDialogWarning).
						setPositiveButton(R.string.commonYes, (dialog, which) -> {
							if (fromWhere.equals(FROM_SET_TO_NA)){
								// Yes passes true for the given sections and audit bundle; the No
								// handler below makes the same call with false.
								AuditStructureService.getInstance().answerNAResponses(sections, auditBundle, true);
							}
							else if(fromWhere.equals(FROM_SET_TO_COMPLY)){
								AuditStructureService.getInstance().answerComplyResponses(sections, auditBundle, true);
							}
							// The service call comes first, so the listener and the adapter
							// refresh both see the newly written answers.
							sectionsChangedListener.onAuditSectionsChanged();
							infoPopupAdapter.notifyDataSetChanged();
						}).setNegativeButton(R.string.no, ((dialog, which) -> {
								if (fromWhere.equals(FROM_SET_TO_NA)){
									AuditStructureService.getInstance().answerNAResponses(sections, auditBundle, false);
								}
								else if(fromWhere.equals(FROM_SET_TO_COMPLY)){
									AuditStructureService.getInstance().answerComplyResponses(sections, auditBundle, false);
								}
								// The No path ends with the same two notifications as Yes.
								sectionsChangedListener.onAuditSectionsChanged();
								infoPopupAdapter.notifyDataSetChanged();
				})).create();
	}
}
