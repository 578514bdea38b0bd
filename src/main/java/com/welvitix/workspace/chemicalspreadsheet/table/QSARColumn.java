/*
 * Abstract spreadsheet column that fits a linear QSAR equation predicting one data column from
 * descriptor columns, fills its own cells with the predictions, and builds report, plot,
 * alternative-equation and prediction tabs in the active project window.
 * calculateERMRegressionEquation picks training rows whose values are all finite, hands descriptor
 * selection to EnhancedReplacementMethod and stores the fit statistics. setQSAREquation, or one of
 * the copy helpers, then packs the kept nonzero coefficients and their descriptor columns into
 * m_coefficients and m_dependents. evaluateQSAR, buildExpression and every tab builder read that
 * shared state, so it must be filled first. Header texts of the form "N. name r^2=x", parsed by
 * HEADER_CELL_PATTERN, tie model numbers to column headers and tab titles.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.welvitix.KnownProcedures;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.EnhancedReplacementMethod;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.RegressionCalculator;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARSettings;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class QSARColumn extends Column implements ProgressListener {
	private static final long serialVersionUID = 7815658103010786025L;
	private static final Logger m_log = LogManager.getLogger(QSARColumn.class);
	/**
	 * Fraction of the training range a value may lie past the training minimum or maximum before
	 * footnoteIfOutOfDescriptorSpace footnotes it. With 0.1 and a training range of 2 to 12 (width
	 * 10), values above 13 or below 1 are flagged.
	 */
	private static double ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE = 0.1;
	/**
	 * Within this class this value is only printed into the report, as the stated bound on
	 * correlation between any pair of descriptors in the equation.
	 */
	public static double ACCEPTABLE_CORRELATION_MAXIMUM = 0.93;
	/**
	 * Splits header and tab text into an optional "N. " model-number prefix (group 1), a lazy body
	 * (group 2) and an optional " r^2=" suffix of digits, dots or '?' (group 3). For "3. logP
	 * r^2=0.912" the groups are "3. ", "logP" and " r^2=0.912". Every group except the body is
	 * optional, so any single-line text matches.
	 */
	private static final Pattern HEADER_CELL_PATTERN = Pattern.compile("(^\\d+\\. )?(.*?)( ?r\\^2=[\\?\\d\\.]+)?$");
	/**
	 * Ascending spreadsheet row indices of the training set. Null until the first fit;
	 * calculateERMRegressionEquation fills it only when it is null, so later fits reuse the same
	 * rows.
	 */
	protected int[] m_rowsUsedToDevelopQSARModel = null;
	/**
	 * Rows that evaluateTestDataColumn predicts and feeds to the error formula column.
	 */
	protected int[] m_selectedRowsForTest;
	/**
	 * Fit statistics for the training rows; many report sentences, footnotes and the header r^2
	 * read it. It may be null, and several methods check for that.
	 */
	protected RegressionQuality m_regressionQuality;
	/**
	 * Statistics of the same equation applied to the test column rows. Only the r^2 in the error
	 * column heading uses it.
	 */
	protected RegressionQuality m_testRegressionQuality;
	/**
	 * Sentence fragment naming how the equation was chosen; it is spliced into the report text.
	 */
	protected String m_methodUsedToDetermineBestQSARs;
	protected int m_modelNumber;
	/**
	 * Packed coefficients: one slot per kept descriptor, in the same order as m_dependents from
	 * index 1, then the constant. Unused trailing slots stay zero.
	 */
	protected double[] m_coefficients;
	/**
	 * Training minimum and maximum per descriptor, indexed like m_dependents (slot 0 unused), so
	 * descriptor m_dependents.get(i) has its range at index i.
	 */
	protected double[] m_descriptorMin;
	protected double[] m_descriptorMax;
	/**
	 * Index 0 is the observed data column the equation predicts; later entries are the descriptors
	 * whose coefficients survived packing.
	 */
	protected ArrayList<Column> m_dependents;
	/**
	 * Four fixed printf formats: four decimals for equation numbers and statistics, none for
	 * percentages, three for header r^2, and exponent form for coefficients outside 0.01 to 10000.
	 */
	protected PrintfFormat labelFormat = new PrintfFormat("%.4lf");
	protected PrintfFormat label0Format = new PrintfFormat("%.0lf");
	protected PrintfFormat label3Format = new PrintfFormat("%.3lf");
	protected PrintfFormat labelEFormat = new PrintfFormat("%e");
	/**
	 * Shared formatter; footnoteIfOutOfDescriptorSpace sets its minimum fraction digits to 3 each
	 * time it runs, and the report's descriptor ranges use it too.
	 */
	protected NumberFormat format = NumberFormat.getInstance();
	/**
	 * Name of the transform ("log10" or "sqrt") that evenlySpaceData applied to the data; the
	 * report mentions it when it is not empty.
	 */
	protected String m_dataTransformedBy;
	/**
	 * Column of leave-one-out predictions produced by RegressionCalculator.calculateCVRSquare. It
	 * is placed just right of this column and reused on re-evaluation.
	 */
	protected PropertyColumn m_cvPredictionColumn;
	/**
	 * Partial F value per descriptor, indexed like m_dependents, so entry i + 1 belongs to
	 * coefficient i. The report skips the partial-F text when all entries are zero.
	 */
	protected double[] m_partialFs;
	protected String m_procedureID;
	protected String m_categoryID;
	protected String m_categoryName;
	protected EvaluationProgressMonitor m_progMon;
	/**
	 * Stop latch for a running evaluation; its first cancel or failure stamps a status into every
	 * selected cell.
	 */
	protected EvalState m_eval = new EvalState();
	/**
	 * Description of the training samples' elements, groups, charges and weights. Used for
	 * out-of-space footnotes and the report; it may be null, and callers check for that.
	 */
	protected ChemicalSampleSpace m_chemicalSampleSpace;
	protected PropertyColumn m_testDataColumn;
	/**
	 * Model index stored in place of m_cvPredictionColumn. It is resolved to the column once and
	 * then cleared, in evaluateQSAR or getDescriptors.
	 */
	protected Integer m_predictionColumnModelIndex;
	protected FormulaColumn m_errorColumn;
	/**
	 * Same pending-index scheme as m_predictionColumnModelIndex, resolved once into m_errorColumn
	 * by evaluateTestDataColumn.
	 */
	protected Integer m_errorColumnModelIndex;
	/**
	 * Seed passed unchanged to EnhancedReplacementMethod; set through setFixedSeed before a fit.
	 */
	protected Long m_fixedSeed;

	public QSARColumn(DataModel model, int modelIndex, boolean addSelectionCheckbox) {
		super(model, modelIndex, addSelectionCheckbox);
	}

	/**
	 * Package-private variant that takes no data model; the superclass constructor gets only the
	 * index and checkbox flag.
	 */
	QSARColumn(int modelIndex, boolean addSelectionCheckbox) {
		super(modelIndex, addSelectionCheckbox);
	}

	/**
	 * Fits the equation with the Enhanced Replacement Method, stores training and test statistics,
	 * renames the header to "N. name r^2=x" and returns a BestQSARs holding the winning
	 * coefficients. The column list holds the data at index 0 and candidate descriptors after it.
	 */
	protected BestQSARs calculateERMRegressionEquation(ArrayList<Column> dataAndDescriptorColumns,
			int numberOfDescriptors) {
		Column dataCol = dataAndDescriptorColumns.get(0);
		int maxPossibleTrainingRows = dataCol.getSize();
		// Training rows are chosen once per column and kept. Clearing the field to null forces a
		// new choice from the current cells.
		if (m_rowsUsedToDevelopQSARModel == null) {
			m_rowsUsedToDevelopQSARModel = new int[maxPossibleTrainingRows];
			m_rowsUsedToDevelopQSARModel = setEligibleRows(dataCol, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel);
		}
		EnhancedReplacementMethod erm = new EnhancedReplacementMethod(numberOfDescriptors, dataAndDescriptorColumns, m_rowsUsedToDevelopQSARModel,
				m_fixedSeed,
				this);
		erm.createModel();
		// Two coefficient layouts are built. coeff is sparse, one slot per candidate descriptor
		// plus the constant last; denseCoeff holds only the chosen descriptors, then the constant.
		// With 4 candidates, chosen descriptors {3, 1} and result coefficients [c0, a, b], coeff =
		// [b, 0, a, 0, c0] and denseCoeff = [a, b, c0].
		double[] coeff = new double[dataAndDescriptorColumns.size()];
		double[] denseCoeff = new double[numberOfDescriptors + 1];
		EnhancedReplacementMethod.Result result = erm.getBestResult();
		for (int i = 0; i < numberOfDescriptors; i++) {
			// result.descriptors holds positions in the column list, where data is 0, so
			// subtracting one gives the descriptor's slot in coeff. result.coefficients[0] is the
			// constant, hence the i + 1.
			coeff[result.descriptors[i] - 1] = result.coefficients[i + 1];
			denseCoeff[i] = result.coefficients[i + 1];
		}
		coeff[coeff.length - 1] = result.coefficients[0];
		denseCoeff[denseCoeff.length - 1] = result.coefficients[0];
		// Copies the data and the chosen descriptors for the training rows only, in the same order
		// as denseCoeff, which is the layout calculateRegressionQuality is given here.
		ArrayList<double[]> dataAndDescriptorDoubles = new ArrayList<>();
		double[] dataDoubles = new double[m_rowsUsedToDevelopQSARModel.length];
		for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i++) {
			dataDoubles[i] = dataCol.getDoubleFromRow(m_rowsUsedToDevelopQSARModel[i]);
		}
		dataAndDescriptorDoubles.add(dataDoubles);
		for (int j = 0; j < numberOfDescriptors; j++) {
			double[] descDoubles = new double[m_rowsUsedToDevelopQSARModel.length];
			Column descCol = dataAndDescriptorColumns.get(result.descriptors[j]);
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i++) {
				descDoubles[i] = descCol.getDoubleFromRow(m_rowsUsedToDevelopQSARModel[i]);
			}
			dataAndDescriptorDoubles.add(descDoubles);
		}
		m_regressionQuality = RegressionQuality.calculateRegressionQuality(dataAndDescriptorDoubles, denseCoeff);
		// With a test column, the same equation is scored on rows where the test column has a
		// finite value. Descriptor values come from those rows of the descriptor columns.
		if (m_testDataColumn != null) {
			int[] testRows = setEligibleRows(m_testDataColumn);
			ArrayList<double[]> testDataAndDescriptorDoubles = new ArrayList<>();
			double[] testDataDoubles = new double[testRows.length];
			for (int i = 0; i < testRows.length; i++) {
				testDataDoubles[i] = m_testDataColumn.getDoubleFromRow(testRows[i]);
			}
			testDataAndDescriptorDoubles.add(testDataDoubles);
			for (int j = 0; j < numberOfDescriptors; j++) {
				double[] descDoubles = new double[testRows.length];
				Column descCol = dataAndDescriptorColumns.get(result.descriptors[j]);
				for (int i = 0; i < testRows.length; i++) {
					descDoubles[i] = descCol.getDoubleFromRow(testRows[i]);
				}
				testDataAndDescriptorDoubles.add(descDoubles);
			}
			m_testRegressionQuality = RegressionQuality.calculateRegressionQuality(testDataAndDescriptorDoubles, denseCoeff);
		}
		dataAndDescriptorColumns.size();
		// Counts candidate descriptors as all columns except the data column at index 0.
		m_methodUsedToDetermineBestQSARs = "best of " + Integer.toString(dataAndDescriptorColumns.size() - 1) +
				" descriptors selected with Enhanced Replacement Method";
		BestQSARs bestQSARs = new BestQSARs(numberOfDescriptors, dataAndDescriptorColumns, m_methodUsedToDetermineBestQSARs);
		bestQSARs.setBestCoeffients(coeff, m_regressionQuality);
		// Strips any earlier "N. " prefix and r^2 suffix through group 2 before rebuilding the
		// header, so repeated fits do not stack prefixes. "2. logP r^2=0.801" refit as model 3
		// with r^2 0.845 becomes "3. logP r^2=0.845".
		String headerCellText = headerCell.getText();
		Matcher headerCellMatcher = HEADER_CELL_PATTERN.matcher(headerCellText);
		if (headerCellMatcher.matches()) {
			headerCellText = headerCellMatcher.group(2);
		}
		if (m_regressionQuality != null) {
			headerCell.setText(m_modelNumber + ". " + headerCellText + " r^2="
					+ label3Format.sprintf(m_regressionQuality.rSquare));
		} else {
			headerCell.setText(m_modelNumber + ". " + headerCellText + " r^2=?");
		}
		return bestQSARs;
	}

	/**
	 * Returns ascending row indices where the data column and every non-null descriptor column
	 * hold finite numbers. The passed array must be at least as long as the data column and every
	 * descriptor column. A 5-row table with NaN data in row 1 and an infinite descriptor in row 3
	 * gives [0, 2, 4].
	 */
	protected int[] setEligibleRows(Column dataCol, ArrayList dataAndDescriptorColumns, int[] eligibleRows) {
		int maxPossibleTrainingRows = dataCol.getSize();
		// Starts as the identity mapping; rejected rows are overwritten with -1 and squeezed out
		// below.
		for (int i = 0; i < maxPossibleTrainingRows; i++) {
			eligibleRows[i] = i;
		}
		double data[] = dataCol.getDoublesFromAllRows();
		boolean inEligibleRowsFound = false;
		for (int row = 0; row < maxPossibleTrainingRows; row++) {
			double dataCellDouble = data[row];
			if (Double.isNaN(dataCellDouble) || Double.isInfinite(dataCellDouble)) {
				eligibleRows[row] = -1;
				inEligibleRowsFound = true;
			}
		}
		// Index 0 is the data column, already checked above, so descriptors start at 1.
		int n = dataAndDescriptorColumns.size();
		for (int i = 1; i < n; i++) {
			Column descriptorColumn = null;
			descriptorColumn = (Column) dataAndDescriptorColumns.get(i);
			if (descriptorColumn != null) {
				double[] descriptors = descriptorColumn.getDoublesFromAllRows();
				for (int row = 0; row < descriptors.length; row++) {
					double descriptorCellDouble = descriptors[row];
					if (Double.isNaN(descriptorCellDouble) || Double.isInfinite(descriptorCellDouble)) {
						eligibleRows[row] = -1;
						inEligibleRowsFound = true;
					}
				}
			}
		}
		// When nothing was rejected, the identity-filled input array itself is returned.
		if (inEligibleRowsFound) {
			int numEligibleRowsUsed = 0;

			// In-place compaction is safe because the write index never passes the read index.
			for (int i = 0; i < maxPossibleTrainingRows; i++) {
				if (eligibleRows[i] > -1) {
					eligibleRows[numEligibleRowsUsed++] = eligibleRows[i];
				}
			}
			if (numEligibleRowsUsed != eligibleRows.length) {
				int newEligibleRows[] = new int[numEligibleRowsUsed];
				System.arraycopy(eligibleRows, 0, newEligibleRows, 0, numEligibleRowsUsed);
				eligibleRows = newEligibleRows;
			}
		}
		return eligibleRows;
	}

	/**
	 * Packs the best equation from bestQSARs into this column. Only descriptors with a finite,
	 * nonzero coefficient are kept, and they are added to m_dependents in the same order as their
	 * coefficients. The last coefficient entry is the constant, which is kept the same way but has
	 * no descriptor. For dependents [Y, A, B, C] and best coefficients [1.5, 0, -2.0, 0.7], the
	 * result is m_coefficients [1.5, -2.0, 0.7, 0] and m_dependents [Y, A, C].
	 */
	protected void setQSAREquation(BestQSARs bestQSARs, ArrayList<Column> dependents) {
		double[] iBestCoefficients = bestQSARs.getBest(dependents);
		int nbc = dependents.size();
		m_coefficients = new double[nbc];
		m_descriptorMin = new double[nbc];
		m_descriptorMax = new double[nbc];
		m_dependents = new ArrayList<>();
		m_dependents.add(dependents.get(0));
		int k = 0;
		for (int j = 0; j < nbc; j++) {
			double coefficient = iBestCoefficients[j];
			if (!Double.isNaN(coefficient) && coefficient != 0)
			{
				m_coefficients[k] = coefficient;
				// Skips descriptor bookkeeping for the last entry, which is the constant.
				if (j + 1 < nbc) {
					Column dependent = dependents.get(j + 1);
					m_dependents.add(dependent);
					// Stored at k + 1 so the range lines up with the descriptor's index in
					// m_dependents, where slot 0 is the data column.
					m_descriptorMin[k + 1] = dependent.columnStatistics.getDataMin();
					m_descriptorMax[k + 1] = dependent.columnStatistics.getDataMax();
				}
				k++;
			}
		}
	}

	/**
	 * Returns ascending indices of rows whose cell in dataCol reads as a finite number; empty or
	 * non-numeric cells are excluded. Used to pick test rows and to check that the training rows
	 * still match the data.
	 */
	protected int[] setEligibleRows(Column dataCol) {
		int[] eligibleRows = new int[dataCol.getSize()];
		Arrays.fill(eligibleRows, -1);// fill eligibleRows with -1s
		int maxPossibleTrainingRows = dataCol.getSize();
		int numEligibleRowsUsed = 0;
		for (int row = 0; row < maxPossibleTrainingRows; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null) {
				double dataCellDoubleValue = (double) dataCellDouble;
				if (dataCellDoubleValue != Double.NaN && !Double.isNaN(dataCellDoubleValue)
						&& !Double.isInfinite(dataCellDoubleValue)) {
					eligibleRows[numEligibleRowsUsed] = row;
					numEligibleRowsUsed++;
				}
			}
		}
		if (numEligibleRowsUsed != eligibleRows.length) {
			int newEligibleRows[] = new int[numEligibleRowsUsed];
			System.arraycopy(eligibleRows, 0, newEligibleRows, 0, numEligibleRowsUsed);
			eligibleRows = newEligibleRows;
		}
		return eligibleRows;
	}

	/**
	 * Offers a log10 or square-root copy of the data column when the data is strictly positive and
	 * its skewness lies outside -2 to 2. It returns the transformed copy if the user accepts, and
	 * otherwise the original column. At least one selected row must hold a number, because
	 * Collections.min throws NoSuchElementException on an empty list.
	 */
	public Column evenlySpaceData(Column dataColumn, int selectedRows[]) {
		ArrayList<Double> data = new ArrayList<Double>(selectedRows.length);
		for (int j = 0; j < selectedRows.length; j++) {
			Double dataValue = getDoubleFromCell(dataColumn, selectedRows[j]);
			if (dataValue != null) {
				data.add(dataValue);
			}
		}
		Collections.sort(data);
		Double minimum = Collections.min(data);
		double skewness = columnSkewness(dataColumn);
		if (minimum > 0 && (skewness < -2 || skewness > 2)) {
			// Base-10 log via natural logs: 1000 gives 6.9078 / 2.3026 = 3.
			double log10 = Math.log(10);
			Column dataLogColumn = dataColumn.copy(m_tableDataModel);
			dataLogColumn.setUserDefinedHeading("log10(" + dataColumn.getHeading(true).trim() + ")");
			for (int j = 0; j < selectedRows.length; j++) {
				Cell cell = dataLogColumn.getCellAt(selectedRows[j]);
				Double dataValue = cell == null ? null : cell.getDouble();
				if (dataValue != null) {
					cell.setValue(Math.log(dataValue) / log10);
				}
			}
			double logSkewness = columnSkewness(dataLogColumn);
			Column dataSqrtColumn = dataColumn.copy(m_tableDataModel);
			dataSqrtColumn.setUserDefinedHeading("sqrt(" + dataColumn.getHeading(true).trim() + ")");
			for (int j = 0; j < selectedRows.length; j++) {
				Cell cell = dataSqrtColumn.getCellAt(selectedRows[j]);
				Double dataValue = cell == null ? null : cell.getDouble();
				if (dataValue != null) {
					cell.setValue(Math.sqrt(dataValue));
				}
			}
			double sqrtSkewness = columnSkewness(dataSqrtColumn);
			// Prefers the log copy only if its absolute skewness beats both the square-root copy
			// and the original. Otherwise the square-root copy is offered if it beats the
			// original; if neither helps, an error message is shown and the original is kept.
			if (Math.abs(logSkewness) < Math.abs(sqrtSkewness) && Math.abs(logSkewness) < Math.abs(skewness)) {
				int yesOrNo = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("NEEDS_DATA_INTERVAL_EQUALIZATION_WITH_LOG"),
						ResourceManager.getResource("NONLINEAR_DATA_SPACING_TITLE"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (yesOrNo == JOptionPane.YES_OPTION) {
					// An accepted copy gets a fresh model index and is inserted just right of the
					// data column. m_dataTransformedBy records the choice for the report.
					int newQSARModelIndex = m_tableDataModel.getNextModelIndex();
					dataLogColumn.setModelIndex(newQSARModelIndex);
					int dataViewIndex = dataColumn.getViewIndex();
					m_tableDataModel.insertColumn(dataLogColumn, dataViewIndex + 1);
					m_tableDataModel.fireTableChanged();
					dataColumn = dataLogColumn;
					m_dataTransformedBy = "log10";
				}
			} else if (Math.abs(sqrtSkewness) < Math.abs(skewness)) {
				int yesOrNo = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("NEEDS_DATA_INTERVAL_EQUALIZATION_WITH_SQRT"),
						ResourceManager.getResource("NONLINEAR_DATA_SPACING_TITLE"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (yesOrNo == JOptionPane.YES_OPTION) {
					int dataViewIndex = dataColumn.getViewIndex();
					dataColumn = dataSqrtColumn;
					int newQSARModelIndex = m_tableDataModel.getNextModelIndex();
					dataSqrtColumn.setModelIndex(newQSARModelIndex);
					m_tableDataModel.insertColumn(dataSqrtColumn, dataViewIndex + 1);
					m_tableDataModel.fireTableChanged();
					dataColumn = dataSqrtColumn;
					m_dataTransformedBy = "sqrt";
				}
			} else {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("NEEDS_DATA_INTERVAL_EQUALIZATION"),
						ResourceManager.getResource("NONLINEAR_DATA_SPACING_TITLE"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return dataColumn;
	}

	/**
	 * Sample skewness: the sum of cubed deviations divided by (n - 1) times the standard deviation
	 * cubed, over cells holding finite numbers. For values 1, 2, 6 the mean is 3, the variance is
	 * 14 / 2 = 7, the SD is 2.6458 and the cube sum is 18, giving 18 / (2 * 2.6458 * 7) = 0.486.
	 * With no usable cells both sums are zero and the result is NaN.
	 */
	public double columnSkewness(Column dataCol) {
		int lastDataRow = dataCol.getSize();
		double average = 0;
		double sumOfSquares = 0.0d;
		double sumOfCubes = 0.0d;
		int numberOfValues = 0;
		for (int row = 0; row < lastDataRow; row++) {
			Double dataCellDouble = getDoubleFromCell(dataCol, row);
			if (dataCellDouble != null && !dataCellDouble.isNaN() && !dataCellDouble.isInfinite()) {
				Double dataDouble = getDoubleFromCell(dataCol, row);
				average += dataDouble;
				numberOfValues++;
			}
		}
		double variance = 0d;
		if (numberOfValues > 0) {
			average = average / numberOfValues;
			for (int row = 0; row < lastDataRow; row++) {
				Double dataCellDouble = getDoubleFromCell(dataCol, row);
				if (dataCellDouble != null && !dataCellDouble.isNaN() && !dataCellDouble.isInfinite()) {
					Double dataDouble = getDoubleFromCell(dataCol, row);
					double doubleCellValue = dataDouble;
					double diff = doubleCellValue - average;
					double diffSquared = diff * diff;
					sumOfSquares += diffSquared;
					sumOfCubes += diffSquared * diff;
				}
			}
			variance = sumOfSquares / (numberOfValues - 1);
		}
		double errorStandardDeviation = Math.sqrt(variance);
		double skewness;
		if (numberOfValues > 1) {
			skewness = sumOfCubes / ((numberOfValues - 1) * errorStandardDeviation * variance);
		} else {
			skewness = sumOfCubes / (errorStandardDeviation * variance);
		}
		return skewness;
	}

	/**
	 * Warns when the data's three equal-width bins are unbalanced and returns the user's choice.
	 * It returns YES_OPTION when the bins are balanced or no row holds data. Bins 10:2:9 fail
	 * because 10 is not below 3 * 2, so the dialog is shown.
	 */
	protected int isDataInSeparatedClusters(Column dataColumn, int[] selectedRows) {
		int[] bins = getThirdsPartitioning(selectedRows, dataColumn);
		int yesOrNo = JOptionPane.YES_OPTION;
		if (bins != null) {
			// Balanced means the middle bin is under three times each outer bin and each outer bin
			// is under three times the middle bin. Counts 4:3:3 pass.
			boolean uniform = bins[1] < 3 * bins[0] && bins[1] < 3 * bins[2];
			uniform = uniform && bins[0] < 3 * bins[1] && bins[2] < 3 * bins[1];
			if (!uniform) {

				yesOrNo = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("DUMBBELL_DATA")
								+ "\n" + ResourceManager.getResource("RATIO_OF_THIRDS") + " "
								+ bins[0] + ":" + bins[1] + ":" + bins[2] + "\n\n"
								+ ResourceManager.getResource("DO_YOU_WANT_TO_CONTINUE"),
						ResourceManager.getResource("DUMBBELL_DATA_TITLE"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
			}
		} else {
			m_log.debug("there is no data in " + dataColumn.getHeading(true));
		}
		return yesOrNo;
	}

	/**
	 * Collects the numeric values of the given rows and counts them into three equal-width bins.
	 * Returns null when none of the rows holds a number.
	 */
	protected int[] getThirdsPartitioning(int[] selectedRows, Column dataColumn) {
		ArrayList<Double> data = new ArrayList<Double>(selectedRows.length);
		for (int j = 0; j < selectedRows.length; j++) {
			Double dataValue = getDoubleFromCell(dataColumn, selectedRows[j]);
			if (dataValue != null) {
				data.add(dataValue);
			}
		}
		if (data.size() > 0) {
			return countFrequencyInBins(data);
		} else {
			return null;
		}
	}

	private int[] countFrequencyInBins(ArrayList<Double> data) {
		if (data != null && data.size() > 0) {
			int[] bins = new int[] { 0, 0, 0 };
			Double maximum = Collections.max(data);
			Double minimum = Collections.min(data);
			double max = maximum.doubleValue();
			double min = minimum.doubleValue();
			// Upper bin edges are min + step, min + 2*step and min + 3*step, and the last edge is
			// raised by 1e30 so the maximum always lands in the last bin despite rounding. For
			// values 0 to 9, step is 3 and the edges are 3 and 6, so 0–3, 4–6 and 7–9 give 4:3:3.
			// If all values are equal, the step is zero and every value falls in the first bin.
			double step = (max - min) / bins.length;
			double[] tick = new double[bins.length];
			tick[0] = min + step;
			for (int i = 1; i < tick.length; i++) {
				tick[i] = tick[i - 1] + step;
			}
			tick[tick.length - 1] = tick[tick.length - 1] + 1.e+30;
			int n = data.size();
			for (int i = 0; i < n; i++) {
				Double doubleValue = data.get(i);
				double value = doubleValue.doubleValue();
				for (int j = 0; j < bins.length; j++) {
					if (value <= tick[j]) {
						bins[j]++;
						break;
					}
				}
			}
			return bins;
		}
		return null;
	}

	/**
	 * Writes the same value and evaluation status into every given row, creating a regression cell
	 * first where a row has none.
	 */
	protected void setSelectedCellValue(int[] selectedRows, Object val, int evaluationStatus) {
		for (int i = 0; i < selectedRows.length; i++) {
			Cell c = m_cells.getCellAt(selectedRows[i]);
			if (c == null) {
				c = (RegressionCell) createNewCell(null, null);
				setCellAt(c, selectedRows[i]);
			}
			c.setValue(val);
			c.setEvaluationStatus(evaluationStatus);
		}
	}

	/**
	 * Recomputes fit statistics, the cross-validation column and partial F values when the
	 * training rows still match the data, then puts a prediction into each given row that has a
	 * non-empty parent cell. Results depend on m_dependents and m_coefficients already being
	 * packed.
	 */
	protected void evaluateQSAR(int selectedRows[]) {
		// Statistics are refreshed only if the stored training rows equal the rows currently
		// eligible in the data column, in the same order. Otherwise the earlier statistics and
		// footnote are left as they are.
		if (m_rowsUsedToDevelopQSARModel != null
				&& isTrainingSetPresent(m_dependents.get(0), m_rowsUsedToDevelopQSARModel)) {
			if (m_regressionQuality == null) {
				m_regressionQuality = RegressionQuality.calculateRegressionQuality(m_dependents,
						m_coefficients, m_rowsUsedToDevelopQSARModel);
			}
			// Resolves a pending model index into the prediction column once. Then it checks that
			// the model still holds a PropertyColumn at that index, so a deleted column leads to a
			// new one rather than writes into a detached one.
			if (m_cvPredictionColumn == null && m_predictionColumnModelIndex != null) {
				Column tmpColumn = m_tableDataModel.getColumnByModelIndex(m_predictionColumnModelIndex);
				if (tmpColumn instanceof PropertyColumn)
					m_cvPredictionColumn = (PropertyColumn) tmpColumn;
				m_predictionColumnModelIndex = null;
			}
			if (m_cvPredictionColumn != null) {
				Column actualColumn = m_tableDataModel.getColumnByModelIndex(m_cvPredictionColumn.getModelIndex());
				if (actualColumn == null || !(actualColumn instanceof PropertyColumn)) {
					m_cvPredictionColumn = null;
				}
			}
			// calculateCVRSquare returns either the reused column or a new one. Only a new one is
			// inserted, immediately right of this column, and linked to it as parent.
			boolean insertPredictionColumn = m_cvPredictionColumn == null;
			m_cvPredictionColumn = RegressionCalculator.calculateCVRSquare(m_dependents, m_coefficients,
					m_rowsUsedToDevelopQSARModel, m_regressionQuality, m_cvPredictionColumn,
					addSelectionCheckbox);
			if (insertPredictionColumn) {
				int qsarViewIndex = m_tableDataModel.convertModelIndexToSpreadsheetViewIndex(getModelIndex());
				m_tableDataModel.insertColumn(m_cvPredictionColumn, qsarViewIndex + 1);
				m_cvPredictionColumn.setParentColumnId(this);
			}
			m_partialFs = RegressionCalculator.calculatePartialFs(m_dependents, m_coefficients,
					m_rowsUsedToDevelopQSARModel, m_regressionQuality);
			// The header footnote combines the equation text with the data average and variance,
			// so it changes whenever the statistics do.
			headerCell.setFootnote(
					m_tableDataModel.getOrMakeFootnote(buildExpression() + dataDistributionString()));
		}
		Column parentColumn = getParentColumn();
		// Repaints are queued on the Swing event thread. The null check guards against the column
		// being detached before the queued task runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (m_tableDataModel != null) {
					m_tableDataModel.fireTableChanged();
				}
			}
		});
		// Each row gets a fresh empty regression cell before any value is computed.
		// anyDependentCellIsNull is called here only for its side effect of evaluating missing
		// descriptor cells for that row; its result is ignored.
		for (int i = 0; i < selectedRows.length; i++) {
			Cell parentCell = parentColumn.getCellAt(selectedRows[i]);
			if (parentCell != null && !parentCell.isEmpty()) {
				RegressionCell regressionCell = new RegressionCell(null, this);
				regressionCell.setEvalMethod(m_procedureID);
				setCellAt(regressionCell, selectedRows[i]);
				anyDependentCellIsNull(selectedRows[i]);
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (m_tableDataModel != null) {
					m_tableDataModel.fireTableChanged();
				}
			}
		});
		// vals is indexed by position in selectedRows, not by row number, which is why vals[i]
		// pairs with selectedRows[i] below.
		double vals[] = RegressionCalculator.evaluateRegression(selectedRows, m_dependents, m_coefficients);
		for (int i = 0; i < selectedRows.length; i++) {
			Cell parentCell = parentColumn.getCellAt(selectedRows[i]);
			if (parentCell != null && !parentCell.isEmpty()) {
				// Rows where a descriptor with a nonzero coefficient still has no cell are set to
				// null instead of getting a prediction. The cast relies on the regression cell
				// placed in the earlier loop.
				if (!anyDependentCellIsNull(selectedRows[i])) {
					RegressionCell regressionCell = (RegressionCell) getCellAt(selectedRows[i]);
					regressionCell.setEvalMethod(m_procedureID);
					regressionCell.setValue(vals[i]);
					regressionCell.setEvaluationStatus(Cell.NOT_EVALUATING);
					footnoteIfOutOfChemicalSpace(selectedRows[i]);
					footnoteIfOutOfDescriptorSpace(selectedRows[i]);
				} else {
					setNull(selectedRows[i]);
				}
			}
		}
	}

	/**
	 * True only when the stored training rows equal the currently eligible data rows in both
	 * length and order. With stored [0, 2, 4] and row 2 since cleared, the current list is [0, 4]
	 * and the result is false.
	 */
	private boolean isTrainingSetPresent(Column dataColumn, int[] rowsUsedToDevelopQSARModel) {
		int[] expectedRowsUsedToDevelopQSARModel = setEligibleRows(dataColumn);
		boolean trainingSetIsPresent = true;
		if (rowsUsedToDevelopQSARModel.length == expectedRowsUsedToDevelopQSARModel.length) {
			for (int i = 0; i < rowsUsedToDevelopQSARModel.length; i++) {
				if (rowsUsedToDevelopQSARModel[i] != expectedRowsUsedToDevelopQSARModel[i]) {
					trainingSetIsPresent = false;
					break;
				}
			}
		} else {
			trainingSetIsPresent = false;
		}
		return trainingSetIsPresent;
	}

	/**
	 * Returns " data Av=x data Var=y" with four decimals, or an empty string when no statistics
	 * exist.
	 */
	protected String dataDistributionString() {
		StringBuffer distributionString = new StringBuffer();
		if (m_regressionQuality != null) {
			distributionString.append(" data Av=");
			String avString = labelFormat.sprintf(m_regressionQuality.dataAverage).trim();
			distributionString.append(avString);
			distributionString.append(" data Var=");
			String dataVarString = labelFormat.sprintf(m_regressionQuality.dataVariance).trim();
			distributionString.append(dataVarString);
		}
		return distributionString.toString();
	}

	/**
	 * For each descriptor with a nonzero coefficient whose cell in this row is missing, evaluates
	 * that descriptor for this one row. Returns true as soon as a cell is still missing
	 * afterwards, and false otherwise. m_coefficients[i - 1] belongs to m_dependents.get(i)
	 * because of the packing done in setQSAREquation.
	 */
	private boolean anyDependentCellIsNull(int row) {
		boolean result = false;
		boolean preConditioningHappened = false;
		int selectedRows0[] = new int[1];
		for (int i = 1; i < m_dependents.size(); i++) {
			double coefficient = m_coefficients[i - 1];
			if (coefficient != 0) {
				Column column = m_dependents.get(i);
				selectedRows0[0] = row;
				if (preConditioningHappened) {
					column.clearDependencies(selectedRows0);
				}
				Cell c = column.getCellAt(row);
				if ((c == null) || preConditioningHappened) {
					column.evaluate(selectedRows0, null, false);
					c = column.getCellAt(row);
					if (c == null) {
						return true;
					}

					c.setEvaluationStatus(Cell.NOT_EVALUATING);
				}
			}
		}
		return result;
	}

	/**
	 * Adds a footnote to this column's cell in the row when the chemical-sample space reports the
	 * row's sample as outside it. The new message is placed after any existing footnote text. The
	 * row must already hold a cell in this column, as evaluateQSAR guarantees.
	 */
	public void footnoteIfOutOfChemicalSpace(int selectedRow) {
		if (m_chemicalSampleSpace != null) {
			Column parentColumn = getParentColumn();
			if (parentColumn != null) {
				Cell parentCell = parentColumn.getCellAt(selectedRow);
				if (parentCell != null) {
					ChemicalSample chemicalSample = parentCell.getChemicalSample();
					if (chemicalSample != null) {
						String footnoteString = m_chemicalSampleSpace.outsideOfChemicalSampleSpaceMessage(chemicalSample);
						if (!StringUtils.isEmpty(footnoteString)) {
							Cell cell = getCellAt(selectedRow);
							Footnote footnote = cell.getFootnote();
							if (footnote != null) {
								footnoteString = footnote.getText() + " " + footnoteString;
							}
							footnote = m_tableDataModel.getOrMakeFootnote(footnoteString);
							cell.setFootnote(footnote);
						}
					}
				}
			}
		}
	}

	/**
	 * Footnotes a prediction that lies more than the allowed fraction of the range beyond the
	 * training data, and each property descriptor value beyond its own training range. The new
	 * warnings come first; existing footnote text is kept after them unless it already contains
	 * the new text, so re-evaluating a row does not repeat a warning.
	 */
	public void footnoteIfOutOfDescriptorSpace(int selectedRow) {
		Cell cell = getCellAt(selectedRow);
		if (cell != null) {
			Object valueObject = cell.getValue();
			if (valueObject != null && valueObject instanceof Double) {
				StringBuffer footnoteStringBuffer = new StringBuffer();
				format.setMinimumFractionDigits(3);
				double value, dataMaximum, dataMinimum, dataRange;
				if (m_regressionQuality != null) {
					value = ((Double) valueObject).doubleValue();
					dataMaximum = m_regressionQuality.getDataMaximum();
					dataMinimum = m_regressionQuality.getDataMinimum();
					dataRange = dataMaximum - dataMinimum;
					// The -Double.MAX_VALUE and Double.MAX_VALUE values act as "not set" markers
					// that skip the upper or lower check. With training data 2 to 12, a prediction
					// of 13.5 exceeds 12 + 0.1 * 10 = 13 and is footnoted.
					if (dataMaximum != -Double.MAX_VALUE && value > dataMaximum
							+ ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * dataRange) {
						footnoteStringBuffer.append("The predicted value of ").append(format.format(value))
								.append(" is more than " + ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * 100
										+ "% greater than the training set maximum of ")
								.append(format.format(dataMaximum)).append(". ");
					} else if (dataMinimum != Double.MAX_VALUE && value < dataMinimum
							- ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * dataRange) {
						footnoteStringBuffer.append("The predicted value of ").append(format.format(value))
								.append(" is more than " + ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * 100
										+ "% less than the training set minimum of ")
								.append(format.format(dataMinimum)).append(". ");
					}
				}
				PropertyColumn propertyColumn;
				if (m_descriptorMax != null && m_descriptorMin != null) {
					int n = m_dependents.size();
					// Starts at 1 because index 0 of m_dependents is the data column;
					// m_descriptorMin and m_descriptorMax share that indexing. Only PropertyColumn
					// descriptors are checked.
					for (int i = 1; i < n; i++) {
						Column column = m_dependents.get(i);
						if (column instanceof PropertyColumn) {
							propertyColumn = (PropertyColumn) column;
							Cell descriptorCell = propertyColumn.getCellAt(selectedRow);
							if (descriptorCell != null) {
								Object valueObj = descriptorCell.getValue();
								if (valueObj != null && valueObj instanceof Double) {
									value = ((Double) valueObj).doubleValue();
									dataRange = m_descriptorMax[i] - m_descriptorMin[i];
									if (value > m_descriptorMax[i]
											+ ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * dataRange) {
										footnoteStringBuffer.append("The descriptor value of ")
												.append(propertyColumn.getPropertyName()).append(" is ")
												.append(format.format(value))
												.append(" which is more than " + ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE
														* 100
														+ "% greater than the training set maximum of ")
												.append(format.format(m_descriptorMax[i])).append(". ");
									} else if (value < m_descriptorMin[i]
											- ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE * dataRange) {
										footnoteStringBuffer.append("The descriptor value of ")
												.append(propertyColumn.getPropertyName()).append(" is ")
												.append(format.format(value))
												.append(" which is more than " + ALLOWED_FRACTION_OUTSIDE_DESCRIPTOR_RANGE
														* 100
														+ "% less than the training set minimum of ")
												.append(format.format(m_descriptorMin[i])).append(". ");
									}
								}
							}
						}
					}
				}
				String footnoteString = footnoteStringBuffer.toString();
				if (!StringUtils.isEmpty(footnoteString)) {
					Footnote footnote = cell.getFootnote();
					if (footnote != null) {
						String footNoteText = footnote.getText();
						if (!StringUtils.contains(footNoteText, footnoteString)) {
							footnoteStringBuffer.append(footNoteText);
						}
					}
					footnote = m_tableDataModel.getOrMakeFootnote(footnoteStringBuffer.toString());
					cell.setFootnote(footnote);
				}
			}
		}
	}

	/**
	 * Footnotes training cells whose error (observed minus predicted) exceeds three error standard
	 * deviations, and returns one line per outlier for reportOutliers. With SD 0.5 the limit is
	 * 1.5, so observed 4.0 against predicted 2.2 (error 1.8) is flagged. Row numbers in the lines
	 * are 1-based.
	 */
	protected ArrayList<String> footnoteOutliers(int[] selectedRows) {
		ArrayList<String> outliers = new ArrayList<String>();
		if (m_rowsUsedToDevelopQSARModel != null && m_regressionQuality != null) {
			Column predictedData = m_dependents.get(0);
			if (predictedData != null) {
				Column parentColumn = predictedData.getParentColumn();
				Footnote outlierFootnote = getDataModel().getOrMakeFootnote(
						"The error in the prediction is more than three times the standard deviation.");
				for (int i = 0; i < selectedRows.length; i++) {
					RegressionCell regressionCell = (RegressionCell) getCellAt(selectedRows[i]);
					Cell dataCell = predictedData.getCellAt(selectedRows[i]);
					Double value, dataValue;
					double doubleValue, doubleDataValue, error;
					if (regressionCell != null && dataCell != null) {
						value = regressionCell.getDouble();
						dataValue = dataCell.getDouble();
						if (value != null && dataValue != null) {
							doubleValue = value.doubleValue();
							doubleDataValue = dataValue.doubleValue();
							error = doubleDataValue - doubleValue;

							if (Math.abs(error) > m_regressionQuality.errorStandardDeviation * 3
									&& parentColumn != null) {
								// The footnote and the list entry depend on the parent cell: the
								// footnote needs the cell to exist, and the list entry also needs
								// its text.
								Cell cellAti = parentColumn.getCellAt(selectedRows[i]);
								if (cellAti != null) {
									String text = cellAti.getText();
									if (text != null) {
										outliers.add((selectedRows[i] + 1) + ". " + text + ": " + doubleDataValue + " predicted: "
												+ labelFormat.sprintf(doubleValue));
									}
									regressionCell.setFootnote(outlierFootnote);
								}
							}
						}
					}
				}
			}
		}
		m_tableDataModel.fireTableChanged();
		return outliers;
	}

	/**
	 * Shows a dialog listing the outliers with the three-SD threshold. At most twelve lines are
	 * printed; when the loop reaches the twelfth it adds "..." and stops.
	 */
	protected void reportOutliers(ArrayList<String> outliers) {
		int numOutliers = outliers.size();
		if (numOutliers > 0) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(ResourceManager.getResource("OUTLIERS_DETECTED"));
			stringBuffer.append(" ");
			stringBuffer.append(numOutliers);
			stringBuffer.append(" ").append(ResourceManager.getResource("OUTLIERS_DETECTED_2"));
			stringBuffer.append("error > 3*standard deviation (");
			stringBuffer.append(labelFormat.sprintf(m_regressionQuality.errorStandardDeviation * 3));
			stringBuffer.append(")\n\n");
			String string;
			for (int i = 0; i < numOutliers; i++) {
				string = outliers.get(i);
				stringBuffer.append(string);
				stringBuffer.append("\n");
				if (i > 10) {
					stringBuffer.append("...");
					break;
				}
			}
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
					stringBuffer,
					ResourceManager.getResource("OUTLIERS_DETECTED_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	@Override
	public String buildExpression() {
		return buildExpression(m_dependents, m_coefficients);
	}

	/**
	 * Renders "Y = a*X1 + b*X2 - c; r^2=…" from dependents and coefficients laid out as in
	 * setQSAREquation, with the constant at coefficients[n]. Coefficients of magnitude 0.01 to
	 * below 10000 use four decimals, others use exponent form. NaN coefficients print as "?" and
	 * zero ones are left out. For [Y, X1, X2] and [2.5, -0.4, 1.2] the result is "Y = 2.5000*X1 -
	 * 0.4000*X2 + 1.2000".
	 */
	protected String buildExpression(ArrayList<Column> dependents, double[] coefficients) {
		StringBuffer qsarExpression = new StringBuffer();
		if (dependents != null && dependents.size() > 0) {
			Column predictedColumn = dependents.get(0);
			if (predictedColumn instanceof PropertyColumn) {
				qsarExpression.append(((PropertyColumn) predictedColumn).getNameForEquation());
			} else if (predictedColumn instanceof FormulaColumn) {
				qsarExpression.append(((FormulaColumn) predictedColumn).getNameForEquation());
			} else {
				qsarExpression.append(m_tableDataModel.getColumnIdentifier(predictedColumn));
			}
			qsarExpression.append(" = ");
			int n = dependents.size() - 1;
			boolean first = true;
			double coeff = Double.NaN;
			String coefString;
			for (int i = 0; i < n; i++) {
				Column aColumn = dependents.get(i + 1);
				if (aColumn != null) {
					coeff = Double.NaN;
					if (coefficients != null && coefficients.length > 0) {
						coeff = coefficients[i];
					}
					// The first printed term keeps its sign inside the number; later terms print
					// an explicit " + " or " - " followed by the absolute value.
					if (first) {
						if (Double.isNaN(coeff)) {
							qsarExpression.append("?");
							qsarExpression.append("*");
							qsarExpression.append(aColumn.getNameForEquation().trim());
							first = false;
						} else if (coeff != 0) {
							double absCoef = Math.abs(coeff);
							if (absCoef >= 0.01 && absCoef < 10000) {
								coefString = labelFormat.sprintf(coeff).trim();
							} else {
								coefString = labelEFormat.sprintf(coeff).trim();
							}
							qsarExpression.append(coefString);
							qsarExpression.append("*");
							qsarExpression.append(aColumn.getNameForEquation().trim());
							first = false;
						}
					} else {
						if (Double.isNaN(coeff)) {
							qsarExpression.append(" + ");
							qsarExpression.append("?");
							qsarExpression.append("*");
							qsarExpression.append(aColumn.getNameForEquation().trim());
						} else if (coeff != 0) {
							if (coeff > 0) {
								qsarExpression.append(" + ");
							} else {
								qsarExpression.append(" - ");
							}
							double absCoef = Math.abs(coeff);
							if (absCoef >= 0.01 && absCoef < 10000) {
								coefString = labelFormat.sprintf(absCoef).trim();
							} else {
								coefString = labelEFormat.sprintf(absCoef).trim();
							}
							qsarExpression.append(coefString);
							qsarExpression.append("*");
							qsarExpression.append(aColumn.getNameForEquation().trim());
						}
					}
				}
			}
			// Without a coefficient array, every term and the constant show as "?", which marks an
			// equation that has not been fitted.
			if (coefficients != null && coefficients.length > 0) {
				coeff = coefficients[n];
				if (!Double.isNaN(coeff)) {
					if (coeff > 0) {
						qsarExpression.append(" + ");
					} else {
						qsarExpression.append(" - ");
					}
					double absCoef = Math.abs(coeff);
					if (absCoef >= 0.01 && absCoef < 10000) {
						coefString = labelFormat.sprintf(absCoef).trim();
					} else {
						coefString = labelEFormat.sprintf(absCoef).trim();
					}
					qsarExpression.append(coefString);
				} else {
					qsarExpression.append(" + ");
					qsarExpression.append("?");
				}
			} else {
				qsarExpression.append(" + ");
				qsarExpression.append("?");
			}
			if (m_regressionQuality != null) {
				qsarExpression.append("; r^2=");
				String r2String = labelFormat.sprintf(m_regressionQuality.rSquare).trim();
				qsarExpression.append(r2String);
				// The adjusted r^2 is printed only when it is nonzero, so a zero value stands for
				// "not available".
				if (m_regressionQuality.adjustedRSquare != 0.0) {
					qsarExpression.append(" dof adjusted r^2=");
					String adjustedR2String = labelFormat.sprintf(m_regressionQuality.adjustedRSquare).trim();
					qsarExpression.append(adjustedR2String);
				}
				qsarExpression.append(" cvr^2=");
				String cvr2String = labelFormat.sprintf(m_regressionQuality.CVRSquare).trim();
				qsarExpression.append(cvr2String);
				qsarExpression.append(" avErr=");
				String errString = labelFormat.sprintf(m_regressionQuality.averageUnsignedError).trim();
				qsarExpression.append(errString);
				qsarExpression.append(" SD=");
				String sdString = labelFormat.sprintf(m_regressionQuality.errorStandardDeviation).trim();
				qsarExpression.append(sdString);
				qsarExpression.append(" cvSD=");
				String cvSDString = labelFormat.sprintf(m_regressionQuality.CVStandardDeviation).trim();
				qsarExpression.append(cvSDString);
			}
		}
		return qsarExpression.toString();
	}

	/**
	 * Builds the HTML QSAR report and adds it as a "N. Report" note tab. This happens only when
	 * the active project window has a worksheet sharing this column's data model; otherwise null
	 * is returned. m_regressionQuality and the packed equation must be set, since the report reads
	 * them without null checks.
	 */
	protected PLNote makeNewReportTab(BestQSARs bestQSARs, FormulaColumn testDataErrorColumn) {

		ProjectWindow projectWindow = Workspace.getInstance().getActiveProjectWindow();
		if (projectWindow != null) {
			List<PLWorksheet> worksheets = projectWindow.getAllWorksheets();
			PLWorksheet plWorksheet;
			for (int j = 0; j < worksheets.size(); j++) {
				plWorksheet = worksheets.get(j);
				if (getDataModel() == plWorksheet.getDataModel()) {
					Column dataColumn = m_dependents.get(0);
					String outlierHTMLReport = null;
					// Outliers are footnoted first so the footnote report collected next includes
					// them.
					footnoteOutliers(m_rowsUsedToDevelopQSARModel);
					outlierHTMLReport = getFootnoteReportInHtml(m_rowsUsedToDevelopQSARModel);
					Column dataParentColumn = dataColumn.getParentColumn();
					String traningSetHTMLReport = null;
					// Training-set notes come from the data column's parent column, except when
					// the data column is a formula column.
					if (!(dataColumn instanceof FormulaColumn) && dataParentColumn != null) {
						traningSetHTMLReport = dataParentColumn.getFootnoteReportInHtml(m_rowsUsedToDevelopQSARModel);
					}
					String fRatioString = null;
					String probabilityOfGreaterFRatioString = null;
					if (!Double.isInfinite(m_regressionQuality.FRatio) && !Double.isNaN(m_regressionQuality.FRatio)) {
						fRatioString = labelFormat.sprintf(m_regressionQuality.FRatio).trim();
						probabilityOfGreaterFRatioString = labelFormat
								.sprintf(m_regressionQuality.probabilityOfGreaterFRatio).trim();
					}
					int[] bins = getThirdsPartitioning(m_rowsUsedToDevelopQSARModel, dataColumn);
					// Counts nonzero coefficients and subtracts one for the constant, leaving the
					// number of descriptors. For [1.2, -0.4, 3.0, 0, 0] that gives 2, so at least
					// 10 training rows are needed to pass the five-per-descriptor check below.
					int numNonZeroCoefficients = 0;
					for (int k = 0; k < m_coefficients.length; k++) {
						if (m_coefficients[k] != 0.0) {
							numNonZeroCoefficients++;
						}
					}
					numNonZeroCoefficients--;
					StringBuffer reportContent = new StringBuffer();
					reportContent.append("<html>");
					reportContent.append("<b>QSAR report for model ").append(m_modelNumber)
							.append(" in the ");
					reportContent.append(projectWindow.getProjectName()).append(" project</b>");
					reportContent.append("<p><i>").append(System.getProperty("user.name"))
							.append("</i><br>");
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
					Date today = Calendar.getInstance().getTime();
					reportContent.append("<i>").append(simpleDateFormat.format(today)).append("</i></p>");
					String dataHeading = dataColumn.getHeading(true);
					double dataSkewness, oldCVRsquared;
					boolean warningsArePresent;
					// This early caution line considers only the footnote reports. The full
					// warning flag is recomputed further down with the size, skewness and bin
					// checks.
					if (!StringUtils.isEmpty(traningSetHTMLReport) || !StringUtils.isEmpty(outlierHTMLReport)) {
						warningsArePresent = true;
						reportContent.append("<p><b>CAUTION: This report contains warnings.</b></p>");
					} else {
						warningsArePresent = false;
					}
					reportContent.append("<p><b><u>Part 1: Summary</u></b></p>");
					reportContent.append("<p><b>a. Property predicted</b></p>");
					reportContent.append("<dl><dt>The property used to develop the QSAR is named <i>")
							.append(dataHeading);
					reportContent.append("</i> and its values were obtained from a training set of ")
							.append(m_rowsUsedToDevelopQSARModel.length).append(" chemical samples.</dt>");
					dataSkewness = columnSkewness(dataColumn);
					// Recomputes cross-validation and logs an error if cvr^2 moved by more than
					// 0.0001. This compares the stored statistics with a fresh calculation.
					oldCVRsquared = m_regressionQuality.CVRSquare;
					m_cvPredictionColumn = RegressionCalculator.calculateCVRSquare(m_dependents,
							m_coefficients, m_rowsUsedToDevelopQSARModel, m_regressionQuality,
							m_cvPredictionColumn, addSelectionCheckbox);
					String r2String = labelFormat.sprintf(m_regressionQuality.rSquare).trim();
					String cvr2String = labelFormat.sprintf(m_regressionQuality.CVRSquare).trim();
					if (Math.abs(oldCVRsquared - m_regressionQuality.CVRSquare) > 0.0001) {
						m_log.error("On recalculation CVR^2 changed from " + oldCVRsquared + " to "
								+ m_regressionQuality.CVRSquare);
					}
					reportContent.append("<p><b>b. Best QSAR equation</b></p>");
					reportContent.append("<dl><dt>Using the <i>").append(m_categoryName)
							.append("</i> option, the following regression equation, which is the ");
					reportContent.append(m_methodUsedToDetermineBestQSARs);
					reportContent.append(", gave the highest correlation coefficient (r<sup>2</sup>=")
							.append(r2String).append(").</dt>");
					reportContent.append("<dl>");
					// Only the part before ';' is kept, dropping the statistics that
					// buildHtmlEquation appends.
					String equation = StringUtils.substringBefore(buildHtmlEquation(m_dependents, m_coefficients), ";");
					reportContent.append("<dd>").append(Util.superScriptHtml(equation)).append("</dd></dl>");
					reportContent
							.append("<p><b>c. Quality of the best QSAR equation</b></p>");
					reportContent.append(
							"<p>The cross-validated correlation coefficient (cvr<sup>2</sup>= ").append(cvr2String);
					reportContent.append(
							") suggests that the stability of the equation on addition of similar training data is likely to be");
					// cvr^2 of at least 0.90 is reported as good and at least 0.70 as reasonable;
					// anything lower is reported as poor.
					if (m_regressionQuality.CVRSquare >= 0.90) {
						reportContent.append(" good as it is above 0.90.");
					} else if (m_regressionQuality.CVRSquare >= 0.70) {
						reportContent.append(" reasonable as it is above 0.70.");
					} else {
						reportContent.append(" poor as it is less than 0.70.");
					}
					reportContent.append(" A more detailed analysis is provided in Part 2.");
					reportContent.append("<p>The average error for the training set is ");
					String errString = labelFormat.sprintf(m_regressionQuality.averageUnsignedError).trim();
					reportContent.append(errString).append(" and the standard deviation is ");
					String sdString = labelFormat.sprintf(m_regressionQuality.errorStandardDeviation).trim();
					reportContent.append(sdString).append(".</p>");
					if (fRatioString != null) {
						reportContent.append("<p>The F-ratio is ").append(fRatioString);
						reportContent
								.append(".  The probability that a greater F-ratio can be obtained by chance alone is ");
						reportContent.append(probabilityOfGreaterFRatioString).append(".");
						if (m_regressionQuality.probabilityOfGreaterFRatio <= 0.05) {
							reportContent.append(
									" Since the probability is less than 0.05 (1 in 20), there is at least one significant descriptor in the model,");
							reportContent.append(" i.e. this is a valid and stable equation.");
						} else {
							reportContent.append(
									" Since the probability is greater than 0.05 (1 in 20), the equation should not be used.");
						}
						reportContent.append(
								" A probability above 0.05 indicates that the equation might be a chance correlation and not stable.</p>");
					}
					if (!Cmu.vectorIsZero(m_partialFs)) {
						double minPartialF = 9.99e99, minProbability = 0;
						// Finds the smallest positive partial F among descriptors with nonzero
						// coefficients; m_partialFs[k + 1] belongs to m_coefficients[k]. Its
						// probability is computed with the residual degrees of freedom and one
						// numerator degree of freedom.
						for (int k = 0; k < m_partialFs.length - 1; k++) {
							if (m_coefficients[k] != 0.0 && m_partialFs[k + 1] > 0 && m_partialFs[k + 1] < minPartialF) {
								minPartialF = m_partialFs[k + 1];
							}
						}
						minProbability = 1.0 - Cmu.FDistributionProbability(minPartialF,
								m_regressionQuality.numberOfDataValues - m_regressionQuality.modelDegreesOfFredom,
								1);

						if (minProbability > 0.99) {
							reportContent.append(
									"<p>Based on the partial-F value of each descriptor, there is a greater than 99% probability that all descriptors are significant.");
						} else {
							reportContent.append(
									"<p>Based on the partial-F value of each descriptor, there is a near "
											+ label0Format.sprintf(100.0 * minProbability)
											+ "% probability that all descriptors are significant.");
						}
						if (minProbability < 0.90) {
							reportContent.append(
									"  Because the probability is less than 90%, you should use a QSAR with fewer descriptors.");
						}
						reportContent.append("</p>");
					}
					// Four checks feed the warning list: at least five rows per descriptor,
					// skewness within -2 to 2, balanced thirds (the same rule as
					// isDataInSeparatedClusters), and empty training-note and outlier reports.
					boolean modelLengthOK = m_rowsUsedToDevelopQSARModel.length >= 5 * numNonZeroCoefficients;
					boolean dataSkewnessOK = dataSkewness >= -2.0 && dataSkewness <= 2.0;
					boolean binsOK = true;
					if (bins != null) {
						binsOK = bins[1] < 3 * bins[0] && bins[1] < 3 * bins[2] && bins[0] < 3 * bins[1]
								&& bins[2] < 3 * bins[1];
					}
					warningsArePresent = !StringUtils.isEmpty(traningSetHTMLReport) || !modelLengthOK
							|| !dataSkewnessOK
							|| !binsOK
							|| !StringUtils.isEmpty(outlierHTMLReport);
					if (warningsArePresent) {
						reportContent
								.append("The training data and QSAR predictions were checked for the following"
										+ " and warnings"
										+ " were noted and"
										+ " are discussed in more detail in Part 2:<ol>");
					} else {
						reportContent.append("The training data and QSAR predictions were checked for the following:<ol>");
					}
					if (!modelLengthOK) {
						reportContent.append(
								"<li>There are fewer than five observed data values per descriptor in the QSAR model.</li>");
					} else {
						reportContent.append("<li>There are enough observed data values per descriptor.</li>");
					}
					if (!StringUtils.isEmpty(m_dataTransformedBy)) {
						reportContent.append("<li>The original data has been transformed by the <i>"
								+ m_dataTransformedBy + "</i> function so that the data is less skewed.</li>");
					}
					if (!binsOK && bins != null) {
						reportContent.append("<li>The data is not evenly distributed in thirds, with bin ratios: ");
						reportContent.append(bins[0]).append(":").append(bins[1]).append(":").append(bins[2])
								.append(".</li>");
					} else {
						reportContent.append("<li>The data is distributed evenly enough.</li>");
					}
					if (!dataSkewnessOK) {
						if (dataSkewness < -2.0) {
							reportContent.append(
									"<li>The data skewness is less than -2.0 which indicates that the data is skewed.</li>");
						} else {
							reportContent.append(
									"<li>The data skewness is greater than 2.0 which indicates that the data is skewed.</li>");
						}
					}
					if (!StringUtils.isEmpty(traningSetHTMLReport)) {
						reportContent.append("<li>The training set had these notes:").append(traningSetHTMLReport)
								.append("</li>");
					} else {
						reportContent.append(
								"<li>No singletons or other problems with the training set were found.</li>");
					}
					if (!StringUtils.isEmpty(outlierHTMLReport)) {
						reportContent.append(outlierHTMLReport);
					} else {
						reportContent
								.append("<li>No outliers or problems with the predicted values were found.</li>");
					}
					reportContent.append("</ol>");
					if (!warningsArePresent) {
						reportContent.append(
								"<p>No warnings for the training data or predictions are contained in this report.</p>");
					}
					// Test-set quality compares the unsigned average errors. With a training error
					// of 0.30, a test error of 0.40 (below 0.45) is good, 0.55 (at most 0.60) is
					// adequate, and 0.70 is poor.
					if (m_testDataColumn != null && testDataErrorColumn != null) {
						ColumnStatistics testDataErrorStatistics = testDataErrorColumn.getColumnStatistics();
						reportContent.append("<p>The equation was tested using ")
								.append(testDataErrorStatistics.numberOfValues).append(" values from <i>")
								.append(m_testDataColumn.getHeading(true)).append("</i>. ");
						reportContent.append(" The average error for the test set is ");
						String testErrString = labelFormat.sprintf(testDataErrorStatistics.dataUnsignedAverage).trim();
						reportContent.append(testErrString).append(" and the standard deviation is ");
						String testSDString = labelFormat.sprintf(testDataErrorStatistics.dataStandardDeviation).trim();
						reportContent.append(testSDString).append(". ");
						if (testDataErrorStatistics.dataUnsignedAverage < 1.5
								* m_regressionQuality.averageUnsignedError) {
							reportContent.append(
									" The predictive quality of the equation is good since the test set unsigned average error is less than 1.5 times the training set unsigned average error.");
						} else if (testDataErrorStatistics.dataUnsignedAverage <= 2.0
								* m_regressionQuality.averageUnsignedError) {
							reportContent.append(
									" The predictive quality of the equation is adequate since the test set unsigned average error is less than 2 times the training set unsigned average error.");
						} else {
							reportContent.append(
									" The predictive quality of the equation is poor since the test set unsigned average error is greater than 2 times the training set unsigned average error.");
						}
						reportContent.append("</p>");
					} else {
						reportContent.append(
								"<p>An independent set of chemical samples should be used to test this equation.</p>");
					}
					NumberFormat floatFormat = NumberFormat.getInstance();
					floatFormat.setMaximumFractionDigits(3);
					String trainingMinimum = floatFormat.format(m_regressionQuality.getDataMinimum());
					String trainingMaximum = floatFormat.format(m_regressionQuality.getDataMaximum());
					reportContent.append("<p><b>d. Applicable prediction range and chemical space</b></p>");
					reportContent
							.append("<p>This equation should be used to estimate only data values that fall within the training range from ");
					reportContent.append(trainingMinimum).append(" to ").append(trainingMaximum)
							.append(".");
					reportContent.append(
							" Predictions that fall outside this range should be treated with caution as there is no way to know if the correlation holds outside the training set range.");
					if (m_descriptorMin != null &&
							m_descriptorMin != null && m_descriptorMin.length >= m_dependents.size()) {
						reportContent.append("<p>" +
								"The QSAR should be used to predict values only for chemical samples that "
								+ "have properties in these ranges:<ol>");
						int limit = m_dependents.size();
						Column descriptorColumn;
						// Lists the training range of each descriptor with a nonzero coefficient;
						// the range sits one slot later than the coefficient, at k + 1.
						for (int k = 0; k < limit - 1; k++) {
							if (m_coefficients[k] != 0.0) {
								descriptorColumn = m_dependents.get(k + 1);
								reportContent.append("<li><i>");
								if (descriptorColumn instanceof PropertyColumn) {
									reportContent.append(((PropertyColumn) descriptorColumn).getNameForEquation());
								} else if (descriptorColumn instanceof FormulaColumn) {
									reportContent.append(((FormulaColumn) descriptorColumn).getNameForEquation());
								} else {
									reportContent.append(descriptorColumn.getHeading(true));
								}
								reportContent.append("</i> from ").append(this.format.format(m_descriptorMin[k + 1]))
										.append(" to ").append(this.format.format(m_descriptorMax[k + 1])).append(".</li>");
							}
						}
						reportContent.append("</ol>");
					}
					reportContent.append("Predictions for chemical samples with properties that fall outside " +
							"the training set property range should be treated with caution " +
							"as there is no way to know if the correlation holds outside the training set range.</p>");
					reportContent.append(
							"<p>The QSAR should be used to predict values only for chemical samples that "
									+ "are chemically similar to the training set or share a common "
									+ "mode of action.");
					reportContent.append(" The ").append(m_rowsUsedToDevelopQSARModel.length)
							.append(" samples in the training set included the following elements (min:max:# samples): ");
					if (m_chemicalSampleSpace != null) {
						reportContent.append(m_chemicalSampleSpace.getElementRange().trim()).append(". ");
						reportContent.append("The ").append(m_rowsUsedToDevelopQSARModel.length)
								.append(" samples in the training set included the following functional groups: ");
						reportContent.append(m_chemicalSampleSpace.getGroupWithCountsString()).append(".");
					}
					reportContent.append("<p><b>e. Mechanistic interpretation</b></p>");
					reportContent.append("<p>The descriptors and their relative importance are listed below:</p>");
					reportContent.append("<center>").append(getShortNormalizedHtml(m_dependents, m_coefficients));
					reportContent.append("</center></dl>");
					reportContent.append("<p><b><u>Part 2: Detailed Analysis</u></b></p>");
					reportContent.append("<p><b><u>Data distribution</u></b></p>");
					if (numNonZeroCoefficients > 0) {
						reportContent.append("<p>There are ").append(label3Format
								.sprintf((double) m_rowsUsedToDevelopQSARModel.length / numNonZeroCoefficients))
								.append(
										" data values per descriptor in the QSAR model. ");
					}
					if (m_rowsUsedToDevelopQSARModel.length < 5 * numNonZeroCoefficients) {
						reportContent
								.append("<p>Warning, there are fewer than five observed data values per descriptor "
										+ "in the QSAR model.</p>");
					}
					reportContent.append(
							"<p>The QSAR equation was derived using a training set of ")
							.append(m_rowsUsedToDevelopQSARModel.length);
					reportContent.append(" chemical samples with a three-sigma range for ")
							.append(dataColumn.getHeading(true)).append(" from ");
					// Three-sigma range of the training data: a mean of 5 with variance 4 gives -1
					// to 11.
					double bottomLimit = m_regressionQuality.dataAverage
							- 3.0 * Math.sqrt(m_regressionQuality.dataVariance);
					double topLimit = m_regressionQuality.dataAverage
							+ 3.0 * Math.sqrt(m_regressionQuality.dataVariance);
					reportContent.append(floatFormat.format(bottomLimit)).append(" to ")
							.append(floatFormat.format(topLimit));
					reportContent.append(".  The average was ")
							.append(floatFormat.format(m_regressionQuality.dataAverage));
					reportContent.append(" and the standard deviation was ")
							.append(floatFormat.format(Math.sqrt(m_regressionQuality.dataVariance)));
					reportContent.append(" with a minimum data value of ").append(trainingMinimum);
					reportContent.append(" and a maximum of ")
							.append(floatFormat.format(m_regressionQuality.getDataMaximum())).append(".");
					reportContent.append("  The data skewness measure is ").append(floatFormat.format(dataSkewness))
							.append(".");
					if (dataSkewness >= -2.0 && dataSkewness <= 2.0) {
						reportContent.append(
								"  The data skewness is between -2.0 and 2.0 which indicates that the data is not skewed.");
					} else if (dataSkewness < -2.0) {
						reportContent
								.append("  The data skewness is less than -2.0 which indicates that the data is skewed.");
					} else {
						reportContent.append(
								"  The data skewness is greater than 2.0 which indicates that the data is skewed.");
					}
					if (bins != null) {
						reportContent.append(
								"  Partitioning the data into equal thirds from lowest to highest data values gives three bins with these counts: ");
						reportContent.append(bins[0]).append(":").append(bins[1]).append(":").append(bins[2])
								.append(".</p>");
					}
					if (m_chemicalSampleSpace != null) {
						reportContent.append("<p><b><u>Chemical samples</u></b></p>");
						String elementRange = m_chemicalSampleSpace.getElementRange();
						ColumnStatistics molecularWeightStatistics = m_chemicalSampleSpace
								.getMolecularWeightStatistics();
						if (molecularWeightStatistics != null && elementRange != null) {
							reportContent
									.append("<p>Chemical samples in the training set had molecular weights from ")
									.append(floatFormat.format(molecularWeightStatistics.dataMin));
							reportContent.append(" to ")
									.append(floatFormat.format(molecularWeightStatistics.dataMax));
							reportContent.append(" and these elements and counts:\n");
							int[] max = m_chemicalSampleSpace.getMaxElementCount();
							int[] min = m_chemicalSampleSpace.getMinElementCount();
							reportContent.append("<br><center><table>\n");
							reportContent.append("<tr>");
							// header
							reportContent.append("<th>").append("Element").append("</th>");
							reportContent.append("<th>").append("Lowest").append("</th>");
							reportContent.append("<th>").append("Highest").append("</th>");
							reportContent.append("</tr>\n");
							// Walks indexes 1 through 105 of the element-count arrays and lists
							// only elements that occur in at least one sample, with the lowest and
							// highest count per sample.
							for (int k = 1; k < 106; k++) {
								if (max[k] > 0) {
									reportContent.append("<tr>");
									// element name
									reportContent.append("<td align=\"right\"><i>").append(PeriodicTable.getElementName(k))
											.append("</i></td>");
									// lowest count of this element
									reportContent.append("<td align=\"center\">").append(min[k]).append("</td>");
									// highest count of this element
									reportContent.append("<td align=\"center\">").append(max[k]).append("</td>");
									reportContent.append("</tr>\n");
								}
							}
							reportContent.append("</table></center>");
						}
						int[] chargeCount = m_chemicalSampleSpace.getChargeCount();
						String chargeRange = m_chemicalSampleSpace.getChargeRange();
						// When every training sample falls in the middle slot of chargeCount, the
						// report states that all samples were neutral; otherwise it prints the
						// charge range text.
						if (chargeCount[chargeCount.length / 2] == m_rowsUsedToDevelopQSARModel.length) {
							reportContent.append(
									"<p>All chemical samples used to develop the model were uncharged, neutral species.</p>");
						} else {
							if (chargeRange != null) {
								reportContent.append("<p>The chemical samples had these charges (and counts): ")
										.append(chargeRange.trim()).append(".</p>");
							}
						}
						HashMap groupsWithCounts = m_chemicalSampleSpace.getGroupsWithCounts();
						if (groupsWithCounts != null) {
							reportContent.append("<p>The chemical samples had these groups and counts:\n");
							reportContent.append("<br><center><table>\n<tr>");
							// header
							reportContent.append("<th>").append("Group").append("</th>");
							reportContent.append("<th>").append("Lowest").append("</th>");
							reportContent.append("<th>").append("Highest").append("</th>");
							reportContent.append("</tr>\n");
							Set groupsKeySet = groupsWithCounts.keySet();
							String groupName, groupCount;
							Iterator iterator = groupsKeySet.iterator();
							while (iterator.hasNext()) {
								groupName = (String) iterator.next();
								groupCount = (String) groupsWithCounts.get(groupName);
								reportContent.append("<tr>");
								// group name
								reportContent.append("<td align=\"right\"><i>").append(groupName).append("</i></td>");
								// Each group value is a "lowest:highest" string and must contain a
								// colon, because both parts are read.
								String[] counts = StringUtils.split(groupCount, ":");
								// lowest count of this group
								reportContent.append("<td align=\"center\">").append(counts[0]).append("</td>");
								// highest count of this group
								reportContent.append("<td align=\"center\">").append(counts[1]).append("</td>");
								reportContent.append("</tr>\n");
							}
							reportContent.append("</table></center>");
						}
					}
					// For quantum QSAR categories the report names the parent column as the
					// preconditioning step.
					if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
						Column parentColumn = getParentColumn();
						String parentName = parentColumn instanceof PropertyColumn
								? ((PropertyColumn) parentColumn).getPropertyName()
								: parentColumn.getName();
						reportContent.append("<p>Chemical samples were preconditioned by ").append(parentName)
								.append(".</p>");
					} else {
						reportContent
								.append("<p>Chemical samples were used as-is without preconditioning the geometry.</p>");
					}
					if (!StringUtils.isEmpty(traningSetHTMLReport)) {
						reportContent
								.append("<dl><dt>The training set samples had these notes:</dt></p><dd>");
						reportContent.append(traningSetHTMLReport).append("</dd>");
					} else {
						reportContent.append("<p>");
					}
					reportContent.append("<p><b><u>Analysis of QSAR equation</u></b></p>");
					// This local formatter hides the field of the same name. It shows one decimal
					// for the explained-variance percentage (r^2 0.873 gives "87.3") and is later
					// switched to four decimals for the covariance table.
					NumberFormat format = NumberFormat.getInstance();
					format.setMaximumFractionDigits(1);
					reportContent.append("<dl><dt>The following equation predicts ").append(dataHeading)
							.append(":</dt><p>");
					reportContent.append("<dd>").append(Util.superScriptHtml(equation)).append("</dd></dl>");
					reportContent.append("<p>The average error for the training set is ");
					reportContent.append(errString).append(".");
					reportContent.append(" The standard deviation of the error is ");
					reportContent.append(sdString).append(".</p>");
					reportContent.append("<p>r<sup>2</sup> is ");
					reportContent.append(r2String);
					if (m_regressionQuality.adjustedRSquare != 0.0) {
						reportContent.append("; the degrees-of-freedom adjusted r<sup>2</sup> is ");
						reportContent.append(labelFormat.sprintf(m_regressionQuality.adjustedRSquare).trim())
								.append(";");
					}
					reportContent.append(" and the leave-one-out cross-validated r<sup>2</sup> is ");
					reportContent.append(cvr2String).append(".");
					reportContent.append(
							" The standard deviation in the error predicted by leave-one-out cross-validation is ");
					String cvSDString = labelFormat.sprintf(m_regressionQuality.CVStandardDeviation).trim();
					reportContent.append(cvSDString);
					reportContent.append(".");
					if (fRatioString != null) {
						reportContent.append(" The F-ratio is ").append(fRatioString).append(".");
						reportContent.append(
								"  The probability that a greater F-ratio can be obtained by chance alone is ")
								.append(probabilityOfGreaterFRatioString).append(".");
						if (m_regressionQuality.probabilityOfGreaterFRatio < 0.05) {
							reportContent.append(
									"  Since the probability is less than 0.05, there is at least one significant descriptor in the model.</p>");
						} else {
							reportContent.append(
									"  Since the probability is greater than 0.05, the model should not be considered valid.</p>");
						}
					}
					reportContent.append(
							"<p>Use the normalized coefficients in the following analysis section to interpret the relative importance of each descriptor.</p> ");
					reportContent.append("<p>").append(format.format(m_regressionQuality.rSquare * 100.0))
							.append("% of the variability in "
									+ dataHeading + " is explained by this equation.</p>");
					reportContent
							.append("<dl><dt>The relative weight of each normalized contribution is:<dt> ");
					reportContent.append("<center>").append(getNormalizedHtml(m_dependents, m_coefficients));
					reportContent.append("</center></dl>");
					reportContent.append("The equation is the ").append(m_methodUsedToDetermineBestQSARs)
							.append(".");
					reportContent.append(
							"  The correlation between any pair of descriptors that appear in the equation is less than ")
							.append(labelFormat.sprintf(ACCEPTABLE_CORRELATION_MAXIMUM)).append("</p>");
					reportContent.append(
							"<p>A plot of predicted values against the original data may be found in the ")
							.append(m_modelNumber).append(". Best QSAR plot.");
					if (bestQSARs != null) {
						reportContent.append(" Other equations with r<sup>2</sup> from ");
						reportContent.append(labelFormat.sprintf(bestQSARs.getBestRSquared())).append(" to ");
						reportContent.append(labelFormat.sprintf(bestQSARs.getWorstRSquared()));
						reportContent.append(" may be found in the ").append(m_modelNumber)
								.append(". Other QSARs table.");
						reportContent.append("</p>");
					}
					// The covariance matrix is expected to have one row per descriptor in the
					// equation plus a last row for the constant. A size mismatch is only logged,
					// and the table is still printed using the matrix size.
					if (m_regressionQuality.covarianceMatrix != null) {
						ArrayList descriptorsInEquation = new ArrayList();
						int n = m_dependents.size() - 1;
						for (int m = 0; m < n; m++) {
							if (m_coefficients[m] != 0.0) {
								descriptorsInEquation.add(m_dependents.get(m + 1));
							}
						}
						if (m_regressionQuality.covarianceMatrix.length - 1 != descriptorsInEquation.size()) {
							m_log.error("Expect size to be " + (m_regressionQuality.covarianceMatrix.length - 1)
									+ " but found " + descriptorsInEquation.size());
						}
						format.setMaximumFractionDigits(4);
						reportContent.append(
								"<p>The covariance matrix is:</p>\n<center><table>");
						reportContent.append(
								"<tr><th>Descriptor</th><th colspan=2 align=\"left\">Covariance</th></tr>");
						for (int ii = 0; ii < m_regressionQuality.covarianceMatrix.length; ii++) {
							reportContent.append("<tr>");
							String descriptorName;
							if (ii + 1 < m_regressionQuality.covarianceMatrix.length) {
								descriptorName = ((Column) descriptorsInEquation.get(ii)).getNameForEquation();
							} else {
								descriptorName = "constant";
							}
							reportContent.append("<td align=\"right\"><i>")
									.append(Util.superScriptHtml(descriptorName)).append("</i></td>");
							for (int jj = 0; jj < m_regressionQuality.covarianceMatrix.length; jj++) {
								reportContent.append("<td align=\"right\"> ");
								reportContent.append(format.format(m_regressionQuality.covarianceMatrix[ii][jj]));
								reportContent.append(" </td>");
							}
							reportContent.append(" </tr>\n");
						}
						reportContent.append("</table></center>\n");
					}
					if (!StringUtils.isEmpty(outlierHTMLReport)) {
						outlierHTMLReport = Util.superScriptHtml(outlierHTMLReport);
						reportContent.append("<dl><dt>The predicted values had these notes:</dt>");
						reportContent.append("<dd>").append(outlierHTMLReport).append("</dd></dl>");
					} else {
						reportContent.append("<p>");
					}
					reportContent.append(
							"This equation should be used only to predict values of similar chemicals that "
									+ "have molecular weights, elements, groups and charges "
									+ "within the lowest to highest ranges of the training set.</p>");
					// Lists every evaluated candidate descriptor heading in alphabetical order,
					// excluding the data column at index 0.
					if (bestQSARs != null) {
						int descriptorsSize = bestQSARs.dependents.size();
						reportContent.append("<p><b><u>List of ").append(descriptorsSize - 1)
								.append(" descriptors evaluated</u></b></p>");
						reportContent.append("<ol><u>Descriptors</u>");
						String descrName;
						ArrayList<String> descrNames = new ArrayList<>();
						int n = descriptorsSize;
						for (int k = 1; k < n; k++) {
							Column dependent = (Column) bestQSARs.dependents.get(k);
							if (dependent != null) {
								descrName = dependent.getHeading(true);
								descrNames.add(descrName);
							}
						}
						Collections.sort(descrNames);
						for (String name : descrNames) {
							reportContent.append("<li>").append(name).append("</li>");
						}
						reportContent.append("</ol>");
						reportContent.append(
								"Descriptors with no variance have been omitted from the list above.</p>");
					}
					PLNote reportNote = new PLNote(projectWindow,
							new JEditorPane("text/html", reportContent.toString()));
					String reportTitle = m_modelNumber + ". Report";
					reportNote.setName(reportTitle);
					projectWindow.addTab(reportNote);
					return reportNote;
				}
			}
		}
		return null;
	}

	/**
	 * Builds an observed-versus-predicted scatter plot tab "N. Plot" and returns it, or null when
	 * no worksheet shares this data model. The y series are this column and, if present, the
	 * cross-validation column. With test data, a copy of the predictions has the test rows moved
	 * into a separate "Test results" series, and the observed x column is merged with the test
	 * column. m_regressionQuality must be set.
	 */
	protected ScatterPlot makeNewScatterPlot() {
		ScatterPlot scatterSheet = null;
		ProjectWindow projectWindow = Workspace.getInstance().getActiveProjectWindow();
		if (projectWindow != null) {
			List<PLWorksheet> worksheets = projectWindow.getAllWorksheets();
			PLWorksheet plWorksheet;
			for (int j = 0; j < worksheets.size(); j++) {
				plWorksheet = worksheets.get(j);
				if (getDataModel() == plWorksheet.getDataModel()) {
					Column xColumn = m_dependents.get(0);
					Column yColumns[];
					if (m_cvPredictionColumn != null) {
						if (m_testDataColumn == null) {
							yColumns = new Column[] { this, m_cvPredictionColumn };
						} else {
							Column predictions = copy();
							Column testPredictions = predictions.moveCellsToNewColumn(m_testDataColumn);
							testPredictions.setUserDefinedHeading("Test results");
							xColumn = xColumn.mergeIntoNewColumn(m_testDataColumn);
							yColumns = new Column[] { predictions, testPredictions, m_cvPredictionColumn };
						}
					} else {
						if (m_testDataColumn == null) {
							yColumns = new Column[] { this };
						} else {
							Column predictions = copy();
							Column testPredictions = predictions.moveCellsToNewColumn(m_testDataColumn);
							testPredictions.setUserDefinedHeading("Test results");
							xColumn = xColumn.mergeIntoNewColumn(m_testDataColumn);
							yColumns = new Column[] { predictions, testPredictions };
						}
					}
					scatterSheet = new ScatterPlot(xColumn, yColumns, plWorksheet);
					scatterSheet.setName(m_modelNumber + ". Plot");
					scatterSheet.selectYaxis(0);
					scatterSheet.setQsarSD(m_regressionQuality.errorStandardDeviation);
					projectWindow.addTab(scatterSheet);
					break;
				}
			}
		}
		return scatterSheet;
	}

	/**
	 * Adds a worksheet tab "N. Other QSARs" holding the data column and one column per stored
	 * alternative equation, filled by addBestQSARsTo for this column's selected rows.
	 */
	protected void makeNewOtherBestQSARsTab(BestQSARs bestQSARs) {
		ProjectWindow projectWindow = Workspace.getInstance().getActiveProjectWindow();
		if (projectWindow != null) {
			List<PLWorksheet> worksheets = projectWindow.getAllWorksheets();
			PLWorksheet plWorksheet, bestQSARsSheet;
			for (int j = 0; j < worksheets.size(); j++) {
				plWorksheet = worksheets.get(j);
				if (getDataModel() == plWorksheet.getDataModel()) {
					bestQSARsSheet = new PLWorksheet(projectWindow);
					bestQSARsSheet.setName(m_modelNumber + ". Other QSARs");
					DataModel bestQSARsDataModel = bestQSARsSheet.getDataModel();
					addBestQSARsTo(bestQSARsDataModel, m_selectedRows, bestQSARs);
					bestQSARsSheet.setRowHeights(25);
					bestQSARsSheet.fireTableChanged();
					projectWindow.addTab(bestQSARsSheet);
					break;
				}
			}
		}
	}

	/**
	 * Adds a worksheet tab "N. Predict" that holds only the column headers of the best equation,
	 * with no evaluated rows, built by addColumnHeader.
	 */
	protected void makeNewPredictionTab(BestQSARs bestQSARs, QSARSettings settings) {
		ProjectWindow projectWindow = Workspace.getInstance().getActiveProjectWindow();
		if (projectWindow != null) {
			List<PLWorksheet> worksheets = projectWindow.getAllWorksheets();
			PLWorksheet plWorksheet, bestQSARsSheet;
			for (int j = 0; j < worksheets.size(); j++) {
				plWorksheet = worksheets.get(j);
				if (getDataModel() == plWorksheet.getDataModel()) {
					bestQSARsSheet = new PLWorksheet(projectWindow);
					bestQSARsSheet.setName(m_modelNumber + ". Predict");
					DataModel predictionDataModel = bestQSARsSheet.getDataModel();
					addColumnHeader(predictionDataModel, 0, bestQSARs, settings);
					bestQSARsSheet.setRowHeights(25);
					bestQSARsSheet.fireTableChanged();
					projectWindow.addTab(bestQSARsSheet);
					break;
				}
			}
		}
	}

	/**
	 * Scores the equation on the test column. It creates or reuses an "Error = test - QSAR"
	 * formula column two places right of this column, evaluates predictions for the test rows,
	 * evaluates the error formula and footnotes its statistics. Without a test column it does
	 * nothing and returns the current m_errorColumn.
	 */
	protected FormulaColumn evaluateTestDataColumn() {
		QSARColumn QSARColumnToTest = this;
		if (m_testDataColumn != null) {
			// Same pending-index resolution and staleness check as for the prediction column in
			// evaluateQSAR, so a deleted error column is rebuilt rather than reused.
			if (m_errorColumn == null && m_errorColumnModelIndex != null) {
				Column tmpColumn = m_tableDataModel.getColumnByModelIndex(m_errorColumnModelIndex);
				if (tmpColumn instanceof FormulaColumn)
					m_errorColumn = (FormulaColumn) tmpColumn;
				m_errorColumnModelIndex = null;
			}

			if (m_errorColumn != null) {
				Column actualColumn = m_tableDataModel.getColumnByModelIndex(m_errorColumn.getModelIndex());
				if (actualColumn == null
						|| !(actualColumn instanceof FormulaColumn))
					m_errorColumn = null;
			}
			boolean insertErrorColumn = (m_errorColumn == null);
			if (m_errorColumn == null) {
				String columnLetter = (String) m_testDataColumn.getIdentifier();
				String QSARLetter = (String) QSARColumnToTest.getIdentifier();
				int errorModelIndex = m_tableDataModel.getNextModelIndex();
				m_errorColumn = new FormulaColumn(m_tableDataModel, errorModelIndex,
						"Error = " + columnLetter + " - " + QSARLetter, addSelectionCheckbox);
			}
			// Rebuilds the heading from the model prefix and body, dropping any old r^2. "3. logP
			// r^2=0.912" becomes "Error in 3. logP" followed by the test r^2.
			String qsarToTestHeading = QSARColumnToTest.getHeading(true);
			Matcher headerCellMatcher = HEADER_CELL_PATTERN.matcher(qsarToTestHeading);
			if (headerCellMatcher.matches()) {
				qsarToTestHeading = headerCellMatcher.group(2);
				if (headerCellMatcher.group(1) != null) {
					qsarToTestHeading = headerCellMatcher.group(1) + qsarToTestHeading;
				}
			}
			qsarToTestHeading = ("Error in " + qsarToTestHeading);
			if (m_testRegressionQuality != null) {
				qsarToTestHeading = qsarToTestHeading + " r^2=" + label3Format.sprintf(m_testRegressionQuality.rSquare);
			} else {
				qsarToTestHeading = qsarToTestHeading + " r^2=?";
			}
			m_errorColumn.setUserDefinedHeading(qsarToTestHeading);
			if (insertErrorColumn) {
				int qsarViewIndex = m_tableDataModel.convertModelIndexToSpreadsheetViewIndex(getModelIndex());
				m_tableDataModel.insertColumn(m_errorColumn, qsarViewIndex + 2);
				m_errorColumn.setParentColumnId(this);
			}
			evaluateQSAR(m_selectedRowsForTest);
			m_errorColumn.evaluate(m_selectedRowsForTest, null, false);
			m_errorColumn.footnoteStatistics();
		}

		return m_errorColumn;
	}

	/**
	 * HTML counterpart of buildExpression: the same term order, signs, number formats and "?"
	 * placeholders, with names in italics and statistics after a ';'.
	 */
	private String buildHtmlEquation(ArrayList dependents, double[] coefficients) {
		StringBuffer htmlEquation = new StringBuffer();
		if (dependents != null) {
			Column predictedColumn = (Column) dependents.get(0);
			htmlEquation.append("<i>");
			if (predictedColumn instanceof PropertyColumn) {
				htmlEquation.append(((PropertyColumn) predictedColumn).getNameForEquation());
			} else if (predictedColumn instanceof FormulaColumn) {
				htmlEquation.append(((FormulaColumn) predictedColumn).getNameForEquation());
			} else {
				htmlEquation.append(m_tableDataModel.getColumnIdentifier(predictedColumn));
			}
			htmlEquation.append("</i> = ");
			int n = dependents.size() - 1;
			boolean first = true;
			double coeff = Double.NaN;
			String coefString;
			for (int i = 0; i < n; i++) {
				Column aColumn = (Column) dependents.get(i + 1);
				if (aColumn != null) {
					coeff = Double.NaN;
					if (coefficients != null && coefficients.length > 0) {
						coeff = coefficients[i];
					}
					if (first) {
						if (Double.isNaN(coeff)) {
							htmlEquation.append("?");
							htmlEquation.append("*");
							htmlEquation.append("<i>").append(aColumn.getNameForEquation()).append("</i>");
							first = false;
						} else if (coeff != 0) {
							double absCoef = Math.abs(coeff);
							if (absCoef >= 0.01 && absCoef < 10000) {
								coefString = labelFormat.sprintf(coeff).trim();
							} else {
								coefString = labelEFormat.sprintf(coeff).trim();
							}
							htmlEquation.append(coefString);
							htmlEquation.append("*");
							htmlEquation.append("<i>").append(aColumn.getNameForEquation()).append("</i>");
							first = false;
						}
					} else {
						if (Double.isNaN(coeff)) {
							htmlEquation.append(" + ");
							htmlEquation.append("?");
							htmlEquation.append("*");
							htmlEquation.append("<i>").append(aColumn.getNameForEquation()).append("</i>");
						} else if (coeff != 0) {
							if (coeff > 0) {
								htmlEquation.append(" + ");
							} else {
								htmlEquation.append(" - ");
							}
							double absCoef = Math.abs(coeff);
							if (absCoef >= 0.01 && absCoef < 10000) {
								coefString = labelFormat.sprintf(absCoef).trim();
							} else {
								coefString = labelEFormat.sprintf(absCoef).trim();
							}
							htmlEquation.append(coefString);
							htmlEquation.append("*");
							htmlEquation.append("<i>").append(aColumn.getNameForEquation()).append("</i>");
						}
					}
				}
			}
			if (coefficients != null && coefficients.length > 0) {
				coeff = coefficients[n];
				if (!Double.isNaN(coeff)) {
					if (coeff > 0) {
						htmlEquation.append(" + ");
					} else {
						htmlEquation.append(" - ");
					}
					double absCoef = Math.abs(coeff);
					if (absCoef >= 0.01 && absCoef < 10000) {
						coefString = labelFormat.sprintf(absCoef).trim();
					} else {
						coefString = labelEFormat.sprintf(absCoef).trim();
					}
					htmlEquation.append(coefString);
				} else {
					htmlEquation.append(" + ");
					htmlEquation.append("?");
				}
			} else {
				htmlEquation.append(" + ");
				htmlEquation.append("?");
			}
			if (m_regressionQuality != null) {
				htmlEquation.append("; <i>r<sup>2</sup></i>=");
				String r2String = labelFormat.sprintf(m_regressionQuality.rSquare).trim();
				htmlEquation.append(r2String);
				if (m_regressionQuality.adjustedRSquare != 0.0) {
					htmlEquation.append(" dof adjusted r<sup>2</sup>=");
					String adjustedR2String = labelFormat.sprintf(m_regressionQuality.adjustedRSquare).trim();
					htmlEquation.append(adjustedR2String);
				}
				htmlEquation.append(" <i>cvr<sup>2</sup>=");
				String cvr2String = labelFormat.sprintf(m_regressionQuality.CVRSquare).trim();
				htmlEquation.append(cvr2String);
				htmlEquation.append(" <i>avErr</i>=");
				String errString = labelFormat.sprintf(m_regressionQuality.averageUnsignedError).trim();
				htmlEquation.append(errString);
				htmlEquation.append(" <i>SD</i>=");
				String sdString = labelFormat.sprintf(m_regressionQuality.errorStandardDeviation).trim();
				htmlEquation.append(sdString);
				htmlEquation.append(" <i>cvSD</i>=");
				String cvSDString = labelFormat.sprintf(m_regressionQuality.CVStandardDeviation).trim();
				htmlEquation.append(cvSDString);
			}
		}
		return htmlEquation.toString();
	}

	/**
	 * Builds a two-column table of relative importance. Each coefficient is multiplied by its
	 * descriptor's standard deviation and divided by the largest absolute product, so the
	 * strongest term reads ±1. Coefficients 2.0 (SD 0.5, product 1.0) and -0.1 (SD 20, product
	 * -2.0) give 0.5 and -1.0. No table is written when the largest product is exactly zero.
	 */
	private String getShortNormalizedHtml(final ArrayList dependents, final double[] coefficients) {
		StringBuffer htmlEquation = new StringBuffer();
		if (dependents != null) {
			int n = dependents.size() - 1;
			double coeff = Double.NaN;
			double largestNormalizedCoef = -Double.MAX_VALUE;
			for (int i = 0; i < n; i++) {
				Column aColumn = (Column) dependents.get(i + 1);
				if (aColumn != null) {
					coeff = Double.NaN;
					if (coefficients != null && coefficients.length > 0) {
						coeff = coefficients[i];
						if (!Double.isNaN(coeff) && coeff != 0.0) {
							double normalization = aColumn.getColumnStatistics().dataStandardDeviation;
							double normalizedCoefficient = (Math.abs(coeff * normalization));
							if (normalizedCoefficient > largestNormalizedCoef) {
								largestNormalizedCoef = normalizedCoefficient;
							}
						}
					}
				}
			}
			if (largestNormalizedCoef != 0) {
				htmlEquation.append("\n<table>\n");
				// begin header
				htmlEquation.append("<tr>");
				htmlEquation.append("<th align=\"right\">").append("Descriptor").append("</th>");
				htmlEquation.append("<th align=\"right\">").append("Relative importance").append("</th>");
				if (coefficients != null && coefficients.length > 0) {
					for (int i = 0; i < n; i++) {
						Column aColumn = (Column) dependents.get(i + 1);
						if (aColumn != null) {
							coeff = Double.NaN;
							coeff = coefficients[i];
							if (!Double.isNaN(coeff) && coeff != 0.0) {
								double normalization = aColumn.getColumnStatistics().dataStandardDeviation;
								String propertyName = aColumn.getNameForEquation();
								htmlEquation.append("<tr><td align=\"right\"><i>")
										.append(Util.superScriptHtml(propertyName)).append("</i></td>");
								htmlEquation.append("<td align=\"right\">")
										.append(labelFormat.sprintf(coeff * normalization / largestNormalizedCoef))
										.append("</td>");
								htmlEquation.append("</tr>\n");
							}
						}
					}
				}
				htmlEquation.append("</table><br>");
			}
		}
		return htmlEquation.toString();
	}

	/**
	 * Builds the detailed coefficient table: raw coefficient, normalized coefficient (as in
	 * getShortNormalizedHtml), descriptor SD, and optionally partial F with its F-distribution
	 * value and the coefficient variance. A constant row follows if the constant is finite and
	 * nonzero.
	 */
	private String getNormalizedHtml(final ArrayList dependents, final double[] coefficients) {
		StringBuffer htmlEquation = new StringBuffer();
		if (dependents != null) {
			int n = dependents.size() - 1;
			double coeff = Double.NaN;
			double largestNormalizedCoef = -Double.MAX_VALUE;
			for (int i = 0; i < n; i++) {
				Column aColumn = (Column) dependents.get(i + 1);
				if (aColumn != null) {
					coeff = Double.NaN;
					if (coefficients != null && coefficients.length > 0) {
						coeff = coefficients[i];
						if (!Double.isNaN(coeff) && coeff != 0.0) {
							double normalization = aColumn.getColumnStatistics().dataStandardDeviation;
							double normalizedCoefficient = (Math.abs(coeff * normalization));
							if (normalizedCoefficient > largestNormalizedCoef) {
								largestNormalizedCoef = normalizedCoefficient;
							}
						}
					}
				}
			}
			if (largestNormalizedCoef != 0) {
				boolean reportPartialFs = !Cmu.vectorIsZero(m_partialFs);
				htmlEquation.append("\n<table>\n");
				// begin header
				htmlEquation.append("<tr>");
				htmlEquation.append("<th align=\"right\">").append("Descriptor").append("</th>");
				htmlEquation.append("<th align=\"right\">").append("Coefficient").append("</th>");
				htmlEquation.append("<th align=\"right\">").append("Normalized<br>coefficient").append("</th>");
				htmlEquation.append("<th align=\"right\">").append("Descriptor<br>standard<br>deviation")
						.append("</th>");
				if (reportPartialFs) {
					htmlEquation.append("<th align=\"right\">").append("Partial-F").append("</th>");
					htmlEquation.append("<th align=\"right\">").append("Probability<br>of greater<br>F-ratio")
							.append("</th>");
				}
				boolean coeffienceVarianceAvailable = m_regressionQuality != null
						&& m_regressionQuality.covarianceMatrix != null;
				if (coeffienceVarianceAvailable) {
					htmlEquation.append("<th align=\"right\">").append("Coefficient<br>variance").append("</th>");
				}
				// end header
				int k = 0;
				if (coefficients != null && coefficients.length > 0) {
					for (int i = 0; i < n; i++) {
						Column aColumn = (Column) dependents.get(i + 1);
						if (aColumn != null) {
							coeff = Double.NaN;
							coeff = coefficients[i];
							if (!Double.isNaN(coeff) && coeff != 0.0) {
								double normalization = aColumn.getColumnStatistics().dataStandardDeviation;
								String propertyName = aColumn.getNameForEquation();
								htmlEquation.append("<tr><td align=\"right\"><i>")
										.append(Util.superScriptHtml(propertyName)).append("</i></td>");
								htmlEquation.append("<td align=\"right\">").append(labelFormat.sprintf(coeff))
										.append("</td>");
								htmlEquation.append("<td align=\"right\">")
										.append(labelFormat.sprintf(coeff * normalization / largestNormalizedCoef))
										.append("</td>");
								htmlEquation.append("<td align=\"right\">")
										.append(labelFormat.sprintf(normalization)).append("</td>");
								if (reportPartialFs && i + 1 <= n) {
									htmlEquation.append("<td align=\"right\">")
											.append(labelFormat.sprintf(m_partialFs[i + 1])).append("</td>");
									double probabilityOfGreaterFRatio = Cmu.FDistributionProbability(m_partialFs[i + 1],
											m_regressionQuality.numberOfDataValues
													- m_regressionQuality.modelDegreesOfFredom,
											1);
									htmlEquation.append("<td align=\"right\">")
											.append(labelFormat.sprintf(probabilityOfGreaterFRatio)).append("</td>");
								}
								if (coeffienceVarianceAvailable) {
									htmlEquation.append("<td align=\"right\">")
											.append(labelFormat.sprintf(
													m_regressionQuality.covarianceMatrix[k][k]))
											.append("</td>");
								}
								htmlEquation.append("</tr>\n");
								k++;
							}
						}
					}
					coeff = coefficients[n];
					if (!Double.isNaN(coeff) && coeff != 0.0) {
						String propertyName = "Constant";
						htmlEquation.append("<tr><td align=\"right\"><i>")
								.append(Util.superScriptHtml("Constant"))
								.append("</i></td>");
						htmlEquation.append("<td align=\"right\">").append(labelFormat.sprintf(coeff)).append("</td>");
						htmlEquation.append("<td> </td>");
						htmlEquation.append("<td> </td>");
						if (reportPartialFs) {
							htmlEquation.append("<td> </td><td> </td>");
						}
						if (coeffienceVarianceAvailable) {
							htmlEquation.append("<td align=\"right\">")
									.append(labelFormat.sprintf(m_regressionQuality.covarianceMatrix[k][k]))
									.append("</td>");
						}
						htmlEquation.append("</tr>\n");
					}
				}
				htmlEquation.append("</table><br>");
			}
		}
		return htmlEquation.toString();
	}

	/**
	 * Fills another data model with copies of the grandparent and parent columns (when present),
	 * the data column with its expression footnote, and then one QSAR column per stored best
	 * equation. It stops at the first missing equation or statistics entry. The row count is
	 * raised to fit the selected rows if needed.
	 */
	public void addBestQSARsTo(DataModel newQSARsDataModel, int[] selectedRows, BestQSARs bestQSARs) {
		Column dataColumn = (Column) bestQSARs.dependents.get(0);
		Column parentColumn = dataColumn.getParentColumn();
		Column newParentColumn = null, newGrandParentColumn = null;
		int columnNum = 0;
		if (selectedRows.length > newQSARsDataModel.getRowCount()) {
			newQSARsDataModel.setRowCount(selectedRows.length);
		}
		if (parentColumn != null) {
			Column grandParentColumn = parentColumn.getParentColumn();
			if (grandParentColumn != null) {
				newGrandParentColumn = grandParentColumn.copy(m_tableDataModel);
				newGrandParentColumn.setDataModel(newQSARsDataModel);
				newGrandParentColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
				// The first copied ancestor replaces the column at model index 0; the next copies
				// are inserted after it, so the ancestors keep their order from the left.
				newQSARsDataModel.replaceColumn(newQSARsDataModel.getColumnByModelIndex(0),
						newGrandParentColumn);
				columnNum++;
			}
			newParentColumn = parentColumn.copy(m_tableDataModel);
			newParentColumn.setDataModel(newQSARsDataModel);
			newParentColumn.setParentColumnId(newGrandParentColumn);
			newParentColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
			if (columnNum != 0) {
				newQSARsDataModel.insertColumn(newParentColumn, columnNum);
			} else {
				newQSARsDataModel.replaceColumn(newQSARsDataModel.getColumnByModelIndex(0), newParentColumn);
			}
			columnNum++;
		}
		Column newDataColumn = dataColumn.copy(m_tableDataModel);
		newDataColumn.setDataModel(newQSARsDataModel);
		newDataColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
		newDataColumn.setParentColumnId(newParentColumn);
		Cell aDataColumnHeaderCell = newDataColumn.headerCell;
		Footnote footnote = newQSARsDataModel.getOrMakeFootnote(newDataColumn.buildExpression());
		aDataColumnHeaderCell.setFootnote(footnote);
		newDataColumn.footnoteOutliers();
		newQSARsDataModel.insertColumn(newDataColumn, columnNum++);
		for (int i = 0; i < BestQSARs.MAX_NUMBER_BEST_QSARS; i++) {
			double[] iBestCoefficients = bestQSARs.bestCoefficients[i];
			if (iBestCoefficients == null || bestQSARs.regressionQuality[i] == null) {
				break;
			}
			addNewQSARColumForBestQSARNumber(newQSARsDataModel, columnNum, i, newParentColumn, selectedRows, bestQSARs);
			columnNum++;
		}
	}

	/**
	 * Copies this column into the other data model as the best equation at the given index. Its
	 * dependents are copied into that model and re-parented, its coefficients packed as in
	 * setQSAREquation, and the new column is then evaluated and footnoted for the given rows.
	 */
	protected QSARColumn addNewQSARColumForBestQSARNumber(DataModel newQSARsDataModel, int columnViewIndex,
			int indexOfBestQSAR,
			Column newParentColumn, int[] selectedRows, BestQSARs bestQSARs) {
		QSARColumn newQSARColumn = (QSARColumn) copy(newQSARsDataModel);
		newQSARColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
		newQSARsDataModel.insertColumn(newQSARColumn, columnViewIndex);
		if (bestQSARs.regressionQuality != null && bestQSARs.regressionQuality[indexOfBestQSAR] != null) {
			try {
				newQSARColumn.m_regressionQuality = bestQSARs.regressionQuality[indexOfBestQSAR].copy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		newQSARColumn.m_selectedRows = m_selectedRows.clone();
		double[] iBestCoefficients = bestQSARs.bestCoefficients[indexOfBestQSAR];
		newQSARColumn.m_coefficients = new double[iBestCoefficients.length];
		newQSARColumn.m_dependents = new ArrayList<>();
		newQSARColumn.m_dependents.add(m_dependents.get(0));
		newQSARColumn.m_descriptorMax = new double[iBestCoefficients.length];
		newQSARColumn.m_descriptorMin = new double[iBestCoefficients.length];
		if (m_partialFs != null) {
			newQSARColumn.m_partialFs = new double[iBestCoefficients.length];
		}
		int k = 0;
		int n = iBestCoefficients.length;
		for (int j = 0; j < n; j++) {
			double coefficient = iBestCoefficients[j];
			if (!Double.isNaN(coefficient) && coefficient != 0) {
				newQSARColumn.m_coefficients[k++] = coefficient;
				if (j + 1 < n) {
					Column dependent = (Column) bestQSARs.dependents.get(j + 1);
					Column newDependent = dependent.copy(newQSARsDataModel);
					newDependent.setParentColumnId(newParentColumn);
					newQSARColumn.m_dependents.add(newDependent);
					ColumnStatistics columnStatistics = dependent.columnStatistics;
					if (columnStatistics != null) {
						// k has already been advanced past this coefficient, so the range lands at
						// the descriptor's index in the new m_dependents, matching the layout
						// setQSAREquation uses.
						newQSARColumn.m_descriptorMin[k] = columnStatistics.getDataMin();
						newQSARColumn.m_descriptorMax[k] = columnStatistics.getDataMax();
						int p = m_dependents.indexOf(dependent);
						if (m_partialFs != null && p > 0 && p < m_partialFs.length) {
							// Source partial Fs are indexed like m_dependents, so p picks the
							// partial F of this descriptor.
							newQSARColumn.m_partialFs[k] = m_partialFs[p];
						}
					}
				}
			}
		}
		if (m_chemicalSampleSpace != null) {
			newQSARColumn.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		newQSARColumn.m_modelNumber = m_modelNumber;
		newQSARColumn.m_methodUsedToDetermineBestQSARs = bestQSARs.methodUsedToDetermineBestQSARs;
		if (m_testDataColumn != null) {
			newQSARColumn.m_testDataColumn = m_testDataColumn;
		}
		newQSARColumn.evaluateQSAR(selectedRows);
		setFootnotesForNewColumn(newQSARColumn, newQSARsDataModel);
		newQSARColumn.footnoteOutliers(selectedRows);
		return newQSARColumn;
	}

	/**
	 * Header-only variant of the best-equation copy. It uses empty copies of this column and its
	 * descriptors, sets no selected rows and performs no evaluation, so the column shows only its
	 * header, r^2 and equation footnote. Unlike the evaluating variant, it reads the statistics
	 * entry without a null check, so that entry must exist.
	 */
	public QSARColumn addNewQSARColumHeaderForBestQSARNumber(DataModel newQSARsDataModel, int columnViewIndex,
			int indexOfBestQSAR, Column newParentColumn, BestQSARs bestQSARs) {
		QSARColumn newQSARColumn = (QSARColumn) makeEmptyCopy(newQSARsDataModel);
		newQSARColumn.setModelIndex(newQSARsDataModel.getNextModelIndex());
		newQSARColumn.setParentColumnId(newParentColumn);
		newQSARsDataModel.insertColumn(newQSARColumn, columnViewIndex);
		if (bestQSARs.regressionQuality != null) {
			newQSARColumn.m_regressionQuality = bestQSARs.regressionQuality[indexOfBestQSAR].copy();
		}
		newQSARColumn.m_selectedRows = new int[0];
		double[] iBestCoefficients = bestQSARs.bestCoefficients[indexOfBestQSAR];
		newQSARColumn.m_coefficients = new double[iBestCoefficients.length];
		newQSARColumn.m_dependents = new ArrayList<>();
		newQSARColumn.m_dependents.add(m_dependents.get(0));
		newQSARColumn.m_descriptorMax = new double[iBestCoefficients.length];
		newQSARColumn.m_descriptorMin = new double[iBestCoefficients.length];
		newQSARColumn.m_partialFs = new double[iBestCoefficients.length];
		int k = 0;
		int n = iBestCoefficients.length;
		for (int j = 0; j < n; j++) {
			double coefficient = iBestCoefficients[j];
			if (!Double.isNaN(coefficient) && coefficient != 0) {
				newQSARColumn.m_coefficients[k++] = coefficient;
				if (j + 1 < n) {
					Column dependent = (Column) bestQSARs.dependents.get(j + 1);
					Column newDependent = dependent.makeEmptyCopy(newQSARsDataModel);
					newDependent.setParentColumnId(newParentColumn);
					newQSARColumn.m_dependents.add(newDependent);
					ColumnStatistics columnStatistics = dependent.columnStatistics;
					if (columnStatistics != null) {
						newQSARColumn.m_descriptorMin[k] = columnStatistics.getDataMin();
						newQSARColumn.m_descriptorMax[k] = columnStatistics.getDataMax();
						// m_partialFs of this column must be non-null whenever the descriptor is
						// among its dependents. Unlike addNewQSARColumForBestQSARNumber, no null check is
						// made here.
						int p = m_dependents.indexOf(dependent);
						if (p > 0 && p < m_partialFs.length) {
							newQSARColumn.m_partialFs[k] = m_partialFs[p];
						}
					}
				}
			}
		}
		if (m_chemicalSampleSpace != null) {
			newQSARColumn.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		newQSARColumn.m_modelNumber = m_modelNumber;
		newQSARColumn.m_methodUsedToDetermineBestQSARs = bestQSARs.methodUsedToDetermineBestQSARs;
		setFootnotesForNewColumn(newQSARColumn, newQSARsDataModel);
		return newQSARColumn;
	}

	/**
	 * Sets the header text to just "r^2=x.xxx", the form isRegressionColumn recognizes, and adds
	 * the equation as the header footnote. The new column must already have statistics.
	 */
	public void setFootnotesForNewColumn(QSARColumn newQSARColumn, DataModel newQSARsDataModel) {
		Cell headerCell = newQSARColumn.headerCell;
		headerCell.setValue(newQSARColumn.getHeading(true));
		headerCell.setText("r^2=" + label3Format.sprintf(newQSARColumn.m_regressionQuality.rSquare));
		Footnote aFootnote = newQSARsDataModel.getOrMakeFootnote(newQSARColumn.buildExpression());
		headerCell.setFootnote(aFootnote);
	}

	/**
	 * Prepares a prediction sheet. For quantum QSAR categories without earlier preconditioning, a
	 * preconditioning property column is inserted at view index 1 and becomes the parent;
	 * otherwise the column at model index 0 is the parent. A header-only column for the best
	 * equation then follows.
	 */
	public void addColumnHeader(DataModel newQSARsDataModel, int modelNumber, BestQSARs bestQSARs,
			QSARSettings settings) {
		Column parentColumn = null;
		PropertyColumn preConditioningProperty;
		int columnViewIndex = 1;
		if (KnownProcedures.isQuantumQSAR(m_categoryID) && !settings.isPreviouslyPreconditioned()) {
			preConditioningProperty = createPreconditioningProperty(newQSARsDataModel, modelIndex,
					settings.isPreviouslyPreconditioned(), settings.isInWater(), addSelectionCheckbox);
			preConditioningProperty.setParentModelIndex(0);
			preConditioningProperty.setModelIndex(newQSARsDataModel.getNextModelIndex());
			newQSARsDataModel.insertColumn(preConditioningProperty, columnViewIndex++);
			parentColumn = preConditioningProperty;
		} else {
			parentColumn = newQSARsDataModel.getColumnByModelIndex(0);
		}
		double[] iBestCoefficients = bestQSARs.bestCoefficients[modelNumber];
		if (iBestCoefficients != null && bestQSARs.regressionQuality[modelNumber] != null) {
			addNewQSARColumHeaderForBestQSARNumber(newQSARsDataModel, columnViewIndex, 0, parentColumn, bestQSARs);
		}
	}

	public int getModelNumber() {
		return m_modelNumber;
	}

	/**
	 * Resolves the project's internal folder from the path of the project window that owns this
	 * column's worksheet.
	 */
	protected File getInternalFolder() {
		File projectFile = new File(m_tableDataModel.getPLWorksheet().getProjectWindow().getProjectPath());
		return ChemicalSpreadsheetItem.getInternalFolder(projectFile);
	}

	/**
	 * True when the other tab title starts with this column's "N. " prefix. With model 3, "3.
	 * Report" matches, while "13. Plot" does not, because group 1 is "13. ".
	 */
	public boolean isModelNumberDependent(String otherTabTitle) {
		String refModelNumberText = m_modelNumber + ". ";
		Matcher otherTabTitleMatcher = HEADER_CELL_PATTERN.matcher(otherTabTitle);
		if (otherTabTitleMatcher.matches() && otherTabTitleMatcher.group(1) != null) {
			return refModelNumberText.equals(otherTabTitleMatcher.group(1));
		} else {
			return false;
		}
	}

	/**
	 * True only when the header text is nothing but the r^2 part, such as "r^2=0.912" as written
	 * by setFootnotesForNewColumn. A model prefix or any name in the header makes it false; a null
	 * header is treated as empty and also gives false.
	 */
	public boolean isRegressionColumn() {
		boolean result = false;
		String headerText = headerCell.getText();
		Matcher headerMatcher = HEADER_CELL_PATTERN.matcher(StringUtils.defaultString(headerText));
		if (headerMatcher.matches()) {
			String g1 = headerMatcher.group(1);
			String g2 = headerMatcher.group(2);
			String g3 = headerMatcher.group(3);
			result = (g1 == null || g1.length() == 0)
					&& (g2 == null || g2.length() == 0)
					&& (g3 != null && g3.length() > 0);
		}
		return result;
	}

	/**
	 * Creates the property column that preconditions samples for quantum QSAR. It is named
	 * "electronic structure for QSAR" under the "chemical sample" category.
	 */
	public static PropertyColumn createPreconditioningProperty(DataModel tableDataModel, int startIndex,
			boolean previouslyPreconditioned, boolean waterModel, boolean addSelectionCheckbox) {
		ColumnDescriptor qsarPreconditioningProcedure;
		PropertyColumn propertyColumn = null;
		qsarPreconditioningProcedure = ProjectLeader.getQSARPreconditioningProcedure();
		if ("PM6".equals("Procedure")) {
			if (previouslyPreconditioned) {
				propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
						qsarPreconditioningProcedure.getCategory().getName(),
						qsarPreconditioningProcedure.getProperty().getName(),
						qsarPreconditioningProcedure.getProperty().getId(),
						"ExtractFromSample",
						"extract from sample",
						addSelectionCheckbox);
			} else {
				propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
						qsarPreconditioningProcedure.getCategory().getName(),
						qsarPreconditioningProcedure.getProperty().getName(),
						qsarPreconditioningProcedure.getProperty().getId(),
						qsarPreconditioningProcedure.getProcedure().getId(),
						qsarPreconditioningProcedure.getProcedure().getName(),
						addSelectionCheckbox);
			}
		} else {
			// Previously preconditioned samples get an extract-from-sample column, with or without
			// water. Otherwise the column uses the PM6 procedure for water or for the non-water
			// case.
			if (previouslyPreconditioned) {
				if (waterModel) {
					propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
							"chemical sample",
							"electronic structure for QSAR",
							"QSARPreconditioning",
							"ExtractFromSample",
							"extract from sample",
							addSelectionCheckbox);
				} else {
					propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
							"chemical sample",
							"electronic structure for QSAR",
							"QSARPreconditioning",
							"ExtractFromSample",
							"extract from sample",
							addSelectionCheckbox);
				}
			} else {
				if (waterModel) {
					propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
							"chemical sample",
							"electronic structure for QSAR",
							"QSARPreconditioning",
							"QSAR_PM6-H2O_Geo_Tab_Polar",
							"Hf at PM6/H2O geometry",
							addSelectionCheckbox);
				} else {
					propertyColumn = new PropertyColumn(tableDataModel, startIndex++,
							"chemical sample",
							"electronic structure for QSAR",
							"QSARPreconditioning",
							"QSAR_PM6_Geo_Tab_Polar",
							"Hf at PM6 geometry",
							addSelectionCheckbox);
				}
			}
		}
		return propertyColumn;
	}

	/**
	 * Exports a tab-separated table. The header has quoted names: the sample column, the data with
	 * prefix E_, descriptors with D_, this column with Q_ and the cross-validation column with C_.
	 * One line follows per row whose sample cell holds a value, and empty cells are written as 0.
	 */
	public String getDescriptors() {
		ArrayList<Column> allQSARColumns = new ArrayList<>();
		ArrayList<String> namePrefix = new ArrayList<>();
		Column sampleColumn = m_tableDataModel.getColumn(0);
		allQSARColumns.add(sampleColumn);
		namePrefix.add(null);
		allQSARColumns.addAll(m_dependents);
		namePrefix.add("E_");// Experimental
		for (int i = 1; i < m_dependents.size(); i++) {
			namePrefix.add("D_");// Descriptor
		}
		allQSARColumns.add(this);
		namePrefix.add("Q_");// QSAR prediction
		if (m_cvPredictionColumn == null && m_predictionColumnModelIndex != null) {
			Column tmpColumn = m_tableDataModel.getColumnByModelIndex(m_predictionColumnModelIndex);
			if (tmpColumn instanceof PropertyColumn)
				m_cvPredictionColumn = (PropertyColumn) tmpColumn;
			m_predictionColumnModelIndex = null;
		}
		if (m_cvPredictionColumn != null) {
			allQSARColumns.add(m_cvPredictionColumn);
			namePrefix.add("C_");// Cross-validated
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < allQSARColumns.size(); i++) {
			Column column = allQSARColumns.get(i);
			if (i > 0) {
				sb.append("\t");
			}
			if (namePrefix.get(i) == null) {
				sb.append("\"").append(column.getHeading(false)).append("\"");
			} else {
				sb.append("\"").append(namePrefix.get(i)).append(column.getHeading(false)).append("\"");
			}
		}
		sb.append("\n");
		// The row count comes from this column's size, so rows beyond it are not exported even if
		// other columns are longer.
		for (int j = 0; j < getSize(); j++) {
			Cell sampleCell = sampleColumn.getCellAt(j);
			if (sampleCell != null && sampleCell.getValue() != null) {
				sb.append(sampleCell.getText());
				for (int i = 1; i < allQSARColumns.size(); i++) {
					Column column = allQSARColumns.get(i);
					sb.append("\t");
					Cell cell = column.getCellAt(j);
					if (cell != null && cell.getValue() != null) {
						sb.append(cell.getValue());
					} else {
						sb.append(0);
					}
				}
				sb.append("\n");
			}
		}
		return sb.toString();

	}

	public List<Column> getDependents() {
		return m_dependents;
	}

	public void setFixedSeed(Long fixedSeed) {
		m_fixedSeed = fixedSeed;
	}

	/**
	 * Latch that records whether the current evaluation was cancelled or failed. Only the first
	 * stop writes a status into the selected cells; later stops change nothing until reset is
	 * called.
	 */
	protected class EvalState {
		private boolean stopped;

		protected void setCancelled(boolean cancelledNow) {
			setCancelled(cancelledNow, false);
		}

		protected void setFailed(boolean failedNow) {
			setCancelled(false, failedNow);
		}

		private void setCancelled(boolean cancelledNow, boolean failedNow) {
			boolean stoppedBefore = stopped;
			boolean stoppedNow = cancelledNow || failedNow;
			// stopped is only ever set here, never cleared; reset is the only way to clear it.
			stopped |= stoppedNow;
			if (!stoppedBefore && stoppedNow) {
				if (cancelledNow) {
					// A cancel writes CANCELLED_BY_USER into each selected cell, and a failure
					// writes PROCEDURE_ERROR, each with its own status code.
					setSelectedCellValue(m_selectedRows, Cell.CANCELLED_BY_USER, 7);
				} else if (failedNow) {
					setSelectedCellValue(m_selectedRows, Cell.PROCEDURE_ERROR, 6);
				}
			}
		}

		protected void reset() {
			stopped = false;
		}

		protected boolean isStopped() {
			return stopped;
		}
	}

	/**
	 * Runs the header pattern against a sample header and prints its three groups. It uses its own
	 * copy of the same regular expression as HEADER_CELL_PATTERN.
	 */
	public static void main(String[] argv) {

		Pattern MODEL_NUMBER_PATTERN = Pattern.compile("(^\\d+\\. )?(.*?)( ?r\\^2=[\\?\\d\\.]+)?$");

		String text = "1. Model niesamowity o r^2=0.99";
		Matcher matcher = MODEL_NUMBER_PATTERN.matcher(text);
		if (matcher.matches()) {
			System.out.println(
					"Group 1: " + matcher.group(1) + ", group 2: " + matcher.group(2) + ", group 3: "
							+ matcher.group(3));
		} else {
			System.out.println("Does not match");
		}
	}
}
