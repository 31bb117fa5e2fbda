package com.quaritra.compliance.androidv17.utils;

/**
 * Object that exposes an id
 *
 */
public interface Identifiable {

    /**
     * Get object's id
     *
     */
    Object getId();
}
