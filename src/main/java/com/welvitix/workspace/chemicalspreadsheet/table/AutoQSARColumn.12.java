package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;
import java.util.ArrayList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoQSARColumn extends QSARColumn implements ProgressListener {

	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
	private long m_previousProgressTime = 0;
	private Object synchroLock = new Object();

	/**
	 * Worst error (1 - R<sup>2</sup>) among the retained best QSARs. A new
	 * regression is only kept when its error is lower than this value.
	 */
	Double worstLowestError = Double.MAX_VALUE;

	/**
	 * Extends the descriptor pair (k0, k1) with three further descriptors
	 * k2 &gt; k3 &gt; k4 and fits a five-descriptor regression for every combination
	 * whose descriptors are not too strongly correlated with one another.
	 *
	 * A regression whose error beats the current worst retained error is expanded
	 * into a full coefficient vector (zero for all other descriptors, intercept
	 * last) and stored in bestQSARs. Progress is reported while the search runs,
	 * and the search returns as soon as the evaluation is stopped.
	 */
	private void twoPlusTripleDescriptorQSAR(int k0, int k1, int k2Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn0, double[] descriptorColumn1,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor){

		// Holds five descriptor coefficients in the order of workingList, with the intercept at
		// index 5.
		double[] workingCoefficients = new double[6];
		// The matrix is reused for every combination. Rows and columns 0 and 1 are fixed for the
		// whole call, and each loop level rewrites its own row and column before going deeper.
		// Stale entries from an earlier iteration are therefore always overwritten before a
		// regression reads them.
		double[][]aMatrix=new double [5][5]; // dot products of the five descriptor columns
		double magnitudek0 = Cmu.aMagnitude(descriptorColumn0);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		double dotk0k1 = Cmu.aDot(descriptorColumn0, descriptorColumn1);

		// The pair is tested once. If either column has zero magnitude or the two correlate too
		// strongly, no combination is searched at all.
		if ((magnitudek0>0) && (magnitudek1>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn1)<ACCEPTABLE_CORRELATION_MAXIMUM)){
			aMatrix[0][0]=magnitudek0*magnitudek0;
			aMatrix[1][1]=magnitudek1*magnitudek1;
			aMatrix[0][1]=dotk0k1;
			aMatrix[1][0]=dotk0k1;
			// The bounds keep k2 > k3 > k4 ≥ 1, so each unordered triple is visited once and
			// descriptor index 0 is never chosen. For that reason k2 starts at 3 and k3 at 2.
			for(int k2 = 3; k2 < k2Limit; k2++) {
				// The added descriptors must differ from the fixed pair, but k0 and k1 may fall
				// anywhere in the index range, so they are skipped by value rather than by bounds.
				if ((columnEligible[k2]) && (k2 != k1) && (k2 != k0)){
					double[] descriptorColumn2 = (double[]) dependentDoubles.get(k2);
					double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
					double dotk0k2 = Cmu.aDot(descriptorColumn0, descriptorColumn2);
					if ((magnitudek0>0) && (magnitudek2>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM)){
						double dotk1k2 = Cmu.aDot(descriptorColumn1, descriptorColumn2);
						if ((magnitudek1>0) && (magnitudek2>0) && (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn2)<ACCEPTABLE_CORRELATION_MAXIMUM)){
							aMatrix[0][2]=dotk0k2;
							aMatrix[2][0]=dotk0k2;
							aMatrix[1][2]=dotk1k2;
							aMatrix[2][1]=dotk1k2;
							aMatrix[2][2]=magnitudek2*magnitudek2;
							for(int k3 = 2; k3 < k2; k3++) {
								if ((columnEligible[k3]) && (k3 != k1) && (k3 != k0)) {
									double[] descriptorColumn3 = (double[]) dependentDoubles.get(k3);
									double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
									double dotk0k3 = Cmu.aDot(descriptorColumn0, descriptorColumn3);
									if ((magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
										double dotk1k3 = Cmu.aDot(descriptorColumn1, descriptorColumn3);
										if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM){
											double dotk2k3 = Cmu.aDot(descriptorColumn2, descriptorColumn3);
											if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM){
												aMatrix[0][3]=dotk0k3;
												aMatrix[3][0]=dotk0k3;
												aMatrix[1][3]=dotk1k3;
												aMatrix[3][1]=dotk1k3;
												aMatrix[2][3]=dotk2k3;
												aMatrix[3][2]=dotk2k3;
												aMatrix[3][3]=magnitudek3*magnitudek3;
												for(int k4 = 1; k4 < k3; k4++) {
													if ((columnEligible[k4]) && (k4 != k1) && (k4 != k0)) {
														double[] descriptorColumn4 = (double[]) dependentDoubles.get(k4);
														double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
														double dotk0k4 = Cmu.aDot(descriptorColumn0, descriptorColumn4);
														if ((magnitudek4>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM)){
															double dotk1k4 = Cmu.aDot(descriptorColumn1, descriptorColumn4);
															if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																double dotk2k4 = Cmu.aDot(descriptorColumn2, descriptorColumn4);
																if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																	double dotk3k4 = Cmu.aDot(descriptorColumn3, descriptorColumn4);
																	if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
																		aMatrix[0][4]=dotk0k4;
																		aMatrix[4][0]=dotk0k4;
																		aMatrix[1][4]=dotk1k4;
																		aMatrix[4][1]=dotk1k4;
																		aMatrix[2][4]=dotk2k4;
																		aMatrix[4][2]=dotk2k4;
																		aMatrix[3][4]=dotk3k4;
																		aMatrix[4][3]=dotk3k4;
																		aMatrix[4][4]=magnitudek4*magnitudek4;
																		// Regress the data column on the five descriptor columns
																		ArrayList workingList = new ArrayList<Object>(6);
																		workingList.add(dataColumn);
																		workingList.add(descriptorColumn0);
																		workingList.add(descriptorColumn1);
																		workingList.add(descriptorColumn2);
																		workingList.add(descriptorColumn3);
																		workingList.add(descriptorColumn4);
																		RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,  workingCoefficients, iProcessor, aMatrix);
																		if (regressionQuality!= null){
																			// The error is 1 - R². Only a fit that beats the
																			// worst retained error is offered to bestQSARs. The
																			// field is read here without the lock.
																			if (((1-regressionQuality.rSquare)<worstLowestError)){
																				double[] coefficients = new double[n];
																				boolean regressionFailed=false;
																				// An exact zero in any descriptor coefficient is
																				// treated as a failed fit. The intercept is not
																				// checked. A failed fit is logged and discarded, but
																				// progress is still reported.
																				for (int i=0; i<5; i++){
																					if (workingCoefficients[i]==0){
																						regressionFailed=true;
																					}
																				}
																				if (!regressionFailed){
																					// Descriptor k maps to coefficients[k - 1], and
																					// every descriptor outside the five gets 0. The last
																					// slot, n - 1, holds the intercept, so n is the
																					// descriptor count plus one.
																					for(int j=0; j<n-1; j++) {
																						if (j==k0-1){
																							coefficients[j]=workingCoefficients[0];
																						} else{
																							if (j==k1-1){
																								coefficients[j]=workingCoefficients[1];
																							} else{
																								if (j==k2-1){
																									coefficients[j]=workingCoefficients[2];
																								} else{
																									if (j==k3-1){
																										coefficients[j]=workingCoefficients[3];
																									} else{
																										if (j==k4-1){
																											coefficients[j]=workingCoefficients[4];
																										} else{
																											coefficients[j]=0;
																										}
																									}
																								}
																							}
																						}
																					}
																					coefficients[n - 1] = workingCoefficients[5];
																					// setBestCoeffients returns the new worst retained
																					// error. It is published under synchroLock so that
																					// later comparisons use the raised bar.
																					double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																					synchronized (synchroLock) {
																						worstLowestError = theWorstLowestError;
																					}
																				}else{
																					m_log.error("regression failed.");
																				}
																				// Progress counts the triples already passed in the
																				// order k2 > k3 > k4. For example, k2 = 5, k3 = 4,
																				// k4 = 2 gives 4·3·2/6 + 3·2/2 + 2 = 4 + 3 + 2 = 9
																				// steps past previouslyDone. It is scaled into the
																				// 50 to 100 range because this search reports the
																				// second half of the run.
																				long done = previouslyDone + (k2 - 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2L) / 2L + k4;
																				long prog = 50 + ((done * 50) / toBeDone);
																				updateProgressMonitor((int) prog, getBestEquationText(bestQSARs));
																			}
																		}
																		// A stop is checked after every fitted combination,
																		// so cancelling takes effect within one regression.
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
								// This runs once per k3 value, after its k4 loop. The stop check
								// here only runs when more than a second has passed since
								// m_previousProgressTime, which is not updated in this method.
								if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
									long done = previouslyDone + (k2
											- 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2) / 2L + n;
									long prog = 50 + ((done * 50) / toBeDone);
									updateProgressMonitor(done, toBeDone);
									if (m_eval.isStopped()) {
										return;
									}
								}
								// Yields between k3 iterations so other threads get processor time
								// during the long nested search.
								Thread.yield();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Extends the descriptor triple (k0, k1, k2) with three further descriptors
	 * k3 &gt; k4 &gt; k5 and fits a six-descriptor regression for every combination
	 * whose descriptors are not too strongly correlated with one another.
	 *
	 * A regression whose error beats the current worst retained error is expanded
	 * into a full coefficient vector (zero for all other descriptors, intercept
	 * last) and stored in bestQSARs. Progress is reported while the search runs,
	 * and the search returns as soon as the evaluation is stopped.
	 */
	private void threePlusTripleDescriptorQSAR(int k0, int k1, int k2, int k3Limit, boolean[] columnEligible, double[] dataColumn, double[] descriptorColumn0, double[] descriptorColumn1, double[] descriptorColumn2,
			ArrayList dependentDoubles, int n, BestQSARs bestQSARs, long previouslyDone, long toBeDone, int iProcessor){

		// Holds six descriptor coefficients in the order of workingList, with the intercept at
		// index 6.
		double[] workingCoefficients = new double[7];
		// The matrix is reused for every combination. Each loop level rewrites its own row and
		// column before the next level runs.
		double[][]aMatrix=new double [6][6]; // dot products of the six descriptor columns
		double magnitudek0 = Cmu.aMagnitude(descriptorColumn0);
		double magnitudek1 = Cmu.aMagnitude(descriptorColumn1);
		double magnitudek2 = Cmu.aMagnitude(descriptorColumn2);
		double dotk0k1 = Cmu.aDot(descriptorColumn0, descriptorColumn1);

		// Only the k0/k1 pair is tested here. If it fails, nothing is searched.
		if ((magnitudek0>0) && (magnitudek1>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn1)<ACCEPTABLE_CORRELATION_MAXIMUM)){
			aMatrix[0][0]=magnitudek0*magnitudek0;
			aMatrix[1][1]=magnitudek1*magnitudek1;
			aMatrix[0][1]=dotk0k1;
			aMatrix[1][0]=dotk0k1;
			// The bounds keep k3 > k4 > k5 ≥ 2, so each unordered triple is visited once. For that
			// reason k3 starts at 4 and k4 at 3.
			for(int k3 = 4; k3 < k3Limit; k3++) {
				// The added descriptors must differ from the fixed triple, which may lie anywhere
				// in the index range, so they are excluded by value.
				if ((columnEligible[k3]) && (k3 != k1) && (k3 != k0) && (k3 != k2)){
					double[] descriptorColumn3 = (double[]) dependentDoubles.get(k3);
					double magnitudek3 = Cmu.aMagnitude(descriptorColumn3);
					double dotk0k3 = Cmu.aDot(descriptorColumn0, descriptorColumn3);
					if ((magnitudek0>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
						double dotk1k3 = Cmu.aDot(descriptorColumn1, descriptorColumn3);
						if ((magnitudek1>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
							double dotk2k3 = Cmu.aDot(descriptorColumn2, descriptorColumn3);
							if ((magnitudek2>0) && (magnitudek3>0) && (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn3)<ACCEPTABLE_CORRELATION_MAXIMUM)){
								aMatrix[0][3]=dotk0k3;
								aMatrix[3][0]=dotk0k3;
								aMatrix[1][3]=dotk1k3;
								aMatrix[3][1]=dotk1k3;
								aMatrix[2][3]=dotk2k3;
								aMatrix[3][2]=dotk2k3;
								aMatrix[3][3]=magnitudek3*magnitudek3;
								for(int k4 = 3; k4 < k3; k4++) {
									if ((columnEligible[k4]) && (k4 != k1) && (k4 != k0) &&(k4 != k2) ) {
										double[] descriptorColumn4 = (double[]) dependentDoubles.get(k4);
										double magnitudek4 = Cmu.aMagnitude(descriptorColumn4);
										double dotk0k4 = Cmu.aDot(descriptorColumn0, descriptorColumn4);
										if ((magnitudek4>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM)){
											double dotk1k4 = Cmu.aDot(descriptorColumn1, descriptorColumn4);
											if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
												double dotk2k4 = Cmu.aDot(descriptorColumn2, descriptorColumn4);
												if (Cmu.correlationCoefficient(descriptorColumn2, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
													double dotk3k4 = Cmu.aDot(descriptorColumn3, descriptorColumn4);
													if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn4)<ACCEPTABLE_CORRELATION_MAXIMUM){
														aMatrix[0][4]=dotk0k4;
														aMatrix[4][0]=dotk0k4;
														aMatrix[1][4]=dotk1k4;
														aMatrix[4][1]=dotk1k4;
														aMatrix[2][4]=dotk2k4;
														aMatrix[4][2]=dotk2k4;
														aMatrix[3][4]=dotk3k4;
														aMatrix[4][3]=dotk3k4;
														aMatrix[4][4]=magnitudek4*magnitudek4;
														for(int k5 = 2; k5 < k4; k5++) {
															if ((columnEligible[k5]) && (k5 != k2) && (k5 != k1) && (k5 != k0)) {
																double[] descriptorColumn5 = (double[]) dependentDoubles.get(k5);
																double magnitudek5 = Cmu.aMagnitude(descriptorColumn5);
																double dotk0k5 = Cmu.aDot(descriptorColumn0, descriptorColumn5);
																if ((magnitudek5>0) && (Cmu.correlationCoefficient(descriptorColumn0, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM)){
																	double dotk1k5 = Cmu.aDot(descriptorColumn1, descriptorColumn5);
																	if (Cmu.correlationCoefficient(descriptorColumn1, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																		double dotk2k5 = Cmu.aDot(descriptorColumn2, descriptorColumn5);
																		if (Cmu.correlationCoefficient(descriptorColumn2,descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																			double dotk3k5 = Cmu.aDot(descriptorColumn3, descriptorColumn5);
																			if (Cmu.correlationCoefficient(descriptorColumn3, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																				double dotk4k5 = Cmu.aDot(descriptorColumn4, descriptorColumn5);
																				if (Cmu.correlationCoefficient(descriptorColumn4, descriptorColumn5)<ACCEPTABLE_CORRELATION_MAXIMUM){
																					aMatrix[0][5]=dotk0k5;
																					aMatrix[5][0]=dotk0k5;
																					aMatrix[1][5]=dotk1k5;
																					aMatrix[5][1]=dotk1k5;
																					aMatrix[2][5]=dotk2k5;
																					aMatrix[5][2]=dotk2k5;
																					aMatrix[3][5]=dotk3k5;
																					aMatrix[5][3]=dotk3k5;
																					aMatrix[4][5]=dotk4k5;
																					aMatrix[5][4]=dotk4k5;
																					aMatrix[5][5]=magnitudek5*magnitudek5;

																					// Regress the data column on the six descriptor columns
																					ArrayList workingList = new ArrayList<Object>(7);
																					workingList.add(dataColumn);
																					workingList.add(descriptorColumn0);
																					workingList.add(descriptorColumn1);
																					workingList.add(descriptorColumn2);
																					workingList.add(descriptorColumn3);
																					workingList.add(descriptorColumn4);
																					workingList.add(descriptorColumn5);

																					RegressionQuality regressionQuality = calculateRegressionEquationUsingDoubles(workingList,  workingCoefficients, iProcessor, aMatrix);
																					if (regressionQuality!= null){
																						// The error is 1 - R². Only a fit beating the worst
																						// retained error is expanded and offered to
																						// bestQSARs.
																						if (((1-regressionQuality.rSquare)<worstLowestError)){
																							double[] coefficients = new double[n];
																							boolean regressionFailed=false;
																							// An exact zero in any of the six descriptor
																							// coefficients marks the fit as failed. The
																							// intercept is not checked.
																							for (int i=0; i<6; i++){
																								if (workingCoefficients[i]==0){
																									regressionFailed=true;
																								}
																							}
																							if (!regressionFailed){
																								// Descriptor k maps to coefficients[k - 1], and all
																								// others get 0. The intercept goes in the last slot,
																								// n - 1.
																								for(int j=0; j<n-1; j++) {
																									if (j==k0-1){
																										coefficients[j]=workingCoefficients[0];
																									} else{
																										if (j==k1-1){
																											coefficients[j]=workingCoefficients[1];
																										} else{
																											if (j==k2-1){
																												coefficients[j]=workingCoefficients[2];
																											} else{
																												if (j==k3-1){
																													coefficients[j]=workingCoefficients[3];
																												} else{
																													if (j==k4-1){
																														coefficients[j]=workingCoefficients[4];
																													} else{
																														if (j==k5-1){
																															coefficients[j]=workingCoefficients[5];
																														} else{
																															coefficients[j]=0;
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																								coefficients[n - 1] = workingCoefficients[6];
																								// Stores the worst retained error returned by
																								// bestQSARs under the lock, tightening the bar for
																								// later candidates.
																								double theWorstLowestError = bestQSARs.setBestCoeffients(coefficients, regressionQuality);
																								synchronized (synchroLock) {
																									worstLowestError = theWorstLowestError;
																								}
																							}else{
																								m_log.error("regression failed.");
																							}
																							// Progress uses the same triple-count formula as the
																							// five-descriptor search, applied to k2, k3 and k4,
																							// and is scaled into the 50 to 100 range.
																							long done = previouslyDone + (k2 - 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2L) / 2L + k4;
																							long prog = 50 + ((done * 50) / toBeDone);
																							updateProgressMonitor((int) prog, getBestEquationText(bestQSARs));
																						}
																					}
																					// A stop is checked after every fitted combination.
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
									// This runs once per k4 value, after its k5 loop. The stop
									// check here runs only when more than a second has passed
									// since m_previousProgressTime.
									if (System.currentTimeMillis() - 1000 > m_previousProgressTime) {
										long done = previouslyDone + (k2
												- 1L) * (k2 - 2L) * (k2 - 3L) / 6L + (k3 - 1L) * (k3 - 2) / 2L + n;
										long prog = 50 + ((done * 50) / toBeDone);
										updateProgressMonitor(done, toBeDone);
										if (m_eval.isStopped()) {
											return;
										}
									}
									// Yields between k4 iterations so other threads get processor
									// time.
									Thread.yield();
								}
							}
						}
					}
				}
			}
		}
	}
}
