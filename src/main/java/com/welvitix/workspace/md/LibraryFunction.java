/*
 * Loads one potential-function section of a library and matches its pattern lines against atoms of
 * a chemical sample. The section comes either from a reader (header, formula, parameter names,
 * one-based bond pairs, then raw pattern lines) or from a PotentialFunctionInfo. The bond pairs
 * become a wildcard search substructure. Intramolecular matching runs that substructure over a
 * molecule; intermolecular matching combines atom type strings from two supergroups. Both return
 * parameter copies keyed by ID arrays. Pattern lines are parsed into Entry objects lazily, on the
 * first match or update call. Edits made through Entry setters or updatePatternEntry set the
 * modified flag, and save writes the section back in the layout the reader constructor reads.
 */
package com.welvitix.workspace.md;

import com.commonplatform.dataio.PotentialFunctionInfo;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Atom;
import com.welvitix.chemicalsample.subsearch.Bond;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.Vector3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ProgressListener so that it can be passed to the substructure search, which relays
 * progress and cancellation to the outer listener.
 */
public class LibraryFunction implements	ProgressListener {
	private String libName;
	private String functionName;
	private Molecule substructure;
	/**
	 * Stays null until parsePatternEntries runs, and a null value tells callers that the raw
	 * patterns have not been parsed yet; the info constructor starts it as an empty list.
	 */
	private List<Entry> patternEntries;
	/**
	 * The -1 values remain if the reader constructor fails on the header.
	 */
	private int functionID = -1;
	private int pointsCount = -1;
	private int bondsCount = -1;
	private int parametersCount = -1;
	/**
	 * Reset at the start of each matching call, so it only reflects the most recent search.
	 */
	private int identifiedSubstructuresCount = -1;
	/**
	 * Kept verbatim so that save can write it back unchanged.
	 */
	private String headerLine;
	private String formula;
	private String parameters;
	private String [] parameterNames;
	private String [] patterns;
	/**
	 * Zero-based atom index pairs, one row per bond; save converts them back to one-based.
	 */
	private int [][] bondedAtoms;
	private NumberFormat formatter;
	private boolean torsion;
	private boolean outOfPlane;
	/**
	 * Index of the atom bonded to three others, or -1; the reader constructor sets it and
	 * skipReversed relies on it.
	 */
	private int outOfPlaneCentral;
	/**
	 * Set only for the duration of an intramolecular search, because calcProgressed reads it.
	 */
	private LibraryProgressListener outerListener;
	/**
	 * Sticky flag: once the outer listener reports cancel, it stays true until the next
	 * intramolecular search resets it.
	 */
	private boolean outerListenerStopped;
	private boolean modified;
	
	/**
	 * Six whitespace-separated integers over the whole line; the second and third must be single
	 * digits, which limits atoms and bonds to 0..9, e.g. "000123   4   3   6  0  0".
	 */
	private static final Pattern HEADER_PATTERN = Pattern.compile("(\\d+)\\s+(\\d)\\s+(\\d)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)");
	/**
	 * One bond line holding two single-digit, one-based atom numbers, e.g. "  1   2" becomes the
	 * zero-based pair 0,1.
	 */
	private static final Pattern INTERACTION_PATTERN =
		Pattern.compile("^\\s*(\\d)\\s+(\\d)\\s*$");
	
	
	/**
	 * Reads in a fixed order: header, formula, parameter-name line, bondsCount bond lines, then
	 * every remaining line as a raw pattern; problems are added to log rather than thrown.
	 */
	public LibraryFunction(BufferedReader br, List<String> log,
			String libName, String functionName) throws IOException {
		this.libName = libName;
		this.functionName = functionName;
		formatter = NumberFormat.getNumberInstance(Locale.US);
		if (formatter instanceof DecimalFormat) {
			((DecimalFormat) formatter).applyPattern("0.0000000E00");
		}
		headerLine = br.readLine();
		Matcher matcher= HEADER_PATTERN.matcher(headerLine);
		// An unmatched header leaves the object partly built, with counts at -1 and no
		// substructure.
		if (!matcher.matches()) {
			log.add("Internal error, cannot match the following header: " +
					headerLine + " in " + libName);
			return;
		}
		try {
			// The regex admits only digits, so parseInt fails here only on values beyond int
			// range.
			functionID = Integer.parseInt(matcher.group(1));
			pointsCount = Integer.parseInt(matcher.group(2));
			bondsCount = Integer.parseInt(matcher.group(3));
			parametersCount = Integer.parseInt(matcher.group(4));
		} catch (NumberFormatException nfe) {
			log.add("Invalid header: '" + headerLine + "' in " + libName);
			return;
		}
		
		formula = br.readLine();
		
		parameters = br.readLine();
		// Splits on single spaces, so consecutive spaces yield empty names.
		parameterNames = parameters.split(" ");
		
		String line = null;
		
		bondedAtoms = new int [bondsCount][2];
		for (int i=0; i<bondsCount; i++) {
			line = br.readLine();
			
			matcher = INTERACTION_PATTERN.matcher(line);
			// A bad bond line stops reading there; the substructure and patterns are then never
			// built.
			if (!matcher.matches()) {
				log.add("Not enough bond definitions in " + functionName + ", " + libName);
				return;
			}
			// Subtracting 1 turns the file's one-based atom numbers into array indexes.
			bondedAtoms [i][0] = Integer.parseInt(matcher.group(1))-1;
			bondedAtoms [i][1] = Integer.parseInt(matcher.group(2))-1;
		}
		
		
		// Must follow the bond loop, since the substructure is built from bondedAtoms.
		buildSubstructure();
		
		ArrayList<String> patternList = new ArrayList<String>();
		
		// Lines are stored unparsed; parsePatternEntries turns them into entries on first use.
		while ( (line = br.readLine() ) != null) {
			patternList.add(line);
		}
		
		patterns = patternList.toArray(new String[patternList.size()]);
		// Both checks inspect the substructure, so they need buildSubstructure to have run first.
		torsion = isTorsion();
		outOfPlaneCentral = getOutOfPlaneCenter();
		outOfPlane = outOfPlaneCentral >= 0;
		if (outOfPlane) {
			// skipReversed only knows central positions 0 and 2; other positions are just logged
			// here but make skipReversed throw later.
			if (outOfPlaneCentral != 2 && outOfPlaneCentral != 0) {
				log.add("Unsupported out-of-plane structure with central atom other than first or third one " +
						"in " + functionName + " of " + libName);
			}
		}
	}
	
	
	/**
	 * Builds the section from function metadata with no pattern lines, so patternEntries starts as
	 * an empty parsed list.
	 */
	public LibraryFunction(PotentialFunctionInfo info, String functionName) {
		functionID = info.getID();
		pointsCount = info.getAtomsCount();
		bondsCount = info.getBondsCount();
		parametersCount = info.getParametersCount();
		this.functionName = functionName;
		
		// For ID 123, 4 atoms, 3 bonds and 6 parameters this yields "000123   4   3   6  0  0",
		// which HEADER_PATTERN accepts.
		PrintfFormat headerFormat = new PrintfFormat("%06d%4d%4d%4d  %d  %d");
		headerLine = headerFormat.sprintf(new Object[]{
				functionID, pointsCount, bondsCount, parametersCount, 0, 0});
		formula = info.getFormula();
		
		parameters = "";
		// Names are joined with single spaces, e.g. {"a","b"} gives "a b", matching how the reader
		// constructor splits them.
		parameterNames = info.getParameterNames().clone();
		for (String paramName: info.getParameterNames()) {
			if (parameters.length() > 0) {
				parameters += " ";
			}
			parameters += paramName;
		}
		
		bondedAtoms = new int [bondsCount][2];
		for (int i=0; i<bondsCount; i++) {
			// The info bonds are one-based like the file format, hence the -1.
			bondedAtoms [i][0] = info.getBonds()[i][0]-1;
			bondedAtoms [i][1] = info.getBonds()[i][1]-1;
		}
		
		buildSubstructure();
		
		torsion = isTorsion();
		int central = getOutOfPlaneCenter();
		if (central >= 0) {
			outOfPlane = true;
			// Unlike the reader constructor, which only logs, this throws, and a central atom at
			// index 0 is rejected as well.
			if (central != 2) {
				throw new IllegalArgumentException("Unsupported out-of-plane structure with central atom " +
						"other than third one in " + functionName);
			}
		}
		patterns = new String [0];
		patternEntries = new ArrayList<Entry>();
	}
	
	
	/**
	 * Returns MD atom ID arrays mapped to parameter copies, or to null when no pattern fits; int[]
	 * keys hash by identity, so callers must iterate the key set rather than look up new arrays.
	 */
	public Map<int[], double[]> getMatchingIntraEntries(Molecule molecule, PartRef sgRef,
			ChemicalSample cs, List<String> log, LibraryProgressListener listener) {
		
		if (patternEntries == null) {
			parsePatternEntries(log);
		}
		
		Map<int[], double[]> matches = new HashMap<int[], double[]>();
		
		int allHits;
		identifiedSubstructuresCount = 0;
		
		// Must be set before searchIn, because the search calls back into calcProgressed, which
		// uses it.
		outerListener = listener;
		outerListenerStopped = false;
		
		listener.setCurrentItemPhase(LibraryProgressListener.LibraryItemPhase.INTRA_SEARCHING);
		
		// Passes this as the progress listener; SAVE_RESULTS makes getAtomResults available
		// afterwards, and formal charges are ignored when matching.
		allHits = substructure.searchIn(molecule, this,
				Molecule.SearchMode.ATOMS_ORDERED,
				new Molecule.SearchFlags[] { Molecule.SearchFlags.SAVE_RESULTS, Molecule.SearchFlags.IGNORE_FORMAL_CHARGE });

		listener.setCurrentItemPhase(LibraryProgressListener.LibraryItemPhase.INTRA_MATCHING);
		
		if (allHits > 0) {
			// If the search was cancelled, the hits are discarded and the torsion weakening below
			// is skipped too.
			if (! outerListenerStopped) {
				int counter = 0;
				
				for (int[] subsearchAtomIDs : substructure.getAtomResults()) {
					PartRef[] atomRefs = convertToAtomRefs(subsearchAtomIDs, molecule, cs);
					int[] mdAtomIDs	= convertToMDAtomID(atomRefs, cs);
					
					// A symmetric substructure is found once in each direction; skipReversed keeps
					// one of each pair.
					if(skipReversed(mdAtomIDs)) {
						// nothing, skipping this one to prevent recounting
					}
					else {
						identifiedSubstructuresCount ++;
						
						Entry matchedSubst = new Entry(atomRefs, sgRef, cs);
						boolean matched = false;
						// The first pattern that matches wins, so the order of the pattern lines
						// sets priority.
						for(Entry patternEntry : patternEntries) {
							if (matchedSubst.matches(patternEntry)) {
								matches.put(mdAtomIDs, patternEntry.getParametersCopy());
								matched = true;
								break;
							}
						}
						
						// Reversal is skipped for out-of-plane shapes because reversing the atom
						// order would move the central atom to another position.
						if (!matched && !outOfPlane) {
							// for the reversed one
							matchedSubst.reverse();
							
							for(Entry patternEntry : patternEntries) {
								if(matchedSubst.matches(patternEntry)) {
									matches.put(mdAtomIDs, patternEntry.getParametersCopy());
									matched = true;
									break;
								}
							}
						}
						
						if(!matched) {
							// A null value marks a substructure found in the molecule with no
							// pattern for it.
							matches.put(mdAtomIDs, null);
						}
					}
					// Cancellation is checked after each hit, and the partly filled map is kept.
					if (listener.isCanceled()) {
						break;
					}
					
					counter ++;
					// Skipped reversed hits still count, e.g. after the 4th of 10 hits progress is
					// 0.4.
					double fractionalProgress = (double) counter / allHits;
					listener.setFractionalProgress(fractionalProgress);
				}
			}
		}
		
		// For function ID 1401 the first parameter is spread, for 1407 the first three every-third
		// parameters, and for 1409 the first four; other IDs keep full values.
		if (torsion && ! outerListenerStopped) {
			if (functionID == 1401) {
				weakenTorsionResults(matches,1);
			} else if (functionID == 1407) {
				weakenTorsionResults(matches,3);
			} else if (functionID == 1409) {
				weakenTorsionResults(matches,4);
			}
		}
		
		return matches;
	}
	
	
	/**
	 * Keys are MD atom type IDs rather than atom IDs; only the first group of each supergroup is
	 * examined, and each type is represented by its first atom's MEMD string.
	 */
	public Map<int[], double[]> getMatchingInterEntries(
			PartRef sgRef1, PartRef sgRef2,
			ChemicalSample cs, List<String> log, LibraryProgressListener listener) {
		
		if (patternEntries == null) {
			parsePatternEntries(log);
		}
		
		Supergroups sgTable = cs.getSupergroups();
		PartRef groupRef1 = sgTable.getMembers(sgRef1) [0];
		PartRef groupRef2 = sgTable.getMembers(sgRef2) [0];
		
		Groups groupTable = cs.getGroups();
		PartRef [] atomRefs1 = groupTable.getGroupAtoms(groupRef1);
		PartRef [] atomRefs2 = groupTable.getGroupAtoms(groupRef2);
		
		Atoms atomTable = cs.getAtomsTable();
		
		// map of <atom type ID, MEMD string>
		Map<Integer, String> atoms1 = new HashMap<Integer, String>();
		for (int i=0; i<atomRefs1.length; i++) {
			int atomTypeID = atomTable.getMDAtomTypeID(atomRefs1[i]);
			if (!atoms1.keySet().contains(atomTypeID)) {
				atoms1.put(atomTypeID, atomTable.toMEMDString(atomRefs1[i]));
			}
		}
		Map<Integer, String> atoms2 = new HashMap<Integer, String>();
		for (int i=0; i<atomRefs2.length; i++) {
			int atomTypeID = atomTable.getMDAtomTypeID(atomRefs2[i]);
			if (!atoms2.keySet().contains(atomTypeID)) {
				atoms2.put(atomTypeID, atomTable.toMEMDString(atomRefs2[i]));
			}
		}
		
		Map<int[], double[]> matchedEntries = new HashMap<>();
		identifiedSubstructuresCount = 0;
		
		// When both supergroups are the same, unordered pairs would otherwise be processed twice.
		boolean sameMolecules = sgRef1.equals(sgRef2);
		
		listener.setCurrentItemPhase(LibraryProgressListener.LibraryItemPhase.INTER_MATCHING);
		
		if (pointsCount == 2) {
			Set<String> alreadyProcessed = new HashSet<String>();
			
			// Upper bound on type pairs for progress, e.g. 3 types by 4 types gives 12 steps,
			// including skipped ones.
			int allCount = atoms1.size() * atoms2.size();
			int processedCount = 0;
			
			for (Integer atomTypeID1 : atoms1.keySet()) {
				for (Integer atomTypeID2 : atoms2.keySet()) {
					String atom1 = atoms1.get(atomTypeID1);
					String atom2 = atoms2.get(atomTypeID2);
					
					// With the same molecule, a pair already handled in either order is skipped,
					// e.g. after A,B the pair B,A only advances progress.
					if (sameMolecules && alreadyProcessed.contains(atom1+atom2)) {
						processedCount ++;
						listener.setFractionalProgress(
								(double) processedCount / allCount);
						continue;
					}
					
					// Tries the direct order and then the swapped order; the swapped call does not
					// count again, so each pair is counted once.
					boolean matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID1, atomTypeID2);
					if (!matched) {
						// trying the same in reverse order
						matched = matchEntry(atoms1, atoms2, matchedEntries,
								false, atomTypeID2, atomTypeID1);
					}
					
					if (sameMolecules) {
						alreadyProcessed.add(atom1+atom2);
						alreadyProcessed.add(atom2+atom1);
					}
					
					if (!matched) {
						matchedEntries.put(new int[]{ atomTypeID1, atomTypeID2 }, null);
					}
					
					processedCount ++;
					listener.setFractionalProgress(
							(double) processedCount / allCount);
					
					// A cancel returns early with the pairs matched so far.
					if (listener.isCanceled()) {
						return matchedEntries;
					}
				}
			}
		} else if (pointsCount == 3) {
			// three-atom intermolecular interactions
			if (atoms1.size() <= 1 && atoms2.size() <= 1) {
			
				if (sameMolecules) {
					Integer atomTypeID = atoms1.keySet().iterator().next();
					boolean matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID, atomTypeID, atomTypeID);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID, atomTypeID, atomTypeID }, null);
					}
				} else {
					Integer atomTypeID1 = atoms1.keySet().iterator().next();
					Integer atomTypeID2 = atoms2.keySet().iterator().next();
					boolean matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID1, atomTypeID1, atomTypeID2);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID1, atomTypeID1, atomTypeID2 }, null);
					}
					matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID1, atomTypeID2, atomTypeID1);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID1, atomTypeID2, atomTypeID1 }, null);
					}
					matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID1, atomTypeID2, atomTypeID2);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID1, atomTypeID2, atomTypeID2 }, null);
					}
					matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID2, atomTypeID1, atomTypeID1);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID2, atomTypeID1, atomTypeID1 }, null);
					}
					matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID2, atomTypeID1, atomTypeID2);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID2, atomTypeID1, atomTypeID2 }, null);
					}
					matched = matchEntry(atoms1, atoms2, matchedEntries,
							true, atomTypeID2, atomTypeID2, atomTypeID1);
					if (!matched) {
						matchedEntries.put(new int[] { atomTypeID2, atomTypeID2, atomTypeID1 }, null);
					}
				}
				
			} else {
				log.add("Three-body potential libraries cannot be used for molecules.");
			}
		} else if (pointsCount == 1) {
				// the only acceptable is interaction with the same molecule
				if (sameMolecules) {
					if (atoms1.size() <=1 && atoms2.size() <= 1) {
						Integer atomTypeID = atoms1.keySet().iterator().next();
						boolean matched = matchEntry(atoms1, atoms2, matchedEntries,
								true, atomTypeID);
						if (!matched) {
							matchedEntries.put(new int[] { atomTypeID }, null);
						}
					} else {
						log.add("One-body potential libraries cannot be used for molecules.");
					}
				}
		} else {
			// NYI
			assert false : "We do not support other number of atoms than 1, 2 or 3 for inter-molecular interactions: " + pointsCount;
		}
		
		return matchedEntries;
	}
	

	/**
	 * Converts each key's MD atom IDs back to atoms through the supergroup's ID map and writes one
	 * line per match; the order follows the HashMap, which has no defined order.
	 */
	public static void logIntraMatches(PartRef sgRef, Map<int[], double[]> matches,
			List<String> log, ChemicalSample cs, PotentialFunctionInfo functionInfo) {
		Atoms atomTable = cs.getAtomsTable();
		Map<Integer, PartRef> cache = atomTable.getMDAtomIDs(sgRef);
		
		log.add("");
		log.add(" Function: " + functionInfo.getName());
		log.add(" " + functionInfo.getFormula());
		log.add("");
		
		for (int[] match : matches.keySet()) {
			StringBuffer sbMatch = new StringBuffer();
			sbMatch.append("  ");
			for (int i=0; i<match.length; i++) {
				PartRef atomRef = cache.get(match[i]);
				sbMatch.append(atomTable.toMEMDString(atomRef));
				sbMatch.append(" (").append(match[i]).append(')');
				if (i < match.length-1) {
					sbMatch.append(" -- ");
				}
			}
			sbMatch.append("   ");
			
			double [] params = matches.get(match);
			if (params != null) {
				for (int i=0; i<params.length; i++) {
					sbMatch.append(PotentialFunctionInfo.formatter.format(params[i])).append(' ');
				}
			} else {
				sbMatch.append("(not found)");
			}
			
			log.add(sbMatch.toString());
		}
	}
	
	
	/**
	 * Like logIntraMatches, but each key holds atom type IDs, resolved to a representative atom of
	 * that type.
	 */
	public static void logInterMatches(Map<int[], double[]> matches,
			List<String> log, ChemicalSample cs, PotentialFunctionInfo functionInfo) {
		Atoms atomTable = cs.getAtomsTable();
		
		log.add("");
		log.add(" Function: " + functionInfo.getName());
		log.add(" " + functionInfo.getFormula());
		log.add("");
		
		for (int[] match : matches.keySet()) {
			StringBuffer sbMatch = new StringBuffer();
			sbMatch.append("  ");
			for (int i=0; i<match.length; i++) {
				PartRef atomRef = atomTable.getAtomByMDAtomTypeID(match[i]);
				sbMatch.append(atomTable.toMEMDString(atomRef));
				sbMatch.append(" (").append(match[i]).append(')');
				if (i < match.length-1) {
					sbMatch.append(" -- ");
				}
			}
			sbMatch.append("   ");
			
			double [] params = matches.get(match);
			if (params != null) {
				for (int i=0; i<params.length; i++) {
					sbMatch.append(PotentialFunctionInfo.formatter.format(params[i])).append(' ');
				}
			} else {
				sbMatch.append("(not found)");
			}
			
			log.add(sbMatch.toString());
		}
	}
	
	
	public String getName() {
		return functionName;
	}
	
	
	/**
	 * Treats any function with no bonds as an intermolecular one.
	 */
	public boolean isInterMolecular() {
		// just heuristics
		return bondsCount == 0;
	}
	
	
	/**
	 * Keeps the ordering whose first compared ID is not larger, e.g. a chain [7,3,2,5] is kept and
	 * [5,2,3,7] is skipped; equal IDs are kept.
	 */
	private boolean skipReversed(int[] result) {
		// skip reversed results, otherwise they are counted twice
		// because the structure is symmetrical
		
		if (outOfPlane) {
			// With the central atom third, reversal swaps the first two atoms, so those two are
			// compared.
			if (outOfPlaneCentral == 2) {
				// for out-of-plane with the third atom as the central one
				return result[0] > result[1];
			} else if (outOfPlaneCentral == 0) {
				return result[1] > result[2];
			} else {
				throw new IllegalArgumentException("Unrecognized rule to skip reversed" +
						" atoms in " + functionName + " of " + libName);
			}
		} else {
			return result[0] > result[result.length-1];
		}
	}
	
	
	/**
	 * Repeatedly takes the first unprocessed key as head and groups every unprocessed key sharing
	 * its middle atom pair in either order; within the group, parameters 0, 3, 6 and so on
	 * (modifParamCount of them) are divided by the group size.
	 */
	private void weakenTorsionResults(Map<int[], double[]> matches, int modifParamCount) {
		Set<int[]> alreadyProcessed = new HashSet<int[]>();
		// Each pass marks at least the head as processed, so the loop ends once every key has been
		// handled.
		while (alreadyProcessed.size() < matches.size()) {
			Map<int[], double[]> matchingTorsions = new HashMap<>();
			int[] testedMatchHead = null;
			for (Iterator<int[]> iter=matches.keySet().iterator(); iter.hasNext();) {
				int [] testedMatch = iter.next();
				
				if (alreadyProcessed.contains(testedMatch)) {
					continue;
				} else if (testedMatchHead == null) {
					matchingTorsions.put(testedMatch, matches.get(testedMatch));
					testedMatchHead = testedMatch;
				} else {
					// && binds tighter than ||, so this accepts the middle pair in either
					// orientation.
					if (testedMatchHead[1] == testedMatch[1] &&
							testedMatchHead[2] == testedMatch[2] ||
					    testedMatchHead[1] == testedMatch[2] &&
					    		testedMatchHead[2] == testedMatch[1]) {
						matchingTorsions.put(testedMatch, matches.get(testedMatch));
					}
				}
			}
			
			for (int [] sequence: matchingTorsions.keySet()) {
				double [] params = matchingTorsions.get(sequence);
				if (params != null) {
					for (int i=0; i<modifParamCount; i++) {
						// Changes the arrays held by matches in place; they are copies, so the
						// pattern entries keep their values. E.g. three torsions around one bond
						// turn 3.0 into 1.0.
						params[i*3] /= matchingTorsions.size();
					}
				}
				alreadyProcessed.add(sequence);
			}
		}
	}
	
	
	/**
	 * True for four atoms where the most-bonded atom has exactly two neighbours.
	 */
	private boolean isTorsion() {
		int atomCount = 0;
		int maxNeighbours = 0;
		for (Atom atom: substructure.getAtoms()) {
			atomCount ++;
			maxNeighbours = Math.max(maxNeighbours, atom.getBondedAtomsCount());
		}
		
		return atomCount == 4 && maxNeighbours == 2;
	}
	
	
	/**
	 * Returns the index of the first atom with three neighbours when there are four atoms, e.g.
	 * one-based bonds 1-3, 2-3, 3-4 give 2; otherwise it returns -1.
	 */
	private int getOutOfPlaneCenter() {
		int atomCount = 0;
		int maxNeighbours = 0;
		int maxNeighboursPosition = -1;
		for (Atom atom: substructure.getAtoms()) {
			if (maxNeighbours < atom.getBondedAtomsCount()) {
				maxNeighbours = atom.getBondedAtomsCount();
				maxNeighboursPosition = atomCount;
			}
			atomCount ++;
		}
		
		return atomCount == 4 && maxNeighbours == 3 ? maxNeighboursPosition : -1;
	}
	
	
	/**
	 * Rebuilds entries from the patterns strings. Edits made through Entry setters are discarded
	 * unless updateEntries has already written them back. Blank lines are skipped; lines with bad
	 * numbers are logged and dropped.
	 */
	public void parsePatternEntries(List<String> log) {
		patternEntries = new ArrayList<Entry>();
		for	(String patternString : patterns) {
			if (patternString.trim().length() == 0) {
				continue;
			}
			try {
				Entry patternEntry = new Entry(patternString);
				patternEntries.add(patternEntry);
			} catch (NumberFormatException nfe) {
				log.add("Cannot parse number(s) in: '" + patternString + "', " + nfe.getMessage());
			} catch (IndexOutOfBoundsException ioobe) {
				log.add("Line too short in: '" + patternString + "', " + ioobe.getMessage());
			}
		}
	}
	
	
	/**
	 * Maps subsearch atom IDs to sample atom references through the searched molecule.
	 */
	private PartRef[] convertToAtomRefs(int[] atomIDs, Molecule molecule, ChemicalSample cs) {
		PartRef [] converted = new PartRef [atomIDs.length];
		for (int i=0; i<atomIDs.length; i++) {
			converted[i] = molecule.getAtomById(atomIDs[i]).getPartRef();
		}
		return converted;
	}
	
	
	/**
	 * Maps atom references to their MD atom IDs, which become the map keys.
	 */
	private int[] convertToMDAtomID(PartRef[] atomRefs, ChemicalSample cs) {
		Atoms atomTable = cs.getAtomsTable();
		int [] converted = new int[atomRefs.length];
		for (int i=0; i<atomRefs.length; i++) {
			converted[i] = atomTable.getMDAtomID(atomRefs[i]);
		}
		return converted;
	}
	
	
	/**
	 * Builds a bondless, parameterless entry from type IDs, looking each one up in mol1 first and
	 * then mol2. Because of the zero-length bonds, only bondless patterns can match it. The first
	 * matching pattern is stored under a new int[] copy of the IDs.
	 */
	private boolean matchEntry(Map<Integer, String> mol1, Map<Integer, String> mol2,
			Map<int[], double[]> matchedEntries, boolean countSubstr, Integer... atomIDs) {
		String [] atomStrings = new String [atomIDs.length];
		for (int i=0; i<atomIDs.length; i++) {
			atomStrings[i] = mol1.get(atomIDs[i]);
			if (atomStrings[i] == null) {
				atomStrings[i] = mol2.get(atomIDs [i]);
			}
		}
		
		Entry moleculeEntry = new Entry(atomStrings);
		
		if (countSubstr) {
			identifiedSubstructuresCount ++;
		}
		
		for(Entry patternEntry : patternEntries) {
			if (moleculeEntry.matches(patternEntry)) {
				int[] typeIDs = new int[atomIDs.length];
				for (int i=0; i<atomIDs.length; i++) {
					typeIDs [i] = atomIDs[i];
				}
				double[] paramsCopy = patternEntry.getParametersCopy();
				matchedEntries.put(typeIDs, paramsCopy);
				return true;
			}
		}
		return false;
	}


	public int getBondsCount() {
		return bondsCount;
	}


	public String getFormula() {
		return formula;
	}


	public int getFunctionID() {
		return functionID;
	}


	public String getParameters() {
		return parameters;
	}


	public int getParametersCount() {
		return parametersCount;
	}


	public String[] getParameterNames() {
		return parameterNames;
	}


	public int getPointsCount() {
		return pointsCount;
	}


	public boolean isPatternEntriesParsed() {
		return patternEntries != null;
	}


	/**
	 * Before parsing this counts raw pattern lines, blank ones included, so it can exceed the
	 * parsed count.
	 */
	public int getEntryCount() {
		if (patternEntries != null) {
			return patternEntries.size();
		}
		return patterns.length;
	}


	/**
	 * Requires the entries to have been parsed.
	 */
	public Entry getEntry(int index) {
		return patternEntries.get(index);
	}
	
	
	/**
	 * Regenerates patterns from toString so that a later parsePatternEntries rebuilds the same
	 * entries; it does not set modified.
	 */
	public void updateEntries(List<Entry> newList) {
		patternEntries.clear();
		patternEntries.addAll(newList);
		
		patterns = new String [patternEntries.size()];
		for (int i=0; i<patternEntries.size(); i++) {
			patterns [i] = patternEntries.get(i).toString();
		}
	}


	public int getIdentifiedSubstructuresCount() {
		return identifiedSubstructuresCount;
	}


	/**
	 * Uses exact matching without wildcards and updates only the first hit; a parameter array of a
	 * different length throws from changeParameters.
	 */
	public boolean updatePatternEntry(String[] atoms, String[] bonds, double[] parameters, List<String> log) {
		if (patternEntries == null) {
			parsePatternEntries(log);
		}
		
		for (Entry entry: patternEntries) {
			if (entry.matches(atoms, bonds)) {
				entry.changeParameters(parameters);
				modified = true;
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Inner class that reads the outer counts and bondedAtoms; its setters mark the outer function
	 * as modified.
	 */
	public class Entry {
		private String [] atoms;
		private String [] bonds;
		private double [] parameters;
		private boolean containsCombinedAtoms;
		
		
		/**
		 * Fixed columns: 5 characters per atom, 3 per bond, then whitespace-separated doubles.
		 * E.g. with 2 atoms and 1 bond, atoms are columns 0-4 and 5-9, the bond is 10-12, and
		 * parameters start at 13; a shorter line throws IndexOutOfBoundsException from substring.
		 */
		public Entry(String entryLine) throws NumberFormatException {
			atoms = new String [pointsCount];
			bonds = new String [bondsCount];
			for (int i=0; i<pointsCount; i++) {
				atoms[i] = entryLine.substring(i*5, (i+1)*5);
				containsCombinedAtoms |= atoms[i].charAt(3) != ' ';
				atoms[i] = atoms[i].trim();
			}
			for (int i=0; i<bondsCount; i++) {
				bonds[i] = entryLine.substring(pointsCount*5 + i*3, pointsCount*5 + (i+1)*3).trim();
			}
			String parametersLine = entryLine.substring(pointsCount*5 + bondsCount*3);
			// Splitting on single whitespace characters leaves empty tokens between runs of
			// spaces, which are dropped next.
			String [] paramStrings = parametersLine.split("\\s");
			List<String> paramList = new ArrayList<String>();
			for (int i=0; i<paramStrings.length; i++) {
				if (paramStrings[i].length() > 0) {
					paramList.add(paramStrings[i]);
				}
			}
			parameters = new double [paramList.size()];
			for (int i=0; i<parameters.length; i++) {
				parameters[i] = Util.parseDouble(paramList.get(i));
			}
		}
		
		
		/**
		 * An all-wildcard entry with zeroed parameters, sized from the outer counts.
		 */
		public Entry() {
			atoms = new String [pointsCount];
			for (int i=0; i<pointsCount; i++) {
				atoms[i] = "*";
			}
			bonds = new String [bondsCount];
			for (int i=0; i<bondsCount; i++) {
				bonds[i] = "*";
			}
			parameters = new double [parametersCount];
		}
		
		
		/**
		 * Atoms only: no bonds and null parameters, so toString prints just the atom columns.
		 */
		public Entry(String... atoms) {
			this.atoms = new String [atoms.length];
			for (int i=0; i<atoms.length; i++) {
				this.atoms[i] = atoms[i];
			}
			bonds = new String [0];
		}
		
		
		/**
		 * Built from a search hit: atom strings come from the atom table, and bond codes follow
		 * bondedAtoms order; if no bond is found between a pair, that slot stays null.
		 */
		public Entry(PartRef[] atomRefs, PartRef sgRef, ChemicalSample cs) {
			assert atomRefs.length == pointsCount;
			atoms = new String [atomRefs.length];
			
			Atoms atomTable = cs.getAtomsTable();
			for (int i=0; i<atomRefs.length; i++) {
				atoms[i] = atomTable.toMEMDString(atomRefs[i]);
			}
			
			bonds = new String [bondsCount];
			Bonds bondTable = cs.getBondsTable();
			for (int i=0; i<bondsCount; i++) {
				PartRef atomRef1 = atomRefs[bondedAtoms [i][0]];
				PartRef atomRef2 = atomRefs[bondedAtoms [i][1]];
				PartRef bondRef = bondTable.getBondBetween(atomRef1, atomRef2);
				
				if (bondRef != null) {
					bonds[i] = bondTable.getMEMDBondType(bondRef).getCode();
				}
				else {
					assert false: "That is not expected";
				}
			}
		}
		
		
		/**
		 * Compares position by position, with "*" on either side acting as a wildcard, e.g. "C"
		 * matches "*"; a different atom or bond count never matches.
		 */
		public boolean matches(Entry otherEntry) {
			if (atoms.length != otherEntry.atoms.length ||
				bonds.length != otherEntry.bonds.length	) {
				return false;
			}
			
			for (int i=0; i<atoms.length; i++) {
				if (atoms[i].equals(otherEntry.atoms[i]) ||
					atoms[i].equals("*") ||
					otherEntry.atoms[i].equals("*")) {
					// entry matches
				} else {
					return false;
				}
			}
			
			for (int i=0; i<bonds.length; i++) {
				if (bonds[i].equals(otherEntry.bonds[i]) ||
					bonds[i].equals("*") ||
					otherEntry.bonds[i].equals("*") ) {
					// entry matches
				} else {
					return false;
				}
			}
			
			return true;
		}
		
		
		/**
		 * Exact equality only, with "*" treated as literal text.
		 */
		public boolean matches(String[] atoms, String[] bonds) {
			if (this.atoms.length != atoms.length ||
				this.bonds.length != bonds.length	) {
				return false;
			}
			
			for (int i=0; i<atoms.length; i++) {
				if (this.atoms[i].equals(atoms[i])) {
					// entry matches
				} else {
					return false;
				}
			}
			
			for (int i=0; i<bonds.length; i++) {
				if (this.bonds[i].equals(bonds[i]) ) {
					// entry matches
				} else {
					return false;
				}
			}
			
			return true;
		}
		
		
		/**
		 * Copies into the existing array instead of replacing it.
		 */
		public void changeParameters(double [] newParameters) {
			if (newParameters.length != parameters.length) {
				throw new IllegalArgumentException("Wrong argument length");
			}
			System.arraycopy(newParameters, 0, parameters, 0, parameters.length);
		}
		
		
		/**
		 * Returns a copy, so later in-place changes such as torsion weakening never reach the
		 * entry.
		 */
		public double [] getParametersCopy() {
			return parameters.clone();
		}
		
		
		/**
		 * Reverses atoms and bonds in place; parameters keep their order.
		 */
		public void reverse() {
			String [] newAtoms = new String [atoms.length];
			
			for (int i=0; i<atoms.length; i++) {
				newAtoms [i] = atoms [atoms.length-1-i];
			}
			
			atoms = newAtoms;
			
			String [] newBonds = new String [bonds.length];
			for (int i=0; i<bonds.length; i++) {
				newBonds [i] = bonds [bonds.length-1-i];
			}
			
			bonds = newBonds;
		}
		
		
		/**
		 * Writes the same fixed columns Entry(String) reads: left-justified atoms padded to 5,
		 * bonds to 3, then parameters in scientific notation with 7 decimals, using Locale.US for
		 * the '.' separator.
		 */
		@Override
		public String toString() {
			String format = "";
			for (int i=0; i<atoms.length; i++) {
				format += "%-5s";
			}
			for (int i=0; i<bonds.length; i++) {
				format += "%-3s";
			}
			if (parameters != null) {
				for (int i=0; i<parameters.length; i++) {
					format += "  %9.7e ";
				}
			}
			PrintfFormat formatter = new PrintfFormat(Locale.US, format);
			
			ArrayList<Object> values = new ArrayList<Object>();
			for (int i=0; i<atoms.length; i++) {
				values.add(atoms[i]);
			}
			for (int i=0; i<bonds.length; i++) {
				values.add(bonds[i]);
			}
			if (parameters != null) {
				for (int i=0; i<parameters.length; i++) {
					values.add(parameters[i]);
				}
			}
			
			return formatter.sprintf(values.toArray(new Object[values.size()]));
		}


		public String getAtomString(int index) {
			return atoms [index];
		}


		/**
		 * The 1-4 character limit with no trailing space keeps the string inside its 5-character
		 * column, e.g. "C3" prints as "C3   ".
		 */
		public void setAtomString(int index, String string) {
			assert (string != null && string.length() < 5 && string.length() > 0);
			assert string.charAt(string.length()-1) != ' ';
			atoms [index] = string;
			modified = true;
		}


		public String getBondString(int index) {
			return bonds [index];
		}


		/**
		 * Limited to 1-2 characters so the string fits its 3-character column.
		 */
		public void setBondString(int index, String string) {
			assert (string != null && string.length() < 3 && string.length() > 0);
			assert string.charAt(string.length()-1) != ' ' ;
			bonds [index] = string;
			modified = true;
		}


		public double getParameter(int index) {
			return parameters [index];
		}


		public void setParameter(int index, double value) {
			parameters [index] = value;
			modified = true;
		}
	}


	/**
	 * Called by the substructure search; it returns false once the outer listener has been
	 * cancelled, and from then on stops forwarding progress.
	 */
	@Override
	public boolean calcProgressed(int step, int total, String note) {
		// this listens to the progress of the hidden calculation
		
		outerListenerStopped |= outerListener.isCanceled();
		
		if (! outerListenerStopped) {
			outerListener.setFractionalProgress((double) step / total);
		}
		
		return ! outerListenerStopped;
	}


	public boolean isModified() {
		return modified;
	}
	
	
	/**
	 * Writes the header, formula and parameters, then bonds back in one-based form ("  1   2", as
	 * INTERACTION_PATTERN reads), then one line per parsed entry.
	 */
	public void save(File location) throws IOException {
		PrintWriter pw = null;
		try {
			pw  = new PrintWriter(new FileWriter(location));
			pw.println(headerLine);
			pw.println(formula);
			pw.println(parameters);
			for (int i=0; i<bondedAtoms.length; i++) {
				pw.println("  " + (bondedAtoms[i][0] + 1)
						+ "   " + (bondedAtoms[i][1] + 1));
			}
			for(Entry entry : patternEntries) {
				pw.println(entry.toString());
			}
			// PrintWriter does not throw on write failures, so checkError is how failures are
			// detected here.
			if (pw.checkError()) {
				throw new IOException("Error writing " + location);
			}
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		
		// Reached only after a successful write, so a failed save leaves the modified flag set.
		modified = false;
	}


	/**
	 * Returns a zero-based atom index.
	 */
	public int getBondedAtom(int bondIndex, int pairIndex) {
		return bondedAtoms [bondIndex][pairIndex];
	}
	
	
	/**
	 * Every atom is a "*" wildcard at the same location, and every bond is ANY, so the search
	 * matches on connectivity alone; atom i of the pattern is the i-th atom added.
	 */
	private void buildSubstructure() {
		substructure = new Molecule();

		Vector3D.D location = new Vector3D.D();
		Atom [] atoms = new Atom [pointsCount];
		
		for (int i=0; i<pointsCount; i++) {
			atoms[i] = new Atom(null, substructure, location, "*", null, 0, 0);
			substructure.addAtom(atoms[i]);
		}
		
		for (int i=0; i<bondsCount; i++) {
			substructure.addBond( new Bond(null,
					atoms[ bondedAtoms[i][0] ],
					atoms[ bondedAtoms[i][1] ],
					Bond.Type.ANY, Bond.Stereo.NONE) );
		}
	}
}
