/*
 * Callback with no arguments, fired when an actual severity value changes.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface OnActualSeverityValueChangedListener {
    void onActualSeverityValueChanged();
}
