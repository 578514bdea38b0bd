/*
 * Searches for a small set of descriptor columns that best predicts a property column by multiple
 * linear regression, using a replacement search run on several threads. The constructor copies the
 * chosen rows into a response vector and a descriptor matrix and draws a random starting set.
 * `createModel` then runs one `ERMTask` per path. Each task repeatedly swaps the descriptor whose
 * coefficient has the largest relative error for whichever candidate gives the lowest fit standard
 * deviation, logs every step in its own history list, and stores its lowest-deviation set in
 * `bestResults`. Those results are then sorted so `getBestResult` returns the overall best.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import com.welvitix.ProgressListener;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnhancedReplacementMethod {
	private static final Logger logger = LogManager.getLogger(EnhancedReplacementMethod.class);
	/**
	 * Fits whose normal matrix X^T X has a condition number above this are scored with the 1.0E7
	 * penalty instead of being solved.
	 */
	private static final double CONDITION_NUMBER_LIMIT = 1.0E15;

	/**
	 * Number of descriptors in every model; also the number of search paths and tasks.
	 */
	private int descNumber;
	/**
	 * Rows are the eligible rows; column k holds the k-th non-null descriptor column, counted
	 * after the data column.
	 */
	private double[][] descriptorsMatrix;
	private double[] experimentalProperties;
	/**
	 * Distinct random starting descriptor indices shared read-only by all tasks.
	 */
	private int[] initialDesc;
	/**
	 * Per-path history; each row is {standard deviation, descriptor indices as doubles}, appended
	 * only by that path's task.
	 */
	private ArrayList<double[]>[] allResults;
	private Result[] bestResults;
	private ProgressListener listener;
	/**
	 * Highest path index that has reported progress so far; guarded by the synchronized
	 * setProgress.
	 */
	private int maxCurrentPath;

	/**
	 * One scored descriptor set; path is 1-based, and compareTo orders results by ascending
	 * standard deviation.
	 */
	public class Result implements Comparable<Result> {
		int path;
		double standardDeviation;
		public int[] descriptors;
		public double[] coefficients;
		double rSquared;

		@Override
		public int compareTo(Result o) {
			return Double.valueOf(standardDeviation).compareTo(Double.valueOf(o.standardDeviation));
		}

		@Override
		public String toString() {
			StringBuffer info = new StringBuffer("Descriptors used to build model: ");

			for (int d : descriptors) {
				info.append(d + ", ");
			}
			if (standardDeviation >= 1e4) {
				info.append("Standard deviation too high");
			} else {
				info.append(String.format("Standard deviation = %10.5f", standardDeviation));
			}
			return info.toString();
		}

		/**
		 * Refits the stored descriptors by least squares with an intercept column, inverting X^T X
		 * through its SVD with reciprocal singular values. coefficients[0] is the intercept,
		 * followed by one coefficient per descriptor. rSquared is the sum of squared deviations of
		 * the predictions from the mean, divided by that of the observed values. Afterwards every
		 * descriptor index is incremented, so they become 1-based and can no longer index
		 * descriptorsMatrix; call this once, after scoring is finished.
		 */
		private void calculateModelCoefficients() {
			int n = descriptorsMatrix.length;
			double[][] xTable = new double[n][descNumber + 1];
			for (int i = 0; i < n; i++) {
				xTable[i][0] = 1.0;
				for (int j = 0; j < descNumber; j++) {
					xTable[i][j + 1] = descriptorsMatrix[i][descriptors[j]];
				}
			}

			Matrix xMatrix = new Matrix(xTable);
			Matrix xT = xMatrix.transpose();

			Matrix xTx = xT.times(xMatrix);
			SingularValueDecomposition svd = new SingularValueDecomposition(xTx);
			Matrix singularValues = svd.getS();
			int rows = singularValues.getRowDimension();

			for (int i = 0; i < rows; i++) {
				double s = singularValues.get(i, i);
				singularValues.set(i, i, 1.0 / s);
			}
			Matrix invertedxTx = svd.getV().times(singularValues).times(svd.getU().transpose());
			Matrix coefficientsMatrix = invertedxTx.times(xT).times(new Matrix(experimentalProperties, n));
			Matrix predictedProperties = xMatrix.times(coefficientsMatrix);
			double meanProperty = 0.0D;
			for (int i = 0; i < n; i++) {
				meanProperty += experimentalProperties[i];
			}
			meanProperty /= experimentalProperties.length;
			double rss = 0.0D;
			double tss = 0.0D;
			for (int i = 0; i < n; i++) {
				rss += Math.pow(predictedProperties.get(i, 0) - meanProperty, 2.0D);
				tss += Math.pow(experimentalProperties[i] - meanProperty, 2.0D);
			}

			rSquared = (rss / tss);
			for (int i = 0; i < descriptors.length; i++) {
				descriptors[i]++;
			}
			coefficients = coefficientsMatrix.getColumnPackedCopy();
		}
	}

	/**
	 * Column 0 of the list is the response and the rest are descriptor candidates; null entries
	 * are skipped and do not take a matrix column. Only the rows listed in eligibleRows are read.
	 * A non-null fixedSeed makes the starting set reproducible.
	 */
	public EnhancedReplacementMethod(int numberOfDescriptors, ArrayList<Column> dataAndDescriptorColumns,
			int[] eligibleRows, Long fixedSeed, ProgressListener listener) {

		this.listener = listener;
		int numEligibleRowsUsed = eligibleRows.length;
		int nCols = dataAndDescriptorColumns.size();
		this.descriptorsMatrix = new double[numEligibleRowsUsed][nCols];
		this.experimentalProperties = new double[numEligibleRowsUsed];

		Column dataCol = dataAndDescriptorColumns.get(0);
		double[] data = dataCol.getDoublesFromTheseRows(eligibleRows, numEligibleRowsUsed);

		int colNum = 0;
		int length = 0;
		for (int j = 1, n = dataAndDescriptorColumns.size(); j < n; j++) {

			Column aColumn = dataAndDescriptorColumns.get(j);
			if (aColumn == null) {
				continue;
			}
			double[] descriptors = aColumn.getDoublesFromTheseRows(eligibleRows, numEligibleRowsUsed);

			length = 0;
			for (int i = 0; i < numEligibleRowsUsed; i++) {
				// Overwritten with the same data values for every descriptor column; a single pass
				// would give the same result.
				experimentalProperties[length] = data[i];
				descriptorsMatrix[length][colNum] = descriptors[i];
				length++;
			}
			colNum++;
		}
		this.descNumber = numberOfDescriptors;
		bestResults = new Result[this.descNumber];
		allResults = new ArrayList[this.descNumber];
		for (int i = 0; i < this.descNumber; i++) {
			allResults[i] = new ArrayList<double[]>();
		}

		Random rand = null;

		if (fixedSeed != null) {
			rand = new Random(fixedSeed.longValue());
			logger.info(String.format("Using a fixed seed %d", fixedSeed));
		} else {
			rand = new Random();
			logger.info("Using a random seed");
		}

		initialDesc = new int[this.descNumber];
		HashSet<Integer> descriptorsSet = new HashSet<>();
		// Draws until there are descNumber distinct indices; this loop only ends if
		// numberOfDescriptors is at most nCols.
		while (descriptorsSet.size() < this.descNumber) {
			descriptorsSet.add(rand.nextInt(nCols));
		}
		int i = 0;
		for (Integer desc : descriptorsSet) {
			initialDesc[(i++)] = desc;
		}
	}

	/**
	 * Starts one task per path on a pool sized to the processor count, then polls every 300 ms
	 * until all tasks finish. Each task writes only its own bestResults slot, so the sort at the
	 * end sees every slot filled, and getBestResult returns the lowest standard deviation.
	 */
	public void createModel() {
		LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
		int threads = Runtime.getRuntime().availableProcessors();

		ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 1L, TimeUnit.MINUTES, taskQueue);

		for (int path = 0; path < descNumber; path++) {
			Runnable task = new ERMTask(path);
			executor.execute(task);
		}

		executor.shutdown();
		logger.info("All ERM tasks have been submitted");

		while (!executor.isTerminated()) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		logger.info("Executor terminated");

		Arrays.sort(bestResults);
	}

	public Result getBestResult() {
		return bestResults[0];
	}

	/**
	 * Writes into coefErrors the relative standard error of each descriptor coefficient, in
	 * percent; the intercept at index 0 is skipped, so entry i-1 belongs to coefficient i.
	 * Example: a coefficient of 2.0 with variance 0.01 gives sqrt(0.01)/2.0*100 = 5. A
	 * rank-deficient or badly conditioned fit sets every entry to 1.0E7.
	 */
	private void calculateCoefErrors(int[] descriptors, double[] coefErrors) {

		int n = descriptorsMatrix.length;
		double[][] xTable = new double[n][descNumber + 1];
		for (int i = 0; i < n; i++) {
			xTable[i][0] = 1.0;
			for (int j = 0; j < descNumber; j++) {
				xTable[i][j + 1] = descriptorsMatrix[i][descriptors[j]];
			}
		}

		Matrix xMatrix = new Matrix(xTable);
		Matrix xT = xMatrix.transpose();

		Matrix xTx = xT.times(xMatrix);
		int rank = xTx.rank();
		int dimension = xTx.getRowDimension();
		if (rank < dimension) {

			for (int i = 0; i < coefErrors.length; i++) {
				coefErrors[i] = 1.0E7D;
			}

		} else if (xTx.cond() > CONDITION_NUMBER_LIMIT) {
			for (int i = 0; i < coefErrors.length; i++) {
				coefErrors[i] = 1.0E7D;
			}
		} else {
			SingularValueDecomposition svd = new SingularValueDecomposition(xTx);
			Matrix singularValues = svd.getS();
			int rows = singularValues.getRowDimension();

			for (int i = 0; i < rows; i++) {
				double s = singularValues.get(i, i);
				singularValues.set(i, i, 1.0 / s);
			}
			Matrix invertedxTx = svd.getV().times(singularValues).times(svd.getU().transpose());
			Matrix coefficientsMatrix = invertedxTx.times(xT).times(new Matrix(experimentalProperties, n));
			Matrix predictedProperties = xMatrix.times(coefficientsMatrix);
			Matrix residuals = new Matrix(experimentalProperties, n).minus(predictedProperties);
			double standardDeviation = Math
					.sqrt(residuals.transpose().times(residuals).get(0, 0) / (n - descNumber - 1));

			n = invertedxTx.getRowDimension();
			// Covariance of the coefficients is s^2 times (X^T X)^-1, with s the residual standard
			// deviation just computed.
			Matrix covarianceMatrix = invertedxTx.times(standardDeviation * standardDeviation);
			for (int i = 1; i < n; i++) {
				coefErrors[(i - 1)] = Math.abs(Math.sqrt(covarianceMatrix.get(i, i)) / coefficientsMatrix.get(i, 0))
						* 100.0D;
			}
		}
	}

	/**
	 * Returns the residual standard deviation sqrt(RSS/(n - descNumber - 1)) of an
	 * intercept-plus-descriptors least squares fit. For example, 10 rows and 3 descriptors divide
	 * by 6. A rank-deficient or ill-conditioned X^T X returns 1.0E7, which is larger than any
	 * starting bound in findBetterDescriptor, so such sets are never picked there.
	 */
	private double calculateStandardDeviation(int[] descriptors) {
		int n = descriptorsMatrix.length;
		double[][] xTable = new double[n][descNumber + 1];
		for (int i = 0; i < n; i++) {
			xTable[i][0] = 1.0;
			for (int j = 0; j < descNumber; j++) {
				xTable[i][j + 1] = descriptorsMatrix[i][descriptors[j]];
			}
		}

		Matrix xMatrix = new Matrix(xTable);
		Matrix xT = xMatrix.transpose();

		Matrix xTx = xT.times(xMatrix);
		int rank = xTx.rank();
		int dimension = xTx.getRowDimension();
		if ((rank < dimension) || xTx.cond() > CONDITION_NUMBER_LIMIT) {

			return 1.0E7D;
		}

		SingularValueDecomposition svd = new SingularValueDecomposition(xTx);
		Matrix singularValues = svd.getS();
		int rows = singularValues.getRowDimension();

		for (int i = 0; i < rows; i++) {
			double s = singularValues.get(i, i);
			singularValues.set(i, i, 1.0 / s);
		}
		Matrix invertedxTx = svd.getV().times(singularValues).times(svd.getU().transpose());
		Matrix coefficientsMatrix = invertedxTx.times(xT).times(new Matrix(experimentalProperties, n));
		Matrix predictedProperties = xMatrix.times(coefficientsMatrix);
		Matrix residuals = new Matrix(experimentalProperties, n).minus(predictedProperties);
		double standardDeviation = Math.sqrt(residuals.transpose().times(residuals).get(0, 0) / (n - descNumber - 1));

		return standardDeviation;
	}

	/**
	 * Tries every allowed descriptor in slot path and keeps the one with the lowest standard
	 * deviation. It changes the passed array in place, and the returned Result points to that same
	 * array. With noise false, only the other slots are excluded, so the current descriptor stays
	 * a candidate; e.g. {3,7,5} at path 1 excludes {3,5} and may keep 7. With noise true, all
	 * current descriptors are excluded, which forces a change. If no candidate beats the starting
	 * bound (1.0E6, or 1.0E4 with noise), the slot becomes 0.
	 */
	private Result findBetterDescriptor(int[] descriptors, int path, boolean noise) {
		double minSd = 1.0E6D;

		int zeros = 0;
		for (int desc : descriptors) {
			if (desc == 0) {
				zeros++;
			}
		}
		// When two or more slots already hold 0, no search is done and the current set is only
		// rescored.
		if (zeros < 2) {

			int n = descriptorsMatrix[0].length;
			int[] allDesc = new int[n];
			for (int i = 0; i < n; i++) {
				allDesc[i] = i;
			}

			int[] descriptorsNotToUse = descriptors;
			if (noise == false) {
				descriptorsNotToUse = new int[descriptors.length - 1];
				for (int i = 0; i < descriptors.length - 1; i++) {
					if (i < path) {
						descriptorsNotToUse[i] = descriptors[i];
					} else {

						descriptorsNotToUse[i] = descriptors[(i + 1)];
					}
				}
			}

			for (int desc : descriptorsNotToUse) {
				allDesc[desc] = -1;
			}

			int[] descriptorsToUse = new int[n - descriptorsNotToUse.length];
			int i = 0;
			for (int desc : allDesc) {
				if (desc != -1) {
					descriptorsToUse[(i++)] = desc;
				}
			}

			n = descriptorsToUse.length;
			if (noise) {
				minSd = 10000.0D;
			}

			int desc = 0;
			for (i = 0; i < n; i++) {
				descriptors[path] = descriptorsToUse[i];
				double standardDeviation = calculateStandardDeviation(descriptors);
				if (standardDeviation < minSd) {
					minSd = standardDeviation;
					desc = descriptorsToUse[i];
				}
			}
			descriptors[path] = desc;
		} else {
			minSd = calculateStandardDeviation(descriptors);
		}

		Result result = new Result();
		result.path = (path + 1);
		result.standardDeviation = minSd;
		result.descriptors = descriptors;

		return result;
	}

	/**
	 * Prints every stored result to standard output; coefficients must already be filled by
	 * calculateModelCoefficients, so call this after createModel.
	 */
	public void displayResult() {
		System.out.print("\nResults:\n");
		for (Result row : bestResults) {
			System.out.format("%9d. %n %30s %10.5f", new Object[] { Integer.valueOf(row.path), "Standard deviation: ",
					Double.valueOf(row.standardDeviation) });
			System.out.format("%n %30s %10s", new Object[] { "Descriptors' numbers: ", "" });
			for (int d : row.descriptors) {
				System.out.format("%10d", new Object[] { Integer.valueOf(d) });
			}
			System.out.format("%n %30s ", new Object[] { "Coefficients of model: " });
			for (double f : row.coefficients) {
				System.out.format("%10.5f", new Object[] { Double.valueOf(f) });
			}
			System.out.format("%n %30s %10.3f", new Object[] { "R^2 value: ", Double.valueOf(row.rSquared) });
			System.out.println();
		}
	}

	/**
	 * Chooses the slot with the largest coefficient error, ignoring slots already in positionList,
	 * and records it in positionList at index where, or appends it. Example: errors {12,40,8} with
	 * list [1] masks slot 1, picks slot 0, and gives [1,0] for where=1. The entries of
	 * positionList must be distinct, valid slots so the errors array size matches.
	 */
	private int findMaxCoefError(int where, double[] coefErrors, ArrayList<Integer> positionList) {
		double[] coefErrorsCopy = Arrays.copyOf(coefErrors, descNumber);
		for (Integer integer : positionList) {
			int item = integer.intValue();
			coefErrorsCopy[item] = -1.0D;
		}
		double[] errors = new double[descNumber - positionList.size()];
		int i = 0;
		for (double error : coefErrorsCopy) {
			if (error != -1.0D) {
				errors[(i++)] = error;
			}
		}

		int position = -1;
		double maxError = max(errors);
		// Matches the maximum back to the first slot holding that value in the unmasked array.
		for (i = 0; i < coefErrors.length; i++) {
			if (coefErrors[i] == maxError) {
				position = i;
				break;
			}
		}
		if (!positionList.contains(Integer.valueOf(position))) {
			if (positionList.size() > where) {
				positionList.set(where, Integer.valueOf(position));
			} else {
				positionList.add(Integer.valueOf(position));
			}
		}
		return position;
	}

	/**
	 * Index of the first history row with the smallest standard deviation for this path.
	 */
	private int findMinSd(int path) {
		double min = allResults[path].get(0)[0];
		int position = 0;
		int size = allResults[path].size();

		for (int i = 1; i < size; i++) {
			double sd = allResults[path].get(i)[0];
			if (sd < min) {
				min = sd;
				position = i;
			}
		}
		return position;
	}

	private double max(double[] table) {
		double max = table[0];

		for (double number : table) {
			if (number > max) {
				max = number;
			}
		}
		return max;
	}

	/**
	 * Reports progress only from the highest path index that has reported so far, so lower paths
	 * running concurrently do not move the listener backwards.
	 */
	private synchronized void setProgress(int path, String note) {
		if (maxCurrentPath < path) {
			maxCurrentPath = path;
		}
		if (maxCurrentPath == path)
			listener.calcProgressed(maxCurrentPath, descNumber, note);
	}

	/**
	 * Runs the full replacement search for one path; the path index is also the slot changed
	 * first.
	 */
	public class ERMTask implements Runnable {
		private int path;

		public ERMTask(int path) {
			this.path = path;
		}

		@Override
		public void run() {
			long startedOn = System.currentTimeMillis();
			logger.debug("ERM task for path " + this.path + " started");
			int position;
			int[] result_tmp;
			Result result;
			double[] row;
			ArrayList<Integer> positionList = new ArrayList<>();
			double[] coefErrors = new double[descNumber];
			double standardDeviation = calculateStandardDeviation(initialDesc);
			row = new double[descNumber + 1];
			row[0] = standardDeviation;
			for (int ii = 0; ii < descNumber; ii++) {
				row[(ii + 1)] = initialDesc[ii];
			}
			allResults[this.path].add(row);
			// First replacement uses a copy so the shared initialDesc array is not changed by
			// findBetterDescriptor.
			result = findBetterDescriptor(Arrays.copyOf(initialDesc, descNumber), this.path, false);
			if (positionList.size() > 0) {
				positionList.set(0, Integer.valueOf(this.path));
			} else {
				positionList.add(Integer.valueOf(this.path));
			}

			result_tmp = Arrays.copyOf(result.descriptors, descNumber);
			row = new double[descNumber + 1];
			row[0] = result.standardDeviation;
			for (int ii = 0; ii < descNumber; ii++) {
				row[(ii + 1)] = result.descriptors[ii];
			}
			// With a single descriptor there is nothing to rotate, so the one-step result is
			// stored directly; only path 0 exists in that case.
			if (descNumber == 1) {
				allResults[0].set(0, row);
				bestResults[0] = new Result();
				bestResults[0].path = result.path;
				bestResults[0].standardDeviation = result.standardDeviation;
				bestResults[0].descriptors = Arrays.copyOf(result.descriptors, descNumber);

				bestResults[0].calculateModelCoefficients();

				return;
			}
			calculateCoefErrors(Arrays.copyOf(result_tmp, descNumber), coefErrors);
			position = findMaxCoefError(1, coefErrors, positionList);
			allResults[this.path].add(row);
			setProgress(this.path, result.toString());

			// Initial sweep: each later step replaces the not-yet-visited slot whose coefficient
			// error is largest.
			for (int i = 2; i <= descNumber; i++) {
				result = findBetterDescriptor(result_tmp, position, false);
				row = new double[descNumber + 1];
				row[0] = result.standardDeviation;
				for (int ii = 0; ii < descNumber; ii++) {
					row[(ii + 1)] = result.descriptors[ii];
				}
				allResults[this.path].add(row);
				setProgress(this.path, result.toString());
				result_tmp = Arrays.copyOf(result.descriptors, descNumber);
				calculateCoefErrors(result_tmp, coefErrors);

				if (i == descNumber) {
					positionList.clear();
					break;
				}
				position = findMaxCoefError(i, coefErrors, positionList);
			}

			// Standard rounds: each round appends descNumber rows. It stops once the last row
			// equals the row two rounds back, e.g. 6 rows back for 3 descriptors, and only after
			// the fourth round.
			for (int j = 0; j < 100; j++) {
				position = findMaxCoefError(0, coefErrors, positionList);
				for (int i = 1; i <= descNumber; i++) {
					result = findBetterDescriptor(result_tmp, position, false);
					row = new double[descNumber + 1];
					row[0] = result.standardDeviation;
					for (int ii = 0; ii < descNumber; ii++) {
						row[(ii + 1)] = result.descriptors[ii];
					}
					allResults[this.path].add(row);
					setProgress(this.path, result.toString());
					result_tmp = Arrays.copyOf(result.descriptors, descNumber);
					calculateCoefErrors(result_tmp, coefErrors);
					if (i == descNumber) {
						positionList.clear();
						break;
					}
					position = findMaxCoefError(i, coefErrors, positionList);
				}
				int last = allResults[this.path].size() - 1;

				if ((j > 2)
						&& (Arrays.equals(allResults[this.path].get(last),
								allResults[this.path].get(last - 2 * descNumber)))) {
					break;
				}
			}

			// Noise rounds force every replaced slot to change so the search can leave a local
			// minimum. They stop when the last row repeats the row four rounds back.
			for (int j = 0; j < 100; j++) {
				position = findMaxCoefError(0, coefErrors, positionList);
				for (int i = 1; i <= descNumber; i++) {
					result = findBetterDescriptor(result_tmp, position, true);
					row = new double[descNumber + 1];
					row[0] = result.standardDeviation;
					for (int ii = 0; ii < descNumber; ii++) {
						row[(ii + 1)] = result.descriptors[ii];
					}
					allResults[this.path].add(row);
					setProgress(this.path, result.toString());
					result_tmp = Arrays.copyOf(result.descriptors, descNumber);
					calculateCoefErrors(result_tmp, coefErrors);
					if (i == descNumber) {
						positionList.clear();
						break;
					}
					position = findMaxCoefError(i, coefErrors, positionList);
				}
				int last = allResults[this.path].size() - 1;
				if (Arrays.equals(allResults[this.path].get(last),
						allResults[this.path].get(last - 4 * descNumber))) {
					positionList.clear();
					break;
				}
			}

			// Restarts from the lowest-deviation set seen so far in this path's history, then runs
			// standard rounds again until they cycle.
			double[] minSdresult = allResults[this.path].get(findMinSd(this.path));
			for (int ii = 0; ii < descNumber; ii++) {
				result_tmp[ii] = (int) minSdresult[(ii + 1)];
			}
			for (int j = 0; j < 100; j++) {
				position = findMaxCoefError(0, coefErrors, positionList);
				for (int i = 1; i <= descNumber; i++) {
					result = findBetterDescriptor(result_tmp, position, false);
					row = new double[descNumber + 1];
					row[0] = result.standardDeviation;
					for (int ii = 0; ii < descNumber; ii++) {
						row[(ii + 1)] = result.descriptors[ii];
					}
					allResults[this.path].add(row);
					setProgress(this.path, result.toString());
					result_tmp = Arrays.copyOf(result.descriptors, descNumber);
					calculateCoefErrors(result_tmp, coefErrors);
					if (i == descNumber) {
						positionList.clear();
						break;
					}
					position = findMaxCoefError(i, coefErrors, positionList);
				}
				int last = allResults[this.path].size() - 1;

				if (Arrays.equals(allResults[this.path].get(last),
						allResults[this.path].get(last - 2 * descNumber))) {
					positionList.clear();
					break;
				}
			}
			// The final answer for the path is the best row in its whole history, not the last
			// one; the descriptor indices are cast back from the stored doubles.
			double[] best = allResults[this.path].get(findMinSd(this.path));
			bestResults[this.path] = new Result();
			bestResults[this.path].path = (this.path + 1);
			bestResults[this.path].standardDeviation = best[0];
			bestResults[this.path].descriptors = new int[descNumber];
			for (int i = 1; i < best.length; i++) {
				bestResults[this.path].descriptors[(i - 1)] = (int) best[i];

			}
			bestResults[this.path].calculateModelCoefficients();
			long finishedAT = System.currentTimeMillis();
			long tookSeconds = (finishedAT - startedOn) / 1000;
			logger.debug("ERM task for path " + this.path + " finished, it took " + tookSeconds + "s to complete");
		}
	}
}
