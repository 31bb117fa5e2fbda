/*
 * Gives audit-question hyperlinks and action hyperlinks one interface for reading, editing and
 * persisting. The constructor used decides which entity is held, and every method acts on
 * actionHyperlink when auditHyperlink is null. The setters change fields on the entity in memory
 * only. save() or delete() must follow for the change to reach storage through the matching helper
 * singleton.
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.utils.Identifiable;

import java.util.Date;

public class HyperlinkAttachmentWrapper implements Identifiable {

    private final AuditHyperlink auditHyperlink;
    private final ActionHyperlink actionHyperlink;

    public HyperlinkAttachmentWrapper(AuditHyperlink auditHyperlink) {
        this.auditHyperlink = auditHyperlink;
        this.actionHyperlink = null;
    }

    public HyperlinkAttachmentWrapper(ActionHyperlink actionHyperlink) {
        this.auditHyperlink = null;
        this.actionHyperlink = actionHyperlink;
    }

    @Override
    public Object getId() {
        return auditHyperlink == null ? actionHyperlink.actionHyperlinkId : auditHyperlink.auditQuestionHyperlinkId;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public String getTitle() {
        return auditHyperlink == null ? actionHyperlink.title : auditHyperlink.title;
    }

    public String getHyperlink() {
        return auditHyperlink == null ? actionHyperlink.hyperlink : auditHyperlink.hyperlink;
    }

    public void setTitle(String title) {
        if (auditHyperlink == null) {
            actionHyperlink.title = title;
        } else {
            auditHyperlink.title = title;
        }
    }

    public void setHyperlink(String hyperlink) {
        if (auditHyperlink == null) {
            actionHyperlink.hyperlink = hyperlink;
        } else {
            auditHyperlink.hyperlink = hyperlink;
        }
    }

    public void setModifiedDateTime(Date modifiedDateTime) {
        if (auditHyperlink == null) {
            actionHyperlink.modifiedDateTime = modifiedDateTime;
        } else {
            auditHyperlink.modifiedDateTime = modifiedDateTime;
        }
    }

    /**
     * A record still marked isNew is removed outright through the helper. Any other record is
     * kept, flagged isDeleted and stamped with the current time before createOrUpdate, so it stays
     * stored with the deleted flag instead of disappearing.
     */
    public void delete() {
        if (auditHyperlink == null) {
            ActionHyperlinkHelper instance = ActionHyperlinkHelper.getInstance();
            if (actionHyperlink.isNew) {
                instance.delete(actionHyperlink);
            } else {
                actionHyperlink.isDeleted = true;
                actionHyperlink.modifiedDateTime = new Date();
                instance.createOrUpdate(actionHyperlink);
            }
        } else {
            AuditHyperlinkHelper instance = AuditHyperlinkHelper.getInstance();
            if (auditHyperlink.isNew) {
                instance.delete(auditHyperlink);
            } else {
                auditHyperlink.isDeleted = true;
                auditHyperlink.modifiedDateTime = new Date();
                instance.createOrUpdate(auditHyperlink);
            }
        }
    }

    /**
     * Leaves modifiedDateTime unchanged; callers set it with setModifiedDateTime first if the
     * stored time should change.
     */
    public void save() {
        if (auditHyperlink == null)
            ActionHyperlinkHelper.getInstance().createOrUpdate(actionHyperlink);
        else
            AuditHyperlinkHelper.getInstance().createOrUpdate(auditHyperlink);
    }

    /**
     * Gives the fully qualified name of the held entity's class, not of this wrapper.
     */
    public String getHyperlinkClassName() {
        return auditHyperlink == null ? ActionHyperlink.class.getName() : AuditHyperlink.class.getName();
    }
}
