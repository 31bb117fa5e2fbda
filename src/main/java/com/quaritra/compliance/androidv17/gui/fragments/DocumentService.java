package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentFolderShortModel;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentItemRequest;
import com.quaritra.compliance.androidv17.dto.documentModule.DocumentShortModel;
import com.quaritra.compliance.androidv17.gui.activities.OnlineDocumentActivity;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DocumentService {

    private static final String TAG = DocumentService.class.getSimpleName();
    private final Context context;

    DocumentService(final Context context) {
        this.context = context;
    }

    /**
     * Hyperlinks use documentPath as the URI text. Returns null for online documents, which start
     * their own activity, and for documents with no local path, which show a toast. Callers must
     * handle null.
     */
    Intent getDocumentIntent(final Document document) {
        if (document.isHyperlink) {
            final Uri address = Uri.parse(String.valueOf(document.documentPath));
            return new Intent(Intent.ACTION_VIEW, address);
        }

        if (document.onlineDocument) {
            OnlineDocumentActivity.startActivity(context, document.documentId);
        } else if (!Strings.isNullOrEmpty(document.getLocalPath())) {
            return buildIntent(document.getLocalPath());
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * A null or empty path throws NullPointerException.
     */
    private Intent buildIntent(final String localPath) {
        if (Strings.isNullOrEmpty(localPath)) {
            throw new NullPointerException(TAG + " Path is null");
        }

        final String extension = getFileExtension(localPath);
        final Intent intent = new Intent();

        if (!Strings.isNullOrEmpty(extension)) {
            // Matching is by whole entry of the list, checked in branch order, and ignores case.
            // For example "mp" matches nothing, while "PDF" matches the pdf list. An
            // unmatched or empty extension returns an intent with no action and no data.
            if (hasExtension("wave ogg flac wma mp3 wav", extension)) {
                //Audio
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
            } else if (hasExtension("mov mp4 mpv 3gp", extension)) {
                //Video
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            } else if (hasExtension("png bmp BMPf jpg jpeg tiff tif gif ico", extension)) {
                //Image
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + localPath), "image/*");
            } else if (hasExtension("pdf", extension)) {
                //PDF
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (hasExtension("xls xlsx", extension)) {
                //XLS
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if (hasExtension("doc docx", extension)) {
                //Doc
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (hasExtension("rtf", extension)) {
                //RTF
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/rtf");
            } else if (hasExtension("ppt pptx", extension)) {
                //PowerPoint
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            } else if (hasExtension("htm html txt xhtml xml css js", extension)) {
                //Text
                final File file = new File(localPath);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }
        }
        return intent;
    }

    private static boolean hasExtension(final String list, final String extension) {
        return Arrays.asList(list.toLowerCase(Locale.ROOT).split(" ")).contains(extension.toLowerCase(Locale.ROOT));
    }

    private static String getFileExtension(String localPath) {
        String extension = "";
        // Only the part after the last separator is searched, so a dot in a folder name is
        // ignored. For example "a.b/c.tar.gz" gives "gz". A name with no dot gives "".
        String fileName = localPath.substring(localPath.lastIndexOf(File.separator) + 1, localPath.length());
        final int lastDot = fileName.lastIndexOf(".");
        if (lastDot != -1) {
            extension = fileName.substring(lastDot + 1);
        }
        return extension;
    }

    /**
     * Method gets {@link DocumentShortModel} that contain documents short model information,
     * removes outdated local documents and returns documents which should be downloaded
     *
     * @param documentsForSync {@link DocumentShortModel} that contains short information for documents that need to be checked
     * @return array of documents which should be downloaded
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(final BaseShortModel[] documentsForSync) {
        final Map<String, Date> toUpdateList = new HashMap<>();
        final Map<String, Date> localDatesById = DocumentHelper.getInstance().getAllDocumentsModifiedDateTime();
        // keySet is a view of the map, so each remove also drops the entry from localDatesById.
        // What stays are local documents the server no longer lists.
        final Set<String> documentsWhichWereNotChecked = localDatesById.keySet();

        for (BaseShortModel baseShort : documentsForSync) {
            final DocumentShortModel documentShort = (DocumentShortModel) baseShort;
            final Date localModifitedDate = localDatesById.get(String.valueOf(documentShort.documentId));
            if (localModifitedDate == null) {
                toUpdateList.put(String.valueOf(documentShort.documentId), documentShort.modifiedDateTime);
            } else {
                // Only a strictly newer server date triggers a download. The local file and row
                // are removed first, so the stale copy is not kept.
                if (localModifitedDate.before(documentShort.modifiedDateTime)) {
                    deleteDocumentFromLocalStorage(documentShort.documentId);
                    toUpdateList.put(String.valueOf(documentShort.documentId), documentShort.modifiedDateTime);
                }
            }
            documentsWhichWereNotChecked.remove(String.valueOf(documentShort.documentId));
        }

        // Keys must parse as long; a non-numeric key throws NumberFormatException.
        for (String documentId : documentsWhichWereNotChecked) {
            deleteDocumentFromLocalStorage(Long.parseLong(documentId));
        }

        // Duplicate ids in the input collapse to one request. Output order follows HashMap
        // iteration, not input order.
        BaseItemRequest[] result = new BaseItemRequest[toUpdateList.size()];
        int i = 0;
        for (String documentId : toUpdateList.keySet()) {
            result[i] = new DocumentItemRequest(Long.parseLong(documentId));
            i++;
        }
        return result;
    }

    /**
     * Method gets {@link DocumentFolderShortModel} that contain document folders short model information
     * and returns document folders which should be downloaded
     *
     * @param foldersForSync {@link DocumentFolderShortModel} that contains short information for document folders that need to be checked
     * @return array of document folders which should be downloaded
     */
    public static BaseItemRequest[] filterToUpdateAndCleanDocumentFolderStructures(final BaseShortModel[] foldersForSync) {
        List<Long> documentFolderIdsFromServerList = new ArrayList<>();

        for (BaseShortModel baseShort : foldersForSync) {
            final DocumentFolderShortModel documentFolderFromServer = (DocumentFolderShortModel) baseShort;
            documentFolderIdsFromServerList.add(documentFolderFromServer.documentFolderId);
        }

        // This runs before the local dates are read, so the map below holds only the folders left
        // after deleteFolders.
        DocumentFolderHelper.getInstance().deleteFolders(documentFolderIdsFromServerList);

        final Map<String, Date> toUpdateList = new HashMap<>();

        final Map<String, Date> localDatesById =
                DocumentFolderHelper.getInstance().getAllDocumentFoldersModifiedDateTime();

        for (BaseShortModel baseShort : foldersForSync) {
            final DocumentFolderShortModel folderShort = (DocumentFolderShortModel) baseShort;
            final Date localModifitedDate = localDatesById.get(String.valueOf(folderShort.documentFolderId));

            if (localModifitedDate == null) {
                toUpdateList.put(String.valueOf(folderShort.documentFolderId), folderShort.modifiedDateTime);
            } else {
                // Unlike documents, local folders missing from the server list are not deleted in
                // this loop.
                if (localModifitedDate.before(folderShort.modifiedDateTime)) {
                    deleteDocumentFolderStructure(folderShort.documentFolderId);
                    toUpdateList.put(String.valueOf(folderShort.documentFolderId), folderShort.modifiedDateTime);
                }
            }
        }

        BaseItemRequest[] result = new BaseItemRequest[toUpdateList.size()];
        int i = 0;
        for (String folderId : toUpdateList.keySet()) {
            result[i] = new DocumentItemRequest(Long.parseLong(folderId));
            i++;
        }
        return result;
    }

    /**
     * Deletes document Folder from DB
     * @param documentFolderId document Folder id
     */
    private static void deleteDocumentFolderStructure(final long documentFolderId) {
        try {
            // SQLException from the batch is rethrown unchecked as IllegalStateException, so the
            // whole filter call fails.
            DocumentFolderHelper.getInstance().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DocumentFolderHelper.getInstance().deleteById(documentFolderId);
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Deletes document from DB
     * @param documentId document id
     */
    private static void deleteDocumentStructure(final long documentId) {
        try {
            DocumentHelper.getInstance().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DocumentHelper.getInstance().deleteById(documentId);
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Method deletes document from local directory
     * @param documentId document id
     */
    private static void deleteDocumentFromLocalStorage(final long documentId) {
        final String path = DocumentHelper.getInstance().getLocalPathByDocumentId(documentId);
        // A null path or an already missing file counts as deleted. If File.delete fails on an
        // existing file, the database row is kept.
        final boolean isDeleted = path != null ? (new File(path).delete() || !new File(path).exists()) : true;
        if (isDeleted)
            deleteDocumentStructure(documentId);
    }
}
