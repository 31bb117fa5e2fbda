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
     * Works for any UniversalComment, so action comments and other comment owners share one wire
     * format.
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
     * Always produces an ActionComments, so ownerId is read as the action id.
     */
    public static ActionComments map(SerializableComment comment) {
        ActionComments admAdvancedSettingsComment = new ActionComments();
        admAdvancedSettingsComment.actionCommentId = comment.commentId;
        admAdvancedSettingsComment.actionId = comment.ownerId;
        admAdvancedSettingsComment.createdDateTime = comment.createdDateTime;
        admAdvancedSettingsComment.logDateTime = comment.logDateTime;
        admAdvancedSettingsComment.userId = comment.userId;
        admAdvancedSettingsComment.note = comment.note;

        return admAdvancedSettingsComment;
    }
}
