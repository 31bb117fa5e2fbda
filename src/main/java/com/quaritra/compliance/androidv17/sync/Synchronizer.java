/*
 * Runs a sync against the server's /api/sync endpoints, one module at a time, for a given
 * SyncType. sync gets a token, then walks the type's modules in order. Each module goes through
 * one of two paths. The whole-module path uploads the module data, downloads a zip by the returned
 * file id and parses it. The per-object path uploads, fetches the list of available items, then
 * fetches and saves each item. State is kept on the instance between modules: SETTINGS sets
 * restrictToSingleOrgUnit, which decides whether GROUPS runs, and a non-empty groupList from
 * GROUPS ends the run early. After setIsGroupSelected(true), later runs skip SETTINGS and GROUPS.
 * Audit modules add finalize and status-report calls around their item transfers.
 */
package com.quaritra.compliance.androidv17.sync;

import android.content.Context;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.mappers.DocumentFolderMap;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditItemRequest;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditSyncStatusReportDto;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentFolderDTO;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentModuleDTO;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateItemRequest;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateModuleDto;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.entities.AuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;
import com.quaritra.compliance.androidv17.listeners.OnProgressChangedListener;
import com.quaritra.compliance.androidv17.parsers.ResponseParser;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.services.AutoSyncSettingsService;
import com.quaritra.compliance.androidv17.services.QTemplateService;
import com.quaritra.compliance.androidv17.utils.Encrypter;
import com.quaritra.compliance.androidv17.utils.FileType;
import com.quaritra.compliance.androidv17.utils.NetUtils;
import com.quaritra.compliance.androidv17.utils.NetUtilsHttps;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The fields outlive a single sync call, so restrictToSingleOrgUnit, groupList and isGroupSelected
 * set during one run still apply to the next run on the same instance.
 */
public class Synchronizer {

    private static final String TAG = Synchronizer.class.getSimpleName();

    public static final String TAG_CHECK_ENTITIES = "check.entities";

    /**
     * Name of the file that createAuthFile places in the storage files directory.
     */
    public static final String AUTH_FILE_NAME = "authFile.txt";

    /**
     * Start of the current timing interval. logTime reads it without a null check, so it must be
     * set before any logTime call; syncModuleNew sets it before it calls logTime or
     * saveReceivedItem.
     */
    private Date stopWatch;

    private OnProgressChangedListener listener;

    private Context context;

    /**
     * Set only by parsing the SETTINGS zip's RestrictToSingleOrgUnitOnMobile flag. It stays false
     * until then, and while false sync skips the GROUPS module.
     */
    private boolean restrictToSingleOrgUnit;

    /**
     * Once true, sync skips both SETTINGS and GROUPS, so groupList is not fetched again and the
     * run does not stop early at GROUPS.
     */
    private boolean isGroupSelected = false;

    /**
     * Stays null until a GROUPS download carries a non-empty Groups string; a null or empty string
     * leaves the previous value in place.
     */
    private List<Group> groupList;

    public Synchronizer(Context context) {
        this.context = context;
    }

    /*
        Fresh file inside the module directory, named by the item index.
     */
    public static File createModuleNumberedFile(SyncModule module, FileType fileType, int itemIndex) {
        // The old file is deleted but no new one is created, so the caller gets a path with
        // nothing behind it; saveReceivedItem creates the parent directories and the file before
        // writing.
        File moduleNumberedFile = getModuleNumberedFile(module, fileType, itemIndex);
        if (moduleNumberedFile.exists()) {
            moduleNumberedFile.delete();
        }
        return moduleNumberedFile;
    }

    /**
     * The name is the item index followed by the file type's string, inside the module's own
     * directory. Index 3 gives a name starting with "3", so items with different indices never
     * share a file.
     */
    public static File getModuleNumberedFile(SyncModule module, FileType fileType, int itemIndex) {
        File dir = StorageService.getInstance().getModuleDir(module.toString());
        File file = new File(dir, itemIndex + fileType.toString());
        return file;
    }

    /**
     * Unlike the numbered files, this path sits directly in the files directory and is named by
     * module.name(), so each module has a single zip path that every new download replaces.
     */
    public static File createModuleFile(SyncModule module, FileType fileType) {
        File moduleFile = getModuleFile(module, fileType);
        if (moduleFile.exists()) {
            moduleFile.delete();
        }
        return moduleFile;
    }

    public static File getModuleFile(SyncModule module, FileType fileType) {
        File moduleFile = new File(StorageService.getInstance().getFilesDir(), module.name() + fileType.toString());
        return moduleFile;
    }

    /**
     * Only removes any earlier auth file and returns its path; writing the file is left to the
     * caller.
     */
    public static File createAuthFile() {
        File authFile = new File(StorageService.getInstance().getFilesDir(), AUTH_FILE_NAME);
        if (authFile.exists()) {
            authFile.delete();
        }
        return authFile;
    }

    /**
     * Serializes with the request's runtime class, so subclass fields such as AuditItemRequest.id
     * end up in the JSON body. The body is POSTed to the module's per-object URL with the session
     * token header.
     */
    private static Request prepareItemRequest(SyncUpParameters syncUpParameters, SyncModule module, Gson gson, BaseItemRequest request) throws ConnectException {
        String json = gson.toJson(request, request.getClass());
        return new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + module.getPerObjectRequestString()))
                .addHeader("Token", syncUpParameters.token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, json))
                .build();
    }

    /**
     * True only when SETTINGS turned the restriction on and GROUPS returned at least one group.
     */
    public boolean isGroupSynced() {
        return restrictToSingleOrgUnit && groupList != null && !groupList.isEmpty();
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public void setIsGroupSelected(boolean isSelected) {
        isGroupSelected = isSelected;
    }

    /**
     * Every return path gives null. Any outcome has to be read from settings, from groupList and
     * isGroupSynced, or from a thrown exception.
     */
    public ServerResponse sync(SyncUpParameters parameters, SyncType syncType) throws Exception {
        long start = System.currentTimeMillis();
        ApplicationSettings settings = CmoApplication.getSettings();
        // FAILURE is written before any work starts. A run that stops partway, including the early
        // GROUPS return, leaves FAILURE recorded, and SUCCESS is only set after every module has
        // finished.
        settings.setSyncStatus(syncType, SyncStatus.FAILURE);

        // A fresh key for each run, shared by every module through the same parameters object.
        parameters.syncProcessKey = UUID.randomUUID().toString();
        // getToken may make a network login and throw UserAuthException before any module runs.
        parameters.token = getToken();
        Worker worker = syncType.createWorker();
        int i = 0;
        for (SyncModule module : syncType.modules()) {
            // The counter rises for every listed module, skipped ones included, so a progress step
            // always matches the module's position. The third module reports step 3 even when the
            // second was skipped.
            i++;
            // GROUPS runs only when restrictToSingleOrgUnit is already true on this instance.
            // Within a single run that depends on SETTINGS coming earlier in syncType.modules().
            if (module == SyncModule.GROUPS && !restrictToSingleOrgUnit) {
                continue;
            }
            if (isGroupSelected && (module == SyncModule.SETTINGS || module == SyncModule.GROUPS)) {
                continue;
            }
            if (listener != null && module != SyncModule.QTEMPLATE_MISSING) {
                listener.onProgressChanged(i, String.format(context.getString(R.string.syncDialogModuleMessage), module.toString()));
            }
            // Modules that are not accessible are passed over silently, with no status change.
            if (module.isAccesible()) {
                try {
                    if (module.isPerObjectSync()) {
                        syncModuleNew(parameters, worker, module, i, syncType);
                    } else {
                        syncModuleOld(parameters, worker, module);
                    }
                    if (module == SyncModule.GROUPS) {
                        if (groupList != null && !groupList.isEmpty()) {
                            // Ends the run as soon as groups are available. The later modules, the
                            // SUCCESS status, the last sync time update and the error statistics
                            // are all skipped, and the status stays FAILURE from the start of the
                            // run.
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // On any module failure, FAILURE is recorded and the last sync time is stored
                    // as unsuccessful before the exception goes up to the caller unchanged.
                    settings.setSyncStatus(syncType, SyncStatus.FAILURE);
                    settings.updateLastSyncTime(syncType, false);
                    throw e;
                }
            }
        }

        // A DOCS run never records SUCCESS or updates its last sync time here, even when every
        // module succeeds.
        if (syncType != SyncType.DOCS) {
            settings.setSyncStatus(syncType, SyncStatus.SUCCESS);
            settings.updateLastSyncTime(syncType, true);
        }
        Timber.i("sync completed in " + (System.currentTimeMillis() - start) + " ms");
        SyncErrorsStat.printStat();
        SyncErrorsStat.onSyncFinished();
        return null;
    }

    /**
     * Per-object transfer for one module. QTEMPLATE_MISSING only downloads missing templates.
     * Every other module uploads first, then lists the available items, then POSTs one request per
     * item and saves each response.
     */
    private void syncModuleNew(SyncUpParameters parameters, Worker worker, SyncModule syncModule, int step, SyncType syncType) throws IOException, InvalidUserTokeException {
        Timber.d(CmoApplication.TAG, "trying to sync per-object module: %s", syncModule.toString());

        stopWatch = new Date();

        CMOGsonBuilder gsonBuilder = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO);
        Gson gson = gsonBuilder.build();

        // Adjusts the shared parameters for this path; syncModuleOld applies correctForOldSync to
        // the same object for the other path.
        parameters.correctForNewSync();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // One-hour connect and read timeouts, so long server-side work on a single item does not
        // time out. The same settings are rebuilt for every client in this class.
        builder.connectTimeout(1, TimeUnit.HOURS);
        builder.readTimeout(1, TimeUnit.HOURS);
        OkHttpClient client = builder.build();

        if (syncModule == SyncModule.QTEMPLATE_MISSING) {
            // Template rows not marked full are deleted before the missing ids are queried, so
            // those templates are counted as missing again and re-requested.
            QTemplateHelper.getInstance().deleteNotFullQTemplates();
            // Must run before collectMissingTemplatesForQuestions, which reads the
            // missingQTemplates field this call fills in order to skip templates already requested
            // in full.
            List<QTemplateItemRequest> requests = collectMissingTemplates();
            List<QTemplateItemRequest> qTemplateItemRequestsForQuestions = collectMissingTemplatesForQuestions(parameters);
            requests.addAll(qTemplateItemRequestsForQuestions);
            // Before the requested templates are downloaded, removes any partial local copy of a
            // template that is about to be fetched in full.
            removeExcessPartedTemplates(requests);
            if (!requests.isEmpty()) {
                int i = 0;
                for (QTemplateItemRequest itemRequest : requests) {
                    Response response = client.newCall(prepareItemRequest(parameters, syncModule, gson, itemRequest)).execute();
                    logTime("get 1 entity");
                    // The counter numbers the saved text files 0, 1, 2 in request order.
                    saveReceivedItem(syncModule, gson, response, i++);
                    Timber.d("syncModuleNew: saved " + syncModule.toString() + " instance " + i);
                }
                // Attached files are only downloaded when at least one template was requested.
                DownloadManager.downloadFiles(syncModule);
            }
        } else {
            // Audit ids of the items fetched in this call, in fetch order; the finally block
            // reports them to the server.
            String[] auditsIds = null;
            try {
                // The upload happens first, so local changes reach the server before the list of
                // available items is requested.
                syncModuleUp(parameters, worker, syncModule, syncType);
                logTime("synced up");
                String response = requestAvailableItems(parameters, syncModule, gson);
                // The revoked-token message is checked in the raw body, which
                // requestAvailableItems returns whatever the HTTP status. Catching it here turns
                // that reply into InvalidUserTokeException rather than a JSON parse failure.
                if (response.contains("User token revoked. Please authorize again")) {
                    throw new InvalidUserTokeException("not valid");
                }

                BaseShortModel[] availableItems = (BaseShortModel[]) gson.fromJson(response, syncModule.getShortModelArrayClass());
                logTime("get available entities response: " + availableItems.length + " items");
                // The module turns the server's short models into the item requests to fetch;
                // itemCount counts them for the progress text.
                BaseItemRequest[] updatedItems = syncModule.getUpdatedItemRequests(availableItems);
                int itemCount = updatedItems == null ? 0 : updatedItems.length;
                int i = 0;
                for (BaseItemRequest request : updatedItems) {
                    Response itemResponse = client.newCall(prepareItemRequest(parameters, syncModule, gson, request)).execute();
                    logTime("get 1 entity");
                    saveReceivedItem(syncModule, gson, itemResponse, i++);
                    if (syncModule == SyncModule.AUDIT) {
                        if (auditsIds == null) {
                            auditsIds = new String[updatedItems.length];
                        }
                        // saveReceivedItem took i++, so i is already one past this item's index.
                        // The first item stores its id at index 0.
                        auditsIds[i - 1] = ((AuditItemRequest) request).id;
                    }

                    // DOCUMENT items produce no per-item progress message; other modules report "i
                    // of itemCount".
                    if (listener != null && syncModule != SyncModule.DOCUMENT) {
                        listener.onProgressChanged(step, String.format(context.getString(R.string.syncDialogModuleProgressMessage), syncModule.toString(), i, itemCount));
                    }
                    Timber.d("syncModuleNew: saved " + syncModule.toString() + " instance " + i);
                }
                DownloadManager.downloadFiles(syncModule);
            } finally {
                // Runs even when an item fetch failed, as long as at least one audit was fetched.
                // The server is then told to finalize and to mark those audits as synced on the
                // mobile side.
                if (syncModule == SyncModule.AUDIT && auditsIds != null) {
                    finalizeAuditSync(parameters, parameters.token);
                    reportAuditStatusToServer(parameters.token, auditsIds, true);
                }
            }
        }
    }

    /**
     * onMobile picks the endpoint: true after audits were downloaded to the device, false after
     * sent audits were cleared locally. The body is closed before the status is checked, and a
     * non-2xx status becomes an IOException.
     */
    private void reportAuditStatusToServer(String token, String[] auditsIds, boolean onMobile) throws IOException {
        AuditSyncStatusReportDto requestObject = new AuditSyncStatusReportDto(auditsIds);
        CMOGsonBuilder gsonBuilder = new CMOGsonBuilder();
        Gson gson = gsonBuilder.build();
        String requestStr = gson.toJson(requestObject);

        Request notifyRequest = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + (onMobile ? "Audits/SetupSyncStatusOnMobile" : "Audits/SetupSyncStatusOnServer")))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, requestStr))
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.HOURS);
        builder.readTimeout(1, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Response response = client.newCall(notifyRequest).execute();
        response.body().close();
        if (!response.isSuccessful()) {
            throw new IOException("audit status report failed, server response code: " + response.code());
        }
    }

    /**
     * An INIT sync has nothing to upload, so only the download steps run for it.
     */
    private void syncModuleUp(SyncUpParameters parameters, Worker worker, SyncModule syncModule, SyncType syncType) throws IOException {
        if (syncType == SyncType.INIT) {
            return;
        }

        okhttp3.Response response = null;
        try {
            // importOnly is true on this path; syncModuleOld sets false on the same shared
            // parameters before its own upload.
            parameters.importOnly = true;
            response = new SyncRequest().createAndSendModuleData(syncModule, worker, parameters);
            // The response is only closed, not checked. An upload error surfaces only as an
            // exception from createAndSendModuleData.
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            // Every upload failure becomes an IllegalStateException, which aborts the module and
            // then the whole sync.
            throw new IllegalStateException("cannot sync up module");
        }

        if (syncModule == SyncModule.AUDIT) {
            // Only audits leave the device after upload: those marked SYNC_TO_SERVER are reported
            // and then deleted locally.
            reportSentAuditsAndClear(parameters);
        }
    }

    private void reportSentAuditsAndClear(SyncUpParameters parameters) throws IOException {
        // Audits with status SYNC_TO_SERVER are treated as completely sent and are reported to the
        // server.
        List<Audit> audits = AuditHelper.getInstance().getByStatus(SyncStatusCode.SYNC_TO_SERVER);
        if (audits == null || audits.isEmpty()) {
            return;
        }

        int size = audits.size();
        // The ids are copied first because the same array drives both the server report and the
        // local deletions.
        String[] auditsIds = new String[size];
        int i = 0;
        for (Audit audit : audits) {
            auditsIds[i++] = audit.auditId;
        }

        finalizeAuditSync(parameters, parameters.token);
        reportAuditStatusToServer(parameters.token, auditsIds, false);

        // Local audit structures are deleted only after both the finalize and the status report
        // calls return without an exception; both throw when the server answers with an error
        // status.
        for (int j = 0; j < size; j++) {
            AuditService.deleteAuditStructure(auditsIds[j]);
        }
    }

    private void finalizeAuditSync(SyncUpParameters syncParameters, String token) throws IOException {
        // The parameters go inside a SyncParameters wrapper object. A plain Gson is used rather
        // than CMOGsonBuilder, so any dates use Gson's default format.
        String json = "{\"SyncParameters\":" + new Gson().toJson(syncParameters) + "}";
        RequestBody singleEventBody = RequestBody.create(Constants.MEDIATYPE_JSON, json);

        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/Audits/FinalizeEventSync"))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", token)
                .post(singleEventBody)
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.HOURS);
        builder.readTimeout(1, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Response response = client.newCall(request).execute();
        response.body().close();
        if (!response.isSuccessful()) {
            throw new IOException("finalize audit sync failed, server response code: " + response.code());
        }
    }

    /**
     * Posts the module's own sync-parameter JSON and returns the body text whatever the HTTP
     * status. Callers must spot error bodies themselves, as syncModuleNew does for the revoked
     * token.
     */
    private String requestAvailableItems(SyncUpParameters syncUpParameters, SyncModule module, Gson gson) throws IOException {
        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + module.getAvailableToSyncRequestString()))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", syncUpParameters.token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, module.getModuleSyncParametersJson(syncUpParameters)))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.HOURS);
        builder.readTimeout(1, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        okhttp3.Response response = client.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            response.body().close();
        }
    }

    /**
     * The whole body is read into memory and closed before parsing. The index i chooses the
     * numbered text file used for modules that keep a copy of the raw JSON.
     */
    private void saveReceivedItem(SyncModule syncModule, Gson gson, okhttp3.Response response, int i) throws IOException {
        String responseBodyStr = response.body().string();
        response.body().close();

        BaseStructureDto dto = (BaseStructureDto) gson.fromJson(responseBodyStr, syncModule.getModuleDTOClass());

        logTime("entity parsed");
        stopWatch = new Date();

        // DOCUMENT stores its document row here and then also runs saveInDb below. A DOCUMENT
        // reply that is not a DocumentModuleDTO takes the file-writing branch.
        if (syncModule == SyncModule.DOCUMENT && dto instanceof DocumentModuleDTO) {
            DocumentHelper.getInstance().createOrUpdate(((DocumentModuleDTO) dto).document);
        }
        else if (syncModule == SyncModule.DOCUMENT_FOLDER && dto instanceof DocumentFolderDTO) {
            DocumentFolderHelper.getInstance().createOrUpdate(new DocumentFolderMap().map(((DocumentFolderDTO) dto)));
            // Folders are stored only through the mapper; this early return skips the template
            // handling and saveInDb.
            return;
        } else {
            // All modules except DOCUMENT and DOCUMENT_FOLDER also keep the raw JSON in a numbered
            // text file.
            File textModuleFile = createModuleNumberedFile(syncModule, FileType.TEXT, i);

            File parentFile = textModuleFile.getParentFile();
            // createModuleNumberedFile has just deleted any old file, so this branch runs on each
            // call and creates the missing directories too.
            if (!textModuleFile.exists()) {
                parentFile.mkdirs();
                textModuleFile.createNewFile();
            }
            PrintWriter pw = new PrintWriter(textModuleFile);
            pw.print(responseBodyStr);
            pw.close();
        }

        // Templates fetched to fill gaps are stored as not full. That flag is what
        // deleteNotFullQTemplates and removeExcessPartedTemplates act on in later missing-template
        // runs.
        if (syncModule == SyncModule.QTEMPLATE_MISSING && dto instanceof QTemplateModuleDto) {
            ((QTemplateModuleDto) dto).qTemplate.isFull = false;
        }

        // The child lists arrive without their parent id, so each child gets the template's id
        // before saving and the rows link to their template. Null lists are skipped.
        if (dto instanceof QTemplateModuleDto) {
            QTemplateModuleDto qTemplateModuleDto = (QTemplateModuleDto) dto;
            if (qTemplateModuleDto.roleSetItems != null) {
                for (RoleSetItem item : qTemplateModuleDto.roleSetItems) {
                    item.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
            if (qTemplateModuleDto.qTemplateProjections != null) {
                for (QTemplateProjection item : qTemplateModuleDto.qTemplateProjections) {
                    item.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
            if (qTemplateModuleDto.qTemplateProjectionQSectionRestrictions != null) {
                for (QTemplateProjectionQSectionRestriction item : qTemplateModuleDto.qTemplateProjectionQSectionRestrictions) {
                    item.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
            if (qTemplateModuleDto.qTemplateProjectionQuestionRestrictions != null) {
                for (QTemplateProjectionQuestionRestriction item : qTemplateModuleDto.qTemplateProjectionQuestionRestrictions) {
                    item.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
            if (qTemplateModuleDto.eventTemplateZeroStageQTemplateProjections != null) {
                for (EventTemplateZeroStageQTemplateProjection projection : qTemplateModuleDto.eventTemplateZeroStageQTemplateProjections) {
                    projection.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
            if (qTemplateModuleDto.eventTemplateStageQTemplateProjections != null) {
                for (EventTemplateStageQTemplateProjection projection : qTemplateModuleDto.eventTemplateStageQTemplateProjections) {
                    projection.qTemplateId = qTemplateModuleDto.qTemplate.qTemplateId;
                }
            }
        }

        logTime("entity casted");

        // Writes the whole DTO to the database after all the ids have been filled in.
        dto.saveInDb();

        logTime("entity saved");

        Timber.d("-=============================-");
    }

    /**
     * Whole-module transfer: upload the module data, read the file id from the response, download
     * and parse the zip, then post-process for a few modules. Failures other than authentication
     * back up the module file before rethrowing.
     */
    private void syncModuleOld(SyncUpParameters parameters, Worker worker, SyncModule syncModule) throws Exception {

        Timber.i("OLD trying to sync module: " + syncModule.toString());
        Timber.d("module: " + syncModule.toString());
        parameters.correctForOldSync();

        SyncRequest syncRequest = new SyncRequest();
        okhttp3.Response response = null;
        try {
            parameters.importOnly = false;
            response = syncRequest.createAndSendModuleData(syncModule, worker, parameters);

            Timber.i("response for module " + syncModule.toString() + " is received");

            // The body is read once as text and used for both the token check and the file id.
            String responseText = response.body().string();

            // A failed response always throws: a token error gives "token is invalid", and any
            // other error goes through handleProblemSyncResponse, which also throws. worker.clean
            // is therefore only reached after a successful upload.
            if (!response.isSuccessful()) {

                if (isNewTokenNeeded(responseText)) {
                    throw new IllegalStateException("token is invalid");
                } else {
                    handleProblemSyncResponse(syncModule, response);
                }
            }

            // Local module data is cleaned only after the server accepted the upload, before the
            // download is parsed.
            worker.clean(syncModule);

            ResponseParser responseParser = new ResponseParser();
            // The body is the file id as a JSON string, so the quotes are stripped. A body of
            // "\"42\"" gives id 42.
            File moduleFile = downloadFile(syncModule, responseText.replace("\"", ""), parameters.token);
            // For SETTINGS and GROUPS the zip is also read for the flags kept on this instance;
            // SETTINGS is then parsed a second time by ResponseParser.
            if (syncModule == SyncModule.SETTINGS || syncModule == SyncModule.GROUPS) {
                parseDownloadedData(moduleFile, syncModule);
            }
            if (syncModule == SyncModule.GROUPS) {
                // GROUPS only fills groupList; it skips ResponseParser and the file downloads.
                return;
            }
            ZipInputStream inputStream = new ZipInputStream(new FileInputStream(moduleFile));
            // Only the first zip entry is parsed.
            inputStream.getNextEntry();
            responseParser.parse(inputStream);
            if (SyncModule.SETTINGS == syncModule) {
                // After SETTINGS is parsed, the date range from AutoSyncSettingsService is copied
                // into the shared parameters, so later modules in the run send it.
                setDatesRange(parameters);
            }
            if (SyncModule.QTEMPLATE == syncModule) {
                postProcessQtemplateSync();
            }
            DownloadManager.downloadFiles(syncModule);
        } catch (UserAuthException e) {
            // Authentication failures go up as they are, with no module file backup.
            throw e;
        } catch (Exception e) {
            Timber.e("synchronization failed." + e);
            syncRequest.backupModuleFile();
            throw e;
        } finally {
            if (response != null && response.body() != null) {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the first zip entry, joining its lines without separators, which is fine for JSON.
     * getBoolean and getString throw JSONException when the key is missing; that is logged and
     * rethrown.
     */
    private void parseDownloadedData(File moduleFile, SyncModule syncModule) throws IOException, JSONException {
        ZipInputStream inputStream = null;
        Scanner sc = null;
        try {
            inputStream = new ZipInputStream(new FileInputStream(moduleFile));
            inputStream.getNextEntry();
            StringBuilder jsonText = new StringBuilder();
            sc = new Scanner(inputStream);
            while (sc.hasNextLine()) {
                jsonText.append(sc.nextLine());
            }
            JSONObject decryptedJson = new JSONObject(jsonText.toString());

            if (syncModule == SyncModule.SETTINGS) {
                restrictToSingleOrgUnit = decryptedJson.getBoolean("RestrictToSingleOrgUnitOnMobile");
            } else if (syncModule == SyncModule.GROUPS) {
                // Groups holds a JSON array as a string, so Gson parses it a second time into
                // Group objects. A null or empty value leaves groupList untouched.
                String groups = decryptedJson.getString("Groups");
                if (!Strings.isNullOrEmpty(groups)) {
                    Type type = new TypeToken<List<Group>>() {
                    }.getType();
                    groupList = new Gson().fromJson(groups, type);
                }
            }
        } catch (Exception e) {
            Timber.e("parseDownloadedData failed." + e);
            throw e;
        } finally {
            if (sc != null) {
                sc.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Returns true only when the parsed error code equals TOKEN_VALIDATION_ERROR_STATUS. Any parse
     * failure counts as some other error.
     */
    private boolean isNewTokenNeeded(String responseText) throws IOException {
        final int TOKEN_VALIDATION_ERROR_STATUS = 4;

        ServerErrorResponse serverResponse;
        try {
            CMOGsonBuilder gsonBuilder = new CMOGsonBuilder();
            Gson gson = gsonBuilder.build();
            // The body is wrapped in braces before parsing, so it is read as the members of one
            // object rather than as a complete object.
            serverResponse = gson.fromJson("{" + responseText + "}", ServerErrorResponse.class);
        } catch (RuntimeException e) {
            return false;
        }
        return serverResponse != null && serverResponse.code == TOKEN_VALIDATION_ERROR_STATUS;
    }

    /**
     * Always throws, carrying the module name and the HTTP code in the message.
     */
    private void handleProblemSyncResponse(SyncModule module, okhttp3.Response response) throws IOException {
        String message = "module: " + module.toString() + "; server response code: " + response.code();
        throw new IllegalStateException(message);
    }

    /**
     * Reuses the stored token while settings say it is valid. Otherwise it logs in, stores the new
     * token with its metadata and returns the token string.
     */
    private String getToken() {
        if (CmoApplication.getSettings().isSavedServerAccessTokenValid()) {
            return CmoApplication.getSettings().getServerAccessToken();
        }

        ServerAccessToken serverAccessToken = obtainNewToken();
        CmoApplication.getSettings().setServerAccessToken(serverAccessToken);
        return serverAccessToken.token;
    }

    /**
     * Never returns without a token: a send failure, an unreadable success body and an error
     * response all end in UserAuthException.
     */
    private ServerAccessToken obtainNewToken() {
        final String TOKEN = "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER";

        String login = CmoApplication.getAccountProvider().getLogin();
        String password = CmoApplication.getAccountProvider().getPassword();

        AuthCredentials authCredentials = null;
        String encodedPassword;
        try {
            // If encryption throws, the error is only logged and authCredentials stays null, and
            // the request below is still built and sent.
            encodedPassword = Encrypter.encrypt(password, TOKEN);
            authCredentials = new AuthCredentials(-2, login, encodedPassword, true);
        } catch (Exception e) {
            Timber.d(e);
        }

        AuthRequest authRequest = new AuthRequest(authCredentials);
        okhttp3.Response response;
        try {
            response = authRequest.sendAuth();
        } catch (Exception e) {
            throw new UserAuthException("cannot auth and get token", e);
        }

        if (response.isSuccessful()) {
            CMOGsonBuilder gsonBuilder = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO);
            Gson gson = gsonBuilder.build();
            try {
                // A successful body is parsed with ISO dates into the token object that getToken
                // stores.
                return gson.fromJson(response.body().string(), ServerAccessToken.class);
            } catch (IOException e) {
                throw new UserAuthException("cannot auth and get token", e);
            } finally {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // AuthRequest builds the exception from the error response. An IOException while
            // building it is wrapped in the same UserAuthException type.
            throw AuthRequest.prepareUserAuthException(response);
        } catch (IOException e) {
            throw new UserAuthException("cannot auth and get token", e);
        }
    }

    /**
     * Runs after a QTEMPLATE zip has been parsed, so class and category link rows are pruned
     * against the newly loaded data.
     */
    private void postProcessQtemplateSync() {
        QSectionQTemplateClassHelper.getInstance().deleteAllUnnecessaryClasses();
        QSectionQTemplateCategoryHelper.getInstance().deleteAllUnnecessaryCategories();
    }

    private void setDatesRange(SyncUpParameters parameters) {
        parameters.fromDate = AutoSyncSettingsService.getFromDate();
        parameters.throughDate = AutoSyncSettingsService.getToDate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Downloads the module file with the given id from the server.
     *
     * @param module syncing module
     * @param fileId file id
     * @return file
     */
    private File downloadFile(SyncModule module, String fileId, String token) throws IOException {

        File file = createModuleFile(module, FileType.ZIP);

        String url = CmoApplication.getInstance().prepareUrl("/api/sync/files/download?fileid=" + fileId);
        if (CmoApplication.getInstance().getProtocolQualifier().getProtocol().equals("http://")) {
            NetUtils.downloadFile(url, file, token);
        } else {
            NetUtilsHttps.downloadFile(url, file, token);
        }

        return file;
    }

    /**
     * Logs the milliseconds since stopWatch and starts a new interval, so successive calls give
     * the time of each step.
     */
    private void logTime(String tag) {
        Date now = new Date();
        Timber.d(tag + ": " + (now.getTime() - stopWatch.getTime()));
        stopWatch = new Date();
    }

    /**
     * Filled by collectMissingTemplatesAndQuestions or collectMissingTemplates;
     * collectMissingTemplatesForQuestions reads it.
     */
    private List<Long> missingQTemplates;

    private List<Long> missingQuestions;

    /**
     * Fills both missing-id fields and returns true when either one is non-empty.
     */
    public boolean collectMissingTemplatesAndQuestions() {
        missingQTemplates = QTemplateHelper.getInstance().getMissingQTemplatesId();
        missingQuestions = QuestionHelper.getInstance().getMissingQuestionsId();
        return !missingQTemplates.isEmpty() || !missingQuestions.isEmpty();
    }

    private List<QTemplateItemRequest> collectMissingTemplates() {
        List<QTemplateItemRequest> result = new ArrayList<>();
        missingQTemplates = QTemplateHelper.getInstance().getMissingQTemplatesId();
        for (Long id : missingQTemplates) {
            result.add(new QTemplateItemRequest(id));
        }
        return result;
    }

    /**
     * Groups the missing questions by their parent template, asking the server for each question's
     * template. Questions 10 and 11 in template 5, which is not itself missing, become one request
     * for template 5 with [10, 11]. Templates already requested in full are skipped.
     */
    private List<QTemplateItemRequest> collectMissingTemplatesForQuestions(SyncUpParameters parameters) throws IOException {
        missingQuestions = QuestionHelper.getInstance().getMissingQuestionsId();
        if (missingQuestions.isEmpty()) return new ArrayList<>();
        Map<Long, List<Long>> qTemplatesAboutMissingQuestions = new HashMap<>();
        for (Long questionId : missingQuestions) {
            Long qTemplateId = getQTemplateIdByQuestionId(parameters, questionId);
            if (missingQTemplates.contains(qTemplateId)) continue;
            List<Long> sublist = qTemplatesAboutMissingQuestions.get(qTemplateId);
            // Creates the list the first time a template id is seen; the put after it stores the
            // list for new and existing keys alike.
            if (sublist == null) {
                sublist = new ArrayList<>();
            }
            sublist.add(questionId);
            qTemplatesAboutMissingQuestions.put(qTemplateId, sublist);
        }
        List<QTemplateItemRequest> result = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : qTemplatesAboutMissingQuestions.entrySet()) {
            result.add(new QTemplateItemRequest(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * A null or zero id is rejected before any request. The body must be a bare number, since
     * Long.parseLong throws NumberFormatException on anything else.
     */
    private Long getQTemplateIdByQuestionId(SyncUpParameters syncUpParameters, Long questionId) throws IOException {
        if (questionId == null || questionId == 0) {
            throw new IllegalStateException("questionId should be correct");
        }
        Request request = prepareTemplateByQuestionRequest(questionId, syncUpParameters);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.HOURS);
        builder.readTimeout(1, TimeUnit.HOURS);
        Response response = builder.build().newCall(request).execute();
        try {
            return Long.parseLong(response.body().string());
        } finally {
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a GET with the question id in the query string and only the token header.
     */
    private Request prepareTemplateByQuestionRequest(long questionId, SyncUpParameters syncUpParameters) throws ConnectException {
        String partialUrl = "QTemplates/GetTemplateIdByQuestionId?questionId=" + questionId;
        CmoApplication.getInstance().prepareUrl("/api/sync/" + partialUrl);
        return new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + partialUrl))
                .addHeader("Token", syncUpParameters.token)
                .build();
    }

    /**
     * Collects the ids of requests marked for a full template sync. Each matching stored template
     * with isFull false has its structure deleted, so the full download replaces the partial copy.
     */
    private void removeExcessPartedTemplates(List<QTemplateItemRequest> requests) {
        if (requests.isEmpty()) return;
        List<Long> qTemplatesForFullSync = new ArrayList<>();
        for (QTemplateItemRequest qTemplateItemRequest : requests) {
            if (qTemplateItemRequest.needToSyncFullTemplate) {
                qTemplatesForFullSync.add(qTemplateItemRequest.qTemplateId);
            }
        }
        for (QTemplate template : QTemplateHelper.getInstance().queryForIds(qTemplatesForFullSync)) {
            if (!template.isFull) {
                QTemplateService.deleteTemplateStructure(template.qTemplateId);
            }
        }

    }

    /**
     * Thrown by syncModuleNew when the server reports a revoked token. It goes through sync's
     * catch block, which records failure, and on up to the caller.
     */
    public static final class InvalidUserTokeException extends Exception {

        InvalidUserTokeException(String message) {
            super(message);
        }

        InvalidUserTokeException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
