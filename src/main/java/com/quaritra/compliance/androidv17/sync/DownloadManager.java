/*
 * Downloads the server files referenced by synced records into local storage and writes the
 * resulting state back to the database. downloadFiles chooses which records to fetch for each sync
 * module. Attachment-like entities run through a five-thread pool of DownloadProcessor tasks, each
 * calling downloadManageable, and the entities are batch-updated only after the pool finishes.
 * Heat maps are fetched one by one, with per-call maps that stop any file id from downloading
 * twice. downloadDocuments and downloadCompanyLogo are driven by a DownloadDocumentLoader and
 * report progress to it, while a static counter that downloadFiles resets tallies downloads for
 * its closing log line.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.OnlineDocumentSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.events.DocumentSyncEvent;
import com.quaritra.compliance.androidv17.services.AuditAnswerService;
import com.quaritra.compliance.androidv17.utils.App;
import com.quaritra.compliance.androidv17.utils.NetUtils;
import com.quaritra.compliance.androidv17.utils.NetUtilsHttps;
import com.quaritra.compliance.androidv17.utils.ProtocolQualifier;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Downloads finished during the current downloadFiles call. It is reset to zero at the start
     * of that call and incremented from pool threads, so downloadManageable updates it under
     * countLock.
     */
    private static int count;

    /**
     * Monitor that guards count updates made by concurrent DownloadProcessor tasks.
     */
    private static final Object countLock = new Object();

    /**
     * Pool task that downloads one Attachable into a target directory.
     */
    private static class DownloadProcessor implements Runnable {

        Attachable attachable;
        String path;

        @SuppressWarnings("unused")
        private DownloadProcessor() {
        }

        /**
         * Rejects a null attachable or a null or empty path with IllegalStateException at
         * submission time, before the task reaches a pool thread.
         */
        DownloadProcessor(Attachable attachable, String path) {
            if (attachable == null || Strings.isNullOrEmpty(path)) {
                throw new IllegalStateException("need attachable and path");
            }
            this.attachable = attachable;
            this.path = path;
        }

        @Override
        public void run() {
            downloadManageable(attachable, path);
        }

    }

    /**
     * Synchronized on the class, so two downloadFiles calls never overlap and one cannot reset
     * count while another is running. A module with no case here downloads nothing, and QTEMPLATE
     * and QTEMPLATE_MISSING share the heat-map path.
     */
    static synchronized void downloadFiles(SyncModule module) {
        Timber.i(CmoApplication.TAG, "downloading files...");

        count = 0;
        switch (module) {
            case AUDIT:
                // Attachments are fetched before signatures. Each step waits for its own pool to
                // finish, so the two never run at the same time.
                downloadAuditAttachments();
                downloadSignatures();
                break;
            case ACTION:
                downloadActionAttachments();
                break;
            case FINDINGS:
                downloadFindingAttachments();
                break;
            case QTEMPLATE:
                downloadHeatMaps();
                break;
            case QTEMPLATE_MISSING:
                downloadHeatMaps();
                break;
            case AUDITEE:
                downloadEntityHeatMap();
                break;
            case REDUCE_RISK_CONTROL:
                downloadReduceRiskControlAttachments();
                break;
            default:
                break;
        }

        Timber.tag(CmoApplication.TAG).i("downloaded " + count + " file(s)");
    }

    /**
     * Limits the work to findings changed since the last successful quick sync, or takes every
     * finding when no such time is recorded. Attachments are then looked up by the collected
     * finding ids, downloaded, and saved.
     */
    private static void downloadFindingAttachments() {
        List<Finding> modifiedFindings;
        Date lastUpdateDate = CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.QUICK);
        if (lastUpdateDate == null) {
            modifiedFindings = FindingHelper.getInstance().queryForAll();
        } else {
            modifiedFindings = FindingHelper.getInstance().getModifiedAfter(lastUpdateDate);
        }

        // A null or empty result skips both the download and the database update.
        if (modifiedFindings != null && !modifiedFindings.isEmpty()) {
            List<String> ids = new ArrayList<>(modifiedFindings.size());
            for (Finding f : modifiedFindings) {
                ids.add(f.findingId);
            }

            List<FindingAttachment> attachments = FindingAttachmentHelper.getInstance()
                                                                         .getByFindingIdList(ids);
            submitAttachableToDownloadProcessor(attachments);
            // Runs after submitAttachableToDownloadProcessor has waited for its pool. The
            // attachable was handed to the download call, so this update stores whatever state the
            // download left on each entity.
            updateAttachableDbRecords(attachments, FindingAttachment.class);
        }
    }

    private static void downloadOnlineDocuments() {
        List<OnlineDocumentSection> onlineDocumentSections = OnlineDocumentSectionHelper.getInstance()
                .queryForAll();
        for (OnlineDocumentSection onlineDocumentSection : onlineDocumentSections) {
            XPath xPath = XPathFactory.newInstance().newXPath();

            InputSource xml = new InputSource(new StringReader("<root>" + onlineDocumentSection.draftText + "</root>"));

            NodeList nodeList = null;
            try {
                nodeList = (NodeList) xPath.evaluate("//img", xml, XPathConstants.NODESET);
            } catch (XPathExpressionException | DOMException e) {
                e.printStackTrace();
            }
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element img = (Element) nodeList.item(i);
                    img.getAttribute("src");
                    img.setAttribute("src", "localpath");
                }
            }
        }
    }

    /**
     * Downloads each pending document file into the documents directory and saves its record
     * straight afterwards, publishing the list index as progress. Entries whose documentId is zero
     * or less are skipped and publish no progress. After the loop the DOCS sync time is stamped, a
     * DocumentSyncEvent is posted only when the app is in the background, and the company logos
     * are refreshed last.
     */
    static void downloadDocuments(DownloadDocumentLoader loader) {

        List<Document> documentsToDownload = DocumentHelper.getInstance().getDocumentsFilesToDownload();
        for (int i = 0; i < documentsToDownload.size(); i++) {
            Document document = documentsToDownload.get(i);
            if (document.documentId > 0) {
                downloadManageable(document, StorageService.getInstance().getDocumentsDir().getPath());

                // A failure to save one record is logged and the loop moves on to the next
                // document. The file already downloaded stays on disk.
                try {

                    DocumentHelper.getInstance().update(documentsToDownload.get(i));

                    // Progress is the zero-based list index, so the third document publishes 2.
                    loader.publishProgress(i);
                } catch (Exception e) {
                    Timber.e("Cannot save document record into db", e);
                }
            }
        }
        // Stamped even when individual downloads failed, because downloadManageable logs its
        // IOExceptions instead of rethrowing them.
        ApplicationSettings.getInstance(loader.getContext()).setLastSuccessSyncTime(SyncType.DOCS);
            if (App.isAppIsInBackground(loader.getContext())) {
                CmoApplication.getInstance().getEventBus()
                        .post(new DocumentSyncEvent(true));
            }
        downloadCompanyLogo(loader);
    }

    /**
     * Downloads a Company Logo
     */
    static void downloadCompanyLogo(DownloadDocumentLoader loader) {
        // Empties the logo directory first, then fetches the large logo and then the small one by
        // pointing the single Company object's server path at each file id in turn. Each fetched
        // logo publishes progress 0. A logo whose file id is null or empty is not fetched, so the
        // directory can end up empty.
        Company company = CmoApplication.getInstance().getCompany();
            /*delete de old logo before downloading new logo */
        File directory = new File(StorageService.getInstance().getLogoDir().getPath());
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        if (!Strings.isNullOrEmpty(company.appLogoUploadedFileID)) {
            // The second setServerPath call overwrites this value. That is safe for ordering
            // because downloadManageable runs on this thread and returns before the next step.
            company.setServerPath(company.appLogoUploadedFileID);
            downloadManageable(company, StorageService.getInstance().getLogoDir().getPath());
            loader.publishProgress(0);
        }
        if (!Strings.isNullOrEmpty(company.smallLogoUploadedFileID)) {
            company.setServerPath(company.smallLogoUploadedFileID);
            downloadManageable(company, StorageService.getInstance().getLogoDir().getPath());
            loader.publishProgress(0);
        }

    }

    /**
     * Fetches the base heat map and the user marker image named in each HEAT_MAP answer's JSON,
     * then stores their local paths on the answer. The two maps are keyed by file id, so each id
     * downloads at most once per call. For example, if answers A and B both carry HeatmapFileID
     * "x", A downloads x and records its path, and B takes the else branch and receives A's path.
     */
    private static void downloadHeatMaps() {
        String json;
        String heatMapUrl;
        String heatMapMarkerUrl;

        List<Answer> answers = AnswerHelper.getInstance().getByType(AnswerType.HEAT_MAP);
        Map<String, String> downloadedHeapMaps = new HashMap<>();
        Map<String, String> downloadedHeapMapsMarker = new HashMap<>();

        for (Answer answer : answers) {
            json = answer.answerValues;

            try {
                // Malformed JSON, or a missing HeatmapFileID or HeatmapMarkerFileID key, throws
                // JSONException, and that answer is skipped untouched.
                JSONObject heatmapMapData = new JSONObject(json);

                heatMapUrl = heatmapMapData.getString("HeatmapFileID"); // original heatmap
                heatMapMarkerUrl = heatmapMapData.getString("HeatmapMarkerFileID"); // users heatmap marker
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // Marker handling is nested here, so it runs only for answers whose base heat map id
            // is new in this call. The outer else branch sets only the base path.
            if (!Strings.isNullOrEmpty(heatMapUrl) && !downloadedHeapMaps.containsKey(heatMapUrl)) {
                File savedFile = downloadHeatMap(heatMapUrl);
                // A failed download leaves both the answer and the map unchanged, so a later
                // answer with the same id tries that download again.
                if (savedFile != null) {
                    updateHeatMapLocalFilePath(answer, savedFile.getPath());
                    downloadedHeapMaps.put(heatMapUrl, savedFile.getPath());
                }

                if (!Strings.isNullOrEmpty(heatMapMarkerUrl)
                        && !downloadedHeapMapsMarker.containsKey(heatMapMarkerUrl)) {
                    savedFile = downloadHeatMap(heatMapMarkerUrl);
                    if (savedFile != null) {
                        updateHeatMapMarkerLocalFilePath(answer, savedFile.getPath());
                        downloadedHeapMapsMarker.put(heatMapMarkerUrl, savedFile.getPath());
                    }
                } else {
                    // Reached both when the marker id was fetched earlier and when it is empty. In
                    // the empty case the lookup yields null and null is stored.
                    updateHeatMapMarkerLocalFilePath(answer, downloadedHeapMapsMarker.get(heatMapMarkerUrl));
                }

            } else {
                // Uses the path recorded for this id earlier in the call. For an empty id, or an
                // id whose download failed, the lookup gives null and null is stored.
                updateHeatMapLocalFilePath(answer, downloadedHeapMaps.get(heatMapUrl));
            }
        }
    }

    /**
     * Applies the same once-per-id deduplication as downloadHeatMaps, reading each auditee's
     * heatmapUploadedFileID and writing heatmapFilePath.
     */
    private static void downloadEntityHeatMap() {
        Map<String, String> downloadedHeapMaps = new HashMap<>();

        List<Auditee> auditeeList = AuditeeHelper.getInstance().queryForHeatMap();
        if (auditeeList != null && !auditeeList.isEmpty()) {
            for (int i = 0; i < auditeeList.size(); i++) {
                if (!Strings.isNullOrEmpty(auditeeList.get(i).heatmapUploadedFileID)
                        && !downloadedHeapMaps.containsKey(auditeeList.get(i).heatmapUploadedFileID)) {
                    File savedFile = downloadHeatMap(auditeeList.get(i).heatmapUploadedFileID);
                    if (savedFile != null) {
                        updateAuditeeHeatMapFilePath(auditeeList.get(i), savedFile.getPath());
                        downloadedHeapMaps.put(auditeeList.get(i).heatmapUploadedFileID, savedFile.getPath());
                    }
                } else {
                    updateAuditeeHeatMapFilePath(auditeeList.get(i), downloadedHeapMaps.get(
                            auditeeList.get(i).heatmapUploadedFileID));
                }
            }
        }
    }

    /**
     * This setter and the two below each assign one field and immediately persist the whole entity
     * through its helper.
     */
    private static void updateAuditeeHeatMapFilePath(Auditee auditee, String heatMapFilePath) {
        AuditeeHelper helper = AuditeeHelper.getInstance();
        auditee.heatmapFilePath = heatMapFilePath;
        helper.update(auditee);
    }

    private static void updateHeatMapLocalFilePath(Answer answer, String localHeatMapPath) {
        AnswerHelper helper = AnswerHelper.getInstance();
        answer.localHeatMapPath = localHeatMapPath;
        helper.update(answer);
    }

    private static void updateHeatMapMarkerLocalFilePath(Answer answer, String localMarkerPath) {
        AnswerHelper helper = AnswerHelper.getInstance();
        answer.localMarkerPath = localMarkerPath;

        helper.update(answer);
    }

    /**
     * Resolves the file id to a URL, prepares a fresh target file in the heat-maps directory, and
     * downloads into it with the HTTP or HTTPS utility that matches the configured protocol.
     * Returns null if the URL cannot be built or the download throws IOException, deleting the
     * partial file in the second case. An IllegalStateException from createHeatMapFileToWriteTo is
     * thrown outside the try blocks and propagates to the caller.
     */
    private static File downloadHeatMap(String _url) {
        String url;
        File toWrite;
        try {

            // Uses the shared prepareUrl, so heat-map ids follow the same FSLOAD-or-file-id rule
            // as attachments.
            url = prepareUrl(_url);
        } catch (ConnectException e) {
            Timber.e("cannot resolve heatMap url", e);
            return null;
        }


        toWrite = createHeatMapFileToWriteTo(url);
        try {

            if (CmoApplication.getInstance().getProtocolQualifier().getProtocol().equals
                    ("http://")) {

                NetUtils.downloadFile(url, toWrite, CmoApplication.getSettings().getServerAccessToken());

            } else {
                NetUtilsHttps.downloadFile(url, toWrite, CmoApplication.getSettings().getServerAccessToken());
            }

            if (toWrite == null) {
                Timber.e("file cannot be downloaded. Url was: " + url);
                return null;
            }
            Timber.d("file " + toWrite.getPath() +
                             " for heatMap downloaded successfully. Url was: " + url);
            count++;

        } catch (IOException e) {
            Timber.e("cannot download and save heatMap file", e);
            try {
                toWrite.delete();
            } catch (Exception ignored) {
            }
            return null;
        }

        return toWrite;
    }

    private static String prepareHeatMapUrl(String _url) throws ConnectException {
        CmoApplication app = CmoApplication.getInstance();
        if ("~/Images/DefaultHeatmap.png".equals(_url)) {
            return app.prepareUrl("~/Images/DefaultHeatmap.png".substring(1));
        } else {
            if (_url.contains("files/download?fileid=")) {
                return app.prepareUrl("files/download?fileid=" + _url.substring(
                        _url.indexOf("files/download?fileid=")
                                + "files/download?fileid=".length()));
            } else {
                return app.prepareUrl(_url);
            }
        }
    }

    /**
     * The file name comes from the URL through the protocol-specific getFileName, so a given id
     * always maps to the same path and a new download replaces the old file. An existing file is
     * deleted first, and if that deletion fails the method throws instead of returning the path.
     */
    private static File createHeatMapFileToWriteTo(String url) {
        File toWrite;


        if (CmoApplication.getInstance().getProtocolQualifier().getProtocol().equals
                ("http://")) {

            toWrite = new File(StorageService.getInstance().getHeatMapsDir().getPath(), NetUtils.getFileName(url));
        } else {
            toWrite = new File(StorageService.getInstance().getHeatMapsDir().getPath(), NetUtilsHttps.getFileName(url));
        }

        if (toWrite.exists()) {
            boolean deleted = toWrite.delete();
            if (!deleted) {
                throw new IllegalStateException("cannot delete file " + toWrite.getPath());
            }
        }
        return toWrite;
    }

    private static void downloadAuditAttachments() {
        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().selectAuditNotActionAttachments();
        submitAttachableToDownloadProcessor(attachments);
        updateAttachableDbRecords(attachments, AuditAttachment.class);
    }

    private static void downloadActionAttachments() {
        // Takes every stored action attachment, not only recently changed ones. downloadManageable
        // still skips rows whose local file already exists.
        List<ActionAttachment> attachments = ActionAttachmentHelper.getInstance().queryForAll();
        submitAttachableToDownloadProcessor(attachments);
        updateAttachableDbRecords(attachments, ActionAttachment.class);
    }

    /**
     * Uses the same change window as downloadFindingAttachments, collecting reduce-risk-control
     * ids to look up their attachments.
     */
    private static void downloadReduceRiskControlAttachments() {
        List<ReduceRiskControl> modifiedRRC;
        Date lastUpdateDate = CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.QUICK);
        if (lastUpdateDate == null) {
            modifiedRRC = ReduceRiskControlHelper.getInstance().queryForAll();
        } else {
            modifiedRRC = ReduceRiskControlHelper.getInstance().getModifiedAfter(lastUpdateDate);
        }

        if (modifiedRRC != null && !modifiedRRC.isEmpty()) {
            List<String> ids = new ArrayList<>(modifiedRRC.size());
            for (ReduceRiskControl reduceRiskControl : modifiedRRC) {
                ids.add(reduceRiskControl.reduceRiskControlId);
            }

            List<ReduceRiskControlAttachment> attachments = ReduceRiskControlAttachmentHelper.getInstance()
                                                                                             .getByControlIdList(ids);
            submitAttachableToDownloadProcessor(attachments);
            updateAttachableDbRecords(attachments, ReduceRiskControlAttachment.class);
        }
    }

    /**
     * Signature answers are treated as attachables: their files are downloaded like attachments
     * and the answers are saved through an AuditAnswer DAO.
     */
    private static void downloadSignatures() {
        List<AuditAnswer> signatureAnswers = AuditAnswerService.getInstance().select(AnswerType.SIGNATURE);
        submitAttachableToDownloadProcessor(signatureAnswers);
        updateAttachableDbRecords(signatureAnswers, AuditAnswer.class);
    }

    /**
     * Builds a DAO for class c and updates every attachable inside one callBatchTasks call.
     * Callers pass the class matching the collection's element type, for example
     * FindingAttachment.class for finding attachments. Any SQLException is rethrown as
     * IllegalStateException, which ends the calling download step.
     */
    @SuppressWarnings("unchecked")
    private static void updateAttachableDbRecords(final Collection<? extends Attachable> attachables, Class c) {
        try {
            final CMOBaseDaoImpl dao = new CMOBaseDaoImpl<>(HelperFactory.getHelper()
                                                                                           .getConnectionSource(), c);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (Attachable attachable : attachables) {
                        dao.update(attachable);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot save attachable to db", e);
        }
    }

    /**
     * Runs one DownloadProcessor per attachable on a fresh pool of five threads and blocks until
     * all tasks finish or an hour passes. After a timeout, tasks still running keep going while
     * the caller continues. An interrupt ends the wait and restores the thread's interrupted flag.
     */
    private static void submitAttachableToDownloadProcessor(Collection<? extends Attachable> attachables) {
        ExecutorService threadPool = Executors.newFixedThreadPool(5);
        for (Attachable attachable : attachables) {
            Runnable worker = new DownloadProcessor(attachable, StorageService.getInstance().getAttachmentsDir()
                                                                              .getPath());
            threadPool.submit(worker);
        }
        threadPool.shutdown();
        try {
            threadPool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    private static void submitAttachableToDownloadLogo(Attachable attachable) {
        ExecutorService threadPool = Executors.newFixedThreadPool(5);

        Runnable worker = new DownloadProcessor(attachable, StorageService.getInstance().getLogoDir()
                                                                          .getPath());
        threadPool.submit(worker);

        threadPool.shutdown();
        try {
            threadPool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one attachable's server file into savePath unless its local path already names an
     * existing file. A null or empty server path, or the string "null" in any case, is skipped.
     * The file name is taken from the resolved URL, and the attachable itself is passed to the
     * download call. On IOException, including ConnectException from prepareUrl, any partial file
     * is removed and a warning is logged without rethrowing, so callers carry on. This method runs
     * concurrently on pool threads.
     */
    private static void downloadManageable(Attachable manageable, String savePath) {

        File file = null;
        String localPath = manageable.getLocalPath();
        String serverPath = manageable.getServerPath();

        Timber.d("Downloading file from: %s", serverPath);


        if (localPath == null || !new File(localPath).exists()) {
            if (!Strings.isNullOrEmpty(serverPath)) {
                try {
                    if (!serverPath.equalsIgnoreCase("null")) {
                        String url = prepareUrl(serverPath);
                        ProtocolQualifier protocolQualifier = CmoApplication.getInstance().getProtocolQualifier();

                        if (protocolQualifier.getProtocol().equals("http://")) {
                            file = new File(savePath + "/" + NetUtils.getFileName(url));
                        } else {
                            file = new File(savePath + "/" + NetUtilsHttps.getFileName(url));
                        }

                        if (protocolQualifier.getProtocol().equals("http://")) {
                            NetUtils.downloadDocumentFile(url, file,
                                                          CmoApplication.getSettings().getServerAccessToken(),
                                                          manageable);

                        } else {
                            NetUtilsHttps.downloadDocumentFile(url, file,
                                                               CmoApplication.getSettings().getServerAccessToken(),
                                                               manageable);
                        }
                        // Guarded because several pool threads can finish downloads at the same
                        // moment.
                        synchronized (countLock) {
                            count++;
                        }
                    }
                } catch (IOException e) {
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    Timber.tag(CmoApplication.TAG).w(e, "not able to download attachable: " + serverPath);
                }
            }
        }
    }

    /**
     * Turns a stored server path into a full URL. A path containing "~/FSLOAD.ASHX" loses its
     * first character, so "~/FSLOAD.ASHX?id=5" becomes "/FSLOAD.ASHX?id=5". Any other value is
     * treated as a file id, so "abc" becomes "/api/sync/files/download?fileid=abc" before
     * CmoApplication.prepareUrl completes it.
     */
    private static String prepareUrl(String serverPath) throws ConnectException {
        CmoApplication app = CmoApplication.getInstance();
        String url;
        if (serverPath.contains("~/FSLOAD.ASHX")) {
            url = app.prepareUrl(serverPath.substring(1));
        } else {
            url = app.prepareUrl("/api/sync/files/download?fileid=" + serverPath);
        }
        return url;
    }
}
