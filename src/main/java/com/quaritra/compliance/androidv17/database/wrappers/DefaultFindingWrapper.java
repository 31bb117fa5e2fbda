/*
 * Wraps a finding template from either a NonCompliance or a StandAloneDefaultFinding and exposes
 * its id, text, category and likelihood and consequence codes through one set of getters. Each
 * getter reads nonCompliance when it is set and otherwise requires standAloneDefaultFinding. A
 * wrapper built from null therefore throws a NullPointerException on first use. The class also
 * serves as a Comparator that orders findings by their text, ignoring case.
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.utils.Identifiable;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class DefaultFindingWrapper implements Identifiable, Comparator<DefaultFindingWrapper> {

    private final NonCompliance nonCompliance;
    private final StandAloneDefaultFinding standAloneDefaultFinding;

    public DefaultFindingWrapper(NonCompliance nonCompliance) {
        this.nonCompliance = nonCompliance;
        standAloneDefaultFinding = null;
    }

    public DefaultFindingWrapper(StandAloneDefaultFinding standAloneDefaultFinding) {
        this.nonCompliance = null;
        this.standAloneDefaultFinding = standAloneDefaultFinding;
    }

    @Override
    public Object getId() {
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).defaultFindingId : nonCompliance.nonComplianceId;
    }

    public String getFindingText() {
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).defaultFindingText : nonCompliance.nonComplianceText;
    }

    public Long getFindingCategoryId() {
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).findingCategoryId : nonCompliance.categoryId;
    }

    public int getLikelihoodCode() {
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).likelihoodCode : nonCompliance.likelihoodCode;
    }

    public int getConsequenceCode() {
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).consequenceCode : nonCompliance.consequenceCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the same text as getFindingText().
        return nonCompliance == null ? Objects.requireNonNull(standAloneDefaultFinding).defaultFindingText : nonCompliance.nonComplianceText;
    }

    /**
     * True for the NonCompliance source; false means the standalone template.
     */
    public boolean isDefaultFindingNonComplianceType() {
        return nonCompliance != null;
    }

    @Override
    public int compare(DefaultFindingWrapper o1, DefaultFindingWrapper o2) {
        // Lowercases both texts in the default locale first, so "Leak" and "leak" compare as 0.
        return o1.getFindingText().toLowerCase(Locale.getDefault()).compareTo(o2.getFindingText().toLowerCase(Locale.getDefault()));

    }
}
