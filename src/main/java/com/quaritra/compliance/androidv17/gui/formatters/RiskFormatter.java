/*
 * Renders a risk cell as level name plus parenthesized score, or empty text for null.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

import com.quaritra.compliance.androidv17.structures.RiskMatrix;

public class RiskFormatter {

    public static String formatRiskLevel(RiskMatrix.CellInfo cellInfo) {
        if (cellInfo == null) return "";

        return cellInfo.riskLevel.riskLevelName + " (" + cellInfo.riskScore.score + ")";
    }
}
