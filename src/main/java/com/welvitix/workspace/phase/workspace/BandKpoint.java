/*
 * Turns a short list of special k-points into evenly stepped paths between them, giving every
 * point as integer numerators over a common denominator. parse reads a step length, three rows of
 * a 3x3 matrix, then one point per line as three numerators, a denominator and an optional #
 * label. For each consecutive pair it turns the fractional difference into a length through the
 * matrix, splits the segment into floor(length/step) equal steps, and stores the generated points
 * per segment in KpointData. write prints the point total twice and then one line per point ending
 * in a weight of 1. makeKpointData does the same work in one pass and prints its progress.
 */
package com.welvitix.workspace.phase.workspace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BandKpoint {
	public static void main(String[] args) throws Exception {
		// Expects exactly an input path and an output path; otherwise it prints usage and returns
		// without writing.
		if ( args.length != 2 ) {
			System.out.println( "Usage: java BandKpoint inputfile outputfile" );
			return;
		}
		File infile = new File( args[0] );
		File outfile = new File( args[1] );
		if ( !infile.exists() ) {
			System.out.println( "'" + infile + "' does not exist." );
			return;
		}
		BandKpoint obj = new BandKpoint();
		KpointData kpointData = obj.parse( infile );
		obj.write(outfile, kpointData);
	}
	/**
	 * Set by parse and also returned from it; write takes its data as a parameter instead.
	 */
	KpointData kpointData = null;
	
	public KpointData parse( File file ) throws Exception {
		return parse( new FileInputStream(file) );
	}
	public KpointData parse( InputStream is ) throws Exception {
		BufferedReader reader = null;
		double distance = 0.0;
		double rlvec[][] = new double[3][];
		ArrayList<int[]> v_skp = new ArrayList<int[]>();
		ArrayList<double[]> v_skv = new ArrayList<double[]>();
		ArrayList<String> v_symbol = new ArrayList<String>();

		try {
			reader = new BufferedReader( new InputStreamReader(is) );

			String line;
			int lineNum = 0;
			while ((line = reader.readLine()) != null) {
				if (lineNum == 0) {
					distance = Double.parseDouble( line.trim() );
				} else if (lineNum <= 3) {
					// Tokens are split on spaces only; each of these three lines must start with
					// three numbers, which become one row of the matrix used for segment lengths.
					StringTokenizer st = new StringTokenizer( line, " " );
					rlvec[lineNum-1] = new double[] {
							Double.parseDouble(st.nextToken()), 
							Double.parseDouble(st.nextToken()), 
							Double.parseDouble(st.nextToken())
					};
				} else {
					StringTokenizer st = new StringTokenizer( line, " " );
					int nTokens = st.countTokens();
					// Lines with fewer than four tokens, such as blank lines, are skipped.
					if (nTokens < 4) {
						continue;
					}
					int skp[] = {
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken())					
					};
					// Fractional coordinates; e.g. 4 0 0 8 gives (0.5, 0, 0).
					double skv[] = {
							(double)skp[0]/skp[3],
							(double)skp[1]/skp[3],
							(double)skp[2]/skp[3]
					};
					v_skp.add(skp);
					v_skv.add(skv);
					int pos = line.indexOf( "#" );
					String symbol = "";
					// A label needs a # after the first character; the text after it is trimmed,
					// and a line without one gets an empty label so v_symbol stays parallel to the
					// points.
					if ( 0 < pos) {
						symbol = line.substring(pos+1).trim();
					}
					v_symbol.add(symbol);
				}
				lineNum++;
			}
			int nsk = v_skv.size();
			int ndiv[] = new int[nsk];

			// ndiv[i-1] counts the steps from point i-1 to point i, and the last entry stays 0. A
			// segment shorter than distance gets 0 steps and so contributes no generated points.
			for (int i = 1; i < nsk; i++) {
				double skv0[] = v_skv.get(i-1);
				double skv1[] = v_skv.get(i);
				double dkc[] = {0.0, 0.0, 0.0};
				for ( int j = 0; j < 3; j++ ) {
					for ( int k = 0; k < 3; k++ ) {
						dkc[j] += rlvec[j][k] * (skv1[k] - skv0[k]);
					}
				}
				double dst = Math.sqrt( Math.pow( dkc[0], 2.0 ) + Math.pow( dkc[1], 2.0 ) + Math.pow( dkc[2], 2.0 ) );
				ndiv[i-1] = (int)(dst/distance);
			}

			// Needs at least two special points: with none this size is negative and throws, and
			// with one the lookup of point 1's denominator below fails.
			double orivec[][] = new double[nsk-1][];
			for ( int i = 0; i < nsk-1; i++ ) {
				double skv0[] = v_skv.get(i);
				double skv1[] = v_skv.get(i+1);
				orivec[i] = new double[3];
				for (int j = 0; j < 3; j++) {
					orivec[i][j] = (skv1[j] - skv0[j]) / ndiv[i];
				}
			}
			
			int nkv = 0;

			kpointData = new KpointData( nsk, v_symbol );

			// Segment 0 holds only the first special point; segment i holds ndiv[i-1] points
			// stepping from point i-1 and ending, up to rounding, on point i.
			for ( int i = 0; i < nsk; i++ ) {
				int refpos;
				int cnt;
				if (i == 0) {
					refpos = 0;
					cnt = 1;
				} else {
					refpos = i-1;
					cnt = ndiv[i-1];
				}
				// kpt is the stored array itself, so stepping overwrites v_skv[refpos] in place;
				// this works because orivec is already computed and each later segment starts from
				// the next stored point, which has not been stepped yet.
				double kpt[] = v_skv.get(refpos);
				for ( int j = 0; j < cnt; j++ ) {
					int[] numeDeno = new int[4];
					// The denominator is the product of both end denominators and the step count.
					// Example: ends 0/8 and 4/8 on x with 4 steps give 8*8*4 = 256 and a step of
					// 0.125, so the points are 32, 64, 96 and 128 over 256.
					numeDeno[3] = v_skp.get(refpos)[3] * v_skp.get(refpos+1)[3] * ndiv[refpos];
					for (int k = 0; k < 3; k++) {
						if (0 < i) {
							kpt[k] += orivec[i-1][k];
						}
						// Rounds to the nearest integer with halves going away from zero, so
						// mirrored coordinates get equal magnitudes.
						if ( 0.0 < kpt[k] ) {
							numeDeno[k] = (int)(kpt[k] * numeDeno[3] + 0.5);
						} else {
							numeDeno[k] = (int)(kpt[k] * numeDeno[3] - 0.5);
						}
					}
					
					kpointData.addKpoint( i, numeDeno[0], numeDeno[1], numeDeno[2], numeDeno[3] );
					nkv++;
				}
			}
		} finally {
			// A close failure is ignored so it cannot hide an exception from the parsing above.
			if ( reader != null ) {
				try {
					reader.close();
				} catch (Exception ex) {
					
				}
			}
		}
		return kpointData;
	}
	
	public void write( File file, KpointData kpointData ) throws Exception {
		// Requires a KpointData from parse; null is rejected before the output file is opened.
		if ( kpointData == null ) {
			throw new Exception("Kpoint file parsing is not done yes.");
		}
		BufferedWriter writer = null;
		int nkv;
		try {
			nkv = kpointData.getTotalKpointsNumber();

			writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(file) ) );
			// The first line repeats the total point count twice; each following line holds the
			// three numerators, the denominator and a fixed 1.
			writer.write( nkv +" " + nkv);
			writer.newLine();
			for ( int i = 0; i < kpointData.size(); i++ ) {
				int num = kpointData.size(i);
				for ( int j = 0; j < num; j++ ) {
					int[] data = kpointData.get( i,  j );
					for ( int k = 0; k < 4; k++ ) {
						writer.write( String.valueOf(data[k]) );
						writer.write( " " );
					}
					writer.write("1");
					writer.newLine();
				}
			}
			writer.close();
		} finally {
			if ( writer != null ) {
				try {
					writer.close();
				} catch (Exception ex) {
					
				}
			}
		}
	}
	
	
	/**
	 * Same stepping as parse, but every line after the fourth must carry four integers, labels are
	 * ignored, and distances, step counts, step vectors and each generated point are printed
	 * before the file is written.
	 */
	private void makeKpointData(File infile, File outfile) throws Exception {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		double distance = 0.0;
		double rlvec[][] = new double[3][];
		ArrayList<int[]> v_skp = new ArrayList<int[]>();
		ArrayList<double[]> v_skv = new ArrayList<double[]>();

		try {
			reader = new BufferedReader( new InputStreamReader( new FileInputStream(infile) ) );
			writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outfile) ) );

			String line;
			int lineNum = 0;
			while ((line = reader.readLine()) != null) {
				if (lineNum == 0) {
					distance = Double.parseDouble( line.trim() );
				} else if (lineNum <= 3) {
					StringTokenizer st = new StringTokenizer( line, " " );
					rlvec[lineNum-1] = new double[] {
							Double.parseDouble(st.nextToken()), 
							Double.parseDouble(st.nextToken()), 
							Double.parseDouble(st.nextToken())
					};
				} else {
					StringTokenizer st = new StringTokenizer( line, " " );
					int skp[] = {
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken())					
					};
					double skv[] = {
							(double)skp[0]/skp[3],
							(double)skp[1]/skp[3],
							(double)skp[2]/skp[3]
					};
					v_skp.add(skp);
					v_skv.add(skv);
				}
				lineNum++;
			}
			int nsk = v_skv.size();
			int ndiv[] = new int[nsk];

			for (int i = 1; i < nsk; i++) {
				double skv0[] = v_skv.get(i-1);
				double skv1[] = v_skv.get(i);
				double dkc[] = {0.0, 0.0, 0.0};
				for ( int j = 0; j < 3; j++ ) {
					for ( int k = 0; k < 3; k++ ) {
						dkc[j] += rlvec[j][k] * (skv1[k] - skv0[k]);
					}
				}
				double dst = Math.sqrt( Math.pow( dkc[0], 2.0 ) + Math.pow( dkc[1], 2.0 ) + Math.pow( dkc[2], 2.0 ) );
				System.out.println( "Distance of " + i + " = " + dst );
				ndiv[i-1] = (int)(dst/distance);
			}
			System.out.print( "division numbers =" );
			for ( int i = 0; i < ndiv.length - 1; i++) {
				System.out.print( " " + ndiv[i] );
			}
			System.out.println();

			double orivec[][] = new double[nsk-1][];
			for ( int i = 0; i < nsk-1; i++ ) {
				double skv0[] = v_skv.get(i);
				double skv1[] = v_skv.get(i+1);
				orivec[i] = new double[3];
				for (int j = 0; j < 3; j++) {
					orivec[i][j] = (skv1[j] - skv0[j]) / ndiv[i];
				}
				System.out.print( "i=" + i );
				for (int j = 0; j < 3; j++) {
					System.out.print( " " + orivec[i][j] );
				}
				System.out.println();
			}
			
			// Write K-point data
			int nkv = 0;
			ArrayList<int[]> v_numeDeno = new ArrayList<int[]>();

			for ( int i = 0; i < nsk; i++ ) {
				int refpos;
				int cnt;
				if (i == 0) {
					refpos = 0;
					cnt = 1;
				} else {
					refpos = i-1;
					cnt = ndiv[i-1];
				}
				double kpt[] = v_skv.get(refpos);
				for ( int j = 0; j < cnt; j++ ) {
					int[] numeDeno = new int[4];
					v_numeDeno.add( numeDeno );
					numeDeno[3] = v_skp.get(refpos)[3] * v_skp.get(refpos+1)[3] * ndiv[refpos];
					for (int k = 0; k < 3; k++) {
						if (0 < i) {
							kpt[k] += orivec[i-1][k];
						}
						if ( 0.0 < kpt[k] ) {
							numeDeno[k] = (int)(kpt[k] * numeDeno[3] + 0.5);
						} else {
							numeDeno[k] = (int)(kpt[k] * numeDeno[3] - 0.5);
						} 
					}
					System.out.println( (nkv+1) + " : " + kpt[0] + " " + kpt[1] + " " + kpt[2] );
					System.out.println( "    => " + numeDeno[0] + "/" +  numeDeno[3] + " " +  numeDeno[1] + "/" +  numeDeno[3]+ " " +  numeDeno[2] + "/" +  numeDeno[3] );
					nkv++;
				}
			}
			writer.write( nkv +" " + nkv);
			writer.newLine();
			for (int i = 0; i < nkv; i++) {
				int[] numeDeno = v_numeDeno.get(i);
				for (int j = 0; j < 4; j++) {
					writer.write( String.valueOf( numeDeno[j] ) );
					writer.write( " " );
				}
				writer.write( "1" );
				writer.newLine();
			}
		} finally {
			if ( reader != null ) {
				try {
					reader.close();
				} catch (Exception ex) {
					
				}
			}
			if ( writer != null ) {
				try {
					writer.close();
				} catch (Exception ex) {
					
				}
			}
		}
	}

	/**
	 * Generated points grouped by segment: list i holds segment i's points as {n1, n2, n3, denom},
	 * and v_symbol, kept as the list passed in, holds the label of special point i.
	 */
	public class KpointData {
		ArrayList<ArrayList<int[]>> kpoints;
		ArrayList<String> v_symbol;
		KpointData( int nsk, ArrayList<String> v_symbol ) {
			this.v_symbol = v_symbol;
			kpoints = new ArrayList<ArrayList<int[]>>();
			for ( int i = 0; i < nsk; i++ ) {
				kpoints.add( new ArrayList<int[]>() );
			}
		}
		void addKpoint( int idx, int v0, int v1, int v2, int v3 ) {
			kpoints.get(idx).add( new int[] { v0, v1, v2, v3 } );
		}
		int size() {
			return kpoints.size();
		}
		int getTotalKpointsNumber() {
			int num = 0;
			for ( int i = 0; i < kpoints.size(); i++ ) {
				num +=size(i);
			}
			return num;
		}
		int size( int idx ) {
			return kpoints.get(idx).size();
		}
		int[] get( int idx0, int idx1 ) {
			return kpoints.get(idx0).get(idx1);
		}
		String getSymbol( int idx ) {
			return v_symbol.get(idx);
		}
		
	}
}
