/*
 * Holds the integer request codes that activities and dialogs use to tell their results apart; all
 * values here are distinct.
 */
package com.quaritra.compliance.androidv17;

public class RequestCodes {
    public static final int IMAGE_CAPTURE = 101;
    public static final int VIDEO_CAPTURE = 102;
    public static final int AUDIO_CAPTURE = 103;
    public static final int PICK_FROM_GALLERY = 104;
    public static final int CREATE_ACTION_TO_REFER = 105;
    public static final int CREATE_FINDING_TO_REFER = 106;
    public static final int ATTACHMENTS_FROM_PERFORM = 107;
    public static final int ATTACHMENTS_FROM_FINDING = 108;
    public static final int SAVE_DIALOG_FROM_ACTION = 109;
    public static final int COMMENTS_FROM_FINDING = 110;
    public static final int AUTO_SYNC_CONFIRMATION_REQUEST = 111;
    public static final int ACTION_TRANSITION_DIALOG_COMMENTS = 3;
    public static final int ACTION_COMMENTS_REQUEST_CODE = 2;
    public static final int REQUEST_CODE_OPEN_SETTINGS = 888;

    //Actions List
    public static final int EVENT_FILTER = 150;
    public static final int ACTION_FILTER = 151;
    public static final int FINDING_FILTER = 152;
    public static final int ACTION_CREATE = 153;
    public static final int CONTROL_FILTER = 154;
    public static final int OBLIGATION_FILTER = 155;

    //Findings List
    public static final int FINDING_CREATE = 156;

    //GPS Provider
    public static final int GPS_GET_LAST_KNOWN_LOCATION = 201;
    /**
     * These three are the ids of the GPS provider's operations and come back as permission request
     * codes, so they must not reuse any other value here.
     */
    public static final int GPS_REQUEST_LOCATION_UPDATES = 202;
    public static final int GPS_REMOVE_UPDATES = 203;
}
