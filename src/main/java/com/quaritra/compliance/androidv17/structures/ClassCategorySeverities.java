/*
 * Gson-mapped record that ties a template class ID and a template category ID to a severity ID,
 * each read from the JSON key in its annotation.
 */
package com.quaritra.compliance.androidv17.structures;

import com.google.gson.annotations.SerializedName;

public class ClassCategorySeverities
{
    public static String CATEGORY_SEVERITIES = "ClassCategorySeverities";

    @SerializedName("QTemplateClassID")
    public Long qTemplateClassId;

    @SerializedName("QTemplateCategoryID")
    public Long qTemplateCategoryId;

    @SerializedName("SeverityID")
    public String severityID;
}
