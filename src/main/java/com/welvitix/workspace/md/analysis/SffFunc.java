/*
 * Estimates the elastic moduli of a simulated cell from how its shape fluctuates over a
 * trajectory, producing one time series per entry of a 6x6 matrix. calc drives calcImpl, which
 * reads frames from the map in order, turns each cell matrix into a strain relative to the
 * sample's reference cell, and keeps running sums of the strains and their products. At every
 * output step the scaled strain covariance is inverted, and the result, reshaped according to the
 * crystal setting, is written into a Result whose arrays back both getResult and getResults.
 * writeSettings and parseSettings share one five-line text format.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.math.Matrix3D;
import com.welvitix.workspace.md.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates the elastic constants (modulus of elasticity) from the
 * fluctuations of the simulation cell.
 */
public class SffFunc implements IAnalyzerXY {
	
	/**
	 * Holds the frame window, output cadence and crystal code; calcImpl reads them and
	 * writeSettings writes them.
	 */
	private SffFuncSettings settings;
	/**
	 * Frame source, read in sequence by calcImpl and closed by calc when the run ends.
	 */
	private IMap map;
	/**
	 * Null until calc runs; getResult and getResults read from it afterwards.
	 */
	private Result out;
	/**
	 * Time axis shared by every series in getResults; calcImpl sets x[i] to i times the frame
	 * spacing in picoseconds.
	 */
	private double[] x;
	
	/**
	 * @param map map to be used for analysis.
	 * @param settings for this analysis.
	 */
	public SffFunc(IMap map, SffFuncSettings settings) {
		super();
		this.map = map;
		this.settings = settings;
	}
	
	/**
	 * Returns calculation results.
	 * 
	 * @param i index no 1.
	 * @param j index no 2.
	 * 
	 * @return analysis result.
	 */
	public double[] getResult(int i, int j) {
		// Indices are 0-based, 0..5 each. The returned array is the live backing array inside
		// Result, with one value per output sample. A call made before calc fails because out is
		// still null.
		return out.getResult(i, j);
	}
	
	/**
	 * The finally block closes the map in every case: when calcImpl finishes, when a listener
	 * cancel stops it early, and when it throws, including the IOException raised when every
	 * modulus is NaN.
	 */
	@Override
	public void calc(ProgressListener listener ) throws IOException {
		
		try {
			calcImpl(listener );
		}finally{
			map.close();
		}

	}
	
	/**
	 * Makes a single pass over the trajectory. Each frame adds to cumulative strain sums, so each
	 * output sample uses every frame from the first analysed one up to that step, not just the
	 * latest interval.
	 */
	private void calcImpl(ProgressListener listener ) throws IOException {
		
		// Frames are numbered from 1, so start=1 and end=100 give maxStep = 100 frames to read.
		int maxStep = settings.getEnd()-settings.getStart()+1;
		// Number of output rows; it matches the steps chosen by the output test in the loop.
		// Example: maxStep 100, outputStart 10 and interval 10 give 90/10+1 = 10 rows, at steps 9,
		// 19, ..., 99. An interval of zero throws ArithmeticException here.
		int samplesCount = (maxStep - settings.getOutputStart()) / settings.getOutputInterval() + 1;
		
		out = new Result(samplesCount);
		x = new double[samplesCount];
		
		double dt = map.getTimeStep();
		// Spacing between stored frames; the 1.0e12 factor matches the picosecond axis label used
		// in getResults.
		dt = dt * 1.0e12 * map.getStepIntervalForOutput();
			
		for(int i=0; i<samplesCount; i++){
			x[i] = i * dt;
		}
		
		// Combined with the reference volume and the mean temperature to form alp, the scale that
		// turns strain covariances into d.
		double kB = 0.01380662;
		double temp = 0;
		
		// Number of frames accumulated so far; every running sum is divided by it to give a mean.
		int cnt = 0;
		// Sums of the six strain components in Voigt order xx, yy, zz, yz, zx, xy, with the three
		// shear components doubled. The two-digit names below hold sums of pairwise products of
		// these same components.
		double eps1 = 0, eps2 = 0, eps3 = 0, eps4 = 0, eps5 = 0, eps6 = 0;
		double eps11 = 0, eps12 = 0, eps13 = 0, eps14 = 0, eps15 = 0, eps16 = 0;
		double eps22 = 0, eps23 = 0, eps24 = 0, eps25 = 0, eps26 = 0;
		double eps33 = 0, eps34 = 0, eps35 = 0, eps36 = 0;
		double eps44 = 0, eps45 = 0, eps46 = 0;
		double eps55 = 0, eps56 = 0;
		double eps66 = 0;

		// d is rebuilt at each output step and then reduced in place by the elimination; di ends
		// up holding its inverse.
		double[][] d = new double[6][6];
		double[][] di = new double[6][6];
		double factor = 1;

		// The reference cell comes from the sample's box and is read before any frame; every
		// frame's strain is measured against it.
		Matrix3D hMatrix0 = new Matrix3D();
		double[][] h0 = map.getChemicalSample().getMDBoxPart().getBox().getHMatrix();

		hMatrix0.m00 = h0[0][0];
		hMatrix0.m01 = h0[0][1];
		hMatrix0.m02 = h0[0][2];
		hMatrix0.m10 = h0[1][0];
		hMatrix0.m11 = h0[1][1];
		hMatrix0.m12 = h0[1][2];
		hMatrix0.m20 = h0[2][0];
		hMatrix0.m21 = h0[2][1];
		hMatrix0.m22 = h0[2][2];
		// Metric tensor h0^T h0 of the reference cell; the strain below comes from the change in
		// this metric.
		Matrix3D gMatrix0 = hMatrix0.transpose().mult(hMatrix0);
		
		// Reference volume, taken as the determinant of h0. It stays fixed for the whole run and
		// enters alp.
		double v0 = hMatrix0.det();
			
		//Skipping frames
		for( int skip=0; skip < settings.getStart()-1; skip++ ) {
			// start is 1-based, so start-1 frames are read and discarded; start=1 skips none.
			map.readFrame();
		}
		// step counts analysed frames from 0, and numSamp is the next free row in out.
		int step = 0;
		int numSamp = 0;
		Matrix3D hMatrix =  new Matrix3D();
		Matrix3D gMatrix = new Matrix3D();
	
		// Stops after maxStep frames, or earlier if the listener declines to continue.
		while ( step < maxStep ) {
						
			map.readFrame();
			
			// Temperature is summed for every frame but averaged only at output steps.
			temp += map.getTemperature();
			
			hMatrix.m00 = map.getH()[0][0];
			hMatrix.m01 = map.getH()[0][1];
			hMatrix.m02 = map.getH()[0][2];
			hMatrix.m10 = map.getH()[1][0];
			hMatrix.m11 = map.getH()[1][1];
			hMatrix.m12 = map.getH()[1][2];
			hMatrix.m20 = map.getH()[2][0];
			hMatrix.m21 = map.getH()[2][1];
			hMatrix.m22 = map.getH()[2][2];
			
			// Current metric H^T H; the next line takes half its difference from the reference
			// metric.
			gMatrix = hMatrix.transpose().mult(hMatrix);
							
			Matrix3D eps = gMatrix.subtr(gMatrix0).mult(0.5);
			
			//to convert this to the deformation tensor epsilon in the undeformed frame if the references differ
			eps = hMatrix0.transpose().inverse().mult(eps);
			// Together with the previous line this builds eps = h0^-T * 0.5 (G - G0) * h0^-1. The
			// left factor is applied by mult; the right factor is applied by the expanded sums
			// below.
			Matrix3D epsInverted = hMatrix0.inverse();
			Matrix3D epsFinal = new Matrix3D();
			// Each entry is epsFinal[r][c] = sum over k of eps[r][k] * epsInverted[k][c], reading
			// mRC as row R, column C, so the result is eps times the inverse of h0.
			epsFinal.m00 = epsInverted.m00 * eps.m00 + epsInverted.m10 * eps.m01 + epsInverted.m20 * eps.m02;
			epsFinal.m10 = epsInverted.m00 * eps.m10 + epsInverted.m10 * eps.m11 + epsInverted.m20 * eps.m12;
			epsFinal.m20 = epsInverted.m00 * eps.m20 + epsInverted.m10 * eps.m21 + epsInverted.m20 * eps.m22;
			epsFinal.m01 = epsInverted.m01 * eps.m00 + epsInverted.m11 * eps.m01 + epsInverted.m21 * eps.m02;
			epsFinal.m11 = epsInverted.m01 * eps.m10 + epsInverted.m11 * eps.m11 + epsInverted.m21 * eps.m12;
			epsFinal.m21 = epsInverted.m01 * eps.m20 + epsInverted.m11 * eps.m21 + epsInverted.m21 * eps.m22;
			epsFinal.m02 = epsInverted.m02 * eps.m00 + epsInverted.m12 * eps.m01 + epsInverted.m22 * eps.m02;
			epsFinal.m12 = epsInverted.m02 * eps.m10 + epsInverted.m12 * eps.m11 + epsInverted.m22 * eps.m12;
			epsFinal.m22 = epsInverted.m02 * eps.m20 + epsInverted.m12 * eps.m21 + epsInverted.m22 * eps.m22;
			
			// Copies the product back so the accumulation below reads from eps.
			eps.m00 = epsFinal.m00;
			eps.m01 = epsFinal.m01;
			eps.m02 = epsFinal.m02;
			eps.m10 = epsFinal.m10;
			eps.m11 = epsFinal.m11;
			eps.m12 = epsFinal.m12;
			eps.m20 = epsFinal.m20;
			eps.m21 = epsFinal.m21;
			eps.m22 = epsFinal.m22;
			
			// First moments. The shear entries use m12, m20 and m01 and are doubled, so eps4..eps6
			// are engineering shear strains.
			eps1 += eps.m00 ;
			eps2 += eps.m11;
			eps3 += eps.m22;
			eps4 += 2.0 * eps.m12;
			eps5 += 2.0 * eps.m20;
			eps6 += 2.0 * eps.m01;
			// Second moments. A normal-times-shear product carries a factor 2 and a
			// shear-times-shear product a factor 4, matching the doubled shears above, so each sum
			// is the product of the two Voigt components.
			eps11 += eps.m00 * eps.m00 ;
			eps12 += eps.m00 * eps.m11 ;
			eps13 += eps.m00 * eps.m22 ;
			eps14 += 2.0 * eps.m00 * eps.m12 ;
			eps15 += 2.0 * eps.m00 * eps.m20 ;
			eps16 += 2.0 * eps.m00 * eps.m01 ;
			eps22 += eps.m11 * eps.m11 ;
			eps23 += eps.m11 * eps.m22 ;
			eps24 += 2.0 * eps.m11 * eps.m12 ;
			eps25 += 2.0 * eps.m11 * eps.m20 ;
			eps26 += 2.0 * eps.m11 * eps.m01 ;
			eps33 += eps.m22 * eps.m22 ;
			eps34 += 2.0 * eps.m22 * eps.m12 ;
			eps35 += 2.0 * eps.m22 * eps.m20 ;
			eps36 += 2.0 * eps.m22 * eps.m01 ;
			eps44 += 4.0 * eps.m12 * eps.m12 ;
			eps45 += 4.0 * eps.m12 * eps.m20 ;
			eps46 += 4.0 * eps.m12 * eps.m01 ;
			eps55 += 4.0 * eps.m20 * eps.m20 ;
			eps56 += 4.0 * eps.m20 * eps.m01 ;
			eps66 += 4.0 * eps.m01 * eps.m01 ;
			
			cnt++;
				
			// The output test is true at step outputStart-1 and every outputInterval steps after
			// it. With outputStart 1 and interval 10, rows come from steps 0, 10, 20, and so on;
			// at step 0 only one frame has been averaged, so every covariance is zero.
			if ( step >= settings.getOutputStart()-1 && (step-settings.getOutputStart()+1) % settings.getOutputInterval() == 0 ) {
				
				// Means over all cnt frames so far, including frames before outputStart.
				double tempt = temp / (double)cnt;
				// alp = V0 / (kB * mean temperature); a mean temperature of zero makes it
				// infinite.
				double alp = v0 / kB / tempt;
				double eps1t = eps1 / (double)cnt;
				double eps2t = eps2 / (double)cnt;
				double eps3t = eps3 / (double)cnt;
				double eps4t = eps4 / (double)cnt;
				double eps5t = eps5 / (double)cnt;
				double eps6t = eps6 / (double)cnt;
				
				double eps11t = eps11 / (double)cnt;
				double eps12t = eps12 / (double)cnt;
				double eps13t = eps13 / (double)cnt;
				double eps14t = eps14 / (double)cnt;
				double eps15t = eps15 / (double)cnt;
				double eps16t = eps16 / (double)cnt;
				double eps22t = eps22 / (double)cnt;
				double eps23t = eps23 / (double)cnt;
				double eps24t = eps24 / (double)cnt;
				double eps25t = eps25 / (double)cnt;
				double eps26t = eps26 / (double)cnt;
				double eps33t = eps33 / (double)cnt;
				double eps34t = eps34 / (double)cnt;
				double eps35t = eps35 / (double)cnt;
				double eps36t = eps36 / (double)cnt;
				double eps44t = eps44 / (double)cnt;
				double eps45t = eps45 / (double)cnt;
				double eps46t = eps46 / (double)cnt;
				double eps55t = eps55 / (double)cnt;
				double eps56t = eps56 / (double)cnt;
				double eps66t = eps66 / (double)cnt;
				
				// Each entry is alp times the covariance <e_i e_j> - <e_i><e_j>. Only the upper
				// triangle is computed and the lower triangle is mirrored from it, so d is
				// symmetric before elimination.
				d[0][0] = alp*(eps11t - eps1t*eps1t);
				d[0][1] = alp*(eps12t - eps1t*eps2t);
				d[0][2] = alp*(eps13t - eps1t*eps3t);
				d[0][3] = alp*(eps14t - eps1t*eps4t);
				d[0][4] = alp*(eps15t - eps1t*eps5t);
				d[0][5] = alp*(eps16t - eps1t*eps6t);
				
				d[1][0] = d[0][1];
				d[1][1] = alp *(eps22t- eps2t*eps2t);
				d[1][2] = alp*(eps23t- eps2t*eps3t);
				d[1][3] = alp*(eps24t - eps2t*eps4t);
				d[1][4] = alp*(eps25t - eps2t*eps5t);
				d[1][5] = alp*(eps26t - eps2t*eps6t);
				
				d[2][0] = d[0][2];
				d[2][1] = d[1][2];
				d[2][2] = alp*(eps33t - eps3t*eps3t);
				d[2][3] = alp*(eps34t - eps3t*eps4t);
				d[2][4] = alp*(eps35t - eps3t*eps5t);
				d[2][5] = alp*(eps36t-(eps3t*eps6t));
				
				d[3][0] = d[0][3];
				d[3][1] = d[1][3];
				d[3][2] = d[2][3];
				d[3][3] = alp*(eps44t-eps4t*eps4t);
				d[3][4] = alp*(eps45t-eps4t*eps5t);
				d[3][5] = alp*(eps46t-eps4t*eps6t);
				
				d[4][0] = d[0][4];
				d[4][1] = d[1][4];
				d[4][2] = d[2][4];
				d[4][3] = d[3][4];
				d[4][4] = alp*(eps55t -eps5t*eps5t);
				d[4][5] = alp*(eps56t- eps5t*eps6t);
				
				d[5][0] = d[0][5];
				d[5][1] = d[1][5];
				d[5][2] = d[2][5];
				d[5][3] = d[3][5];
				d[5][4] = d[4][5];
				d[5][5] = alp*(eps66t- eps6t*eps6t);
				
				// di is reset to the identity because the previous elimination consumed d and left
				// the previous inverse in di.
				for ( int i = 0; i < 6; i++ ) {
					for ( int j =0; j < 6; j++ ) {
						if ( i != j ) {
							di[i][j] = 0.0;
						} else {
							di[i][j] = 1.0;
						}
					}
				}
				
				// Gauss-Jordan elimination: di becomes the inverse of d
				for ( int k = 0; k < 6; k++ ) {
					// Pivots on the diagonal without row swaps. A zero pivot, as when the cell
					// never changes and all covariances vanish, fills di with NaN or infinity. The
					// same row operations are applied to d and di, so d ends as the identity and
					// di as the inverse of d.
					double dtemp = d[k][k];
					for ( int j =0; j < 6; j++ ) {
						di [k][j] /= dtemp;
						d [k][j]  /= dtemp;
					}
					// Clears column k from every other row. dtemp2 is read before row i changes
					// because the inner loop overwrites d[i][k].
					for ( int i = 0; i < 6; i++ ) {
						if ( i != k ) {
							double dtemp2 = d[i][k];
							for ( int j =0; j < 6; j++ ) {
								di [i][j] -= di [k][j] * dtemp2;
								d [i][j] -= d[k][j] * dtemp2;
							}
						}
					}
				}

				double c11, c12, c13, c14, c15, c16, c22, c23, c26;
				double c33, c36, c44, c45, c55, c66;
				
				// The crystal code decides how di is written. Code 0 copies all 36 entries
				// unchanged, while codes 1-9 average entries the chosen form ties together and
				// write zeros elsewhere. Any other code writes nothing, so the row keeps the 0.0
				// every new array starts with.
				if(settings.getCrystal()==0)
				{
					out.c11[numSamp]=di[0][0]*factor;
					out.c12[numSamp]=di[0][1]*factor;
					out.c13[numSamp]=di[0][2]*factor;
					out.c14[numSamp]=di[0][3]*factor;
					out.c15[numSamp]=di[0][4]*factor;
					out.c16[numSamp]=di[0][5]*factor;
					out.c21[numSamp]=di[1][0]*factor;
					out.c22[numSamp]=di[1][1]*factor;
					out.c23[numSamp]=di[1][2]*factor;
					out.c24[numSamp]=di[1][3]*factor;
					out.c25[numSamp]=di[1][4]*factor;
					out.c26[numSamp]=di[1][5]*factor;
					out.c31[numSamp]=di[2][0]*factor;
					out.c32[numSamp]=di[2][1]*factor;
					out.c33[numSamp]=di[2][2]*factor;
					out.c34[numSamp]=di[2][3]*factor;	
					out.c35[numSamp]=di[2][4]*factor;
					out.c36[numSamp]=di[2][5]*factor;
					out.c41[numSamp]=di[3][0]*factor;					
					out.c42[numSamp]=di[3][1]*factor;					
					out.c43[numSamp]=di[3][2]*factor;
					out.c44[numSamp]=di[3][3]*factor;
					out.c45[numSamp]=di[3][4]*factor;
					out.c46[numSamp]=di[3][5]*factor;
					out.c51[numSamp]=di[4][0]*factor;
					out.c52[numSamp]=di[4][1]*factor;
					out.c53[numSamp]=di[4][2]*factor;
					out.c54[numSamp]=di[4][3]*factor;
					out.c55[numSamp]=di[4][4]*factor;
					out.c56[numSamp]=di[4][5]*factor;	
					out.c61[numSamp]=di[5][0]*factor;
					out.c62[numSamp]=di[5][1]*factor;
					out.c63[numSamp]=di[5][2]*factor;
					out.c64[numSamp]=di[5][3]*factor;
					out.c65[numSamp]=di[5][4]*factor;
					out.c66[numSamp]=di[5][5]*factor;					
				}
				else if(settings.getCrystal()==1)
				{			
					  // Keeps thirteen independent values: the diagonal plus the pairs 12, 13, 16,
					  // 23, 26, 36 and 45, each pair averaged with its mirror. Entries 14, 15, 24,
					  // 25, 34, 35, 46 and 56 and their mirrors are written as zero.
					  c11=di[0][0]*factor;
					  c12=(di[0][1]+di[1][0])*factor/2.0;
					  c13=(di[0][2]+di[2][0])*factor/2.0;
					c16=(di[0][5]+di[5][0])*factor/2.0;
					c22=di[1][1]*factor;
					c23=(di[1][2]+di[2][1])*factor/2.0;
					c26=(di[1][5]+di[5][1])*factor/2.0;
					c33=di[2][2]*factor;
					c36=(di[2][5]+di[5][2])*factor/2.0;
					c44=di[3][3]*factor;
					c45=(di[3][4]+di[4][3])*factor/2.0;
					c55=di[4][4]*factor;
					c66=di[5][5]*factor;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=c16;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c22;
					out.c23[numSamp]=c23;	
					out.c24[numSamp]=0;	
					out.c25[numSamp]=0;
					out.c26[numSamp]=c26;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c23;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=c36;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=c45;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;
					out.c53[numSamp]=0;
					out.c54[numSamp]=c45;
					out.c55[numSamp]=c55;
					out.c56[numSamp]=0;	
					out.c61[numSamp]=c16;
					out.c62[numSamp]=c26;
					out.c63[numSamp]=c36;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=c66;					
				}
				else if(settings.getCrystal()==2)
				{			
					 // Keeps nine independent values: the diagonal plus the averaged pairs 12, 13
					 // and 23; every other off-diagonal entry is zero.
					 c11=di[0][0]*factor;
					 c12=(di[0][1]+di[1][0])*factor/2.0;
					 c13=(di[0][2]+di[2][0])*factor/2.0;
					 c22=di[1][1]*factor;
					 c23=(di[1][2]+di[2][1])*factor/2.0;
					 c33=di[2][2]*factor;
					 c44=di[3][3]*factor;
					 c55=di[4][4]*factor;
					 c66=di[5][5]*factor;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c22;
					out.c23[numSamp]=c23;	
					out.c24[numSamp]=0;	
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c23;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c55;
					out.c56[numSamp]=0;	
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=c66;
				}
				else if(settings.getCrystal()==3)
				{
					 // Each constant averages the di entries this form ties together; for example,
					 // c13 averages four entries. In c14 each entry's sign follows its sign in the
					 // output pattern: entries 14, 41, 56 and 65 are added, and 24 and 42 are
					 // subtracted.
					 c11=(di[0][0]+di[1][1])*factor/2.0;
					 c12=(di[0][1]+di[1][0])*factor/2.0;
					 c13=(di[0][2]+di[2][0]+di[1][2]+di[2][1])*factor/4.0;
					 c14=(di[0][3]-di[1][3]+di[3][0]-di[3][1]+di[4][5]+di[5][4])*factor/6.0;
					 c15=(-di[0][4]-di[4][0]+di[1][4]+di[4][1]+di[3][5]+di[5][3])*factor/6.0;
					 c33=di[2][2]*factor;
					 c44=(di[3][3]+di[4][4])*factor/2.0;				
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=c14;
					// The local c15 was built with the 15 and 51 entries subtracted. It is
					// therefore stored negated in those two slots and unchanged in slots 25, 52,
					// 46 and 64.
					out.c15[numSamp]=-c15;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c13;	
					out.c24[numSamp]=-c14;	
					out.c25[numSamp]=c15;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c13;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=c14;
					out.c42[numSamp]=-c14;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=c15;
					out.c51[numSamp]=-c15;
					out.c52[numSamp]=c15;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c44;
					out.c56[numSamp]=c14;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=c15;
					out.c65[numSamp]=c14;
					// c66 is derived rather than read from di: half of c11 minus c12, so c11 200
					// and c12 100 give 50.
					out.c66[numSamp]=(c11-c12)/2.0;	
				}
				else if(settings.getCrystal()==4)
				{
					// Same averaging as code 3, but without the c15 family, whose six slots are
					// written as zero.
					c11=(di[0][0]+di[1][1])*factor/2.0;
					c12=(di[0][1]+di[1][0])*factor/2.0;
					c13=(di[0][2]+di[2][0]+di[1][2]+di[2][1])*factor/4.0;
					c14=(di[0][3]-di[1][3]+di[3][0]-di[3][1]+di[4][5]+di[5][4])*factor/6.0;
					c33=di[2][2]*factor;
					c44=(di[3][3]+di[4][4])*factor/2.0;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=c14;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c13;	
					out.c24[numSamp]=-c14;	
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c13;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=c14;
					out.c42[numSamp]=-c14;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c44;
					out.c56[numSamp]=c14;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=c14;
					out.c66[numSamp]=(c11-c12)/2.0;				
				}
	
				else if(settings.getCrystal()==5)
				{			
						// c22 equals c11 here. c16 averages entries 16 and 61 against 26 and 62,
						// and slots 26 and 62 are stored as -c16. Unlike codes 3, 4 and 7, c66
						// comes straight from di[5][5].
						c11=(di[0][0]+di[1][1])*factor/2.0;
						c12=(di[0][1]+di[1][0])*factor/2.0;
						c13=(di[0][2]+di[2][0]+di[1][2]+di[2][1])*factor/4.0;
						c16=(di[0][5]-di[1][5]+di[5][0]-di[5][1])*factor/4.0;
						c33=di[2][2]*factor;
						c44=(di[3][3]+di[4][4])*factor/2.0;
						c66=di[5][5]*factor;
						
						out.c11[numSamp]=c11;
						out.c12[numSamp]=c12;
						out.c13[numSamp]=c13;
						out.c14[numSamp]=0;
						out.c15[numSamp]=0;
						out.c16[numSamp]=c16;
						out.c21[numSamp]=c12;
						out.c22[numSamp]=c11;
						out.c23[numSamp]=c13;	
						out.c24[numSamp]=0;	
						out.c25[numSamp]=0;
						out.c26[numSamp]=-c16;
						out.c31[numSamp]=c13;					
						out.c32[numSamp]=c13;					
						out.c33[numSamp]=c33;
						out.c34[numSamp]=0;
						out.c35[numSamp]=0;
						out.c36[numSamp]=0;
						out.c41[numSamp]=0;
						out.c42[numSamp]=0;
						out.c43[numSamp]=0;
						out.c44[numSamp]=c44;
						out.c45[numSamp]=0;
						out.c46[numSamp]=0;
						out.c51[numSamp]=0;
						out.c52[numSamp]=0;					
						out.c53[numSamp]=0;
						out.c54[numSamp]=0;
						out.c55[numSamp]=c44;
						out.c56[numSamp]=0;
						out.c61[numSamp]=c16;
						out.c62[numSamp]=-c16;
						out.c63[numSamp]=0;
						out.c64[numSamp]=0;
						out.c65[numSamp]=0;
						out.c66[numSamp]=c66;					
				}
				else if(settings.getCrystal()==6)
				{
					// Code 5 without the c16 family: c11, c12, c13, c33 and c44, plus an
					// independent c66 taken from di[5][5].
					c11=(di[0][0]+di[1][1])*factor/2.0;
					c12=(di[0][1]+di[1][0])*factor/2.0;
					c13=(di[0][2]+di[2][0]+di[1][2]+di[2][1])*factor/4.0;
					c33=di[2][2]*factor;
					c44=(di[3][3]+di[4][4])*factor/2.0;
					c66=di[5][5]*factor;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c13;	
					out.c24[numSamp]=0;
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c13;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c44;
					out.c56[numSamp]=0;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=c66;					
				}
				else if(settings.getCrystal()==7)
				{
					// Five averaged constants. c55 repeats c44, and c66 is derived as (c11-c12)/2
					// instead of being read from di.
					c11=(di[0][0]+di[1][1])*factor/2.0;
					c12=(di[0][1]+di[1][0])*factor/2.0;
					c13=(di[0][2]+di[1][2]+di[2][1]+di[2][0])*factor/4.0;
					c33=di[2][2]*factor;
					c44=(di[3][3]+di[4][4])*factor/2.0;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c13;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c13;	
					out.c24[numSamp]=0;
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c13;					
					out.c32[numSamp]=c13;					
					out.c33[numSamp]=c33;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c44;
					out.c56[numSamp]=0;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=(c11-c12)/2.0;
				}
				else if(settings.getCrystal()==8)
				{
					// c11 averages the three normal diagonals and c44 averages the three shear
					// diagonals; each one fills three slots.
					c11=(di[0][0]+di[1][1]+di[2][2])*factor/3.0;
					// c12 averages only the upper-triangle entries 12, 23 and 13, unlike code 9,
					// which also adds their mirrors.
					c12=(di[0][1]+di[1][2]+di[0][2])*factor/3.0;
					c44=(di[3][3]+di[4][4]+di[5][5])*factor/3.0;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c12;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c12;	
					out.c24[numSamp]=0;
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c12;					
					out.c32[numSamp]=c12;					
					out.c33[numSamp]=c11;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					out.c44[numSamp]=c44;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=c44;
					out.c56[numSamp]=0;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=c44;	
				}
				else if(settings.getCrystal()==9)
				{
					// Only two constants: c11 from the three normal diagonals and c12 from all six
					// normal off-diagonal entries; the shear diagonals are not read.
					c11=(di[0][0]+di[1][1]+di[2][2])*factor/3.0;
					c12=(di[0][1]+di[1][0]+di[0][2]+di[2][0]+di[1][2]+di[2][1])*factor/6.0;
					
					out.c11[numSamp]=c11;
					out.c12[numSamp]=c12;
					out.c13[numSamp]=c12;
					out.c14[numSamp]=0;
					out.c15[numSamp]=0;
					out.c16[numSamp]=0;
					out.c21[numSamp]=c12;
					out.c22[numSamp]=c11;
					out.c23[numSamp]=c12;	
					out.c24[numSamp]=0;
					out.c25[numSamp]=0;
					out.c26[numSamp]=0;
					out.c31[numSamp]=c12;					
					out.c32[numSamp]=c12;					
					out.c33[numSamp]=c11;
					out.c34[numSamp]=0;
					out.c35[numSamp]=0;
					out.c36[numSamp]=0;
					out.c41[numSamp]=0;
					out.c42[numSamp]=0;
					out.c43[numSamp]=0;
					// All three shear diagonals are derived as (c11-c12)/2; for example, c11 300
					// and c12 120 give 90.
					out.c44[numSamp]=(c11-c12)/2.0;
					out.c45[numSamp]=0;
					out.c46[numSamp]=0;
					out.c51[numSamp]=0;
					out.c52[numSamp]=0;					
					out.c53[numSamp]=0;
					out.c54[numSamp]=0;
					out.c55[numSamp]=(c11-c12)/2.0;
					out.c56[numSamp]=0;
					out.c61[numSamp]=0;
					out.c62[numSamp]=0;
					out.c63[numSamp]=0;
					out.c64[numSamp]=0;
					out.c65[numSamp]=0;
					out.c66[numSamp]=(c11-c12)/2.0;		
				}
				// Advances only when a row was due, even for an unknown crystal code; by the
				// sample-count formula it stays below samplesCount.
				numSamp++;
			}
			step++;
		
			if ( listener != null ) {
				// step has already been incremented, so progress runs 1..maxStep. A false return
				// stops reading and leaves the remaining rows at 0.0.
				if ( ! listener.calcProgressed( step, maxStep, null ) ) break;
			}
			
		}
		
		// All NaN means no output step produced a usable value, as when the cell shape never
		// changes and the elimination divides zero by zero. Rows left at 0.0 by an early stop or
		// an unknown crystal code keep this test false.
		if( out.isAllNaN() ){
			throw new IOException(ResourceManager.getString("SFF_FIXED_CELL"));
		}
		
	}
	
	/**
	 * Holds one series per entry of the 6x6 matrix, each samplesCount long. Each field cRC names
	 * row R and column C, 1-based, and shares its array with c, so a write through c23 is what
	 * getResult(1, 2) returns.
	 */
	public static class Result {
		
		public double[] c11;
		public double[] c12;
		public double[] c13;
		public double[] c14;
		public double[] c15;
		public double[] c16;
		public double[] c21;
		public double[] c22;
		public double[] c23;
		public double[] c24;
		public double[] c25;
		public double[] c26;
		public double[] c31;
		public double[] c32;
		public double[] c33;
		public double[] c34;
		public double[] c35;
		public double[] c36;
		public double[] c41;
		public double[] c42;
		public double[] c43;
		public double[] c44;
		public double[] c45;
		public double[] c46;
		public double[] c51;
		public double[] c52;
		public double[] c53;
		public double[] c54;
		public double[] c55;
		public double[] c56;
		public double[] c61;
		public double[] c62;
		public double[] c63;
		public double[] c64;
		public double[] c65;
		public double[] c66;

	/**
	 * Backing store indexed [row][column][sample], all 0-based.
	 */
	private double [][][] c;
		
		private Result( int samplesCount ){
					
			// Every value starts at 0.0 until calcImpl writes its row.
			c = new double[6][6][samplesCount];
		
			c11 = c[0][0];
			c12 = c[0][1];
			c13 = c[0][2];
			c14 = c[0][3];
			c15 = c[0][4];
			c16 = c[0][5];

			c21 = c[1][0];
			c22 = c[1][1];
			c23 = c[1][2];
			c24 = c[1][3];
			c25 = c[1][4];
			c26 = c[1][5];

			c31 = c[2][0];
			c32 = c[2][1];
			c33 = c[2][2];
			c34 = c[2][3];
			c35 = c[2][4];
			c36 = c[2][5];

			c41 = c[3][0];
			c42 = c[3][1];
			c43 = c[3][2];
			c44 = c[3][3];
			c45 = c[3][4];
			c46 = c[3][5];

			c51 = c[4][0];
			c52 = c[4][1];
			c53 = c[4][2];
			c54 = c[4][3];
			c55 = c[4][4];
			c56 = c[4][5];

			c61 = c[5][0];
			c62 = c[5][1];
			c63 = c[5][2];
			c64 = c[5][3];
			c65 = c[5][4];
			c66 = c[5][5];

	}
	
		/** Returns calculation result corresponding to i j indexes. */
		public double[] getResult( int i, int j ){
			// Returns the backing array itself, so later writes show through it.
			return c[i][j];
		}
		
		/**
		 * True only if every value in all 36 series is NaN. With zero samples it stays true, since
		 * there is nothing to check.
		 */
		public boolean isAllNaN(){
			boolean allNaN = true;
			for( int i=0; i < c.length; i++ )
				for( int j=0; j < c[i].length; j++ )
					for( int k=0; k < c[i][j].length; k++ )
						allNaN &= Double.isNaN(c[i][j][k]);
			return allNaN;
		}
		
	}

	@Override
	public List<AnalysisXYResult> getResults() {
        // LinkedHashMap keeps insertion order: C11..C16, then C22..C26, down to C66.
        Map<String, double[]> yResults = new LinkedHashMap<String, double[]>();
        String cij = new String();
        for( int i=0; i < 6; i++ ){
            // j starts at i, so only the 21 upper-triangle series are exported; lower entries such
            // as c21 are reachable only through getResult.
            for( int j=i; j < 6; j++ ){
                cij = "C" + Integer.toString(i + 1) + Integer.toString(j + 1);
                yResults.put(cij, getResult( i, j ));
                }
            }
		
		// All 21 series share the time axis x. The axis labels and suffix match the ones
		// parseResult passes when reading a stored result back.
		AnalysisXYResult result = new AnalysisXYResult( yResults,x,
				"Time [ps]", "Modulus of Elasticity [GPa]",CACheFileType.SFF.getSuffix(),getDescription() );
		List<AnalysisXYResult> allResults = new ArrayList<AnalysisXYResult>();
		allResults.add(result);

		return allResults;
	}
	
	@Override
	public String getDescription() {
		return "Modulus of Elasticity"; 		
	}

	@Override
	public void writeSettings(PrintWriter pw) {
		// Writes five lines in the order parseSettings reads them, so changing one side means
		// changing the other.
		pw.println(settings.getStart());
		pw.println(settings.getEnd());
		pw.println(settings.getOutputStart());
		pw.println(settings.getOutputInterval());
		pw.println(settings.getCrystal());
		
	}

	public static SffFuncSettings parseSettings(BufferedReader br) throws IOException,
			NumberFormatException {

		// Each value sits alone on its line and is trimmed before parsing. A missing line makes
		// readLine return null and trim throw NullPointerException; non-numeric text throws
		// NumberFormatException.
		int start = Integer.parseInt(br.readLine().trim());
		int end = Integer.parseInt(br.readLine().trim());
		int outputStart = Integer.parseInt(br.readLine().trim());
		int outputInterval = Integer.parseInt(br.readLine().trim());
		int crystal = Integer.parseInt(br.readLine().trim());
		
		return new SffFuncSettings( start, end, outputStart, outputInterval, crystal );
	}

	public static AnalysisXYResult parseResult(BufferedReader br) throws IOException, NumberFormatException {
		// Uses the same labels, suffix and description as getResults.
		return AnalysisXYResult.parseResult(br, "Time [ps]", "Modulus of Elasticity [GPa]", CACheFileType.SFF.getSuffix(),
				"Modulus of Elasticity");
	}

}
