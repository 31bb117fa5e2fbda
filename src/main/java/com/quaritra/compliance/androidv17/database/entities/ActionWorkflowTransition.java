/*
 * Maps one workflow transition row, keyed by a caller-supplied string ID, that links a from-step
 * and a to-step with a name, icon code, sequence, condition text and operations text. Operations
 * and Condition give the shapes those text columns hold as JSON. getKeyForOperationID turns a
 * fixed set of operation ID strings into operation names and returns null for any other ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionWorkflowTransition.TABLE_NAME)
public class ActionWorkflowTransition
{
	public static final String TABLE_NAME = "ActionWorkflowTransition";
	public static final String COL_ID = "ActionWorkflowTransitionID";
	public static final String COL_FROM_STEP = "FromStepID";
	public static final String COL_TO_STEP = "ToStepID";

	/**
	 * id = true without generatedId means the key is not generated, so it must be set before the
	 * row is created.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = false, id = true, columnName = COL_ID)
	public String actionWorkflowTransitionId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "Condition")
	public String condition;

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "IconCode")
	public int iconCode;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "Operations")
	public String operations;

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "Seq")
	public int seq;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_FROM_STEP)
	public String fromStepId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_TO_STEP)
	public String toStepId;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "Name")
	public String name;

	/**
	 * The only optional column here, so a transition may carry no request condition.
	 */
	@DatabaseField(dataType = DataType.STRING, columnName = "RequestCondition")
	public String requestCondition;

	public static class Operations
	{
		/**
		 * SerializedName binds the capitalised JSON key to the camelCase field; int fields default
		 * to 0 when a key is missing from the JSON.
		 */
		@SerializedName("ChangeProgress")
		public int changeProgress;

		@SerializedName("ChangeObligationComplianceStatus")
		public int changeObligationComplianceStatus;

		@SerializedName("RecordAudio")
		public int recordAudio;

		@SerializedName("EditCompletedDateAndUser")
		public int editCompletedDateAndUser;

		@SerializedName("ChangeActionAssignor")
		public int changeActionAssignor;

		@SerializedName("EditActionText")
		public int editActionText;

		@SerializedName("AddAttachment")
		public int addAttachment;

		@SerializedName("EditDueDate")
		public int editDueDate;

		@SerializedName("EditVerifiersCollection")
		public int editVerifiersCollection;

		@SerializedName("EditApprovedDateAndUser")
		public int editApprovedDateAndUser;

		@SerializedName("EditAdditionalInfo")
		public int editAdditionalInfo;

		@SerializedName("AddComment")
		public int addComment;

		@SerializedName("EditResponsible")
		public int editResponsible;

		@SerializedName("ChangeGPS")
		public int changeGps;

	}

	/**
	 * Roles, Responsible, Owner and AllRoles use the same key names as
	 * ActionWorkflowStep.Operation.Condition, so one JSON condition can fill either type.
	 */
	public static class Condition
	{
		public long[] Roles;
		/**
		 * Boxed Booleans stay null when the key is absent, so absent can be told apart from false;
		 * the primitive booleans below read an absent key as false.
		 */
		public Boolean isConditionToPerform;
		public Boolean SuperiorOfResponsible;

		public boolean Responsible;
		public boolean Owner;
		public boolean AllRoles;
	}

	/**
	 * Convert the operation ID to its operation name
	 * @param id OperationID
	 * @return Operation name, or null if the ID is unknown
	 */
	public static String getKeyForOperationID(String id)
	{
		// A String switch calls hashCode on id, so a null id throws NullPointerException instead
		// of returning null; matching is exact and case-sensitive.
		switch (id)
		{

			case "c4e8ac34-ae4d-4c83-8816-62bb131d1ed0":
				return "ChangeActionCategory";

			case "b0b610b5-6157-436e-935f-a26b1aec8dac":
				return "EditCustomFields";


			case "159048cd-1a05-4137-9c34-14d3b3047663":
				return "EditActionText";

			case "2a5c6c73-af97-4e81-9473-aeb123a6f466":
				return "EditDueDate";

			case "f4bebb1e-bc4d-461c-a851-c02655bc9ba3":
				return "ChangeActionValue";

			case "569f4973-d488-4d6c-90cc-b534cd3acf1e":
				return "RequestExtension";

			case "23df9002-6ce2-4a15-b23c-984d2b8bc137":
				return "ChangePriority";

			case "227d3038-67c5-433e-b63a-13a1b84b2c6d":
				return "AddAttachmentOrHyperlink";

			case "89134206-160f-4450-9518-feb8f23f8cef":
				return "DeleteAttachmentOrHyperlink";

			case "f1444ba3-e2c3-4d29-b394-fbe7dba29be4":
				return "AnnotateAttachment";

			case "983fd367-2a5b-40b3-b73d-b8b28d7ddc3c":
				return "AddVerifier";

			case "f2be8f45-07f9-43b5-a33c-a53331f4b962":
				return "AddComment";


			case "acd1cad6-eba2-4762-bbc2-e77ec0ef565c":
				return "AcceptRejectRequestExtension";

			case "c0ac2c36-2d5b-48d6-82a3-eda9af6ff467":
				return "AcceptRequestExtension";

			case "4c0b2b6d-2a45-43ca-8c58-95acb2b7a7ae":
				return "RejectRequestExtension";

			// This ID is the OperationID in the example on ActionWorkflowStep.Operation, so
			// getKeyForOperationID on that example returns "ChangeResponsible".
			case "de043035-e821-4b89-8218-9acd41ca6a3c":
				return "ChangeResponsible";

			case "36b9d47c-4424-45a1-9755-a924032787bc":
				return "EditCompanyClientGroupAuditee";

			case "991dfdc5-4cb6-4681-9bfb-35eb069eae54":
				return "ChangeProgress";

			case "d934cbdb-8521-41a9-ab0b-d1c42577418e":
				return "ChangeObligationStatus";


		}

		// Any ID not listed above, including one that differs only in letter case, ends here, so
		// callers must handle a null name.
		return null;
	}
}
