/*
 * Backs up a media attachment by copying its local file and writing a JSON form of its entity into
 * the attachment backup directory, with both files named after the attachment id. backupAttachment
 * writes the file copy first and then the JSON. restoreAttachment copies the file back, parses the
 * JSON into the attachment's own class, and then deletes both backup files through clearBackup.
 * clearAuditBackups collects the question ids of an audit bundle and clears the backups of every
 * attachment stored for those questions. Failures throw IllegalStateException, except a failed
 * file copy during backup, which is only logged.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AttachmentBackupService {
    private static final String TAG = AttachmentBackupService.class.getSimpleName();

    /**
     * Suffix of the entity JSON backup, stored as "<id>.json" in the backup directory.
     */
    private static final String DB_ENTITY_FILE_EXTENSION = ".json";

    /**
     * Suffix of the copied attachment file, stored as "<id>.backup" next to the JSON.
     */
    private static final String ATTACHMENT_FILE_EXTENSION = ".backup";

    public static void backupAttachment(MediaAttach theAttach) {
        backupAttachmentFile(theAttach);
        backupDBEntity(theAttach);
    }

    /**
     * The file is restored before the JSON is read, so a missing ".backup" file throws before any
     * parsing. Backups are deleted only after both steps succeed, so a failed restore leaves them
     * in place for another attempt.
     */
    public static MediaAttach restoreAttachment(MediaAttach theAttach) {
        restoreAttachmentFile(theAttach);
        MediaAttach theResult = restoreDBEntity(theAttach);

        clearBackup(theAttach);

        return theResult;
    }

    /**
     * The results of File.delete are ignored, so clearing an attachment that has no backups does
     * nothing and does not fail.
     */
    public static void clearBackup(MediaAttach theAttach) {
        File theFile = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + DB_ENTITY_FILE_EXTENSION);
        theFile.delete();

        theFile = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + ATTACHMENT_FILE_EXTENSION);
        theFile.delete();
    }

    @SuppressWarnings("unchecked")
    private static MediaAttach restoreDBEntity(MediaAttach theAttach) {
        String theJsonDB;
        File theSource = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + DB_ENTITY_FILE_EXTENSION);

        try {
            byte[] theOutput = Files.toByteArray(theSource);
            // The bytes are decoded with the platform default charset, the same one PrintWriter
            // used when writing the backup.
            theJsonDB = new String(theOutput);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("cannot find file to restore from", e);
        } catch (IOException e) {
            throw (new IllegalStateException("cannot read file to restore from", e));
        }

        // An empty file is rejected here because Gson returns null for empty input rather than an
        // entity.
        if (theJsonDB.isEmpty())
            throw new IllegalStateException("source file to restore from is empty");

        CMOGsonBuilder builder = new CMOGsonBuilder();
        Gson theGson = builder.build();

        // Parsing into theAttach.getClass() keeps the concrete subtype. The result is a new object
        // built from the backup, and theAttach itself is left unchanged.
        MediaAttach theResult = theGson.fromJson(theJsonDB, theAttach.getClass());
        return theResult;
    }

    private static void restoreAttachmentFile(MediaAttach theAttach) {
        File theTarget = new File(theAttach.getLocalFilePath());
        File theSource = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + ATTACHMENT_FILE_EXTENSION);

        if (!theSource.exists())
            throw new IllegalStateException("cannot find file to restore from");

        try {
            // Files.copy overwrites whatever is at the attachment's local path with the backed-up
            // contents.
            Files.copy(theSource, theTarget);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void backupDBEntity(MediaAttach theAttach) {
        File theTarget = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + DB_ENTITY_FILE_EXTENSION);

        // Any stale JSON backup is replaced by a new empty file, which the PrintWriter then fills.
        createTargetFile(theTarget);

        CMOGsonBuilder builder = new CMOGsonBuilder();
        Gson theGson = builder.build();

        String theAttachJson = theGson.toJson(theAttach);
        PrintWriter theWriter = null;

        try {
            theWriter = new PrintWriter(theTarget);
            theWriter.print(theAttachJson);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            if (theWriter != null)
                theWriter.close();
        }
    }

    private static void backupAttachmentFile(MediaAttach theAttach) {
        File theSource = new File(theAttach.getLocalFilePath());
        File theTarget = new File(StorageService.getInstance().getAttachBackupDir(),
                theAttach.getId() + ATTACHMENT_FILE_EXTENSION);

        if (!theSource.exists())
            throw new IllegalStateException("cannot find source attachment to backup");

        createTargetFile(theTarget);

        try {
            // A failed copy is only logged here, so backupAttachment still goes on to write the
            // entity JSON. The partial backup is removed, so a restore finds no file to copy.
            Files.copy(theSource, theTarget);
        } catch (IOException e) {
            Timber.e("backupAttachment: cannot back up attachment", e);
            theTarget.delete();
        }
    }

    /**
     * Removes a leftover backup at the target path, logging it as unexpected, and then creates a
     * fresh empty file. Failing to create the file throws IllegalStateException.
     */
    private static void createTargetFile(File theTarget) {
        if (theTarget.exists()) {
            Timber.e("backupAttachmentFile: already have attachment's backup file, something is wrong");
            theTarget.delete();
        }
        try {
            theTarget.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearAuditBackups(AuditBundle theBundle) {
        // Attachments
        List<AuditQSection> theSections = theBundle.getAuditSectionsList();
        // The first pass only counts the questions so the id list can be sized up front.
        int theSize = 0;
        for (AuditQSection theSection : theSections) {
            theSize += theBundle.getQuestions(theSection).size();
        }

        List<String> theIds = new ArrayList<String>(theSize);
        for (AuditQSection theSection : theSections) {
            List<AuditQuestion> theQs = theBundle.getQuestions(theSection);
            for (AuditQuestion theQ : theQs) {
                theIds.add(theQ.auditQuestionId);
            }
        }

        // The attachments for all questions are fetched with a single lookup by the collected ids.
        List<AuditAttachment> theAttachments = AuditAttachmentHelper.getInstance().getByAuditQuestionIds(theIds);

        // Clear backups for attachments
        for (AuditAttachment theAttach : theAttachments) {
            clearBackup(theAttach);
        }
    }
}
