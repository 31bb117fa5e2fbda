/*
 * Plain data form of a comment, filled and read by CommentsMapper when converting to and from
 * stored comments.
 */
package com.quaritra.compliance.androidv17.json.entities;

import java.util.Date;

public class SerializableComment {

    public String commentId;
    public Long userId;
    public String note;
    public Date logDateTime;
    public Date createdDateTime;
    public String ownerId;
}
