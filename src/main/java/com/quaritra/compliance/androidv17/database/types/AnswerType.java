/*
 * Int codes for question answer types, plus a list of all of them built by reflection over the
 * class's own int fields. Adding a new int constant therefore also adds it to supportedAnswerTypes
 * with no other change. The numbering is not contiguous, so range checks on these codes do not
 * work.
 */
package com.quaritra.compliance.androidv17.database.types;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AnswerType {

    public static final int CHECK_BOX = 1;
    public static final int RADIO_BUTTON = 2;
    public static final int TEXT_BOX = 3;
    public static final int MULTILINE_TEXT_BOX = 4;
    public static final int DATE = 8;
    public static final int RISK_ASSESSMENT = 9;
    public static final int DROP_DOWN = 10;
    public static final int DROP_DOWN_IMPROVED = 78;
    public static final int SCORE = 11;
    public static final int PERCENT_CALCULATION = 15;
    public static final int NOT_APPLICABLE = 19;
    public static final int ITEM_SUB_ITEM_DROP_DOWN = 20;
    public static final int HEAT_MAP = 23;
    public static final int SIGNATURE = 7;
    public static final int RANGE = 21;
    public static final int TIME = 22;
    public static final int HOURS_WORKED = 51;
    public static final int BUTTON = 54;
    public static final int LINE_BREAK = 53;
    public static final int COMPLETE_FORM_WORKFLOW = 52;
    public static final int FORM = 24;
    public static final int TEXT = 25;
    public static final int PARTY_INVOLVED = 26;
    public static final int PARTY_INVOLVED_INDIVIDUAL = 48;
    public static final int PARTY_INVOLVED_SIMPLE = 63;
    public static final int WORKFLOW = 27;
    public static final int VIMEO = 28;
    public static final int CAPTURE_GPS = 29;
    public static final int ADDRESS = 30;
    public static final int HYPERLINK = 31;
    public static final int REVERSE_WORKFLOW = 41;
    public static final int NUMERIC = 42;
    public static final int STATUS = 43;
    public static final int EDITABLE_DROPDOWN = 46;
    public static final int ENTITY_ADDITION_INFO = 60;
    public static final int TEST = 49;
    public static final int MULTI_LEVEL_DROPDOWN = 59;
    public static final int POTENTIAL_SEVERITY = 65;
    public static final int ACTUAL_SEVERITY = 64;
    public static final int API_CALL_TRIGGER = 79;
    public static final int TABLE = 80;

    public static final int CALCULATED_FIELD = 75;


    // every int constant declared above counts as a supported answer type
    public static final List<Integer> supportedAnswerTypes = getSupportedAnswerTypes();

    /**
     * Runs during static initialization. The int constants are compile-time constants, so their
     * values are already set when read here. Only fields whose declared type is primitive int are
     * taken, so the List field and any Integer field are skipped. getDeclaredFields has no
     * specified order, so callers should test membership rather than position.
     */
    private static List<Integer> getSupportedAnswerTypes() {
        Field[] declaredFields = AnswerType.class.getDeclaredFields();
        List<Integer> supportedAnswerTypes = new ArrayList<Integer>();
        for (Field field : declaredFields) {
            if (field.getType() == int.class) {
                try {
                    // A null receiver works because the fields are static. An instance int field
                    // would throw here, ending as IllegalStateException during class
                    // initialization.
                    supportedAnswerTypes.add(field.getInt(null));
                } catch (Exception ex) {
                    throw new IllegalStateException("cant get supported AnswerTypes", ex);
                }
            }
        }
        return supportedAnswerTypes;
    }

}
