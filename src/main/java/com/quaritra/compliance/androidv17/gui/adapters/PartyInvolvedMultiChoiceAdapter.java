/*
 * Lists the users who can be picked as parties involved, scoped to the group and auditee currently
 * held in the shared data bundle, reusing the multi-choice behaviour of UsersMultiChoiceAdapter.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

public class PartyInvolvedMultiChoiceAdapter extends UsersMultiChoiceAdapter {

    public PartyInvolvedMultiChoiceAdapter(Context context, DataBundle dataBundle, String searchText) {
        super(context, dataBundle, searchText);
    }

    @Override
    public void update() {
        UserHelper helper = UserHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        // Without an auditee in the bundle the query is skipped, and the user list keeps whatever
        // it held before.
        if (auditee != null) {
            // The last two arguments, the setting read from ApplicationSettings and a literal 0,
            // are passed straight through to getUsers.
            this.setUsers(helper.getUsers(group.groupId, auditee.auditeeId,
                    ApplicationSettings.getInstance(context).isInvolvedPartIsReporter(), 0));
        }
    }
}
