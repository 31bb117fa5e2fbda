/*
 * Abstract summary type whose subclasses each turn their id into a BaseItemRequest.
 */
package com.quaritra.compliance.androidv17.dto;

public abstract class BaseShortModel {
    public abstract BaseItemRequest getItemRequest();
}
