/*
 * Supplies a case-insensitive, alphabetically sorted map from solvent name to density. The
 * constructor loads solvents.txt from the user path when that file exists. Otherwise it lists the
 * .csf files in the given folder, takes each one's density from a built-in table (or 1 when the
 * name is unknown) and writes the result back with saveSolvents, so later runs read the file
 * instead of the folder. The map is shared live through getSolvents, and saveSolvents writes its
 * current contents in the same " : " line format the loader parses.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class Solvents {

	/**
	 * Used only as the owner component when load or save errors are reported.
	 */
	private Component parent;
	
	private static final String SOLVENTS_FILE_NAME = "solvents.txt";
	
	/**
	 * Stays null if opening the file throws before the map is created. Otherwise keys compare
	 * case-insensitively, so "Water" and "water" are one entry.
	 */
	private SortedMap<String, Double> solvents;
		
		/**
		 * Loading happens here and may create solvents.txt, so constructing this class can write
		 * to disk.
		 */
		public Solvents(Component parent, String solventsFolderPath) {
			this.parent = parent;
			
			loadSolvents(solventsFolderPath);
		}
		
		/**
		 * The folder path is consulted only when solvents.txt is missing; once the file exists,
		 * new .csf files in the folder are not picked up here.
		 */
		private void loadSolvents(String solventsFolderPath) {
			File solventsFile = new File(WELVITIXPreferences.getCACheUserPath(), SOLVENTS_FILE_NAME);
			
			if(solventsFile.exists()) {
				try(BufferedReader reader = new BufferedReader(new FileReader(solventsFile))) {
					solvents = new TreeMap<String, Double>(String.CASE_INSENSITIVE_ORDER);
					
					String line = null;
					
					while((line = reader.readLine()) != null) {
						// Each line must be a name, then space-colon-space, then a number: "water
						// : 1.0" gives key "water" and value 1.0. Lines with no separator, or with
						// more than one, are skipped. A name repeated in another case keeps its
						// first spelling and takes the last density.
						String[] words = line.split(" : ");
						if(words.length == 2) {
							String key = words[0];
							double value = Util.parseDouble(words[1]);
							solvents.put(key, value);
						}
					}
				} catch(Exception ex) {
					// Any exception stops reading, and entries read before it stay in the map.
					new AWTExceptionHandler().handle(parent, ex, "Couldn't load solvents");
				}
			} else {		
				// This lookup ignores case. "Benzene.csf" finds the entry and gets density 0.8765.
				TreeMap<String, Double> defaultSolvents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				
				// Densities are in the unit of the table model's density column, g/cm³. Keys only
				// need to match file names ignoring case.
				defaultSolvents.put("acetic acid", 1.0446);
				defaultSolvents.put("acetone", 0.7845);
				defaultSolvents.put("acetonitrile", 0.7857);
				defaultSolvents.put("acetophenone", 1.03);
				defaultSolvents.put("ammonia", 0.717);
				defaultSolvents.put("aniline", 1.022);
				defaultSolvents.put("anisole", 0.995);
				defaultSolvents.put("benzene", 0.8765);
				defaultSolvents.put("benzonitrile", 1.01);
				defaultSolvents.put("benzyl alcohol", 1.045);
				defaultSolvents.put("bromobenzene", 1.492);
				defaultSolvents.put("bromoethane", 1.46);
				defaultSolvents.put("bromoform", 2.89);
				defaultSolvents.put("bromooctane", 1.118);
				defaultSolvents.put("isobutanol", 0.802);
				defaultSolvents.put("1-butanol", 0.8095);
				defaultSolvents.put("2-butanol", 0.8063);
				defaultSolvents.put("tert-butanol", 0.7887);
				defaultSolvents.put("2-butanone", 0.7999);
				defaultSolvents.put("butyl acetate", 0.8825);
				defaultSolvents.put("n-butylbenzene", 0.860);
				defaultSolvents.put("sec-butylbenzene", 0.862);
				defaultSolvents.put("t-butylbenzene", 0.867);
				defaultSolvents.put("carbon disulfide", 1.2632);
				defaultSolvents.put("carbon tetrachloride", 1.5940);
				defaultSolvents.put("chlorobenzene", 1.1058);
				defaultSolvents.put("chloroform", 1.4788);
				defaultSolvents.put("chlorohexane", 0.7739);
				defaultSolvents.put("m-cresol", 1.034);
				defaultSolvents.put("cyclohexane", 0.779);
				defaultSolvents.put("cyclohexanone", 0.9478);
				defaultSolvents.put("decalin", 0.896);
				defaultSolvents.put("decane", 0.730);
				defaultSolvents.put("decanol", 0.830);
				defaultSolvents.put("dibromoethane", 2.18);
				defaultSolvents.put("dibutyl ether", 0.764);
				defaultSolvents.put("o-dichlorobenzene", 1.306);
				defaultSolvents.put("p-dichlorobenzene", 1.248);
				defaultSolvents.put("1,2-dichloroethane", 1.245);
				defaultSolvents.put("methylene chloride", 1.326);
				defaultSolvents.put("diethyl ether", 0.713);
				defaultSolvents.put("diethylene glycol", 1.1197);
				defaultSolvents.put("diglyme (diethylene glycol dimethyl ether)", 0.943);
				defaultSolvents.put("DMF (dimethyl-formamide)", 0.9445);
				defaultSolvents.put("2,6-dimethylpyridine", 0.925);
				defaultSolvents.put("1,4-dioxane", 1.033);
				defaultSolvents.put("diphenyl ether", 1.08);
				defaultSolvents.put("diisopropyl ether", 0.725);
				defaultSolvents.put("DMSO (dimethyl sulfoxide)", 1.092);
				defaultSolvents.put("dodecane", 0.749);
				defaultSolvents.put("ethanol", 0.789);
				defaultSolvents.put("ethoxybenzene", 0.967);
				defaultSolvents.put("ethyl acetate", 0.895);
				defaultSolvents.put("ethylbenzene", 0.867);
				defaultSolvents.put("ethylene glycol", 1.115);
				defaultSolvents.put("fluorobenzene", 1.024);
				defaultSolvents.put("fluorooctane", 0.814);
				defaultSolvents.put("formamide", 1.134);
				defaultSolvents.put("formic acid", 1.220);
				defaultSolvents.put("glycerin", 1.261);
				defaultSolvents.put("glyme (1,2-dimethoxy-ethane)", 0.8637);
				defaultSolvents.put("heptane", 0.684);
				defaultSolvents.put("heptanol", 0.823);
				defaultSolvents.put("hexadecane", 0.7733);
				defaultSolvents.put("hexadecyl iodide", 1.121);
				defaultSolvents.put("HMPA (hexamethylphosphoramide)", 1.03);
				defaultSolvents.put("HMPT (hexamethylphosphoroustriamide)", 0.898);
				defaultSolvents.put("hexane", 0.659);
				defaultSolvents.put("hexanol", 0.814);
				defaultSolvents.put("hydrazine", 1.021);
				defaultSolvents.put("iodobenzene", 1.823);
				defaultSolvents.put("mesitylene", 0.864);
				defaultSolvents.put("methanol", 0.791);
				defaultSolvents.put("methoxyethanol", 0.965);
				defaultSolvents.put("methylformamide", 1.159);
				defaultSolvents.put("MTBE (methyl t-butyl ether)", 0.741);
				defaultSolvents.put("4-methylpentan-2-one", 0.801);
				defaultSolvents.put("2-methylpyridine", 0.944);
				defaultSolvents.put("NMP (N-methyl-2-pyrrolidinone)", 1.033);
				defaultSolvents.put("N-N-dimethylacetamide", 0.94);
				defaultSolvents.put("nitrobenzene", 1.196);
				defaultSolvents.put("nitroethane", 1.046);
				defaultSolvents.put("nitrogen", 1.165);
				defaultSolvents.put("nitromethane", 1.382);
				defaultSolvents.put("o-nitrotoluene", 1.162);
				defaultSolvents.put("nonane", 0.718);
				defaultSolvents.put("nonanol", 0.827);
				defaultSolvents.put("isooctane", 0.692);
				defaultSolvents.put("n-octane", 0.703);
				defaultSolvents.put("octanol", 0.825);
				defaultSolvents.put("pentadecane", 0.769);
				defaultSolvents.put("pentane", 0.626);
				defaultSolvents.put("pentanol", 0.812);
				defaultSolvents.put("perfluorobenzene", 1.612);
				defaultSolvents.put("phosphoryl chloride", 1.645);
				defaultSolvents.put("1-propanol", 0.803);
				defaultSolvents.put("2-propanol", 0.785);
				defaultSolvents.put("isopropylbenzene", 0.864);
				defaultSolvents.put("p-isopropyltoluene", 0.86);
				defaultSolvents.put("pyridine", 0.982);
				defaultSolvents.put("sulfolane", 1.261);
				defaultSolvents.put("tetrachloroethylene", 1.623);
				defaultSolvents.put("THF (tetrahydrofuran)", 0.8833);
				defaultSolvents.put("tetralin", 0.973);
				defaultSolvents.put("toluene", 0.867);
				defaultSolvents.put("tributyl phosphate", 0.977);
				defaultSolvents.put("triethyl amine", 0.728);
				defaultSolvents.put("trifluoroacetic acid", 1.480);
				defaultSolvents.put("1,2,4-trimethylbenzene", 0.876);
				defaultSolvents.put("undecane", 0.740);
				defaultSolvents.put("water", 1.0);
				defaultSolvents.put("m-xylene", 0.868);
				defaultSolvents.put("o-xylene", 0.897);
				defaultSolvents.put("p-xylene", 0.861);
				
				// Only regular files whose names end in lowercase ".csf" count. The part before
				// the last dot becomes the solvent name, so "acetic acid.csf" yields "acetic
				// acid".
				ArrayList<String> solventFilenames = new ArrayList<>();
				
				File solventsFolder = new File(solventsFolderPath);
				
				if(solventsFolder.exists() && solventsFolder.isDirectory()) {
					for(File file: solventsFolder.listFiles()) {
						if(file.isFile() && file.getName().endsWith(".csf")) {
							String fileName = file.getName();
							int dotPos = fileName.lastIndexOf(".");
							String solventName = fileName.substring(0, dotPos);
							solventFilenames.add(solventName);
						}
					}
				}
					
				String[] solventNames = solventFilenames.toArray(new String[solventFilenames.size()]);
				
				// The new map holds only solvents that have a .csf file. Table entries without a
				// file are left out, and the key keeps the file name's spelling.
				solvents = new TreeMap<String, Double>(String.CASE_INSENSITIVE_ORDER);
				
				for(String s: solventNames) {	
					// Names missing from the table get density 1, for example a file named "my
					// blend.csf".
					double density = 1;
					
					if(defaultSolvents.containsKey(s)) {
						density = defaultSolvents.get(s);
					}
					
					solvents.put(s, density);
				}
			
				// Written even when the folder is missing or empty; the saved file is then empty,
				// and later loads return an empty map.
				saveSolvents();
			}
		}
		
		/**
		 * Overwrites solvents.txt with one "name : density" line per entry, in the map's sorted
		 * order, reading each density back from the map. Errors go to the exception handler.
		 */
		public void saveSolvents() {
			File solventsFile = new File(WELVITIXPreferences.getCACheUserPath(), SOLVENTS_FILE_NAME);
			
			
			try(BufferedWriter writer = new BufferedWriter(new FileWriter(solventsFile))) {
				for(String solvent: solvents.keySet()) {
					// getDefaultDensity returns the map's current value, so densities changed
					// through getSolvents are the ones that get saved.
					double density = getDefaultDensity(solvent);

					writer.write(solvent + " : " + density);
					writer.newLine();
				}
			} catch(Exception ex) {
				new AWTExceptionHandler().handle(parent, ex, "Couldn't save solvents");
			}
		}
	
		/**
		 * Returns the live map, not a copy, so changes made by the caller persist on the next
		 * saveSolvents.
		 */
		public SortedMap<String, Double> getSolvents() {
			return solvents;
		}
		
		/**
		 * Returns a snapshot array in case-insensitive alphabetical order; later map changes do
		 * not show in it.
		 */
		public String[] getSolventNames() {
			return solvents.keySet().toArray(new String[solvents.size()]);
		}
		
		/**
		 * The lookup ignores case. A name with no entry makes get return null, and unboxing that
		 * null into a double throws NullPointerException.
		 */
		public double getDefaultDensity(String solventName) {
			double density = solvents.get(solventName);
			
			return density;
		}
	}
