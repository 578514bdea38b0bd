package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.RegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoQSARColumn extends QSARColumn implements ProgressListener  {

	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);

	private boolean m_bestTotalRegression = false;

	private long m_previousProgressTime = 0;

	/**
	 * Any iProcessor passed in must be below numRegressionCalculators.
	 */
	private RegressionCalculator[] regressionCalculators = new RegressionCalculator[numRegressionCalculators] ;

	/**
	 * Each evaluated row becomes max(value - clipValue, 0); with clipValue 5, 7.5 gives 2.5 and 3
	 * gives 0. A null cell is skipped, while a cell with a null value is written as 0.
	 */
	private PropertyColumn makeClippedColumn(DescriptorCache descrCache, PropertyColumn columnToClip, 
			int clipValue, int[] selectedRows, 
			CustomDescriptors customDescriptors) {
		PropertyColumn clippedColumn = descrCache.getPropertyColumn(
				"chemical sample",columnToClip.getPropertyName()+">"+clipValue, "transformedProperty", "clipByConstant", 
				columnToClip.getPropertyName()+">"+clipValue,
				columnToClip, null, Double.valueOf(clipValue));
		int[] selectedEmptyRows = getRowsToEvaluate(clippedColumn, selectedRows, customDescriptors);
		for (int j = 0; j < selectedEmptyRows.length; j++) {
			double w = 0;
			Cell widthCell = columnToClip.getCellAt(selectedEmptyRows[j]);
			if (widthCell != null) {
				Double width = (Double) widthCell.getValue();
				if (width != null) {
					w = width;
					if (w > clipValue) {
						w -= clipValue;
					} else w = 0;
				}
				clippedColumn.setCellAt(new PropertyCell(Double.valueOf(w)), selectedEmptyRows[j]);
			}
		}
		return clippedColumn;
	}

	private int calculateRegressionEquation(ArrayList dataAndDescriptorColumns, double coefficients[], int iProcessor) {
		int returnCode = 0;
		Column dataCol = (Column) dataAndDescriptorColumns.get(0);
		int maxPossibleTrainingRows = dataCol.getSize();
		// The eligible training rows are computed once, from the first column list seen, and
		// reused by every later call and by getBestDoubleQSARs.
		if (m_rowsUsedToDevelopQSARModel == null) {
			m_rowsUsedToDevelopQSARModel = new int[maxPossibleTrainingRows];
			m_rowsUsedToDevelopQSARModel = setEligibleRows(dataCol, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel);
		}
		// Each processor index gets its own calculator, created on first use and then reused.
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		returnCode = regressionCalculators[iProcessor].solveTheReducedEquation(dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel, coefficients);
		return returnCode;
	}

	private RegressionQuality calculateRegressionEquationUsingDoubles(ArrayList dataAndDescriptorDoubles, double coefficients[], int iProcessor) {
		RegressionQuality regressionQuality = null;
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		int returnCode = regressionCalculators[iProcessor].solveTheReducedEquationUsingDoubles(dataAndDescriptorDoubles, coefficients);
		// A negative code means the solve failed; null is returned and no quality is computed.
		if (returnCode >= 0) {
			regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorDoubles, coefficients);
			regressionQuality.covarianceMatrix = regressionCalculators[iProcessor].getCovariance();;		}
		return regressionQuality;
	}

	private RegressionQuality calculateRegressionEquationUsingDoubles(ArrayList dataAndDescriptorDoubles, 
			double coefficients[], int iProcessor, double[][] preComputed) {
		RegressionQuality regressionQuality = null;
		int returnCode = 0;
		if (regressionCalculators[iProcessor] == null) regressionCalculators[iProcessor] = new RegressionCalculator();
		// This variant solves through SVD, reusing the caller's preComputed arrays.
		returnCode = regressionCalculators[iProcessor].solveTheReducedEquationUsingSVD(dataAndDescriptorDoubles, coefficients, preComputed);
		if (returnCode >= 0) {
			regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorDoubles, coefficients);
			regressionQuality.covarianceMatrix = regressionCalculators[iProcessor].getCovariance();
		}
		return regressionQuality;
	}

	/**
	 * Transformed columns are also checked through their source and scaling columns. A row with a
	 * null, NaN or infinite data value is ignored, but any other row with a missing or non-finite
	 * descriptor makes the column ineligible.
	 */
	private boolean isColumnEligible(Column dataCol, Column descriptorColumn) {
		boolean isEligible = true;
		if (descriptorColumn instanceof TransformedPropertyColumn) {
			PropertyColumn columnToTransform = ((TransformedPropertyColumn)descriptorColumn).getColumnToTransform();
			PropertyColumn scalingColumn = ((TransformedPropertyColumn)descriptorColumn).getScalingColumn();
			if (columnToTransform != null) isEligible &= isColumnEligible(dataCol, columnToTransform);
			if (scalingColumn != null) isEligible &= isColumnEligible(dataCol, scalingColumn);
		}
		int lastDataRow = dataCol.getSize();
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);	
			if (dataCellDouble != null) {
				if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
				Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
				if (descriptorDouble == null) return false;
				if (descriptorDouble.isNaN() || descriptorDouble.isInfinite()) return false;
			}
		}
		isEligible &= columnHasVariance(dataCol, descriptorColumn);
		return isEligible;
	}

	/**
	 * Only rows with a finite data value count. The descriptor must be non-null there, which
	 * isColumnEligible checks before calling this. The sample standard deviation must exceed
	 * 0.0001, so constant columns fail; for example 2, 2, 2 gives 0.
	 */
	private boolean columnHasVariance(Column dataCol, Column descriptorColumn) {
		int lastDataRow = dataCol.getSize();		
		double average = 0;
		double sumOfSquares = 0;
		int numberOfValues = 0;
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);	
			if (dataCellDouble != null) {
				if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
			}
			else continue;

			Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
			average += descriptorDouble;
			numberOfValues ++;
		}
		double variance = 0;
		if (numberOfValues > 0) {
			average /= numberOfValues;
			for (int row = 0; row < lastDataRow; row++) {
				Double dataCellDouble = getDoubleFromCell(dataCol, row);	
				if (dataCellDouble != null) {
					if (dataCellDouble.isNaN() || dataCellDouble.isInfinite()) continue;
				}
				else continue;

				Double descriptorDouble = getDoubleFromCell(descriptorColumn, row);	
				double doubleCellValue = descriptorDouble;
				double diff = doubleCellValue - average;
				sumOfSquares += diff*diff;

			}
			// With one value, sumOfSquares is 0, and with no values the variance stays 0, so both
			// cases are rejected.
			if (numberOfValues > 1) variance = sumOfSquares/(numberOfValues-1);
			else variance = sumOfSquares;
		}
		double standardDeviation = Math.sqrt(variance);
		return standardDeviation > 0.0001;
	}

	private int calculateBestSingleRegressionEquation(ArrayList dependents) {
		int n = dependents.size();

		BestQSARs bestQSARs = null;
		try {
			bestQSARs = getBestSingleQSARs(n, n, dependents);
			m_log.debug(bestQSARs.toString());
		} catch (InterruptedException e) {
			m_log.error(e);
		}
		// When no regression quality exists, r^2 is shown as "?".
		if (m_regressionQuality != null) 
			headerCell.setText(m_modelNumber + ". "
					+ headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));
		else headerCell.setText(m_modelNumber + ". "
				+ headerCell.getText() + " r^2=?");
		makeNewTabs(m_modelNumber, bestQSARs);

		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	private BestQSARs getBestSingleQSARs(int n, long toBeDone, ArrayList dependents) throws InterruptedException {
		double worstLowestError = Double.MAX_VALUE;
		m_methodUsedToDetermineBestQSARs = "best of " + Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);


		int done = 0;
		m_previousProgressTime = 0;
		// Choose best single descriptor with dependent
		for (int i = 1; i < n; i++) {

			ArrayList workingList = new ArrayList(2);

			// Set up 2-item list, result
			Column dataColumn = (Column) dependents.get(0);
			workingList.add(0, dataColumn);
			Column descriptorColumn = (Column) dependents.get(i);
			if (isColumnEligible(dataColumn, descriptorColumn)) {
				workingList.add(1, descriptorColumn);
				// Calculate best coefficients for these two columns


				double workingCoefficients[] = new double[2];
				if ((calculateRegressionEquation(workingList, workingCoefficients, 0)) >= 0) {		
					RegressionQuality regressionQuality = RegressionQuality.calculateRegressionQuality(workingList, workingCoefficients, m_rowsUsedToDevelopQSARModel);
					// The comparison is strict, so on a tie the earlier descriptor is kept. The
					// bar is whatever setBestCoeffients returns.
					if ((1.0 - regressionQuality.rSquare) < worstLowestError) {
						// Coefficient layout: descriptor column i maps to index i-1, because
						// column 0 is the dependent, and the constant goes at n-1. For n=4 and i=2
						// it is [0, slope, 0, constant].
						double coefficients[] = new double[n];			
						// Make new best set of coefficients: only column i is used,
						// the constant term goes last.
						for(int j = 0; j < n; j++) coefficients[j] = 0;
						for (int j = 0; j < n-1; j++) {
							if (j == (i-1)) coefficients[i-1] = workingCoefficients[0];
							else coefficients[j] = 0;
						}
						coefficients[n-1] = workingCoefficients[1];	

						worstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
						// Progress here is scaled into the 50 to 100 range.
						int prog = (int) ((done * 50L / toBeDone) + 50L);
						updateProgressMonitor(prog, getBestEquationText(bestQSARs));
					}
				}
			}
			// Loop back and consider next new descriptor when used with first chemical property
			int progress = (int) ((done * 50L / toBeDone) + 50L);
			updateProgressMonitor(done, toBeDone);
			// If the search is stopped by the user, record where and throw an exception
			if (m_eval.isStopped()) {
				m_methodUsedToDetermineBestQSARs = 
						m_methodUsedToDetermineBestQSARs+".  The search was interrupted after " + Integer.toString(i) + " descriptors";
				bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
				throw new InterruptedException();
			}
			done++;
		}
		return bestQSARs;
	}


	public ArrayList convertColumnsToDoubles(ArrayList columns, int numOfSelectedRows, int[] selectedRows) {
		int n = columns.size();
		ArrayList doubleColumns = new ArrayList(n);
		for(int i=0; i < n; i++)
		{
			Column column = (Column) columns.get(i);			
			// Each column is reduced to the values at the first numOfSelectedRows entries of
			// selectedRows, in that order.
			double[] doubles = column.getDoublesFromTheseRows(selectedRows, numOfSelectedRows);
			doubleColumns.add(doubles);
		}
		return doubleColumns;
	}


	private int calculateBestDoubleRegressionEquation(ArrayList<Column> dependents,
			CustomDescriptors customDescriptors) {
		int n = dependents.size();
		BestQSARs bestQSARs = null;
		try {
			// This is the number of descriptor pairs among n-1 descriptors; n=5 gives 6. It is
			// forced to at least 1 because it divides the progress values.
			long toBeDone = ((long)(n-2)*(n-1))/2;
			if (toBeDone == 0) toBeDone = 1;
			// When set, addBestColumnsThrough runs before the pair search.
			if (m_bestTotalRegression) {
				addBestColumnsThrough(
						1, 0, n, toBeDone, dependents, customDescriptors);
			}
			bestQSARs = getBestDoubleQSARs(n, toBeDone, dependents, customDescriptors);
		} catch (InterruptedException e) {
			m_log.error(e);
		}

		headerCell.setText(m_modelNumber + ". "
				+ headerCell.getText() + " r^2=" + label3Format.sprintf(m_regressionQuality.rSquare));

		makeNewTabs(m_modelNumber, bestQSARs);

		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	private BestQSARs getBestDoubleQSARs(int n, long toBeDone, ArrayList<Column> dependents, 
			CustomDescriptors customDescriptors) throws InterruptedException {
		double worstLowestError = Double.MAX_VALUE;

		ArrayList doubleDescriptors = convertColumnsToDoubles(
				dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);

		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs = "best from " + format.format(toBeDone) + " possible double combinations of " + Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

		m_log.debug("toBeDone "+toBeDone);
		int done = 0;
		boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);
		// k2 < k1, both starting after the dependent column, so each unordered pair of descriptors
		// is tried once.
		for (int k1 = 2; k1 < n; k1++) {	
			if (isColumnEligible[k1]) {
				double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1);
				int badIndex = hasNaN(descriptorColumn1);
				if (badIndex != -1) {
					m_log.debug("Encountered NaN in "+dependents.get(k1).getHeading(true)+" at element "+badIndex);
				}
				double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
				for (int k2 = 1; k2 < k1; k2++) {
					if (isColumnEligible[k2]) {
						double[] descriptorColumn2 = (double[]) doubleDescriptors.get(k2);
						double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
						double normalizedCorrelation = Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2);
						// The pair is skipped unless both magnitudes are positive and the
						// correlation is below ACCEPTABLE_CORRELATION_MAXIMUM. A NaN correlation
						// fails the comparison, so it is skipped as well.
						if (!(magnitudek1 > 0 
								&& magnitudek2 > 0
								&& normalizedCorrelation < ACCEPTABLE_CORRELATION_MAXIMUM)) {		
							m_log.trace(" skipping: correlation of "+dependents.get(k1).getHeading(true)
									+" with "+dependents.get(k2).getHeading(true)
									+" is "+labelFormat.sprintf(normalizedCorrelation));	
							continue;
						}
						ArrayList workingList = new ArrayList(3);
						double[] dataColumn = (double[]) doubleDescriptors.get(0);
						workingList.add(dataColumn);
						workingList.add(descriptorColumn1);
						workingList.add(descriptorColumn2);
						// The solver writes into the shared m_coefficients: [0] is for k1, [1] for
						// k2 and [2] is the constant. They are copied out before the next pair
						// overwrites them.
						RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList, this.m_coefficients, 0);
						if (regressionQuality != null) {
							if ((1.0 - regressionQuality.rSquare) < worstLowestError) {
								double coefficients[] = new double[n];								
								// Make new best set of coefficients: only columns k1 and k2 are used,
								// the constant term goes last.
								for(int i = 0; i< n; i++) coefficients[i] = 0;
								for (int j = 0; j < n-1; j++) {
									if (j == (k1-1)) coefficients[k1-1] = m_coefficients[0];
									else if (j == (k2-1)) coefficients[k2-1] = m_coefficients[1];
									else coefficients[j] = 0;
								}
								coefficients[n-1] = m_coefficients[2];	
								worstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
								// This counts the pairs before k1 plus k2; for k1=4, k2=2 it gives
								// 3+2=5.
								done = (k1-1)*(k1-2)/2 + k2;
								long prog = (long) ((done * 50L / toBeDone) + 50L);
								updateProgressMonitor((int)prog, getBestEquationText(bestQSARs));
							}
						}
					}
				}
				// Progress is reported only when more than a second has passed since
				// m_previousProgressTime.
				if (System.currentTimeMillis() - 1000 > m_previousProgressTime)  {
					done = (k1-1)*(k1-2)/2 + n;
					m_log.trace("done="+done+" k1="+k1+" n-2="+(n-2));
					updateProgressMonitor(done, toBeDone);
				}
				// If the search is stopped by the user, record where and throw an exception
				if (m_eval.isStopped()) {
					m_methodUsedToDetermineBestQSARs = 
							m_methodUsedToDetermineBestQSARs+".  The search was interrupted after " + format.format(done) + " combinations";
					bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
					throw new InterruptedException();
				}
			}
		}
		return bestQSARs;
	}

	/**
	 * This returns the index of the first NaN, or -1; the caller only logs it.
	 */
	private int hasNaN(double[] doubles) {
		for (int i = 0; i < doubles.length; i++) {
			if (Double.isNaN(doubles[i])) return i;
		}
		return -1;
	}

	/**
	 * Regression needs more rows than impossibleTreshold. Fewer than reliableTreshold only
	 * triggers a warning. It returns -1 when data is too short or the method is unexpected.
	 */
	private int calculateRegressionEquation(int maxDescriptors,
			int impossibleTreshold, int reliableTreshold, Method method) {
		int regressionStatusCode = -1;
		if (m_rowsUsedToDevelopQSARModel.length > impossibleTreshold) {
			if (m_rowsUsedToDevelopQSARModel.length < reliableTreshold) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
						ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"),
						ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			}
			if (method == Method.GENETIC) {
				regressionStatusCode = calculateGeneticRegressionEquation(m_dependents, maxDescriptors);
			}
			else if (method == Method.ERM) {	
				// ERM reports no status, so success is assumed.
				calculateERMRegressionEquation(m_dependents, maxDescriptors);
				regressionStatusCode = 0;
			}
			else m_log.warn("Unexpected method: "+method);
		} else {
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
					ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		return regressionStatusCode;
	}

	@Override
	protected BestQSARs calculateERMRegressionEquation(ArrayList dataAndDescriptorColumns,
			int numberOfDescriptors) {
		final BestQSARs bestQSARs = super.calculateERMRegressionEquation(dataAndDescriptorColumns, numberOfDescriptors);
		
		try {
			// invokeAndWait runs makeNewTabs on the event dispatch thread and blocks until it
			// completes. setQSAREquation is not reached if that throws.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					makeNewTabs(m_modelNumber, bestQSARs);
				}
			});

			setQSAREquation(bestQSARs, dataAndDescriptorColumns);
		} catch (InvocationTargetException | InterruptedException ie) {
			new AWTExceptionHandler().handle(Workspace.getInstance().getMainFrame(), ie, "Internal error");		
		}
		// Progress is set to 100 even when tab creation failed.
		updateProgressMonitor(100);
		
		return bestQSARs;
	}
	
	private enum Method {GENETIC, ERM};
}
