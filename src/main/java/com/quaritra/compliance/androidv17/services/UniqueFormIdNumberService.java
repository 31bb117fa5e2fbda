/*
 * Gives the seconds elapsed since local midnight, e.g. 13:05:07 gives 13×3600+5×60+7 = 47107.
 */
package com.quaritra.compliance.androidv17.services;

import java.util.Calendar;

public class UniqueFormIdNumberService {

    public static long getUniqueId() {
        Calendar cal = Calendar.getInstance();
        long l = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
                (cal.get(Calendar.MINUTE) * 60) +
                cal.get(Calendar.SECOND);
        return l;
    }
}
