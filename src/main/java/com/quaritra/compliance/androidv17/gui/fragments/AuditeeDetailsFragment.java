/*
 * Shows one auditee, loaded by the id passed in the fragment arguments, as an editable form; the
 * company flags decide which rows appear. onCreate loads the auditee and creates the DataBundle.
 * onCreateView binds the views and fills each row, which also records the auditee's linked type
 * ids. It then copies the auditee and its stored custom field values into the bundle and builds
 * the custom field views for the selected types. Dismissing the type dialog rebuilds those custom
 * fields from the new selection. Saving validates mandatory input, writes changed fields, type
 * links and custom field values, updates the auditee and pops the back stack.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.GpsLocationProvider;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Country;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CountryHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.DisplayMapActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.BarcodeDialogFragment;
import com.quaritra.compliance.androidv17.gui.dialogs.MultiSelectionSpinner;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.GpsToLambertConverter;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Registers itself as the dismiss listener of the auditee type multi-selection dialog, so a change
 * of types can refresh the type-specific custom fields at once.
 */
public class AuditeeDetailsFragment extends Fragment implements OnDialogDismissListener {

    /**
     * Used as the fragment tag when replaceWithFragment puts this fragment on the back stack.
     */
    public static final String TAG = AuditeeDetailsFragment.class.getSimpleName();
    /**
     * Argument key for the auditee id; replaceWithFragment writes it and onCreate reads it back,
     * so the arguments must be set before the fragment is created.
     */
    public static final String AUDITEE_ID_KEY = "auditeeIdKey";

    @BindView(R.id.address_value)
    EditText addressValue;
    @BindView(R.id.city_value)
    EditText cityValue;
    @BindView(R.id.state_value)
    EditText stateValue;
    @BindView(R.id.country_value)
    Spinner spinnerCountry;
    @BindView(R.id.company_value)
    TextView companyValue;
    @BindView(R.id.description_value)
    EditText descriptionValue;
    @BindView(R.id.barcode_scan_button)
    Button barcodeScanBtn;

    @BindView(R.id.barcode_value)
    TextView barcodeValue;
    @BindView(R.id.auditee_name_title)
    TextView auditeeNameTitle;
    @BindView(R.id.auditee_name_value)
    EditText auditeeNameValue;
    @BindView(R.id.entity_type_title)
    TextView auditeeTypeTitle;
    @BindView(R.id.phone_value)
    EditText phoneValue;

    @BindView(R.id.barcode_verify_button)
    Button barcodeVerifyBtn;

    @BindView(R.id.postcode_value)
    EditText postcodeValue;
    /**
     * Loaded once in onCreate; form edits are copied into it only on save, while barcode scans and
     * GPS readings write into it directly.
     */
    private Auditee auditee;
    /**
     * Its order defines the spinner item order, so a selected index from the multi-selection
     * spinner maps back to a type through allTypes.get(index).
     */
    private LinkedList<AuditeeType> allTypes;
    private View layout;

    private MultiSelectionSpinner multiSelectionSpinner;
    /**
     * Names of the types linked at load time, compared with the spinner's selection on save to
     * decide whether the links need rewriting.
     */
    private List<String> auditeeTypesNames;
    /**
     * Link rows that existed at load time; on save, any of these not reselected is deleted.
     */
    private List<AuditeeAuditeeType> auditeeTypes;
    /**
     * Index 0 is the blank entry added in initCountry, and positions match the country spinner's
     * positions one to one.
     */
    private List<Country> allCountries;
    /**
     * Shared store for the auditee and its custom field values, read and written by the custom
     * field inflater, CustomFieldService and the helper classes.
     */
    private DataBundle dataBundle;
    /**
     * Replaced on every GPS menu action and stopped in onDestroy when it is still active.
     */
    private GpsLocationProvider locationProvider;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Read once in onCreateView; its show flags decide both which rows are visible and which
     * values onSaveClicked copies back.
     */
    Company company;
    /**
     * Created lazily on the first updateCustomFields call and reused afterwards, so later calls
     * only change the fields it shows.
     */
    private CustomFieldsInflater customFieldsInflater;
    /**
     * Fetched once and cached, because these items apply to every auditee whatever its types.
     */
    private List<CustomFieldItem> customFieldItemsForAllAudities;
    /**
     * Ids of the currently selected auditee types, rebuilt by initAuditeeTypeView and onDismiss;
     * updateCustomFields uses it to pick the type-specific custom field items.
     */
    private List<Long> auditeeTypeIdList;
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Passes the id through the arguments rather than a constructor, so the fragment can be
     * recreated with it, and adds the transaction to the back stack so the popBackStack call after
     * saving returns to the previous screen.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, @IdRes int containerId, String auditeeId) {
        AuditeeDetailsFragment auditeeDetailsFragment = new AuditeeDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(AUDITEE_ID_KEY, auditeeId);
        auditeeDetailsFragment.setArguments(arguments);
        Fragments.replaceAddingToBackStack(fragmentManager, containerId, auditeeDetailsFragment, TAG);
    }

    /**
     * Only opens the scanner dialog; a scanned result is applied through consumeBarcode.
     */
    @OnClick(R.id.barcode_scan_button)
    public void scanBarcode(){
        BarcodeDialogFragment fragment = new BarcodeDialogFragment();
        fragment.show(requireActivity().getSupportFragmentManager(), "barcode_dialog");
    }

    /**
     * Each init method either fills its row from the auditee or hides the row together with the
     * separator above it. initAuditeeTypeView must run here, before updateCustomFields, because it
     * builds auditeeTypeIdList.
     */
    private void processingElements(View layout, Company company) {
        companyValue.setText(company.companyName);
        auditeeNameValue.setText(auditee.auditeeName);
        descriptionValue.setText(auditee.description);

        initAuditeeTypeView(layout, company);
        initBarcode(layout, company);
        initCountry(layout, company);
        initState(layout, company);
        initCity(layout, company);
        initAddress(layout, company);
        initPostcode(layout, company);
        initPhone(layout, company);
    }

    private void initPhone(View layout, Company company) {
        // When the flag is off the row stays hidden, and onSaveClicked checks the same flag, so
        // the stored phone is left unchanged.
        if (company.isShowPhoneForAuditee){
            phoneValue.setText(auditee.phone);
        } else {
            LinearLayout phoneRow = layout.findViewById(R.id.phone_row);
            phoneRow.setVisibility(View.GONE);
            View phoneSeparator = layout.findViewById(R.id.separator_9_10);
            phoneSeparator.setVisibility(View.GONE);
        }
    }

    private void initPostcode(View layout, Company company) {
        if (company.isShowPostcodeForAuditee){
            postcodeValue.setText(auditee.postcode);
        } else {
            LinearLayout postcodeRow = layout.findViewById(R.id.postcode_row);
            postcodeRow.setVisibility(View.GONE);
            View postcodeSeparator = layout.findViewById(R.id.separator_8_9);
            postcodeSeparator.setVisibility(View.GONE);
        }
    }

    private void initAddress(View layout, Company company) {
        if (company.isShowStreetAddressForAuditee){
            addressValue.setText(auditee.address);
        } else {
            LinearLayout addressRow = layout.findViewById(R.id.address_row);
            addressRow.setVisibility(View.GONE);
            View addressSeparator = layout.findViewById(R.id.separator_7_8);
            addressSeparator.setVisibility(View.GONE);
        }
    }

    private void initCity(View layout, Company company) {
        if (company.isShowCityForAuditee){
            cityValue.setText(auditee.city);
        } else {
            LinearLayout cityRow = layout.findViewById(R.id.city_row);
            cityRow.setVisibility(View.GONE);
            View citySeparator = layout.findViewById(R.id.separator_6_7);
            citySeparator.setVisibility(View.GONE);
        }
    }

    private void initState(View layout, Company company) {
        if (company.isShowStateProvinceForAuditee){
            stateValue.setText(auditee.state);
        } else {
            LinearLayout stateRow = layout.findViewById(R.id.state_row);
            stateRow.setVisibility(View.GONE);
            View stateSeparator = layout.findViewById(R.id.separator_5_6);
            stateSeparator.setVisibility(View.GONE);
        }
    }

    private void initCountry(View layout, Company company) {
        if (company.isShowCountryForAuditee){
            // Stays 0, the blank entry, when no country value matches the auditee's country,
            // including when that country is null.
            int countrySelectedId = 0;
            Country emptyCountry = new Country();
            emptyCountry.countryName = "";
            emptyCountry.countryValue = "";

            allCountries = CountryHelper.getInstance().queryForAll();
            // A blank first entry lets an auditee without a country show an empty selection; the
            // list is then copied into a LinkedList.
            allCountries.add(0, emptyCountry);
            allCountries = new LinkedList<>(allCountries);
            String[] countryNames = new String[allCountries.size()];
            countryNames[0] = "";
            for (int i = 0; i < allCountries.size(); i++) {
                Country country = allCountries.get(i);
                countryNames[i] = country.countryName;
                // Matches on the stored country value, not the display name. With countries
                // [blank, A, B] and auditee.country equal to B's value, the spinner selects
                // position 2.
                if (country.countryValue.equals(auditee.country)) {
                    countrySelectedId = i;
                }
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.dialog_simple_spinner_item, countryNames);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(spinnerArrayAdapter);
            spinnerCountry.setSelection(countrySelectedId);
        } else {
            LinearLayout countryRow = layout.findViewById(R.id.country_row);
            countryRow.setVisibility(View.GONE);
            View countrySeparator = layout.findViewById(R.id.separator_4_5);
            countrySeparator.setVisibility(View.GONE);
        }
    }

    private void initBarcode(View layout, Company company) {
        // When barcodes are allowed but none is stored, only the value text is hidden and the scan
        // button stays; consumeBarcode shows the text again after a scan.
        if (company.isAuditeeBarcodeAvailable){
            if (Strings.isNullOrEmpty(auditee.auditeeBarcode)) {
                barcodeValue.setVisibility(View.GONE);
            } else {
                barcodeValue.setText(auditee.auditeeBarcode);
            }
        } else {
            LinearLayout barcodeRow = layout.findViewById(R.id.barcode_row);
            barcodeRow.setVisibility(View.GONE);
            View barcodeSeparator = layout.findViewById(R.id.separator_3_4);
            barcodeSeparator.setVisibility(View.GONE);
        }
    }

    private boolean initAuditeeTypeView(View layout, Company company) {
        // Reset before the flag check, so with auditee types turned off the list is empty and
        // updateCustomFields adds no type-specific items.
        auditeeTypeIdList = new ArrayList<>();

        if (company.isShowAuditeeType){
            multiSelectionSpinner = layout.findViewById(R.id.auditee_type_value);

            allTypes = new LinkedList<>(AuditeeTypeHelper.getInstance().queryForAll());
            // With no types defined, this returns before the spinner gets items or a dismiss
            // listener and before auditeeTypesNames is assigned.
            if (allTypes.isEmpty())
                return true;

            String[] typeNames = new String[allTypes.size()];
            auditeeTypesNames = new ArrayList<>();
            auditeeTypes = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(auditee.auditeeId);
            // For each type in allTypes order, the inner loop stops at the first link with the
            // same id, so a type is recorded once. For example, types A(1), B(2), C(3) with links
            // to 3 and 1 give names [A, C] and ids [1, 3].
            for (int i = 0; i < allTypes.size(); i++) {
                AuditeeType type = allTypes.get(i);
                typeNames[i] = type.auditeeTypeName;
                for (AuditeeAuditeeType uat : auditeeTypes) {
                    if (type.auditeeTypeId == (uat.auditeeTypeId)) {
                        auditeeTypesNames.add(type.auditeeTypeName);
                        auditeeTypeIdList.add(type.auditeeTypeId);
                        break;
                    }
                }
            }
            multiSelectionSpinner.setItems(typeNames);
            // The listener is set only after allTypes and the spinner are assigned, so onDismiss
            // can rely on both.
            multiSelectionSpinner.setDialogDismissListener(this);
            if (!auditeeTypesNames.isEmpty())
                multiSelectionSpinner.setSelection(auditeeTypesNames);
        } else {
            LinearLayout auditeeTypeRow = layout.findViewById(R.id.auditee_type_row);
            auditeeTypeRow.setVisibility(View.GONE);
            View auditeeTypeSeparator = layout.findViewById(R.id.separator_2_3);
            auditeeTypeSeparator.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Runs its checks in order and stops at the first failure: GPS custom field validity, then the
     * auditee name, then mandatory custom fields. The name and custom field failures also mark the
     * offending field and show a toast.
     */
    public boolean hasEmptyMandatoryFields() {
        if (customFieldsInflater != null) {
            if (!customFieldsInflater.isGpsValueValid()) {
                return true;
            }
        }

        if (auditeeNameValue.getText().toString().isEmpty()) {
            auditeeNameTitle.setTextColor(Color.RED);
            Toast.makeText(requireActivity(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
            return true;
        }

        if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
            CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
            Toast.makeText(requireActivity(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
            return true;
        }

        // Restores the normal title color after an earlier failed attempt had turned it red.
        auditeeNameTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_highlighted));
        return false;
    }

    public void onSaveClicked() {
        if (hasEmptyMandatoryFields())
            return;

        // Each field is copied only when it differs from the stored value, and the optional ones
        // only when their company flag shows the row.
        if (!auditeeNameValue.getText().toString().equals(auditee.auditeeName))
            auditee.auditeeName = auditeeNameValue.getText().toString();

        if (!descriptionValue.getText().toString().equals(auditee.description))
            auditee.description = descriptionValue.getText().toString();

        if (company.isShowStateProvinceForAuditee && !stateValue.getText().toString().equals(auditee.state))
            auditee.state = stateValue.getText().toString();

        if (company.isShowCityForAuditee && !cityValue.getText().toString().equals(auditee.city))
            auditee.city = cityValue.getText().toString();

        if (company.isShowStreetAddressForAuditee && !addressValue.getText().toString().equals(auditee.address))
            auditee.address = addressValue.getText().toString();

        if (company.isShowPostcodeForAuditee && !postcodeValue.getText().toString().equals(auditee.postcode))
            auditee.postcode = postcodeValue.getText().toString();

        if (company.isShowPhoneForAuditee && !phoneValue.getText().toString().equals(auditee.phone))
            auditee.phone = phoneValue.getText().toString();

        // isShown is false when the country row is gone; in that case allCountries was never
        // built. The selected position indexes allCountries directly because both share the same
        // order.
        if (spinnerCountry.isShown()) {
            if (!allCountries.get(spinnerCountry.getSelectedItemPosition()).countryValue.equals(auditee.country))
                auditee.country = allCountries.get(spinnerCountry.getSelectedItemPosition()).countryValue;
        }

        // auditeeTypesNames stays null when no auditee types exist
        if (company.isShowAuditeeType && auditeeTypesNames != null) {
            if (!auditeeTypesNames.equals(multiSelectionSpinner.getSelectedStrings())) {
                // Rewrites the links as a difference. Existing links are keyed by type id, and
                // each selected type that is already linked is removed from the map and kept. A
                // selected type without a link gets a new one. For example, existing links to 1
                // and 3 with selection {1, 2} keep 1, create 2 and delete 3.
                List<Integer> selectedPosition = multiSelectionSpinner.getSelectedIndices();
                Map<Long, AuditeeAuditeeType> auditeeTypeMap = new HashMap<>();
                for (AuditeeAuditeeType auditeeAuditeeType : auditeeTypes)
                    auditeeTypeMap.put(auditeeAuditeeType.auditeeTypeId, auditeeAuditeeType);

                for (Integer position : selectedPosition) {
                    AuditeeType auditeeType = allTypes.get(position);
                    if (auditeeTypeMap.containsKey(auditeeType.auditeeTypeId)) {
                        auditeeTypeMap.remove(auditeeType.auditeeTypeId);
                    } else {
                        AuditeeAuditeeType auditeeAuditeeType = new AuditeeAuditeeType(auditee.auditeeId, auditeeType.auditeeTypeId);
                        AuditeeAuditeeTypeHelper.getInstance().createOrUpdate(auditeeAuditeeType);
                    }
                }
                // links left in the map are no longer selected
                for (AuditeeAuditeeType auditeeAuditeeType : auditeeTypeMap.values())
                    AuditeeAuditeeTypeHelper.getInstance().delete(auditeeAuditeeType);
            }
        }

        // Custom field values are saved before the auditee row is stamped and updated. Popping the
        // back stack then closes this screen.
        saveCustomFields();
        auditee.modifiedDateTime = new Date();
        AuditeeHelper.getInstance().update(auditee);
        hideKeyboard(requireActivity());
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Writes one AuditeeCustomField per displayed custom field view, looked up by the field's
     * template id and the auditee. A new row is skipped when its value is null, but an existing
     * row is updated even when its value becomes null.
     */
    private void saveCustomFields() {
        if(customFieldsInflater == null)
            return;

        // One timestamp is shared by every row written in this save.
        Date modifiedDate = new Date();
        List<CustomFieldView> customFieldViews = customFieldsInflater.getCustomFieldsViews();
        if (customFieldViews == null || customFieldViews.isEmpty())
            return;

        List<AuditeeCustomField> customFieldList = new ArrayList<>();
        for (CustomFieldView customFieldView : customFieldViews) {
            CustomField customField = customFieldView.getCustomField();
            AuditeeCustomField auditeeCustomField = AuditeeCustomFieldHelper.getInstance().getByTmplIdAndAuditee(customField.customFieldId, auditee.auditeeId);
            boolean isNewOne = false;
            if (auditeeCustomField == null) {
                isNewOne = true;
                auditeeCustomField = new AuditeeCustomField();
                auditeeCustomField.createdDateTime = modifiedDate;
                auditeeCustomField.customFieldId = customField.customFieldId;
                auditeeCustomField.auditeeId = auditee.auditeeId;
            }

            // Each written row is attributed to the logged-in user, whether it is new or already
            // existed.
            auditeeCustomField.updatedByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
            auditeeCustomField.modifiedDateTime = modifiedDate;
            // The value is read from the DataBundle, where the custom field views keep the current
            // input.
            auditeeCustomField.auditeeCustomFieldValue = CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldView.getCustomFieldItem());
            if (isNewOne)
                if (auditeeCustomField.auditeeCustomFieldValue == null)
                    continue;

            customFieldList.add(auditeeCustomField);
        }

        // All rows are collected first and written afterwards.
        for (AuditeeCustomField auditeeCustomField : customFieldList)
            AuditeeCustomFieldHelper.getInstance().createOrUpdate(auditeeCustomField);
    }

    /**
     * Builds the list of custom field items to show: the cached items for all auditees plus the
     * items for the selected type ids, sorted by CustomFieldService's comparator. Called when the
     * view is created and after the type dialog closes. It needs layout, so it can only run once
     * onCreateView has inflated it.
     */
    private void updateCustomFields() {
        if (customFieldsInflater == null){
            LinearLayout detailsLayout = layout.findViewById(R.id.auditee_details_layout);
            customFieldsInflater = new CustomFieldsInflater(detailsLayout, requireActivity(), dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
        }

        if (customFieldItemsForAllAudities == null){
            customFieldItemsForAllAudities = CustomFieldItemHelper.getInstance().getForAllAuditees();
            if (customFieldItemsForAllAudities == null)
                customFieldItemsForAllAudities = new ArrayList<>();
        }

        List<CustomFieldItem> customFieldItems = new ArrayList<>();
        if (!customFieldItemsForAllAudities.isEmpty())
            customFieldItems.addAll(customFieldItemsForAllAudities);

        // Skips the type query entirely when no type is selected, so only the all-auditee items
        // remain.
        if (!auditeeTypeIdList.isEmpty()){
            List<CustomFieldItem> customFieldItemsForAuditeeTypeList = CustomFieldItemHelper.getInstance().getByAuditeeTypes(auditeeTypeIdList);
            customFieldItems.addAll(customFieldItemsForAuditeeTypeList);
        }

        // Returns without touching the views when there is nothing to show and nothing is shown.
        if (customFieldItems.isEmpty() && (customFieldsInflater.getCustomFieldsViews() == null
                || customFieldsInflater.getCustomFieldsViews().isEmpty()))
            return;

        Collections.sort(customFieldItems, CustomFieldService.customFieldItemComparator);
        customFieldsInflater.updateCustomFields(customFieldItems);
    }

    /**
     * Stores the scanned value on the auditee at once; it reaches the database when onSaveClicked
     * updates the auditee.
     */
    public void consumeBarcode(Barcode barcode) {
        if (barcodeValue.getVisibility()==View.GONE){
            barcodeValue.setVisibility(View.VISIBLE);
        }
        barcodeValue.setText(barcode.displayValue);
        auditee.auditeeBarcode = barcode.displayValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.auditees_details_menu, menu);
    }

    /**
     * GPS takes a reading, stores it on the auditee and opens the map. Save runs onSaveClicked.
     * Both consume the event by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case R.id.GPS:
                GpsLocationProvider.OnGpsLocationProviderInitListener gpsLocationProviderInitListener = new GpsLocationProvider.OnGpsLocationProviderInitListener() {
                    @Override
                    public void onInitFailed() {
                        //DoNothing
                    }
                };
                // Stops a provider that is still active before a new one replaces it.
                if (locationProvider != null && locationProvider.isSuccess())
                    locationProvider.stop();
                locationProvider = new GpsLocationProvider(requireActivity(), gpsLocationProviderInitListener);
                // Works only when the new provider already has a location; otherwise the menu
                // action consumes the event with no further effect.
                if (locationProvider != null && locationProvider.getLocation() != null) {
                    locationProvider.stop();
                    Location location = locationProvider.getLocation();
                    // With Lambert coordinates enabled, the converted values go into latitude,
                    // longitude, x and y, while altitude is always taken from the raw location.
                    if (ApplicationSettings.getInstance(requireActivity()).isUseLambertCoordinates()) {
                        Location locationTransform = GpsToLambertConverter.ConverterToLambert(location);
                        auditee.latitude = locationTransform.getLatitude();
                        auditee.longitude = locationTransform.getLongitude();
                        auditee.x = locationTransform.getLatitude();
                        auditee.y = locationTransform.getLongitude();
                        latitude = locationTransform.getLatitude();
                        longitude = locationTransform.getLongitude();
                    } else {
                        auditee.latitude = location.getLatitude();
                        auditee.longitude = location.getLongitude();
                        auditee.x = location.getLatitude();
                        auditee.y = location.getLongitude();
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                    auditee.z = location.getAltitude();
                    altitude = location.getAltitude();

                    // The map is given the same values just written to the auditee; these values
                    // are persisted only if the user saves afterwards.
                    intent = new Intent(requireActivity(), DisplayMapActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("altitude", altitude);
                    startActivity(intent);
                }
                return true;

            case R.id.saveAuditee:
                onSaveClicked();
                return true;

            case R.id.showOnMap:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request codes used by GpsLocationProvider
        if (locationProvider != null && (requestCode == RequestCodes.GPS_GET_LAST_KNOWN_LOCATION || requestCode == RequestCodes.GPS_REMOVE_UPDATES
                || requestCode == RequestCodes.GPS_REQUEST_LOCATION_UPDATES)) {
            // Returns after forwarding, so these results do not also reach the default handling.
            locationProvider.onRequestPermissionResult(requestCode, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to hold the id key, as set by replaceWithFragment.
        String auditeeId = getArguments().getString(AUDITEE_ID_KEY);
        auditee = AuditeeHelper.getInstance().queryForId(auditeeId);
        dataBundle = new DataBundle();
    }

    @Override
    public void onDestroy() {
        // Stops location updates that a GPS menu action may have left running.
        if (locationProvider != null && locationProvider.isSuccess())
            locationProvider.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in layout, because updateCustomFields later looks up the
        // custom field container in it.
        layout = inflater.inflate(R.layout.fragment_auditee_details, container, false);
        ButterKnife.bind(this, layout);
        company = CmoApplication.getInstance().getCompany();
        processingElements(layout, company);
        setHasOptionsMenu(true);

        // The bundle is normally created in onCreate; this only covers the case where it is
        // missing.
        if (dataBundle == null)
            dataBundle = new DataBundle();
        // The auditee must be in the bundle before fillCustomFields, which reads it back from
        // there.
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        CustomNameFormatter formatter = new CustomNameFormatter(getResources());
        // Titles use the configurable custom names for auditee and auditee type.
        auditeeNameTitle.setText(formatter.formatSingular(R.string.auditee_name_title, CustomNames.AUDITEE));
        auditeeTypeTitle.setText(CustomNames.AUDITEE_TYPE.toString());

        // Stored values are loaded into the bundle before the custom field views are built, so the
        // views can show them.
        fillCustomFields();
        updateCustomFields();
        return layout;
    }


    /**
     * Loads the auditee's stored custom field values and the matching items. For each value, the
     * first item with the same customFieldId receives the value in the bundle. A value with no
     * matching item is logged and skipped.
     */
    private void fillCustomFields() {
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        List<AuditeeCustomField> valuesForAuditee = AuditeeCustomFieldHelper.getInstance().getByAuditee(auditee.auditeeId);
        if (valuesForAuditee == null || valuesForAuditee.isEmpty())
            return;

        List<CustomFieldItem> dataList = CustomFieldItemHelper.getInstance().getItemsForAuditeeByCustomFields(valuesForAuditee);

        for (AuditeeCustomField valueForAuditee : valuesForAuditee) {
            boolean isSuccessful = false;
            for (CustomFieldItem dataItem : dataList) {
                if (dataItem.customFieldId != valueForAuditee.customFieldId)
                    continue;

                CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, dataItem, valueForAuditee.auditeeCustomFieldValue);
                isSuccessful = true;
                break;
            }
            if (!isSuccessful)
                Timber.e("fillCustomFields: have not found custom field item for auditee custom field id: %s", valueForAuditee.auditeeCustomFieldId);
        }
    }

    /**
     * Passes flag 0 to hideSoftInputFromWindow.
     */
    private static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // requireNonNull throws if the input method service is not available.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rebuilds the selected type ids from the spinner's indices, then rebuilds the custom fields
     * so type-specific fields appear or disappear. For example, selecting indices 0 and 2 of types
     * A(1), B(2), C(3) gives ids [1, 3].
     */
    @Override
    public void onDismiss(Dialog dialog) {
        auditeeTypeIdList.clear();
        List<Integer> selectedIndices = multiSelectionSpinner.getSelectedIndices();
        for (Integer index : selectedIndices){
            AuditeeType auditeeType = allTypes.get(index);
            auditeeTypeIdList.add(auditeeType.auditeeTypeId);
        }
        updateCustomFields();
    }
}
