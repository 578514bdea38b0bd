/*
 * Builds a pair correlation function g(r) and running integration number N(r) for one chosen atom
 * in one molecule type against one chosen atom in another or the same type, averaged over a range
 * of trajectory frames. calc walks the frames through the map, picks one position per molecule for
 * each end of the pair, and passes them to calcSub with the cell matrix and a volume. It then adds
 * each frame's histogram into out_pair and rin_rint, and divides the sums by the frame count at
 * the end. getResults wraps those arrays, so calc must run first; calc closes the map when it
 * ends, even on an exception.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PairFuncMol implements IAnalyzerXY {

	public static final double DEFAULT_DELTA_R = 0.05;

	private IMap map;
	private PairFuncMolSettings settings;
	/**
	 * Number of histogram bins, floor(rMax/deltaR), fixed at construction.
	 */
	private int sampleNum;
	
	/**
	 * Row 0 holds the single pair's N(r); it is assigned in calcImpl, so it is null before calc
	 * runs.
	 */
	private double[][] rin_rint;
	/**
	 * Row 0 holds the single pair's g(r), filled and averaged by calcImpl.
	 */
	private double[][] out_pair;
	
	public PairFuncMol(IMap map, PairFuncMolSettings settings) {
		this.map = map;
		this.settings = settings;
		sampleNum = settings.getSampleNumber();
	}

	@Override
	public List<AnalysisXYResult> getResults() {
		
		Map<String, double[]> pairResults = new LinkedHashMap<>();
		// MD atom IDs are 1-based, hence the -1; the label uses the first two characters of the
		// atom name with spaces trimmed.
		String atom0 = map.getChAtom()[settings.getMoleculeTypeID(0)][settings.getMDAtomID0() - 1].substring(0, 2).trim();
		String atom1 = map.getChAtom()[settings.getMoleculeTypeID(1)][settings.getMDAtomID1() - 1].substring(0, 2).trim();
		String mol0 = map.getChaMol()[settings.getMoleculeTypeID(0)];
		String mol1 = map.getChaMol()[settings.getMoleculeTypeID(1)]; 
		String label = String.format("%s (%s) - %s (%s)", atom0, mol0, atom1, mol1);
		pairResults.put(label, out_pair[0]);
		double[] xData = getX();
		AnalysisXYResult pcfResult = new AnalysisXYResult(pairResults, xData, "r[A]", "g(r)", CACheFileType.PCF.getSuffix(), "Pair Correlation Function");
		
		Map<String, double[]> rinResults = new LinkedHashMap<>();
		rinResults.put(label, rin_rint[0]);
		pcfResult.addDataset(rinResults, "N(r)");
		
		List<AnalysisXYResult> results = new ArrayList<>();
		results.add(pcfResult);
		
		return results;
	}
	
	/**
	 * Bin i starts at i*deltaR, e.g. deltaR 0.05 gives 0, 0.05, 0.10 and so on; these are the x
	 * values for both datasets.
	 */
	private double[] getX() {
		double[] x = new double[sampleNum];
		for (int i = 0; i < sampleNum; i++) {
			x[i] = i * settings.getDeltaR();
		}
		return x;
	}

	@Override
	public void calc(ProgressListener listener) throws IOException {
		try {
			calcImpl(listener);
		}
		finally {
			// The map is closed in finally, so it is released whether calcImpl finishes, is
			// cancelled or throws.
			map.close();
		}
	}

	private void calcImpl(ProgressListener listener) throws IOException {

		boolean continueCalc = true;

		int i, j, k, l;
		double[] tmp_pc = new double[sampleNum];
		double[] tmp_r0 = new double[sampleNum];
		double[] tmp_r1 = new double[sampleNum];
		long[] total_pnum = new long[map.getNPAtom()];
		int rin_npatom = map.getNKAtom() * map.getNKAtom();
		long[] total_rnum = new long[rin_npatom];
	
		// New zeroed arrays on each run, so the per-frame sums below start from zero.
		out_pair = new double[1][sampleNum];
		rin_rint = new double[1][sampleNum];

		ArrayList<Vertex3D> selection0;
		ArrayList<Vertex3D> selection1;
		Vertex3D[] vertex0;
		Vertex3D[] vertex1;
		
		int i_count = 0;

		// Frames run from start to end inclusive, and the step advances by stepInterval. For
		// example, start 0, end 10 and interval 3 sample 0, 3, 6, 9.
		int currentStep = settings.getStartStep();
		while (currentStep <= settings.getEndStep()) {

			// Without an initial configuration the frame numbers are one ahead of the map's indices.
			map.getFrame(map.isInitialConfigPresent() ? currentStep : currentStep - 1);

			selection0 = new ArrayList<>();
			selection1 = new ArrayList<>();
			// atomIndex walks the map's flat coordinate arrays in molecule-type, molecule, atom
			// order; it advances for every atom, selected or not, to stay aligned.
			int atomIndex = 0;
			for (i = 0; i < map.getKMol(); i++) {
				for (j = 0; j < map.getNumMol()[i]; j++) {
					for (k = 0; k < map.getNumAtm()[i]; k++, atomIndex++) {

						Vertex3D vertex = new Vertex3D();
						vertex.x = map.getX()[atomIndex];
						vertex.y = map.getY()[atomIndex];
						vertex.z = map.getZ()[atomIndex];

						if(settings.isPeriodic()) {
							// fold fractional coordinates into the range around the cell origin
							double wkx = vertex.x;
							double wky = vertex.y;
							double wkz = vertex.z;
							wkx = wkx - (int)wkx;
							wky = wky - (int)wky;
							wkz = wkz - (int)wkz;
							// Once the integer part is dropped the value lies in (-1,1);
							// subtracting the truncation of twice it brings it within half a cell
							// of zero, e.g. 1.7 becomes 0.7 and then -0.3, and -0.7 becomes 0.3.
							wkx = wkx - (int)(2*wkx);
							wky = wky - (int)(2*wky);
							wkz = wkz - (int)(2*wkz);
					
							vertex.x = wkx;
							vertex.y = wky;
							vertex.z = wkz;
						}

						// k+1 because MD atom IDs are 1-based; each molecule of the chosen type
						// adds exactly one vertex, so each selection has one entry per molecule of
						// that type.
						if(settings.getMoleculeTypeID(0)==i && settings.getMDAtomID0()==k+1){
							selection0.add(vertex);
						}
						if(settings.getMoleculeTypeID(1)==i && settings.getMDAtomID1()==k+1){
							selection1.add(vertex);
						}
					}
				}
			}

			vertex0 = selection0.toArray(new Vertex3D[selection0.size()]);
			vertex1 = selection1.toArray(new Vertex3D[selection1.size()]);

			// Local copy of the cell matrix, which calcSub uses to turn coordinate differences
			// into distance vectors.
			double[][] hmat = new double[3][3];
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					hmat[row][column] = map.getH()[row][column];
				}
			}

			double vol = 0;
			// The periodic volume is the determinant of the cell matrix expanded along its first
			// row; otherwise it is a sphere of radius rMax, e.g. rMax 3 gives 36π, about 113.1.
			if(settings.isPeriodic()) {
				vol = hmat[0][0] * hmat[1][1] * hmat[2][2] - hmat[0][0] * hmat[1][2]
						* hmat[2][1] + hmat[0][1] * hmat[1][2]
						* hmat[2][0] - hmat[0][1] * hmat[1][0]
						* hmat[2][2] + hmat[0][2] * hmat[1][0]
						* hmat[2][1] - hmat[0][2] * hmat[1][1]
						* hmat[2][0];
			}
			else {
				vol = 4.0/3.0 * Math.PI * settings.getRMax() * settings.getRMax() * settings.getRMax();
			}
			
			// Only one atom pair is analysed, so row 0 of the results and slot 0 of the counters
			// are used.
			i = 0;
			l = 0;

			// The molecule counts go in as sum0 and sum1, matching the lengths of vertex0 and
			// vertex1.
			total_pnum[i] = calcSub(sampleNum, vol,
					map.getNumMol()[settings.getMoleculeTypeID(0)], map.getNumMol()[settings.getMoleculeTypeID(1)], vertex0, vertex1, hmat, tmp_pc, tmp_r0, tmp_r1,total_pnum[i]);
		
			// calcSub overwrites tmp_pc and tmp_r0 each frame, so the values are summed here
			// before averaging.
			for (j = 0; j < sampleNum; j++) {
				out_pair[i][j] += tmp_pc[j];
				rin_rint[l][j] += tmp_r0[j];
			}

			total_rnum[l + 1] = total_pnum[i];
			total_rnum[l] = total_rnum[l + 1];

			i_count++;

			currentStep++;

			if (currentStep <= settings.getEndStep()) {
				int i_step2;
				for (i_step2 = 1; i_step2 < settings.getStepInterval() && currentStep <= settings.getEndStep(); i_step2++) {
					currentStep++;
				}
			}

			if (listener == null) {
				continue;
			}

			// Progress is the steps passed so far out of the whole inclusive range, e.g. start 0,
			// end 9, interval 3 reports 3 of 10 after the first frame; a false reply ends the
			// loop.
			continueCalc = listener.calcProgressed(currentStep - settings.getStartStep(), settings.getEndStep() - settings.getStartStep() + 1, null);
			if (!continueCalc) {
				break;
			}
		}

		// Only a completed run is averaged over frames; a cancelled run leaves the summed values
		// in place.
		if (continueCalc) {
			for (j = 0; j < sampleNum; j++) {
				out_pair[0][j] /= i_count;
			}

			for (j = 0; j < sampleNum; j++) {
				rin_rint[0][j] /= i_count;
			}
		}
	}

	/**
	 * Bins pair distances by deltaR and turns the counts into g(r) and cumulative counts. g(r) in
	 * bin i is volume/pairNum times the count over the shell volume 4π((i+1)deltaR)²deltaR, and
	 * bin 0 uses that shell with i+1 = 1. Returns sum0*sum1 pairs, or sum0(sum0-1)/2 when sum1 is
	 * zero.
	 */
	private long calcSub(int sampleNum, double volume, int sum0, int sum1,
			Vertex3D[] pos0, Vertex3D[] pos1, double[][] hmat, double[] pair,
			double[] rin0, double[] rin1, long totalNum) {

		int[] numberOfAtoms = new int[sampleNum];
		
		totalNum = (sum1 == 0) ? (long) sum0 * (sum0 - 1) / 2 : (long) sum0 * sum1;
		// Keeps the division below finite when there are no pairs, e.g. sum0 1 and sum1 0 give
		// totalNum 0 but pairNum 1.
		long pairNum = totalNum > 0 ? totalNum : 1;
		
		// With sum1 zero no distances are binned, and pair, rin0 and rin1 keep whatever they held.
		if (sum1 > 0) {
			for (int j = 0; j < sum0; j++) {
				for (int k = 0; k < sum1; k++) {

					double subx = pos0[j].x - pos1[k].x;
					double suby = pos0[j].y - pos1[k].y;
					double subz = pos0[j].z - pos1[k].z;
					
					if(settings.isPeriodic()) {
						// minimum image convention on fractional differences
						double wkx = subx;
						double wky = suby;
						double wkz = subz;
						wkx = wkx - (int)wkx;
						wky = wky - (int)wky;
						wkz = wkz - (int)wkz;
						wkx = wkx - (int)(2*wkx);
						wky = wky - (int)(2*wky);
						wkz = wkz - (int)(2*wkz);
					
						subx = wkx;
						suby = wky;
						subz = wkz;
					}

					// The distance vector is the cell matrix times the difference vector.
					double dx = hmat[0][0] * subx + hmat[0][1] * suby + hmat[0][2] * subz;
					double dy = hmat[1][0] * subx + hmat[1][1] * suby + hmat[1][2] * subz;
					double dz = hmat[2][0] * subx + hmat[2][1] * suby + hmat[2][2] * subz;

					double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

					// Truncation picks the bin, e.g. distance 0.123 with deltaR 0.05 gives bin 2;
					// distances at or beyond sampleNum*deltaR are dropped.
					int i = (int) (distance / settings.getDeltaR());
					
					if(i<sampleNum){
					numberOfAtoms[i]++;
					}
				}
			}

			double shellOfSphere = 4 * Math.PI * settings.getDeltaR() * settings.getDeltaR() * settings.getDeltaR();
			double multinomial = numberOfAtoms[0] / shellOfSphere;
			pair[0] = volume / pairNum * multinomial;
			rin0[0] = numberOfAtoms[0]/(double)sum0;
			rin1[0] =  numberOfAtoms[0]/(double)sum1;

			for (int i = 1; i < sampleNum; i++) {
				shellOfSphere = 4 * Math.PI * ((i+1) * settings.getDeltaR()) * ((i+1) * settings.getDeltaR()) * settings.getDeltaR();
				multinomial = numberOfAtoms[i] / shellOfSphere;
				pair[i] = volume / pairNum * multinomial;
				// Running sums: rin0 counts partners per type-0 molecule, rin1 per type-1
				// molecule.
				rin0[i] = rin0[i-1] + numberOfAtoms[i]/(double)sum0;
				rin1[i] = rin1[i-1] + numberOfAtoms[i]/(double)sum1;
			}
		}

		return totalNum;
	}
	
	@Override
	public String getDescription() {
		return "Pair Correlation Function & Running Integration Number";
	}

	@Override
	public void writeSettings(PrintWriter pw) {

	
		// Eight lines in this order; parseSettings reads the first six back and skips the last
		// two.
		pw.println(settings.getStartStep());
		pw.println(settings.getEndStep());
		pw.println(settings.getStepInterval());
		pw.println(String.format("%.6f", settings.getRMax()));
		pw.println(String.format("%.6f", settings.getDeltaR()));
		pw.println(settings.isPeriodic() ? "1" : "0");
		pw.println(map.getNPAtom() + map.getKMolB() * (map.getKMolB() + 1) / 2 + 1);
		pw.println(sampleNum);
	}

	/**
	 * Returns the base settings only, so molecule and atom selections are not restored; any
	 * periodic value above zero reads as true.
	 */
	public static PairFuncSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {

		int startStep = Integer.parseInt(br.readLine().trim());
		int endStep = Integer.parseInt(br.readLine().trim());
		int stepInterval = Integer.parseInt(br.readLine().trim());
		double rMax = Util.parseDouble(br.readLine().trim());
		double deltaR = Util.parseDouble(br.readLine().trim());
		boolean periodic = Integer.parseInt(br.readLine().trim()) > 0; 
		
		br.readLine();
		br.readLine();
		
		return new PairFuncSettings(startStep, endStep, stepInterval, periodic, rMax, deltaR);
		
	}
	
	/**
	 * Chooses the layout by file suffix: PCF holds g(r) and N(r), PAR only g(r), RIN only N(r);
	 * any other name returns null.
	 */
	public static AnalysisXYResult parseResult(BufferedReader br, String fileName) throws IOException, NumberFormatException{
		if (fileName.endsWith(CACheFileType.PCF.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", new String[]{"g(r)", "N(r)"}, CACheFileType.PCF.getSuffix(), "Pair Correlation Function");
		}
		else if (fileName.endsWith(CACheFileType.PAR.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", "g(r)", CACheFileType.PAR.getSuffix(), "Pair Correlation Function");
		}
		else if (fileName.endsWith(CACheFileType.RIN.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br, "r[A]", "N(r)", CACheFileType.RIN.getSuffix(), "Running Integration Number");
		}
		return null;
	}
	
	
}
