/*
 * Reads the five integer header values from the first line of a potential file; PhaseData uses
 * only the valence count returned by getIval.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class PotentialFileReader {
	private int iZatom = 0;
	private int iIval = 0;
	private int iIloc = 0;
	private int iItpcc = 0;
	private int iGgapbe = 0;
	private File file;
	public PotentialFileReader(File file){
		this.file = file;
	}
	/**
	 * Only the first line is read. An empty file passes null to StringTokenizer, and fewer than
	 * five tokens makes nextToken throw NoSuchElementException. The finally block closes the
	 * reader in every case and ignores errors from close.
	 */
	public void read() throws IOException{
		BufferedReader reader = null;
		try{
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

		String line = reader.readLine();
		StringTokenizer tk = new StringTokenizer(line);
		iZatom = Integer.parseInt(tk.nextToken());
		iIval = Integer.parseInt(tk.nextToken());
		iIloc = Integer.parseInt(tk.nextToken());
		iItpcc = Integer.parseInt(tk.nextToken());
		iGgapbe = Integer.parseInt(tk.nextToken());
		}
		finally{
			if(reader != null){
				try{
					reader.close();
				}catch(Exception e) { ; }
			}
		}
	}
	int getIval(){
		return iIval;
	}
	void setIval(int i){
		this.iIval = i;
	}
}
