/*
 * Derives a display status label for a user's competence and maps labels to color resources.
 * getUserCompetence looks up the user's UserCompetence in CompetenceService.bigMap. With no
 * record, it reports Not Competent only when getRequered finds the competence among the user's
 * job-title competences. Otherwise it decides from the in-training flag and the from and to dates
 * compared with the current time. getColorResource switches on the same label strings, so any new
 * label needs a matching case or it falls to the default color.
 */
package com.quaritra.compliance.androidv17.database;

import android.content.Context;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Competence;
import com.quaritra.compliance.androidv17.database.entities.JobTitleCompetence;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.helpers.JobTitleCompetenceHelper;
import com.quaritra.compliance.androidv17.services.CompetenceService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CompetenceStatus {
    private Context context;

    public CompetenceStatus(Context context) {
        this.context = context;
    }

    /**
     * These divisors turn a millisecond difference into whole days; MINUTE serves as both seconds
     * per minute and minutes per hour.
     */
    private static final int MILLI_SECOND = 1000;
    private static final int MINUTE = 60;
    private static final int DAY = 24;
    private static final int DAYS_30 = 30;
    private static final int DAYS_60 = 60;
    private static final int DAYS_90 = 90;

    public static final String DefaultStatus = "All Statuses";
    public static final String Competence = "Competent";
    public static final String Expring_in_30_days = "Expring in 30 Days";
    public static final String Expring_in_60_days = "Expring in 60 Days";
    public static final String Expring_in_90_days = "Expring in 90 Days";
    public static final String Competent_but_expired = "Competent but Expired";
    public static final String Competent_in_the_future = "Competent in the future";
    public static final String Not_competent = "Not Competent";
    public static final String In_training = "In Training";
    public static final String Overdue = "Overdue";

    public static List<String> allStatuses = new LinkedList<>();

    /**
     * True when any JobTitleCompetence for the user's job title has the same competenceId; a user
     * with no job title, or a title with no list, is never required.
     */
    public static boolean getRequered(User user, Competence competence) {
        if (user.jobTitleId == null) return false;
        List<JobTitleCompetence> jobTitleCompetenceList = JobTitleCompetenceHelper.getInstance()
                .getByJobTitleId(user.jobTitleId);
        if (jobTitleCompetenceList == null) return false;

        for (JobTitleCompetence jobTitleCompetence : jobTitleCompetenceList) {
            if (jobTitleCompetence.competenceId.equals(competence.competenceId)) return true;
        }
        return false;
    }

    public static String getUserCompetence(User user, Competence competence) {
        // bigMap is keyed by user, and its values map a competenceId to a UserCompetence; it must
        // already hold an entry for this user, or the chained get throws.
        UserCompetence userCompetence = CompetenceService.bigMap.get(user)
                .get(competence.competenceId);
        if (userCompetence == null) {
            if (getRequered(user, competence)) return Not_competent;
            return "";
        } else {
            long currCalendarTime = new Date().getTime();
            // The checks run in order: in training wins over any dates, and a record with neither
            // date counts as Competent.
            if (userCompetence.inTraining) return In_training;
            if (userCompetence.fromDate == null && userCompetence.toDate == null) return Competence;
            // Without a toDate, fromDate must be non-null here because the both-null case returned
            // above; a fromDate already passed gives Competent, and a later one gives the empty
            // string.
            if (userCompetence.toDate != null) {
                // With toDate still ahead, a fromDate that is also ahead means Not Competent;
                // otherwise the number of days left picks an expiry band.
                if (userCompetence.toDate.getTime() > currCalendarTime) {
                    if (userCompetence.fromDate != null
                            && userCompetence.fromDate.getTime() > currCalendarTime)
                        return Not_competent;
                    // whole days left, computed with integer division
                    float diff = (userCompetence.toDate.getTime() - currCalendarTime)
                            / MILLI_SECOND / MINUTE / MINUTE / DAY;

                    // With 45 days and 23 hours left, the division gives 45, which fails the
                    // 30-day test and passes the 60-day one, so the result is Expring in 60 Days;
                    // more than 90 whole days matches no band and falls through to the empty
                    // string.
                    if (diff <= DAYS_30) return Expring_in_30_days;
                    else if (diff <= DAYS_60) return Expring_in_60_days;
                    else if (diff <= DAYS_90) return Expring_in_90_days;
                } else {
                    // Because the test is strictly less-than, a toDate exactly equal to now
                    // matches neither branch and ends with the empty string.
                    if (userCompetence.toDate.getTime() < currCalendarTime) {
                        return Competent_but_expired;
                    }
                }

            } else if (userCompetence.fromDate.getTime() < currCalendarTime) return Competence;
        }
        // The empty string means no status, and getColorResource maps it, like any unmatched
        // label, to the required-by-role color.
        return "";
    }

    public static int getColorResource(String status) {
        int colorResource;
        switch (status) {
            case Competence:
                colorResource = R.color.competent;
                break;

            case Expring_in_30_days:
                colorResource = R.color.expringIn30Days;
                break;

            case Expring_in_60_days:
                colorResource = R.color.expringIn60Days;
                break;

            case Expring_in_90_days:
                colorResource = R.color.expringIn90Days;
                break;

            case Competent_but_expired:
                colorResource = R.color.competentButExpired;
                break;

            case Competent_in_the_future:
                colorResource = R.color.competentInFuture;
                break;

            case Not_competent:
                colorResource = R.color.notCompetent;
                break;

            case In_training:
                colorResource = R.color.inTraining;
                break;

            case Overdue:
                colorResource = R.color.overdue;
                break;

            default:
                colorResource = R.color.requiredByRole;
        }
        return colorResource;
    }
}
