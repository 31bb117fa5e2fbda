/*
 * Converts comments both ways: any UniversalComment becomes a SerializableComment, and a
 * SerializableComment becomes an ActionComments row.
 */
package com.quaritra.compliance.androidv17.json.mappers;

import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.quaritra.compliance.androidv17.json.entities.SerializableComment;

/**
 * Mapper class for converting between serializable and database
 * objects implementing UniversalComment
 */
public class CommentsMapper {

    /**
     * Copies each field through the interface getters, so any UniversalComment implementation maps
     * the same way.
     */
    public static SerializableComment map(UniversalComment comment) {
        SerializableComment androidComment = new SerializableComment();
        androidComment.commentId = comment.getId();
        androidComment.createdDateTime = comment.getCreateDateTime();
        androidComment.logDateTime = comment.getLogDateTime();
        androidComment.note = comment.getNote();
        androidComment.userId = comment.getUserId();
        androidComment.ownerId = comment.getOwnerId();

        return androidComment;
    }

    /**
     * Always yields an ActionComments: ownerId becomes actionId and commentId becomes
     * actionCommentId, whatever kind of owner the comment came from.
     */
    public static ActionComments map(SerializableComment comment) {
        ActionComments actionComment = new ActionComments();
        actionComment.actionCommentId = comment.commentId;
        actionComment.actionId = comment.ownerId;
        actionComment.createdDateTime = comment.createdDateTime;
        actionComment.logDateTime = comment.logDateTime;
        actionComment.userId = comment.userId;
        actionComment.note = comment.note;

        return actionComment;
    }
}
