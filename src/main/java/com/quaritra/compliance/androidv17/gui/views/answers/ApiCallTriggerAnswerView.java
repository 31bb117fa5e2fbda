/*
 * Renders an answer as a single button that calls a configured remote API and writes what it
 * returns back into the audit's answers. A tap with a connection posts a SaveAuditAnswerEvent
 * whose callback posts a second one, and only the inner callback builds the request. To build it,
 * generateApiParameters turns each configured mapping into a name/value map, validateParameters
 * checks the mandatory entries, and ApiCallTriggerRequest sends them. A JSON object in reply is
 * shown as an error, while an array of records either has its first record stored or is offered in
 * a picker table, depending on the response mapping type. Every stored value goes through
 * storeAnswerToDbAuditAnswer, and RefreshPageAfterApiCallEvent is posted so the page reloads. The
 * parsed settings and the picker dialog are fields shared between the click handler, the response
 * parsing and the table row listeners.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.ApiLibraryCallParam;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.ApiLibraryCallParamHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.mappers.AnswerMap;
import com.quaritra.compliance.androidv17.events.RefreshPageAfterApiCallEvent;
import com.quaritra.compliance.androidv17.events.SaveAuditAnswerEvent;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.json.entities.ApiCallTriggerAnswerSettings;
import com.quaritra.compliance.androidv17.json.entities.ApiCallTriggerParam;
import com.quaritra.compliance.androidv17.json.entities.ApiEventField;
import com.quaritra.compliance.androidv17.sync.ApiCallTriggerRequest;
import com.quaritra.compliance.androidv17.utils.InternetConnection;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The answer, context and saveValue members used here come from AnswerView, and createView is
 * where the button is wired up.
 */
public class ApiCallTriggerAnswerView extends AnswerView {

    /**
     * Set by showMultiRecordAlert and dismissed by the row listeners built in generateTableView.
     * Rows exist only inside that dialog, so it is always assigned before any row can be tapped.
     */
    private AlertDialog alertDialog;
    /**
     * Created in the constructor rather than in createView, so applyReadOnly can disable it
     * whether or not the view has been built yet.
     */
    private final Button buttonApiCall;

    /**
     * Stays null until initValues runs from createView. The click handler, generateApiParameters
     * and parseResponseData all read it, and since the listener is only attached in createView,
     * the settings are already parsed before any click.
     */
    private ApiCallTriggerAnswerSettings answerAdvancedSettings;
    /**
     * Kept so parameters can be read from, and response values stored to, audit answers of this
     * question.
     */
    private AuditQuestion question;
    /**
     * Event-field parameters read this audit's group, auditee, type, template, auditor and dates
     * at click time.
     */
    private Audit audit;

    public ApiCallTriggerAnswerView(Context context, AuditAnswerWrapper auditAnswer, AuditQuestion question, AuditBundle auditBundle) {
        super(context, auditAnswer, question, auditBundle);
        this.question = question;
        this.audit = auditBundle.getAudit();
        this.buttonApiCall = new Button(context);
    }

    private void initValues() {
        Gson gson = new Gson();
        // The answer's advancedSettings JSON supplies the single-use flag, the parameter mappings,
        // the response mapping type and the response mappings.
        answerAdvancedSettings = gson.fromJson(this.answer.advancedSettings, ApiCallTriggerAnswerSettings.class);
        // The listeners store "True" for this answer whenever a response or failure arrives, so a
        // single-use trigger that is already answered starts disabled.
        if(answerAdvancedSettings.getSingleUse() && this.answer.isAnswered()) {
            buttonApiCall.setEnabled(false);
        }
    }

    @Override
    public void resetValue() {
        // Clearing is delegated to AnswerView.saveValue with a null value.
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        // Read-only mode only disables the button, and initValues may disable it as well. The two
        // calls can come in either order and the button still ends up disabled.
        buttonApiCall.setEnabled(false);
    }

    @Override
    protected View createView() {
        // A full-width vertical container that holds only the button.
        LinearLayout parentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentLayoutParams);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the gap above the button is 20 px whatever the screen
        // density.
        buttonParam.setMargins(0, 20, 0, 0);
        buttonApiCall.setLayoutParams(buttonParam);
        buttonApiCall.setText(answer.answerText);

        parentLayout.addView(buttonApiCall);

        // The settings must be parsed before the listener can run, which this order guarantees.
        initValues();
        initListeners();

        return parentLayout;
    }

    private void initListeners() {
        buttonApiCall.setOnClickListener(v -> {
            // Taking focus on the button pulls it away from any other answer view that was being
            // edited, before the save events are posted.
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            // Without a connection, only the no-internet dialog appears and nothing is saved or
            // sent.
            if (InternetConnection.checkConnection(context)) {
                // Once this dialog is shown, every later exit path calls stopLoading: a validation
                // failure, an error reply, a JSON exception, a network failure, the picker case,
                // and the end of a successful parse.
                LoadingProgressDialog.getInstance().showLoading(context, context.getString(R.string.message_loading));

                // The outer lambda only posts the inner event, and only the inner lambda reads the
                // parameters and sends the request. So both save events go through the event bus
                // before any answer value is gathered.
                final SaveAuditAnswerEvent saveAuditAnswerEvent = new SaveAuditAnswerEvent(() -> {
                    final SaveAuditAnswerEvent saveAuditAnswerEventInner = new SaveAuditAnswerEvent(() -> {

                        ApiCallTriggerParam apiCallTriggerParam = new ApiCallTriggerParam();
                        // The request names this trigger answer by its id, and the parameters go
                        // with it.
                        apiCallTriggerParam.setAnswerId(answer.answerId);

                        ArrayList<HashMap<String, String>> mapParameters = generateApiParameters();
                        // Validation also removes the Mandatory and FieldName keys from every map,
                        // so the request carries only Name and Value.
                        ValuesAfterValidation valuesAfterValidation = validateParameters(mapParameters);
                        // When validation fails, validateParameters has already stopped the
                        // loading dialog and listed the missing fields, so nothing is sent.
                        if (valuesAfterValidation.isStatus()) {
                            apiCallTriggerParam.setParameters(valuesAfterValidation.getMapList());

                            ApiCallTriggerRequest.getInstance().getApiCallData(new ApiCallTriggerRequest.OnApiCallResponseListener() {
                                @Override
                                public void onSuccessResponse(String responseAnswer) {
                                    try {
                                        // nextValue reports whether the reply is an object or an
                                        // array. An object is checked for error keys, and anything
                                        // else falls through to be stored and parsed.
                                        Object json = new JSONTokener(responseAnswer).nextValue();
                                        if (json instanceof JSONObject) {
                                            JSONObject jsonErrorMessage = new JSONObject(responseAnswer);
                                            // ExceptionMessage is checked first and gets the
                                            // configuration prefix. Message is only shown when
                                            // ExceptionMessage is absent.
                                            if (jsonErrorMessage.has("ExceptionMessage")) {
                                                LoadingProgressDialog.getInstance().stopLoading();
                                                String message = context.getString(R.string.api_call_configuration) + jsonErrorMessage.getString("ExceptionMessage");
                                                ((FragmentActivity) context).runOnUiThread(
                                                        () -> new AlertDialogs().showApiCallErrorDialog(context, message));
                                                return;
                                            }
                                            if (jsonErrorMessage.has("Message")) {
                                                LoadingProgressDialog.getInstance().stopLoading();
                                                String message = jsonErrorMessage.getString("Message");
                                                ((FragmentActivity) context).runOnUiThread(
                                                        () -> new AlertDialogs().showApiCallErrorDialog(context, message));
                                                return;
                                            }
                                        }

                                        // The trigger answer is marked "True" before the payload
                                        // is parsed. A JSON object with neither error key also
                                        // reaches this line; parseResponseData then fails to build
                                        // a JSONArray from it and reports that error itself.
                                        storeAnswerToDbAuditAnswer("" + answer.answerId, "True");
                                        parseResponseData(responseAnswer);
                                        LoadingProgressDialog.getInstance().stopLoading();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LoadingProgressDialog.getInstance().stopLoading();
                                        String message = e.getMessage();
                                        ((FragmentActivity) context).runOnUiThread(
                                                () -> new AlertDialogs().showApiCallErrorDialog(context, message));
                                    }
                                }

                                @Override
                                public void onFailedResponse(IOException e) {
                                    // A network failure also stores "True" for the trigger answer,
                                    // so a single-use button counts as used after a failed call
                                    // too, and the page is refreshed.
                                    storeAnswerToDbAuditAnswer("" + answer.answerId, "True");
                                    LoadingProgressDialog.getInstance().stopLoading();
                                    ((FragmentActivity) context).runOnUiThread(
                                            () -> new AlertDialogs().showApiCallErrorDialog(context, e.getMessage()));
                                    CmoApplication.getInstance().getEventBus().post(
                                            new RefreshPageAfterApiCallEvent());
                                }
                            }, apiCallTriggerParam);
                        }

                    });
                    CmoApplication.getInstance().getEventBus().post(saveAuditAnswerEventInner);
                });

                CmoApplication.getInstance().getEventBus().post(saveAuditAnswerEvent);
            } else {
                new AlertDialogs().showNoInternetDialog(context);
            }
        });
    }

    /**
     * Gathers every mandatory entry whose Value is null or empty into FieldName/Name pairs for the
     * error dialog, and strips the helper keys from all entries in place. For example, {Name:a,
     * Mandatory:true, FieldName:Form, Value:""} and {Name:b, Mandatory:false, Value:x} give status
     * false with a reported, and the maps become {Name:a, Value:""} and {Name:b, Value:x}.
     */
    private ValuesAfterValidation validateParameters(ArrayList<HashMap<String, String>> mapParameters) {

        ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
        for (int in = 0; in < mapParameters.size(); in++) {
            HashMap<String, String> parameter = mapParameters.get(in);
            // Mandatory holds the text of a boolean. An entry whose library parameter was not
            // found has no Mandatory key, so it is never checked.
            if ("true".equals(parameter.get("Mandatory"))) {
                if (Strings.isNullOrEmpty(parameter.get("Value"))) {
                    HashMap<String, String> tempParameter = new HashMap<>(2);
                    tempParameter.put("FieldName", parameter.get("FieldName"));
                    tempParameter.put("Name", parameter.get("Name"));
                    tempList.add(tempParameter);
                }
            }
            // These removals run for every entry, valid or not, so the same mutated list is
            // returned in both outcomes.
            mapParameters.get(in).remove("Mandatory");
            mapParameters.get(in).remove("FieldName");
        }

        // Loading is stopped here so that the caller's failure path has nothing left to clean up.
        if (tempList.size() > 0) {
            LoadingProgressDialog.getInstance().stopLoading();
            ((FragmentActivity) context).runOnUiThread(
                    () -> new AlertDialogs().showApiParameterErrorDialog(context, tempList));

            return new ValuesAfterValidation(false, mapParameters);
        }
        return new ValuesAfterValidation(true, mapParameters);
    }

    /**
     * Each mapping uses one source, tried in this order: answer, event field, custom field, system
     * field, constant. A mapping with none of them adds no map. Name and Mandatory come from the
     * library parameter lookup, whatever the source.
     */
    private ArrayList<HashMap<String, String>> generateApiParameters() {
        ArrayList<HashMap<String, String>> parameterArray = new ArrayList<>();

        if (answerAdvancedSettings.getApiCallParamMappings() != null) {
            for (ApiCallTriggerAnswerSettings.ApiCallParamMapping mapping : answerAdvancedSettings.getApiCallParamMappings()) {

                HashMap<String, String> hashMap = new HashMap<>();
                ApiLibraryCallParam libraryCallParam =
                        ApiLibraryCallParamHelper.getInstance().queryForId(mapping.getApiLibraryCallParamID());
                // When the library parameter is missing, the map has no Name or Mandatory but is
                // still added, and the mandatory check skips it.
                if (libraryCallParam != null) {
                    hashMap.put("Name", libraryCallParam.name);
                    hashMap.put("Mandatory", libraryCallParam.mandatory + "");
                }

                if (mapping.getAnswerID() != null) {
                    //field name, field value
                    AuditAnswer auditAnswer = AuditAnswerHelper.getInstance().getByAnswerIDAndAuditQuestionID("" + mapping.getAnswerID(), question.auditQuestionId);
                    // A value saved for this question wins. Otherwise the Answer definition
                    // supplies the field name with an empty value, which the mandatory check then
                    // reports. If neither exists, Value stays absent and reads as null.
                    if (auditAnswer != null) {
                        hashMap.put("FieldName", auditAnswer.answerText);
                        hashMap.put("Value", auditAnswer.getAnswerValue());

                    } else {
                        // The id goes through its string form to become a long, so a value such as
                        // 42 becomes "42" and then 42L.
                        Answer answer = AnswerHelper.getInstance().queryForId(Long.parseLong(
                                mapping.getAnswerID() + ""));
                        if (answer != null) {
                            hashMap.put("FieldName", answer.answerText);
                            hashMap.put("Value", "");

                        }
                    }
                    parameterArray.add(hashMap);

                } else if (mapping.getEventField() != null) {

                    //field name and field value
                    if (mapping.getEventField() == ApiEventField.GROUP.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.orgUnit));
                        // A missing id and a missing row both give an empty value, so a mandatory
                        // parameter is reported rather than sent blank.
                        if (audit.groupId != null) {
                            Group group = GroupHelper.getInstance().queryForId(audit.groupId);
                            if (group != null) {
                                hashMap.put("Value", group.groupName);
                            } else {
                                hashMap.put("Value", "");
                            }
                        } else {
                            hashMap.put("Value", "");
                        }
                    } else if (mapping.getEventField() == ApiEventField.AUDITEE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.entity));
                        if (audit.auditeeId != null) {
                            Auditee auditee = AuditeeHelper.getInstance().queryForId(audit.auditeeId);
                            if (auditee != null) {
                                hashMap.put("Value", auditee.auditeeName);
                            } else {
                                hashMap.put("Value", "");
                            }
                        } else {
                            hashMap.put("Value", "");
                        }
                    } else if (mapping.getEventField() == ApiEventField.AUDITEE_TYPE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.entity_type_title));
                        if (audit.auditeeTypeId != null) {
                            AuditeeType type = AuditeeTypeHelper.getInstance().queryForId(audit.auditeeTypeId);
                            if (type != null) {
                                hashMap.put("Value", type.auditeeTypeName);
                            } else {
                                hashMap.put("Value", "");
                            }
                        } else {
                            hashMap.put("Value", "");
                        }
                    } else if (mapping.getEventField() == ApiEventField.Q_TEMPLATE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.form));
                        // The template name is put as it is, so null stays null, and validation
                        // treats null the same as empty.
                        hashMap.put("Value", audit.qTemplateName);
                    } else if (mapping.getEventField() == ApiEventField.AUDITOR.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.reporter));

                        User user = UserHelper.getInstance().getUserById(audit.auditorUserId);
                        if (user != null) {
                            if (user.loginName != null) {
                                hashMap.put("Value", user.loginName);
                            } else {
                                // The names are joined with no separator, so "Ann" and "Lee" give
                                // "AnnLee".
                                hashMap.put("Value", user.firstName + user.lastName);
                            }
                        } else {
                            hashMap.put("Value", "");
                        }
                    } else if (mapping.getEventField() == ApiEventField.AUDIT_DATE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.due_date));
                        // A date that is not set is sent as an empty value, so the mandatory check
                        // reports it.
                        hashMap.put("Value", Objects.toString(audit.auditDate, ""));
                    } else if (mapping.getEventField() == ApiEventField.START_AUDIT_DATE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.event_date));
                        hashMap.put("Value", Objects.toString(audit.startAuditDate, ""));
                    } else if (mapping.getEventField() == ApiEventField.START_DATE.getValue()) {
                        hashMap.put("FieldName", context.getString(R.string.event_start_date));
                        hashMap.put("Value", Objects.toString(audit.startDate, ""));
                    }

                    parameterArray.add(hashMap);
                } else if (mapping.getCustomFieldID() != null) {
                    //field name and field value
                    AuditCustomField auditCustomField = AuditCustomFieldHelper.getInstance().selectByCustomFieldIdAndAuditId(audit.auditId, mapping.getCustomFieldID().intValue());
                    CustomField customField = CustomFieldHelper.getInstance().getCustomField(mapping.getCustomFieldID().intValue());
                    if (auditCustomField != null) {
                        if (customField != null) {
                            hashMap.put("FieldName", customField.customFieldName);
                        }
                        hashMap.put("Value", auditCustomField.auditCustomFieldValue);
                    } else if (customField != null) {
                        hashMap.put("FieldName", customField.customFieldName);
                        hashMap.put("Value", "");
                    }
                    parameterArray.add(hashMap);
                } else if (mapping.getSystemField() != null) {
                    //field name, field value
                    hashMap.put("FieldName", "Current User");
                    if (CmoApplication.getInstance().getLoggedInUser().loginName != null) {
                        hashMap.put("Value", CmoApplication.getInstance().getLoggedInUser().loginName);
                    } else {
                        hashMap.put("Value", "");
                    }
                    parameterArray.add(hashMap);
                } else if(mapping.getConstantValue() != null) {
                    // The configured constant is sent as given, under a fixed field name.
                    hashMap.put("FieldName", "Constant Value");
                    hashMap.put("Value", mapping.getConstantValue());
                    parameterArray.add(hashMap);
                }
            }
        }

        return parameterArray;
    }

    /**
     * @param responseData -Api Response
     */
    final void parseResponseData(final String responseData) {

        // Records come as an array. Type 0 stores all mapped answers from the first record, type 2
        // stores only its table answer, type 1 lets the user pick a record, and any other type
        // does nothing. Only type 1 stops the loading dialog here; the caller stops it afterwards
        // in every case.
        try {
            JSONArray jsonArray = new JSONArray(responseData);
            // An empty array returns without posting a refresh event.
            if (jsonArray.length() == 0) {
                /**
                 * There is no 'NewAnswerValues' and 'ErrorMessages.
                 * So, Don't need to process further.
                 */

                return;
            }

            switch (answerAdvancedSettings.getResponseMappingType()) {
                case 0:
                    // Store the mapped answers of the first record
                    JSONObject jsonObject = jsonArray.getJSONObject(0).getJSONObject("NewAnswerValues");

                    for (ApiCallTriggerAnswerSettings.ResponseMapping map :
                            answerAdvancedSettings.getResponseMappings()) {
                        // Answer ids become the JSON keys, so AnswerID 42 is looked up as the key
                        // "42". Keys missing from the record are skipped without an error.
                        String answerId = "" + map.getAnswerID();
                        if (jsonObject.has(answerId)) {
                            storeAnswerToDbAuditAnswer(answerId, jsonObject.getString(answerId));
                        }
                    }
                    // ErrorMessages is read after the answers are stored. If it is absent, the
                    // JSONException is reported by the catch below, and the stored answers remain.
                    parseErrorMessage(jsonArray.getJSONObject(0).getJSONArray("ErrorMessages"));
                    CmoApplication.getInstance().getEventBus().post(
                            new RefreshPageAfterApiCallEvent());

                    break;
                case 2:
                    // Store only the table answer of the first record
                    String answerId = "" + answerAdvancedSettings.getTableAnswerID();
                    jsonObject = jsonArray.getJSONObject(0).getJSONObject("NewAnswerValues");
                    if (jsonObject.has(answerId)) {
                        storeAnswerToDbAuditAnswer(answerId, jsonObject.getString(answerId));
                    }
                    // A dialog appears only when ErrorMessages is non-empty. If the key is absent,
                    // the catch below reports it after the table answer has already been stored.
                    parseErrorMessage(jsonArray.getJSONObject(0).getJSONArray("ErrorMessages"));
                    CmoApplication.getInstance().getEventBus().post(
                            new RefreshPageAfterApiCallEvent());
                    break;
                // Views are built on the UI thread. The refresh is posted at once, before the user
                // picks a record, and each value stored from a pick posts another.
                case 1:
                    // Let the user pick one of the returned records
                    LoadingProgressDialog.getInstance().stopLoading();
                    ((FragmentActivity) context).runOnUiThread(() -> {
                        try {
                            // A JSONException while building the table is only printed, so the
                            // user sees no picker and no error.
                            showMultiRecordAlert(generateTableView(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    CmoApplication.getInstance().getEventBus().post(
                            new RefreshPageAfterApiCallEvent());
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // This catch handles replies that are not arrays and records that lack NewAnswerValues
            // or ErrorMessages. The refresh is still posted, so answers stored before the failure
            // show up.
            e.printStackTrace();
            ((FragmentActivity) context).runOnUiThread(
                    () -> new AlertDialogs().showApiCallErrorDialog(context, e.getMessage()));
            CmoApplication.getInstance().getEventBus().post(
                    new RefreshPageAfterApiCallEvent());
        }
    }

    /**
     * Builds a title above a horizontally scrollable table. The header has one cell per response
     * mapping whose Answer exists, and each record gets one row. A row holds cells only for the
     * keys that record contains, so it can be shorter than the header.
     */
    private View generateTableView(JSONArray jsonArray) throws JSONException {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView textViewTitle = new TextView(context);
        textViewTitle.setLayoutParams(layoutParams);
        textViewTitle.setGravity(Gravity.CENTER);
        textViewTitle.setTextSize(16);
        textViewTitle.setPadding(10, 10, 10, 10);
        textViewTitle.setTextColor(context.getResources().getColor(R.color.color_api_dialog_title_text));
        textViewTitle.setText(context.getString(R.string.api_alert_dialog_title));
        textViewTitle.setBackgroundColor(context.getResources().getColor(R.color.color_api_dialog_title_background));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        TableLayout tableLayout = new TableLayout(context);
        TableRow rowHeader = new TableRow(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        scrollView.setLayoutParams(params);
        tableLayout.setLayoutParams(params);

        layout.addView(textViewTitle);
        layout.addView(scrollView);
        scrollView.setPadding(16, 16, 16, 16);
        scrollView.addView(tableLayout);

        //Headers
        for (int i = 0; i < answerAdvancedSettings.getResponseMappings().size(); i++) {
            String answerId = "" + answerAdvancedSettings.getResponseMappings().get(i).getAnswerID();
            Answer answer = AnswerHelper.getInstance().queryForId(Long.parseLong(answerId));
            if (answer != null) {
                rowHeader.addView(generateCell(answer.answerText, Color.parseColor("#ffbfd9ff")));
            }
        }

        tableLayout.addView(rowHeader);

        //Table data
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each record must hold NewAnswerValues, or the exception leaves generateTableView and
            // the table is not shown.
            JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("NewAnswerValues");
            TableRow dataRow = new TableRow(context);
            for (int j = 0; j < answerAdvancedSettings.getResponseMappings().size(); j++) {
                String answerId = "" + answerAdvancedSettings.getResponseMappings().get(j).getAnswerID();
                if (jsonObject.has(answerId)) {
                    dataRow.addView(generateCell(jsonObject.getString(answerId), Color.WHITE));
                }
            }
            // The tag carries this row's own NewAnswerValues, so the shared listener logic reads
            // the record that was tapped.
            dataRow.setTag(jsonObject);
            dataRow.setOnClickListener(v -> {
                JSONObject tempJsonObject = (JSONObject) v.getTag();
                // Every mapped value in the tapped record is stored, and a refresh is posted after
                // each value that is present.
                for (ApiCallTriggerAnswerSettings.ResponseMapping map : answerAdvancedSettings.getResponseMappings()) {
                    String answerID = "" + map.getAnswerID();
                    if (tempJsonObject.has(answerID)) {
                        try {
                            storeAnswerToDbAuditAnswer(answerID, tempJsonObject.getString(answerID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CmoApplication.getInstance().getEventBus().post(
                                new RefreshPageAfterApiCallEvent());
                    }
                }

                try {
                    // ErrorMessages is looked up in the tag object, which holds the record's
                    // NewAnswerValues. When it is absent, the exception is printed and the dialog
                    // still closes.
                    parseErrorMessage(tempJsonObject.getJSONArray("ErrorMessages"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closing the picker ends the choice, and values already stored stay stored.
                alertDialog.dismiss();
            });
            tableLayout.addView(dataRow);
        }

        return layout;
    }

    private void parseErrorMessage(JSONArray jsonArray) {
        // Nothing is shown for an empty array, and a non-empty one goes to the dialog whole.
        if (jsonArray.length() > 0) {
            ((FragmentActivity) context).runOnUiThread(
                    () -> new AlertDialogs().showApiResponseMapErrorDialog(context, jsonArray));
        }
    }

    /**
     * answerId must parse as a long. value is what gets stored. Reusing an existing
     * auditAnswerId makes createOrUpdate update the row for this question instead of adding
     * another.
     */
    final void storeAnswerToDbAuditAnswer(String answerId, String value) {
        Answer answer = AnswerHelper.getInstance().queryForId(Long.parseLong(answerId));
        // AnswerMap builds a fresh wrapper from the Answer definition, this question and the
        // audit, and only then is the API value set on it.
        AuditAnswerWrapper answerWrapper = AnswerMap.map(answer, question, audit);
        answerWrapper.setAnswerValue(value);
        // The lookup uses the same string id as the Answer query above, so "42" finds both the
        // definition and any saved row for this question.
        AuditAnswer auditAnswer = AuditAnswerHelper.getInstance().getByAnswerIDAndAuditQuestionID(answerId, question.auditQuestionId);
        if (auditAnswer != null) {
            answerWrapper.auditAnswerId = auditAnswer.auditAnswerId;
        }
        AuditAnswerHelper.getInstance().createOrUpdate(answerWrapper);
    }

    private void showMultiRecordAlert(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancel sits on the positive button slot. Picking a row is the only other way to close
        // the dialog.
        builder.setView(view)
                .setPositiveButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialog = builder.create();
        alertDialog.show();
        // The window is sized after show(), and requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each cell gets a 1-px black border over the given background, a fixed width of 350 px and a
     * single line of text, so headers and data line up column by column.
     */
    private TextView generateCell(String text, int bgColor) {
        TextView textView = new TextView(context);
        GradientDrawable cellBorder = new GradientDrawable();
        cellBorder.setStroke(1, Color.BLACK);
        cellBorder.setColor(bgColor);
        textView.setBackgroundDrawable(cellBorder);
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setPadding(6, 20, 6, 20);
        textView.setWidth(350);

        return textView;
    }

    /**
     * Pairs the validation outcome with the same list that was passed in, already stripped of
     * Mandatory and FieldName.
     */
    class ValuesAfterValidation {
        private boolean status;
        private ArrayList<HashMap<String, String>> mapList;

        ValuesAfterValidation(boolean status, ArrayList<HashMap<String, String>> mapList) {
            this.status = status;
            this.mapList = mapList;
        }

        public boolean isStatus() {
            return status;
        }

        ArrayList<HashMap<String, String>> getMapList() {
            return mapList;
        }
    }

}
