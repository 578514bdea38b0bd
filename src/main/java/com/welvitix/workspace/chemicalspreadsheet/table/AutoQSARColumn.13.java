package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import java.text.NumberFormat;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**
 * Progress is reported as one percentage: each ProgressStep claims a band of the bar, the
 * quintuple search uses 50 to 100, and calcProgressed uses 80 to 100.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener {

	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);

	private enum ProgressStep {

		/**
		 * The bands run back to back from 0 to 80, e.g. AUTO_CALCULATE covers 5 up to 70, so
		 * changing one base means shifting the following ones.
		 */
		SAMPLE_VALIDATION(0, 5), AUTO_CALCULATE(5, 65), AUTO_MW_SCALING(70, 2), AUTO_DESCRIPTOR_SQUARE(72, 2),
		AUTO_LOG_SCALING(74, 2), AUTO_DESCRIPTOR_INVERSE(76, 2), AUTO_DESCRIPTOR_SQRT(78, 2);

		private int base;
		private int thickness;

		private ProgressStep(int base, int thickness) {
			this.base = base;
			this.thickness = thickness;
		}

		public int getBase() {
			return base;
		}

		public int getThickness() {
			return thickness;
		}
	}

	/**
	 * Use water model
	 */
	private boolean m_waterModel = false;
	/** The time of the most recent progress display */
	private long m_previousProgressTime = 0L;

	private int numberOfQSARThreads = WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
	private Object synchroLock = new Object();

	Double worstLowestError = Double.MAX_VALUE;

	/**
	 * Stamping m_previousProgressTime here lets the search loops limit their own updates to about
	 * one per second.
	 */
	private void updateProgressMonitor(int prog) {
		m_previousProgressTime = System.currentTimeMillis();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This runs on the Swing event thread, and it copies the dialog's cancel state
				// into m_eval so that worker threads polling m_eval stop.
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setProgress(prog);
				}
			}
		});
	}

	@Override
	public boolean calcProgressed(int step, int total, String note) {
		// Maps step/total onto 80..100, e.g. step 5 of 10 gives 90.
		int prog = (int) Math.floor((double) 20.0 * step / total + 80.0);
		updateProgressMonitor(prog, note);
		// Returning false tells the caller to stop once the dialog has been cancelled.
		return m_progMon == null || !m_progMon.isCanceled();
	}

	private void updateProgressMonitor(ProgressStep step, double fraction, String note) {
		// For example, AUTO_CALCULATE with fraction 0.5 gives floor(5 + 65 * 0.5) = 37.
		int progress = (int) Math.floor(step.getBase() + step.getThickness() * fraction);
		m_previousProgressTime = System.currentTimeMillis();
		// strip off everything from the last cvr^2 on
		String aNote = StringUtils.substringBeforeLast(note, "cvr^2=");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setNote(Util.superScriptExponents(aNote));
					m_progMon.setProgress(progress);
				}
			}
		});
	}

	private void updateProgressMonitor(int prog, String note) {
		if (prog >= 100) {
			// At 100 percent, yield so the event thread can paint the final state.
			Thread.yield();
		}
		m_previousProgressTime = System.currentTimeMillis();
		// strip off everything from the last cvr^2 on
		String aNote = StringUtils.substringBeforeLast(note, "cvr^2=");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_progMon != null) {
					// abort calculations if someone has hit cancel
					m_eval.setCancelled(m_progMon.isCanceled());
					m_progMon.setNote(Util.superScriptExponents(aNote));
					m_progMon.setProgress(prog);
				}
			}
		});
	}

	private int calculateBestQuintupleRegressionEquation(ArrayList dependents, CustomDescriptors customDescriptors) {
		int n = dependents.size();
		// This is the number of 5-descriptor sets drawn from the n - 1 descriptor columns, since
		// column 0 is the data being fitted. For n = 11 it is 10*9*8*7*6/120 = 252. For n from 1
		// to 5 the product is 0.
		long tbd = (long) (n - 5) * (n - 4) * (n - 3) * (n - 2) * (n - 1) / 120;
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs = "best from " + format.format(tbd) + " possible quintuple combinations of "
				+ Integer.toString(dependents.size() - 1) + " descriptors";
		BestQSARs bestQSARs = new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);

		Thread[] threads = new Thread[numberOfQSARThreads];
		int k1 = 5;
		try {
			// fix to avoid divide by zero
			if (tbd == 0L) {
				tbd = 1L;
			}

			final long toBeDone = tbd;

			Thread.sleep(5);

			boolean[] isColumnEligible = isColumnEligible(dependents, customDescriptors);

			final double[] workingCoefficients = new double[6];

			final ArrayList doubleDescriptors = convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length,
					m_rowsUsedToDevelopQSARModel);

			// Each pass starts up to numberOfQSARThreads threads, and each thread owns one highest
			// descriptor index k1 + i. An ineligible index leaves its slot null.
			for (k1 = 5; k1 < n; k1 += 1) {

				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					threads[i] = null;
					if (k1 + i < n) {
						if (isColumnEligible[k1 + i]) {
							final int fk1 = k1 + i;
							final int iProcessor = i;
							threads[i] = new Thread() {
								public void run() {
									quintupleQSAR(fk1, isColumnEligible, doubleDescriptors, workingCoefficients,
											iProcessor, n, bestQSARs, toBeDone);
								}
							};
						}
					}
				}
				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					if (threads[i] != null) {
						threads[i].setPriority(Thread.MIN_PRIORITY);
						threads[i].start();
					}
				}
				// wait for everything to finish before using the results computed
				for (int i = 0; i < numberOfQSARThreads; i += 1) {
					if (threads[i] != null) {
						threads[i].join();
						threads[i] = null;
					}
				}
				if (isColumnEligible[k1]) {
				}
			}
		} catch (InterruptedException e) {
			// On interruption, the search is marked cancelled and every started thread is joined,
			// so none is still writing into bestQSARs when it is read below.
			m_eval.setCancelled(true);
			m_log.error(e);
			for (int i = 0; i < numberOfQSARThreads; i += 1) {
				try {
					if (threads[i] != null) {
						threads[i].join();
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i] = null;
			}
			// find out where the progress had gotten to

			long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3) * (k1 - 4) * (k1 - 5) / 120
					+ (long) (n - 1) * (n - 2) * (n - 3) * (n - 4) / 24 + (long) (n - 1) * (n - 2) * (n - 3) / 6
					+ (long) (n - 1) * (n - 2) / 2 + n;
			m_methodUsedToDetermineBestQSARs += ".  The search was interrupted after " + format.format(done)
					+ " combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		// The header takes the r^2 of the chosen equation.
		headerCell.setText(m_modelNumber + ". " + headerCell.getText() + " r^2="
				+ label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);
		return 0;
	}

	/**
	 * Indices strictly decrease, k1 > k2 > k3 > k4 > k5 >= 1, so each set of five is tried once
	 * and column 0, the data, is never taken as a descriptor.
	 */
	private void quintupleQSAR(int k1, boolean[] columnEligible, ArrayList doubleDescriptors,
			double[] workingCoefficients, int iProcessor, int n, BestQSARs bestQSARs, long toBeDone) {

		double[] descriptorColumn1 = (double[]) doubleDescriptors.get(k1);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		for (int k2 = 4; k2 < k1; k2 += 1) {
			if (columnEligible[k2]) {
				double[] descriptorColumn2 = (double[]) doubleDescriptors.get(k2);
				double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
				// Columns with zero magnitude are skipped. Pairs correlated at or above
				// ACCEPTABLE_CORRELATION_MAXIMUM are cut off before the inner loops, which prunes
				// whole subtrees.
				if (magnitudek1 > 0.0 && magnitudek2 > 0.0) {
					if (Cmu.correlationCoefficient(descriptorColumn1,
							descriptorColumn2) < ACCEPTABLE_CORRELATION_MAXIMUM) {
						for (int k3 = 3; k3 < k2; k3 += 1) {
							if (columnEligible[k3]) {
								if (columnEligible[k3]) {
									double[] descriptorColumn3 = (double[]) doubleDescriptors.get(k3);
									double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
									if (magnitudek3 > 0.0 && Cmu.correlationCoefficient(descriptorColumn1,
											descriptorColumn3) < ACCEPTABLE_CORRELATION_MAXIMUM
											&& Cmu.correlationCoefficient(descriptorColumn2,
													descriptorColumn3) < ACCEPTABLE_CORRELATION_MAXIMUM) {
										for (int k4 = 2; k4 < k3; k4 += 1) {
											if (columnEligible[k4]) {
												double[] descriptorColumn4 = (double[]) doubleDescriptors.get(k4);
												double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
												if (magnitudek4 > 0.0 && Cmu.correlationCoefficient(descriptorColumn1,
														descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM
														&& Cmu.correlationCoefficient(descriptorColumn2,
																descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM
														&& Cmu.correlationCoefficient(descriptorColumn3,
																descriptorColumn4) < ACCEPTABLE_CORRELATION_MAXIMUM) {
													for (int k5 = 1; k5 < k4; k5 += 1) {
														if (columnEligible[k5]) {
															double[] descriptorColumn5 = (double[]) doubleDescriptors
																	.get(k5);
															double magnitudek5 = Cmu.aMagnitude(descriptorColumn5);
															if (magnitudek5 > 0.0 && Cmu.correlationCoefficient(
																	descriptorColumn1,
																	descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn2,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn3,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM
																	&& Cmu.correlationCoefficient(descriptorColumn4,
																			descriptorColumn5) < ACCEPTABLE_CORRELATION_MAXIMUM) {
																// Order matters: the data column first, then
																// descriptors k1..k5, matching
																// workingCoefficients[0..4], with [5] the constant
																// term.
																ArrayList workingList = new ArrayList(6);
																double[] dataColumn = (double[]) doubleDescriptors
																		.get(0);
																workingList.add(dataColumn);
																workingList.add(descriptorColumn1);
																workingList.add(descriptorColumn2);
																workingList.add(descriptorColumn3);
																workingList.add(descriptorColumn4);
																workingList.add(descriptorColumn5);
																RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(
																		workingList,
																		workingCoefficients, iProcessor);
																// if regression was successfully done
																if (regressionQuality != null
																		&& (1. - regressionQuality.rSquare) < worstLowestError) {
																	double[] coefficients = new double[n];
																	for (int i = 0; i < n; i += 1) {
																		coefficients[i] = 0.0;
																	}
																	// Descriptor column k maps to coefficient k - 1.
																	// Every other descriptor stays 0, and the last slot
																	// holds the constant.
																	for (int j = 0; j < n - 1; j += 1) {
																		if (j == k1 - 1) {
																			coefficients[k1 - 1] = workingCoefficients[0];
																		} else if (j == k2 - 1) {
																			coefficients[k2 - 1] = workingCoefficients[1];
																		} else if (j == k3 - 1) {
																			coefficients[k3 - 1] = workingCoefficients[2];
																		} else if (j == k4 - 1) {
																			coefficients[k4 - 1] = workingCoefficients[3];
																		} else if (j == k5 - 1) {
																			coefficients[k5 - 1] = workingCoefficients[4];
																		} else {
																			coefficients[j] = 0.0;
																		}
																	}
																	coefficients[n - 1] = workingCoefficients[5];

																	double theWorstLowestError = bestQSARs
																			.setBestCoeffients(coefficients,
																					regressionQuality);

																	synchronized (synchroLock) {
																		worstLowestError = theWorstLowestError;
																	}

																	long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3)
																			* (k1 - 4) * (k1 - 5) / 120
																			+ (long) (k2 - 1) * (k2 - 2) * (k2 - 3)
																					* (k2 - 4) / 24
																			+ (long) (k3 - 1) * (k3 - 2) * (k3 - 3) / 6
																			+ (long) (n - 1) * (n - 2) / 2 + n;

																	// Maps done onto 50..100, e.g. done = toBeDone / 2
																	// gives 75.
																	long prog = (long) done * 50L / toBeDone + 50L;
																	updateProgressMonitor((int) prog,
																			getBestEquationText(bestQSARs));
																}
															}
														}
														// When no better fit turned up, progress is still
														// refreshed, at most once per second.
														if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
															long done = (long) (k1 - 1) * (k1 - 2) * (k1 - 3)
																	* (k1 - 4) * (k1 - 5) / 120
																	+ (long) (k2 - 1) * (k2 - 2) * (k2 - 3) * (k2 - 4)
																			/ 24
																	+ (long) (k3 - 1) * (k3 - 2) * (k3 - 3) / 6
																	+ (long) (n - 1) * (n - 2) / 2 + n;

															long prog = (long) done * 50L / toBeDone + 50L;
															updateProgressMonitor(done, toBeDone);
														}
														// Checked after every k4 pass so a cancel takes
														// effect without finishing the whole k1 subtree.
														if (m_eval.isStopped()) {
															return;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public DataType getDataType() {
		return DataType.FLOAT;
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public String getType() {
		return "QSAR";
	}

	/**
	 * @return Using water model?
	 */
	public boolean isWaterModel() {
		return m_waterModel;
	}

	/**
	 * Set the value for the m_waterModel field
	 *
	 * @param useWaterModel The value to set.
	 */
	public void setWaterModel(boolean useWaterModel) {
		m_waterModel = useWaterModel;
	}

	/**
	 * Only lower-case vowels choose "an"; upper-case initials get "a".
	 */
	final static char[] vowels = { 'a', 'e', 'i', 'o', 'u' };

	/**
	 * Footnotes any row where a count property has a single sample with (or, for 0, without) that
	 * property. Notes go on the parent column when there is one. The property name must be
	 * non-empty for substring(0, 1).
	 */
	private void tagColumnWithCountAnomallies(Column column, ArrayList countPropertyColumns) {

		Column footnoteThisColumn = column.getParentColumn();
		if (footnoteThisColumn == null) {
			footnoteThisColumn = column;
		}
		int n = countPropertyColumns.size();
		for (int i = 0; i < n; i += 1) {
			PropertyColumn countProperty = (PropertyColumn) countPropertyColumns.get(i);
			int singletonRow = countProperty.indexOfSingletonValueRow();
			if (singletonRow > -1) {
				String singletonString;
				String propertyName = countProperty.getNameForEquation().trim();
				Cell valueCell = countProperty.getCellAt(singletonRow);
				if (valueCell != null) {
					Double value = ((Double) valueCell.getDouble());
					String withOrWithout;
					if (value.doubleValue() == 0.0) {
						withOrWithout = "without";
					} else {
						withOrWithout = "with";
					}
					if (StringUtils.containsOnly(propertyName.substring(0, 1), vowels)) {
						singletonString = "Only sample in set " + withOrWithout + " an " + propertyName + ". ";
					} else {
						singletonString = "Only sample in set " + withOrWithout + " a " + propertyName + ". ";
					}
					Cell cell = footnoteThisColumn.getCellAt(singletonRow);
					if (cell != null) {
						Footnote footnote = cell.getFootnote();
						if (footnote != null) {
							String footnoteString = footnote.getText();
							// The new text is put before the existing footnote unless it is
							// already there, so running this again does not repeat it.
							if (!StringUtils.contains(footnoteString, singletonString)) {
								singletonString = singletonString + footnoteString;
							}
						}
						footnote = m_tableDataModel.getOrMakeFootnote(singletonString);
						cell.setFootnote(footnote);
					}
				}
			}
		}
	}

	/**
	 * Flags values more than 3 standard deviations from the column average, e.g. average 10 and
	 * deviation 2 flags anything outside 4..16.
	 */
	private void tagColumnWithSigmaAnomallies(Column columnToFootnote, ArrayList propertyColumns) {
		Column footnoteThisColumn = columnToFootnote.getParentColumn();
		if (footnoteThisColumn == null) {
			footnoteThisColumn = columnToFootnote;
		}
		int n = propertyColumns.size();
		for (int i = 0; i < n; i += 1) {
			PropertyColumn property = (PropertyColumn) propertyColumns.get(i);
			ColumnStatistics columnStatistics = property.refreshColumnStatistics();
			if (columnStatistics != null) {
				int nn = property.getSize();
				for (int j = 0; j < nn; j += 1) {
					Cell cell = (Cell) property.getCellAt(j);
					if (cell != null) {
						Double value = ((Double) cell.getDouble());
						if (value != null) {
							double val = value.doubleValue();
							if (Math.abs(columnStatistics.dataAverage - val) > 3.0
									* columnStatistics.dataStandardDeviation) {
								String outlierString;
								String propertyName = property.getNameForEquation().trim();
								String valString = label3Format.sprintf(val);
								String averageString = label3Format.sprintf(columnStatistics.dataAverage);
								if (StringUtils.containsOnly(propertyName.substring(0, 1), vowels)) {
									outlierString = " The " + propertyName + " of " + valString
											+ " is more than 3 sigma from the average of " + averageString + ". ";
								} else {
									outlierString = " The " + propertyName + " of " + valString
											+ " is more than 3 sigma from the average of " + averageString + ". ";
								}
								Cell footnoteCell = footnoteThisColumn.getCellAt(j);
								// footnoteCell is assumed non-null for every row that exists in
								// the property column.
								Footnote footnote = footnoteCell.getFootnote();
								if (footnote != null) {
									String footnoteString = footnote.getText();
									if (!StringUtils.contains(footnoteString, outlierString)) {
										outlierString = outlierString + footnoteString;
									}
								}
								footnote = m_tableDataModel.getOrMakeFootnote(outlierString);
								footnoteCell.setFootnote(footnote);
							}
						}
					}
				}
			}
		}
	}

	private void setChemicalSampleSpaceFromElement(final Element elementArg) {
		final Element chemicalSampleSpaceElement = (Element) elementArg.element("chemicalSampleSpace");
		ChemicalSampleSpace sampleSpace = null;
		if (chemicalSampleSpaceElement != null) {
			sampleSpace = new ChemicalSampleSpace(chemicalSampleSpaceElement);
		}
		// A missing element clears the sample space, whereas a missing regressionQuality keeps the
		// previous value.
		m_chemicalSampleSpace = sampleSpace;
	}

	private void setRegressionQualityFromElement(final Element elementArg) {
		final Element regressionQuality = (Element) elementArg.element("regressionQuality");
		if (regressionQuality != null) {
			m_regressionQuality = new RegressionQuality(regressionQuality);
		}
	}

	@Override
	public void trimCellsAfter(int row) {
		super.trimCellsAfter(row);
		int n = m_dependents.size();
		for (int j = 0; j < n; j += 1) {
			Column column = m_dependents.get(j);
			CellListModel cells = column.m_cells;
			// Removes indices from the end down to row + 1, keeping 0..row in every dependent,
			// including index 0.
			for (int i = cells.size(); --i > row;) {
				cells.remove(i);
			}
		}
	}

	@Override
	public void trimCellsBefore(int row) {
		int n = m_dependents.size();
		for (int j = 0; j < n; j += 1) {
			Column column = m_dependents.get(j);
			CellListModel cells = column.m_cells;
			// Removing from row - 1 down to 0 keeps the lower indices valid as cells go.
			for (int i = row; --i >= 0;) {
				cells.remove(i);
			}
		}
		super.trimCellsBefore(row);
	}

	@Override
	public void deleteCellAt(int row) {
		super.deleteCellAt(row);
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i += 1) {
				// Deleting any row that was used to fit the model drops the whole row list.
				if (m_rowsUsedToDevelopQSARModel[i] == row) {
					// sample has changed, equation is invalidated
					m_rowsUsedToDevelopQSARModel = null;
					break;
				}
			}
		}
		if (m_dependents != null && m_dependents.size() > 1) {
			int n = m_dependents.size();
			// Index 0 is skipped. The other dependents drop the same row to stay aligned.
			for (int i = 1; i < n; i += 1) {
				Column dependentColumn = m_dependents.get(i);
				if (dependentColumn != null) {
					dependentColumn.deleteCellAt(row);
				}
			}
		}
	}

	@Override
	public void insertCellAt(int row) {
		super.insertCellAt(row);
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i += 1) {
				// Stored rows at or after the insertion point move down one so they still name the
				// same samples.
				if (m_rowsUsedToDevelopQSARModel[i] >= row) {
					m_rowsUsedToDevelopQSARModel[i] += 1;
				}
			}
		}
		if (m_dependents != null && m_dependents.size() > 1) {
			int n = m_dependents.size();
			for (int i = 1; i < n; i += 1) {
				Column dependentColumn = m_dependents.get(i);
				if (dependentColumn != null) {
					dependentColumn.insertCellAt(row);
				}
			}
		}
	}

}
