/*
 * Sorts Competence objects alphabetically by name, ignoring case, by comparing lowercased copies
 * of both names.
 */
package com.quaritra.compliance.androidv17.utils;

import com.quaritra.compliance.androidv17.database.entities.Competence;

import java.util.Comparator;

public class CompetenceComparator implements Comparator<Competence> {
    @Override
    public int compare(Competence o1, Competence o2) {
        return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
    }


}
