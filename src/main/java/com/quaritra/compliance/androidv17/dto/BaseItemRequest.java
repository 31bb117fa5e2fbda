/*
 * Empty base type that the per-module item requests and the last-completed parameters extend.
 */
package com.quaritra.compliance.androidv17.dto;

public class BaseItemRequest {
}
