/*
 * Keeps the app's settings in the default SharedPreferences behind one shared object, with typed
 * getters and setters for the server address and protocol, login and OAuth data, user and company
 * ids, UI flags, sync windows, and per-type sync timestamps and statuses. Reads go straight to the
 * preferences and fall back to a default in code. Writes go through small helpers that each open
 * an editor and call apply. Sync bookkeeping keeps one shared LAST_SYNC_TIME next to separate
 * DOCS, FULL and QUICK keys, and the INIT type fans out to all three. The default sync windows
 * come from an AutoSyncSettings row that updateAutoSyncSettings caches, so they stay at the code
 * constants until that method has run.
 */
package com.quaritra.compliance.androidv17;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.quaritra.compliance.androidv17.database.entities.AutoSyncSettings;
import com.quaritra.compliance.androidv17.database.helpers.AutoSyncSettingsHelper;
import com.quaritra.compliance.androidv17.events.ServerUrlChangedEvent;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.DecryptedSetting;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.Encrypter;

import java.sql.SQLException;
import java.util.Date;

import timber.log.Timber;

public class ApplicationSettings {

    /**
     * Public key names are the strings actually stored, so changing a value leaves data saved
     * under the old name unreachable.
     */
    public static final String FILTER = "filter";
    public static final String OAUTH_USER_EMAIL = "oauthUserEMail";
    public static final String SWIPE = "swipe";
    public static final String REPORTER = "reporter";
    public static final String USE_LAMBERT_COORDINATES = "useLambertCoordinates";
    public static final String SAVE_PHOTO = "savePhoto";
    public static final String PASSWORD = "newPassword";
    public static final String LOGIN_TYPE = "loginType";
    public static final String USER_LANGUAGE = "userLanguage";

    public static final String INITIAL_SYNC_EVENTS_ACTIONS = "initialSyncEventsActions";
    public static final String SYNC_ALL_RISKS = "syncAllRisks";
    public static final String SERVER_ACCESS_TOKEN_EXPIRED_KEY = "serverAccessTokenExpirationKey";
    public static final String SERVER_ACCESS_TOKEN_KEY = "serverAccessTokenKey";
    public static final String SERVER_URL = "serverUrl";
    public static final String APPLICATION_LOGO = "applicationLogo";
    public static final String COMPANY_LOGO = "companyLogo";
    public static final String BROADCAST_ALERT_AUTO_SYNC = "autoSyncBroadCastAlert";

    public static final String PREFERENCES_KEY_MULTI_ENVIRONMENT = "preferenceKeyMultiEnvironment";
    public static final String PREFERENCES_KEY_OAUTH_CONF = "preferenceKeyOauthConf";
    public static final String PREFERENCES_KEY_MASTER_COMPANY_ID = "preferenceKeyMasterCompanyId";
    public static final String PREFERENCES_KEY_USER_ID = "preferenceKeyUserId";

    public static final String PREFERENCES_KEY_AUTO_SYNC = "preferenceKeyAutoSync";

    public static final String PREFERENCES_KEY_AUTO_SYNC_EVENTS = "preferenceKeyAutoSyncEvents";
    public static final String PREFERENCES_KEY_AUTO_SYNC_EVENTS_DURATION = "preferenceKeyAutoSyncEventsDuration";
    public static final String PREFERENCES_KEY_AUTO_SYNC_DOCUMENTS = "preferenceKeyAutoSyncDocuments";
    public static final String PREFERENCES_KEY_AUTO_SYNC_DOCUMENTS_DURATION = "preferenceKeyAutoSyncDocumentsDuration";
    public static final String PREFERENCES_KEY_AUTO_SYNC_ADMIN = "preferenceKeyAutoSyncAdmin";
    public static final String PREFERENCES_KEY_AUTO_SYNC_ADMIN_DURATION = "preferenceKeyAutoSyncDuration";

    /**
     * Private keys used only by this class's sync bookkeeping; callers reach them through the
     * typed methods below.
     */
    private static final String LAST_DOCS_SYNC_TIME = "lastDocsSyncTime";
    private static final String LAST_FULL_SYNC_TIME = "lastFullSyncTime";
    private static final String LAST_QUICK_SYNC_TIME = "lastQuickSyncTime";
    private static final String LAST_SUCCESS_DOCS_SYNC_TIME = "lastSuccessDocsSyncTime";
    private static final String LAST_SUCCESS_FULL_SYNC_TIME = "lastSuccessFullSyncTime";
    private static final String LAST_SUCCESS_QUICK_SYNC_TIME = "lastSuccessQuickSyncTime";
    /**
     * Written alongside every per-type time update, so it always holds the newest stamp of any
     * sync type.
     */
    private static final String LAST_SYNC_TIME = "lastSyncTime";
    private static final String LAST_FULL_SYNC_STATUS = "lastFullSyncStatus";
    private static final String LAST_DOCS_SYNC_STATUS = "lastDocsSyncStatus";
    private static final String LAST_QUICK_SYNC_STATUS = "lastQuickSyncStatus";
    /**
     * Holds a SyncStatus id as an int. getLastSyncStatus and isInitSyncCompleted use it to gate
     * everything else.
     */
    private static final String INIT_SYNC_STATUS = "initSyncStatus";
    private static final String PROTOCOL = "protocol";

    private static final String SYNC_THRU_PERIOD = "syncThruPeriod";
    private static final String SYNC_FROM_PERIOD = "syncFromPeriod";
    private static final String SYNC_GROUP_ID = "syncGroupId";
    private static final String SYNC_AUDITEE_ID = "syncAuditeeId";

    private static final String SYNC_ALL_EVENT_ACTIONS = "syncAllEventActions";

    private static final boolean DEFAULT_REPORTER = false;
    private static final boolean DEFAULT_USE_LAMBERT_COORDINATES = false;
    private static final boolean DEFAULT_FILTER = false;
    private static final boolean DEFAULT_SWIPE = false;
    private static final boolean DEFAULT_SYNC_ALL_RISKS = false;
    private static final boolean DEFAULT_INITIAL_SYNC = false;
    private static final boolean DEFAULT_SYNC_ALL_EVENT_ACTIONS = false;
    private static final SyncStatus DEFAULT_LAST_SYNC_STATUS = SyncStatus.UNKNOWN;
    private static final String DEFAULT_PROTOCOL = "http://";
    /**
     * Zero means never stamped: the getters turn it into Date(0), and isSynced compares against
     * it.
     */
    private static final long DEFAULT_LAST_SYNC_TIME = 0L;
    /**
     * Day counts used only when no AutoSyncSettings row is cached or its field is null.
     */
    private static final int DEFAULT_SYNC_THRU_PERIOD = 7;
    private static final int DEFAULT_SYNC_FROM_PERIOD = 30;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ApplicationSettings instance;
    private static final String TAG = ApplicationSettings.class.getSimpleName();
    private final SharedPreferences preferences;
    /**
     * Stays null until updateAutoSyncSettings loads a row; the default-period getters check for
     * that.
     */
    private AutoSyncSettings autoSyncSettings;

    /**
     * With readAgain false, setDefaultValues writes the XML defaults only if they have not been
     * applied before, so values the user already stored are kept.
     */
    private ApplicationSettings(Context applicationContext){
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        PreferenceManager.setDefaultValues(applicationContext, R.xml.preferences, false);
    }

    /**
     * Only the context passed on the first call is used; later arguments are ignored once the
     * instance exists.
     */
    public static ApplicationSettings getInstance(Context applicationContext){
        if(instance == null){
            instance = new ApplicationSettings(applicationContext);
        }

        return instance;
    }

    /**
     * Passes straight through to the preferences, which do not hold listeners strongly, so the
     * caller must keep its own reference or callbacks can stop.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * queryForFirst gives the first AutoSyncSettings row or null. If the query throws, the error
     * is logged and the previously cached row stays in place.
     */
    public void updateAutoSyncSettings(){
        try {
            autoSyncSettings = AutoSyncSettingsHelper.getInstance().queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Timber.e(e.getMessage());
        }
    }

    public synchronized String getProtocol() {
        return preferences.getString(PROTOCOL, DEFAULT_PROTOCOL);
    }

    public synchronized void setProtocol(String protocol) {
        putString(PROTOCOL, protocol);
    }

    /**
     * Returns null until a URL has been stored; there is no default here, unlike getProtocol.
     */
    public String getServerUrl() {
        return preferences.getString(SERVER_URL, null);
    }

    /**
     * apply updates the in-memory map at once, so event subscribers that call getServerUrl already
     * see the new value.
     */
    public synchronized void setServerUrl(String serverUrl) {
        putString(SERVER_URL, serverUrl);
        CmoApplication.getInstance().getEventBus().post(new ServerUrlChangedEvent());
    }

    /**
     * Reads the shared stamp written by any sync type; the result is Date(0) when nothing has been
     * recorded.
     */
    public Date getLastSyncTime() {
        return new Date(preferences.getLong(LAST_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
    }
    /**
     * Only DOCS, FULL and QUICK have their own keys; INIT or any other type falls through and
     * returns null.
     */
    public Date getLastSyncTime(final SyncType syncType) {
        switch (syncType){
            case DOCS:
                return new Date(preferences.getLong(LAST_DOCS_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
            case FULL:
                return new Date(preferences.getLong(LAST_FULL_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
            case QUICK:
                return new Date(preferences.getLong(LAST_QUICK_SYNC_TIME,DEFAULT_LAST_SYNC_TIME));
        }
        return null;
    }

    /**
     * These keys are written only when a sync reported success, so they can lag behind
     * getLastSyncTime for the same type.
     */
    public Date getLastSuccessSyncTime(final SyncType syncType) {
        switch (syncType){
            case DOCS:
                return new Date(preferences.getLong(LAST_SUCCESS_DOCS_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
            case FULL:
                return new Date(preferences.getLong(LAST_SUCCESS_FULL_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
            case QUICK:
                return new Date(preferences.getLong(LAST_SUCCESS_QUICK_SYNC_TIME, DEFAULT_LAST_SYNC_TIME));
        }
        return null;
    }

    /**
     * The per-type status is reported only once INIT is stored as SUCCESS; before that the INIT
     * status itself is returned. Example: INIT holds SUCCESS and DOCS holds a failure, so DOCS
     * returns the failure; INIT still UNKNOWN, so every type returns UNKNOWN.
     */
    public SyncStatus getLastSyncStatus(final SyncType syncType) {

        SyncStatus syncStatus = SyncStatus.fromId(preferences.getInt(INIT_SYNC_STATUS, SyncStatus.UNKNOWN.getId()));

        if(syncStatus == SyncStatus.SUCCESS) {
            switch (syncType) {
                case DOCS:
                    return SyncStatus.fromId(preferences.getInt(LAST_DOCS_SYNC_STATUS, DEFAULT_LAST_SYNC_STATUS.getId()));
                case FULL:
                    return SyncStatus.fromId(preferences.getInt(LAST_FULL_SYNC_STATUS, DEFAULT_LAST_SYNC_STATUS.getId()));
                case QUICK:
                    return SyncStatus.fromId(preferences.getInt(LAST_QUICK_SYNC_STATUS, DEFAULT_LAST_SYNC_STATUS.getId()));
            }
        }
        else return syncStatus;

        // Reached only when INIT succeeded and the type has no key of its own, such as INIT
        // itself.
        return DEFAULT_LAST_SYNC_STATUS;
    }

    /**
     * A stored value wins; otherwise the default comes from the cached auto-sync row or the
     * constant.
     */
    public int getSyncThruPeriod() {
        return preferences.getInt(SYNC_THRU_PERIOD, getDefaultThruPeriod());
    }

    public synchronized void setSyncThruPeriod(final int period) {
        putInt(SYNC_THRU_PERIOD, period);
    }

    public int getSyncFromPeriod() {
        return preferences.getInt(SYNC_FROM_PERIOD, getDefaultFromPeriod());
    }

    public synchronized void setSyncFromPeriod(final int period) {
        putInt(SYNC_FROM_PERIOD, period);
    }

    /**
     * Example: a cached row with syncInAdvanceDays = 14 gives 14. With no row, or a null field, it
     * gives 7.
     */
    public int getDefaultThruPeriod(){

        if (autoSyncSettings!=null && autoSyncSettings.syncInAdvanceDays!=null) {
            return autoSyncSettings.syncInAdvanceDays;
        }
        return DEFAULT_SYNC_THRU_PERIOD;
    }

    /**
     * Same fallback as getDefaultThruPeriod but reads dueToLastDays: a row with 60 gives 60,
     * otherwise 30.
     */
    public int getDefaultFromPeriod(){

        if (autoSyncSettings!=null && autoSyncSettings.dueToLastDays!=null) {
            return autoSyncSettings.dueToLastDays;
        }
        return DEFAULT_SYNC_FROM_PERIOD;
    }

    /**
     * Returns -2 when no group id has been stored.
     */
    public long getSyncGroupId() {
        return preferences.getLong(SYNC_GROUP_ID, -2L);
    }

    public synchronized void setSyncGroupId(final long groupId) {
        putLong(SYNC_GROUP_ID, groupId);
    }

    public String getSyncAuditeeId() {
        return preferences.getString(SYNC_AUDITEE_ID, "7743cf90-dd11-4be9-b915-41cc047bc062");
    }

    public synchronized void setSyncAuditeeId(final String auditeeId) {
        putString(SYNC_AUDITEE_ID, auditeeId);
    }

    /**
     * True only when the stored INIT id equals SUCCESS's id; an absent key reads as UNKNOWN and
     * gives false.
     */
    public boolean isInitSyncCompleted() { return preferences.getInt(INIT_SYNC_STATUS, SyncStatus.UNKNOWN.getId()) == SyncStatus.SUCCESS.getId(); }

    /**
     * Any time update sets LAST_SYNC_TIME, so one recorded sync of any type, successful or not,
     * makes this true.
     */
    public boolean isSynced() {
        return preferences.getLong(LAST_SYNC_TIME, DEFAULT_LAST_SYNC_TIME) != DEFAULT_LAST_SYNC_TIME;
    }

    public boolean isInitialSyncEventsActions() {
        return preferences.getBoolean(INITIAL_SYNC_EVENTS_ACTIONS, DEFAULT_INITIAL_SYNC);
    }

    public boolean isSyncAll() {
        return preferences.getBoolean(SYNC_ALL_RISKS, DEFAULT_SYNC_ALL_RISKS);
    }

    public boolean isSwipe() {
        return preferences.getBoolean(SWIPE, DEFAULT_SWIPE);
    }

    public boolean isInvolvedPartIsReporter() {
        return preferences.getBoolean(REPORTER, DEFAULT_REPORTER);
    }

    public boolean isUseLambertCoordinates() {
        return preferences.getBoolean(USE_LAMBERT_COORDINATES, DEFAULT_USE_LAMBERT_COORDINATES);
    }

    public boolean isFilter() {
        return preferences.getBoolean(FILTER, DEFAULT_FILTER);
    }

    public boolean isSavePhoto() { return preferences.getBoolean(SAVE_PHOTO, false); }


    /**
     * putBoolean takes a primitive, so passing a null Boolean throws when it is unboxed.
     */
    public void setSavePhoto(Boolean isSave) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SAVE_PHOTO, isSave);
        editor.apply();
    }

    public String getMultiEnvironment() {
        return preferences.getString(PREFERENCES_KEY_MULTI_ENVIRONMENT, null);
    }

    /**
     * Case-sensitive match against the literal "OpenIdConnect"; a missing key or any other value
     * gives false.
     */
    public Boolean isLoginTypeOauth() {
        if (preferences.getString(LOGIN_TYPE, null) != null){
            if (preferences.getString(LOGIN_TYPE, null).equals("OpenIdConnect")) {
                return true;
            }
        }
        return false;
    }

    public String loginType() {
        return preferences.getString(LOGIN_TYPE, null);
    }

    public void setLoginType(String loginType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGIN_TYPE, loginType);
        editor.apply();
    }

    public void setMultiEnvironment(String multiEnvironment) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_KEY_MULTI_ENVIRONMENT, multiEnvironment);
        editor.apply();
    }

    /**
     * Stores the text unchanged, while getOauthConfig decrypts what it reads, so callers must pass
     * the encrypted form.
     */
    public void setOauthConfig(String jsonOauthConfki) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_KEY_OAUTH_CONF, jsonOauthConfki);
        editor.apply();
    }

    /**
     * Decrypts the stored text, then parses it as JSON with ISO-format dates into a
     * DecryptedSetting.
     */
    public DecryptedSetting getOauthConfig() {
        String configDecrypted = Encrypter.decrypt(preferences.getString(PREFERENCES_KEY_OAUTH_CONF, null), "ENCRYPTION_KEY_PLACEHOLDER");
        return new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build().fromJson(configDecrypted, DecryptedSetting.class);
    }
    public String getOauthConfigEncripted() {
        return preferences.getString(PREFERENCES_KEY_OAUTH_CONF, null);
    }

    /**
     * Returns 0 when no master company id has been stored; getUserId uses the same fallback.
     */
    public int getMasterCompany() {
        return preferences.getInt(PREFERENCES_KEY_MASTER_COMPANY_ID, 0);
    }

    public void setMasterCompany(int mastCompanyId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_KEY_MASTER_COMPANY_ID, mastCompanyId);
        editor.apply();
    }

    public int getUserId() {
        return preferences.getInt(PREFERENCES_KEY_USER_ID, 0);
    }

    public void setUserId(int userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_KEY_USER_ID, userId);
        editor.apply();
    }

    /**
     * Removes every key, including server URL, token, login data and sync stamps; afterwards each
     * getter returns its code default.
     */
    public void clearAllSettings(){
        preferences.edit().clear().apply();
    }

    public synchronized boolean isSyncAllEventActions(){
        return preferences.getBoolean(SYNC_ALL_EVENT_ACTIONS, DEFAULT_SYNC_ALL_EVENT_ACTIONS);
    }

    public synchronized void setSyncAllEventActions(final boolean syncAll){
        putBoolean(SYNC_ALL_EVENT_ACTIONS, syncAll);
    }

    /**
     * Each per-type stamp also refreshes LAST_SYNC_TIME. The success stamp moves only when
     * syncResult is true. Example: FULL with false sets LAST_FULL_SYNC_TIME and LAST_SYNC_TIME to
     * now and leaves LAST_SUCCESS_FULL_SYNC_TIME as it was.
     */
    public synchronized void updateLastSyncTime(final SyncType syncType, final boolean syncResult){
        final long currentTime = System.currentTimeMillis();
        switch (syncType){
            case DOCS:
                updateLastSyncTime(LAST_DOCS_SYNC_TIME, currentTime);
                if(syncResult){
                    updateLastSyncTime(LAST_SUCCESS_DOCS_SYNC_TIME, currentTime);
                }
                break;
            case FULL:
                updateLastSyncTime(LAST_FULL_SYNC_TIME, currentTime);
                if(syncResult){
                    updateLastSyncTime(LAST_SUCCESS_FULL_SYNC_TIME, currentTime);
                }
                break;
            case QUICK:
                updateLastSyncTime(LAST_QUICK_SYNC_TIME, currentTime);
                if(syncResult){
                    updateLastSyncTime(LAST_SUCCESS_QUICK_SYNC_TIME, currentTime);
                }
                break;
            case INIT:
                updateLastSyncTimeForINIT(currentTime, syncResult);
                break;
        }
    }

    /**
     * The shared stamp and all three per-type stamps go in one editor, so they get the same value
     * together. The success stamps follow in a second editor only when the sync succeeded.
     */
    private void updateLastSyncTimeForINIT(long currentTime, boolean syncResult) {
        preferences.edit().
                putLong(LAST_SYNC_TIME, currentTime).
                putLong(LAST_DOCS_SYNC_TIME, currentTime).
                putLong(LAST_FULL_SYNC_TIME, currentTime).
                putLong(LAST_QUICK_SYNC_TIME, currentTime).
                apply();
        if(syncResult){
            preferences.edit().
                    putLong(LAST_SUCCESS_DOCS_SYNC_TIME,currentTime).
                    putLong(LAST_SUCCESS_FULL_SYNC_TIME,currentTime).
                    putLong(LAST_SUCCESS_QUICK_SYNC_TIME,currentTime).
                    apply();
        }
    }

    /**
     * Stamps now into the same keys getLastSyncTime(type) reads, plus LAST_SYNC_TIME; INIT stamps
     * all of them at once.
     */
    public synchronized void setLastSuccessSyncTime(final SyncType syncType){
        final long currentTime = System.currentTimeMillis();
        switch (syncType){
            case DOCS:
                updateLastSyncTime(LAST_DOCS_SYNC_TIME, currentTime);
                break;
            case FULL:
                updateLastSyncTime(LAST_FULL_SYNC_TIME, currentTime);
                break;
            case QUICK:
                updateLastSyncTime(LAST_QUICK_SYNC_TIME, currentTime);
                break;
            case INIT:
                setLastSuccessSyncTimeForINIT(currentTime);
                break;
        }
    }

    private void setLastSuccessSyncTimeForINIT(long currentTime) {
        preferences.edit().putLong(LAST_SYNC_TIME, currentTime).
                putLong(LAST_DOCS_SYNC_TIME, currentTime).
                putLong(LAST_FULL_SYNC_TIME, currentTime).
                putLong(LAST_QUICK_SYNC_TIME, currentTime).
                apply();
    }

    /**
     * The order matters: INIT's status is stored first, then the INIT time update runs with
     * success derived from the status, and finally the same status is copied to QUICK, FULL and
     * DOCS, so after a failed init all three report that failure.
     */
    public void setInitSuccessSyncStatus(final SyncStatus syncStatus){
        preferences.edit().putInt(INIT_SYNC_STATUS, syncStatus.getId()).apply();
        updateLastSyncTime(SyncType.INIT, syncStatus == SyncStatus.SUCCESS);
        setSyncStatus(SyncType.QUICK, syncStatus);
        setSyncStatus(SyncType.FULL, syncStatus);
        setSyncStatus(SyncType.DOCS, syncStatus);
    }

    /**
     * Each call stores only the status id; the time keys are updated separately through
     * updateLastSyncTime.
     */
    public synchronized void setSyncStatus(final SyncType syncType, final SyncStatus syncStatus){
        switch (syncType){
            case DOCS:
                putInt(LAST_DOCS_SYNC_STATUS, syncStatus.getId());
                break;
            case FULL:
                putInt(LAST_FULL_SYNC_STATUS, syncStatus.getId());
                break;
            case QUICK:
                putInt(LAST_QUICK_SYNC_STATUS, syncStatus.getId());
                break;
            case INIT:
                setSyncStatusForINIT(syncStatus);
                break;
        }
    }

    /**
     * The three per-type statuses are always overwritten, but INIT_SYNC_STATUS is written only for
     * SUCCESS, so a non-success status never clears an earlier successful init here.
     */
    private void setSyncStatusForINIT(SyncStatus syncStatus) {
        SharedPreferences.Editor editor = preferences.edit()
                    .putInt(LAST_DOCS_SYNC_STATUS, syncStatus.getId())
                    .putInt(LAST_FULL_SYNC_STATUS,syncStatus.getId())
                    .putInt(LAST_QUICK_SYNC_STATUS,syncStatus.getId());
                    if(syncStatus.getId() == SyncStatus.SUCCESS.getId()){
                        editor.putInt(INIT_SYNC_STATUS,syncStatus.getId());
                    }
                    editor.apply();
    }

    /**
     * Compares the stored expiry in epoch milliseconds with now. With no key the expiry reads 0,
     * so the result is false; a token counts as valid up to and including its expiry millisecond.
     */
    public synchronized boolean isSavedServerAccessTokenValid(){
        return preferences.getLong(SERVER_ACCESS_TOKEN_EXPIRED_KEY, 0) >= new Date().getTime();
    }

    public synchronized String getServerAccessToken(){
        return preferences.getString(SERVER_ACCESS_TOKEN_KEY, null);
    }

    /**
     * Only the token field is filled from storage; the other fields of the new object keep their
     * defaults.
     */
    public synchronized ServerAccessToken getServerAccessTokenFormatToken(){
        ServerAccessToken serverAccessToken = new ServerAccessToken();
        serverAccessToken.token = preferences.getString(SERVER_ACCESS_TOKEN_KEY, null);
        return serverAccessToken;
    }

    /**
     * Token and expiry are written in two separate applies; expiredDate must be non-null or
     * getTime throws before the expiry is stored.
     */
    public synchronized void setServerAccessToken(final ServerAccessToken accessToken){
        putString(SERVER_ACCESS_TOKEN_KEY, accessToken.token);

        putLong(SERVER_ACCESS_TOKEN_EXPIRED_KEY, accessToken.expiredDate.getTime());
    }

    public synchronized void setOauthEmail(String email) {
        putString(OAUTH_USER_EMAIL, email);
    }

    public synchronized String getOauthemail() {
        return preferences.getString(OAUTH_USER_EMAIL, null);
    }



    //region set sync time/status

    private synchronized void updateLastSyncTime(final String key, final long currentTime) {
        // One editor writes both keys, so the shared stamp and the per-type stamp always carry the
        // same millisecond value.
        preferences.edit().
                putLong(LAST_SYNC_TIME,currentTime).
                putLong(key, currentTime).
                apply();
    }


    //region shared preferences

    private synchronized void putString(final String key, final String value){
        // Each helper opens its own editor and applies it: the in-memory value changes at once and
        // the disk write happens in the background. The lock is the instance monitor, which the
        // public synchronized setters already hold when they call in.
        preferences.edit().putString(key, value).apply();
    }

    private synchronized void putInt(final String key, final int value){
        preferences.edit().putInt(key, value).apply();
    }

    private synchronized void putLong(final String key, final long value){
        preferences.edit().putLong(key, value).apply();
    }

    private synchronized void putBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Clears every key through a fresh editor, with the same effect on later reads as
     * clearAllSettings.
     */
    public void clearSharedPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    //endregion
}
