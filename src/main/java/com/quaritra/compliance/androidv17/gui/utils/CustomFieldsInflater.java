/*
 * Turns a list of custom field items into input views and adds them to a container, with an
 * optional separator layout before each one. placeCustomFields and updateCustomFields first remove
 * whatever the last call added, build one view per item by its field type, then add them in input
 * order. The separator layout, disabled title colour, view type and data bundle must be set before
 * a placement call, because they are read only while views are built. isGpsValueValid checks GPS
 * values in the shared data bundle and shows a warning dialog for the first bad one.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.views.customfields.CheckBoxFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.DatePickerFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.EditTextFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.GpsFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.MultipleSelectFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.RadioButtonFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.RiskFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.SpinnerFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.UnsupportedCustomFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.UserFieldView;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsInflater {

    private ViewGroup root;
    private Context context;
    /**
     * Views from the last placement; it is swapped for a fresh list on each placement and emptied
     * by clearCustomFields.
     */
    private List<CustomFieldView> customFieldsViews = new ArrayList<>();
    /**
     * Tracked separately from the field views so clearCustomFields can remove the separators too.
     */
    private List<View> separatorViews = new ArrayList<>();
    /**
     * Null means no separators are inflated.
     */
    private Integer customFieldsSeparatorId;
    /**
     * Null means title colours of disabled fields are left as the views set them.
     */
    private Integer fieldTitleColorForDisabled;
    private DataBundle dataBundle;
    private CustomFieldView.CustomFieldViewType type;

    /**
     * Only root and context are checked; dataBundle and type may be null and are passed on as they
     * are.
     */
    public CustomFieldsInflater(ViewGroup root, Context context, DataBundle dataBundle, CustomFieldView.CustomFieldViewType type) {
        if (root == null) throw new IllegalStateException("root cannot be null");
        if (context == null) throw new IllegalStateException("context cannot be null");
        this.dataBundle = dataBundle;
        this.root = root;
        this.context = context;
        this.type = type;
    }

    /**
     * Builds every view in a first pass, then attaches them in a second pass, so the container
     * only receives fully created views. Null or empty input still clears the previous fields.
     */
    public void placeCustomFields(List<CustomFieldItem> fieldItems) {
        clearCustomFields();
        if (fieldItems == null || fieldItems.isEmpty()) return;
        List<CustomFieldView> views = new ArrayList<>();
        for (CustomFieldItem fieldItem : fieldItems) {
            CustomFieldView view;
            // The item's field definition decides which view class is used.
            CustomField customField = CustomFieldHelper.getInstance().getByCustomFieldItem(fieldItem);
            if (customField.customFieldType == CustomFieldType.TEXT_BOX || customField.customFieldType == CustomFieldType.MULTILINE_TEXT_BOX) {
                EditTextFieldView editTextField = new EditTextFieldView(fieldItem, dataBundle, root);
                // TEXT_BOX gets a single-line editor and MULTILINE_TEXT_BOX a multi-line one, both
                // from the same view class.
                editTextField.setSingleLine(customField.customFieldType == CustomFieldType.TEXT_BOX);
                view = editTextField;
            } else if (customField.customFieldType == CustomFieldType.CALENDAR) {
                view = new DatePickerFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.DROP_DOWN) {
                view = new SpinnerFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.AJAX_DROP_DOWN) {
                // Both drop-down kinds share the spinner view.
                view = new SpinnerFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.MULTIPLE_SELECT) {
                view = new MultipleSelectFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.USER_LIST) {
                view = new UserFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.RISK) {
                view = new RiskFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.CHECK_BOX_LIST) {
                view = new CheckBoxFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.RADIO_BUTTON_LIST) {
                view = new RadioButtonFieldView(fieldItem, dataBundle, root);
            } else if (customField.customFieldType == CustomFieldType.GPS) {
                view = new GpsFieldView(fieldItem, dataBundle, root);
            } else {
                // Any other type still gets a placeholder view, so each item produces exactly one
                // view.
                view = new UnsupportedCustomFieldView(fieldItem, dataBundle, root);
            }
            addCustomField(views, view);
        }

        for (CustomFieldView view : views) {
            // The separator goes in before its field, so with a separator layout set, three fields
            // give separator, field, separator, field, separator, field.
            addSeparator();
            view.getView().setVisibility(View.VISIBLE);
            root.addView(view.getView());
        }
        
        // Stored only after all views are attached; getCustomFieldsViews returns this same list
        // object.
        this.customFieldsViews = views;
    }

    /**
     * Same type dispatch and two-pass attach as placeCustomFields. For text fields it also calls
     * getView(Context) with the root's context before create runs.
     */
    public void updateCustomFields(List<CustomFieldItem> fieldItems) {
        clearCustomFields();
        if (fieldItems == null || fieldItems.isEmpty()) return;
        List<CustomFieldView> views = new ArrayList<>();
        for (CustomFieldItem fieldItem : fieldItems) {

            CustomField customField = CustomFieldHelper.getInstance().getByCustomFieldItem(fieldItem);
            if (customField.customFieldType == CustomFieldType.TEXT_BOX || customField.customFieldType == CustomFieldType.MULTILINE_TEXT_BOX) {
                EditTextFieldView editTextField = new EditTextFieldView(fieldItem, dataBundle, root);
                editTextField.setSingleLine(customField.customFieldType == CustomFieldType.TEXT_BOX);
                editTextField.getView(root.getContext());
                addCustomField(views, editTextField);
            } else if (customField.customFieldType == CustomFieldType.CALENDAR) {
                addCustomField(views, new DatePickerFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.DROP_DOWN) {
                addCustomField(views, new SpinnerFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.AJAX_DROP_DOWN) {
                addCustomField(views, new SpinnerFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.MULTIPLE_SELECT) {
                addCustomField(views, new MultipleSelectFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.USER_LIST) {
                addCustomField(views, new UserFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.RISK) {
                addCustomField(views, new RiskFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.CHECK_BOX_LIST) {
                addCustomField(views, new CheckBoxFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.RADIO_BUTTON_LIST) {
                addCustomField(views, new RadioButtonFieldView(fieldItem, dataBundle, root));
            } else if (customField.customFieldType == CustomFieldType.GPS) {
                addCustomField(views, new GpsFieldView(fieldItem, dataBundle, root));
            } else {
                addCustomField(views, new UnsupportedCustomFieldView(fieldItem, dataBundle, root));
            }
        }

        for (CustomFieldView view : views) {
            addSeparator();
            view.getView().setVisibility(View.VISIBLE);
            root.addView(view.getView());
        }
        this.customFieldsViews = views;
    }

    /**
     * The view type is set before create so that create can use it. The disabled colour is applied
     * only when one was set.
     */
    private void addCustomField(List<CustomFieldView> views, CustomFieldView view) {
        view.setViewType(type);
        view.create(context);
        if (fieldTitleColorForDisabled != null) {
            view.setTitleColorIfDisabled(fieldTitleColorForDisabled);
        }
        views.add(view);
    }

    private void addSeparator() {
        if (customFieldsSeparatorId == null) {
            return;
        }
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // separator itself and can be stored for removal.
        View view = LayoutInflater.from(context).inflate(customFieldsSeparatorId, root, false);
        if (view == null) {
            return;
        }
        root.addView(view);
        separatorViews.add(view);
    }

    /**
     * Removes the field views and separators from the last placement. The list is emptied in
     * place, so a second call removes nothing.
     */
    public void clearCustomFields() {
        // Separators are removed even when no field views exist.
        for (View separator : separatorViews) {
            root.removeView(separator);
        }
        separatorViews.clear();
        if (customFieldsViews.isEmpty()) return;
        for (CustomFieldView view : customFieldsViews) {
            root.removeView(view.getView());
        }
        customFieldsViews.clear();
    }

    /**
     * This is the live list: a later clearCustomFields or placement empties or replaces it under
     * the caller.
     */
    public List<CustomFieldView> getCustomFieldsViews() {
        return customFieldsViews;
    }

    /**
     * Affects only placements made after this call.
     */
    public void addSeparatorId(int customFieldsSeparatorId){
        this.customFieldsSeparatorId = customFieldsSeparatorId;
    }

    public void setFieldTitleColorForDisabled(int fieldTitleColorForDisabled){
        this.fieldTitleColorForDisabled = fieldTitleColorForDisabled;
    }

    /**
     * Reads each GPS value from the data bundle, not from the view. A null, empty or lone "@"
     * value counts as unset and passes. The loop stops at the first invalid value, so at most one
     * warning is shown per call.
     */
    public boolean isGpsValueValid(){
        for (CustomFieldView view : customFieldsViews) {
            if (view.getCustomField().customFieldType == CustomFieldType.GPS) {
                CustomFieldItem customFieldItem = view.getCustomFieldItem();
                String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem);
                if(!Strings.isNullOrEmpty(value) && !value.equals("@")) {
                    boolean isValid = checkGpsValues(value);
                    if (!isValid) return false;
                }
            }
        }
        return true;
    }

    private boolean checkGpsValues(String value){
        // Values have the form latitude@longitude. String.split keeps a leading empty part and
        // drops trailing ones, so "@12" gives ["", "12"] and "45@" gives ["45"].
        String[] array = value.split("@");
        String latitude = "";
        String longitude = "";
        // Only the first two parts are used; any further "@"-separated parts are ignored.
        for(int j = 0; j < array.length; j++) {
            if(j == 0) {
                latitude = array[j];
            } else if(j == 1) {
                longitude = array[j];
            }
        }
        // Both parts empty counts as unset and passes.
        if(Strings.isNullOrEmpty(latitude) && Strings.isNullOrEmpty(longitude)){
            return true;
        }else {
            boolean isLatitudeValid = true;
            boolean isLongitudeValid = true;
            // A part that is present must pass the number check and then the GpsFieldView range
            // check; a missing part stays valid here and is handled after the invalid cases.
            if (!Strings.isNullOrEmpty(latitude)) {
                if (CalculatedFieldMathUtils.validateForNumbers(latitude))
                    isLatitudeValid = GpsFieldView.isLatitudeValid(Float.parseFloat(latitude));
                else isLatitudeValid = false;
            }
            if (!Strings.isNullOrEmpty(longitude)) {
                if (CalculatedFieldMathUtils.validateForNumbers(longitude))
                    isLongitudeValid = GpsFieldView.isLongitudeValid(Float.parseFloat(longitude));
                else isLongitudeValid = false;
            }
            // Invalid numbers are reported before missing ones. With both invalid, one dialog
            // names both coordinates.
            if (!isLatitudeValid && !isLongitudeValid) {
                showAlert(context.getString(R.string.latitude) + " " + context.getString(R.string.invalid) + "\n" +
                        context.getString(R.string.longitude) + " " + context.getString(R.string.invalid));
                return false;
            } else if (!isLatitudeValid) {
                showAlert(context.getString(R.string.latitude) + " " + context.getString(R.string.invalid));
                return false;
            } else if (!isLongitudeValid) {
                showAlert(context.getString(R.string.longitude) + " " + context.getString(R.string.invalid));
                return false;
            } else {
                // Both parts are well formed, but one may be missing. "45@" has latitude "45" and
                // empty longitude, so it shows the empty-longitude warning and fails.
                if (Strings.isNullOrEmpty(latitude)) {
                    showAlert(context.getString(R.string.empty_latitude));
                    return false;
                } else if(Strings.isNullOrEmpty(longitude)){
                    showAlert(context.getString(R.string.empty_longitude));
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Builds a new AlertDialogs for each call and shows a warning titled with the warning string,
     * passing null as its last argument.
     */
    public void showAlert(String message){
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.showWarningAlertDialog(
                context.getResources().getString(R.string.warning),
                message, context, null);
    }
}
