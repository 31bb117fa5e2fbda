/*
 * Integer codes for the add-comment option, from DISABLED (0) to a mandatory comment with
 * attachment (3).
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class AddCommentOption {
  public static final int DISABLED = 0;
  public static final int OPTIONAL = 1;
  public static final int COMMENT_MANDATORY = 2;
  public static final int COMMENT_WITH_ATTACHMENT_MANDATORY = 3;
}
