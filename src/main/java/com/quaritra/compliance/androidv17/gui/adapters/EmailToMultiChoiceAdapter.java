/*
 * Keeps the list of checked e-mail recipients in the shared DataBundle under checkedKey. On each
 * update it reads the current group and auditee from the bundle. It reloads the checked users only
 * on the first update or when either of them differs from the previous call. Otherwise the earlier
 * checkedUsers list is written back unchanged.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;

/**
 * A {@link UsersMultiChoiceAdapter} that keeps the checked e-mail recipients
 * for the current group and Auditee.
 */
public class EmailToMultiChoiceAdapter extends UsersMultiChoiceAdapter {

    private final String checkedKey;
    private Long groupId;
    private String auditeeId;

    /**
     * Starts false so that the first update always recalculates, even when no group or auditee is
     * set.
     */
    private Boolean updated = false;

    public EmailToMultiChoiceAdapter(Context context, DataBundle dataBundle, String checkedKey) {
        super(context, dataBundle, checkedKey);
        this.checkedKey = checkedKey;
    }

    @Override
    public void update() {
        UserHelper userHelper = UserHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

        //Need to recalculate if properties are changed
        Boolean hasChanged = needToRecalculate(group, auditee);
        // For example, two calls with the same group and auditee query the database only once, and
        // the second call reuses the stored list.
        if (hasChanged && auditee != null) {
            checkedUsers = userHelper.getCheckedEmailToUsers(group.groupId, auditee.auditeeId);
        } else if (hasChanged && auditee == null) {
            //No auditee set, so nobody is checked
            checkedUsers = new ArrayList<>();
        }
        // update data bundle
        dataBundle.putList(checkedKey, checkedUsers);
    }

    /**
     * Returns true on the first call, or when the group or auditee has gone from set to unset, or
     * when its id differs. The new ids are then recorded for the next comparison. For example, a
     * stored auditeeId "A1" compared with auditee "A2" gives true and stores "A2".
     */
    private Boolean needToRecalculate(Group group, Auditee auditee) {
        Boolean hasChanged = (!updated
                || ((group == null && groupId != null) || (group != null && group.groupId != groupId))
                || ((auditee == null && auditeeId != null) || (auditee != null && !auditee.auditeeId.equals(auditeeId))));

        if (!updated) updated = true;
        if (hasChanged) {
            groupId = group == null ? null : group.groupId;
            auditeeId = auditee == null ? null : auditee.auditeeId;
        }

        return hasChanged;
    }
}
