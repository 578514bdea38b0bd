/*
 * Computes pair correlation functions g(r) and running integration numbers N(r) from a trajectory
 * that IMap reads frame by frame. calc reads frames from the start step to the end step at a fixed
 * interval. For each atom analysis type, and for molecule centres of mass, it histograms
 * minimum-image distances through calcSub, then averages over the analysed frames and forms
 * pair-count-weighted totals. getResults labels the filled arrays and packs them into one
 * AnalysisXYResult, so calc has to run first; calc closes the map when it ends. Static helpers
 * write and read the settings block and parse saved result files by suffix.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.math.Vertex3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PairFunc implements IAnalyzerXY {

	/**
	 * Bin width of the distance histogram, in the unit of the r axis; this class itself never
	 * reads it.
	 */
	public final static double DEFAULT_DELTA_R = .05; // r[A] (< Rmax)

	private IMap map;

	private PairFuncSettings settings;

	private int sampleNum;

	/**
	 * Allocated once here and only added to by calcImpl as pair-count-weighted averages over
	 * atom-type pairs, so a second calc on the same instance would add onto the first run's
	 * totals.
	 */
	private double[] out_total;
	private double[] rin_total;

	/**
	 * One row per ordered atom-type pair, NKAtom*NKAtom rows: one row for a same-type pair and two
	 * (forward then reverse) for a mixed pair, in the order calcImpl fills them and getResults
	 * labels them.
	 */
	private double[][] rin_rint;
	/**
	 * Same layout as rin_rint for molecule kinds, KMol*KMol rows.
	 */
	private double[][] rin_Mrint;
	/**
	 * One row per unordered atom-type pair; out_Mpair has one row per unordered molecule-kind
	 * pair, KMol*(KMol+1)/2 rows. All four 2D arrays are created by calcImpl, so getResults before
	 * calc meets null rows.
	 */
	private double[][] out_pair;
	private double[][] out_Mpair;

	public PairFunc(IMap map, PairFuncSettings settings) {

		this.map = map;
		this.settings = settings;
		// sampleNum fixes the length of every histogram row; bin i counts distances from i*deltaR
		// up to (i+1)*deltaR.
		this.sampleNum = settings.getSampleNumber();
		this.out_total = new double[sampleNum];
		this.rin_total = new double[sampleNum];
	}

	/**
	 * @return list containing single AnalysisXYResult object. It includes 2
	 *         datasets: "g(r)" and "N(r)"
	 */
	@Override
	public List<AnalysisXYResult> getResults() {

		Map<String, double[]> pairResults = new LinkedHashMap<>(); // keep order of insertions
		char[][] lchpair = map.getLChPair();
		int[] idpair = map.getIDPair();

		for (int i = 0; i < lchpair.length; i++) {
			// Characters 0-1 of the char row name the first atom type and characters 4-5 the
			// second. idpair holds two 1-based molecule indices per pair, and zero means the label
			// gets no molecule qualifier. If two rows produce the same label, the later put
			// replaces the earlier one.
			String label = new String(lchpair[i]).substring(0, 2);
			if (idpair[i * 2] > 0) {
				label += "(" + map.getChaMol()[idpair[i * 2] - 1] + ")";
			}
			label += " - ";
			label += new String(lchpair[i]).substring(4, 6);
			if (idpair[i * 2 + 1] > 0) {
				label += "(" + map.getChaMol()[idpair[i * 2 + 1] - 1] + ")";
			}

			pairResults.put(label, out_pair[i]);
		}
		int[] numbon = map.getNumBon();
		// mPair advances for every molecule-kind pair, skipped ones included, so it stays on the
		// out_Mpair row that calcImpl used for that pair. Pairs where either kind has numbon zero
		// get no entry.
		int mPair = 0;
		for (int molA = 0; molA < map.getKMol(); molA++) {
			for (int molB = molA; molB < map.getKMol(); molB++, mPair++) {
				if (numbon[molA] != 0 && numbon[molB] != 0) {
					String pairLabel = map.getChaMol()[molA] + " - " + map.getChaMol()[molB];
					pairResults.put(pairLabel, out_Mpair[mPair]);
				}
			}
		}
		pairResults.put("total", out_total);

		Map<String, double[]> rinResults = new LinkedHashMap<>();
		int rinResultIndex = 0;
		// Walks the same pair order as calcImpl's rinIdx: one rin row when both sides carry the
		// same label, two (forward, then reverse) when they differ. The assert afterwards checks
		// that every row was consumed.
		for (int i = 0; i < lchpair.length; i++) {
			String label1 = new String(lchpair[i]).substring(0, 2);
			if (idpair[i * 2] > 0) {
				label1 += "(" + map.getChaMol()[idpair[i * 2] - 1] + ")";
			}

			String label2 = new String(lchpair[i]).substring(4, 6);
			if (idpair[i * 2 + 1] > 0) {
				label2 += "(" + map.getChaMol()[idpair[i * 2 + 1] - 1] + ")";
			}

			rinResults.put(label1 + " - " + label2, rin_rint[rinResultIndex++]);
			if (!label1.equals(label2)) {
				rinResults.put(label2 + " - " + label1, rin_rint[rinResultIndex++]);
			}
		}
		assert (rinResultIndex == rin_rint.length)
				: "Not all rin (atom) results used: " + rinResultIndex + " out of " + rin_rint.length;
		// rinMolIndex advances once per pair, and once more when the molecule names differ, even
		// when numbon excludes the pair, so the index keeps in step with rin_Mrint's rows.
		int rinMolIndex = 0; // counter for rin_Mrint (one or two entries per molecule pair)
		int pairCount = 0;   // counter for pair identification (corresponds to mPair)

		for (int molA = 0; molA < map.getKMol(); molA++) {
			for (int molB = molA; molB < map.getKMol(); molB++, pairCount++) {
				if (numbon[molA] != 0 && numbon[molB] != 0) {
					String pairLabel = map.getChaMol()[molA] + " - " + map.getChaMol()[molB];
					assert (!rinResults.containsKey(pairLabel)) : pairLabel + " already present";
					rinResults.put(pairLabel, rin_Mrint[rinMolIndex]);
				}
				// Increment for first direction
				rinMolIndex++;

				// If molecules are different, add reverse order
				if (!map.getChaMol()[molA].equals(map.getChaMol()[molB])) {
					if (numbon[molA] != 0 && numbon[molB] != 0) {
						String pairLabel = map.getChaMol()[molB] + " - " + map.getChaMol()[molA];
						assert (!rinResults.containsKey(pairLabel)) : pairLabel + " already present";
						rinResults.put(pairLabel, rin_Mrint[rinMolIndex]);
					}
					rinMolIndex++;  // Increment for second direction
				}
			}
		}

		assert (rinMolIndex == rin_Mrint.length): "Not all rin (molecules) results used: " + rinMolIndex + " out of " + rin_Mrint.length;

		rinResults.put("total", rin_total);


		//********Match pairResults with rinResults***********
		Map<String, double[]>  matchedPairResults = new LinkedHashMap<>();
		// The g(r) dataset takes rinResults' key set and order so both datasets share labels. A
		// reverse label such as "Cl - Na" has no g(r) row, because g(r) is stored once per
		// unordered pair, so it gets an all-NaN row of the same length.
		for (String rinLabel: rinResults.keySet() ){
			if (pairResults.containsKey(rinLabel)){
				matchedPairResults.put(rinLabel, pairResults.get(rinLabel));
			} else{
				double[] emptyData = new double[rinResults.get(rinLabel).length];
				Arrays.fill(emptyData, Double.NaN);
				matchedPairResults.put(rinLabel, emptyData );
			}

		}
		//**********************

		double[] xData = getX();
		// Both datasets share xData; g(r) is added first and N(r) second, the same order
		// parseResult expects for PCF files.
		AnalysisXYResult pcfResult = new AnalysisXYResult(matchedPairResults, xData, "r[A]", "g(r)",
				CACheFileType.PCF.getSuffix(), "Pair Correlation Function");
		pcfResult.addDataset(rinResults, "N(r)");

		List<AnalysisXYResult> results = new ArrayList<>();
		results.add(pcfResult);

		return results;
	}


	private double[] getX() {

		double[] x = new double[sampleNum];

		for (int i = 0; i < sampleNum; i++) {
			x[i] = i * settings.getDeltaR();
		}
		return x;
	}

	/**
	 * Meaningful only after a calc that ran to completion; i ranges over 0..sampleNum-1.
	 */
	public double getPairTotal(int i) {
		return out_total[i];
	}

	public double getRinTotal(int i) {
		return rin_total[i];
	}

	@Override
	public void calc(ProgressListener lst) throws IOException {

		try {
			// The finally block closes the map even when reading throws or the listener stops the
			// run, so the same map can't feed a later calc.
			calcImpl(lst);
		} finally {
			map.close();
		}
	}

	private void calcImpl(ProgressListener lst) throws IOException {

		boolean continueCalc = true;

		long TotalP = 0;
		long TotalR = 0;

		// temporary space for function subroutine
		long tmp_num;
		// calcSub overwrites these over their full length on every call, so they need no reset
		// between pairs or frames.
		double[] tmp_pc = new double[sampleNum];
		double[] tmp_r0 = new double[sampleNum];
		double[] tmp_r1 = new double[sampleNum];

		// temporary space for atom output
		long[] total_pnum;
		long[] total_rnum;

		// position vertex thru atom code numbers
		Vertex3D[][] vertex = new Vertex3D[map.getNKAtom()][];
		for (int i = 0; i < map.getNKAtom(); i++) {
			// vertex[t] holds the atoms whose analysis code is t+1; its size comes from NEAtom[t],
			// which must equal the number of such atoms in a frame.
			vertex[i] = new Vertex3D[map.getNEAtom()[i]];
			for (int j = 0; j < vertex[i].length; j++) {
				vertex[i][j] = new Vertex3D();
			}
		}

		total_pnum = new long[map.getNPAtom()];
		// n same-type rows plus two rows for each of the n(n-1)/2 mixed pairs gives n*n; for
		// example, n=3 gives 3+6=9.
		int rin_npatom = map.getNKAtom() * map.getNKAtom();
		total_rnum = new long[rin_npatom];

		out_pair = new double[map.getNPAtom()][sampleNum];
		rin_rint = new double[map.getNKAtom() * map.getNKAtom()][sampleNum];

		// temporary space for molecular output
		int out_npmol = map.getKMol() * (map.getKMol() + 1) / 2;
		out_Mpair = new double[out_npmol][sampleNum];;
		
		int rin_npmol = map.getKMol() * map.getKMol();
		rin_Mrint = new double[rin_npmol][sampleNum];;

		Vertex3D[][] Mvertex = new Vertex3D[map.getKMol()][];
		for (int i = 0; i < map.getKMol(); i++) {
			Mvertex[i] = new Vertex3D[map.getNumMol()[i]];
			for (int j = 0; j < Mvertex[i].length; j++) {
				Mvertex[i][j] = new Vertex3D();
			}
		}


		/////////////////////////////////////////////////////////////////

		// read header part and skip before NBgn'th frame
		for (int i = 1; i < settings.getStartStep(); i++) {
			map.readFrame();
		}

		/////////////////////////////////////////////////////////////////

		// get atomic coordinates and analyze its pair correlation function

		int currentStep = settings.getStartStep();
		int stepCount = 0;

		// read the coordinates of frame NBgn thru NEnd at a certain interval of steps

		while (currentStep <= settings.getEndStep()) {
			map.readFrame();

			// For each type, this makes a full pass over the atoms in file order (molecule kind,
			// molecule, atom), and atomIdx indexes the frame's flat coordinate arrays.
			for (int atomType = 0; atomType < map.getNKAtom(); atomType++) {
				int vertexIdx = 0;
				int atomIdx = 0;
				for (int i = 0; i < map.getKMol(); i++) {
					for (int j = 0; j < map.getNumMol()[i]; j++) {
						for (int k = 0; k < map.getNumAtm()[i]; k++, atomIdx++) {
							int kinatm = map.getKinAtmAnal()[i][k];
							if (kinatm == atomType + 1) {
								vertex[atomType][vertexIdx].x = map.getX()[atomIdx];
								vertex[atomType][vertexIdx].y = map.getY()[atomIdx];
								vertex[atomType][vertexIdx].z = map.getZ()[atomIdx];

								if (settings.isPeriodic()) {
									double wkx = vertex[atomType][vertexIdx].x;
									double wky = vertex[atomType][vertexIdx].y;
									double wkz = vertex[atomType][vertexIdx].z;

									// Wraps a fractional coordinate into [-0.5, 0.5]: 1.7 becomes
									// 0.7 and then 0.7-1 = -0.3; -0.8 stays -0.8 and then becomes
									// -0.8+1 = 0.2. Coordinates are treated as fractional because
									// hmat converts them to Cartesian later.
									wkx -= (int) (wkx);
									wky -= (int) (wky);
									wkz -= (int) (wkz);

									wkx -= (int) (2d * wkx);
									wky -= (int) (2d * wky);
									wkz -= (int) (2d * wkz);

									vertex[atomType][vertexIdx].x = wkx;
									vertex[atomType][vertexIdx].y = wky;
									vertex[atomType][vertexIdx].z = wkz;
								}
								vertexIdx++;
							}
						}
					}
				}
			}

			// get the inertial center of every molecule in a frame

			int atomIdx = 0;
			// The centre of mass is built from the unwrapped atom coordinates weighted by CMass,
			// then wrapped like the atoms; a molecule whose masses sum to zero gets a non-finite
			// centre.
			for (int i = 0; i < map.getKMol(); i++) {
				for (int j = 0; j < map.getNumMol()[i]; j++) {
					double total_cmass = 0d;
					double wk_x = 0d;
					double wk_y = 0d;
					double wk_z = 0d;
					for (int k = 0; k < map.getNumAtm()[i]; k++, atomIdx++) {
						wk_x += map.getCMass()[i][k] * map.getX()[atomIdx];
						wk_y += map.getCMass()[i][k] * map.getY()[atomIdx];
						wk_z += map.getCMass()[i][k] * map.getZ()[atomIdx];
						total_cmass += map.getCMass()[i][k];
					}
					wk_x /= total_cmass;
					wk_y /= total_cmass;
					wk_z /= total_cmass;

					Mvertex[i][j].x = wk_x;
					Mvertex[i][j].y = wk_y;
					Mvertex[i][j].z = wk_z;

					if (settings.isPeriodic()) {
						double wkx = Mvertex[i][j].x;
						double wky = Mvertex[i][j].y;
						double wkz = Mvertex[i][j].z;

						wkx -= (int) (wkx);
						wky -= (int) (wky);
						wkz -= (int) (wkz);

						wkx -= (int) (2d * wkx);
						wky -= (int) (2d * wky);
						wkz -= (int) (2d * wkz);

						Mvertex[i][j].x = wkx;
						Mvertex[i][j].y = wky;
						Mvertex[i][j].z = wkz;
					}
				}
			}

			double[][] hmat = new double[3][3];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					hmat[i][j] = map.getH()[i][j];
				}
			}

			double vol = 0;
			if (settings.isPeriodic()) {

				// Determinant of hmat by cofactor expansion along the first row, giving the cell
				// volume with its sign.
				vol =
						hmat[0][0] * hmat[1][1] * hmat[2][2] - hmat[0][0] * hmat[1][2] * hmat[2][1]
								+ hmat[0][1] * hmat[1][2] * hmat[2][0] - hmat[0][1] * hmat[1][0] * hmat[2][2]
								+ hmat[0][2] * hmat[1][0] * hmat[2][1] - hmat[0][2] * hmat[1][1] * hmat[2][0];
			} else {
				// non-periodic: vol = (4d/3d) Pi RMax^3

				vol = 4.1887902047863905 * settings.getRMax() * settings.getRMax() * settings.getRMax();
			}

			// pair correlation function per specified atom

			int atomPair = 0;

			// atomPair enumerates unordered pairs with atomType <= atomType2 in the order of
			// out_pair and total_pnum, while rinIdx advances by 1 or 2 per pair to follow
			// rin_rint's rows.
			int rinIdx = 0;
			for (int atomType = 0; atomType < map.getNKAtom(); atomType++) {
				for (int atomType2 = atomType; atomType2 < map.getNKAtom(); atomType2++, atomPair++) {
					if (atomType == atomType2) {
						total_pnum[atomPair] = calcSub(
								sampleNum, vol, map.getNEAtom()[atomType], 0,
								vertex[atomType], null, hmat,
								tmp_pc, tmp_r0, null, total_pnum[atomPair]);

						for (int i = 0; i < sampleNum; i++) {
							out_pair[atomPair][i] += tmp_pc[i];
							rin_rint[rinIdx][i] += tmp_r0[i];
						}

						// Since the atom type is same for both atoms in the pair (e.g. Na-Na), only one rin is present
						total_rnum[rinIdx] = total_pnum[atomPair];
						rinIdx++;
					} else {
						total_pnum[atomPair] = calcSub(
								sampleNum, vol, map.getNEAtom()[atomType], map.getNEAtom()[atomType2],
								vertex[atomType], vertex[atomType2], hmat,
								tmp_pc, tmp_r0, tmp_r1, total_pnum[atomPair]);

						for (int i = 0; i < sampleNum; i++) {
							out_pair[atomPair][i] += tmp_pc[i];
							rin_rint[rinIdx][i] += tmp_r0[i]; // atom coordination around atom with atom_type
							rin_rint[rinIdx + 1][i] += tmp_r1[i]; // atom coordination around atom with atom_type2
						}

						// Since type is different for atoms in pair (e.g. Na-Cl), both directions (Na-Cl and Cl-Na) get their own rin, weighted by the same pair count
						long pairTotal = total_pnum[atomPair];
						total_rnum[rinIdx + 1] = pairTotal; // pair count for the atom_type2 - atom_type direction
						total_rnum[rinIdx] = pairTotal; // pair count for the atom_type - atom_type2 direction
						rinIdx += 2;
					}
				}
			}

			// pair correlation function per molecule

			tmp_num = 0;
			// Molecule pair counts are discarded, which is why the molecular results get no
			// weighted total.
			int molPair = 0;
			int molRinIdx = 0;
			for (int molType = 0; molType < map.getKMol(); molType++) {
				for (int molType2 = molType; molType2 < map.getKMol(); molType2++, molPair++) {
					if (molType == molType2) {
						tmp_num = calcSub(
								sampleNum, vol, map.getNumMol()[molType], 0,
								Mvertex[molType], null, hmat,
								tmp_pc, tmp_r0, null, tmp_num);

						for (int i = 0; i < sampleNum; i++) {
							out_Mpair[molPair][i] += tmp_pc[i];
							rin_Mrint[molRinIdx][i] += tmp_r0[i]; // molecule coordination around molecule with molType
						}
						molRinIdx++;
					} else {
						tmp_num = calcSub(
								sampleNum, vol, map.getNumMol()[molType], map.getNumMol()[molType2],
								Mvertex[molType], Mvertex[molType2], hmat,
								tmp_pc, tmp_r0, tmp_r1, tmp_num);

						for (int i = 0; i < sampleNum; i++) {
							out_Mpair[molPair][i] += tmp_pc[i];
							rin_Mrint[molRinIdx][i] += tmp_r0[i]; // molecule coordination around molecule with molType
							rin_Mrint[molRinIdx + 1][i] += tmp_r1[i]; // molecule coordination around molecule with molType2
						}
						molRinIdx=molRinIdx + 2;
					}
				}
			}

			// Frames between analysed ones are still read because the map reads sequentially. For
			// example, start 1, end 10 and interval 3 analyse frames 1, 4, 7 and 10, and the inner
			// loop never reads past endStep.
			stepCount++;
			currentStep++;
			if (currentStep <= settings.getEndStep()) {
				for (int stepIdx = 1; stepIdx < settings.getStepInterval() && currentStep <= settings.getEndStep(); stepIdx++) {
					currentStep++;
					map.readFrame();
				}
			}

			if (lst != null) {
				// Progress is the number of steps consumed out of endStep-startStep+1. A false
				// reply breaks the loop, and then continueCalc skips the averaging, so the arrays
				// keep their raw sums.
				continueCalc = lst.calcProgressed(
						currentStep - settings.getStartStep(), settings.getEndStep() - settings.getStartStep() + 1, null);
				if (!continueCalc) {
					break;
				}
			}
		}


		if (continueCalc) {
			////////////////////////////////////////////////////////////////////
			// pair correlation function per specified pair : average over steps

			TotalP = 0;
			// Rows are divided by stepCount, then weighted by pair counts, which come from atom
			// counts only. For example, Na-Na with 3 pairs and g=1.0 plus Na-Cl with 9 pairs and
			// g=2.0 gives (3+18)/12 = 1.75. If no frame was analysed, stepCount is zero and the
			// results are NaN.
			for (int i = 0; i < map.getNPAtom(); i++) {
				for (int j = 0; j < sampleNum; j++) {
					out_pair[i][j] /= stepCount;
					out_total[j] += (double) (total_pnum[i]) * (out_pair[i][j]);
				}
				TotalP += total_pnum[i];
			}
			for (int i = 0; i < sampleNum; i++) {
				out_total[i] /= TotalP;
			}
			
			// running integration number per specified pair : average over steps

			TotalR = 0;
			// Both directions of a mixed pair carry the same pair count, so they weigh equally in
			// rin_total.
			for (int i = 0; i < rin_npatom; i++) {
				for (int j = 0; j < sampleNum; j++) {
					rin_rint[i][j] /= stepCount;
					rin_total[j] += (double) (total_rnum[i]) * (rin_rint[i][j]);
				}
				TotalR += total_rnum[i];
			}
			for (int i = 0; i < sampleNum; i++) {
				rin_total[i] /= TotalR;
			}

			////////////////////////////////////////////////////////
			// pair correlation function per molecular set

			for (int i = 0; i < out_npmol; i++) {
				for (int j = 0; j < sampleNum; j++) {

					out_Mpair[i][j] /= stepCount;
				}
			}
			for (int i = 0; i < rin_npmol; i++) {
				for (int j = 0; j < sampleNum; j++) {

					rin_Mrint[i][j] /= stepCount;
				}
			}
		}
	}


	//Calculate pair correlation function per specified pair
	private long calcSub(			// returns the number of pairs
										int sampleNum,		// number of Sampling numbers
										double volume,			// volume of the cell
										int sum0,				// number of atoms (molecules) "0"
										int sum1,				// number of atoms (molecules) "1", 0 for "0"-"0" pairs
										Vertex3D[] pos0,		// coordinates of atom "0"
										Vertex3D[] pos1,		// coordinates of atom "1"
										double[][] hmat,		// cell matrix h
										double[] pair,		// pair correlation function per specified pair
										double[] rin0,		// running integration number around atom "0"
										double[] rin1,		// running integration number around atom "1"
										long num)				// number of pairs
	{
		// 12.566370614359172 = 4.0 * Pi

		int[] numberOfAtoms = new int[sampleNum];
		double shellOfSphere;

		// The incoming num is ignored: mixed pairs give sum0*sum1 and same-type pairs give
		// sum0(sum0-1)/2, so 3 atoms give 3 pairs. calc floors the divisor at 1 so a single-atom
		// type doesn't divide by zero.
		if (pos1 != null) {
			num = (long) sum0 * sum1;
		} else {
			num = (long) sum0 * (sum0 - 1) / 2;
		}
		int i;
		long calc = (num > 0) ? num : 1;

		if (pos1 != null) {							// between different atoms or molecules
			//  ------------------------------------------------------------------------
			//  calculate every distance between atoms "0"-"1" pairs
			//  count atom pair number according to atomic distance is in delta_r range
			//  ------------------------------------------------------------------------
			for (int j = 0; j < sum0; j++) {
				for (int k = 0; k < sum1; k++) {
					double subx = pos0[j].x - pos1[k].x;
					double suby = pos0[j].y - pos1[k].y;
					double subz = pos0[j].z - pos1[k].z;

					// periodic condition seeking for minimum dist position
					if (settings.isPeriodic()) {			// periodic boundary condition
						double wkx = subx;
						double wky = suby;
						double wkz = subz;
						wkx -= (int) (wkx);
						wky -= (int) (wky);
						wkz -= (int) (wkz);
						wkx -= (int) (2d * wkx);
						wky -= (int) (2d * wky);
						wkz -= (int) (2d * wkz);
						subx = wkx;
						suby = wky;
						subz = wkz;
					}
					// Row i of hmat times the fractional difference gives Cartesian component i;
					// this conversion applies whether or not the system is periodic.
					double dx = hmat[0][0] * subx + hmat[0][1] * suby + hmat[0][2] * subz;
					double dy = hmat[1][0] * subx + hmat[1][1] * suby + hmat[1][2] * subz;
					double dz = hmat[2][0] * subx + hmat[2][1] * suby + hmat[2][2] * subz;
					double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					// The bin index is floor(distance/deltaR), so 0.12 with deltaR 0.05 lands in
					// bin 2. Distances of sampleNum*deltaR or more are dropped and count toward
					// neither g(r) nor N(r).
					i = (int) (distance / settings.getDeltaR());
					if (i < sampleNum) {
						numberOfAtoms[i] += 1;
					}
				}
			}

			// calculation of pair correlation function per specified pair
			if (true) {
				// Bin 0 uses 4π·deltaR³ and bin i uses 4π((i+1)deltaR)²·deltaR; with deltaR 0.05,
				// bin 1 gives about 0.0062832. g equals volume/pairs times count/shell.
				shellOfSphere = 12.566370614359172 * settings.getDeltaR() * settings.getDeltaR() * settings.getDeltaR();
				double multinomial = (double) (numberOfAtoms[0]) / shellOfSphere;
				pair[0] = volume / (double) (calc) * multinomial;
				// rin0[i] is the cumulative average number of "1" particles within (i+1)*deltaR of
				// a "0" particle, and rin1 is the reverse; a zero sum0 or sum1 gives non-finite
				// values.
				rin0[0] = (double) (numberOfAtoms[0]) / (double) (sum0);
				rin1[0] = (double) (numberOfAtoms[0]) / (double) (sum1);
				for (i = 1; i < sampleNum; i++) {
					shellOfSphere =
							12.566370614359172 * ((i + 1) * settings.getDeltaR()) * ((i + 1) * settings.getDeltaR()) * settings
									.getDeltaR();
					multinomial = (double) (numberOfAtoms[i]) / shellOfSphere;
					pair[i] = volume / (double) (calc) * multinomial;
					rin0[i] = rin0[i - 1] + (double) (numberOfAtoms[i]) / (double) (sum0);
					rin1[i] = rin1[i - 1] + (double) (numberOfAtoms[i]) / (double) (sum1);
				}
			}
		} else {								// completely same atoms or molecules
			//  ------------------------------------------------------------------------
			//  calculate all distance between "0"-"0" pairs
			//  count pair number according to atomic distance is in delta_r range
			//  ------------------------------------------------------------------------
			for (int j = 0; j < sum0; j++) {
				// k starts at j+1, so each unordered pair is counted once and no particle is
				// paired with itself.
				for (int k = j + 1; k < sum0; k++) {
					double subx = pos0[j].x - pos0[k].x;
					double suby = pos0[j].y - pos0[k].y;
					double subz = pos0[j].z - pos0[k].z;

					// periodic condition seeking for minimum dist position
					if (settings.isPeriodic()) {			// periodic boundary condition
						double wkx = subx;
						double wky = suby;
						double wkz = subz;
						wkx -= (int) (wkx);
						wky -= (int) (wky);
						wkz -= (int) (wkz);
						wkx -= (int) (2d * wkx);
						wky -= (int) (2d * wky);
						wkz -= (int) (2d * wkz);
						subx = wkx;
						suby = wky;
						subz = wkz;
					}
					double dx = hmat[0][0] * subx + hmat[0][1] * suby + hmat[0][2] * subz;
					double dy = hmat[1][0] * subx + hmat[1][1] * suby + hmat[1][2] * subz;
					double dz = hmat[2][0] * subx + hmat[2][1] * suby + hmat[2][2] * subz;

					double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					i = (int) (distance / settings.getDeltaR());
					if (i < sampleNum) {
						numberOfAtoms[i] += 1;
					}
				}
			}

			// calculation of pair correlation function per specified pair
			if (true) {
				// calculation of total volume of spherical shell with bulk density
				shellOfSphere = 12.566370614359172 * settings.getDeltaR() * settings.getDeltaR() * settings.getDeltaR();
				double multinomial = (double) (numberOfAtoms[0]) / shellOfSphere;

				pair[0] = volume / (double) (calc) * multinomial;
				// The factor 2 is needed because each pair is counted once but is a neighbour of
				// both members: 3 atoms with all 3 pairs in bin 0 give 2.0 neighbours each.
				rin0[0] = 2.0 * (double) (numberOfAtoms[0]) / (double) (sum0);
				for (i = 1; i < sampleNum; i++) {
					shellOfSphere =
							12.566370614359172 * ((i + 1) * settings.getDeltaR()) * ((i + 1) * settings.getDeltaR()) * settings
									.getDeltaR();
					multinomial = (double) (numberOfAtoms[i]) / shellOfSphere;
					pair[i] = volume / (double) (calc) * multinomial;
					rin0[i] = rin0[i - 1] + 2.0 * (double) (numberOfAtoms[i]) / (double) (sum0);
				}
			}
		}
		return num;
	}

	@Override
	public String getDescription() {
		return "Pair Correlation Function & Running Integration Number";
	}

	@Override
	public void writeSettings(PrintWriter pw) {
		// Eight lines, in the order parseSettings reads them back.
		pw.println(settings.getStartStep());
		pw.println(settings.getEndStep());
		pw.println(settings.getStepInterval());
		pw.println(String.format("%.6f", settings.getRMax())); 	// Rmax
		pw.println(String.format("%.6f", settings.getDeltaR()));	// deltaR
		pw.println(settings.isPeriodic() ? "1" : "0");		// PBC
		// Atom-type pairs plus unordered KMolB pairs plus one for the total; for example, NPAtom 3
		// and KMolB 2 give 3+3+1=7.
		pw.println(map.getNPAtom()
				+ (map.getKMolB() * (map.getKMolB() + 1) / 2) + 1);
		pw.println(sampleNum);
	}

	public static PairFuncSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {
		// Reads the lines in writeSettings' order; the last two are read and discarded, so neither
		// value is passed to PairFuncSettings here.
		int startStep = Integer.parseInt(br.readLine().trim());
		int endStep = Integer.parseInt(br.readLine().trim());
		int stepInterval = Integer.parseInt(br.readLine().trim());
		double rMax = Util.parseDouble(br.readLine().trim());
		double deltaR = Util.parseDouble(br.readLine().trim());
		// Any positive integer means periodic boundaries.
		boolean periodic = (Integer.parseInt(br.readLine().trim()) > 0);
		br.readLine(); // number of pair functions
		br.readLine(); // sample number

		return new PairFuncSettings(startStep, endStep, stepInterval, periodic, rMax, deltaR);
	}

	public static AnalysisXYResult parseResult(BufferedReader br, String fileName) throws IOException, NumberFormatException {	
		// The file suffix picks the datasets: PCF holds g(r) and N(r), PAR only g(r), RIN only
		// N(r); any other name returns null.
		if (fileName.endsWith(CACheFileType.PCF.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", new String[]{"g(r)", "N(r)"}, CACheFileType.PCF.getSuffix(), "Pair Correlation Function");
		} else if (fileName.endsWith(CACheFileType.PAR.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", "g(r)", CACheFileType.PAR.getSuffix(), "Pair Correlation Function");
		} else if (fileName.endsWith(CACheFileType.RIN.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", "N(r)", CACheFileType.RIN.getSuffix(), "Running Integration Number");	
		} else {
			return null;
		}
	}

}
