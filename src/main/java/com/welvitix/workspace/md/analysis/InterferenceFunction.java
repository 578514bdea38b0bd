/*
 * Computes an X-ray or neutron interference function from a trajectory read through an IMap, and
 * exposes it as XY curves. calc runs calcPre and then calcMain, and closes the map even if either
 * one throws. calcPre reads the sampled frames, bins interatomic distances per atom-kind pair with
 * calcSub, and averages the histograms into out_pair. calcMain rewinds the map, averages the
 * volume, builds per-pair weights, and turns each out_pair row into one curve through PairSI, plus
 * a summed total. getResults then splits the flat x/y arrays into labelled series, and
 * writeSettings/parseSettings store the settings as a fixed-order line file.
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

public class InterferenceFunction	implements IAnalyzerXY{
	
	public static final double DEFAULT_DELTA_R = 0.05;
	public static final double DEFAULT_S_MAX = 17.0;
	public static final double DEFAULT_DELTA_S = 0.1;
	public static final double DEFAULT_LAMBDA = 1.5418;
	public static final int DEFAULT_POINTS_NUMBER = 100;
	
	private IMap map;
	private InterferenceFunctionSettings settings;
	
	/**
	 * Holds the frame count during calcPre and is then reused by calcMain as the total number of
	 * output points; progress() is always given the value for the current phase.
	 */
	private int m_maxStep;
	/**
	 * Pair-weighted average histogram over all kinds, filled at the end of calcPre only when the
	 * run was not cancelled.
	 */
	private double[] out_total;
	/**
	 * One averaged distance histogram per kind pair, in (0,0),(0,1),…,(1,1),… order; calcMain
	 * reads row i as the input for curve i.
	 */
	private double[][] out_pair;
	
	/**
	 * Flat output arrays of (numElement+1)*IMAX points: one IMAX-long block per pair, followed by
	 * a block for the total.
	 */
	private double[] x;
	private double[] y;
	
	/**
	 * Sum over all pairs of the weighted curve values, one entry per grid point; reported as the
	 * "total" series.
	 */
	double[] totalPsi;
	
	/**
	 * Number of grid points per curve, set in calcMain; getX and getResults need calcMain to have
	 * run first.
	 */
	private int IMAX;

	public InterferenceFunction(IMap map, InterferenceFunctionSettings settings) {
		this.map = map;
		this.settings = settings;
		
	}
	
	/**
	 * Returns only the first IMAX x values, because every block in x uses the same grid.
	 */
	public double[] getX(){
		double[] xResult = new double[IMAX];
		for (int i=0; i < IMAX; i++){
			xResult[i]=x[i];
		}
		return xResult;
	}
	
	/**
	 * Returns the whole flat array, with all per-pair blocks and the total block.
	 */
	public double[] getY(){
		return y;
	}
	
	/**
	 * Histograms distances into sampleNum bins of width deltaR and writes the normalised values
	 * into pairm. If sum1 is 0 it counts each unordered pair within pos0 once; otherwise it counts
	 * every pos0×pos1 pair. Distances at or beyond sampleNum*deltaR are dropped. Returns the raw
	 * pair count, which calcPre uses later as the weight of this pair.
	 */
	private long calcSub(double deltaR, int sampleNum, double volume, int sum0, int sum1, Vertex3D[] pos0, Vertex3D[] pos1, double[][] hmat, boolean periodic, double[] pairm){
		int[] numberOfAtoms = new int[sampleNum];
		
		// Same-kind example: 4 atoms give 4*3/2 = 6 pairs; cross-kind with 4 and 3 atoms gives 12
		// pairs. The long cast keeps large atom counts from overflowing int.
		long totalNum = sum1 == 0? ((long)sum0 *(sum0-1))/2 : ((long)sum0 * sum1);
		// Clamps to 1 so the normalisation never divides by zero when a kind has fewer than two
		// atoms.
		long pairNum = totalNum > 0? totalNum : 1;
		
		if (sum1 > 0) {
			for (int j = 0; j < sum0; j++) {
				  for (int k = 0; k < sum1; k++) {
					  double subx = pos0[j].x - pos1[k].x;
					  double suby = pos0[j].y - pos1[k].y;
					  double subz = pos0[j].z - pos1[k].z;
					  
					  // Minimum image in fractional coordinates
					  if (periodic) {
						  double wkx = subx;
						  double wky = suby;
						  double wkz = subz;
						  
						  // Truncation leaves the fractional difference in (-1,1), and subtracting
						  // (int)(2w) then folds it into [-0.5,0.5]. Example: 0.8 becomes 0.8-1 =
						  // -0.2, and -0.7 becomes -0.7+1 = 0.3.
						  wkx = wkx - (int)(wkx);
						  wky = wky - (int)(wky);
						  wkz = wkz - (int)(wkz);
						  
						  wkx = wkx - (int)(2 * wkx);
						  wky = wky - (int)(2 * wky);
						  wkz = wkz - (int)(2 * wkz);
						  subx = wkx;
						  suby = wky;
						  subz = wkz;
						  }
					  // Converts the fractional difference to a Cartesian vector through the cell
					  // matrix, with hmat columns acting as the cell vectors.
					  double dx = hmat[0][0] * subx + hmat[0][1] * suby + hmat[0][2] * subz;
					  double dy = hmat[1][0] * subx + hmat[1][1] * suby + hmat[1][2] * subz;
					  double dz = hmat[2][0] * subx + hmat[2][1] * suby + hmat[2][2] * subz;
					  
					  double Distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					  // Bin index by truncation: a distance of 0.23 with deltaR 0.05 gives 4.6, so
					  // bin 4.
					  int i = (int)(Distance / deltaR);
					  
					  if (i < sampleNum) {
						  numberOfAtoms[i]++;
					  }
				  }
			}
			
			// Bin 0 uses a shell volume of 4π·deltaR³. Each later bin i uses
			// 4π((i+1)·deltaR)²·deltaR, a thin shell at its outer radius.
			double Shell_of_Sphere = 4 * Math.PI * deltaR * deltaR * deltaR;
			double Multinomial = numberOfAtoms[0] / Shell_of_Sphere;
			// Scales the counts by volume per pair, so a uniform distribution gives values near 1.
			pairm[0] = volume / pairNum * Multinomial;
			
			for (int i = 1; i < sampleNum; i++) {
			     Shell_of_Sphere = 4 * Math.PI * ((i+1)* deltaR) * ((i+1) * deltaR) * deltaR;
			     Multinomial = numberOfAtoms[i] / Shell_of_Sphere;
			     pairm[i] = volume / pairNum * Multinomial;
			}
			} else {
				for (int j = 0; j < sum0; j++) {
				    for (int k = j + 1; k < sum0; k++) {
				    	double subx = pos0[j].x - pos0[k].x;
						double suby = pos0[j].y - pos0[k].y;
						double subz = pos0[j].z - pos0[k].z;
						if (periodic) {
							double wkx = subx;
							double wky = suby;
							double wkz = subz;
							
							wkx = wkx - (int)(wkx);
							wky = wky - (int)(wky);
							wkz = wkz - (int)(wkz);
							
							wkx = wkx - (int)(2 * wkx);
							wky = wky - (int)(2 * wky);
							wkz = wkz - (int)(2 * wkz);
							subx = wkx;
							suby = wky;
							subz = wkz;
						}
						double dx = hmat[0][0] * subx + hmat[0][1] * suby + hmat[0][2] * subz;
						double dy = hmat[1][0] * subx + hmat[1][1] * suby + hmat[1][2] * subz;
						double dz = hmat[2][0] * subx + hmat[2][1] * suby + hmat[2][2] * subz; 
						
						double Distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
						int i = (int)(Distance / deltaR);
						if (i < sampleNum) {
							numberOfAtoms[i]++;
						}
				    }
				}
				
				double Shell_of_Sphere = 4 * Math.PI * deltaR * deltaR * deltaR;
				double Multinomial = numberOfAtoms[0] / Shell_of_Sphere;
				pairm[0] = volume / pairNum * Multinomial;
				
				for (int i = 1; i < sampleNum; i++) {
					 Shell_of_Sphere = 4 * Math.PI * ((i+1) * deltaR) * ((i+1) * deltaR) * deltaR;
                     Multinomial = numberOfAtoms[i] / Shell_of_Sphere;
                     pairm[i] = volume / pairNum * Multinomial;
				}
			}
		return totalNum;
	}

	/**
	 * Steps through frames start..end at the given interval and fills out_pair with frame-averaged
	 * histograms. It also fills out_total as the average weighted by pair count. The map must be
	 * positioned before frame 1; returns early without averaging if the listener cancels.
	 */
	public void calcPre(ProgressListener listener) throws IOException{
		
		double[][] hmat = new double[3][3];
		boolean continueCalc = true;

		m_maxStep = settings.getEnd() - settings.getStart() + 1;
		
		
		double[] tmp_pc = new double[settings.getSampleNum()];
		
		// One coordinate buffer per analysis kind, sized from getNEAtom and reused for every
		// frame.
		Vertex3D[][] vertex = new Vertex3D[map.getNKAtom()][];
		for (int i=0; i<map.getNKAtom(); i++){
			vertex[i] = new Vertex3D[map.getNEAtom()[i]];
			for (int j=0; j<vertex[i].length; j++){
				vertex[i][j] = new Vertex3D();
			}
		}

		// Pair count per kind pair, overwritten on every frame, so the final weights come from the
		// last frame processed.
		long[] total_pnum = new long[map.getNPAtom()];
		out_pair = new double[map.getNPAtom()][settings.getSampleNum()];

		out_total = new double[settings.getSampleNum()];

		//Averaged over frames
		for (int i=1; i < settings.getStart(); i++){
			map.readFrame();
		}

		int currentStep = 0;
		int stepCount = 0;
		// currentStep counts every frame read, including skipped ones. Example: start 1, end 10,
		// interval 3 gives m_maxStep 10 and analyses frames 1, 4, 7 and 10, so stepCount is 4.
		frameLoop: while (currentStep < m_maxStep){
			if (currentStep > 0) {
				for (int i=1; i < settings.getInterval(); i++){
					currentStep += 1;

					// Stops before reading past the end frame while skipping.
					if (currentStep+1 > m_maxStep){
						break frameLoop;
					}
					
					map.readFrame();
				}
			}

			map.readFrame();
			//Setting of coordinate
			for (int kindA=0; kindA < map.getNKAtom(); kindA++){
				int atomNo = 0;
				int atomSerial = 0;
				for (int i=0; i < map.getKMol(); i++) {
					for (int j=0; j < map.getNumMol()[i]; j++){

						int k=0;
						while (k < map.getNumAtm()[i]){

							int kinatm = map.getKinAtmAnal()[i][k];

							if(kinatm==kindA+1){
								vertex[kindA][atomNo].x=map.getX()[atomSerial];
								vertex[kindA][atomNo].y=map.getY()[atomSerial];
								vertex[kindA][atomNo].z=map.getZ()[atomSerial];
								// Wraps stored coordinates into [-0.5,0.5] with the same folding
								// that calcSub uses on differences.
								if (settings.isPeriodic()){
									double wkx = vertex[kindA][atomNo].x;
									double wky = vertex[kindA][atomNo].y;
									double wkz = vertex[kindA][atomNo].z;

									wkx=wkx-(int)(wkx);
									wky=wky-(int)(wky);
									wkz=wkz-(int)(wkz);

									wkx=wkx-(int)(2*wkx);
									wky=wky-(int)(2*wky);
									wkz=wkz-(int)(2*wkz);

									vertex[kindA][atomNo].x=wkx;
									vertex[kindA][atomNo].y=wky;
									vertex[kindA][atomNo].z=wkz;
								}
								atomNo++;
							}
							k++;
							atomSerial++;
						}
					}
				}
			}

			//calslation
			for (int i=0; i < 3; i++){
				for(int j=0; j < 3; j++){
					hmat[i][j]= map.getH()[i][j];
				}
			}

			double vol =0;
			// Periodic volume is the determinant of the cell matrix; otherwise it is the fixed
			// constant times rMax cubed.
			if (settings.isPeriodic()){
				vol =   hmat[0][0] * hmat[1][1] *hmat[2][2] - hmat[0][0] * hmat[1][2] * hmat[2][1]
						+ hmat[0][1] * hmat[1][2] * hmat[2][0] - hmat[0][1] * hmat[1][0] * hmat[2][2]
								+ hmat[0][2] * hmat[1][0] * hmat[2][1] - hmat[0][2] * hmat[1][1] * hmat[2][0];
			} else {
				vol = 4.1887902047863905 * settings.getRMax() *settings.getRMax()*settings.getRMax();
			}
			
			// Pair index i advances in the same kindA ≤ kindB order that calcMain and getResults
			// rely on.
			int i=0;
			for (int kindA=0; kindA < map.getNKAtom(); kindA++){
				for (int kindB=kindA; kindB < map.getNKAtom(); kindB++){
					if (kindA==kindB) {
						total_pnum[i] = calcSub(settings.getDeltaR(), settings.getSampleNum(), vol, map.getNEAtom()[kindA], 0,
								vertex[kindA], null, hmat, settings.isPeriodic(), tmp_pc);
						for (int j=0; j < settings.getSampleNum(); j++){
							out_pair[i][j] += tmp_pc[j];
						}
					} else {
						total_pnum[i] = calcSub(settings.getDeltaR(), settings.getSampleNum(), vol, map.getNEAtom()[kindA], map.getNEAtom()[kindB],
								vertex[kindA], vertex[kindB], hmat, settings.isPeriodic(), tmp_pc);
						for (int j=0; j < settings.getSampleNum(); j++){
							out_pair[i][j] += tmp_pc[j];
						}
					}
					i++;
				}
			}
			
			stepCount++;
			
			currentStep += 1;
			continueCalc = progress(false, currentStep, m_maxStep, listener);
			
			// A false return from the listener cancels the run and skips the averaging below.
			if (!continueCalc) {
				break;
			}
		}

		//Average
		if (continueCalc) {
		long TotalP = 0;
		for (int i=0; i < map.getNPAtom(); i++) {
			for (int j=0; j < settings.getSampleNum(); j++) {
				// Divides the summed histograms by the number of frames analysed, then accumulates
				// each pair weighted by its pair count. Dividing by TotalP afterwards makes
				// out_total a pair-weighted mean.
				out_pair[i][j] /= stepCount;
				out_total[j] += total_pnum[i] * out_pair[i][j];
			}
		TotalP += total_pnum[i];
		}
		for (int i=0; i < settings.getSampleNum(); i++) {
			out_total[i] /= TotalP;
		}
		}

	}
	
	/**
	 * Builds the s grid and the per-pair weights, then fills x, y and totalPsi with one curve per
	 * pair, followed by the total. Depends on out_pair from calcPre, and rewinds the map with
	 * reset because calcPre has consumed the frames.
	 */
	public void calcMain(ProgressListener listener) throws IOException{
		double dsp = 0;
		int iMax = 0;
		double lambda = 0;

		// With Xcoord 0, the grid is s in steps of deltaS (sMax 10 and deltaS 0.5 give 20 points).
		// Otherwise sMax is read as the wavelength and deltaS as the point count (at least 2). The
		// step 4π/(λ(n-1)) puts the last point exactly where sinθ reaches 1.
		if (settings.getXcoord() == 0) {
			dsp = settings.getDeltaS();
			iMax = (int)(settings.getSMax() / dsp);
		} else {
			 lambda = settings.getSMax();
			iMax = (int)settings.getDeltaS();
			  if(iMax<2) {
			     iMax=2;
			  }
			  dsp = 4 * Math.PI / (lambda * (iMax-1));
		}
		IMAX = iMax;

		totalPsi = new double[iMax];

		
		//总体积

		map.reset();

		double vol =0;

		for (int i=1; i < settings.getStart(); i++){
			map.readFrame();
		}

		// Volume comes from one frame when start equals end; otherwise it is averaged over the
		// same sampled frames as calcPre.
		if (settings.getStart()==settings.getEnd()){
			map.readFrame();
			vol = map.getVol();
		} else {
			int j=0;
			for (int i=settings.getStart(); i <= settings.getEnd(); i+=settings.getInterval()){
				if (i > settings.getStart()) {
					for (int k=1; k < settings.getInterval(); k++){
						map.readFrame();
					}
				}
				map.readFrame();
				vol+= map.getVol();
				j++;
			}
			vol/=j;
		}
		int N = map.getNAtom();
		
		int totalKindat = 0;
		for (int i=0; i<map.getKMol();i++) {
			totalKindat+=map.getKindAt()[i];
		}
		
		// Per species index (1-based from getKinAtm): sosei sums molecule counts, chatmt holds the
		// first two name characters padded with two spaces, and kmolidt records the molecule type.
		int[] sosei = new int[totalKindat];
		String[]chatmt = new String[totalKindat];
		int[] kmolidt = new int[totalKindat];
		
		for (int i=0; i<map.getKMol();i++) {
			for(int j=0; j<map.getNumAtm()[i]; j++) {
				int kinIndex = map.getKinAtm()[i][j]-1;
				sosei[kinIndex] += map.getNumMol()[i];
				String value = map.getChAtom()[i][j].substring(0, 2);
				chatmt[kinIndex]=value.concat("  ");
				kmolidt[kinIndex]=i;
			}
		}
		
		int[] numt = new int[totalKindat];
		
		int numtIndex = 0;
		for (int i=0; i<map.getKMol();i++) {
			for(int j=0; j<map.getKindAt()[i]; j++) {
				numt[numtIndex] = sosei[numtIndex];
				numtIndex++;
			}
		}
				
		int kNum = 1;
			
		String[] chatm = new String[1];
		int[] kmolid = new int[1];
		int[] num = new int[1];
		boolean samef = true;
		
		// Merges species that share both the label and the molecule type, summing their counts.
		// Each new combination grows the three arrays by one, so after the loop kNum-1 equals the
		// number of distinct entries.
		for (int i=0; i<chatmt.length; i++) {
			samef = true;
			for(int j=0; j<chatm.length; j++) {
				if((chatmt[i].equals(chatm[j])) && (kmolidt[i]==kmolid[j])){
					num[j]+=numt[i];
					samef=false;
				}
			}
			
			if(samef) {
				String[] tmpChatm = new String[kNum];
				System.arraycopy(chatm, 0, tmpChatm, 0, chatm.length);
				chatm = tmpChatm;
				
				int[] tmpKmolid = new int[kNum];
				System.arraycopy(kmolid, 0, tmpKmolid, 0, kmolid.length);
				kmolid = tmpKmolid;
				
				int[] tmpNum = new int[kNum];
				System.arraycopy(num, 0, tmpNum, 0, num.length);
				num = tmpNum;
				
				chatm[kNum-1] = chatmt[i];
				kmolid[kNum-1] = kmolidt[i];
				num[kNum-1] = numt[i];
				kNum++;
			}
		}
		
		totalKindat=kNum-1;
		
		// Number of unordered pairs including self-pairs: 3 entries give 3 + 3 = 6.
		int numElement = totalKindat*(totalKindat-1)/2 + totalKindat;
		
		
		long[] numPair = new long[numElement];
		int[] ik = new int[numElement];
		int[] jk = new int[numElement];
		
		int numsize = num.length;

		
		int pairCount = 0;
		for (int i=0; i < numsize; i++){
			for (int j=i; j < numsize; j++){
				// A self-pair counts num²/2 pairs; a cross pair counts num[i]·num[j].
				if (kmolid[i] == kmolid[j] && chatm[i].equals(chatm[j])){
					numPair[pairCount] = (long)num[i] * num[j] / 2;
					
				} else {
					numPair[pairCount] = (long)num[i] * num[j];
					
				}
				ik[pairCount] = i;
				jk[pairCount] = j;
				pairCount += 1;
			}
		}
		
		long[] totPair = new long[numElement];
		
		for (int i=0; i < numElement; i++) {
			totPair[i] = 0;
		}
		
		int totalPair = 0;
		double[] tfact = new double[numElement];
		for (int i=0; i < numElement; i++){
			int matchCount = 0;
			for (int j=0; j < numElement; j++){
				// totPair sums the pair counts of every pair with the same two labels in either
				// order, whatever the molecule type. The number of such matches selects tfact
				// below.
				if (chatm[ik[i]].equals(chatm[ik[j]]) && chatm[jk[i]].equals(chatm[jk[j]]) ||
						chatm[ik[i]].equals(chatm[jk[j]]) && chatm[jk[i]].equals(chatm[ik[j]])){
					totPair[i] += numPair[j];
					matchCount += 1;
				}
			}
			if (matchCount ==1){
				if (chatm[ik[i]]==chatm[jk[i]]){
					tfact[i] = 1;
				} else {
					tfact[i] = 2;
				}
			} else if (matchCount ==2){
				tfact[i] = 3;
			} else if (matchCount ==3){
				tfact[i] = 2;
			} else if (matchCount ==4){
				tfact[i] = 4;
			}
		}
		
		double[] dg = new double[numElement];
		for (int i=0; i < numElement; i++){
			// Weight of pair i within its label group. Example: a single cross pair of two
			// distinct labels matches once, so tfact is 2 and dg = 2·numPair/numPair = 2.
			dg[i] = tfact[i] * numPair[i] / (double)totPair[i];
		}

	    int currentStep=0;
		// One point per grid step for each pair, plus iMax points for the total.
		m_maxStep = (numElement+1)*iMax;		
		x = new  double[(numElement+1)*iMax];
		y = new  double[(numElement+1)*iMax];
		
		double[] dist = new double[settings.getSampleNum()];
		// Per analysis kind, a 4-character atom name whose last two characters are blanked. The
		// assert checks the length only when assertions are enabled.
		char[][] lchatom = new char[map.getNKAtom()][];
		for (int i=0; i < map.getKMol(); i++) {
			for (int j=0; j < map.getNumAtm()[i]; j++) {
				int katm = map.getKinAtmAnal()[i][j];
				lchatom[katm - 1] = map.getChAtom()[i][j].toCharArray();
				assert lchatom[katm - 1].length == 4 : "Unexpected length: "
				        + lchatom[katm - 1].length;
				lchatom[katm - 1][2] = ' ';
				lchatom[katm - 1][3] = ' ';
			}
		}
		
		// Eight characters per kind pair: the first kind's name in 0–3 and the second's in 4–7.
		// The element names are read back from positions 0–2 and 4–6.
		char[][] lchpair = new char[map.getNPAtom()][8];
		int pairIndex = 0;
		for (int i=0; i < map.getNKAtom(); i++){
			for (int j=i; j < map.getNKAtom(); j++){
				System.arraycopy(lchatom[i], 0, lchpair[pairIndex], 0, 4); // i元素
				System.arraycopy(lchatom[j], 0, lchpair[pairIndex], 4, 4); // j元素
				pairIndex++;
			}
		}

		if (settings.getCalcMode()==1){
		//X-ray
outerLoop :	while (currentStep < m_maxStep){
			for (int i=0; i < numElement; i++){ //element of pair
				String atomName1 = new String(lchpair[i]).substring(0, 2);
				String atomName2 = new String(lchpair[i]).substring(4, 6);
				for (int k=0; k < settings.getSampleNum(); k++){
					dist[k] = out_pair[i][k];
				}

				// Each pair curve is built from its averaged histogram and the shared volume, atom
				// count and merged species table. Ycoord 0, 1 or 2 selects getPairI, getPairSI or
				// getPairSSI.
				PairSI psi = new PairSI(atomName1, atomName2, N, vol, settings.getDeltaR(), settings.getRMax(), chatm, num);

				if (settings.getXcoord() == 0){
					double sp=0;
					switch (settings.getYcoord()){
					case 0:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairI(sp, dist) * dg[i];
							x[currentStep] = sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
	                        sp +=dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					case 1:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSI(sp, dist) * dg[i];
							x[currentStep]= sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					case 2:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSSI(sp, dist) * dg[i];
							x[currentStep] = sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					}
				} else {
					double sp = 0;
					switch (settings.getYcoord()){
					case 0:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairI(sp, dist) * dg[i];
							// Converts s back to sinθ = sλ/4π, clamps it at 1 so asin stays
							// defined, and reports 2θ in degrees.
							double sinT = sp * lambda / (4 *Math.PI);
							if (sinT > 1) {
								sinT = 1;
							}
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					case 1:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSI(sp, dist) * dg[i];
							double sinT = sp * lambda / (4 * Math.PI);
							if (sinT > 1) {
								sinT = 1;
							}
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp += dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					case 2:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSSI(sp, dist) * dg[i];
							double sinT = sp * lambda / (4 * Math.PI);
							if (sinT > 1) sinT = 1;
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp += dsp;
							
							currentStep++;
							if (!progress(true, currentStep, m_maxStep, listener)) {
								break outerLoop;
							}
						}
						break;}
					}
				}
			}

			// Writes the total block after all pair blocks, on the same grid.
			if (settings.getXcoord() == 0){
				double sp = 0;
				for (int j=0; j < iMax; j++) {
					x[currentStep]=sp;
					y[currentStep] = totalPsi[j];
					sp+=dsp;
					currentStep++;
					if (!progress(true, currentStep, m_maxStep, listener)) {
						break outerLoop;
					}
				}
			} else {
				double sp =0;
				for (int j=0; j < iMax; j++) {
					double sinT = sp * lambda / (4 * Math.PI);
					if (sinT > 1) {
						sinT = 1;
					}
					x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
					y[currentStep] = totalPsi[j];
					sp+=dsp;
					
					currentStep++;
					if (!progress(true, currentStep, m_maxStep, listener)) {
						break outerLoop;
					}
				}
			}
			}
			// Forces the final progress report to 100% even after a cancel.
			currentStep = m_maxStep;

			progress(true, currentStep, m_maxStep, listener);
		}else if(settings.getCalcMode() ==2){
			// Same layout as the X-ray branch but with the neutron PairSI methods; any other
			// calcMode leaves x and y all zero.
			neutronLoop: while (currentStep < m_maxStep){
			for (int i=0; i < numElement; i++){ //element of pair
				String atomName1 = new String(lchpair[i]).substring(0, 2);
				String atomName2 = new String(lchpair[i]).substring(4, 6);
				for (int k=0; k < settings.getSampleNum(); k++){
					dist[k] = out_pair[i][k];
				}

				PairSI psi = new PairSI(atomName1, atomName2, N, vol, settings.getDeltaR(), settings.getRMax(), chatm, num);
				
				if (settings.getXcoord() == 0){
					double sp=0;
					switch (settings.getYcoord()){
					case 0:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairINeutron(sp, dist) * dg[i];
							x[currentStep] = sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					case 1:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSINeutron(sp, dist) * dg[i];
							x[currentStep]= sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					case 2:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSSINeutron(sp, dist) * dg[i];
							x[currentStep] = sp;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					}
				} else {
					double sp = 0;
					switch (settings.getYcoord()){
					case 0:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairINeutron(sp, dist) * dg[i];
							double sinT = sp * lambda / (4 *Math.PI);
							if (sinT > 1) sinT = 1;
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp +=dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					case 1:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSINeutron(sp, dist) * dg[i];
							double sinT = sp * lambda / (4 * Math.PI);
							if (sinT > 1) sinT = 1;
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp += dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					case 2:{
						for (int k=0; k < iMax; k++){
							double dtemp = psi.getPairSSINeutron(sp, dist) * dg[i];
							double sinT = sp * lambda / (4 * Math.PI);
							if (sinT > 1) sinT = 1;
							x[currentStep] = Math.asin(sinT) * 360 / Math.PI;
							y[currentStep] = dtemp;
							totalPsi[k] += dtemp;
							sp += dsp;

							currentStep++;

							if (!progress(true, currentStep, m_maxStep, listener)) {
								break neutronLoop;
							}
						}
						break;}
					}
				}
			}

			if (settings.getXcoord() == 0){
				double sp = 0;
				for (int j=0; j < iMax; j++) {
					x[currentStep] = sp;
					y[currentStep] = totalPsi[j];
					sp+=dsp;
					currentStep++;

					if (!progress(true, currentStep, m_maxStep, listener)) {
						break neutronLoop;
					}
				}
			} else {
				double sp =0;
				for (int j=0; j < iMax; j++) {
					double sinT = sp * lambda / (4 * Math.PI);
					if (sinT > 1) sinT = 1;
					x[currentStep]= Math.asin(sinT) * 360 / Math.PI;
					y[currentStep] = totalPsi[j];
					sp+=dsp;

					currentStep++;

					if (!progress(true, currentStep, m_maxStep, listener)) {
						break neutronLoop;
					}
				}
			}
			}
			currentStep = m_maxStep;

			progress(true, currentStep, m_maxStep, listener);
	    } 
	
	}
	
	/**
	 * Maps both phases onto one 0..maxStep scale. The pre phase reports currentStep/10 (integer
	 * division). The main phase adds maxStep/10 to 0.9·currentStep, so maxStep 300 at step 150
	 * reports 30 + 135 = 165. A null listener never cancels.
	 */
	private boolean progress(boolean mainPhase, int currentStep, int maxStep, ProgressListener listener) {
		if (listener == null) {
			return true;
		}
		
		if (!mainPhase) {
			return listener.calcProgressed(currentStep / 10, maxStep,null);
		} else {
			return listener.calcProgressed((int)Math.round(maxStep / 10.0 + currentStep * 0.9),maxStep, null);
		}
	}

	@Override
	public List<AnalysisXYResult> getResults() {
		// Cuts y into IMAX-long rows, one per out_pair row, leaving out the trailing total block,
		// which is added from totalPsi instead.
		double[][] yResult = new double[out_pair.length][IMAX];
		for(int i=0; i<out_pair.length; i++){
			for(int j=i*IMAX; j<(i+1)*IMAX; j++){
				yResult[i][j-i*IMAX] = y[j];
			}
		}
		
		Map<String, double[]> yResults = new LinkedHashMap<>();
		
		char[][] lchpair = map.getLChPair();
		int[] idpair = map.getIDPair();
		
		yResults.put("total", totalPsi);
		
		
		// Labels are built from the map's own pair names and IDs. A positive ID is a 1-based index
		// into getChaMol and adds the molecule name in parentheses, as in "Na (water) - Cl".
		for(int i=0; i<lchpair.length; i++){
			String label = new String(lchpair[i]).substring(0, 2);
			
			if (idpair[i*2] >0) {
				label = label + " (" + map.getChaMol()[idpair[i*2]-1] +")";
			}
			label = label+" - ";
			label = label + new String(lchpair[i]).substring(4, 6);
			
			if(idpair[i*2+1] >0){
				label = label + " ("+ map.getChaMol()[idpair[i*2+1]-1]+")";
			}
			
			yResults.put(label, yResult[i]);
		}
		
		// Mode 1 is labelled X-ray; every other mode falls back to the neutron file type and
		// title.
		CACheFileType fileType = settings.getCalcMode() == 1? CACheFileType.XIN : CACheFileType.NIN;
		AnalysisXYResult result = new AnalysisXYResult(yResults, getX(), "x", "y", fileType.getSuffix(),
				settings.getCalcMode()==1?"Interference Function - X-Ray":"Interference Function - Neutron");
		
		List<AnalysisXYResult> allResults = new ArrayList<>();
		allResults.add(result);
		
		return allResults;
	}

	@Override
	public String getDescription() {
		return "Interference Function";
	}

	@Override
	public void calc(ProgressListener listener) throws IOException {
		try {
			calcPre(listener);
			calcMain(listener);
		} finally {
			map.close();
		}
	}

	
	/**
	 * Writes one value per line in the exact order that parseSettings reads them; periodic is
	 * stored as "3" or "0".
	 */
	@Override
	public void writeSettings(PrintWriter pw) {
		pw.println(settings.getStart());
		pw.println(settings.getEnd());
		pw.println(settings.getInterval());
		
		pw.println(String.format("%.6f", settings.getRMax()));
		pw.println(String.format("%.6f", settings.getDeltaR()));
		pw.println(String.format("%.6f", settings.getSMax()));
		pw.println(String.format("%.6f", settings.getDeltaS()));
		
		pw.println(settings.isPeriodic()? "3" : "0");
		
		pw.println(settings.getCalcMode());
		pw.println(settings.getXcoord());
		pw.println(settings.getYcoord());
	}

	/**
	 * Reads the settings lines in writeSettings order; any value above 0 means periodic. The
	 * constructor takes deltaR before rMax and deltaS before sMax, unlike the file order.
	 */
	public static InterferenceFunctionSettings parseSettings(BufferedReader br) throws IOException, NumberFormatException {
		int start = Integer.parseInt(br.readLine().trim());
		int end = Integer.parseInt(br.readLine().trim());
		int interval = Integer.parseInt(br.readLine().trim());
		
				
		double rMax = Util.parseDouble(br.readLine().trim());
		double deltaR = Util.parseDouble(br.readLine().trim());
		double sMax = Util.parseDouble(br.readLine().trim());
		double deltaS = Util.parseDouble(br.readLine().trim());
		
		boolean periodic = Integer.parseInt(br.readLine().trim()) > 0;
		int calcMode = Integer.parseInt(br.readLine().trim());
		int xcoord = Integer.parseInt(br.readLine().trim());
		int ycoord = Integer.parseInt(br.readLine().trim());

		return new InterferenceFunctionSettings(start, end, interval, deltaR,rMax,deltaS,sMax,calcMode,xcoord,ycoord,periodic);
	}
	
	/**
	 * Chooses the X-ray title only for the XIN suffix; any other file name is parsed as neutron.
	 */
	public static AnalysisXYResult parseResult(BufferedReader br, String fileName) throws IOException, NumberFormatException {
		
		if (fileName.endsWith(CACheFileType.XIN.getDotSuffix())) {
			return AnalysisXYResult.parseResult(br,"x", "y",CACheFileType.XIN.getSuffix(), "Interference Function - X-Ray" );
		} else {
			return AnalysisXYResult.parseResult(br,"x", "y",CACheFileType.NIN.getSuffix(), "Interference Function - Neutron" );
		}
	}
}
