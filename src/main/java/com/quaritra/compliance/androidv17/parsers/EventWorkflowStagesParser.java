/*
 * Reads an audit's stored workflow stages, kept as a JSON array string in audit.stages, into
 * EventWorkflowStage objects. Each array element becomes one stage. The stage takes its order from
 * the element's index and its template id from the audit, since neither is read from the JSON. Any
 * JSON error is rethrown unchecked, so callers see no checked exception.
 */
package com.quaritra.compliance.androidv17.parsers;

import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.json.entities.EventWorkflowStage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventWorkflowStagesParser {

    /**
     * Element order is kept and fixes each stage's position. Any malformed element fails the whole
     * call through IllegalStateException, with the JSONException as its cause, rather than
     * skipping that stage.
     */
    public static List<EventWorkflowStage> parse(final Audit audit) {
        List<EventWorkflowStage> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(audit.stages);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Positions are 1-based: an array of three stages yields positions 1, 2 and 3 for
                // indexes 0, 1 and 2.
                EventWorkflowStage stage = parseEventWorkflowStage(jsonObject, i + 1, audit.eventTemplateId);
                result.add(stage);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("cannot parse eventWorkflowStages for audit", e);
        }
        return result;
    }

    /**
     * String, int and boolean keys are read strictly and throw if missing. Only the five status
     * and report-code keys may be absent or null and are stored as null Integers.
     */
    private static EventWorkflowStage parseEventWorkflowStage(final JSONObject jsonObject, int position, final String eventTemplateId) throws JSONException {
        EventWorkflowStage stage = new EventWorkflowStage();
        stage.id = jsonObject.getString("ID");
        stage.reverseStageId = jsonObject.getString("ReverseStageID");
        stage.reverseCustomReportId = jsonObject.getString("ReverseCustomReportID");
        // The JSON key is spelled "SendedCustomReportID" while the field is sentCustomReportId.
        // The key must stay as it is to match the incoming data, and the same holds for
        // "SendedReportTypeCode" below.
        stage.sentCustomReportId = jsonObject.getString("SendedCustomReportID");
        // Duration, StartDateSource and CompletionRule use getInt, so a null or missing value
        // throws instead of defaulting.
        stage.duration = jsonObject.getInt("Duration");
        stage.startDateSource = jsonObject.getInt("StartDateSource");
        stage.completionRule = jsonObject.getInt("CompletionRule");
        stage.startedDateTime = jsonObject.getString("StartedDateTime");
        stage.newAuditSubStatus = getInteger(jsonObject, "NewAuditSubStatus");
        stage.newSpecificAuditStatusID = getInteger(jsonObject, "NewSpecificAuditStatusID");
        stage.reverseSpecificAuditStatusID = getInteger(jsonObject, "ReverseSpecificAuditStatusID");
        stage.sentReportTypeCode = getInteger(jsonObject, "SendedReportTypeCode");
        stage.reverseReportTypeCode = getInteger(jsonObject, "ReverseReportTypeCode");
        stage.onScreenReviewOfActionNotification = jsonObject.getBoolean("OnScreenReviewOfActionNotification");
        stage.isReversible = jsonObject.getBoolean("IsReversible");
        stage.enableNotifications = jsonObject.getBoolean("EnableNotifications");
        stage.generateEventLabel = jsonObject.getBoolean("GenerateEventLabel");
        // Both values come from the caller, not the JSON, so stages parsed from the same audit
        // share one template id.
        stage.eventTemplateId = eventTemplateId;
        stage.position = position;
        return stage;
    }

    private static Long getLong(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getLong(name);
    }

    private static Integer getInteger(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getInt(name);
    }

    private static Double getDouble(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getDouble(name);
    }

    private static Boolean getBoolean(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getBoolean(name);
    }

    private static JSONArray getArray(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getJSONArray(name);
    }
}
