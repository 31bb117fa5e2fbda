/*
 * Parameter type with no fields, so Gson writes it as an empty JSON object.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

public class DocumentSyncParameters {
}
