/*
 * Wraps a single Document database entity under the JSON key Document, on top of the shared
 * structure DTO base.
 */
package com.quaritra.compliance.androidv17.dto.documentModule;

import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class DocumentModuleDTO extends BaseStructureDto {

    @SerializedName("Document")
    public Document document;

}
