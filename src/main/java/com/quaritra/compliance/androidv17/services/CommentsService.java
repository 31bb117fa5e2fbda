/*
 * Puts comment storage for two owner kinds, actions and findings, behind the UniversalComment
 * interface so the comments fragment can load and create comments without knowing the concrete
 * class. The fragment's CommentsEntityType chooses which helper queries the database and which
 * entity class is instantiated, and any other type raises IllegalStateException.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.androidv17.gui.fragments.CommentsFragment;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;

import java.util.ArrayList;
import java.util.List;

public class CommentsService {
    /**
     * Copies each row into a fresh list typed as UniversalComment, since a List of ActionComments
     * or FindingComments cannot be returned as that type directly. ownerId is passed unchanged to
     * the helper for the chosen type.
     */
    public static List<UniversalComment> getCommentsByOwnerId(String ownerId, CommentsFragment.CommentsEntityType type){
        List<UniversalComment> comments = new ArrayList<>();
        if (type == CommentsFragment.CommentsEntityType.ACTION) {
            List<ActionComments> actionComments = ActionHistoryCommentsHelper.getInstance().select(ownerId);
            for (ActionComments item : actionComments) {
                comments.add(item);
            }
        } else if (type == CommentsFragment.CommentsEntityType.FINDING) {
            List<FindingComments> findingComments = FindingCommentsHelper.getInstance().getByFindingId(ownerId);
            for (FindingComments item : findingComments) {
                comments.add(item);
            }
        } else {throw new IllegalStateException("unsupported type of comments");}

        return comments;
    }

    /**
     * Returns a newly constructed entity of the matching class; nothing is written to the database
     * here.
     */
    public static UniversalComment createComment(CommentsFragment.CommentsEntityType type) {
        if (type == CommentsFragment.CommentsEntityType.ACTION) {
            return new ActionComments();
        } else if (type == CommentsFragment.CommentsEntityType.FINDING) {
            return new FindingComments();
        } else {
            throw new IllegalStateException("unsupported comments type");
        }
    }
}
