/*
 * Builds and caches a grid of risk cells, one for each consequence and likelihood pair, each
 * holding the pair's risk score and the risk level whose range contains that score. The
 * constructor reads consequences, likelihoods, scores, levels and the current company through the
 * database helpers, fills a consequence-by-likelihood grid, and transposes it when the company's
 * transpose flag is set. getInstance hands out the shared grid, rebuilding it when that flag
 * changes, and callers read cells by position or by codes. CellInfo is Parcelable so a cell can
 * travel between Android components.
 */
package com.quaritra.compliance.androidv17.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Consequence;
import com.quaritra.compliance.androidv17.database.entities.Likelihood;
import com.quaritra.compliance.androidv17.database.entities.RiskLevel;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.ConsequenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.LikelihoodHelper;
import com.quaritra.compliance.androidv17.database.helpers.RiskLevelHelper;
import com.quaritra.compliance.androidv17.database.helpers.RiskScoreHelper;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.List;

public class RiskMatrix {

    /**
     * Indexed as cells[row][column]: rows are consequences and columns likelihoods, or the reverse
     * after transposition.
     */
    private final CellInfo[][] cells;
    private static RiskMatrix instance;
    /**
     * Transpose flag in force when instance was last built; getInstance compares it with the
     * company's current flag.
     */
    private static boolean isTransposeUsed;

    public static final int INTRINSIC_TYPE = 1;
    public static final int RESIDUAL_TYPE = 2;
    public static final int TARGET_TYPE = 3;

    private RiskMatrix(){
        long companyId = CmoApplication.getInstance().getCompany().companyId;
        final List<Consequence> consequences = ConsequenceHelper.getInstance().getConsequences();
        final List<Likelihood> likelihoods = LikelihoodHelper.getInstance().getLikelihoods();

        final List<RiskLevel> riskLevels = RiskLevelHelper.getInstance().queryForAll();
        final List<RiskScore> riskScores = RiskScoreHelper.getInstance().queryForAll();

        Company company = CompanyHelper.getInstance().queryForId(companyId);
        boolean isTransponateRiskMatrixUsed = company.isTransponateRiskMatrixUsed;

        // Sized from the list lengths, so the loops fill every cell; 3 consequences and 4
        // likelihoods give a 3 by 4 grid.
        CellInfo[][] matrix = new CellInfo[consequences.size()][likelihoods.size()];
        Iterator<Consequence> consequenceIter = consequences.iterator();

        for (int i=0; i<matrix.length && consequenceIter.hasNext(); i++) {
            CellInfo[] consequenceRow = matrix[i];
            final Consequence consequence = consequenceIter.next();
            Iterator<Likelihood> likelihoodIter = likelihoods.iterator();

            // likelihoods fill each row from the last column backwards
            for (int k=consequenceRow.length-1; k>=0 && likelihoodIter.hasNext(); k--) {
                // With 4 columns the first likelihood lands in column 3 and the fourth in column
                // 0.
                final Likelihood likelihood = likelihoodIter.next();

                // Without a default, Iterables.find throws NoSuchElementException when the pair
                // has no score, which aborts the whole build, so every pair needs a RiskScore.
                final RiskScore riskScore = Iterables.find(riskScores, new Predicate<RiskScore>() {
                    @Override
                    public boolean apply(RiskScore riskScore) {
                        return riskScore.consequenceId.equals(consequence.consequenceId)
                                && riskScore.likelihoodId.equals(likelihood.likelihoodId);
                    }
                });
                // The null default leaves riskLevel null when the score is outside every inclusive
                // low to high range; with overlapping ranges the first level in list order wins.
                final RiskLevel riskLevel = Iterables.find(riskLevels, new Predicate<RiskLevel>() {
                    @Override
                    public boolean apply(RiskLevel riskLevel) {
                        return riskLevel.lowValue <= riskScore.score && riskScore.score <= riskLevel.highValue;
                    }
                }, null);

                consequenceRow[k] = new CellInfo(consequence, likelihood, riskScore, riskLevel);
            }
        }

        if (isTransponateRiskMatrixUsed) {
            cells = transponateRiskMatrix (matrix,consequences.size(), likelihoods.size());
        } else {
            cells = matrix;
        }
    }

    /**
     * Returns a new columns-by-rows array with result[i][j] = matrix[j][i]; a 3 by 4 input gives 4
     * by 3, and result[3][0] is input[0][3].
     */
    private CellInfo[][] transponateRiskMatrix (CellInfo[][] matrix, int rows, int columns){
        CellInfo [][] transponateRiskMatrix = new CellInfo[columns][rows];
        for (int i =0;i< columns;i++) {
            for (int j =0;j< rows;j++) {
                transponateRiskMatrix[i][j] = matrix[j][i];
            }
        }
        return transponateRiskMatrix;
    }

    /**
     * Queries the company on every call and rebuilds only when no grid exists or the transpose
     * flag differs from the last build, so other edits to the risk tables are not picked up until
     * then.
     */
    public static RiskMatrix getInstance(){
        long companyId = CmoApplication.getInstance().getCompany().companyId;
        Company company = CompanyHelper.getInstance().queryForId(companyId);
        boolean isTransponateRiskMatrixUsed = company.isTransponateRiskMatrixUsed;
        if (instance == null || isTransposeUsed != isTransponateRiskMatrixUsed) {
            isTransposeUsed = isTransponateRiskMatrixUsed;
            instance = new RiskMatrix();
        }
        return instance;
    }

    public int getRowsCount(){
        return cells.length;
    }

    public int getColumnsCount(){
        // An empty grid has no first row to measure, so zero is returned instead of indexing
        // cells[0].
        if (cells.length == 0) {
            return 0;
        }
        return cells[0].length;
    }

    public CellInfo getCell(int row, int column){
        return cells[row][column];
    }

    /**
     * Scans by codes, not positions, so it finds the same cell whether or not the grid is
     * transposed; returns the first match, or null if none.
     */
    public CellInfo getCellForCodes(int consequenceCode, int likelihoodCode, boolean transposeCodes){
        int tmpCode = 0;

        // Swapping means a request for consequence 5 and likelihood 2 looks up consequence 2 and
        // likelihood 5.
        if(transposeCodes){
            tmpCode = likelihoodCode;
            likelihoodCode = consequenceCode;
            consequenceCode = tmpCode;
        }

        for (CellInfo[] cellsInfos: this.cells){
            for(CellInfo cell: cellsInfos){
                if(cell.consequence.code == consequenceCode && cell.likelihood.code == likelihoodCode){
                    return cell;
                }
            }
        }
        return null;
    }

    public static class CellInfo implements Parcelable{
        public Consequence consequence;
        public Likelihood likelihood;
        public RiskScore riskScore;
        public RiskLevel riskLevel;

        public CellInfo(Consequence consequence, Likelihood likelihood, RiskScore riskScore, RiskLevel riskLevel){
            this.consequence = consequence;
            this.likelihood = likelihood;
            this.riskScore = riskScore;
            this.riskLevel = riskLevel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads the four members back in this same order, so the two
            // must change together.
            dest.writeParcelable(consequence,flags);
            dest.writeParcelable(likelihood,flags);
            dest.writeParcelable(riskScore,flags);
            dest.writeParcelable(riskLevel,flags);
        }

        public static final Parcelable.Creator<CellInfo> CREATOR
                = new Parcelable.Creator<CellInfo>() {
            public CellInfo createFromParcel(Parcel in) {
                return new CellInfo(in);
            }

            public CellInfo[] newArray(int size) {
                return new CellInfo[size];
            }
        };

        private CellInfo(Parcel in) {
            this.consequence = in.readParcelable(Consequence.class.getClassLoader());
            this.likelihood = in.readParcelable(Likelihood.class.getClassLoader());
            this.riskScore = in.readParcelable(RiskScore.class.getClassLoader());
            this.riskLevel = in.readParcelable(RiskLevel.class.getClassLoader());
        }
    }

}
