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
     * Turns the audit's stages JSON into stages numbered by array order. A malformed string or a
     * missing required key is rethrown as IllegalStateException, so callers do not handle
     * JSONException.
     */
    public static List<EventWorkflowStage> parse(final Audit audit) {
        String stages = audit.stages;
        List<EventWorkflowStage> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(stages);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // position is 1-based: the first element gets 1 and the third gets 3. Every stage
                // is stamped with the audit's eventTemplateId.
                EventWorkflowStage step = parseEventWorkflowStage(jsonObject, i + 1, audit.eventTemplateId);
                result.add(step);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("cannot parse eventWorkflowStages for audit", e);
        }
        return result;
    }

    private static EventWorkflowStage parseEventWorkflowStage(final JSONObject jsonObject, int position, final String eventTemplateId) throws JSONException {
        EventWorkflowStage eventTemplateStep = new EventWorkflowStage();
        // The getString, getInt and getBoolean reads are required keys. One missing key aborts
        // parsing for the whole audit, not just this stage.
        eventTemplateStep.id = jsonObject.getString("ID");
        eventTemplateStep.reverseStageId = jsonObject.getString("ReverseStageID");
        eventTemplateStep.reverseCustomReportId = jsonObject.getString("ReverseCustomReportID");
        // The payload keys are spelled "Sended..." and must stay as written to match the JSON,
        // even though the field names differ.
        eventTemplateStep.sentCustomReportId = jsonObject.getString("SendedCustomReportID");
        eventTemplateStep.duration = jsonObject.getInt("Duration");
        eventTemplateStep.startDateSource = jsonObject.getInt("StartDateSource");
        eventTemplateStep.completionRule = jsonObject.getInt("CompletionRule");
        eventTemplateStep.startedDateTime = jsonObject.getString("StartedDateTime");
        // These integers are optional: an absent key or a JSON null gives null.
        eventTemplateStep.newAuditSubStatus = getInteger(jsonObject, "NewAuditSubStatus");
        eventTemplateStep.newSpecificAuditStatusID = getInteger(jsonObject, "NewSpecificAuditStatusID");
        eventTemplateStep.reverseSpecificAuditStatusID = getInteger(jsonObject, "ReverseSpecificAuditStatusID");
        eventTemplateStep.sentReportTypeCode = getInteger(jsonObject, "SendedReportTypeCode");
        eventTemplateStep.reverseReportTypeCode = getInteger(jsonObject, "ReverseReportTypeCode");
        eventTemplateStep.onScreenReviewOfActionNotification = jsonObject.getBoolean("OnScreenReviewOfActionNotification");
        eventTemplateStep.isReversible = jsonObject.getBoolean("IsReversible");
        eventTemplateStep.enableNotifications = jsonObject.getBoolean("EnableNotifications");
        eventTemplateStep.generateEventLabel = jsonObject.getBoolean("GenerateEventLabel");
        // These two values come from the caller, not from the JSON.
        eventTemplateStep.eventTemplateId = eventTemplateId;
        eventTemplateStep.position = position;
        return eventTemplateStep;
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
