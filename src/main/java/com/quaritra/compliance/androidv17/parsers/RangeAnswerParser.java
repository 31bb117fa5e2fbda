/*
 * Reads a range answer from a JSON string that holds either a single object or an array of them.
 * The score, text and flag keys are read strictly. Only the lower and upper range may be absent or
 * null.
 */
package com.quaritra.compliance.androidv17.parsers;

import com.quaritra.compliance.androidv17.json.entities.RangeAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeAnswerParser {
    public static RangeAnswer parse(final String json) throws JSONException {
        JSONObject jsonObject;
        // The check tests only the first and last characters, so input with surrounding whitespace
        // takes the object branch. In the array branch only element 0 is used, and an empty array
        // throws JSONException.
        if (json.startsWith("[") && json.endsWith("]")) {
            JSONArray jsonArray = new JSONArray(json);
            jsonObject = jsonArray.getJSONObject(0);
        } else {
            jsonObject = new JSONObject(json);
        }
        RangeAnswer rangeAnswer = new RangeAnswer();
        // Every key from here to ShowInResponseSummaryReport is required, and a missing or
        // mistyped one throws JSONException to the caller.
        rangeAnswer.id = jsonObject.getLong("ID");
        rangeAnswer.answerScore = jsonObject.getInt("AnswerScore");
        rangeAnswer.answerText = jsonObject.getString("AnswerText");
        rangeAnswer.isAm = jsonObject.getBoolean("IsAM");
        rangeAnswer.isDoc = jsonObject.getBoolean("IsDOC");
        rangeAnswer.isJta = jsonObject.getBoolean("IsJTA");
        rangeAnswer.isJtaa = jsonObject.getBoolean("IsJTAA");
        rangeAnswer.isJtes = jsonObject.getBoolean("IsJTES");
        rangeAnswer.isJtnq = jsonObject.getBoolean("IsJTNQ");
        rangeAnswer.isJtqc = jsonObject.getBoolean("IsJTQC");
        rangeAnswer.isJtr = jsonObject.getBoolean("IsJTR");
        rangeAnswer.isNc = jsonObject.getBoolean("IsNC");
        rangeAnswer.showInResponseSummaryReport = jsonObject.getBoolean("ShowInResponseSummaryReport");

        // A null range stays a null Double, so a missing bound is kept distinct from 0.0.
        rangeAnswer.lowerRange = getNullableDouble(jsonObject, "LowerRange");
        rangeAnswer.upperRange = getNullableDouble(jsonObject, "UpperRange");

        return rangeAnswer;
    }

    private static Double getNullableDouble(final JSONObject jsonObject, final String name) throws JSONException {
        return jsonObject.isNull(name) ? null : jsonObject.getDouble(name);
    }
}
