/*
 * Holds the quality measures of a fitted regression: data statistics, error statistics, r-squared
 * values, an F-ratio with its probability, and an optional covariance matrix. The two static
 * calculateRegressionQuality methods fill a fresh instance from the data and a coefficient vector,
 * one working from spreadsheet columns and row indices and one from plain double arrays. toElement
 * and the Element constructor write and read the same attribute names, so an instance survives a
 * save and reload. copy gives an independent instance, including its own covariance rows.
 * getDescription turns the main measures into display text.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 
 * RegressionQuality contains the some well-known quantitative descriptors
 * of quality for a regression formula.
 *  
 */
	
public class RegressionQuality {

	/**
	 * Used only by the r-squared consistency check in the array-based calculation.
	 */
	private static Logger m_log = LogManager.getLogger(RegressionQuality.class);

	/**
	 * Count of non-NaN dependent values; every average and variance below divides by it.
	 */
	public int		numberOfDataValues       = 0;
	/**
	 * Number of non-zero coefficients in the array-based calculation; the column-based one leaves
	 * it at zero.
	 */
	public int		modelDegreesOfFredom	 = 0;
	public double 	rSquare                  = 0.0;
	public double 	adjustedRSquare          = 0.0;
	/**
	 * Sum of squared predicted values, not centred on the data average.
	 */
	public double   modelSumOfSquares		 = 0.0;
	public double 	averageUnsignedError     = 0.0;
	public double   averageSignedError       = 0.0;
	public double   errorSumOfSquares		 = 0.0;
	public double 	errorStandardDeviation   = 0.0;
	public double   dataAverage              = 0.0;
	public double   dataSumOfSquares         = 0.0;
	public double   dataVariance             = 0.0;
	/**
	 * Starts at the largest double, and dataMaximum at its negative, so the first real value
	 * replaces both; with no non-NaN values they keep these starting values.
	 */
	private double   dataMinimum              = Double.MAX_VALUE;
	private double   dataMaximum              = -Double.MAX_VALUE;
	public double   CVRSquare                = 0.0;
	public double   CVStandardDeviation      = 0.0;
	public double   CVSignedError            = 0.0;
	public double[][] covarianceMatrix		 = null;
	/**
	 * NaN here and in probabilityOfGreaterFRatio means not computed, which getDescription checks
	 * before printing them.
	 */
	public double   FRatio                   = Double.NaN;
	public double   probabilityOfGreaterFRatio = Double.NaN;
	
	public RegressionQuality () {
		
	}
	
	/**
	 * Sets only these eight measures; counts, sums of squares, the F-ratio fields and the
	 * covariance matrix keep their defaults, which copy fills in afterwards.
	 */
	public RegressionQuality (double averageUnsignedError, double CVRSquare, double dataAverage, 
				double dataVariance, double dataMinimum, double dataMaximum, double rSquare, 
				double errorStandardDeviation) {
		
		this.averageUnsignedError      = averageUnsignedError;
		this.CVRSquare                 = CVRSquare;
		this.dataAverage               = dataAverage;
		this.dataVariance              = dataVariance;
		this.setDataMinimum(dataMinimum);
		this.dataMaximum               = dataMaximum;
		this.rSquare                   = rSquare;
		this.errorStandardDeviation    = errorStandardDeviation;
	}
	
	/**
	 * Reads the regressionQuality child of the given element; if that child is absent,
	 * regressionQuality is null and the first attributeValue call throws a NullPointerException.
	 */
	public RegressionQuality (Element elementArg) {
		Element regressionQuality = elementArg.element("regressionQuality");
		String s = regressionQuality.attributeValue("numberOfDataValues");
		// Optional attributes are guarded by null checks, so a missing one keeps the field
		// default.
		if (s != null) numberOfDataValues = Integer.parseInt(s);
		s = regressionQuality.attributeValue("modelDegreesOfFredom");
		if (s != null) modelDegreesOfFredom = Integer.parseInt(s);
		// rSquare, averageUnsignedError, errorStandardDeviation, dataAverage, dataVariance and the
		// three CV values are read without a presence check, so a missing attribute is left to
		// Util.parseDouble.
		rSquare = Util.parseDouble(regressionQuality.attributeValue("rSquare"));
		s = regressionQuality.attributeValue("modelSumOfSquares");
		if (s != null) modelSumOfSquares = Util.parseDouble(s);
		s = regressionQuality.attributeValue("adjustedRSquare");
		if (s != null) adjustedRSquare = Util.parseDouble(s);
		s = regressionQuality.attributeValue("averageSignedError");
		if (s != null) averageSignedError = Util.parseDouble(s);
		averageUnsignedError = Util.parseDouble(regressionQuality.attributeValue("averageUnsignedError"));
		s = regressionQuality.attributeValue("errorSumOfSquares");
		if (s != null) errorSumOfSquares = Util.parseDouble(s);
		s = regressionQuality.attributeValue("FRatio");
		if (s != null) FRatio = Util.parseDouble(s);
		s = regressionQuality.attributeValue("probabilityOfGreaterFRatio");
		if (s != null) probabilityOfGreaterFRatio = Util.parseDouble(s);
		errorStandardDeviation = Util.parseDouble(regressionQuality.attributeValue("errorStandardDeviation"));
		dataAverage = Util.parseDouble(regressionQuality.attributeValue("dataAverage"));
		dataVariance = Util.parseDouble(regressionQuality.attributeValue("dataVariance"));
		s = regressionQuality.attributeValue("dataSumOfSquares");
		if (s != null) dataSumOfSquares = Util.parseDouble(s);
		s = regressionQuality.attributeValue("dataMinimum");
		if (s != null) setDataMinimum(Util.parseDouble(s));
		s = regressionQuality.attributeValue("dataMaximum");
		if (s != null) dataMaximum = Util.parseDouble(s);
		CVRSquare = Util.parseDouble(regressionQuality.attributeValue("CVRSquare"));
		CVStandardDeviation = Util.parseDouble(regressionQuality.attributeValue("CVStandardDeviation"));
		CVSignedError = Util.parseDouble(regressionQuality.attributeValue("CVSignedError"));

		Element covarianceElement = regressionQuality.element("covarianceMatrix");
		// An empty matrix element (no matrix saved), or rows with no value children (as older files
		// hold them, with one value attribute), give no matrix.
		Element firstRowElement = covarianceElement == null ? null : covarianceElement.element("covarianceColumn");
		if (firstRowElement != null && firstRowElement.element("value") != null){
			List l2 = covarianceElement.elements("covarianceColumn");
			// Each row is sized by its own count of value children, so rows may differ in length.
			covarianceMatrix = new double[l2.size()][];

			for (int i=0; i<l2.size(); i++)	{
				Element rowElement = (Element)l2.get(i);
				if (rowElement!=null){
					List l3 = rowElement.elements("value");
					covarianceMatrix[i] = new double[l3.size()];
					for (int j=0; j<l3.size(); j++){
						Element valueElement = (Element)l3.get(j);
						String valueString = valueElement.attributeValue("value");
						// A value element without a value attribute yields NaN in that cell.
						double val = Double.NaN;
						if (valueString != null) val = Util.parseDouble(valueString);
						covarianceMatrix[i][j] = val;
					}
				}
			}
		}

	}
	
	/**
	 * Builds a detached regressionQuality element whose attribute names match those the Element
	 * constructor reads back.
	 */
	public Element toElement(){
		Element regressionQuality = DocumentHelper.createElement("regressionQuality");
		regressionQuality.addAttribute("numberOfDataValues", Integer.toString(numberOfDataValues));
		regressionQuality.addAttribute("modelDegreesOfFredom", Integer.toString(modelDegreesOfFredom));
		regressionQuality.addAttribute("rSquare", Double.toString(rSquare));
		regressionQuality.addAttribute("modelSumOfSquares", Double.toString(modelSumOfSquares));
		regressionQuality.addAttribute("adjustedRSquare", Double.toString(adjustedRSquare));
		regressionQuality.addAttribute("averageUnsignedError", Double.toString(averageUnsignedError));
		regressionQuality.addAttribute("averageSignedError", Double.toString(averageSignedError));
		regressionQuality.addAttribute("errorSumOfSquares", Double.toString(errorSumOfSquares));
		regressionQuality.addAttribute("FRatio", Double.toString(FRatio));
		regressionQuality.addAttribute("probabilityOfGreaterFRatio", Double.toString(probabilityOfGreaterFRatio));
		regressionQuality.addAttribute("errorStandardDeviation", Double.toString(errorStandardDeviation));
		regressionQuality.addAttribute("dataAverage", Double.toString(dataAverage));
		regressionQuality.addAttribute("dataVariance", Double.toString(dataVariance));
		regressionQuality.addAttribute("dataSumOfSquares", Double.toString(dataSumOfSquares));
		regressionQuality.addAttribute("dataMinimum", Double.toString(getDataMinimum()));
		regressionQuality.addAttribute("dataMaximum", Double.toString(getDataMaximum()));
		regressionQuality.addAttribute("CVRSquare", Double.toString(CVRSquare));
		regressionQuality.addAttribute("CVStandardDeviation", Double.toString(CVStandardDeviation));
		regressionQuality.addAttribute("CVSignedError", Double.toString(CVSignedError));

		// The covarianceMatrix element is always written; when the matrix is null it stays empty,
		// and the reader turns an empty element back into a null matrix.
		Element covarianceMatrixElement = regressionQuality.addElement("covarianceMatrix");
		if (covarianceMatrix != null){
			for (int i=0; i<covarianceMatrix.length; i++)	{
				Element rowOfMatrix = covarianceMatrixElement.addElement("covarianceColumn");
				// Each row is written with as many values as there are rows, so the matrix is
				// taken as square.
				for (int j=0; j<covarianceMatrix.length; j++)	{
					rowOfMatrix.addElement("value").addAttribute("value", Double.toString(covarianceMatrix[i][j]));
				}
			}
		}

		return regressionQuality ;
	}


	
	/**
	 * Passes eight measures through the constructor, then sets the remaining scalar fields one by
	 * one.
	 */
	public  RegressionQuality  copy ()  {
		RegressionQuality newRegressionQuality = new RegressionQuality (averageUnsignedError, CVRSquare, dataAverage, 
			dataVariance, getDataMinimum(), getDataMaximum(), rSquare, 	errorStandardDeviation);
		
		newRegressionQuality.adjustedRSquare = adjustedRSquare; 
		newRegressionQuality.modelSumOfSquares = modelSumOfSquares;
		newRegressionQuality.CVSignedError = CVSignedError;
		newRegressionQuality.CVStandardDeviation = CVStandardDeviation; 
		newRegressionQuality.averageSignedError = averageSignedError;
		newRegressionQuality.numberOfDataValues = numberOfDataValues;
		newRegressionQuality.modelDegreesOfFredom = modelDegreesOfFredom;
		newRegressionQuality.dataSumOfSquares = dataSumOfSquares; 
		newRegressionQuality.errorSumOfSquares = errorSumOfSquares;

		newRegressionQuality.FRatio = FRatio;
		newRegressionQuality.probabilityOfGreaterFRatio = probabilityOfGreaterFRatio;
		
		if (covarianceMatrix != null){
			// The covariance matrix is copied row by row into new arrays, each keeping its own
			// length, so edits to the copy do not reach this instance.
			newRegressionQuality.covarianceMatrix = new double [covarianceMatrix.length][];
			for (int i=0; i<covarianceMatrix.length; i++) {
				newRegressionQuality.covarianceMatrix[i] = new double [covarianceMatrix[i].length];
				for (int j=0; j<covarianceMatrix[i].length; j++) {
					newRegressionQuality.covarianceMatrix[i][j] = covarianceMatrix[i][j];
				}
			}
		}
		
		return newRegressionQuality;
	}
	public double rSquare()  {
		return rSquare;
	}
	
	public double standardDeviation() {
		return errorStandardDeviation;
	}
	
	public double CVRSquare() {
		return CVRSquare;
	}
	
	/**
	 * Leave-one-out cross-validation. dependents.get(0) is the data column, and dependents.get(i)
	 * pairs with coefficients.get(i-1). Each left-out row is predicted from a reduced fit over the
	 * remaining rows, and the squared prediction errors are summed.
	 */
	private void calculateCVRSquare(ArrayList dependents, ArrayList coefficients, int numEligibleRowsUsed) {
/**
 * cvr2 is the "cross-validated" or "leave-one-out" R-squared for a model. This excludes an observation one by one,
 * calculates a model with the remaining ones, then predicts the excluded observation by means of this model. The
 * number of repeated calculations is N, the number of observations.
 * 
 * Only the dependents whose corresponding model coefficients are non-zero are kept in the working list.
 */
		ArrayList workingList = new ArrayList();
		
		// The data column always stays first in the working list, whatever the coefficients.
		workingList.add(dependents.get(0));

		for (int i = 1; i < dependents.size(); i++) {
			Double coeff = (Double) coefficients.get(i-1);

			if (coeff.doubleValue() != 0.0) {
				workingList.add(dependents.get(i));
			}
		}

		// When there are no more rows than working columns, CVRSquare is left unchanged.
		if (numEligibleRowsUsed > workingList.size()) { // must have more data
																// rows than
																// measurements
			
			Column dataColumn = (Column) dependents.get(0);

			int numEligible = numEligibleRowsUsed - 1;
			// One slot longer than the number of kept rows; the last slot, index numEligible,
			// holds the left-out row.
			int[] eligibleRows = new int[numEligible + 1];
			
			RegressionCalculator regressionCalculator = new RegressionCalculator();

			int k = 0;

			double cvR2 = 0.0;
			int numCVR2 = 0;
			
			double[] dataValues = dataColumn.getDoublesFromTheseRows(eligibleRows, numEligibleRowsUsed);

			for (int i = 0; i < numEligibleRowsUsed; i++) {
				k = 0;

				for (int j = 0; j < numEligibleRowsUsed; j++) {
					if (j != i) {
						eligibleRows[k++] = eligibleRows[j]; // get rid of row i
					}
					else {
						eligibleRows[numEligible] = eligibleRows[j]; // keep track of row i
					}
				}

				double[] workingCoefficients = new double[workingList.size()];

				int status = regressionCalculator.solveTheReducedEquation(workingList, eligibleRows, workingCoefficients);

				// Only fits with a non-negative status add to the error sum and to numCVR2.
				if (status >= 0) {
					Double predictedValue = RegressionCalculator.evaluateRegression(eligibleRows[numEligible], workingList, workingCoefficients);
					double dataValue = dataValues[eligibleRows[numEligible]];
					double delta = dataValue - predictedValue;

					cvR2 += (delta * delta);

					numCVR2++;
				}
			}
			// Example: dataVariance 2, cvR2 3 from four successful fits gives (2 - 3/3) / 2 = 0.5.
			CVRSquare = (dataVariance - (cvR2 / (numCVR2-1))) / dataVariance;
		}
	}

	/**
	 * Builds an nCols by nCols matrix from singular values s and the vectors in vt. s and each row
	 * of vt must hold at least nCols entries. The result is symmetric, because swapping j and k
	 * gives the same sum.
	 */
	public static double [][] makeCovarianceMatrix(int nCols,  double s[], double vt[][] )	{
		// weights 1/s^2 for the singular values above the tolerance, zero otherwise

		double[] s_inv_squared = new double[nCols];	
		// The tolerance scales with |s[0]|. Example: s = {10, 1e-7} gives epsilon 1e-6, so the
		// second singular value gets weight 0 and adds nothing. With s = {4, 2} and vt the
		// identity, the result is diag(1/16, 1/4).
		double epsilon = 0.0000001 * Math.abs(s[0]);

		for (int i = 0; i < nCols; i++) {
			double singulari = s[i];
			if (Math.abs(singulari) > epsilon) {
				s_inv_squared[i] = 1./(singulari * singulari);
			}
			else
				s_inv_squared[i] = 0.;
		}

		// covariance[j][k] = sum over i of vt[j][i] * vt[k][i] / s[i]^2
	    int a = nCols;
	    
	    double covarianceMatrix[][] = new double [a][a];
	    
		for (int j = 0; j < a; j++) {
			for (int k = 0; k < a; k++) {
				double covarianceJK = 0.;

				for (int i = 0; i < nCols; i++) {
					covarianceJK += (vt[j][i] * vt[k][i]) * s_inv_squared[i];
				}
				covarianceMatrix[j][k] = covarianceJK;
			}
		}
		return covarianceMatrix;

	}



	public double getDataMinimum() {
		return dataMinimum;
	}

	public void setDataMinimum(double dataMinimum) {
		this.dataMinimum = dataMinimum;
	}

	public double getDataMaximum() {
		return dataMaximum;
	}

	public void setDataMaximum(double dataMaximum) {
		this.dataMaximum = dataMaximum;
	}

	/**
	 * Compares the data column, dependents.get(0), at the given rows with the predictions from the
	 * coefficients. A first pass over the non-NaN values finds the average, minimum and maximum. A
	 * second pass sums errors and squares. A third pass sums the errors after subtracting the
	 * average signed error. Rows where the prediction is NaN are skipped from the second pass on.
	 */
	public static RegressionQuality calculateRegressionQuality(ArrayList<Column> dependents,
			double[] coefficients, int[] eligibleRows) {
		
		RegressionQuality regressionQuality = new RegressionQuality();

		Column l;

		l = dependents.get(0);

		// The fields are reset explicitly, although a fresh instance already holds these values.
		regressionQuality.dataAverage = 0.0;
		regressionQuality.dataVariance = 0.0;
		regressionQuality.dataSumOfSquares=0;
		regressionQuality.setDataMinimum (Double.MAX_VALUE);
		regressionQuality.setDataMaximum (-Double.MAX_VALUE);
		regressionQuality.averageUnsignedError = 0.0;
		regressionQuality.averageSignedError = 0.0;
		regressionQuality.errorStandardDeviation = 0.0;
		regressionQuality.errorSumOfSquares = 0.0;
		regressionQuality.modelSumOfSquares = 0.0;

		int numDataValuesUsed = 0;
		int	numEligibleRowsUsed = eligibleRows.length;
		
		double[] dataValues = l.getDoublesFromTheseRows(
				eligibleRows, numEligibleRowsUsed);

		// With no rows or no non-NaN values, the result keeps its zero sums, its starting minimum
		// and maximum, and a NaN F-ratio.
		if (numEligibleRowsUsed > 0)
		{
			for (int i = 0; i < numEligibleRowsUsed; i++) {
				if (!Double.isNaN (dataValues[i])) {
					regressionQuality.dataAverage += dataValues[i];
					numDataValuesUsed++;
					if (dataValues[i] < regressionQuality.getDataMinimum()) regressionQuality.setDataMinimum (dataValues[i]);
					if (dataValues[i] > regressionQuality.getDataMaximum()) regressionQuality.setDataMaximum (dataValues[i]);
				}
			}

			if (numDataValuesUsed > 0) {
				regressionQuality.numberOfDataValues = numDataValuesUsed;
				regressionQuality.dataAverage /= (regressionQuality.numberOfDataValues);

				double predictedValues[] = RegressionCalculator.evaluateRegression(
						eligibleRows, dependents, coefficients);

				for (int i = 0; i < numEligibleRowsUsed; i++) {
					if (!Double.isNaN (dataValues[i]) && !Double.isNaN (predictedValues[i])) {
						regressionQuality.averageSignedError += dataValues[i] - predictedValues[i];
						double delta = dataValues[i] - regressionQuality.dataAverage;
						regressionQuality.dataSumOfSquares += (delta * delta);
						regressionQuality.modelSumOfSquares += 
						    (predictedValues[i]*predictedValues[i]);
					}
				}

				regressionQuality.averageSignedError /= (regressionQuality.numberOfDataValues);

				for (int i = 0; i < numEligibleRowsUsed; i++) {
					if (!Double.isNaN (dataValues[i]) && !Double.isNaN (predictedValues[i])) {
						// Errors are centred on their mean before summing. Example: data 1,2,3 and
						// predictions 1,2,4 give signed errors 0,0,-1 with average -1/3, so
						// centred errors 1/3,1/3,-2/3, unsigned average 4/9, and errorSumOfSquares
						// 2/3.
						double error = dataValues[i] - predictedValues[i] - regressionQuality.averageSignedError;
						regressionQuality.averageUnsignedError += Math.abs (error);
						regressionQuality.errorSumOfSquares += (error * error);
					}
				}

				regressionQuality.rSquare = Cmu.RSquared (regressionQuality.dataSumOfSquares, 
						regressionQuality.errorSumOfSquares);
				
				regressionQuality.averageUnsignedError /= (regressionQuality.numberOfDataValues);

				double errorVariance = 0.0;

				// With one value, the variances, adjusted r-squared and F-ratio keep their
				// starting values, and errorStandardDeviation stays 0.
				if (regressionQuality.numberOfDataValues > 1) {
					errorVariance = (regressionQuality.errorSumOfSquares
							/ (regressionQuality.numberOfDataValues - 1));

					// dataVariance divides by N, while errorVariance divides by N-1. In the
					// example, dataSumOfSquares 2 gives dataVariance 2/3, and errorVariance
					// (2/3)/2 = 1/3 gives a standard deviation near 0.577.
					regressionQuality.dataVariance = regressionQuality.dataSumOfSquares / (regressionQuality.numberOfDataValues);
					
					// modelDegreesOfFredom is not set in this method, so it is zero here. Then
					// errorDegreesOfFreedom is N-1, adjusted r-squared for the example is 1 -
					// ((2/3)/2)/(2/2) = 2/3, and the F-ratio branch is not entered.
					int errorDegreesOfFreedom = regressionQuality.numberOfDataValues - regressionQuality.modelDegreesOfFredom - 1;

					if (errorDegreesOfFreedom > 0) {
						regressionQuality.adjustedRSquare = 1.0 - ((regressionQuality.errorSumOfSquares / 
								errorDegreesOfFreedom)/ (regressionQuality.dataSumOfSquares / (regressionQuality.numberOfDataValues - 1)));
						
						if (regressionQuality.modelDegreesOfFredom > 0) {
							regressionQuality.FRatio =  
								Cmu.FRatio(regressionQuality.dataSumOfSquares, 
									regressionQuality.modelDegreesOfFredom, 
									regressionQuality.errorSumOfSquares, 
									regressionQuality.numberOfDataValues);
							
							regressionQuality.probabilityOfGreaterFRatio = 
								Cmu.FDistributionProbability(regressionQuality.FRatio, 
												regressionQuality.numberOfDataValues, regressionQuality.modelDegreesOfFredom);
						}

					}
						
				}

				regressionQuality.errorStandardDeviation = Math.sqrt (errorVariance);

			}
		}
		
		return regressionQuality;
	}

	/**
	 * Array-based variant: dependentDoubles.get(0) holds the data values, indexed in step with the
	 * predicted values. Being static and synchronized, calls to it are serialised on the class
	 * object.
	 */
	public static synchronized RegressionQuality calculateRegressionQuality(
				ArrayList<double[]> dependentDoubles, double[] coefficients) {

		RegressionQuality regressionQuality = new RegressionQuality();

		double[] dataValues;
		
		regressionQuality.dataAverage = 0.0;
		regressionQuality.dataVariance = 0.0;

	
		regressionQuality.dataAverage = 0.0;
		regressionQuality.dataSumOfSquares=0;
		regressionQuality.dataVariance = 0.0;
		regressionQuality.averageUnsignedError = 0.0;
		regressionQuality.averageSignedError = 0.0;
		regressionQuality.errorSumOfSquares = 0.0; // for r2
		regressionQuality.rSquare = 0.0;	
		regressionQuality.errorStandardDeviation = 0.0;
		regressionQuality.modelSumOfSquares = 0.0;
		
        // Example: coefficients {1.5, 0, 2} give modelDegreesOfFredom 2.
        regressionQuality.modelDegreesOfFredom = 0;
        // count the non-zero coefficients
        for (int i = 0; i < coefficients.length; i++) {
                       if (coefficients[i] != 0.0) {
                regressionQuality.modelDegreesOfFredom++;
            }
        }             	
				
		int numDataValuesUsed = 0;
	
		dataValues = dependentDoubles.get(0);
		
		if (dataValues.length > 0)
		{
			for (int i = 0; i < dataValues.length; i++) {
				if (!Double.isNaN(dataValues[i])) {
					regressionQuality.dataAverage += dataValues[i];
					numDataValuesUsed++;
					if (dataValues[i] < regressionQuality.getDataMinimum()) regressionQuality.setDataMinimum (dataValues[i]);
					if (dataValues[i] > regressionQuality.getDataMaximum()) regressionQuality.setDataMaximum(dataValues[i]);
				}
			}

			regressionQuality.numberOfDataValues = numDataValuesUsed;
			
			if (regressionQuality.numberOfDataValues > 0) {
				regressionQuality.dataAverage /= (regressionQuality.numberOfDataValues);
			
				double predictedValues[] = RegressionCalculator.evaluateRegression(
						 dependentDoubles,coefficients);

				double error;


				for (int i = 0; i < dataValues.length; i++) {
					if (!Double.isNaN(dataValues[i]) && !Double.isNaN(predictedValues[i])) {
						error = dataValues[i] - predictedValues[i];
						regressionQuality.averageSignedError += error;
						double delta = dataValues[i] - regressionQuality.dataAverage;
						regressionQuality.dataSumOfSquares += (delta*delta);
						regressionQuality.modelSumOfSquares += (predictedValues[i]*predictedValues[i]);
					}

				}

				regressionQuality.averageSignedError /= (regressionQuality.numberOfDataValues);

				for (int i = 0; i < dataValues.length; i++) {
					if (!Double.isNaN(dataValues[i]) && !Double.isNaN(predictedValues[i])) {
						error = dataValues[i] - predictedValues[i] - regressionQuality.averageSignedError;
						regressionQuality.averageUnsignedError += Math.abs(error);
						regressionQuality.errorSumOfSquares += (error * error);
					}
				}

				regressionQuality.rSquare = Cmu.RSquared (regressionQuality.dataSumOfSquares, 
						regressionQuality.errorSumOfSquares);

				// consistency check against r^2 computed directly from the values
				final double r2 = Cmu.RSquared (dataValues, predictedValues);
				// A mismatch beyond 1e-8 is only logged; the sum-based rSquare is kept.
				if (Math.abs (r2 - regressionQuality.rSquare) > 1.0e-08) m_log.error ("r^2 consistency check failed." + r2 + ", " + regressionQuality.rSquare);

				regressionQuality.averageUnsignedError /= (regressionQuality.numberOfDataValues);

				double errorVariance = 0.0;
				
				if (regressionQuality.numberOfDataValues > 1) {
					// Error degrees of freedom here are N minus the non-zero coefficient count,
					// with no extra one subtracted.
					int errorDegreesOfFreedom = regressionQuality.numberOfDataValues - regressionQuality.modelDegreesOfFredom;
					
					errorVariance = (regressionQuality.errorSumOfSquares  / (regressionQuality.numberOfDataValues - 1));

					regressionQuality.dataVariance = regressionQuality.dataSumOfSquares / regressionQuality.numberOfDataValues;
						
					regressionQuality.adjustedRSquare = 1.0 - ((regressionQuality.errorSumOfSquares / errorDegreesOfFreedom)/ (regressionQuality.dataSumOfSquares / (regressionQuality.numberOfDataValues - 1)));
					
				
					// Example: dataSumOfSquares 10, errorSumOfSquares 2, two non-zero coefficients
					// and N = 5 give errorDegreesOfFreedom 3 and an F-ratio of (8/1) / (2/3) = 12.
					regressionQuality.FRatio = ((regressionQuality.dataSumOfSquares-regressionQuality.errorSumOfSquares)/(regressionQuality.modelDegreesOfFredom-1))/(regressionQuality.errorSumOfSquares/(errorDegreesOfFreedom));
					}
					
					regressionQuality.errorStandardDeviation = Math.sqrt (errorVariance);
					
					// This runs even when only one value was used, in which case the F-ratio is
					// still NaN.
					regressionQuality.probabilityOfGreaterFRatio = 
						Cmu.FDistributionProbability(regressionQuality.FRatio, 
								regressionQuality.numberOfDataValues - regressionQuality.modelDegreesOfFredom, regressionQuality.modelDegreesOfFredom);
			}
		}

		return regressionQuality;
	}

	/**
	 * Four decimals for standard deviations and three for r-squared values and F-ratios.
	 */
	PrintfFormat	labelFormat	= new PrintfFormat("%.4lf");
	PrintfFormat	label3Format	= new PrintfFormat("%.3lf");
	PrintfFormat	labelEFormat	= new PrintfFormat("%e");

	/**
	 * Each line is a label looked up through ResourceManager, a space, the formatted value and a
	 * newline. The F-ratio and its probability lines appear only when the F-ratio is not NaN.
	 */
	public String getDescription() {
		StringBuffer result = new StringBuffer();
		
		result.append(ResourceManager.getResource ("\nr^2:"));
		result.append(" ");
		result.append(label3Format.sprintf(rSquare));
		result.append("\n");
		
		result.append(ResourceManager.getResource ("cvr^2:"));
		result.append(" ");
		result.append(label3Format.sprintf(CVRSquare));
		result.append("\n");
		
		if (!Double.isNaN (FRatio)) {  // F-ratio stays NaN when it was not computed
			result.append(ResourceManager.getResource ("F-ratio:"));
			result.append(" ");
			result.append(label3Format.sprintf(FRatio));
			result.append("\n");
			
			result.append(ResourceManager.getResource ("Probability of larger F-ratio:"));
			result.append(" ");
			result.append(label3Format.sprintf(probabilityOfGreaterFRatio));
			result.append("\n");
		}
		result.append(ResourceManager.getResource ("Standard deviation:"));
		result.append(" ");
		result.append(labelFormat.sprintf(standardDeviation()));
		result.append("\n");

		result.append(ResourceManager.getResource ("Cross-validated standard deviation:"));
		result.append(" ");
		result.append(labelFormat.sprintf(CVStandardDeviation));
		result.append("\n");
		
		return result.toString();
	}
}
