/*
 * Reads a message file once, at construction, and takes eight estimated run values from it. Each
 * value comes from a line that carries a fixed upper-case phrase. Integers are parsed with
 * Integer.parseInt and decimals with Util.parseDouble. A getter returns 0 when the file could not
 * be opened, when its phrase never appeared, or when parsing stopped before reaching that line.
 */
package com.welvitix.workspace;

import com.welvitix.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class EstimationResultsMsgFileReader {
	
	private File mdmeMsgFile;
	
	private int cpuTime;
	private int realTime;
	private int memorySize;
	private int squareKSpaceCutOff;
	
	private double timeInterval;
	private double heatBathParam;
	private double cutOffRadius;
	private double ewaldParam;
	
	public EstimationResultsMsgFileReader(File mdmeMsgFile) {
		
		this.mdmeMsgFile = mdmeMsgFile;
		
		readMDMEMsgFile();
		
	}
	
	/**
	 * Scans the file line by line, and every matching line overwrites its field, so when a phrase
	 * repeats the last occurrence wins. The errors caught here are printed and not rethrown, so
	 * the constructor still returns.
	 */
	private void readMDMEMsgFile() {
		
        BufferedReader mdmeMsgFileReader = null;
		
		try {
			mdmeMsgFileReader = new BufferedReader(new FileReader(mdmeMsgFile));
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		// Nothing to read when the file could not be opened
		if (mdmeMsgFileReader == null) {
			return;
		}
		
		try {
			
			String line;
			
			while ((line = mdmeMsgFileReader.readLine()) != null) {
				
				// The test is > 0 rather than >= 0, so the phrase must be preceded by something,
				// because the value is taken from the first space-separated token. For "  3600
				// ESTIMATED REQUIRED CPU TIME" that token is "3600", and cpuTime becomes 3600.
				if (line.indexOf("ESTIMATED REQUIRED CPU TIME") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String cpuTimeEst = tokens.nextToken();
					
					// A first token that is not an integer throws NumberFormatException, which
					// leaves the while loop. Later lines are then not read, and their fields keep
					// 0.
					cpuTime = Integer.parseInt(cpuTimeEst);
					
				}
				
				if (line.indexOf("ESTIMATED REQUIRED REAL TIME") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String realTimeEst = tokens.nextToken();
					
					realTime = Integer.parseInt(realTimeEst);
									
				}
				
				if (line.indexOf("ESTIMATED REQUIRED MEMORY SIZE") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String memorySizeEst = tokens.nextToken();
					
					memorySize = Integer.parseInt(memorySizeEst);
									
				}
				
				if (line.indexOf("ESTIMATED TIME INTERVAL") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String timeIntervalEst = tokens.nextToken();
					
					timeInterval = Util.parseDouble(timeIntervalEst);
									
				}
				
				if (line.indexOf("ESTIMATED HEAT BATH PARAMETER") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String heatBathParamEst = tokens.nextToken();
					
					heatBathParam = Util.parseDouble(heatBathParamEst);
					
				}
				
				if (line.indexOf("ESTIMATED CUT-OFF RADIUS") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String cutOffRadiusEst = tokens.nextToken();
					
					cutOffRadius = Util.parseDouble(cutOffRadiusEst);
										
				}
				
				if (line.indexOf("ESTIMATED SQUARE K-SPACE CUT-OFF") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String squareKSpaceCutOffEst = tokens.nextToken();
					
					// This value is parsed as an int, so a decimal token such as "12.5" throws
					// NumberFormatException and ends the scan.
					squareKSpaceCutOff = Integer.parseInt(squareKSpaceCutOffEst);
					
				}
				
				if (line.indexOf("ESTIMATED EWALD PARAMETER") > 0) {
					
					StringTokenizer tokens = new StringTokenizer(line, " ");
					
					String ewaldParamEst = tokens.nextToken();
					
					ewaldParam = Util.parseDouble(ewaldParamEst);
										
				}
				
			}
			
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		// Runs after a normal end and after a caught error, so the reader is closed either way;
		// the earlier null check guarantees a reader exists here.
		try {
			mdmeMsgFileReader.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Several getter names differ from their source phrases: elapsed time comes from the REAL TIME
	 * line, time step from TIME INTERVAL, Fourier-space cutoff from SQUARE K-SPACE CUT-OFF, and
	 * the two scale factors from HEAT BATH and EWALD.
	 */
	public int getEstimatedCPUTime() {
		return cpuTime;
	}
	
	public int getEstimatedElapsedTime() {
		return realTime;
	}
	
	public int getEstimatedMemorySize() {
		return memorySize;
	}
	
	public double getEstimatedTimeStep() {
		return timeInterval;
	}
	
	public double getEstimatedHeatBathScalFact() {
		return heatBathParam;
	}
	
	public double getEstimatedCutoffDistance() {
		return cutOffRadius;
	}
	
	public int getEstimatedFourierSpaceCutoff() {
		return squareKSpaceCutOff;
	}
	
	public double getEstimatedConvAccelFactScalFact() {
		return ewaldParam;
	}

}
