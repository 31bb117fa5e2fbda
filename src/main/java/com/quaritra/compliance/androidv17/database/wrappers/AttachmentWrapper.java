/*
 * Presents either a media attachment or a hyperlink through one Identifiable type. The chosen
 * constructor sets one field and leaves the other null, and each method branches on whether
 * mediaAttach is null. Media-only accessors and getHyperlink throw a NullPointerException for the
 * wrong kind, so callers check isHyperlink() before using them. Equality and hash code rest only
 * on getId().
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.google.common.base.Objects;

import java.util.Date;

public class AttachmentWrapper implements Identifiable {

    private final MediaAttach mediaAttach;
    private final Hyperlink hyperlink;

    public AttachmentWrapper(MediaAttach media) {
        mediaAttach = media;
        hyperlink = null;
    }

    public AttachmentWrapper(Hyperlink link) {
        hyperlink = link;
        mediaAttach = null;
    }

    @Override
    public String getId() {
        return mediaAttach == null ? hyperlink.getHyperlinkId() : mediaAttach.getAttachmentId();
    }

    @NonNull
    @Override
    public String toString() {
        return mediaAttach == null ? hyperlink.toString() : mediaAttach.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the same runtime class, so another Identifiable type with the same id never
		// compares equal.
		if (o == null || getClass() != o.getClass()) return false;
		Identifiable that = (Identifiable) o;
		return Objects.equal(getId(), that.getId());
	}

    public int getAttachmentTypeCode() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }
        return mediaAttach.getAttachmentTypeCode();
    }

    public String getLocalFilePath() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }
        return mediaAttach.getLocalFilePath();
    }

    public Date getModifiedDateTime() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }
        return mediaAttach.getModifiedDateTime();
    }

    public boolean isHyperlink() {
        return hyperlink != null;
    }

    public String getHyperlink() {
        if (hyperlink == null) {
            throw isHyperlinkNotCalled();
        }
        return hyperlink.getHyperlink();
    }

    public void setModifiedDateTime(Date date) {
        if (mediaAttach == null) {
            hyperlink.setModifiedDateTime(date);
        } else {
            mediaAttach.setModifiedDateTime(date);
        }
    }

    /**
     * Sets the deleted flag on whichever item is held and then persists it at once through save().
     */
    public void markAsDeleted(boolean value) {
        if (mediaAttach == null) {
            hyperlink.markAsDeleted(value);
        } else {
            mediaAttach.markAsDeleted(value);
        }
        save();
    }

    /**
     * Unlike the other branching methods, returns without doing anything when neither item is
     * held.
     */
    public void delete() {
        if (hyperlink == null && mediaAttach == null) {
            return;
        }
        if (mediaAttach == null) {
            hyperlink.delete();
        } else {
            mediaAttach.delete();
        }
    }

    public void save() {
        if (mediaAttach == null) {
            hyperlink.save();
        } else {
            mediaAttach.save();
        }
    }

    public MediaAttach getMediaAttach() {
        return mediaAttach;
    }

    public Hyperlink getHyperlinkAttachWrapper() {
        return hyperlink;
    }

    /**
     * Returns the held item's getId(), not the attachment or hyperlink id that getId() uses; the
     * cast throws if that id is not a String.
     */
    public String getActionId() {
        if (mediaAttach == null) {
            return (String) hyperlink.getId();
        }
        return (String) mediaAttach.getId();
    }

    /**
     * Returns rather than throws the exception, so call sites write throw isHyperlinkNotCalled()
     * and the compiler treats that branch as ending there.
     */
    private NullPointerException isHyperlinkNotCalled() {
        return new NullPointerException("call isHyperlink() first");
    }

    public String getMediaClassName() {
        return mediaAttach == null ? hyperlink.getHyperlinkClassName() : mediaAttach.getAttachmentClassName();
    }
}
