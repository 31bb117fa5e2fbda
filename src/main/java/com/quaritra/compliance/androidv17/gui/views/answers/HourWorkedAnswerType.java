/*
 * Renders an hours-worked question and stores its answer as six pipe-joined fields: hours,
 * classification id, month, year, week-ending date and org unit id. The company's
 * isManHoursRecordByWeek flag decides whether the period comes from month and year spinners or
 * from a week-ending date picker, and every method branches the same way. Each edit updates the
 * shared HourWorkedValueHolder, then retainValue rebuilds the whole string and saves it.
 * createView must run before the restore: it wires listeners first and then calls initViewValues,
 * which parses a saved answer back into the holder and the widgets.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.HoursType;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.HoursTypeHelper;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.HourTypeAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

public class HourWorkedAnswerType extends AnswerView implements View.OnClickListener {
    /**
     * Used only to detect and split a saved answer; retainValue writes the same character as a
     * literal in its format string.
     */
    private final String ANSWER_SEPARATOR = "|";
    private final String TIME_SEPARATOR = " ";
    private final String DATE_SEPARATOR = "/";
    /**
     * Fixed time appended to every stored week-ending date, so the saved form is "M/D/YYYY
     * 10:07:00 AM"; parsing drops everything after the first space.
     */
    private final String TIME_DUMMY = " 10:07:00 AM";
    private final TextView textViewMainHeading;
    private final TextView textViewHourWorkedHeading;
    private final TextView textViewOrgUnitHeading;
    private final TextView textViewClassificationHeading;
    private final TextView textViewMonthHeading;
    private final EditText editTextHoursWorked;
    private final TextView textViewSelectWeekendDateText;
    /**
     * Hint text, also reused as the toast when a picked day is rejected; it matches the weekday
     * the date picker accepts.
     */
    private final String datePickMsg;
    private EditText editWeekendDate;
    private EditText editTextOrgUnit;
    private EditText editTextClassification;
    private Spinner spinnerMonth;
    private Spinner spinnerYear;
    private List<String> listYear;
    private List<String> listMonth;
    /**
     * Working copy of the six answer parts; fields start null and retainValue turns null or empty
     * into "".
     */
    private HourWorkedValueHolder hourWorkedValueHolder;
    private GroupsAdapter groupsAdapter;
    private HourTypeAdapter hourTypeAdapter;
    /**
     * Last accepted week-ending day; with the month (1-based) and year below, 0 means nothing
     * picked yet.
     */
    private int weekEndDate = 0;
    private int weekEndMonth = 0;
    private int weekEndYear = 0;
    /**
     * Read once at construction; its flags choose the layout, the listeners and the accepted
     * weekday.
     */
    private Company company;

    public HourWorkedAnswerType(Context context, AuditAnswerWrapper answer, AuditQuestion auditQuestion, AuditBundle auditBundle) {
        super(context, answer, auditQuestion, auditBundle);
        company = CmoApplication.getInstance().getCompany();
        textViewMainHeading = new TextView(context);
        textViewHourWorkedHeading = new TextView(context);
        textViewOrgUnitHeading = new TextView(context);
        textViewClassificationHeading = new TextView(context);
        textViewMonthHeading = new TextView(context);
        editTextHoursWorked = new EditText(context);
        editTextOrgUnit = new EditText(context);
        editTextClassification = new EditText(context);
        editWeekendDate = new EditText(context);
        textViewSelectWeekendDateText = new TextView(context);
        spinnerMonth = new Spinner(context, Spinner.MODE_DIALOG);
        spinnerYear = new Spinner(context, Spinner.MODE_DIALOG);
        // With the alternative calculation the week must end on Saturday, otherwise on Friday,
        // matching the check in onDateSet.
        if (company.useAltCalclForMonthlyFrequencyRates) datePickMsg = context.getString(R.string.select_saturday);
        else
            datePickMsg = context.getString(R.string.select_friday);
        initValues();
    }

    /**
     * Fills both spinner lists with a blank first entry, so spinner position 0 means "not chosen"
     * and month positions 1 to 12 equal month numbers.
     */
    private void initValues() {
        hourWorkedValueHolder = new HourWorkedValueHolder();
        listMonth = new ArrayList<>();
        listYear = new ArrayList<>();
        listMonth.add("");
        listYear.add("");
        // Years run from last year to nine years ahead: for current year Y the list is "", Y-1, Y,
        // Y+1 … Y+9, twelve entries in all.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        c.add(Calendar.YEAR, -1);
        listYear.add(df.format(c.getTimeInMillis()));
        for (int i = 0; i < 10; i++) {
            c.add(Calendar.YEAR, 1);
            listYear.add(df.format(c.getTimeInMillis()));
        }
        // Appended after the blank entry, so index 3 holds the third name of the months array;
        // getDate reads the first three characters of these names, so each needs at least three.
        String[] months = context.getResources().getStringArray(R.array.months);
        for (String t : months) {
            listMonth.add(t);
        }
        // Both pick lists are loaded once here and reused by every FilterDialog opened from the
        // org unit and classification fields.
        DataBundle dataBundle = new DataBundle();
        groupsAdapter = new GroupsAdapter(context, dataBundle);
        groupsAdapter.update();
        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
        hourTypeAdapter = new HourTypeAdapter(context);
        hourTypeAdapter.update();
    }

    /**
     * Clears only the widgets that the current mode shows, then blanks the holder and the
     * week-ending parts.
     */
    @Override
    public void resetValue() {
        editTextHoursWorked.setText(null);
        editTextOrgUnit.setText(null);
        editTextClassification.setText(null);
        if (!company.isManHoursRecordByWeek) {
            spinnerMonth.setSelection(0);
            spinnerYear.setSelection(0);
        } else {
            editWeekendDate.setText(null);
        }
        weekEndMonth = 0;
        weekEndDate = 0;
        weekEndYear = 0;
        if (hourWorkedValueHolder != null) {
            hourWorkedValueHolder.setHour("");
            hourWorkedValueHolder.setClassificationId("");
            hourWorkedValueHolder.setMonth("");
            hourWorkedValueHolder.setYear("");
            hourWorkedValueHolder.setWeekEndDate("");
            hourWorkedValueHolder.setOrgUnitId("");
        }
        // Must come last: setText(null) on the hours field fires its text watcher, which saves a
        // string of empty fields, and this null save replaces it.
        saveValue(null);
    }

    /**
     * Disables the same mode-dependent set of inputs that createView adds.
     */
    @Override
    public void applyReadOnly() {
        editTextHoursWorked.setEnabled(false);
        editTextOrgUnit.setEnabled(false);
        editTextClassification.setEnabled(false);
        if (!company.isManHoursRecordByWeek) {
            spinnerMonth.setEnabled(false);
            spinnerYear.setEnabled(false);
        } else {
            editWeekendDate.setEnabled(false);
        }
    }

    /**
     * One LayoutParams object with a 20-pixel top margin is shared by every heading.
     */
    @Override
    protected View createView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 0);
        textViewHourWorkedHeading.setLayoutParams(layoutParams);
        textViewOrgUnitHeading.setLayoutParams(layoutParams);
        textViewClassificationHeading.setLayoutParams(layoutParams);
        textViewMonthHeading.setLayoutParams(layoutParams);
        textViewMainHeading.setText(answer.answerText);
        textViewHourWorkedHeading.setText(context.getString(R.string.hoursWorked));
        textViewOrgUnitHeading.setText(context.getString(R.string.orgUnit));
        textViewClassificationHeading.setText(context.getString(R.string.classification));
        if (!company.isManHoursRecordByWeek) {
            textViewMonthHeading.setText(context.getString(R.string.month));
        } else {
            textViewMonthHeading.setText(context.getString(R.string.week_ending));
            textViewSelectWeekendDateText.setLayoutParams(layoutParams);
            textViewSelectWeekendDateText.setText(datePickMsg);
        }
        editTextHoursWorked.setSingleLine(true);
        // Allows decimals and a sign, e.g. "7.5" or "-2".
        editTextHoursWorked.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The org unit and classification fields take no typed text; a tap opens a filtered pick
        // list instead.
        editTextOrgUnit.setFocusable(false);
        editTextOrgUnit.setClickable(true);
        editTextClassification.setFocusable(false);
        editTextClassification.setClickable(true);
        if (company.isManHoursRecordByWeek) {
            editWeekendDate.setFocusable(false);
            editWeekendDate.setClickable(true);
        }
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listMonth);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listYear);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinners get adapters only in month mode; in week mode they are never added to the
        // layout.
        if (!company.isManHoursRecordByWeek) {
            spinnerMonth.setAdapter(monthAdapter);
            spinnerYear.setAdapter(yearAdapter);
        }
        LinearLayout linearLayoutQuestTexts = new LinearLayout(context);
        linearLayoutQuestTexts.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        linearParams.setMargins(0, 0, 10, 0);
        // A single space counts as no guidance; otherwise an info icon sits before the heading and
        // its tap reaches onClick below.
        if (!Strings.isNullOrEmpty(answer.guidanceInfo)&& !answer.guidanceInfo.equals(" ")) {
            ImageView infoIconView = new ImageView(context);
            Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.info_button_black);
            infoIconView.setImageDrawable(myDrawable);
            linearLayoutQuestTexts.addView(infoIconView, linearParams);
            linearLayoutQuestTexts.addView(textViewMainHeading, linearParams);
            infoIconView.setOnClickListener(this);
            linearLayoutQuestTexts.setLayoutParams(layoutParams);
            linearLayout.addView(linearLayoutQuestTexts);
        } else {
            textViewMainHeading.setLayoutParams(layoutParams);
            linearLayout.addView(textViewMainHeading);
        }
        linearLayout.addView(textViewHourWorkedHeading);
        linearLayout.addView(editTextHoursWorked);
        linearLayout.addView(textViewOrgUnitHeading);
        linearLayout.addView(editTextOrgUnit);
        linearLayout.addView(textViewClassificationHeading);
        linearLayout.addView(editTextClassification);
        linearLayout.addView(textViewMonthHeading);
        if (!company.isManHoursRecordByWeek) {
            linearLayout.addView(spinnerMonth);
            linearLayout.addView(spinnerYear);
        } else {
            linearLayout.addView(textViewSelectWeekendDateText);
            linearLayout.addView(editWeekendDate);
        }
        // Listeners are attached before values are restored, so restoring fires them; they compare
        // against the holder, which is already filled, so at most the hours watcher saves the same
        // composed answer again.
        initListeners();
        initViewValues();
        return linearLayout;
    }

    /**
     * Turns a day, a 1-based month and a year into display text, e.g. (5, 3, Y) gives "5-" plus
     * the first three letters of the third month name plus "-Y".
     */
    private String getDate(int date, int month, int year) {
        return date + "-" + listMonth.get(month).substring(0, 3) + "-" + year;
    }

    /**
     * Only a stored value containing the separator is parsed; any other value leaves every widget
     * empty.
     */
    private void initViewValues() {
        if (answer.isAnswered()) {
            if (answer.getAnswerValue().contains(ANSWER_SEPARATOR)) {
                // The -1 limit keeps trailing empty fields, so "8|||||" still yields six entries
                // and answers[5] exists.
                String[] answers = answer.getAnswerValue().split(Pattern.quote(ANSWER_SEPARATOR), -1);
                hourWorkedValueHolder.setHour(answers[0]);
                hourWorkedValueHolder.setClassificationId(answers[1]);
                hourWorkedValueHolder.setMonth(answers[2]);
                hourWorkedValueHolder.setYear(answers[3]);
                hourWorkedValueHolder.setWeekEndDate(answers[4]);
                hourWorkedValueHolder.setOrgUnitId(answers[5]);
                if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getHour())) {
                    editTextHoursWorked.setText(hourWorkedValueHolder.getHour());
                }
                if (!company.isManHoursRecordByWeek) {
                    if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getMonth())) {
                        // Month is stored as its number, which equals its spinner position because
                        // of the blank entry at index 0.
                        spinnerMonth.setSelection(Integer.parseInt(hourWorkedValueHolder.getMonth()));
                    }
                    if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getYear())) {
                        // A year outside the listed range is added just after the blank entry.
                        if (getItemNumberByContent(hourWorkedValueHolder.getYear(), listYear) == 0) {
                            ((ArrayAdapter<String>) spinnerYear.getAdapter()).insert(hourWorkedValueHolder.getYear(), 1);
                        }
                        spinnerYear.setSelection(getItemNumberByContent(hourWorkedValueHolder.getYear(), listYear));
                    }
                } else {
                    if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getWeekEndDate())) {
                        // Takes the date part before the space and splits it into month, day and
                        // year, e.g. "3/15/Y 10:07:00 AM" gives 3, 15, Y.
                        String[] dates = hourWorkedValueHolder.getWeekEndDate()
                                .split(Pattern.quote(TIME_SEPARATOR), -1)[0].split(Pattern.quote(DATE_SEPARATOR), -1);
                        weekEndMonth = Integer.parseInt(dates[0]);
                        weekEndDate = Integer.parseInt(dates[1]);
                        weekEndYear = Integer.parseInt(dates[2]);
                        editWeekendDate.setText(getDate(weekEndDate, weekEndMonth, weekEndYear));
                    }
                }
                if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getOrgUnitId())) {
                    // Stored ids are resolved back to names for display; an id with no match
                    // leaves the field blank.
                    Group group = GroupHelper.getInstance().queryForId(Long.parseLong(hourWorkedValueHolder.getOrgUnitId()));
                    if (group != null)
                        editTextOrgUnit.setText(group.groupName);
                }
                if (!Strings.isNullOrEmpty(hourWorkedValueHolder.getClassificationId())) {
                    HoursType hoursType = HoursTypeHelper.getInstance().queryForId(hourWorkedValueHolder.getClassificationId());
                    if (hoursType != null)
                        editTextClassification.setText(hoursType.name);
                }
            }
        }
    }

    /**
     * Returns the first index whose entry equals year, or 0 when none does; index 0 is also the
     * blank entry.
     */
    private int getItemNumberByContent(String year, List<String> listYear) {
        for (int i = 0; i < listYear.size(); i++) {
            if (listYear.get(i).equals(year))
                return i;
        }
        return 0;
    }

    /**
     * Each listener writes one part into the holder and then calls retainValue, so every change is
     * saved at once.
     */
    private void initListeners() {
        editTextHoursWorked.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, including text set by resetValue and initViewValues.
                hourWorkedValueHolder.setHour(editTextHoursWorked.getText().toString());
                retainValue();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editTextOrgUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The context must be a FragmentActivity, or this cast fails when the field is
                // tapped.
                FilterDialog.show((FragmentActivity) context, groupsAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Group group = (Group) groupsAdapter.getItem(position);
                        editTextOrgUnit.setText(group.groupName);
                        // The group id is kept as text because every answer part is a string.
                        hourWorkedValueHolder.setOrgUnitId("" + group.groupId);
                        retainValue();
                    }
                });
            }
        });

        editTextClassification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterDialog.show((FragmentActivity) context, hourTypeAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HoursType hoursType = (HoursType) hourTypeAdapter.getItem(position);
                        editTextClassification.setText(hoursType.name);
                        // The name is shown, while the id goes into the answer.
                        hourWorkedValueHolder.setClassificationId(hoursType.hoursTypeId);
                        retainValue();
                    }
                });
            }
        });
        if (!company.isManHoursRecordByWeek) {
            spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the blank entry and maps to ""; positions 1 to 12 become "1"
                    // to "12".
                    String selectedMonth = position > 0 ? "" + position : "";
                    // Skips saving when the selection already matches the holder, as when a
                    // restore or layout fires the listener.
                    if (selectedMonth.equals(Strings.nullToEmpty(hourWorkedValueHolder.getMonth()))) {
                        return;
                    }
                    if (position > 0) {
                        hourWorkedValueHolder.setMonth("" + position);
                    } else {
                        hourWorkedValueHolder.setMonth("");
                    }
                    retainValue();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The year string itself is stored, not its position, since restored years may
                    // shift positions.
                    if (listYear.get(position).equals(Strings.nullToEmpty(hourWorkedValueHolder.getYear()))) {
                        return;
                    }
                    hourWorkedValueHolder.setYear(listYear.get(position));
                    retainValue();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            editWeekendDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens on today unless a full week-ending date is already picked.
                    Calendar c = Calendar.getInstance();
                    int date = c.get(Calendar.DAY_OF_MONTH);
                    int month = c.get(Calendar.MONTH);
                    int year = c.get(Calendar.YEAR);
                    if (weekEndDate != 0 && weekEndMonth != 0 && weekEndYear != 0) {
                        date = weekEndDate;
                        // Stored months are 1-based while the picker expects 0-based, e.g. stored
                        // 3 (March) opens as 2.
                        month = weekEndMonth - 1;
                        year = weekEndYear;
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int y, int m, int d) {
                                    // weekday of the day before the picked date
                                    GregorianCalendar calendar = new GregorianCalendar(y, m, d - 1);
                                    // The day before the picked date is checked, so Friday accepts
                                    // a Saturday and Thursday accepts a Friday; for d = 1 the
                                    // calendar rolls back into the previous month.
                                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                                    if ((company.useAltCalclForMonthlyFrequencyRates && dayOfWeek == Calendar.FRIDAY)
                                            || (!company.useAltCalclForMonthlyFrequencyRates && dayOfWeek == Calendar.THURSDAY)) {
                                        // The picker's 0-based month is stored 1-based to match
                                        // the saved format and getDate.
                                        weekEndMonth = m + 1;
                                        weekEndDate = d;
                                        weekEndYear = y;
                                        editWeekendDate.setText(getDate(weekEndDate, weekEndMonth, weekEndYear));
                                        // e.g. 15 March gives "3/15/Y 10:07:00 AM", which
                                        // initViewValues splits back into its parts.
                                        hourWorkedValueHolder.setWeekEndDate(weekEndMonth + DATE_SEPARATOR + weekEndDate + DATE_SEPARATOR + weekEndYear + TIME_DUMMY);
                                        retainValue();
                                    } else {
                                        // A rejected day changes nothing; only the hint is shown.
                                        Toast.makeText(context, datePickMsg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, year, month, date);
                    datePickerDialog.show();
                }
            });

        }
    }

    /**
     * Joins the six parts in fixed order, so an answer with only hours 8 and org unit 42 becomes
     * "8|||||42".
     */
    private void retainValue() {
        String tmpAnswer = String.format("%s|%s|%s|%s|%s|%s", !Strings.isNullOrEmpty(hourWorkedValueHolder.getHour()) ? hourWorkedValueHolder.getHour() : "",
                !Strings.isNullOrEmpty(hourWorkedValueHolder.getClassificationId()) ? hourWorkedValueHolder.getClassificationId() : "",
                !Strings.isNullOrEmpty(hourWorkedValueHolder.getMonth()) ? hourWorkedValueHolder.getMonth() : "",
                !Strings.isNullOrEmpty(hourWorkedValueHolder.getYear()) ? hourWorkedValueHolder.getYear() : "",
                !Strings.isNullOrEmpty(hourWorkedValueHolder.getWeekEndDate()) ? hourWorkedValueHolder.getWeekEndDate() : "",
                !Strings.isNullOrEmpty(hourWorkedValueHolder.getOrgUnitId()) ? hourWorkedValueHolder.getOrgUnitId() : "");
        saveValue(tmpAnswer);
    }

    /**
     * Handles taps on the info icon by showing the answer's guidance text.
     */
    @Override
    public void onClick(View v) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo,context);
    }

    /**
     * Plain holder for the six answer parts.
     */
    private class HourWorkedValueHolder {
        private String classificationId;
        private String hour;
        private String month;
        private String year;
        private String weekEndDate;
        private String orgUnitId;

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getClassificationId() {
            return classificationId;
        }

        public void setClassificationId(String classificationId) {
            this.classificationId = classificationId;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getWeekEndDate() {
            return weekEndDate;
        }

        public void setWeekEndDate(String weekEndDate) {
            this.weekEndDate = weekEndDate;
        }

        public String getOrgUnitId() {
            return orgUnitId;
        }

        public void setOrgUnitId(String orgUnitId) {
            this.orgUnitId = orgUnitId;
        }
    }
}
