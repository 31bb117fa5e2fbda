/*
 * Copies action fields to and from ActionRequestTransitionData. Both directions read the company
 * from CmoApplication, so the application must be set up first. Whether the company is responsible
 * decides if responsibleId carries the company id or the user id.
 */
package com.quaritra.compliance.androidv17.json.mappers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.json.entities.ActionRequestTransitionData;

public class ActionRequestTransitionDataMapper {

    /**
     * Builds a new payload from the action. The logged-in user must be non-null, because
     * assignorId is read from it.
     */
    public static ActionRequestTransitionData map(Action action) {

        ActionRequestTransitionData data = new ActionRequestTransitionData();

        data.actionProgress = action.progress;
        data.actionText = action.actionText;
        data.approvedDateTime = action.approvedDateTime;
        // The assignor is the user logged in at mapping time, not a value stored on the action.
        data.assignorId = CmoApplication.getInstance().getLoggedInUser().userId;
        data.completedDateTime = action.completedDateTime;
        data.verifiedDateTime = action.verifiedDateTime;
        // The three coordinates go in through setGPS, and the reverse map reads them back from
        // data.gps.
        data.setGPS(action.x, action.y, action.z);
        data.obligationComplianceStatus = action.obligationComplianceStatus;
        data.responsibleId = CmoApplication.getInstance().getCompany().isCompanyResponsible() ? action.responsibleCompanyId : action.responsibleUserId;
        data.dueDate = action.dueDate;
        return data;
    }

    /**
     * data.gps must be non-null, or this throws before the responsible id and due date are
     * copied.
     */
    public static void map(ActionRequestTransitionData data, Action action) {

        // Writes into the given action in place, and assignorId from the payload is never copied
        // back.
        action.progress = data.actionProgress;
        action.actionText = data.actionText;
        action.approvedDateTime = data.approvedDateTime;
        action.completedDateTime = data.completedDateTime;
        action.verifiedDateTime = data.verifiedDateTime;

        action.x = data.gps.x;
        action.y = data.gps.y;
        action.z = data.gps.z;

        action.obligationComplianceStatus = data.obligationComplianceStatus;

        // Only one responsible field is written. The other keeps its previous value on action.
        if (CmoApplication.getInstance().getCompany().isCompanyResponsible()) {
            action.responsibleCompanyId = data.responsibleId;
        } else {
            action.responsibleUserId = data.responsibleId;
        }
        action.dueDate = data.dueDate;
    }
}
