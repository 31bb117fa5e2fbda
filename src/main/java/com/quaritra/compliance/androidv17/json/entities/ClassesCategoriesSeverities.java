/*
 * Plain holder for template class and category ids plus severity ids and likelihood and
 * consequence scores. Every field is boxed or a string, so each may be null when unset.
 */
package com.quaritra.compliance.androidv17.json.entities;

public class ClassesCategoriesSeverities {

    public Long QTemplateClassID;

    public Long QTemplateCategoryID;

    public String SeverityID;

    public String PotentialSeverityID;

    public Integer PotentialSeverityLikelihood;

    public Integer PotentialSeverityConsequence;

    public String ActualSeverityID;

    public Integer ActualSeverityLikelihood;

    public Integer ActualSeverityConsequence;

}
