/*
 * Loads element rows from a URL into a map keyed by the lower-cased symbol. Each value holds the
 * five raw tokens: symbol, atomic number, mass, potential and zeta. The getters look up one of
 * those tokens by its position.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Read element table
 */
public class ElementTable {
	private HashMap<String,String[]> hmElements = new HashMap<String,String[]>();
	/**
	 * Read URL of element file
	 * @param url URL of element file
	 * @throws IOException 
	 */
	public ElementTable(URL url) throws IOException {
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			
			while((line = reader.readLine())!=null) {
				if (line.trim().length()==0 || line.startsWith("#") || line.startsWith("//")) {
					continue;
				}
				StringTokenizer tk = new StringTokenizer(line);
				
				// Lines with fewer than five tokens are skipped, and tokens after the fifth are
				// ignored.
				if (5 > tk.countTokens()) {
					continue;
				}	
				String symb = tk.nextToken();
				String atomnum=tk.nextToken();
				String mass=tk.nextToken();
				String pot=tk.nextToken();
				String zeta=tk.nextToken();
				// Lower-casing the key makes lookups case-insensitive, and a repeated symbol
				// replaces the earlier row.
				hmElements.put(symb.toLowerCase(), new String[]{symb,atomnum,mass,pot,zeta});
			}
		} finally {
			if (reader!=null) {
				try {reader.close();} catch (Exception e) {;}
			}
		}
	}

	String getAtomNumber(String symb) {
		return getElement(symb,1);
	}

	String getMass(String symb) {
		return getElement(symb,2);
	}

	String getPotential(String symb) {
		return getElement(symb,3);
	}	

	String getZeta(String symb) {
		return getElement(symb,4);
	}

	private String getElement(String symb,int pos) {
		String [] elt = hmElements.get(symb.toLowerCase());
		
		// An unknown symbol yields an empty string rather than null.
		if (elt==null) {
			return "";
		}
		return elt[pos];
	}
}
