package com.quaritra.compliance.androidv17.utils;

import com.google.common.base.Strings;

import java.util.Comparator;

/**
 * Orders items by their displayed name (toString), ignoring case; a null name sorts first.
 */
public class NameComparator implements Comparator<Object> {
    @Override
    public int compare(Object first, Object second) {
        return String.CASE_INSENSITIVE_ORDER.compare(Strings.nullToEmpty(first.toString()), Strings.nullToEmpty(second.toString()));
    }
}
