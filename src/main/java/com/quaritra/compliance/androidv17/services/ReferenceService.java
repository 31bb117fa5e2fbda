/*
 * Works with references that link a main entity to a dependent action, finding, document or
 * obligation. Each method branches on dependentReferenceTypeCode compared with ReferenceTypeCode
 * ids; documents are addressed by dependentLongId and the other types by dependentGuidId. Text,
 * icon and click lookups return null or -1 for an invalid reference and throw for a valid one of
 * an unhandled type. The create methods build new question-to-entity references flagged for
 * saving. Deletion only sets flags and a modified time; nothing is removed from storage here.
 */
package com.quaritra.compliance.androidv17.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Obligation;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationHelper;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditObligationActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.EditFindingFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReferenceService {
	/**
	 * Returns display text for the dependent entity: action text, finding text, document name, or
	 * obligation description as plain text. The looked-up entity is dereferenced directly, so it
	 * must exist; excludeUnavailableReferences drops references whose entity is missing.
	 */
	public static String getReferenceText(Reference reference) {
		if (!isReferenceValid(reference))
			return null;
		
		if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
			return ActionHelper.getInstance().queryForId(reference.dependentGuidId).actionText;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
			Finding finding = FindingHelper.getInstance().queryForId(reference.dependentGuidId);
			return finding.findingText;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
			// Documents are the one type keyed by the numeric id rather than the GUID.
			Document document = DocumentHelper.getInstance().queryForId(reference.dependentLongId);
			return document.documentName;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.OBLIGATION.getId()) {
			Obligation obligation = ObligationHelper.getInstance().queryForId(reference.dependentGuidId);
			// The description holds HTML; Html.fromHtml parses it and toString keeps only the
			// text, dropping the markup.
			return Html.fromHtml(obligation.description).toString();
		}
		
		// Reached for a valid reference whose type is none of the four handled here, for example
		// an audit question as the dependent.
		throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");
	}
	
	/**
	 * Same dispatch as the text lookup, but it needs no database access. -1 is the result for an
	 * invalid reference.
	 */
	public static int getReferenceIconResource(Reference reference) {
		if (!isReferenceValid(reference))
			return -1;
		
		if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
			return R.drawable.actions_mainscreen;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
			return R.drawable.cmo_icon_attention_normal;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
			return R.drawable.documents_normal;
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.OBLIGATION.getId()) {
			return R.drawable.cmo_icon_balance_normal;
		}
		
		throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");
	}
	
	/**
	 * Builds a listener that opens the dependent entity's screen. Entities are looked up and
	 * permissions checked only when the click happens, not when the listener is built.
	 */
	public static View.OnClickListener getExistingReferenceClickListener(final Reference reference, final Context context) {
		if (!isReferenceValid(reference))
			return null;
		
		if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new EditActionActivity.Builder()
						.setActionId(reference.dependentGuidId)
						.buildIntent(context);
					
					context.startActivity(intent);
				}
			};
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This static flag is cleared before the permission check, so it is reset even
					// when the finding screen is not opened.
					EditFindingFragment.isNew = false;
					// Permission is checked at click time, so a change in the logged-in user's
					// rights applies to listeners that already exist.
					if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewFinding")) {
						Intent intent = new FindingActivity.Builder()
							.setFindingId(reference.dependentGuidId)
							.buildIntent(context);
						
						context.startActivity(intent);
					} else {
						// The message uses the configurable name for findings instead of a fixed
						// word.
						Toast.makeText(context, context.getString(R.string.cannotViewFinding, CustomNames.FINDING.toString()), Toast.LENGTH_SHORT).show();
					}
				}
			};
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Loaded at click time to get its local file path; the document must still
					// exist.
					Document document = DocumentHelper.getInstance().queryForId(reference.dependentLongId);
					
					Intent intent = DocumentsFragment.buildIntent(document.getLocalPath(), context);
					
					// The intent is handled by whatever app can view the file; if none is
					// installed, a toast is shown instead of crashing.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, context.getResources().getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
					}
				}
			};
		} else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.OBLIGATION.getId()) {
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Obligation obligation = ObligationHelper.getInstance().queryForId(reference.dependentGuidId);
					
					// The obligation id comes from the loaded entity, and setNew(false) opens it
					// as an existing record.
					Intent intent = new EditObligationActivity.Builder()
										.setObligationId(obligation.obligationID)
										.setNew(false)
										.buildIntent(context);
					
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, context.getResources().getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
					}
				}
			};
		}
		
		throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");
	}
	
	/**
	 * A reference is valid when it is non-null, has a non-zero dependent type, and has at least
	 * one of the two ids. Which id is set is not checked against the type: an action reference
	 * carrying only a long id still passes.
	 */
	private static boolean isReferenceValid(Reference reference) {
		return reference != null 
				&& reference.dependentReferenceTypeCode != 0
				&& (reference.dependentGuidId != null || 
				reference.dependentLongId != null);
	}
	
	/**
	 * Creates a new audit-question-to-action reference, marked new and needing save.
	 */
	public static Reference createQuestionToAction(String mainId, String depId) {
		Reference reference = new Reference();
		
		reference.needsToBeSaved = true;
		reference.isNew = true;
		reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
		reference.dependentReferenceTypeCode = ReferenceTypeCode.ACTION.getId();
		reference.mainGuidId = mainId;
		reference.dependentGuidId = depId;
		
		// The created and modified times share one Date instance.
		reference.modifiedDateTime = reference.createdDateTime = new Date();
		
		return reference;
	}
	
	/**
	 * Same as the action variant but with a finding as the dependent.
	 */
	public static Reference createQuestionToFinding(String mainId, String depId) {
		Reference reference = new Reference();
		
		reference.needsToBeSaved = true;
		reference.isNew = true;
		reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
		reference.dependentReferenceTypeCode = ReferenceTypeCode.FINDING.getId();
		
		reference.modifiedDateTime = reference.createdDateTime = new Date();
		
		reference.mainGuidId = mainId;
		reference.dependentGuidId = depId;
		
		return reference;
	}
	
	/**
	 * Same pattern with an obligation as the dependent.
	 */
	public static Reference createQuestionToObligation(String mainId, String depId) {
		Reference reference = new Reference();
		
		reference.needsToBeSaved = true;
		reference.isNew = true;
		reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
		reference.dependentReferenceTypeCode = ReferenceTypeCode.OBLIGATION.getId();
		
		reference.modifiedDateTime = reference.createdDateTime = new Date();
		
		reference.mainGuidId = mainId;
		reference.dependentGuidId = depId;
		
		return reference;
	}
	
	/**
	 * Documents take a numeric dependent id, which is stored in dependentLongId instead of the
	 * GUID field.
	 */
	public static Reference createQuestionToDocument(String mainId, long depId) {
		Reference reference = new Reference();
		
		reference.needsToBeSaved = true;
		reference.isNew = true;
		reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
		reference.dependentReferenceTypeCode = ReferenceTypeCode.DOCUMENT.getId();
		
		reference.modifiedDateTime = reference.createdDateTime = new Date();
		
		reference.mainGuidId = mainId;
		reference.dependentLongId = depId;
		
		return reference;
	}
	
	/**
	 * Soft delete: the reference stays in memory and is flagged for saving as deleted, with a
	 * fresh modified time.
	 */
	public static void deleteReference(Reference reference) {
		reference.needsToBeSaved = true;
		reference.isDeleted = true;
		reference.modifiedDateTime = new Date();
	}
	
	/**
	 * An empty input is returned as the same list instance; otherwise a new list is built, keeping
	 * references whose dependent type reports support as a dependent entity.
	 */
	public static List<Reference> excludeUnsupportedReferences(List<Reference> references) {
		if (references.isEmpty())
			return references;
		
		List<Reference> result = new ArrayList<Reference>();
		
		for (Reference reference : references) {
			if (ReferenceTypeCode.getById(reference.dependentReferenceTypeCode).isSupportedForDependentEntity()) {
				result.add(reference);
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps references whose dependent entity can still be loaded locally. An empty input is
	 * returned as is.
	 */
	public static List<Reference> excludeUnavailableReferences(List<Reference> references) {
		if (references.isEmpty())
			return references;
		
		List<Reference> result = new ArrayList<Reference>();
		
		for (Reference reference : references) {
			// Each check looks up the entity by the id its type uses. A reference whose type is
			// none of the four checked here is never added, so it is dropped.
			if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
				if (ActionHelper.getInstance().queryForId(reference.dependentGuidId) != null)
					result.add(reference);
			}
				
			if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
				Finding finding = FindingHelper.getInstance().queryForId(reference.dependentGuidId);
				if (finding != null)
					result.add(reference);
			}
			
			if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
				Document document = DocumentHelper.getInstance().queryForId(reference.dependentLongId);
				if (document != null)
					result.add(reference);
			}
			
			if (reference.dependentReferenceTypeCode == ReferenceTypeCode.OBLIGATION.getId()) {
				Obligation obligation = ObligationHelper.getInstance().queryForId(reference.dependentGuidId);
				if (obligation != null)
					result.add(reference);
			}
		}
		
		return result;
	}
	
	/**
	 * Marks the given references as deleted.
	 */
	public static void deleteReferences(List<Reference> references) {
		// Each reference gets its own modified time from deleteReference.
		for (Reference reference : references)
			deleteReference(reference);
	}
}
