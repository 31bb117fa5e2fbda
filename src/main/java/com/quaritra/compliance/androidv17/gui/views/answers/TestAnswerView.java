/*
 * Shows one audit answer as a vertical form whose inputs come from a JSON list of field
 * definitions, and stores the answer as a JSON array of values, one per field. createView reads
 * the definitions through TestTypeHelper and sorts them by order. It then seeds a value record for
 * each non-calculated field, lays any saved values over those records, and adds a label and one
 * widget per field. Every widget listener writes into the shared answerValues map, and most then
 * call saveAnswerValues, which rebuilds the array and passes it to saveValue. resetValue and
 * applyReadOnly use the widget lists and map that createView builds.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import static com.quaritra.compliance.androidv17.database.entities.TestType.TestTypeFieldType.CalculatedFieldType;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.TestType.TestTypeFieldType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.TestTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.UserDialog;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAnswerView extends AnswerView implements View.OnClickListener {

  /**
   * Separators used to split the user-zone text from convertToUserTimeZone into date, time and
   * AM/PM marker, and then into the number parts of each.
   */
  private final String TIME_SEPARATOR = " ";
  private final String DATE_SEPARATOR = "/";
  private final String HOUR_MINUTE_SEPARATOR = ":";
  /**
   * Property names for each element of the saved answer array. TestAnswerValue uses them as its
   * Gson names, so parsing and saveAnswerValues read and write the same keys.
   */
  private final String ID = "Id";
  private final String IS_INVALID = "IsInvalid";
  private final String IS_MANDATORY = "IsMandatory";
  private final String IS_WARNING = "IsWarning";
  private final String VALUE = "Value";

  /**
   * Root vertical container that createView returns. Each field adds its label and widget here in
   * sorted field order.
   */
  private LinearLayout linearLayout;
  private LinearLayout.LayoutParams commonParams;
  /**
   * Month names from R.array.months. getDate indexes this list with a zero-based month.
   */
  private List<String> listMonth;
  /**
   * Current value record for each non-calculated field, keyed by field id. Widgets write here and
   * saveAnswerValues serialises from here. Many reads use requireNonNull, so a field with no entry
   * raises NullPointerException.
   */
  private Map<String, TestAnswerValue> answerValues;
  /**
   * Widgets of each kind, kept in creation order. The date-time and user listeners hold their
   * button's index into these lists, so entries must not be removed or reordered.
   */
  private List<EditText> editTextList;
  private List<Button> dateTimeButtonList;
  private List<Spinner> spinnerList;
  private List<Button> userButtonList;
  /**
   * Set by every text edit and cleared by saveAnswerValues. A text field saves on losing focus
   * only when this is set.
   */
  private boolean textChanged;
  /**
   * Field definitions sorted by their order value. The list starts empty, so a question with no
   * advanced settings builds no field widgets.
   */
  private List<TestFields> testFields = new ArrayList<>();

  public TestAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
    super(context, answer, question, bundle);
  }

  /**
   * Blanks every non-calculated field value and returns each widget to its empty state. It then
   * saves null rather than an empty array.
   */
  @Override
  public void resetValue() {
    for (TestFields field : testFields) {
      if (field.type != CalculatedFieldType.getId()) {
        Objects.requireNonNull(answerValues.get(field.id)).value = "";
      }
    }

    // Clearing each input fires its InputTextWatcher, which stores an empty string for the field
    // and marks the text as changed.
    if (editTextList.size() > 0) {
      for (EditText editText : editTextList) {
        editText.setText(null);
      }
    }

    if (dateTimeButtonList.size() > 0) {
      for (Button button : dateTimeButtonList) {
        button.setText(R.string.pickDateTime);
      }
    }

    if (spinnerList.size() > 0) {
      for (Spinner spinner : spinnerList) {
        // Position 0 is the entry that DropDownItemSelected treats as no answer.
        spinner.setSelection(0);
      }
    }

    if (userButtonList.size() > 0) {
      for (Button button : userButtonList) {
        button.setText(R.string.performAuditScreenSelectUser);
      }
    }

    // Passes null straight to saveValue instead of going through saveAnswerValues, so the stored
    // answer is cleared whatever the records hold.
    saveValue(null);
  }

  /**
   * Disables every input widget so values can be seen but not edited. Labels, the guidance icon
   * and attachment notices are left as they are.
   */
  @Override
  public void applyReadOnly() {
    if (editTextList.size() > 0) {
      for (EditText editText : editTextList) {
        editText.setEnabled(false);
      }
    }

    if (dateTimeButtonList.size() > 0) {
      for (Button button : dateTimeButtonList) {
        button.setEnabled(false);
      }
    }

    if (spinnerList.size() > 0) {
      for (Spinner spinner : spinnerList) {
        spinner.setEnabled(false);
      }
    }

    if (userButtonList.size() > 0) {
      for (Button button : userButtonList) {
        button.setEnabled(false);
      }
    }
  }

  /**
   * Deserialises the field definitions for the question's advanced settings, sorts them by order
   * and seeds a blank record for each non-calculated field. It must run before parseAnswerValues
   * so that saved values replace these blanks rather than the other way round.
   */
  private void getTestFieldsList() {
    String fieldJson = TestTypeHelper.getInstance().getSerializedFieldsByTestTypeID(answer.advancedSettings);
    Type type = new TypeToken<List<TestFields>>() {
    }.getType();
    Gson gson = new Gson();
    testFields = gson.fromJson(fieldJson, type);

    // Compares by subtraction in ascending order, so fields with order 1, 3, 2 end up as 1, 2, 3.
    // Fields with equal order keep their relative position because Collections.sort is stable.
    Collections.sort(testFields, (object1, object2) -> object1.order - object2.order);

    for (TestFields field : testFields) {
      if (field.type != CalculatedFieldType.getId()) {
        answerValues.put(field.id, getAnswerObject(field));
      }
    }
  }

  /**
   * Builds the blank record for a field: empty value, not invalid, no warning, with the field's
   * own mandatory flag copied in.
   */
  private TestAnswerView.TestAnswerValue getAnswerObject(TestFields object) {
    TestAnswerValue answerObject = new TestAnswerValue();
    answerObject.id = object.id;
    answerObject.value = "";
    answerObject.isInvalid = false;
    answerObject.isWarning = false;
    answerObject.isMandatory = object.isMandatory;
    return answerObject;
  }

  /**
   * Lays saved answers over the seeded records. An entry with an empty value is skipped, so the
   * blank record for that field stays. A saved id with no matching field is stored, but nothing
   * reads it back, because the widgets and saveAnswerValues both iterate testFields.
   */
  private void parseAnswerValues() {
    List<TestAnswerValue> values;
    Type type = new TypeToken<List<TestAnswerValue>>() {
    }.getType();
    Gson gson = new Gson();

    values = gson.fromJson(answer.getAnswerValue(), type);

    for (TestAnswerValue value : values) {
      if (!Strings.isNullOrEmpty(value.value)) {
        answerValues.put(value.id, value);
      }
    }
  }

  /**
   * Serialises the records back to JSON in sorted field order and passes the result to saveValue.
   * Only non-calculated fields with a non-empty value are written, so when every field is blank
   * the saved value is an empty string, not an empty array.
   */
  private void saveAnswerValues() {
    // An empty map means no field records were seeded and nothing was parsed, so the stored answer
    // is left as it is.
    if (answerValues.isEmpty()) {
      return;
    }

    JSONArray jsonArray = new JSONArray();

    for (TestFields field : testFields) {
      if (field.type != CalculatedFieldType.getId()) {
        TestAnswerValue answerObject = answerValues.get(field.id);

        if (answerObject != null) {
          String value = Objects.requireNonNull(answerObject.value);

          if (!Strings.isNullOrEmpty(value)) {
            try {
              JSONObject jsonObject = new JSONObject();
              jsonObject.put(ID, answerObject.id);
              jsonObject.put(IS_INVALID, answerObject.isInvalid);
              jsonObject.put(IS_MANDATORY, answerObject.isMandatory);
              jsonObject.put(IS_WARNING, answerObject.isWarning);
              jsonObject.put(VALUE, value);

              jsonArray.put(jsonObject);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    // Cleared before saving so that a later focus loss does not write the same text again.
    setTextChanged(false);

    if (jsonArray.length() > 0) {
      saveValue(jsonArray.toString());
    } else {
      saveValue("");
    }
  }

  /**
   * Builds the whole form. initItems and the new lists must exist before any add method appends to
   * them. Both parse steps must also run before the widgets are made, so each widget starts with
   * its saved value.
   */
  @Override
  protected View createView() {
    initItems();

    editTextList = new ArrayList<>();
    answerValues = new HashMap<>();
    setTextChanged(false);

    if (!Strings.isNullOrEmpty(answer.advancedSettings)) {
      getTestFieldsList();
    }

    if (!Strings.isNullOrEmpty(answer.getAnswerValue())) {
      parseAnswerValues();
    }

    linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    TextView textView = new TextView(context);
    textView.setText(formatAnswerText());
    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParam.gravity = Gravity.CENTER_VERTICAL;
    layoutParam.setMargins(0, 0, 10, 10);

    // The guidance icon appears only when the guidance text is neither empty nor a single space.
    // Tapping the icon runs onClick below.
    if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
      LinearLayout linearLayoutImage = new LinearLayout(context);
      linearLayoutImage.setOrientation(LinearLayout.HORIZONTAL);
      ImageView imageView = new ImageView(context);
      imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));

      linearLayoutImage.addView(textView, layoutParam);
      linearLayoutImage.addView(imageView, layoutParam);
      imageView.setOnClickListener(this);
      linearLayout.addView(linearLayoutImage);
    } else {
      linearLayout.addView(textView, layoutParam);
    }

    // Widgets are added in sorted order. Each listener's index is the list size just before its
    // widget is appended, which equals that widget's position in the list.
    for (TestFields field : testFields) {
      if (field.type != CalculatedFieldType.getId()) {
        createAndAddview(field);
      }
    }

    return linearLayout;
  }

  /**
   * Sets the shared layout params and creates every widget list except editTextList, which
   * createView creates itself. It also loads the month names that getDate uses.
   */
  private void initItems() {
    commonParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    commonParams.gravity = Gravity.TOP;
    commonParams.setMargins(0, 0, 0, 40);

    listMonth = new ArrayList<>();
    dateTimeButtonList = new ArrayList<>();
    spinnerList = new ArrayList<>();
    userButtonList = new ArrayList<>();

    String[] listMonthName = context.getResources().getStringArray(R.array.months);
    Collections.addAll(listMonth, listMonthName);
  }

  private void setTextChanged(boolean textChanged) {
    this.textChanged = textChanged;
  }

  /**
   * Adds the field's label and then the widget for its type. A type that matches none of the known
   * kinds gets only the label.
   */
  private void createAndAddview(TestFields testField) {
    TextView label = new TextView(context);
    // The asterisk appears only when both the question and the field are mandatory; otherwise the
    // plain name is shown.
    label.setText(answer.isMandatory ? testField.isMandatory ? ("*" + testField.name) : testField.name : testField.name);
    linearLayout.addView(label);

    if (testField.type == TestTypeFieldType.TextFieldType.getId() || testField.type == TestTypeFieldType.NumericFieldType.getId()) {
      addEditText(testField);
    } else if (testField.type == TestTypeFieldType.DateTimeFieldType.getId()) {
      addDateTimeButton(testField);
    } else if (testField.type == TestTypeFieldType.DropDownFieldType.getId()) {
      addDropDown(testField);
    } else if (testField.type == TestTypeFieldType.UserFieldType.getId()) {
      addUserButtonView(testField);
    } else if (testField.type == TestTypeFieldType.AttachmentsFieldType.getId()) {
      addAttachmentView(testField);
    }
  }

  /**
   * Adds a single-line input filled with the saved text. Text and numeric fields differ only in
   * their raw input type.
   */
  private void addEditText(TestFields testField) {
    LinearLayout.LayoutParams editTextparams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    editTextparams.gravity = Gravity.TOP;
    editTextparams.setMargins(0, 0, 0, 40);

    EditText editText = new EditText(context);
    editText.setGravity(Gravity.TOP);
    editText.setSingleLine(true);
    // When any records exist, this field's record must exist too, or requireNonNull throws.
    if (!answerValues.isEmpty()) {
      String value = Objects.requireNonNull(answerValues.get(testField.id)).value;
      if (!Strings.isNullOrEmpty(value)) {
        editText.setText(value);
      }
    }

    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    editTextList.add(editText);

    if (testField.type == TestTypeFieldType.TextFieldType.getId()) {
      editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
    } else if (testField.type == TestTypeFieldType.NumericFieldType.getId()) {
      editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    // Every keystroke updates the record, but the save waits until focus is lost, and happens only
    // if something changed since the last save.
    editText.addTextChangedListener(new InputTextWatcher(testField.id));
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          if (textChanged) {
            saveAnswerValues();
          }
        }
      }
    });
    linearLayout.addView(editText, editTextparams);
  }

  /**
   * Adds a button that shows the saved date-time in the user's zone, or the pick prompt when the
   * field is blank.
   */
  private void addDateTimeButton(TestFields testField) {
    Button buttonPick = new Button(context);
    if (!answerValues.isEmpty()) {
      String value = Objects.requireNonNull(answerValues.get(testField.id)).value;
      if (!Strings.isNullOrEmpty(value)) {
        buttonPick.setText(getDateTimeText(value));
      } else {
        buttonPick.setText(R.string.pickDateTime);
      }
    }
    // The index equals this button's position in dateTimeButtonList once the next line adds it.
    buttonPick.setOnClickListener(new DateTimeOnClickListener(testField.id,dateTimeButtonList.size()));
    dateTimeButtonList.add(buttonPick);
    linearLayout.addView(buttonPick, commonParams);
  }

  /**
   * Adds a dialog-mode spinner over the field's values and selects the saved one. With values "",
   * "A", "B" and a saved value of "B", the loop stops at index 2.
   */
  private void addDropDown(TestFields testField) {
    List<String> dropDownTextList = new ArrayList<>(Arrays.asList(testField.values));
    int itemIndex = 0;
    Spinner spinner = new Spinner(context, Spinner.MODE_DIALOG);
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dropDownTextList);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);

    String value = Objects.requireNonNull(answerValues.get(testField.id)).value;
    if (!Strings.isNullOrEmpty(value)) {
      while (itemIndex < dropDownTextList.size()) {
        if (dropDownTextList.get(itemIndex).equals(value)) {
          break;
        }
        itemIndex++;
      }
    }
    // When nothing matches, itemIndex ends equal to the list size, so the selection falls back to
    // position 0, the no-answer entry.
    spinner.setSelection(itemIndex < dropDownTextList.size() ? itemIndex : 0);
    spinner.setOnItemSelectedListener(new DropDownItemSelected(testField.id, dropDownTextList));
    linearLayout.addView(spinner, commonParams);
    spinnerList.add(spinner);
  }

  /**
   * Adds a button that names the saved user. The value has the form AddUserButtonListener writes,
   * such as "[42]". Brackets and whitespace are stripped, and the first comma-separated id is
   * looked up.
   */
  private void addUserButtonView(TestFields testField) {
    Button buttonAddUser = new Button(context);
    String value = Objects.requireNonNull(answerValues.get(testField.id)).value;
    if (!Strings.isNullOrEmpty(value)) {
      // For "[42, 7]" this yields "42,7", so values[0] is "42" and only user 42 is named.
      value = value.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\s", "");
      String[] values = value.split(",");
      User user = UserHelper.getInstance().getUserById(Long.parseLong(values[0]));
      buttonAddUser.setText(user.firstName + " " + user.lastName);
    } else {
      buttonAddUser.setText(R.string.performAuditScreenSelectUser);
    }
    buttonAddUser.setOnClickListener(new AddUserButtonListener(testField.id,userButtonList.size()));
    userButtonList.add(buttonAddUser);
    linearLayout.addView(buttonAddUser, commonParams);
  }

  /**
   * Attachment fields cannot be edited here. A red notice takes the widget's place, and no value
   * is ever written for these fields.
   */
  private void addAttachmentView(TestFields testField) {
    TextView text = new TextView(context);
    text.setText(R.string.attachmentFieldTypeNotSupported);
    text.setTextColor(Color.parseColor("#FF3333"));
    linearLayout.addView(text, commonParams);
  }

  /**
   * Formats a date as the first three characters of the month name, then the day and the year. The
   * month is zero-based, so index 2 reads the third entry of the months array.
   */
  private String getDate(int month, int day, int year) {
    String dateString;
    dateString = listMonth.get(month).substring(0,3) + " " + day + ", " + year;
    return dateString;
  }

  /**
   * Reads a stored value in the M/d/yyyy h:mm:ss a pattern as UTC. It then rewrites the value in
   * the same pattern through the user's default formatter from DateTimeFormatter. If parsing
   * fails, the exception is printed and the current time is formatted instead.
   */
  private String convertToUserTimeZone(String dateTime) {
    Calendar timeZoneDateTime = Calendar.getInstance();
    DateFormat utcDateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      Date dt  = utcDateFormat.parse(dateTime);
      timeZoneDateTime.setTimeInMillis(dt.getTime());
    } catch(Exception ex){
      System.out.println(ex.toString());
    }
    DateFormat userDateTime = DateTimeFormatter.getUserDefaultDateFormat("M/d/yyyy h:mm:ss a");
    return userDateTime.format(Objects.requireNonNull(timeZoneDateTime.getTime()));
  }

  /**
   * Turns a stored UTC value into button text. The user-zone text is split on spaces into date,
   * time and AM/PM marker. The result is the short date from getDate, two spaces, hours and
   * minutes without seconds, and the marker.
   */
  private String getDateTimeText(String dateTime) {
    String dateTimeString;

    dateTime = convertToUserTimeZone(dateTime);

    String[] temp = dateTime.split(Pattern.quote(TIME_SEPARATOR), -1);

    String[] dateTimeValues = temp[0].split(Pattern.quote(DATE_SEPARATOR), -1);
    // The formatted month is one-based, so month 3 becomes index 2 in listMonth.
    int monthIndex = Integer.parseInt(dateTimeValues[0]) - 1;
    int day = Integer.parseInt(dateTimeValues[1]);
    int year = Integer.parseInt(dateTimeValues[2]);

    String date = getDate(monthIndex, day, year);

    String[] timeValues = temp[1].split(Pattern.quote(HOUR_MINUTE_SEPARATOR), -1);
    // For a time part of 2:07:00 with the marker PM, this appends "2:07 PM"; the seconds are
    // dropped.
    dateTimeString = date + "  " + timeValues[0] + ":" + timeValues[1] + " " + temp[2];

    return dateTimeString;
  }

  /**
   * Only the guidance icon registers this view as its listener, so any click here shows the
   * guidance text under the info title.
   */
  @Override
  public void onClick(View v) {
    new AlertDialogs().confirmationDialog(context.getResources()
        .getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
  }

  /**
   * Copies each edit of a text or numeric field into its record and flags the change. Saving is
   * left to the focus listener.
   */
  private class InputTextWatcher implements TextWatcher {
    private final String key;

    private InputTextWatcher(String key) {
      this.key = key;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      TestAnswerValue answerValue = answerValues.get(key);
      Objects.requireNonNull(answerValue).value = s.toString();
      setTextChanged(true);
    }
  }

  /**
   * Opens a date picker and then a time picker for one date-time field. Both pickers start from
   * the saved value converted to the user's zone, or from the current date and time when the field
   * is blank.
   */
  public class DateTimeOnClickListener implements View.OnClickListener {
    protected String id;
    protected int index;

    private DateTimeOnClickListener(String id, int index) {
      this.id = id;
      this.index = index;
    }

    @Override
    public void onClick(View v) {
      showDatePickerDialog();
    }


    private void showDatePickerDialog() {
      Calendar calendarInstance = Calendar.getInstance();
      int day = calendarInstance.get(Calendar.DAY_OF_MONTH);
      int month = calendarInstance.get(Calendar.MONTH);
      int year = calendarInstance.get(Calendar.YEAR);

      // The saved value is in UTC, so it is converted before splitting to match what the button
      // shows.
      if (!Strings.isNullOrEmpty(Objects.requireNonNull(answerValues.get(this.id)).value)) {
        String dateTimeText = convertToUserTimeZone(Objects.requireNonNull(answerValues.get(this.id)).value);
        String[] temp = dateTimeText.split(Pattern.quote(" "), -1);
        String[] dateTimeValues = temp[0].split(Pattern.quote("/"), -1);
        month = Integer.parseInt(dateTimeValues[0]) - 1;
        day = Integer.parseInt(dateTimeValues[1]);
        year = Integer.parseInt(dateTimeValues[2]);
      }

      DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
          // The time picker opens only after a date is set, so cancelling the date picker changes
          // nothing.
          showTimePickerDialog(day, month, year);
        }
      }, year, month, day);
      datePickerDialog.setTitle(R.string.pickDate);
      datePickerDialog.show();
    }

    private void showTimePickerDialog(int day, int month, int year) {
      Calendar calendarInstance = Calendar.getInstance();
      int hour = calendarInstance.get(Calendar.HOUR_OF_DAY);
      int minute = calendarInstance.get(Calendar.MINUTE);

      if (!Strings.isNullOrEmpty(Objects.requireNonNull(answerValues.get(this.id)).value)) {
        String dateTimeText = convertToUserTimeZone(Objects.requireNonNull(answerValues.get(this.id)).value);
        String[] temp = dateTimeText.split(Pattern.quote(" "), -1);
        String[] timeValues = temp[1].split(Pattern.quote(":"), -1);
        // 12-hour clock: 12 AM is hour 0 and 12 PM is hour 12
        hour = Integer.parseInt(timeValues[0]) % 12;
        minute = Integer.parseInt(timeValues[1]);
        // Adding 12 for PM gives the 24-hour value the picker expects; for example, 7 PM becomes
        // 19.
        if(temp[2].equals("PM")) {
          hour = hour + 12;
        }
      }

      // The picked date and time are treated as wall-clock values in the logged-in user's zone.
      // The UTC formatter then writes them, so the stored value is in UTC like the other saved
      // date-times.
      Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DATE, day);
      DateFormat dateFormat = DateTimeFormatter.getUTCDateFormat("M/d/yyyy h:mm:ss a");

      TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
          calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
          calendar.set(Calendar.MINUTE, minuteOfHour);
          String result = dateFormat.format(calendar.getTime());
          // The record, the button text and the saved answer are all updated only after a time is
          // set.
          Objects.requireNonNull(answerValues.get(id)).value = result;
          dateTimeButtonList.get(index).setText(getDateTimeText(result));
          saveAnswerValues();
        }
      }, hour, minute, false);

      timePickerDialog.show();
    }
  }

  /**
   * Maps spinner selections to field values, treating position 0 as no answer.
   */
  private class DropDownItemSelected implements AdapterView.OnItemSelectedListener {

    protected String id;
    protected List<String> dropDownTextList;
    protected boolean canSaveChange = false;

    private DropDownItemSelected(String id, List<String> dropDownTextList) {
      this.id = id;
      this.dropDownTextList = dropDownTextList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
      // The first callback is skipped because the spinner reports its initial selection once it is
      // laid out, which would otherwise save an unchanged answer. Every later selection is saved
      // at once.
      if (canSaveChange) {
        if (position == 0) {
          Objects.requireNonNull(answerValues.get(this.id)).value = "";
        } else {
          Objects.requireNonNull(answerValues.get(this.id)).value = dropDownTextList.get(position);
        }
        saveAnswerValues();
      } else {
        canSaveChange = true;
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * Opens the user dialog for one user field, with the party-involved restriction turned off and a
   * blank entry at the top.
   */
  private class AddUserButtonListener implements View.OnClickListener {
    protected String id;
    protected int index;

    private AddUserButtonListener(String id, int index) {
      this.id = id;
      this.index = index;
    }

    @Override
    public void onClick(View v) {
      AdvancedSettingsForPartyInvolved partyInvolvedSetting = new AdvancedSettingsForPartyInvolved();
      partyInvolvedSetting.NotRestrictPartyInvolved = true;

      UserDialog userDialog = new UserDialog(context, bundle.getAudit(), partyInvolvedSetting);
      userDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      userDialog.show();
      userDialog.addBlankUserOnTop();

      userDialog.setListener(new UserDialog.PartyInvolvedAdapterListener() {
        @Override
        public void onUserSelected(User selectedUser) {
          // User id 0 is treated as the blank entry: the field is cleared and the button goes back
          // to its prompt.
          if (selectedUser.userId == 0) {
            userButtonList.get(index).setText(R.string.performAuditScreenSelectUser);
            Objects.requireNonNull(answerValues.get(id)).value = "";
          } else {
            List<Long> userIds = new ArrayList<>();
            userIds.add(selectedUser.userId);
            String name = selectedUser.firstName + " " + selectedUser.lastName;
            userButtonList.get(index).setText(name);
            // List.toString gives the bracketed form, such as "[42]", which addUserButtonView
            // strips when the form is rebuilt.
            Objects.requireNonNull(answerValues.get(id)).value = userIds.toString();
          }
          saveAnswerValues();
        }
      });
    }
  }

  /**
   * One element of the saved answer array. Gson reads it using the same key constants that
   * saveAnswerValues writes.
   */
  private class TestAnswerValue {
    @SerializedName(ID)
    private String id;

    @SerializedName(VALUE)
    private String value;

    @SerializedName(IS_MANDATORY)
    private boolean isMandatory;

    @SerializedName(IS_INVALID)
    private boolean isInvalid;

    @SerializedName(IS_WARNING)
    private boolean isWarning;
  }

  /**
   * One field definition as read from the test type's JSON. Its type is compared with
   * TestTypeFieldType ids, and its order sets both display order and save order.
   */
  private class TestFields {
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Type")
    public int type;
    @SerializedName("IsMandatory")
    public boolean isMandatory;
    @SerializedName("Values")
    public String[] values;
    @SerializedName("Order")
    public int order;
    @SerializedName("CalculationExpression")
    public String calculationExpression;
    @SerializedName("IsWarningExpression")
    public String isWarningExpression;
    @SerializedName("IsInvalidExpression")
    public String isInvalidExpression;
    @SerializedName("ShowTotal")
    public boolean showTotal;
  }
}
