package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ProgressListener;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import java.text.NumberFormat;
import java.util.ArrayList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoQSARColumn extends QSARColumn implements ProgressListener {

	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);

	/** selects the starting order passed to addBestColumnsThrough when searching for the seed equations
	 */
	private boolean m_bestTotalRegression=false;

	private long m_previousProgressTime=0;
	private int numberOfQSARThreads=WELVITIXPreferences.getMaximumNumberOfConcurrentComputeThreads();
	private Object synchroLock=new Object();
	
  /**
   * Error (1 - r^2) of the worst equation still kept among the best. Candidates at or above it are
   * not stored. Writes go through synchroLock.
   */
  Double worstLowestError = Double.MAX_VALUE; 
  
	/**
	 * Finds the best two-descriptor equations and extends each of them on worker threads,
	 * keeping the best equations found. If the search is interrupted, the best found so far is kept.
	 */	
	private int calculateBestDoublePlusTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
		worstLowestError = Double.MAX_VALUE;
		final int n=dependents.size();
		// (n-1)(n-2)(n-3)/6 is C(n-1,3), since column 0 is the data column. For n=10 that is 84,
		// so the described total is 20*84 = 1680.
		long tbd = 20L*(((n-3L)*(n-2L)*(n-1L))/6L);
		BestQSARs bestQSARs=null;
		NumberFormat format=NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs="best from "+format.format(tbd)+" possible double plus triple combinations of "+Integer.toString(dependents.size()-1)+" descriptors";
		bestQSARs=new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);
		Thread[] threads = new Thread[numberOfQSARThreads];
		long done=0;
		try {
		// The seed search gets its own progress total, 25*C(n-1,3), e.g. 2100 for n=10.
		tbd = 25L*(((n-3L)*(n-2L)*(n-1L))/6L);
		Thread.sleep(5);
		BestQSARs bestDoubleQSARs=null;
		if (m_bestTotalRegression)
			bestDoubleQSARs = addBestColumnsThrough(3, 2, n, tbd, dependents, customDescriptors);
		else
			bestDoubleQSARs = addBestColumnsThrough(0, 2, n, tbd, dependents, customDescriptors);
		m_methodUsedToDetermineBestQSARs=bestQSARs.getMethodUsedToDetermineBestQSARs();
		// Reset so the extension phase starts with no threshold on which equations may be stored.
		worstLowestError = Double.MAX_VALUE;
		final boolean[] isColumnEligible=isColumnEligible(dependents, customDescriptors);
		final ArrayList doubleDescriptors=convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);
		final double[] dataColumn=(double[])doubleDescriptors.get(0);
		final double[][] bestDoubleCoefficients = bestDoubleQSARs.bestCoefficients;
		// At most 20 seed equations are extended.
		final int bestDoubleLength = Math.min(bestDoubleCoefficients.length, 20);
		// Each seed accounts for C(n-1,3) units of progress. This is zero when n <= 3 or there are
		// no seeds.
		tbd = bestDoubleLength*(((n-3L)*(n-2L)*(n-1L))/6L);
		if (tbd==0) // keep the progress total non-zero
			tbd=1;
		final long toBeDone=tbd;
		// Seeds are taken in batches of numberOfQSARThreads. Each batch is joined before the next
		// starts, so no more than that many workers run at once.
		for (int k=0; k<bestDoubleLength; k+=numberOfQSARThreads) {
			for(int i=0; i< numberOfQSARThreads; i++){
				threads[i]=null;
				if (k+i < bestDoubleLength) {
					int k1=0;
					int k2=0;
					int m=0;
					// The last coefficient is the constant, so only descriptor slots are scanned.
					// Slot j belongs to column j+1 because column 0 is the data column.
					for (int j=0; j<bestDoubleCoefficients[k+i].length-1; j++) {
						if (bestDoubleCoefficients[k+i][j]!=0) {
							if (m==0)
								k1=j+1;
							else
								k2=j+1;
							m++;
						}
					}
					// Only seeds whose descriptor columns are both still eligible are extended.
					// Otherwise that slot stays without a thread.
					if (isColumnEligible[k1] && isColumnEligible[k2]) {
						final int fk1=k1;
						final int fk2=k2;
						final double[] descriptorColumn1=(double[])doubleDescriptors.get(fk1);
						final double[] descriptorColumn2=(double[])doubleDescriptors.get(fk2);
						final int iProcessor=i;
						final BestQSARs qsars=bestQSARs;
						// Progress offset of this seed: its index times the C(n-1,3) units each
						// seed contributes.
						final long previouslyDone=k*(((n-3L)*(n-2L)*(n-1L))/6L);  
						threads[i] = new Thread(){
							public void run() {

								twoPlusTripleDescriptorQSAR(fk1, fk2, n, isColumnEligible, dataColumn, descriptorColumn1, descriptorColumn2, doubleDescriptors, n, qsars, previouslyDone, toBeDone, iProcessor);

							}
						};
					}
				}
			}
			// Start Processors
			for(int i=0; i<numberOfQSARThreads; i++)
				if (threads[i]!=null) {
					threads[i].setPriority(Thread.MIN_PRIORITY);
					threads[i].start();
				}
			
			// Let them finish
			for(int i=0; i<numberOfQSARThreads; i++){
				if (threads[i]!=null) {
					threads[i].join();
					threads[i]=null;
				}
			}
			done=(k+numberOfQSARThreads-1)*(((n-3L)*(n-2L)*(n-1L))/6L);
			m_log.trace("tbd="+toBeDone+" done="+done+" k="+k+" n="+n);
			updateProgressMonitor(done, toBeDone);
		}

		} catch (InterruptedException e) {
			// After an interrupt the remaining workers are still joined, so they have finished
			// writing to bestQSARs before it is used to build tabs and the equation.
			m_eval.setCancelled(true);
			m_log.error(e);
			for(int i=0; i<numberOfQSARThreads; i++){
				try {
					if (threads[i]!=null)
						threads[i].join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i]=null;
			}
			m_methodUsedToDetermineBestQSARs+=".  The search was interrupted after "+format.format(done)+" combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		headerCell.setText(m_modelNumber+". "+headerCell.getText()+" r^2="+label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * Same scheme as the double search, but the seeds are the best three-descriptor equations.
	 */
	private int calculateBestTriplePlusTripleRegressionEquation(ArrayList<Column> dependents, CustomDescriptors customDescriptors) {
		worstLowestError = Double.MAX_VALUE;
		final int n=dependents.size();
		long tbd = 20L*(((n-3L)*(n-2L)*(n-1L))/6L);
		BestQSARs bestQSARs=null;
		NumberFormat format=NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		m_methodUsedToDetermineBestQSARs="best from "+format.format(tbd)+" possible triple plus triple combinations of "+Integer.toString(dependents.size()-1)+" descriptors";
		bestQSARs=new BestQSARs(n, dependents, m_methodUsedToDetermineBestQSARs);
		Thread[] threads = new Thread[numberOfQSARThreads];
		long done=0;
		try {
		tbd = 25L*(((n-3L)*(n-2L)*(n-1L))/6L);
		Thread.sleep(5);
		BestQSARs bestTripleQSARs=null;		
		if (m_bestTotalRegression)
			bestTripleQSARs = addBestColumnsThrough(3, 3, n, tbd, dependents, customDescriptors);
		else
			bestTripleQSARs = addBestColumnsThrough(0, 3, n, tbd, dependents, customDescriptors);
		m_methodUsedToDetermineBestQSARs=bestQSARs.getMethodUsedToDetermineBestQSARs();
		worstLowestError = Double.MAX_VALUE;
		final boolean[] isColumnEligible=isColumnEligible(dependents, customDescriptors);
		final ArrayList doubleDescriptors=convertColumnsToDoubles(dependents, m_rowsUsedToDevelopQSARModel.length, m_rowsUsedToDevelopQSARModel);
		final double[] dataColumn=(double[])doubleDescriptors.get(0);
		final double[][] bestTripleCoefficients = bestTripleQSARs.bestCoefficients;
		final int bestTriplesLength = Math.min(bestTripleCoefficients.length, 20);
		tbd = bestTriplesLength*(((n-3L)*(n-2L)*(n-1L))/6L);
		if (tbd==0) // keep the progress total non-zero
			tbd=1;
		final long toBeDone=tbd;
		for (int k=0; k<bestTriplesLength; k+=numberOfQSARThreads) {
			for(int i=0; i< numberOfQSARThreads; i++){
				threads[i]=null;
				if (k+i < bestTriplesLength) {
					int k1=0;
					int k2=0;
					int k3=0;
					int m=0;
					// The last coefficient is the constant. The first three non-zero descriptor
					// slots give k1, k2 and k3 as column indices.
					for (int j=0; j<bestTripleCoefficients[k+i].length-1; j++) {
						if (bestTripleCoefficients[k+i][j]!=0) {
							if (m==0)
								k1=j+1;
							else if (m==1)
								k2=j+1;
							else
								k3=j+1;
							m++;
						}
					}
					if (isColumnEligible[k1] && isColumnEligible[k2] && isColumnEligible[k3]) {
						final int fk1=k1;
						final int fk2=k2;
						final int fk3=k3;
						final double[] descriptorColumn1=(double[])doubleDescriptors.get(fk1);
						final double[] descriptorColumn2=(double[])doubleDescriptors.get(fk2);
						final double[] descriptorColumn3=(double[])doubleDescriptors.get(fk3);
						final int iProcessor=i;
						final BestQSARs qsars=bestQSARs;
						final long previouslyDone=k*(((n-3L)*(n-2L)*(n-1L))/6L);  
						threads[i] = new Thread(){
							public void run() {

								threePlusTripleDescriptorQSAR(fk1, fk2, fk3, n, isColumnEligible, dataColumn, descriptorColumn1, descriptorColumn2, descriptorColumn3, doubleDescriptors, n, qsars, previouslyDone, toBeDone, iProcessor);

							}
						};
					}
				}
			}
			// Start Processors
			for(int i=0; i<numberOfQSARThreads; i++)
				if (threads[i]!=null) {
					threads[i].setPriority(Thread.MIN_PRIORITY);
					threads[i].start();
				}
			
			// Let them finish
			for(int i=0; i<numberOfQSARThreads; i++){
				if (threads[i]!=null) {
					threads[i].join();
					threads[i]=null;
				}
			}
			done=(k+numberOfQSARThreads-1)*(((n-3L)*(n-2L)*(n-1L))/6L);
			m_log.trace("tbd="+toBeDone+" done="+done+" k="+k+" n="+n);
			updateProgressMonitor(done, toBeDone);
		}

		} catch (InterruptedException e) {
			m_eval.setCancelled(true);
			m_log.error(e);
			for(int i=0; i<numberOfQSARThreads; i++){
				try {
					if (threads[i]!=null)
						threads[i].join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				threads[i]=null;
			}
			m_methodUsedToDetermineBestQSARs+=".  The search was interrupted after "+format.format(done)+" combinations";
			bestQSARs.setMethodUsedToDetermineBestQSARs(m_methodUsedToDetermineBestQSARs);
		}
		headerCell.setText(m_modelNumber+". "+headerCell.getText()+" r^2="+label3Format.sprintf(m_regressionQuality.rSquare));
		makeNewTabs(m_modelNumber, bestQSARs);
		setQSAREquation(bestQSARs, dependents);

		return 0;
	}

	/**
	 * With k1 fixed, tries every k2 > k3 > k4 with k2 < k2Limit, so each unordered triple is
	 * visited once. Column 0, the data column, is never a descriptor here. Columns with zero
	 * magnitude are skipped. So are pairs whose correlation is not below
	 * ACCEPTABLE_CORRELATION_MAXIMUM.
	 */
	private void quadrupleDescriptorQSAR(int k1, int k2Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn1,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor) {
		RegressionQuality regressionQuality=null;
		// Four descriptor coefficients followed by the constant.
		double[] workingCoefficients=new double[5]; //constant is last
		// Gram matrix of the four descriptors: dot products off the diagonal, squared magnitudes
		// on it. Rows are filled as each loop level fixes a column, so inner loops reuse the outer
		// entries.
		double[][] aMatrix=new double[4][4];
		double magnitudek1=Cmu.aMagnitude(descriptorColumn1);
		for (int k2=3; k2<k2Limit; k2++) {
			if (columnEligible[k2] && k2!=k1) {
				double[] descriptorColumn2=(double[])dependentDoubles.get(k2);
				double magnitudek2=Cmu.aMagnitude(descriptorColumn2);
				double dotk1k2=Cmu.aDot(descriptorColumn1, descriptorColumn2);
				// A zero-magnitude column would give a zero row and column in aMatrix. A highly
				// correlated pair would make the fit nearly collinear.
				if (magnitudek1>0 && magnitudek2>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM ) {
					aMatrix[0][1]=aMatrix[1][0]=dotk1k2;
					aMatrix[0][0]=magnitudek1*magnitudek1;
					aMatrix[1][1]=magnitudek2*magnitudek2;
					for (int k3=2; k3<k2; k3++) {
						if (columnEligible[k3] && k3!=k1){
							double[] descriptorColumn3=(double[])dependentDoubles.get(k3);
							double magnitudek3=Cmu.aMagnitude(descriptorColumn3);
							double dotk1k3=Cmu.aDot(descriptorColumn1, descriptorColumn3);
							if (magnitudek3>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM) {
								double dotk2k3=Cmu.aDot(descriptorColumn2, descriptorColumn3);
								if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM) {
									aMatrix[0][2]=aMatrix[2][0]=dotk1k3;
									aMatrix[1][2]=aMatrix[2][1]=dotk2k3;
									aMatrix[2][2]=magnitudek3*magnitudek3;
									for (int k4=1; k4<k3; k4++) {
										if (columnEligible[k4] && k4!=k1) {
											double[] descriptorColumn4=(double[])dependentDoubles.get(k4);
											double magnitudek4=Cmu.aMagnitude(descriptorColumn4);
											double dotk1k4=Cmu.aDot(descriptorColumn1, descriptorColumn4);
											if (magnitudek4>0 && Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
												double dotk2k4=Cmu.aDot(descriptorColumn2, descriptorColumn4);
												if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
													double dotk3k4=Cmu.aDot(descriptorColumn3, descriptorColumn4);
													if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM) {
														aMatrix[0][3]=aMatrix[3][0]=dotk1k4;
														aMatrix[1][3]=aMatrix[3][1]=dotk2k4;
														aMatrix[2][3]=aMatrix[3][2]=dotk3k4;
														aMatrix[3][3]=magnitudek4*magnitudek4;
														ArrayList workingList=new ArrayList(5);
														workingList.add(dataColumn);
														workingList.add(descriptorColumn1);
														workingList.add(descriptorColumn2);
														workingList.add(descriptorColumn3);
														workingList.add(descriptorColumn4);
														regressionQuality=calculateRegressionEquationUsingDoubles(workingList, workingCoefficients, iProcessor, aMatrix);
														if (regressionQuality!=null ) {
															// Only fits better than the worst kept equation go
															// on to be stored.
															if (1-regressionQuality.rSquare < worstLowestError) {
																boolean regressionFailed=false;
																double[] coefficients=new double[n];
																// A zero coefficient on any of the four descriptors
																// is treated as a failed regression, and the
																// equation is not stored.
																for (int i=0; i<4; i++)
																	if (workingCoefficients[i]==0)
																		regressionFailed=true;
																if (!regressionFailed) {
																	// Expands to the full layout: n-1 descriptor slots,
																	// where column c goes to slot c-1, then the constant
																	// at n-1.
																	for (int j=0; j<n-1; j++) {
																		if (j==k1-1)
																			coefficients[j]=workingCoefficients[0];
																		else if (j==k2-1)
																			coefficients[j]=workingCoefficients[1];
																		else if (j==k3-1)
																			coefficients[j]=workingCoefficients[2];
																		else if (j==k4-1)
																			coefficients[j]=workingCoefficients[3];
																		else
																			coefficients[j]=0;
																	}
																	coefficients[n-1]=workingCoefficients[4];
																	double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																	synchronized (synchroLock) {		
																		worstLowestError = theWorstLowestError;
																	}
																}
																else
																	m_log.error("regression failed.");
																// Position in the enumeration: C(k2-1,3) + C(k3-1,2)
																// + k4. For k2=5, k3=3, k4=2 that is 4 + 1 + 2 = 7,
																// added to previouslyDone.
																long done=previouslyDone+ (((k2-1L)*(k2-2L)*(k2-3L))/6L ) + (((k3-1L)*(k3-2L))/2L) + k4;
																// Maps progress onto 50 to 100, the upper half of
																// the bar.
																long prog=50+(done*50)/toBeDone;
																updateProgressMonitor((int)(prog),getBestEquationText(bestQSARs));
															}
														}
														if (m_eval.isStopped())
															return;
													}
												}
											}
										}
									}
								}
							}
						}
						// Reports only when more than a second has passed since
						// m_previousProgressTime.
						if (System.currentTimeMillis()-1000>m_previousProgressTime) {
							long done=previouslyDone+ (((k2-1L)*(k2-2L)*(k2-3L))/6L ) + (((k3-1L)*(k3-2L))/2L) + n;
							long prog=50+(done*50)/toBeDone;
							updateProgressMonitor(done, toBeDone);
						}
						if (m_eval.isStopped())
							return;
						// Gives other worker threads a turn after each k3 row.
						Thread.yield();
					}
				}
			}
		}
	}

}
