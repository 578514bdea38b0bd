/*
 * Fits linear least-squares models with an intercept, evaluates them, and scores them by
 * leave-one-out cross-validation and per-descriptor partial F values. Each solver takes a list
 * whose entry 0 is the observed data and whose later entries are descriptors. It builds a design
 * matrix whose last column is all ones and writes one coefficient per descriptor, in list order,
 * followed by the intercept. Instance solvers keep working arrays, a lazily built Gauss-Jordan
 * solver and, after an SVD fit, a covariance matrix, so an instance carries state from call to
 * call. The static scoring methods create their own calculator and refit on subsets of rows or
 * descriptors. They predict with evaluateRegression and write their results into the
 * RegressionQuality passed in.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import com.commonplatform.chemistry.GaussJordan;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegressionCalculator {
    /**
     * Counts Gauss-Jordan failures across all instances; only the first maxReportSingularError
     * (10) are logged, and later failures are counted without a message.
     */
    static long singularCount = 0;
    static long maxReportSingularError = 10;


    private static Logger m_log = LogManager.getLogger(RegressionCalculator.class);
    /**
     * Design matrix: one row per data point, descriptor columns first and a constant 1.0 column
     * last; the Gauss-Jordan paths drop it once A and b are built, while the SVD path keeps it.
     */
    double[][] vMatrix = null;
    double[] dVector = null;
    /**
     * Normal-equation matrix VᵀV (nCols × nCols) and its right-hand side Vᵀd; after a Gauss-Jordan
     * solve the solution is read back from bMatrix.
     */
    double[][] aMatrix = null;
    double[][] bMatrix = null;
    /**
     * Created on first use with that call's nCols and then reused by later calls on this instance.
     */
    GaussJordan gaussJordanSolver = null;
    /**
     * Set only by solveTheReducedEquationUsingSVD, so it is null until that method runs; destroy
     * leaves it in place.
     */
    double[][] covarianceMatrix = null;



    public RegressionCalculator() {
    }


    /**
     * Each solver's size checks treat null as "allocate", so the instance stays usable after this.
     */
    public void destroy() {
        vMatrix = null;
        dVector = null;
        aMatrix = null;
        bMatrix = null;
        gaussJordanSolver = null;
    }


    /**
     * Solves the normal equations (VᵀV)c = Vᵀd from plain arrays, where every array in the list
     * has the data's length. Returns 0 and fills coefficients, or returns -1 if the solver fails.
     * Example: data [2,4,6] with descriptor [1,2,3] gives A = [[14,6],[6,3]], b = [28,12] and
     * coefficients [2,0].
     */
    public int solveTheReducedEquationUsingDoubles(ArrayList dataAndDescriptorColumns, double[] coefficients) {
        double[] data = (double[]) dataAndDescriptorColumns.get(0);
        int numEligibleRowsUsed = data.length;

        int nCols = dataAndDescriptorColumns.size();
        // vMatrix is nulled below, so this reuses an array only when an earlier SVD call on this
        // instance left one of matching size.
        if (vMatrix == null || vMatrix.length != numEligibleRowsUsed || vMatrix[0].length != nCols) {
            vMatrix = new double[numEligibleRowsUsed][nCols];
        }
        if (dVector == null || dVector.length != numEligibleRowsUsed) {
            dVector = new double[numEligibleRowsUsed];
        }

        int colNum = 0;

        int n = dataAndDescriptorColumns.size();
        // Entry 0 is the data, so descriptors start at 1; a null entry is skipped and the
        // descriptors after it move one column left.
        for (int j = 1; j < n; j++) {
            double[] descriptors = (double[]) dataAndDescriptorColumns.get(j);
            if (descriptors == null) {
                continue;
            }
            for (int i = 0; i < numEligibleRowsUsed; i++) {
                vMatrix[i][colNum] = descriptors[i];
            }
            colNum++;
        }

        // Filling the last column with 1.0 makes coefficients[nCols-1] the intercept, which is
        // where evaluateRegression looks for it.
        for (int i = 0; i < numEligibleRowsUsed; i++) {
            dVector[i] = data[i];
            vMatrix[i][nCols - 1] = 1.0; // y intercept
        }

        if (aMatrix == null || aMatrix.length != nCols || aMatrix[0].length != nCols) {
            aMatrix = new double[nCols][nCols];
        }
        // aMatrix may be reused from an earlier call and the loop below accumulates with +=, so it
        // is cleared first.
        for (int i = 0; i < nCols; i++) {
            for (int j = 0; j < nCols; j++) {
                aMatrix[i][j] = 0.0;
            }
        }
        // A[i][j] is the sum over rows of V[k][i]·V[k][j], which makes A symmetric.
        for (int k = 0; k < numEligibleRowsUsed; k++) {
            for (int i = 0; i < nCols; i++) {
                double vRowValue = vMatrix[k][i];
                for (int j = 0; j < nCols; j++) {
                    aMatrix[i][j] += vRowValue * vMatrix[k][j];
                }
            }
        }

        if (bMatrix == null || bMatrix.length != nCols || bMatrix[0].length != 1) {
            bMatrix = new double[nCols][1];
        }
        // b[i] is the sum over rows of V[k][i]·d[k].
        for (int i = 0; i < nCols; i++) {
            bMatrix[i][0] = 0;
            for (int k = 0; k < numEligibleRowsUsed; k++) {
                bMatrix[i][0] += vMatrix[k][i] * dVector[k];
            }
        }


        // new arrays are made on each call.
        vMatrix = null;
        dVector = null;

        if (gaussJordanSolver == null) {
            gaussJordanSolver = new GaussJordan(nCols);
        }

        // A negative return counts as failure; coefficients is then left untouched.
        if (gaussJordanSolver.solve(aMatrix, nCols, bMatrix, 1) < 0) {
            if (singularCount++ < maxReportSingularError) {
                m_log.debug("GaussJordan solver failed. Matrix may be singular.");
            }
            return -1;
        }

        // coefficients must hold at least nCols entries.
        for (int i = 0; i < nCols; i++) {
            coefficients[i] = bMatrix[i][0];
        }

        return 0;
    }

    /**
     * Same fit, but the descriptor-by-descriptor block of VᵀV is copied from preComputedAMatrix.
     * That matrix must be at least (nCols-1) × (nCols-1), in the same column order, and only the
     * intercept row and column are summed here.
     */
    public int solveTheReducedEquationUsingDoubles(ArrayList dataAndDescriptorColumns, double[] coefficients, double[][] preComputedAMatrix) {
        double[] data = (double[]) dataAndDescriptorColumns.get(0);
        int numEligibleRowsUsed = data.length;

        int nCols = dataAndDescriptorColumns.size();
        if (vMatrix == null || vMatrix.length != numEligibleRowsUsed || vMatrix[0].length != nCols) {
            vMatrix = new double[numEligibleRowsUsed][nCols];
        }
        if (dVector == null || dVector.length != numEligibleRowsUsed) {
            dVector = new double[numEligibleRowsUsed];
        }

        int colNum = 0;

        int n = dataAndDescriptorColumns.size();
        for (int j = 1; j < n; j++) {
            double[] descriptors = (double[]) dataAndDescriptorColumns.get(j);
            if (descriptors == null) {
                continue;
            }
            for (int i = 0; i < numEligibleRowsUsed; i++) {
                vMatrix[i][colNum] = descriptors[i];
            }
            colNum++;
        }

        for (int i = 0; i < numEligibleRowsUsed; i++) {
            dVector[i] = data[i];
            vMatrix[i][nCols - 1] = 1.0; // y intercept
        }

        if (aMatrix == null || aMatrix.length != nCols || aMatrix[0].length != nCols) {
            aMatrix = new double[nCols][nCols];
        }
        for (int i = 0; i < nCols; i++) {
            for (int j = 0; j < nCols; j++) {
                aMatrix[i][j] = 0.0;
            }
        }
        for (int i = 0; i < nCols - 1; i++) {
            for (int j = 0; j < nCols - 1; j++) {
                aMatrix[i][j] = preComputedAMatrix[i][j];
            }
        }
        // The last row gets the intercept products: V[k][nCols-1] is 1.0, so entry j becomes the
        // sum of column j and the corner becomes the row count. With rows [1,1],[2,1],[3,1] the
        // row is [6,3].
        for (int k = 0; k < numEligibleRowsUsed; k++) {
            double vRowValue = vMatrix[k][nCols - 1];
            for (int j = 0; j < nCols; j++) {
                aMatrix[nCols - 1][j] += vRowValue * vMatrix[k][j];
            }
        }
        // Last column for the descriptor rows only; stopping before nCols-1 keeps the corner from
        // being added twice.
        for (int k = 0; k < numEligibleRowsUsed; k++) {
            double vColValue = vMatrix[k][nCols - 1];
            for (int i = 0; i < nCols - 1; i++) {
                aMatrix[i][nCols - 1] += vColValue * vMatrix[k][i];

            }
        }


        if (bMatrix == null || bMatrix.length != nCols || bMatrix[0].length != 1) {
            bMatrix = new double[nCols][1];
        }
        for (int i = 0; i < nCols; i++) {
            bMatrix[i][0] = 0;
            for (int k = 0; k < numEligibleRowsUsed; k++) {
                bMatrix[i][0] += vMatrix[k][i] * dVector[k];
            }
        }


        // new arrays are made on each call.
        vMatrix = null;
        dVector = null;

        if (gaussJordanSolver == null) {
            gaussJordanSolver = new GaussJordan(nCols);
        }

        if (gaussJordanSolver.solve(aMatrix, nCols, bMatrix, 1) < 0) {
            if (singularCount++ < maxReportSingularError) {
                m_log.debug("GaussJordan solver failed. Matrix may be singular.");
            }
            return -1;
        }

        for (int i = 0; i < nCols; i++) {
            coefficients[i] = bMatrix[i][0];
        }
        return 0;
    }

    /**
     * Fits the same model through a singular value decomposition of the design matrix instead of
     * the normal equations, discarding negligible singular values. Coefficients are written even
     * when some values are discarded. Returns 1 when every singular value is kept and -1 when any
     * is discarded.
     */
    public int solveTheReducedEquationUsingSVD(ArrayList dataAndDescriptorColumns, double[] coefficients, double[][] preComputedAMatrix) {
        int returnCode = 1;
        double[] data = (double[]) dataAndDescriptorColumns.get(0);
        int numEligibleRowsUsed = data.length;

        int nCols = dataAndDescriptorColumns.size();
        if (vMatrix == null || vMatrix.length != numEligibleRowsUsed || vMatrix[0].length != nCols) {
            vMatrix = new double[numEligibleRowsUsed][nCols];
        }
        if (dVector == null || dVector.length != numEligibleRowsUsed) {
            dVector = new double[numEligibleRowsUsed];
        }

        int colNum = 0;

       for (int j = 1; j < nCols; j++) {
            double[] descriptors = (double[]) dataAndDescriptorColumns.get(j);
            if (descriptors == null) {
                continue;
            }
            for (int i = 0; i < numEligibleRowsUsed; i++) {
                vMatrix[i][colNum] = descriptors[i];
            }
            colNum++;
        }

        for (int i = 0; i < numEligibleRowsUsed; i++) {
            dVector[i] = data[i];
            vMatrix[i][nCols - 1] = 1.0; // y intercept
        }

        Matrix MatrixA = new Matrix(vMatrix);
        // Jama's decomposition expects at least as many rows as columns; U is then rows × nCols, V
        // is nCols × nCols and the singular values come largest first.
        SingularValueDecomposition singularValueDecomposition = new SingularValueDecomposition(MatrixA);
        Matrix MatrixU = singularValueDecomposition.getU();
        Matrix MatrixV = singularValueDecomposition.getV();
        double[] singularValues = singularValueDecomposition.getSingularValues();
        // These checks only log; the loops below still index by nCols and numEligibleRowsUsed.
        if(singularValues.length != nCols) {
            m_log.error("singularValues is wrong length, should be " + nCols + " but is " + singularValues.length);
        }
        double[][] u = MatrixU.getArray();
        if(u.length != numEligibleRowsUsed) {
            m_log.error("u is wrong length, should be " + numEligibleRowsUsed + " but is " + u.length);
        }
        if(u[0].length != nCols) {
            m_log.error("u[0] is wrong length, should be " + nCols + " but is " + u[0].length);
        }
        double[][] v = MatrixV.getArray();
        if(v.length != nCols) {
            m_log.error("v is wrong length, should be " + nCols + " but is " + v.length);
        }
        // The cutoff is relative to singularValues[0], the largest value: with a largest value of
        // 50, anything at or below 5e-10 counts as zero.
        double tolerance = (1.0e-11)*(singularValues[0]);
        boolean first = true;

        // This applies the pseudo-inverse, V·diag(1/s)·Uᵀ·d: coefficient i sums
        // v[i][j]·(u_j·d)/s_j over the kept singular values j.
        for(int i = 0; i < nCols; i++) {
            coefficients[i] = 0.0;
            for(int j = 0; j < nCols; j++) {
                if(Math.abs(singularValues[j]) > tolerance) {
                    for(int k = 0; k  < numEligibleRowsUsed; k++) {
                        coefficients[i] += u[k][j]*dVector[k]*v[i][j]/singularValues[j];
                    }
                } else {
                    // Discarded terms add nothing to any coefficient; only the first one per call
                    // is logged and sets the -1 result.
                    if (first) {
                        m_log.debug("singular: " + j + " value: " + singularValues[j]);
                        first = false;
                        returnCode = -1;
                    }
                }

            }
        }

        // need to make covariance matrix
        covarianceMatrix = RegressionQuality.makeCovarianceMatrix(nCols, singularValues, v);

        // Callers that test the result with >= 0 treat this method's 1 and the Gauss-Jordan
        // solvers' 0 alike as success.
        return returnCode;
    }


    /**
     * Same normal-equation fit, but the list holds Column objects and only the given row indices
     * are read, in the order given, through getDoublesFromTheseRows. An empty row list returns -1
     * before anything is built. This is the solver that the cross-validation and partial F code
     * call.
     */
    public int solveTheReducedEquation(ArrayList dataAndDescriptorColumns, int[] eligibleRows, double[] coefficients) {

        int numEligibleRowsUsed = eligibleRows.length;
        if (numEligibleRowsUsed < 1) {
            eligibleRows = null;
            m_log.error("numEligibleRowsUsed < 1");
            return -1;
        }
        int nCols = dataAndDescriptorColumns.size();
        if (vMatrix == null || vMatrix.length != numEligibleRowsUsed || vMatrix[0].length != nCols) {
            vMatrix = new double[numEligibleRowsUsed][nCols];
        }
        if (dVector == null || dVector.length != numEligibleRowsUsed) {
            dVector = new double[numEligibleRowsUsed];
        }

        Column dataCol = (Column) dataAndDescriptorColumns.get(0);
        double[] data = dataCol.getDoublesFromTheseRows(eligibleRows, numEligibleRowsUsed);
        int colNum = 0;
        // length becomes the row count once any non-null descriptor is copied; with no such column
        // it stays 0, so the sums below add nothing and A and b stay zero.
        int length = 0;

        int n = dataAndDescriptorColumns.size();
        // dVector is refilled from the data for every descriptor column; it receives the same
        // values each time.
        for (int j = 1; j < n; j++) {
            Column aColumn = (Column) dataAndDescriptorColumns.get(j);
            if (aColumn == null) {
                continue;
            }
            double[] descriptors = aColumn.getDoublesFromTheseRows(eligibleRows, numEligibleRowsUsed);
            length = 0;
            for (int i = 0; i < numEligibleRowsUsed; i++) {
                dVector[length] = data[i];
                vMatrix[length][colNum] = descriptors[i];
                length++;
            }
            colNum++;
        }

        // y intercept
        for (int i = 0; i < numEligibleRowsUsed; i++) {
            vMatrix[i][nCols - 1] = 1.0;
        }

        if (aMatrix == null || aMatrix.length != nCols || aMatrix[0].length != nCols) {
            aMatrix = new double[nCols][nCols];
        }
        for (int i = 0; i < nCols; i++) {
            for (int j = 0; j < nCols; j++) {
                aMatrix[i][j] = 0.0;
            }
        }
        for (int k = 0; k < length; k++) {
            for (int i = 0; i < nCols; i++) {
                double vRowValue = vMatrix[k][i];
                for (int j = 0; j < nCols; j++) {
                    aMatrix[i][j] += vRowValue * vMatrix[k][j];
                }
            }
        }

        if (bMatrix == null || bMatrix.length != nCols || bMatrix[0].length != 1) {
            bMatrix = new double[nCols][1];
        }
        for (int i = 0; i < nCols; i++) {
            bMatrix[i][0] = 0;
            for (int k = 0; k < length; k++) {
                bMatrix[i][0] += vMatrix[k][i] * dVector[k];
            }
        }


        // new arrays are made on each call.
        vMatrix = null;
        dVector = null;

        if (gaussJordanSolver == null) {
            gaussJordanSolver = new GaussJordan(nCols);
        }


        if (gaussJordanSolver.solve(aMatrix, nCols, bMatrix, 1) < 0) {
            if (singularCount++ < maxReportSingularError) {
                m_log.debug("GaussJordan solver failed. Matrix may be singular.");
            }
            return -1;
        }

        for (int i = 0; i < nCols; i++) {
            coefficients[i] = bMatrix[i][0];
        }

        return 0;
    }


    /**
     * Reads a cell as a number: Strings are parsed, and Double and Integer values are converted. A
     * missing cell, an unparseable String (which prints a stack trace) or any other type gives
     * null.
     */
    private static Double getDoubleFromCell(Column dataCol, int row) {
        Double doubleValue = null;
        Cell aCell = dataCol.getCellAt(row);
        if (aCell == null) {
            return null;
        }
        Object aCellContents = aCell.getValue();
        if (aCellContents instanceof String) {
            try {
                doubleValue = Double.parseDouble(aCellContents.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (aCellContents instanceof Double) {
            doubleValue = (Double) aCellContents;
        } else if (aCellContents instanceof Integer) {
            doubleValue = (Double) ((Integer) aCellContents).doubleValue();
        }
        return doubleValue;
    }

    /**
     * Predicts one row as intercept + Σ coefficient·descriptor, with the intercept at
     * coefficients[n]. Example: coefficients [2, 0.5] and a descriptor value of 3 give 0.5 + 6 =
     * 6.5.
     */
    public static Double evaluateRegression(int row, ArrayList dependents, double[] coefficients) {
        int n = dependents.size() - 1;
        double descriptorValue = 0.0;
        double result = 0.0;
        // With only the data column (n is 0) the intercept is not added and 0.0 is returned.
        if (n > 0) {
            result = coefficients[n];
            double coefficient = 0.0;

            for (int i = 0; i < n; i++) {
                coefficient = coefficients[i];
                // Zero or NaN coefficients are skipped without reading the column, so a NaN cell
                // in a dropped descriptor does not void the prediction.
                if (coefficient == 0.0 || Double.isNaN(coefficient)) {
                    continue;
                }

                Column column = (Column) dependents.get(i + 1);
                descriptorValue = column.getDoubleFromRow(row);
                // A NaN in any used descriptor makes the whole prediction unknown, unlike the
                // row-array overload.
                if (Double.isNaN(descriptorValue)) {
                    return null;
                }
                result += (coefficient * descriptorValue);
            }
        }
        return result;
    }

    // NaN descriptor values are skipped; never returns null
    public static double[] evaluateRegression(int[] rows, ArrayList dependents, double[] coefficients) {
        // A null coefficients array yields all zeros; an empty rows array yields an empty result.
        double[] results = new double[rows.length];
        int n = dependents.size() - 1;
        if (n >= 0 && coefficients != null) {
            for (int row = 0; row < rows.length; row++) {
                results[row] = coefficients[n];
            }
        }
        if (n > 0 && coefficients != null) {
            for (int i = 0; i < n; i++) {
                double coefficient = coefficients[i];
                if (coefficient == 0.0 || Double.isNaN(coefficient)) {
                    continue;
                }

                Column column = (Column) dependents.get(i + 1);
                if (rows.length > 0) {
                    // Each used column is read once for all rows rather than cell by cell.
                    double[] descriptors = column.getDoublesFromTheseRows(rows, rows.length);
                    for (int row = 0; row < rows.length; row++) {
                        double descriptorValue = descriptors[row];
                        if (!Double.isNaN(descriptorValue)) {
                            results[row] += (coefficient * descriptorValue);
                        } else {
                            // The logged row is the position within rows, not the model row index.
                            m_log.debug("NaN encountered at row " + row + " in column " + column.getHeading(true));
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Evaluates the model on the double[] form that the ...UsingDoubles solvers take. Entry 0 only
     * fixes the result length, and a single NaN in a used descriptor makes the whole result null.
     */
    public static double[] evaluateRegression(ArrayList<double[]> dependents, double[] coefficients) {
        double[] dataDoubles = (dependents.get(0));
        double[] results = new double[dataDoubles.length];
        int n = dependents.size() - 1;
        if (n >= 0) {
            for (int row = 0; row < dataDoubles.length; row++) {
                results[row] = coefficients[n];
            }
        }
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                double coefficient = coefficients[i];
                if (coefficient == 0.0 || Double.isNaN(coefficient)) {
                    continue;
                }
                double[] descriptors = (dependents.get(i+1));
                // Loops over the descriptor's own length, so no descriptor array may be longer
                // than the data array.
                for (int row = 0; row < descriptors.length; row++) {
                    double descriptorValue = descriptors[row];

                    if (Double.isNaN(descriptorValue)) {
                        return null;
                    }
                    results[row] += (coefficient * descriptorValue);
                }
            }
        }
        return results;
    }

   /**
    * Leave-one-out cross-validation: refits the model once per model row with that row held out
    * and predicts it. Each prediction is written into leaveOneOutPredictedColumn, and CVRSquare,
    * CVStandardDeviation and CVSignedError are filled in regressionQuality.
    */
   public static PropertyColumn calculateCVRSquare(ArrayList dependents, double[] coefficients, int[] rowsUsedToDevelopQSARModel, RegressionQuality regressionQuality, PropertyColumn leaveOneOutPredictedColumn, boolean addSelectionCheckbox) {
        double cvR2;
        ArrayList workingList;
        double[] errors;
        workingList = new ArrayList();
        workingList.add(dependents.get(0));
        // Descriptors with a zero coefficient are dropped, so each fold refits only the active
        // terms; coefficients[i-1] pairs with dependents entry i.
        for (int i = 1; i < dependents.size(); i++) {
            double coeff = coefficients[i - 1];
            if (coeff != 0.0) {
                workingList.add(dependents.get(i));
            }
        }
        // Each fold needs more rows than coefficients. workingList.size() is the active
        // descriptors plus the intercept and each fold loses one row, so 3 active descriptors need
        // at least 5 rows. Otherwise the passed-in column, possibly null, is returned untouched.
        if (rowsUsedToDevelopQSARModel.length > workingList.size()) {
            Column dataColumn = (Column) dependents.get(0);
            int numEligible = rowsUsedToDevelopQSARModel.length;
            numEligible--;
            int[] eligibleRows = new int[numEligible];
            cvR2 = 0.0;
            int numCVR2 = 0;
            double signedError = 0.0;
            errors = new double[rowsUsedToDevelopQSARModel.length];
            // One calculator serves every fold; nCols is the same in each, so its cached solver
            // and arrays fit.
            RegressionCalculator regressionCalculator = new RegressionCalculator();
            DataModel dataModel = dataColumn.getDataModel();
            // A column is created only when none is passed in; otherwise its cells for the
            // predicted rows are overwritten.
            if (leaveOneOutPredictedColumn == null) {
                leaveOneOutPredictedColumn = new PropertyColumn(dataModel, dataModel.getNextModelIndex(),
                        "chemical sample", "CV predicted " + dataColumn.getHeading(false), "QSAR",
                        "cross-validation", "cross-validation", addSelectionCheckbox);
            }
            // Fold i trains on every model row except row i and then predicts row i.
            for (int i = 0; i < rowsUsedToDevelopQSARModel.length; i++) {
                int k = 0;
                for (int j = 0; j < rowsUsedToDevelopQSARModel.length; j++) {
                    if (j != i) {
                        eligibleRows[k++] = rowsUsedToDevelopQSARModel[j];
                    }
                }
                double[] workingCoefficients = new double[workingList.size()];
                // NaN marks a fold from a failed fit, a null data cell or a missing descriptor
                // value; it is left out of the sums and its predicted cell is not written.
                errors[i] = Double.NaN;
                if (regressionCalculator.solveTheReducedEquation(workingList, eligibleRows, workingCoefficients) >= 0) {
                    Double dataValue = getDoubleFromCell(dataColumn, rowsUsedToDevelopQSARModel[i]);
                    if (dataValue != null) {
                        double dataVal = dataValue.doubleValue();
                        Double predictedValue = evaluateRegression(rowsUsedToDevelopQSARModel[i], workingList, workingCoefficients);
                        if (predictedValue == null) {
                            continue;
                        }
                        Cell cell;
                        if ((cell = leaveOneOutPredictedColumn.getCellAt(rowsUsedToDevelopQSARModel[i])) != null) {
                            cell.setValue(predictedValue);
                        } else {
                            cell = leaveOneOutPredictedColumn.createNewCell(null, predictedValue);
                            leaveOneOutPredictedColumn.setCellAt(cell, rowsUsedToDevelopQSARModel[i]);
                        }
                        double error = dataVal - predictedValue;
                        signedError += error;
                        errors[i] = error;
                        numCVR2++;
                    }
                } else {
                    m_log.debug("regression failed leaving out row " + i);
                }
            }
            // With a single usable fold, signedError stays that fold's raw error rather than being
            // divided.
            if (numCVR2 > 1) {
                signedError = signedError / numCVR2;
            }
            // cvR2 accumulates the squared errors after the mean signed error is subtracted.
            for (int i = 0; i < errors.length; i++) {
                if (!Double.isNaN(errors[i])) {
                    double error = errors[i] - signedError;
                    cvR2 = cvR2 + error * error;
                }
            }
            if (regressionQuality.dataVariance != 0.0) {
                if (numCVR2 > 0) {
                    // This is 1 − (mean centered squared error) / dataVariance. Example:
                    // dataVariance 4 and fold errors 1 and −1 give mean 0, cvR2 2 and numCVR2 2,
                    // so CVRSquare = (4 − 1)/4 = 0.75 and CVStandardDeviation = sqrt(2/1) ≈ 1.41.
                    regressionQuality.CVRSquare = (regressionQuality.dataVariance - cvR2 / numCVR2) / regressionQuality.dataVariance;
                    if (numCVR2 > 1) {
                        regressionQuality.CVStandardDeviation = Math.sqrt(cvR2 / (numCVR2 - 1));
                    } else {
                        regressionQuality.CVStandardDeviation = Math.sqrt(cvR2);
                    }
                }
                regressionQuality.CVSignedError = signedError;
            } else {
                // With zero variance none of the CV fields in regressionQuality are updated.
                m_log.error("m_regressionQuality.dataVariance is zero.");
            }
            return leaveOneOutPredictedColumn;
        }
        return leaveOneOutPredictedColumn;
    }

    /**
     * For each descriptor, refits the model without it on all model rows and compares the reduced
     * model's error sum of squares with the full model's. The resulting partial F values are
     * indexed like dependents.
     */
    public static double[] calculatePartialFs(ArrayList dependents, double[] coefficients,
                                              int[] rowsUsedToDevelopQSARModel, RegressionQuality regressionQuality) {
        Column dataColumn = (Column) dependents.get(0);
        dataColumn.getDataModel();
        double sumOfSquaresErrorReducedEquation, averageError;
        int numPredictedValues;
        ArrayList workingList;
        double[] errors;
        int dependentListLength = dependents.size();
        double[] partialFs = new double[dependentListLength];
        // Index 0 is the data column, so partialFs[0] is never set and stays 0.0.
        for(int n = 1; n <  dependentListLength ; n++) {
            workingList = new ArrayList();
            workingList.add(dependents.get(0));
            for (int i = 1; i < dependents.size(); i++) {
                double coeff = coefficients[i - 1];
                // The reduced model keeps every active descriptor except n.
                if (i != n && coeff != 0.0) {
                    workingList.add(dependents.get(i));
                }
            }
            // Same row-count check as cross-validation; too few rows leaves partialFs[n] at 0.0.
            if (rowsUsedToDevelopQSARModel.length > workingList.size()) {
                int numEligible = rowsUsedToDevelopQSARModel.length;
                int[] eligibleRows = new int[numEligible];
                double sumOfErrors = 0.0;
                errors = new double[numEligible];
                RegressionCalculator regressionCalculator = new RegressionCalculator();
                numPredictedValues = 0;
                sumOfSquaresErrorReducedEquation = 0.0;
                for (int j = 0; j < numEligible; j++) {
                    eligibleRows[j] = rowsUsedToDevelopQSARModel[j];
                }
                double[] workingCoefficients = new double[workingList.size()];
                // Unlike cross-validation, the reduced model is fitted once and evaluated on the
                // same rows it was fitted to.
                if (regressionCalculator.solveTheReducedEquation(workingList, eligibleRows, workingCoefficients) >= 0) {
                    for (int i = 0; i < numEligible; i++) {
                        Double dataValue = getDoubleFromCell(dataColumn, rowsUsedToDevelopQSARModel[i]);
                        if (dataValue != null) {
                            double dataVal = dataValue.doubleValue();
                            Double predictedValue = evaluateRegression(rowsUsedToDevelopQSARModel[i], workingList, workingCoefficients);
                            if (predictedValue == null) {
                                continue;
                            }
                            double error = dataVal - predictedValue;
                            sumOfErrors += error;
                            errors[i] = error;
                            numPredictedValues++;
                        }
                    }
                } else {
                    m_log.debug("regression failed leaving out descriptor " + n);
                }
                averageError = 0.0;
                // The mean is taken only with more than one prediction; a failed refit leaves the
                // count at 0, so partialFs[n] stays 0.0.
                if (numPredictedValues > 1) {
                    averageError = sumOfErrors / numPredictedValues;
                }
                double sumOfDifferenceFromAverage = 0.0;
                for (int i = 0; i < errors.length; i++) {
                    if (!Double.isNaN(errors[i])) {
                        double error = errors[i] - averageError;
                        sumOfSquaresErrorReducedEquation = sumOfSquaresErrorReducedEquation + error * error;
                        sumOfDifferenceFromAverage += error;
                    }
                }
                if (regressionQuality.dataVariance != 0.0) {
                    if (numPredictedValues > 1) {
                        // F = (SSE_reduced − SSE_full) / (SSE_full / (N − modelDegreesOfFredom)),
                        // using the full model's numbers in regressionQuality. Example: reduced
                        // 12, full 8, N 20 and 4 degrees of freedom give 4 / (8/16) = 8.
                        partialFs[n] = (sumOfSquaresErrorReducedEquation- regressionQuality.errorSumOfSquares)/
                                (regressionQuality.errorSumOfSquares/
                                        (regressionQuality.numberOfDataValues - regressionQuality.modelDegreesOfFredom));
                    }
                } else {
                    m_log.error("m_regressionQuality.dataVariance is zero.");
                }
            }
        }
        return partialFs;
    }

    /**
     * Returns the matrix from the most recent SVD fit on this instance, or null if none has run.
     */
    public double[][] getCovariance() {
        return covarianceMatrix;
    }

}
