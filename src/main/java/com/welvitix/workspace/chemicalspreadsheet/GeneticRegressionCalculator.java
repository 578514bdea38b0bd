package com.welvitix.workspace.chemicalspreadsheet;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import com.commonplatform.chemistry.GaussJordan;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.BestQSARs;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This holder class exists so that the "magic math" numerical
 * routines can be in separate modules, and thus separable.  For
 * example, the engine for solving the regression can be
 * swapped, leaving the genetic algorithm the same.<p>
 * 
 * For now, the engine possibilities are:<ul>
 * <li>Gauss-Jordan
 * <li>Singular Value Decomposition via Jama.SingularValueDecomposition
 * </ul>
 * Both can be made to work in most cases, but each has 
 * weaknesses. For example, Gauss-Jordan can fail on equations that
 * are nearly singular.  Singular Value Decomposition is the method
 * of choice.
 */
public class GeneticRegressionCalculator {
  private static Logger m_log = LogManager.getLogger(GeneticRegressionCalculator.class);
  static final Double zeroDouble = 0.0;

  /**
   * Solve the population as represented in dataAndDescriptorColumns.
   * <p>
   * Each genome is solved with {@link #solveOneEquationSVD(ArrayList, boolean[], int, double[])};
   * the coefficients and their regression quality are offered to <code>bestQSARs</code>
   * and the regression quality is stored in the genome.
   * @param population the population to solve
   * @param dataAndDescriptorColumns
   * @param bestQSARs container for the best qsars
   * @return 0 if all is OK
   */
  public static int solve(QSARPopulation population,
                          ArrayList dataAndDescriptorColumns,
                          BestQSARs bestQSARs) {
    /*
     * Each equation has all the cofficients plus the constant term.
     */
    int nCols = population.getNumberOfActiveGenes() + 1;

    for (int i = 0; i < population.size(); i++) {
      // One slot per descriptor column plus the intercept in the last slot. The data column at
      // index 0 takes no coefficient, so the list size fits exactly. A fresh array is made for
      // each genome because it is handed on to bestQSARs.
      double[] coeff = new double[dataAndDescriptorColumns.size()];
      RegressionQuality RQ = solveOneEquationSVD(dataAndDescriptorColumns, population.getGenome(i).getGeneticCode(), nCols, coeff);
      if (RQ != null)
        bestQSARs.setBestCoeffients(coeff, RQ);
      else
        RQ = RegressionQuality.calculateRegressionQuality(dataAndDescriptorColumns, coeff);
      population.getGenome(i).setRegressionQuality(RQ);
      }
    // Always returns 0, whatever happened to the single genomes.
    return 0;
    }

  /** Counts the number of failures and sets a "don't bother" floor. */
  private static long failureCountGaussJordan = 0, maxFailureReportGaussJordan = 10;

  /**
   * Solves one equation with the <em>normal equations</em> and the
   * <code>GaussJordan.solve</code> algorithm. This is the swap partner of
   * {@link #solveOneEquationSVD(ArrayList, boolean[], int, double[])}.<p>
   * 
   * @param dataAndDescriptorColumns
   * @param columnIsUsed boolean array, with a corresponding entry for each element of
   *   dataAndDescriptorColumns.  If true, use the column as the parameter list x[1]...x[n] or X
   * @param nCols the number of used columns plus one for the intercept
   * @param coefficients double array, the length of which is dataAndDescriptorColumns.size().
   *   The intercept is the last element.  The rest of the elements are mapped into the
   *   same elements as the parameters/columns, offset by one for the data column.
   * @see RegressionQuality
   * @return 0 if successful, -1 otherwise.
   */
  public static int solveOneEquation(
      ArrayList dataAndDescriptorColumns, boolean[] columnIsUsed,
      int nCols, double[] coefficients) {
    // Index 0 holds the dependent data and the descriptors follow from index 1.
    double[]            aColumn, dColumn = (double[]) dataAndDescriptorColumns.get(0);
    // Sized for every row, but only the first "length" rows are filled, because rows with missing
    // data are skipped.
    double[][]          vMatrix = new double[dColumn.length][nCols];
    double[]            dVector = new double[dColumn.length];
    double[][]          aMatrix;
    double[][]          bMatrix;
    double              aCellDouble, bCellDouble;
    int                 length = 0, colNum;
    /*
     * Initialize the problem by transferring the data and descriptors for rows with no nulls.
     */
    for (int row = 0; row < dColumn.length; row++) {
      aCellDouble = dColumn[row];
      if (Double.isNaN(aCellDouble))
        continue;     // Data can be missing, skip the row
      dVector[length] = aCellDouble;

      colNum = 0;
      // j starts at 1 to pass over the data column. colNum packs the used columns left to right,
      // so descriptor j does not keep its index in the design row.
      for (int j = 1, n = dataAndDescriptorColumns.size(); j < n; j++ ) {
        if (columnIsUsed[j]) {
          aColumn = (double[]) dataAndDescriptorColumns.get(j);
          if (aColumn == null)
            continue;                 // this is for robustness/debugging
          bCellDouble = aColumn[row];
          // A missing descriptor value on a row that has data fails the whole equation; the row is
          // not skipped.
          if (Double.isNaN(bCellDouble)) {
            vMatrix = null; dVector = null;
            m_log.error("required values are not available.");
            return -1;
            }
          vMatrix[length][colNum] = bCellDouble;
          colNum++;
          }
        }       // for j
      // colNum now counts the used columns, so with nCols as documented the intercept fills the
      // last column.
      vMatrix[length][colNum] = 1.0;          // the intercept coefficient
      /* Accumulate experiment over the row, so when "length" reaches
       * the final value, we'll have the total number of cases. */
      length += 1;
      }     // for row

    /* [Re-]Initialize the matrices to ensure that there is no local cruft */
    aMatrix = new double[nCols][];
    // Normal equations: aMatrix = V^T V (nCols x nCols), summed over the filled rows only.
    for (int i = 0; i < nCols; i++) {
      aMatrix[i] = new double[nCols];
      for (int j = 0; j < nCols; j++) {
        aMatrix[i][j] = 0.0f;
        for (int k = 0; k < length; k++)
          aMatrix[i][j] += vMatrix[k][i] * vMatrix[k][j];
        }     // for j
      }       // for i

    // Right-hand side bMatrix = V^T d, over the same filled rows.
    bMatrix = new double[nCols][1];
    for (int i = 0; i < nCols; i++) {
      bMatrix[i][0] = 0.0f;
      for (int k = 0; k < length; k++)
        bMatrix[i][0] += vMatrix[k][i] * dVector[k];
      }   // for i

    /*
     * The training set is what, for our purposes, one might think of as the data set for this calculation. 
     * It is the list of all the data we consider to be "known truth",and the basis of the calculation.
     */
    double fTrainingSetAverage = 0.0;  

    if (length > 0) {
      // Find the average
      for (int k = 0; k < length; k++) {
        fTrainingSetAverage += dVector[k];        // can't be null based on filter above
        }
      fTrainingSetAverage /= length;
      // Now find the std dev
      double temp;
      double fTrainingSetStdDeviation = 0.0;            
      for (int k = 0; k < length; k++) {
        temp = dVector[k] - fTrainingSetAverage;    // can't be null based on filter above
        fTrainingSetStdDeviation += temp * temp;
        }
      fTrainingSetStdDeviation /= length;
      fTrainingSetStdDeviation = Math.sqrt(fTrainingSetStdDeviation);
      }     // if length > 0

      vMatrix = null; dVector = null;

      GaussJordan gaussJordanSolver = new GaussJordan(nCols);
      if (gaussJordanSolver.solve(aMatrix, nCols, bMatrix, 1) < 0) { 
        // The counter is static and shared by all calls. With the limit of 10, only the first ten
        // failures are logged, but every failure still returns -1.
        if (failureCountGaussJordan++ < maxFailureReportGaussJordan)
          m_log.debug("GaussJordan solver failed. Matrix may be singular.");
        return -1;
        }     // bombing matrix is singular

      /* The coefficient indices match the order of the descriptor columns
       * (offset by one for the data column), with zero where the descriptor
       * is not used; the last element is the intercept term. This array is
       * what will be passed back for plotting */
      int j = 0;
      // Descriptor column i+1 maps to coefficients[i], and j walks the packed solution. For
      // example, with used flags {-, T, F, T} the result is coeff[0]=b0, coeff[1]=0, coeff[2]=b1,
      // coeff[3]=b2 (the intercept).
      for (int i = 0; i < dataAndDescriptorColumns.size() - 1; i++) {
        if (columnIsUsed[i + 1]) {
          coefficients[i] = bMatrix[j++][0];
          }
        else coefficients[i] = 0.0f;           // q&d way to delete coefficient
        }     // for i
      // After the loop j equals the number of used columns, which is the intercept's row.
      coefficients[coefficients.length - 1] = bMatrix[j][0];

      return 0;
      }             // end, solveOneEquation

  /**
   * Solve one set of parameter and data columns, using Singular
   * value decomposition.<p>
   *
   * This is a swap-out for swap partner
   * {@link GeneticRegressionCalculator#solveOneEquation(ArrayList, boolean[], int, double[])}.<p>
   *
   * @see Jama.SingularValueDecomposition
   *
   * @param dataAndDescriptorColumns This ArrayList is assumed to represent
   * the AutoQSARColumns in the spreadsheet and their associated genetic
   * information.
   * This consists of  double arrays, each of which represents a
   * column in the spreadsheet, with both data columns and AutoQSAR columns
   * included in the list.
   * It is assumed that the first element is the column of dependent data.
   * 
   * @param columnIsUsed The genetic algorithm framework for indicating which
   * of the columns are to be used.
   * 
   * @param nCols the number of columns of the design matrix: the used
   * descriptor columns plus one for the constant term.
   * 
   * @param coefficients This is the result.  The coefficients are indexed like the
   * descriptor columns (offset by one for the data column), zero where a column is
   * not used; the last element is the constant term.
   * <p>
   * The design matrix <code>V</code> has the constant term in its last column.
   * Its rows are only the rows with data, because rows with missing data are skipped.
   *
   * @return regressionQuality if successful. If unsuccessful, we return null (because one of the
   * parameters is nearly colinear with another, a required value is missing, or there is no data)
   */
  public static RegressionQuality solveOneEquationSVD (ArrayList dataAndDescriptorColumns, boolean[] columnIsUsed,
                                                       int nCols, double[] coefficients) {
    /* First, see if any of the used descriptor columns are correlated with each
     * other to a degree exceeding AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM.
     * If so, bomb (return null).
     * Nearly colinear parameters can give models with exceptionally large
     * coefficients.
     */
    ArrayList   doubleColumns = new ArrayList();
    int         i, j, k, n, n1;
    double      aCellDouble;
    double[]    iColumn, jColumn, aColumn;
  
    // Collects the used, non-null descriptor columns in column order.
    for (j = 1, n = dataAndDescriptorColumns.size(); j < n; j++)
      if (columnIsUsed[j]) {
        aColumn = (double[]) dataAndDescriptorColumns.get(j);
        if (aColumn != null)
          doubleColumns.add(aColumn);
        else
          m_log.error("Unexpected null column at index " + j);
        }     // for j if column is used

    // Every pair of used columns is compared once. Any pair above the limit rejects the genome
    // before a matrix is built, and the coefficients are left as passed in.
    for (i = 0, n1 = doubleColumns.size(); i < n1 - 1; i++) {
      iColumn = (double[]) doubleColumns.get(i);
      for (j = i + 1;  j < n1; j++) {
        jColumn = (double[]) doubleColumns.get(j);
        if (Cmu.correlationCoefficient(iColumn, jColumn) > AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM)
          return null;
        }
      }
  
    double[] dColumn = (double[]) dataAndDescriptorColumns.get(0);    
    // An empty data column gives null before any arrays are allocated.
    if (dColumn.length <= 0)    {
      m_log.error( "Data column length was 0.");
      return null;
      }
    
    double[][] vMatrix = new double[dColumn.length][nCols];
    double[] dVector = new double[dColumn.length];
            
    /*
     * Initialize the problem by transferring the data and descriptors for rows with no nulls.
     */
    int colNum;
    double bCellDouble;    
    int     length = 0;
    for (int row = 0; row < dColumn.length; row++) {
      aCellDouble = dColumn[row];
      if (Double.isNaN(aCellDouble))
        continue;     // Data can be missing, skip the row
      dVector[length] = aCellDouble;
      colNum = 0;
      // jj indexes doubleColumns. When no used column is null, doubleColumns lists the used
      // columns in the same order this loop visits them, so jj keeps step with j.
      int jj = 0;
      for (j = 1,  n = dataAndDescriptorColumns.size(); j < n; j++ ) {
        if (columnIsUsed[j]) {
          aColumn  = (double[]) doubleColumns.get(jj++);
          if (aColumn == null)
            continue;                 // this is for robustness/debugging
            
          bCellDouble = aColumn[row];
          // As in solveOneEquation, one missing descriptor value fails the whole equation.
          if (Double.isNaN(bCellDouble)) {
            vMatrix = null; dVector = null;
            m_log.error("required values are not available.");
            return null;
            }
          vMatrix[length][colNum] = bCellDouble;
          colNum++;
            
        }       // for j if column is used
      }       // for j
      vMatrix[length][colNum] = 1.0;          // the intercept coefficient
      /* Accumulate experiment over the row, so when "length" reaches
       * the final value, we'll have the total number of cases. */
      length += 1;
    }     // for row
    
    Matrix designMatrix = null;
    try {
      // Trailing rows left by skipped data rows stay all zero, and their target in dVector is zero
      // too, so they add nothing to the least-squares fit.
      designMatrix = new Matrix(vMatrix);
    } catch (Exception e) {
      e.printStackTrace();
    }      

    SingularValueDecomposition singularValueDecomposition = new SingularValueDecomposition(designMatrix);

    Matrix                                    uMatrix = singularValueDecomposition.getU();
    Matrix                                    vMat = singularValueDecomposition.getV();
    double[]                                  singularValues = singularValueDecomposition.getSingularValues(); 

    double[][] u = uMatrix.getArray();
    double[][] v = vMat.getArray();

    // ii is the design matrix column of the current used descriptor
    int ii = 0;
    // Pseudo-inverse solution x = V S^-1 U^T d. Coefficient i belongs to descriptor column i+1,
    // and its design column is ii.
    for (i = 0, n = dataAndDescriptorColumns.size()-1; i <n; i++) {
      coefficients[i] = 0.0;
      if (!columnIsUsed[i + 1])
        continue;       // Column isn't used so have NO coefficient
      for ( j = 0; j < singularValues.length; j++) {
        // The threshold is absolute: a singular value of 1e-8 is dropped whatever the scale of the
        // data. Dropping tiny singular values keeps near-degenerate directions from producing huge
        // coefficients.
        if (Math.abs(singularValues[j]) > 1e-7) {
          for (k = 0; k < dVector.length; k++) {
            coefficients[i] += u[k][j] * dVector[k] * v[ii][j] /
              singularValues[j];
            }     //for k 
          }       // if non zero singular value
        }         // for j - singular value index
      // ii advances only for used columns, matching the packed design matrix.
      ii++;
      }           // for i
            
    // do the intercept coefficient
    i = dataAndDescriptorColumns.size() - 1;
    // After the loop ii counts the used columns. For example, 3 used columns give ii = 3, which is
    // the last column of a 4-column design.
    coefficients[i] = 0.0;
    for ( j = 0; j < singularValues.length; j++) {
      if (Math.abs(singularValues[j]) > 1e-7) {
        for (k = 0; k < dVector.length; k++) {
          coefficients[i] += u[k][j] * dVector[k] * v[ii][j] /   // the constant term follows the used descriptors
            singularValues[j];
          }     //for k 
      }       // if non zero singular value
    }         // for j - singular value index
    
    double[][] covarianceMatrix = RegressionQuality.makeCovarianceMatrix(nCols, singularValues, v);
    
    
    // The quality is computed from the raw columns and the unpacked coefficients, not from the
    // design matrix. The covariance is attached afterwards.
    RegressionQuality regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorColumns, coefficients);
    regressionQuality.covarianceMatrix = covarianceMatrix;
    
    return regressionQuality;
    }           // end, solveOneEquationSVD

  /**
   * Holder of static routines only; the constructor throws even when reached by reflection.
   */
  private GeneticRegressionCalculator() {
    throw new RuntimeException("Please don't.");
    }

  }
