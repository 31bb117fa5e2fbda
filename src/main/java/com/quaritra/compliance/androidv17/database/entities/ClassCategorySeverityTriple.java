/*
 * Plain holder that groups a class id, a category id and a severity id.
 */
package com.quaritra.compliance.androidv17.database.entities;

public class ClassCategorySeverityTriple {
    public Long classID;
    public Long categoryID;
    public String severityID;
}
