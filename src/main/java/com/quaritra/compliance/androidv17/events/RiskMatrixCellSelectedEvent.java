/*
 * Reports a risk matrix cell choice, with an optional risk type and a flag for an empty selection.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.structures.RiskMatrix;

public class RiskMatrixCellSelectedEvent {

    private RiskMatrix.CellInfo cell;
    /**
     * Boxed so that null can mean no risk type was given; the no-argument and one-cell
     * constructors leave it null.
     */
    private Integer riskType = null;
    private boolean isNothingSelected;

    public RiskMatrixCellSelectedEvent() {
    }

    public RiskMatrixCellSelectedEvent(RiskMatrix.CellInfo cell) {
        this.cell = cell;
    }

    public RiskMatrixCellSelectedEvent(RiskMatrix.CellInfo cell, Integer riskType) {
        this.cell = cell;
        this.riskType = riskType;
    }

    public RiskMatrix.CellInfo getCell() {
        return cell;
    }

    public Integer getRiskType() {
        return riskType;
    }

    public boolean isNothingSelected() {return isNothingSelected;}

    /**
     * The only setter in the class; the cell and risk type stay as constructed.
     */
    public void setIsNothingSelected(boolean nothingSelected) {this.isNothingSelected = nothingSelected;}
}
