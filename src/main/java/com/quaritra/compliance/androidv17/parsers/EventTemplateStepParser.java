/*
 * Turns a JSON array of step objects into EventTemplateStep instances, one per element and in
 * array order. The public method walks the array and passes each object to a private mapper that
 * reads a fixed set of keys. String keys are read strictly, so a missing one throws. Numeric and
 * boolean keys go through small helpers that return null when the key is absent or holds JSON
 * null.
 */
package com.quaritra.compliance.androidv17.parsers;

import com.quaritra.compliance.androidv17.json.entities.EventTemplateStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTemplateStepParser {
    /**
     * A null array returns null rather than an empty list, so callers must handle both. An element
     * that is not an object, or that lacks a strict key, throws JSONException out of the loop and
     * no partial list is returned.
     */
    public static List<EventTemplateStep> parseEventTemplateStepViews(final JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }
        List<EventTemplateStep> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            EventTemplateStep step = parseEventTemplateStepView(jsonArray.getJSONObject(i));
            result.add(step);
        }
        return result;
    }

    /**
     * Keys must match the incoming JSON exactly, including case. For example
     * "AutoAssignUserGroupID" is read by getString, so a missing key aborts the whole array.
     */
    private static EventTemplateStep parseEventTemplateStepView(final JSONObject jsonObject) throws JSONException {
        EventTemplateStep eventTemplateStep = new EventTemplateStep();
        eventTemplateStep.id = jsonObject.getString("ID");
        eventTemplateStep.name = jsonObject.getString("Name");
        eventTemplateStep.autoAssignJobTitleId = jsonObject.getString("AutoAssignJobTitleID");
        // These nullable reads leave the field null when the key is missing or JSON null. A
        // present value that cannot be coerced to a number still throws.
        eventTemplateStep.autoAssignType = getInteger(jsonObject, "AutoAssignType");
        eventTemplateStep.autoAssignResponsibleId = getLong(jsonObject, "AutoAssignResponsibleID");
        eventTemplateStep.autoAssignGroupCustomFieldId = getLong(jsonObject, "AutoAssignGroupCustomFieldID");
        eventTemplateStep.autoAssignAuditCustomFieldID = getLong(jsonObject, "AutoAssignAuditCustomFieldID");
        eventTemplateStep.autoAssignUserGroupID = jsonObject.getString("AutoAssignUserGroupID");
        eventTemplateStep.autoAssignRole = getLong(jsonObject, "AutoAssignRole");
        eventTemplateStep.allSelected = getBoolean(jsonObject, "AllSelected");
        return eventTemplateStep;
    }

    /**
     * org.json's isNull is true for both an absent key and an explicit null, so each helper maps
     * both cases to a Java null before the typed getter can throw.
     */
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
