/*
 * Turns a millisecond count given as text into whole hours or minutes, rounded down.
 */
package com.quaritra.compliance.androidv17.utils;

public class TimeConversion {

    public static String convertToHrsMin(String mls) {
        String convertedTime;
        int duration = Integer.parseInt(mls);
        int min = (duration/1000) / 60;
        // More than 60 minutes switches to hours: 7200000 gives "2 hrs", while 3600000 gives "60
        // min".
        if (min > 60) {
            long hr = duration / 3600000L;
            convertedTime = String.valueOf(hr) + " hrs";
        } else {
        	long minutes = duration / 60000L;
            convertedTime = String.valueOf(minutes) + " min";
        }
        return convertedTime;
    }

}
