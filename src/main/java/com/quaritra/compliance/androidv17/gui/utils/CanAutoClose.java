/*
 * Three-state flag: INIT alongside the YES and NO answers.
 */
package com.quaritra.compliance.androidv17.gui.utils;

public enum CanAutoClose {
    INIT,
    YES,
    NO
}
