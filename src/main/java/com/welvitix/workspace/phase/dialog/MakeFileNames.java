/*
 * Writes a namelist file named by sFileNames, opening with "&fnames" and closing with "&end". Each
 * entry is an absolute path built from the user.dir system property. There is one F_INP line, one
 * F_POT line per atom kind, and fixed F_DYNM, F_CHGT, F_ENF and F_ZAJ lines whose names are
 * derived from sFileNames. All the work happens in the constructor. An existing file of that name
 * is overwritten, exceptions are only printed, and the writer is closed in finally.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes the file names namelist (&fnames) for the given input file
 * and potential files.
 *
 */
public class MakeFileNames {
	FileOutputStream stream = null;
	OutputStreamWriter osr = null;
	BufferedWriter bw = null;

	public MakeFileNames(String sFileNames,int iAtomKind,String[] sPot){
	
		try{
			stream = new FileOutputStream(sFileNames);
			osr = new OutputStreamWriter(stream);
			bw = new BufferedWriter(osr);
			bw.write("&fnames" + "\n");
			bw.write(" F_INP = "+System.getProperty("user.dir")+"/"+sFileNames + "\n");
			// Indices are written 1-based. With iAtomKind 2, the lines F_POT(1) and F_POT(2) take
			// sPot[0] and sPot[1]. If sPot has fewer entries than iAtomKind, the loop throws, the
			// exception is caught below, and the file is left without "&end".
			for(int i=0;i<iAtomKind;i++){
				bw.write(" F_POT("+(i+1)+") = "+System.getProperty("user.dir")+"/"+sPot[i] + "\n");
			}
			bw.write(" F_DYNM = "+System.getProperty("user.dir")+"/nfdynm_" + sFileNames + "\n");
			bw.write(" F_CHGT = "+System.getProperty("user.dir")+"/nfchgt" + sFileNames + "\n");
			bw.write(" F_ENF = "+System.getProperty("user.dir")+"/nfefn_" + sFileNames + "\n");
			bw.write(" F_ZAJ = "+System.getProperty("user.dir")+"/zaj_" + sFileNames + "\n");
	 		 		 
			bw.write("&end" + "\n");	
		}
		catch (Exception e) {

			e.printStackTrace();

		}
		finally {
			try {
				// Closing bw flushes the buffered text and also closes the wrapped writer and file
				// stream.
				if (bw != null) {
					bw.close();
				}
			}catch (Exception et) {

				et.printStackTrace();

			}
		}		
	}
}
