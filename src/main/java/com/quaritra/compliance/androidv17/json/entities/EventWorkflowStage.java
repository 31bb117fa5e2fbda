/*
 * Holds one workflow stage's settings as public mutable fields, including its steps, report ids
 * and status codes. equals and hashCode compare values over every field except steps. As a result,
 * two stages that differ only in their steps compare equal and hash the same.
 */
package com.quaritra.compliance.androidv17.json.entities;

import java.util.List;

public class EventWorkflowStage {

    public String id;
    public String sentCustomReportId;
    public String reverseStageId;
    public String reverseCustomReportId;
    public int duration;
    public int startDateSource;
    public int completionRule;
    public boolean onScreenReviewOfActionNotification;
    public boolean isReversible;
    public boolean reverted;
    public boolean enableNotifications;
    /**
     * Left out of equals and hashCode, so changing the steps never affects equality or a stage's
     * position in a hash-based collection.
     */
    public List<EventWorkflowStep> steps;
    public Integer newAuditStatus;
    public Integer newAuditSubStatus;
    public Integer newSpecificAuditStatusID;
    public Integer sentReportTypeCode;
    public Integer reverseAuditStatusCode;
    public Integer reverseSpecificAuditStatusID;
    public Integer reverseReportTypeCode;
    /**
     * An Integer, separate from the String reverseCustomReportId above even though the two names
     * differ only in case; equals and hashCode include both.
     */
    public Integer reverseCustomReportID;
    public Integer sendedReportTypeCode;
    /**
     * Separate from sentCustomReportId; equals and hashCode include both.
     */
    public String sendedCustomReportID;
    public Long qTemplateId;
    public String startedDateTime;
    public boolean generateEventLabel;
    public String eventTemplateId;
    public int position;

    /**
     * Leaves id null, so calling equals or hashCode on such an instance throws until id is set.
     */
    public EventWorkflowStage() {
    }

    /**
     * Sets only id, the reversible flag and the reverse stage id; every other field keeps its
     * default of null, 0 or false.
     */
    public EventWorkflowStage(String id, boolean isReversible, String reverseStageId) {
        this.id = id;
        this.isReversible = isReversible;
        this.reverseStageId = reverseStageId;
    }

    /**
     * Compares the primitive fields first, then id, then each nullable field in turn, so any
     * single difference makes it return false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so an instance of a subclass never
        // equals an EventWorkflowStage and the relation stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        EventWorkflowStage that = (EventWorkflowStage) o;

        if (duration != that.duration) return false;
        if (startDateSource != that.startDateSource) return false;
        if (completionRule != that.completionRule) return false;
        if (onScreenReviewOfActionNotification != that.onScreenReviewOfActionNotification)
            return false;
        if (isReversible != that.isReversible) return false;
        if (reverted != that.reverted) return false;
        if (enableNotifications != that.enableNotifications) return false;
        if (generateEventLabel != that.generateEventLabel)
            return false;
        if (position != that.position) return false;
        // Assumes this.id is non-null; on the other object it may be null and then simply
        // compares unequal.
        if (!id.equals(that.id)) return false;
        // Two nulls count as equal, and a null against a non-null counts as unequal. For example,
        // null against "A" takes the second branch, finds that.sentCustomReportId != null and
        // returns false.
        if (sentCustomReportId != null ? !sentCustomReportId.equals(that.sentCustomReportId) : that.sentCustomReportId != null)
            return false;
        if (reverseStageId != null ? !reverseStageId.equals(that.reverseStageId) : that.reverseStageId != null)
            return false;
        if (reverseCustomReportId != null ? !reverseCustomReportId.equals(that.reverseCustomReportId) : that.reverseCustomReportId != null)
            return false;
        if (newAuditStatus != null ? !newAuditStatus.equals(that.newAuditStatus) : that.newAuditStatus != null)
            return false;
        if (newAuditSubStatus != null ? !newAuditSubStatus.equals(that.newAuditSubStatus) : that.newAuditSubStatus != null)
            return false;
        if (newSpecificAuditStatusID != null ? !newSpecificAuditStatusID.equals(that.newSpecificAuditStatusID) : that.newSpecificAuditStatusID != null)
            return false;
        if (sentReportTypeCode != null ? !sentReportTypeCode.equals(that.sentReportTypeCode) : that.sentReportTypeCode != null)
            return false;
        if (reverseAuditStatusCode != null ? !reverseAuditStatusCode.equals(that.reverseAuditStatusCode) : that.reverseAuditStatusCode != null)
            return false;
        if (reverseSpecificAuditStatusID != null ? !reverseSpecificAuditStatusID.equals(that.reverseSpecificAuditStatusID) : that.reverseSpecificAuditStatusID != null)
            return false;
        if (reverseReportTypeCode != null ? !reverseReportTypeCode.equals(that.reverseReportTypeCode) : that.reverseReportTypeCode != null)
            return false;
        if (reverseCustomReportID != null ? !reverseCustomReportID.equals(that.reverseCustomReportID) : that.reverseCustomReportID != null)
            return false;
        if (sendedReportTypeCode != null ? !sendedReportTypeCode.equals(that.sendedReportTypeCode) : that.sendedReportTypeCode != null)
            return false;
        if (sendedCustomReportID != null ? !sendedCustomReportID.equals(that.sendedCustomReportID) : that.sendedCustomReportID != null)
            return false;
        if (qTemplateId != null ? !qTemplateId.equals(that.qTemplateId) : that.qTemplateId != null)
            return false;
        if (startedDateTime != null ? !startedDateTime.equals(that.startedDateTime) : that.startedDateTime != null)
            return false;
        return eventTemplateId != null ? eventTemplateId.equals(that.eventTemplateId) : that.eventTemplateId == null;
    }

    /**
     * Folds the same fields that equals checks using the multiplier 31, with 0 for a null and 1 or
     * 0 for a boolean, and int overflow wraps silently. For example, if id hashes to 5 and every
     * other field is null, 0 or false, the result is 5·31^25 reduced to an int. Because the hashed
     * fields are public, changing one after the stage is stored in a HashSet or used as a HashMap
     * key leaves the stage unfindable there.
     */
    @Override
    public int hashCode() {
        // Needs id to be non-null, as equals does.
        int result = id.hashCode();
        result = 31 * result + (sentCustomReportId != null ? sentCustomReportId.hashCode() : 0);
        result = 31 * result + (reverseStageId != null ? reverseStageId.hashCode() : 0);
        result = 31 * result + (reverseCustomReportId != null ? reverseCustomReportId.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + startDateSource;
        result = 31 * result + completionRule;
        result = 31 * result + (newAuditStatus != null ? newAuditStatus.hashCode() : 0);
        result = 31 * result + (newAuditSubStatus != null ? newAuditSubStatus.hashCode() : 0);
        result = 31 * result + (newSpecificAuditStatusID != null ? newSpecificAuditStatusID.hashCode() : 0);
        result = 31 * result + (sentReportTypeCode != null ? sentReportTypeCode.hashCode() : 0);
        result = 31 * result + (reverseAuditStatusCode != null ? reverseAuditStatusCode.hashCode() : 0);
        result = 31 * result + (reverseSpecificAuditStatusID != null ? reverseSpecificAuditStatusID.hashCode() : 0);
        result = 31 * result + (reverseReportTypeCode != null ? reverseReportTypeCode.hashCode() : 0);
        result = 31 * result + (reverseCustomReportID != null ? reverseCustomReportID.hashCode() : 0);
        result = 31 * result + (sendedReportTypeCode != null ? sendedReportTypeCode.hashCode() : 0);
        result = 31 * result + (sendedCustomReportID != null ? sendedCustomReportID.hashCode() : 0);
        result = 31 * result + (qTemplateId != null ? qTemplateId.hashCode() : 0);
        result = 31 * result + (startedDateTime != null ? startedDateTime.hashCode() : 0);
        // Booleans add 1 or 0, which matches the == comparisons in equals.
        result = 31 * result + (onScreenReviewOfActionNotification ? 1 : 0);
        result = 31 * result + (isReversible ? 1 : 0);
        result = 31 * result + (reverted ? 1 : 0);
        result = 31 * result + (enableNotifications ? 1 : 0);
        result = 31 * result + (generateEventLabel ? 1 : 0);
        result = 31 * result + (eventTemplateId != null ? eventTemplateId.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }
}
