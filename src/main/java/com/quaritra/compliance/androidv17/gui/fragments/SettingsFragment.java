/*
 * Shows the app settings screen from the preferences XML and keeps it in step with the stored
 * settings and the sync alarms. onAttach and onDetach add and remove this fragment as a
 * shared-preference listener. onResume refreshes titles, interval summaries and which controls are
 * enabled. When a value changes, onSharedPreferenceChanged updates the matching widget and, for
 * the auto-sync keys, starts or stops the matching AlarmService alarm through enableDisableAlarm.
 * The master auto-sync checkbox drives enableDisableOptions, which locks or unlocks the six
 * per-type sync controls together.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.events.ServerUrlChangedEvent;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.services.AlarmService;
import com.quaritra.compliance.androidv17.utils.TimeConversion;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The tree must be inflated before anything else, since every findPreference call in this
        // class looks up keys defined in this resource and a cast result that is null would throw
        // when used.
        addPreferencesFromResource(R.xml.preferences);

        EditTextPreference serverUrl = (EditTextPreference) findPreference("serverUrl");

        // update text with current server
        String server = getString(R.string.current_server) + CmoApplication.getSettings().getServerUrl();
        // The title joins the localized label with the server URL from the application settings,
        // so the active server is visible without opening the edit dialog.
        serverUrl.setTitle(server);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is undone in onDetach, so change callbacks arrive only while the
        // fragment is attached.
        ApplicationSettings.getInstance(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The two sync checkbox titles come from the formatter rather than the XML and are
        // reapplied on every resume.
        CustomNameFormatter nameFormatter = new CustomNameFormatter(getResources());

        findPreference("initialSyncEventsActions").setTitle(nameFormatter.formatInitialSync());
        findPreference("syncAllRisks").setTitle(nameFormatter.formatSyncAll());

        //Initialize sync intervals summaries
        ListPreference syncIntervalPreference = (ListPreference) findPreference("preferenceKeyAutoSyncEventsDuration");
        // The summary shows the stored list value converted by TimeConversion into hours and
        // minutes; all three interval lists are set here because otherwise their summaries are
        // only refreshed when a value changes.
        syncIntervalPreference.setSummary(TimeConversion.convertToHrsMin(syncIntervalPreference.getValue()));

        syncIntervalPreference = (ListPreference) findPreference("preferenceKeyAutoSyncDocumentsDuration");
        syncIntervalPreference.setSummary(TimeConversion.convertToHrsMin(syncIntervalPreference.getValue()));

        syncIntervalPreference = (ListPreference) findPreference("preferenceKeyAutoSyncDuration");
        syncIntervalPreference.setSummary(TimeConversion.convertToHrsMin(syncIntervalPreference.getValue()));

        // requireNonNull turns a missing auto-sync checkbox into an immediate
        // NullPointerException; its stored state sets the six dependent controls, since no change
        // event fires when the screen is merely shown.
        CheckBoxPreference preferenceAutoSync = Objects.requireNonNull((CheckBoxPreference) findPreference("preferenceKeyAutoSync"));
        enableDisableOptions(preferenceAutoSync.isChecked());

        enableDisableSavePhotoOption();
    }

    /**
     * This method disables and unchecks the photo saving option when the company does not allow saving photos to the device gallery.
     */
    private void enableDisableSavePhotoOption() {

        // When the company forbids saving photos to the gallery, the checkbox is both disabled and
        // cleared, so it cannot be left on or turned back on from this screen.
        if (!CmoApplication.getInstance().getCompany().isSavePhotosToDeviceGalleryOnMobile()) {

            CheckBoxPreference savedPhotos = (CheckBoxPreference) findPreference("savePhoto");

            savedPhotos.setEnabled(false);
            savedPhotos.setChecked(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ApplicationSettings.getInstance(null).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, so changes to other stored
        // settings fall through the null check and are ignored.
        Preference pref = findPreference(key);
        ApplicationSettings settings = ApplicationSettings.getInstance(getActivity());

        if (pref != null) {
            switch (key) {
                // A URL change refreshes summary and title and posts a ServerUrlChangedEvent on
                // the application event bus so subscribers can react to the new server.
                case "serverUrl":
                    pref.setSummary(settings.getServerUrl());
                    pref.setTitle(getString(R.string.current_server) + settings.getServerUrl());
                    CmoApplication.getInstance().getEventBus().post(new ServerUrlChangedEvent());
                    break;
                // For the plain checkbox keys the widget is re-set only when it disagrees with the
                // value ApplicationSettings reports, bringing the screen in line with a change
                // made elsewhere without calling setChecked when they already match.
                case "initialSyncEventsActions":
                    CheckBoxPreference preferenceInitialSynEventsActions = (CheckBoxPreference) pref;
                    if (preferenceInitialSynEventsActions.isChecked() != settings.isInitialSyncEventsActions()) {
                        preferenceInitialSynEventsActions.setChecked(settings.isInitialSyncEventsActions());
                    }
                    break;
                case "syncAllRisks":
                    CheckBoxPreference preferenceSyncAll = (CheckBoxPreference) pref;
                    if (preferenceSyncAll.isChecked() != settings.isSyncAll()) {
                        preferenceSyncAll.setChecked(settings.isSyncAll());
                    }
                    break;
                case "swipe":
                    CheckBoxPreference preferenceSwipe = (CheckBoxPreference) pref;
                    if (preferenceSwipe.isChecked() != settings.isSwipe()) {
                        preferenceSwipe.setChecked(settings.isSwipe());
                    }
                    break;
                case "reporter":
                    CheckBoxPreference reporterPreference = (CheckBoxPreference) pref;
                    if (reporterPreference.isChecked() != settings.isInvolvedPartIsReporter()) {
                        reporterPreference.setChecked(settings.isInvolvedPartIsReporter());
                    }
                    break;
                case "useLambertCoordinates":
                    CheckBoxPreference useLambertCitizenCoordinates = (CheckBoxPreference) pref;
                    if (useLambertCitizenCoordinates.isChecked() != settings.isUseLambertCoordinates()) {
                        useLambertCitizenCoordinates.setChecked(settings.isUseLambertCoordinates());
                    }
                    break;
                case "filter":
                    CheckBoxPreference preferenceFilter = (CheckBoxPreference) pref;
                    if (preferenceFilter.isChecked() != settings.isFilter()) {
                        preferenceFilter.setChecked(settings.isFilter());
                    }
                    break;
                case "savePhoto":
                    CheckBoxPreference savedPhoto = (CheckBoxPreference) pref;
                    if (savedPhoto.isChecked() != settings.isSavePhoto()) {
                        savedPhoto.setChecked(settings.isSavePhoto());
                    }
                    // After the widget is aligned, its checked value is written back through
                    // setSavePhoto, so widget and settings end with the same value.
                    settings.setSavePhoto(savedPhoto.isChecked());
                    break;
                // The master switch first enables or disables the six dependent controls, then
                // handles all three alarms: when on, each starts only if its own flag is stored
                // true, for example events true and documents false starts the events alarm and
                // stops the documents one; when off, all three stop regardless of their flags.
                case "preferenceKeyAutoSync":
                    CheckBoxPreference preferenceAutoSync = (CheckBoxPreference) pref;
                    enableDisableOptions(preferenceAutoSync.isChecked());
                    if (preferenceAutoSync.isChecked()) {
                        // Each interval is stored as a string and parsed with Long.parseLong,
                        // falling back to the syncDurationDefaultValue resource when the key is
                        // absent; a non-numeric stored value would throw NumberFormatException.
                        enableDisableAlarm(AlarmService.ID_EVENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncEventsDuration", getString(R.string.syncDurationDefaultValue))),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncEvents", false));
                        enableDisableAlarm(AlarmService.ID_DOCUMENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDocumentsDuration", getString(R.string.syncDurationDefaultValue))),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncDocuments", false));
                        enableDisableAlarm(AlarmService.ID_ADMIN_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDuration", getString(R.string.syncDurationDefaultValue))),
                                sharedPreferences.getBoolean("preferenceKeyAutoSyncAdmin", false));
                    } else {
                        // The duration is still parsed here, although enableDisableAlarm uses it
                        // only when starting.
                        enableDisableAlarm(AlarmService.ID_EVENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncEventsDuration", getString(R.string.syncDurationDefaultValue))),
                                false);
                        enableDisableAlarm(AlarmService.ID_DOCUMENTS_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDocumentsDuration", getString(R.string.syncDurationDefaultValue))),
                                false);
                        enableDisableAlarm(AlarmService.ID_ADMIN_SYNC,
                                Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDuration", getString(R.string.syncDurationDefaultValue))),
                                false);
                    }
                    break;
                // A per-type checkbox uses its own new checked state and the stored interval for
                // that type; the master switch is not read in this branch.
                case "preferenceKeyAutoSyncEvents":
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) pref;
                    enableDisableAlarm(AlarmService.ID_EVENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncEventsDuration", getString(R.string.syncDurationDefaultValue))),
                            checkBoxPreference.isChecked());
                    break;
                // An interval change refreshes the summary, then calls start with the new interval
                // if the stored events flag is true, or stop if it is false.
                case "preferenceKeyAutoSyncEventsDuration":
                    ListPreference listPreference = (ListPreference) pref;
                    listPreference.setSummary(TimeConversion.convertToHrsMin(listPreference.getValue()));
                    enableDisableAlarm(AlarmService.ID_EVENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncEventsDuration", getString(R.string.syncDurationDefaultValue))),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncEvents", false));
                    break;
                case "preferenceKeyAutoSyncDocuments":
                    CheckBoxPreference documentsCheckBoxPreference = (CheckBoxPreference) pref;
                    enableDisableAlarm(AlarmService.ID_DOCUMENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDocumentsDuration", getString(R.string.syncDurationDefaultValue))),
                            documentsCheckBoxPreference.isChecked());
                    break;
                case "preferenceKeyAutoSyncDocumentsDuration":
                    ListPreference documentsListPreference = (ListPreference) pref;
                    documentsListPreference.setSummary(TimeConversion.convertToHrsMin(documentsListPreference.getValue()));
                    enableDisableAlarm(AlarmService.ID_DOCUMENTS_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDocumentsDuration", getString(R.string.syncDurationDefaultValue))),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncDocuments", false));
                    break;
                // The admin alarm takes its interval from preferenceKeyAutoSyncDuration, the key
                // without a type in its name, which is also the list handled in the next case.
                case "preferenceKeyAutoSyncAdmin":
                    CheckBoxPreference adminCheckBoxPreference = (CheckBoxPreference) pref;
                    enableDisableAlarm(AlarmService.ID_ADMIN_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDuration", getString(R.string.syncDurationDefaultValue))),
                            adminCheckBoxPreference.isChecked());
                    break;
                case "preferenceKeyAutoSyncDuration":
                    ListPreference adminListPreference = (ListPreference) pref;
                    adminListPreference.setSummary(TimeConversion.convertToHrsMin(adminListPreference.getValue()));
                    enableDisableAlarm(AlarmService.ID_ADMIN_SYNC,
                            Long.parseLong(sharedPreferences.getString("preferenceKeyAutoSyncDuration", getString(R.string.syncDurationDefaultValue))),
                            sharedPreferences.getBoolean("preferenceKeyAutoSyncAdmin", false));
                    break;

            }
        }
    }

    /**
     * Will enable or disable an alarm using the provided ID
     *
     * @param alarmId  The alarm id
     * @param duration The duration of the alarm
     * @param enable   If the alarm will be enable or not
     */
    private void enableDisableAlarm(int alarmId, long duration, boolean enable) {
        // A new AlarmService is created on every call; the duration reaches only start, while stop
        // needs just the alarm id.
        AlarmService alarmService = new AlarmService(getActivity());
        if (enable) {
            alarmService.start(alarmId, duration);
        } else {
            alarmService.stop(alarmId);
        }
    }

    /**
     * Toggles the three per-type sync checkboxes and the three interval lists together, so none of
     * them can be changed while auto-sync is off.
     */
    private void enableDisableOptions(boolean enable) {
        if (enable) {
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncEvents")).setEnabled(true);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncDocuments")).setEnabled(true);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncAdmin")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncEventsDuration")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDocumentsDuration")).setEnabled(true);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDuration")).setEnabled(true);
        } else {
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncEvents")).setEnabled(false);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncDocuments")).setEnabled(false);
            ((CheckBoxPreference) findPreference("preferenceKeyAutoSyncAdmin")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncEventsDuration")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDocumentsDuration")).setEnabled(false);
            ((ListPreference) findPreference("preferenceKeyAutoSyncDuration")).setEnabled(false);
        }
    }
}
