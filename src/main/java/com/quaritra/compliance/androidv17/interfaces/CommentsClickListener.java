/*
 * Callback that receives the comment a user clicked on.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface CommentsClickListener {

    void commentClick(UniversalComment comment);

}
