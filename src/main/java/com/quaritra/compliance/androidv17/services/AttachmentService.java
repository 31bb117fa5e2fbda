/*
 * Deletes attachment data for audit questions, either one attachment's local file or every
 * attachment and hyperlink entity stored for a question. File deletion only touches paths that
 * contain the external storage root, and it logs the outcome instead of throwing.
 */
package com.quaritra.compliance.androidv17.services;

import android.os.Environment;

import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class AttachmentService {
    public static final String TAG = AttachmentService.class.getSimpleName();

    public static void deleteAttachmentFile(MediaAttach mediaAttach) {

        File rootDir = Environment.getExternalStorageDirectory();
        // A null path, a path without the storage root, and a failed delete are all logged as "not
        // found". The root check is a substring test, so the root may appear anywhere in the path.
        if (mediaAttach.getLocalFilePath() != null
                && mediaAttach.getLocalFilePath().contains(rootDir.getPath())
                && new File(mediaAttach.getLocalFilePath()).delete()) {

            Timber.i("attachment " + mediaAttach.getId().toString() + " successfully deleted");
        } else {
            Timber.w("attachment " + mediaAttach.getId().toString() + " not found");
        }
    }

    public static void deleteQuestionAttachments(AuditQuestion question) {
        // Each attachment entity deletes itself; this method does not touch files directly.
        List<AuditAttachment> auditAttachments = AuditAttachmentHelper.getInstance().select(question);
        for (AuditAttachment auditAttachment : auditAttachments) {
            auditAttachment.delete();
        }
    }

    public static void deleteQuestionHyperlinks(AuditQuestion question) {
        List<AuditHyperlink> auditHyperlinks = AuditHyperlinkHelper.getInstance().select(question);
        for (AuditHyperlink auditHyperlink : auditHyperlinks) {
            // Hyperlinks are deleted through an AttachmentWrapper rather than on the entity
            // itself, as attachments are above.
            AttachmentWrapper auditHyperlinkWrapper = new AttachmentWrapper(auditHyperlink);
            auditHyperlinkWrapper.delete();
        }
    }
}
