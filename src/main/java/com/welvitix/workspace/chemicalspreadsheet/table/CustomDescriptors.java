/*
 * Keeps named sets of disabled QSAR descriptor names, one of them marked current, and saves or
 * loads them as a YAML file in the directory given by WELVITIXPreferences.getCACheUserPath(). A
 * static table, parsed once when the class loads, maps every known descriptor name to the
 * descriptor names it is built from. isDescriptorRequired checks that table against the current
 * disabled set to decide which descriptors must still be computed, and caches the result in
 * requiredDescriptors. A new instance starts with one empty set called default, and load replaces
 * it from disk if the file exists. setCurrentSetName, save and load each clear the cache, so the
 * next query rebuilds it.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.esotericsoftware.yamlbeans.YamlReader;
import com.esotericsoftware.yamlbeans.YamlWriter;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object of this class retains configuration about disabled/enabled QSAR
 * descriptors
 */
public class CustomDescriptors {

	/**
	 * Name of the single empty set that setupDefault creates and selects, so a fresh instance has
	 * a current set that getDisabledDescriptors can find before load runs. If the file has no
	 * current entry, load keeps the in-memory current name, which after construction is this name,
	 * and that name must then appear among the file's sets.
	 */
	private static final String DEFAULT_SET_NAME = "default";
	/**
	 * Top-level YAML key whose value is the name of the current set. save writes it as the first
	 * entry of the root map, and load treats every other top-level key as a set name, so set names
	 * and this key share one key space in the file.
	 */
	private static final String CURRENT_KEY = "current";
	/**
	 * File name joined with WELVITIXPreferences.getCACheUserPath() in both save and load, so the
	 * two methods address the same file whenever the user path is the same.
	 */
	private static final String DEFAULT_CONF_NAME = "disabledQSARdescriptors.yaml";

	/**
	 * Class-wide table from each descriptor name to the set of descriptor names it is computed
	 * from, filled by the static block from SOURCE_DATA. A base descriptor lists itself, for
	 * example width maps to {width}, while a derived one lists its inputs, for example
	 * length/width maps to {width, length}. As a LinkedHashMap it keeps SOURCE_DATA order, which
	 * sets the iteration order in isDescriptorRequired and in the validation loop.
	 * getSortedDescriptors sorts a copy when alphabetical order is wanted. All instances read the
	 * same table, and no method shown here changes it after class loading.
	 */
	private static Map<String, Set<String>> rawDescriptorData;

	/**
	 * @return all sets of disabled descriptors, keyed by set name.
	 */
	public Map<String, Set<String>> getAllDisabledDescriptors() {
		// Returns the map held in allDisabledDescriptors itself, not a copy, so a caller that adds
		// or removes sets through it changes what save writes. Such edits do not clear
		// requiredDescriptors, so isDescriptorRequired keeps its old answer until
		// setCurrentSetName, save or load runs.
		return allDisabledDescriptors;
	}

	/**
	 * Assign the set of disabled descriptors
	 *
	 * @param currentSetName the name of the set to switch to
	 */
	public void setCurrentSetName(String currentSetName) {
		// The name is not checked against allDisabledDescriptors. If no set has that name,
		// getDisabledDescriptors returns null, the next isDescriptorRequired call that rebuilds
		// the cache throws a NullPointerException at its contains call, and save still writes the
		// name under CURRENT_KEY. Callers are expected to pass a name that
		// getAllDisabledDescriptors already contains.
		this.currentSetName = currentSetName;
		// The cache is cleared because the required set depends on which set is current. Without
		// this line, isDescriptorRequired would keep answering from the previous set's disabled
		// names.
		requiredDescriptors = null;
	}

	/**
	 * @return name of the current set of the disabled descriptors
	 */
	public String getCurrentSetName() {
		return currentSetName;
	}

	/**
	 * @return the set of the currently disabled descriptors
	 */
	public Set<String> getDisabledDescriptors() {
		// Looks up the current set by name and returns the stored set object itself. Adding a name
		// to it disables that descriptor in memory and in the next save, but the cache is not
		// cleared by such an edit. Returns null when the current name has no entry in the map.
		return allDisabledDescriptors.get(currentSetName);
	}

	/**
	 * @param descriptorName
	 * @return true if the descriptor is enabled or is needed by an enabled
	 *         descriptor; false in all other cases
	 */
	public boolean isDescriptorRequired(String descriptorName) {
		// requiredDescriptors is a lazy cache, and null marks it as stale. The first call after
		// construction, setCurrentSetName, save or load rebuilds it in one pass over the whole raw
		// table. Later calls only do the hash lookup at the end.
		if (requiredDescriptors == null) {
			/* need to make a list of enabled descriptors */
			requiredDescriptors = new HashSet<>();
			/* get the set of all disabled descriptors */
			Set<String> disabledDescriptors = getDisabledDescriptors();
			// The loop runs over the raw table rather than the disabled set, so names in the
			// disabled set that are not raw descriptor keys have no effect on the result. The
			// current set must exist: if disabledDescriptors is null, the contains call below
			// throws.
			for (String rawDescriptorKey : rawDescriptorData.keySet()) {
				// An enabled descriptor adds itself and its direct inputs. Example: with disabled
				// = {width, length} and length/width not disabled, the pass over length/width adds
				// length/width, width and length, so isDescriptorRequired("width") returns true
				// even though width itself is disabled. A disabled base stays out only when every
				// entry that lists it is disabled too.
				if (!disabledDescriptors.contains(rawDescriptorKey)) {
					// The key is added on its own line because a derived descriptor such as log
					// P/box volume does not list itself among its members. For a base such as log
					// P the member set already contains the key, and the HashSet ignores the
					// duplicate.
					requiredDescriptors.add(rawDescriptorKey);
					// Only the direct member set is added. Members of those members are not looked
					// up, so dependencies are followed one level deep. The static validation makes
					// every member a raw key, so every name added here is a known descriptor.
					requiredDescriptors.addAll(rawDescriptorData.get(rawDescriptorKey));
				}
			}
		}
		// Unknown names return false. Every name returns false when the current set disables all
		// raw keys, because the rebuilt set is then empty. A null descriptorName also returns
		// false, since HashSet.contains accepts null and the set never holds null.
		return requiredDescriptors.contains(descriptorName);
	}

	/**
	 * Save config to a file in YAML format
	 * 
	 * @throws IOException
	 */
	public void save() throws IOException {

		// LinkedHashMap keeps insertion order, so the written YAML starts with CURRENT_KEY and
		// then lists the sets in the iteration order of allDisabledDescriptors. That field always
		// holds the LinkedHashMap made in setupDefault, so this is the order in which the sets
		// were first put.
		LinkedHashMap<String, Object> rootObject = new LinkedHashMap<>();
		// The current name is written as a plain string. load reads it back with a String cast,
		// and every other top-level entry must come back as a Set or load rejects the file.
		rootObject.put(CURRENT_KEY, currentSetName);

		// Each set object goes into the root map as it is, so the YAML reflects any edits made
		// through getDisabledDescriptors or getAllDisabledDescriptors up to this call.
		for (String setName : allDisabledDescriptors.keySet()) {
			rootObject.put(setName, allDisabledDescriptors.get(setName));
		}

		// The file name is fixed and placed under the user path from WELVITIXPreferences. load
		// reads from the same location.
		File confFile = new File(WELVITIXPreferences.getCACheUserPath(), DEFAULT_CONF_NAME);
		// FileWriter creates or truncates the file. If the file cannot be opened, for example
		// because the user path directory does not exist, it throws an IOException, nothing is
		// written and the cache reset at the end is skipped.
		try (FileWriter writer = new FileWriter(confFile)) {
			// The YamlWriter wraps the FileWriter opened by the try statement. If write throws,
			// the close call below is skipped, but try-with-resources still closes the FileWriter.
			YamlWriter yamlWriter = new YamlWriter(writer);
			yamlWriter.write(rootObject);
			// close ends the YAML output. It must follow write, and it runs before the try block
			// closes the FileWriter.
			yamlWriter.close();
		}
		// Reached only after a successful write. Saving does not change the sets, so the reset
		// does not change the answer by itself, but the next isDescriptorRequired call rebuilds
		// from the sets as they are now, including edits made through returned references since
		// the last rebuild.
		requiredDescriptors = null;
	}

	/**
	 * Load config from a config file
	 */
	@SuppressWarnings("unchecked")
	public void load() throws IOException {
		// Same directory and file name as save, so a file written by save is the one read back
		// here.
		File confFile = new File(WELVITIXPreferences.getCACheUserPath(), DEFAULT_CONF_NAME);
		// With no file, the in-memory sets and current name stay as they are, for example the
		// default set from the constructor, and only the cache is reset at the end. A missing file
		// is not an error.
		if (confFile.exists()) {
			// try-with-resources closes the FileReader on the normal path and on every path that
			// throws during validation.
			try (FileReader fileReader = new FileReader(confFile)) {
				// read is called without a target class, so the top-level value is whatever
				// generic object the library builds from the document. The cast on the next line
				// assumes a map and is unchecked, which is why the method carries
				// SuppressWarnings.
				YamlReader reader = new YamlReader(fileReader);
				// read the top level object: a map
				Map<String, Object> yamlObject = (Map<String, Object>) reader.read();
				// The sets are read into a separate map and replace the existing sets only after
				// every key and value has been checked. If a key or value fails, the method throws
				// and the existing sets and currentSetName are left as they were. The cache reset
				// at the end is also skipped on that path, so requiredDescriptors still reflects
				// the state before loading.
				Map<String, Set<String>> loadedSets = new LinkedHashMap<>();
				// Starting from the in-memory name means a file with no CURRENT_KEY entry keeps
				// the current selection, for example default after construction. That name must
				// then still be one of the sets in the file, or the match check after the loop
				// throws.
				String loadedSetName = currentSetName;
				// Every top-level key is treated either as CURRENT_KEY or as a set name. A key
				// that is not a string, or a set name whose value is not a Set, rejects the whole
				// file.
				for (Object keyObj : yamlObject.keySet()) {
					// each key must be a string
					if (!(keyObj instanceof String)) {
						// The CUST_DESCR_INVALID_KEY message is filled with the key's text and the
						// absolute file path, so the error names both.
						throw new IOException(ResourceManager.getMessage("CUST_DESCR_INVALID_KEY",
								new String[] { keyObj.toString(), confFile.getAbsolutePath() }));
					}
					String key = (String) keyObj;
					// Matching is exact and case-sensitive. A key spelled differently from
					// CURRENT_KEY is taken as a set name and must hold a Set.
					if (key.equals(CURRENT_KEY)) {
						// A null value sets loadedSetName to null, which the check after the loop
						// reports as CUST_DESCR_NO_CURRENT.
						loadedSetName = (String) yamlObject.get(CURRENT_KEY);
					} else {
						// each remaining key entry is a set for a set of disabled descriptors
						Object setObject = yamlObject.get(keyObj);
						// instanceof is false for null, so a set name with an empty YAML value
						// goes to the error branch. Every value put into loadedSets is therefore
						// non-null, which the current-set check after the loop relies on. The
						// elements are not checked: the set is stored as Set<String> without
						// looking at its members.
						if (setObject instanceof Set<?>) {
							// value may be cast as a set
							loadedSets.put(key, (Set<String>) setObject);
						} else {
							// The CUST_DESCR_INVALID_SET message names the set and the absolute
							// file path. Sets read before this key are discarded along with
							// loadedSets.
							throw new IOException(ResourceManager.getMessage("CUST_DESCR_INVALID_SET",
									new String[] { key, confFile.getAbsolutePath() }));
						}
					}
				}
				/*
				 * check if entry given under {@code CURRENT_KEY} matched to a set
				 */
				if (loadedSetName == null) {
					// loadedSetName is null in two cases: the file's CURRENT_KEY value is null, or
					// the file has no such key while the in-memory current name was null, for
					// example after setCurrentSetName(null).
					throw new IOException(ResourceManager.getMessage("CUST_DESCR_NO_CURRENT", confFile.getAbsolutePath()));
				} else if (loadedSets.get(loadedSetName) == null) {
					// loadedSets never holds a null value, so a null lookup here means the current
					// name is not among the file's sets. Example: a file with current: custom and
					// only a default set throws CUST_DESCR_CURRENT_NOT_MATCHED, and the instance
					// keeps its previous sets and name.
					throw new IOException(
							ResourceManager.getMessage("CUST_DESCR_CURRENT_NOT_MATCHED", confFile.getAbsolutePath()));
				}
				// clear followed by putAll keeps the same map object instead of assigning a new
				// one, so a map obtained earlier from getAllDisabledDescriptors sees the loaded
				// sets. Sets held in memory that the file lacks are dropped, not merged.
				allDisabledDescriptors.clear();
				allDisabledDescriptors.putAll(loadedSets);
				// Assigned only after the match check, so when load returns normally after reading
				// a file, currentSetName names a key of allDisabledDescriptors.
				currentSetName = loadedSetName;
			}
		}
		// Runs on the missing-file path and after a successful read. It is skipped when any of the
		// throws above fire.
		requiredDescriptors = null;
	}

	/**
	 * Builds the initial state: one empty HashSet under DEFAULT_SET_NAME, selected as current.
	 * This is the only place allDisabledDescriptors is assigned, so every later change to the sets
	 * happens inside this one map object.
	 */
	private void setupDefault() {
		allDisabledDescriptors = new LinkedHashMap<>();
		currentSetName = DEFAULT_SET_NAME;
		// An empty set disables nothing, so in this state isDescriptorRequired returns true for
		// every raw descriptor key.
		allDisabledDescriptors.put(currentSetName, new HashSet<>());
	}

	/**
	 * The constructor does not read the file. Callers call load to pick up saved sets, and until
	 * then the default set is current. requiredDescriptors starts as null and is built on the
	 * first query.
	 */
	public CustomDescriptors() {
		setupDefault();
	}

	/**
	 * @param descriptorName
	 * @return true if descriptor is known and false otherwise
	 */
	public boolean isKnownDescriptor(String descriptorName) {
		// Answers from the static table alone, independent of any disabled set, so a disabled
		// descriptor is still known. The match is exact on the trimmed names parsed from
		// SOURCE_DATA.
		return rawDescriptorData.keySet().contains(descriptorName);
	}

	/**
	 * Static because it reads only the class-wide table. Each call builds a new ArrayList, so
	 * callers may change the returned list without affecting the table.
	 */
	public static List<String> getSortedDescriptors() {
		// Sorting a copy leaves the table's own SOURCE_DATA key order unchanged;
		// isDescriptorRequired and the validation loop iterate in that order.
		ArrayList<String> descriptors = new ArrayList<>(rawDescriptorData.keySet());
		// String natural order compares UTF-16 code units, so it is case-sensitive: digits sort
		// before upper case, and upper case before lower case. For example, 1.0/all count comes
		// before Bromine count ('1' is 49, 'B' is 66), and HOMO energy comes before abs(charge)
		// weighted area ('H' is 72, 'a' is 97).
		Collections.sort(descriptors);
		return descriptors;
	}

	/**
	 * Maps each set name to its set of disabled descriptor names. The field holds the
	 * LinkedHashMap created in setupDefault for the whole life of the instance.
	 */
	private Map<String, Set<String>> allDisabledDescriptors;
	/**
	 * Name of the set read by getDisabledDescriptors and isDescriptorRequired and written under
	 * CURRENT_KEY by save.
	 */
	private String currentSetName;
	/**
	 * Cache for isDescriptorRequired, where null means stale. When built, it holds every raw key
	 * that is not disabled plus the direct members of each; setCurrentSetName, save and load
	 * discard it.
	 */
	private Set<String> requiredDescriptors;

	/**
	 * Each entry has the form name -> member, member, and so on. The left side becomes a raw
	 * descriptor key and the comma-separated right side becomes its member set. Names may contain
	 * slashes, hyphens, carets, parentheses and spaces, but not the arrow or commas, because the
	 * parser splits on those. A base entry names itself on the right, and a derived entry names
	 * the entries it combines. Every name on a right side must also appear as a left side
	 * somewhere in the array, or class loading fails.
	 */
	private static final String[] SOURCE_DATA = new String[] { "molecular weight -> molecular weight",
			"charge -> charge", "total positive charges -> total positive charges",
			"total negative charges -> total negative charges", "log P -> log P", "length -> length",
			"width -> width", "length/width -> width, length", "depth -> depth", "width/depth -> depth, width",
			"log P/width/depth -> depth, width, log P", "box volume -> box volume",
			"log P/box volume -> box volume, log P", "box area -> box area", "log P/box area -> box area, log P",
			"box cross section -> box cross section", "log P/box cross section -> box cross section, log P",
			"H-bond donor count -> H-bond donor count", "H-bond acceptor count -> H-bond acceptor count",
			"total accessible surface area -> total accessible surface area", "polar area -> polar area",
			"nonpolar area -> nonpolar area", "rotatable bond count -> rotatable bond count",
			"rotatable bond count nonterminal -> rotatable bond count nonterminal", "all count -> all count",
			"Hydrogen count -> Hydrogen count", "Carbon count -> Carbon count", "Nitrogen count -> Nitrogen count",
			"Oxygen count -> Oxygen count", "Fluorine count -> Fluorine count", "Phosphorus count -> Phosphorus count",
			"Sulfur count -> Sulfur count", "Chlorine count -> Chlorine count", "Calcium count -> Calcium count",
			"Bromine count -> Bromine count", "all bond count -> all bond count",
			"single bond count -> single bond count", "double bond count -> double bond count",
			"triple bond count -> triple bond count", "connectivity index 0 -> connectivity index 0",
			"connectivity index 1 -> connectivity index 1", "connectivity index 2 -> connectivity index 2",
			"shape index order 1 -> shape index order 1", "shape index order 2 -> shape index order 2",
			"Csp^3 bonded to 4 C -> Csp^3 bonded to 4 C", "Csp^3 bonded to 3 C -> Csp^3 bonded to 3 C",
			"Csp^3 bonded to 2 C -> Csp^3 bonded to 2 C", "Csp^3 bonded to 1 C -> Csp^3 bonded to 1 C",
			"Csp^2 bonded to 3 C -> Csp^2 bonded to 3 C", "Csp^2 bonded to 2 C -> Csp^2 bonded to 2 C",
			"Csp^2 bonded to 1 C -> Csp^2 bonded to 1 C", "Csp bonded to 2 C -> Csp bonded to 2 C",
			"Csp bonded to 1 C -> Csp bonded to 1 C", "aldehyde count -> aldehyde count",
			"alkene count -> alkene count", "alkyne count -> alkyne count",
			"alkene_cyclic count -> alkene_cyclic count", "amide count -> amide count", "amine count -> amine count",
			"sec-amine count -> sec-amine count", "tertiary-amine count -> tertiary-amine count",
			"carbonyl count -> carbonyl count", "carboxyl count -> carboxyl count",
			"carboxylate count -> carboxylate count", "cyano count -> cyano count", "ester count -> ester count",
			"ether count -> ether count", "hydroxyl count -> hydroxyl count", "ketone count -> ketone count",
			"methyl count -> methyl count", "methylene count -> methylene count", "nitro count -> nitro count",
			"azo count -> azo count", "nitroso count -> nitroso count", "guanidine count -> guanidine count",
			"phenol count -> phenol count", "cyclic_alcohol count -> cyclic_alcohol count",
			"sulfide count -> sulfide count", "peroxy count -> peroxy count",
			"disulfide count -> disulfide count", "sulfone count -> sulfone count", "thiol count -> thiol count",
			"water count -> water count", "ring count all -> ring count all",
			"ring count all aromatic -> ring count all aromatic",
			"ring count all nonaromatic -> ring count all nonaromatic",
			"ring count 3 member -> ring count 3 member", "ring count 4 member -> ring count 4 member",
			"ring count 5 member -> ring count 5 member", "ring count aromatic 5 -> ring count aromatic 5",
			"ring count nonaromatic 5 -> ring count nonaromatic 5",
			"ring count 6 member -> ring count 6 member", "ring count aromatic 6 -> ring count aromatic 6",
			"ring count nonaromatic 6 -> ring count nonaromatic 6", "ring count large -> ring count large",
			"ring count large aromatic -> ring count large aromatic", "ring size smallest -> ring size smallest",
			"ring size largest -> ring size largest", "energy dielectric -> energy dielectric",
			"heat of formation -> heat of formation", "highest partial charge on H -> highest partial charge on H",
			"highest partial charge on donatable H -> highest partial charge on donatable H",
			"lowest partial charge on free H acceptor -> lowest partial charge on free H acceptor",
			"lowest partial charge on H -> lowest partial charge on H",
			"lowest partial charge on O -> lowest partial charge on O",
			"lowest partial charge on N -> lowest partial charge on N",
			"highest partial charge on C -> highest partial charge on C",
			"lowest partial charge on C -> lowest partial charge on C",
			"second highest partial charge on H -> second highest partial charge on H",
			"third highest partial charge on H -> third highest partial charge on H",
			"highest partial charge on N -> highest partial charge on N",
			"dipole moment from partial charges -> dipole moment from partial charges",
			"highest electrophilic susceptibility -> highest electrophilic susceptibility",
			"highest nucleophilic susceptibility -> highest nucleophilic susceptibility",
			"highest radical susceptibility -> highest radical susceptibility",
			"highest electrophilic susceptibility on C -> highest electrophilic susceptibility on C",
			"highest nucleophilic susceptibility on C -> highest nucleophilic susceptibility on C",
			"highest radical susceptibility on C -> highest radical susceptibility on C",
			"highest electrophilic susceptibility on N -> highest electrophilic susceptibility on N",
			"highest nucleophilic susceptibility on N -> highest nucleophilic susceptibility on N",
			"highest radical susceptibility on N -> highest radical susceptibility on N",
			"highest electrophilic susceptibility on O -> highest electrophilic susceptibility on O",
			"highest nucleophilic susceptibility on O -> highest nucleophilic susceptibility on O",
			"highest radical susceptibility on O -> highest radical susceptibility on O",
			"highest electrophilic susceptibility on H -> highest electrophilic susceptibility on H",
			"highest nucleophilic susceptibility on H -> highest nucleophilic susceptibility on H",
			"highest radical susceptibility on H -> highest radical susceptibility on H",
			"HOMO energy -> HOMO energy", "LUMO energy -> LUMO energy", "HOMO-LUMO gap -> HOMO-LUMO gap",
			"dipole moment -> dipole moment", "solvent accessible surf area -> solvent accessible surf area",
			"polarizability -> polarizability", "highest partial charge -> highest partial charge",
			"lowest partial charge -> lowest partial charge",
			"total positive partial charge -> total positive partial charge",
			"total negative partial charge -> total negative partial charge",
			"highest partial charge/total positive partial charge -> total positive partial charge, highest partial charge",
			"lowest partial charge/total negative partial charge -> total negative partial charge, lowest partial charge",
			"partial positive surface area -> partial positive surface area",
			"partial positive surface area*total positive partial charge -> total positive partial charge, partial positive surface area",
			"partial negative surface area -> partial negative surface area",
			"partial negative surface area*total negative partial charge -> total negative partial charge, partial negative surface area",
			"partial positive surface area-partial negative surface area -> partial negative surface area, partial positive surface area",
			"partial positive surface area-partial negative surface area-partial negative surface area*total negative partial charge -> total negative partial charge, partial negative surface area, partial positive surface area",
			"partial positive surface area/total accessible surface area -> total accessible surface area, partial positive surface area",
			"partial negative surface area/total accessible surface area -> total accessible surface area, partial negative surface area",
			"partial positive surface area*total positive partial charge/total accessible surface area -> total accessible surface area, total positive partial charge, partial positive surface area",
			"partial negative surface area*total negative partial charge/total accessible surface area -> total accessible surface area, total negative partial charge, partial negative surface area",
			"abs(charge) weighted area -> abs(charge) weighted area",
			"charge weighted area -> charge weighted area",
			"charge weighted polar area -> charge weighted polar area",
			"charge weighted nonpolar area -> charge weighted nonpolar area",
			"atomic charge weighted positive area -> atomic charge weighted positive area",
			"atomic charge weighted negative area -> atomic charge weighted negative area",
			"atomic charge weighted positive area-atomic charge weighted negative area -> atomic charge weighted negative area, atomic charge weighted positive area",
			"atomic charge weighted positive area/total accessible surface area -> total accessible surface area, atomic charge weighted positive area",
			"atomic charge weighted negative area/total accessible surface area -> total accessible surface area, atomic charge weighted negative area",
			"hydrogen donor partial surface area -> hydrogen donor partial surface area",
			"hydrogen donor partial surface area/total accessible surface area -> total accessible surface area, hydrogen donor partial surface area",
			"hydrogen acceptor partial surface area -> hydrogen acceptor partial surface area",
			"hydrogen acceptor partial surface area/total accessible surface area -> total accessible surface area, hydrogen acceptor partial surface area",
			"high charge partial surface area -> high charge partial surface area",
			"high charge partial surface area/total accessible surface area -> total accessible surface area, high charge partial surface area",
			"high positive charge partial surface area -> high positive charge partial surface area",
			"high positive charge partial surface area/total accessible surface area -> total accessible surface area, high positive charge partial surface area",
			"high negative charge partial surface area -> high negative charge partial surface area",
			"high negative charge partial surface area/total accessible surface area -> total accessible surface area, high negative charge partial surface area",

			"electrophilic weighted area -> electrophilic weighted area",
			"nucleophilic weighted area -> nucleophilic weighted area",
			"radical weighted area -> radical weighted area",
			"high electrophilic partial area -> high electrophilic partial area",
			"high nucleophilic partial area -> high nucleophilic partial area",
			"high radical partial area -> high radical partial area", "hydrophobic dipole -> hydrophobic dipole",
			"hydrophobicity weighted area -> hydrophobicity weighted area",
			"hydrophobicity weighted positive area -> hydrophobicity weighted positive area",
			"hydrophobicity weighted negative area -> hydrophobicity weighted negative area",
			"hydrophobicity weighted positive area-hydrophobicity weighted negative area -> hydrophobicity weighted negative area, hydrophobicity weighted positive area",
			"hydrophobicity weighted positive area/total accessible surface area -> total accessible surface area, hydrophobicity weighted positive area",
			"hydrophobicity weighted negative area/total accessible surface area -> total accessible surface area, hydrophobicity weighted negative area",
			"polar area/total accessible surface area -> total accessible surface area, polar area",
			"nonpolar area/total accessible surface area -> total accessible surface area, nonpolar area",

			"width>7 -> width", "width>8 -> width", "width>9 -> width", "width>10 -> width", "width>11 -> width",
			"width>12 -> width", "width>13 -> width", "width>14 -> width", "width>15 -> width", "width>16 -> width",
			"width>17 -> width", "width>18 -> width", "width>19 -> width", "width>20 -> width", "length>7 -> length",
			"length>8 -> length", "length>9 -> length", "length>10 -> length", "length>11 -> length",
			"length>12 -> length", "length>13 -> length", "length>14 -> length", "length>15 -> length",
			"length>16 -> length", "length>17 -> length", "length>18 -> length", "length>19 -> length",
			"length>20 -> length",

			"molecular weight>240 -> molecular weight", "molecular weight>260 -> molecular weight",
			"molecular weight>280 -> molecular weight", "molecular weight>300 -> molecular weight",
			"molecular weight>320 -> molecular weight", "molecular weight>340 -> molecular weight",
			"molecular weight>360 -> molecular weight", "molecular weight>380 -> molecular weight",
			"molecular weight>400 -> molecular weight",

			"charge/MW -> molecular weight, charge", "total positive charges/MW -> molecular weight, total positive charges",
			"total negative charges/MW -> molecular weight, total negative charges", "log P/MW -> molecular weight, log P",
			"length/MW -> molecular weight, length", "width/MW -> molecular weight, width",
			"length/width/MW -> molecular weight, width, length", "depth/MW -> molecular weight, depth",
			"width/depth/MW -> molecular weight, depth, width", "log P/width/depth/MW -> molecular weight, depth, width, log P",
			"box volume/MW -> molecular weight, box volume", "log P/box volume/MW -> molecular weight, box volume, log P",
			"box area/MW -> molecular weight, box area", "log P/box area/MW -> molecular weight, box area, log P",
			"box cross section/MW -> molecular weight, box cross section",
			"log P/box cross section/MW -> molecular weight, box cross section, log P",
			"H-bond donor count/MW -> molecular weight, H-bond donor count",
			"H-bond acceptor count/MW -> molecular weight, H-bond acceptor count",
			"total accessible surface area/MW -> molecular weight, total accessible surface area",
			"polar area/MW -> molecular weight, polar area", 
			"nonpolar area/MW -> molecular weight, nonpolar area",
			"rotatable bond count/MW -> molecular weight, rotatable bond count",
			"rotatable bond count nonterminal/MW -> molecular weight, rotatable bond count nonterminal",
			"all count/MW -> molecular weight, all count", "Hydrogen count/MW -> molecular weight, Hydrogen count",
			"Carbon count/MW -> molecular weight, Carbon count",
			"Nitrogen count/MW -> molecular weight, Nitrogen count",
			"Oxygen count/MW -> molecular weight, Oxygen count", "Fluorine count/MW -> molecular weight, Fluorine count",
			"Phosphorus count/MW -> molecular weight, Phosphorus count",
			"Sulfur count/MW -> molecular weight, Sulfur count", "Chlorine count/MW -> molecular weight, Chlorine count",
			"Calcium count/MW -> molecular weight, Calcium count",
			"Bromine count/MW -> molecular weight, Bromine count",
			"all bond count/MW -> molecular weight, all bond count",
			"single bond count/MW -> molecular weight, single bond count",
			"double bond count/MW -> molecular weight, double bond count",
			"triple bond count/MW -> molecular weight, triple bond count",
			"connectivity index 0/MW -> molecular weight, connectivity index 0",
			"connectivity index 1/MW -> molecular weight, connectivity index 1",
			"connectivity index 2/MW -> molecular weight, connectivity index 2",
			"shape index order 1/MW -> molecular weight, shape index order 1",
			"shape index order 2/MW -> molecular weight, shape index order 2",
			"Csp^3 bonded to 4 C/MW -> molecular weight, Csp^3 bonded to 4 C",
			"Csp^3 bonded to 3 C/MW -> molecular weight, Csp^3 bonded to 3 C",
			"Csp^3 bonded to 2 C/MW -> molecular weight, Csp^3 bonded to 2 C",
			"Csp^3 bonded to 1 C/MW -> molecular weight, Csp^3 bonded to 1 C",
			"Csp^2 bonded to 3 C/MW -> molecular weight, Csp^2 bonded to 3 C",
			"Csp^2 bonded to 2 C/MW -> molecular weight, Csp^2 bonded to 2 C",
			"Csp^2 bonded to 1 C/MW -> molecular weight, Csp^2 bonded to 1 C",
			"Csp bonded to 2 C/MW -> molecular weight, Csp bonded to 2 C",
			"Csp bonded to 1 C/MW -> molecular weight, Csp bonded to 1 C",
			"aldehyde count/MW -> molecular weight, aldehyde count", 
			"alkene count/MW -> molecular weight, alkene count",
			"alkyne count/MW -> molecular weight, alkyne count", 
			"alkene_cyclic count/MW -> molecular weight, alkene_cyclic count",
			"amide count/MW -> molecular weight, amide count", 
			"amine count/MW -> molecular weight, amine count",
			"sec-amine count/MW -> molecular weight, sec-amine count",
			"tertiary-amine count/MW -> molecular weight, tertiary-amine count",
			"carbonyl count/MW -> molecular weight, carbonyl count",
			"carboxyl count/MW -> molecular weight, carboxyl count",
			"carboxylate count/MW -> molecular weight, carboxylate count",
			"cyano count/MW -> molecular weight, cyano count", "ester count/MW -> molecular weight, ester count",
			"ether count/MW -> molecular weight, ether count", "hydroxyl count/MW -> molecular weight, hydroxyl count",
			"ketone count/MW -> molecular weight, ketone count", "methyl count/MW -> molecular weight, methyl count",
			"methylene count/MW -> molecular weight, methylene count", "nitro count/MW -> molecular weight, nitro count",
			"azo count/MW -> molecular weight, azo count", "nitroso count/MW -> molecular weight, nitroso count",
			"guanidine count/MW -> molecular weight, guanidine count",
			"phenol count/MW -> molecular weight, phenol count",
			"cyclic_alcohol count/MW -> molecular weight, cyclic_alcohol count",
			"sulfide count/MW -> molecular weight, sulfide count", "peroxy count/MW -> molecular weight, peroxy count",
			"disulfide count/MW -> molecular weight, disulfide count",
			"sulfone count/MW -> molecular weight, sulfone count", "thiol count/MW -> molecular weight, thiol count",
			"water count/MW -> molecular weight, water count", "ring count all/MW -> molecular weight, ring count all",
			"ring count all aromatic/MW -> molecular weight, ring count all aromatic",
			"ring count all nonaromatic/MW -> molecular weight, ring count all nonaromatic",
			"ring count 3 member/MW -> molecular weight, ring count 3 member",
			"ring count 4 member/MW -> molecular weight, ring count 4 member",
			"ring count 5 member/MW -> molecular weight, ring count 5 member",
			"ring count aromatic 5/MW -> molecular weight, ring count aromatic 5",
			"ring count nonaromatic 5/MW -> molecular weight, ring count nonaromatic 5",
			"ring count 6 member/MW -> molecular weight, ring count 6 member",
			"ring count aromatic 6/MW -> molecular weight, ring count aromatic 6",
			"ring count nonaromatic 6/MW -> molecular weight, ring count nonaromatic 6",
			"ring count large/MW -> molecular weight, ring count large",
			"ring count large aromatic/MW -> molecular weight, ring count large aromatic",
			"ring size smallest/MW -> molecular weight, ring size smallest",
			"ring size largest/MW -> molecular weight, ring size largest",
			"energy dielectric/MW -> molecular weight, energy dielectric",
			"heat of formation/MW -> molecular weight, heat of formation",
			"highest partial charge on H/MW -> molecular weight, highest partial charge on H",
			"highest partial charge on donatable H/MW -> molecular weight, highest partial charge on donatable H",
			"lowest partial charge on free H acceptor/MW -> molecular weight, lowest partial charge on free H acceptor",
			"lowest partial charge on H/MW -> molecular weight, lowest partial charge on H",
			"lowest partial charge on O/MW -> molecular weight, lowest partial charge on O",
			"lowest partial charge on N/MW -> molecular weight, lowest partial charge on N",
			"highest partial charge on C/MW -> molecular weight, highest partial charge on C",
			"lowest partial charge on C/MW -> molecular weight, lowest partial charge on C",
			"second highest partial charge on H/MW -> molecular weight, second highest partial charge on H",
			"third highest partial charge on H/MW -> molecular weight, third highest partial charge on H",
			"highest partial charge on N/MW -> molecular weight, highest partial charge on N",
			"dipole moment from partial charges/MW -> molecular weight, dipole moment from partial charges",
			"highest electrophilic susceptibility/MW -> molecular weight, highest electrophilic susceptibility",
			"highest nucleophilic susceptibility/MW -> molecular weight, highest nucleophilic susceptibility",
			"highest radical susceptibility/MW -> molecular weight, highest radical susceptibility",
			"highest electrophilic susceptibility on C/MW -> molecular weight, highest electrophilic susceptibility on C",
			"highest nucleophilic susceptibility on C/MW -> molecular weight, highest nucleophilic susceptibility on C",
			"highest radical susceptibility on C/MW -> molecular weight, highest radical susceptibility on C",
			"highest electrophilic susceptibility on N/MW -> molecular weight, highest electrophilic susceptibility on N",
			"highest nucleophilic susceptibility on N/MW -> molecular weight, highest nucleophilic susceptibility on N",
			"highest radical susceptibility on N/MW -> molecular weight, highest radical susceptibility on N",
			"highest electrophilic susceptibility on O/MW -> molecular weight, highest electrophilic susceptibility on O",
			"highest nucleophilic susceptibility on O/MW -> molecular weight, highest nucleophilic susceptibility on O",
			"highest radical susceptibility on O/MW -> molecular weight, highest radical susceptibility on O",
			"highest electrophilic susceptibility on H/MW -> molecular weight, highest electrophilic susceptibility on H",
			"highest nucleophilic susceptibility on H/MW -> molecular weight, highest nucleophilic susceptibility on H",
			"highest radical susceptibility on H/MW -> molecular weight, highest radical susceptibility on H",
			"HOMO energy/MW -> molecular weight, HOMO energy", "LUMO energy/MW -> molecular weight, LUMO energy",
			"HOMO-LUMO gap/MW -> molecular weight, HOMO-LUMO gap",
			"dipole moment/MW -> molecular weight, dipole moment",
			"solvent accessible surf area/MW -> molecular weight, solvent accessible surf area",
			"polarizability/MW -> molecular weight, polarizability",
			"highest partial charge/MW -> molecular weight, highest partial charge",
			"lowest partial charge/MW -> molecular weight, lowest partial charge",
			"total positive partial charge/MW -> molecular weight, total positive partial charge",
			"total negative partial charge/MW -> molecular weight, total negative partial charge",
			"highest partial charge/total positive partial charge/MW -> molecular weight, total positive partial charge, highest partial charge",

			"molecular weight^2 -> molecular weight", "charge^2 -> charge",
			"total positive charges^2 -> total positive charges", "total negative charges^2 -> total negative charges",
			"log P^2 -> log P", "length^2 -> length", "width^2 -> width", "length/width^2 -> width, length",
			"depth^2 -> depth", "width/depth^2 -> depth, width", "log P/width/depth^2 -> depth, width, log P",
			"box volume^2 -> box volume", "log P/box volume^2 -> box volume, log P", "box area^2 -> box area",
			"log P/box area^2 -> box area, log P", "box cross section^2 -> box cross section",
			"log P/box cross section^2 -> box cross section, log P", "H-bond donor count^2 -> H-bond donor count",
			"H-bond acceptor count^2 -> H-bond acceptor count",
			"total accessible surface area^2 -> total accessible surface area", "polar area^2 -> polar area",
			"nonpolar area^2 -> nonpolar area", "rotatable bond count^2 -> rotatable bond count",
			"rotatable bond count nonterminal^2 -> rotatable bond count nonterminal", "all count^2 -> all count",
			"Hydrogen count^2 -> Hydrogen count", "Carbon count^2 -> Carbon count",
			"Nitrogen count^2 -> Nitrogen count", "Oxygen count^2 -> Oxygen count",
			"Fluorine count^2 -> Fluorine count", "Phosphorus count^2 -> Phosphorus count",
			"Sulfur count^2 -> Sulfur count", "Chlorine count^2 -> Chlorine count", "Calcium count^2 -> Calcium count",
			"Bromine count^2 -> Bromine count", "all bond count^2 -> all bond count",
			"single bond count^2 -> single bond count", "double bond count^2 -> double bond count",
			"triple bond count^2 -> triple bond count", "connectivity index 0^2 -> connectivity index 0",
			"connectivity index 1^2 -> connectivity index 1", "connectivity index 2^2 -> connectivity index 2",
			"shape index order 1^2 -> shape index order 1", "shape index order 2^2 -> shape index order 2",
			"Csp^3 bonded to 4 C^2 -> Csp^3 bonded to 4 C", "Csp^3 bonded to 3 C^2 -> Csp^3 bonded to 3 C",
			"Csp^3 bonded to 2 C^2 -> Csp^3 bonded to 2 C", "Csp^3 bonded to 1 C^2 -> Csp^3 bonded to 1 C",
			"Csp^2 bonded to 3 C^2 -> Csp^2 bonded to 3 C", "Csp^2 bonded to 2 C^2 -> Csp^2 bonded to 2 C",
			"Csp^2 bonded to 1 C^2 -> Csp^2 bonded to 1 C", "Csp bonded to 2 C^2 -> Csp bonded to 2 C",
			"Csp bonded to 1 C^2 -> Csp bonded to 1 C", "aldehyde count^2 -> aldehyde count",
			"alkene count^2 -> alkene count", "alkyne count^2 -> alkyne count",
			"alkene_cyclic count^2 -> alkene_cyclic count", "amide count^2 -> amide count",
			"amine count^2 -> amine count", "sec-amine count^2 -> sec-amine count",
			"tertiary-amine count^2 -> tertiary-amine count", "carbonyl count^2 -> carbonyl count",
			"carboxyl count^2 -> carboxyl count", "carboxylate count^2 -> carboxylate count",
			"cyano count^2 -> cyano count", "ester count^2 -> ester count", "ether count^2 -> ether count",
			"hydroxyl count^2 -> hydroxyl count", "ketone count^2 -> ketone count", "methyl count^2 -> methyl count",
			"methylene count^2 -> methylene count", "nitro count^2 -> nitro count", "azo count^2 -> azo count",
			"nitroso count^2 -> nitroso count", "guanidine count^2 -> guanidine count",
			"phenol count^2 -> phenol count", "cyclic_alcohol count^2 -> cyclic_alcohol count",
			"sulfide count^2 -> sulfide count", "peroxy count^2 -> peroxy count",
			"disulfide count^2 -> disulfide count", "sulfone count^2 -> sulfone count", "thiol count^2 -> thiol count",
			"water count^2 -> water count", "ring count all^2 -> ring count all",
			"ring count all aromatic^2 -> ring count all aromatic",
			"ring count all nonaromatic^2 -> ring count all nonaromatic",
			"ring count 3 member^2 -> ring count 3 member", "ring count 4 member^2 -> ring count 4 member",
			"ring count 5 member^2 -> ring count 5 member", "ring count aromatic 5^2 -> ring count aromatic 5",
			"ring count nonaromatic 5^2 -> ring count nonaromatic 5",
			"ring count 6 member^2 -> ring count 6 member", "ring count aromatic 6^2 -> ring count aromatic 6",
			"ring count nonaromatic 6^2 -> ring count nonaromatic 6",
			"ring count large^2 -> ring count large", "ring count large aromatic^2 -> ring count large aromatic",
			"ring size smallest^2 -> ring size smallest", "ring size largest^2 -> ring size largest",
			"energy dielectric^2 -> energy dielectric", "heat of formation^2 -> heat of formation",
			"highest partial charge on H^2 -> highest partial charge on H",
			"highest partial charge on donatable H^2 -> highest partial charge on donatable H",
			"lowest partial charge on free H acceptor^2 -> lowest partial charge on free H acceptor",
			"lowest partial charge on H^2 -> lowest partial charge on H",
			"lowest partial charge on O^2 -> lowest partial charge on O",
			"lowest partial charge on N^2 -> lowest partial charge on N",
			"highest partial charge on C^2 -> highest partial charge on C",
			"lowest partial charge on C^2 -> lowest partial charge on C",
			"second highest partial charge on H^2 -> second highest partial charge on H",
			"third highest partial charge on H^2 -> third highest partial charge on H",
			"highest partial charge on N^2 -> highest partial charge on N",
			"dipole moment from partial charges^2 -> dipole moment from partial charges",
			"highest electrophilic susceptibility^2 -> highest electrophilic susceptibility",
			"highest nucleophilic susceptibility^2 -> highest nucleophilic susceptibility",
			"highest radical susceptibility^2 -> highest radical susceptibility",
			"highest electrophilic susceptibility on C^2 -> highest electrophilic susceptibility on C",
			"highest nucleophilic susceptibility on C^2 -> highest nucleophilic susceptibility on C",
			"highest radical susceptibility on C^2 -> highest radical susceptibility on C",
			"highest electrophilic susceptibility on N^2 -> highest electrophilic susceptibility on N",
			"highest nucleophilic susceptibility on N^2 -> highest nucleophilic susceptibility on N",
			"highest radical susceptibility on N^2 -> highest radical susceptibility on N",
			"highest electrophilic susceptibility on O^2 -> highest electrophilic susceptibility on O",
			"highest nucleophilic susceptibility on O^2 -> highest nucleophilic susceptibility on O",
			"highest radical susceptibility on O^2 -> highest radical susceptibility on O",
			"highest electrophilic susceptibility on H^2 -> highest electrophilic susceptibility on H",
			"highest nucleophilic susceptibility on H^2 -> highest nucleophilic susceptibility on H",
			"highest radical susceptibility on H^2 -> highest radical susceptibility on H",
			"HOMO energy^2 -> HOMO energy", "LUMO energy^2 -> LUMO energy", "HOMO-LUMO gap^2 -> HOMO-LUMO gap",
			"dipole moment^2 -> dipole moment", "solvent accessible surf area^2 -> solvent accessible surf area",
			"polarizability^2 -> polarizability",

			"ln(molecular weight) -> molecular weight", "ln(charge) -> charge",
			"ln(total positive charges) -> total positive charges",
			"ln(total negative charges) -> total negative charges", "ln(log P) -> log P", "ln(length) -> length",
			"ln(width) -> width", "ln(length/width) -> width, length", "ln(depth) -> depth",
			"ln(width/depth) -> depth, width", "ln(log P/width/depth) -> depth, width, log P",
			"ln(box volume) -> box volume", "ln(log P/box volume) -> box volume, log P",
			"ln(box area) -> box area", "ln(log P/box area) -> box area, log P",
			"ln(box cross section) -> box cross section", "ln(log P/box cross section) -> box cross section, log P",
			"ln(H-bond donor count) -> H-bond donor count", "ln(H-bond acceptor count) -> H-bond acceptor count",
			"ln(total accessible surface area) -> total accessible surface area", "ln(polar area) -> polar area",
			"ln(nonpolar area) -> nonpolar area", "ln(rotatable bond count) -> rotatable bond count",
			"ln(rotatable bond count nonterminal) -> rotatable bond count nonterminal", "ln(all count) -> all count",
			"ln(Hydrogen count) -> Hydrogen count", "ln(Carbon count) -> Carbon count",
			"ln(Nitrogen count) -> Nitrogen count", "ln(Oxygen count) -> Oxygen count",
			"ln(Fluorine count) -> Fluorine count", "ln(Phosphorus count) -> Phosphorus count",
			"ln(Sulfur count) -> Sulfur count", "ln(Chlorine count) -> Chlorine count",
			"ln(Calcium count) -> Calcium count", "ln(Bromine count) -> Bromine count",
			"ln(all bond count) -> all bond count", "ln(single bond count) -> single bond count",
			"ln(double bond count) -> double bond count", "ln(triple bond count) -> triple bond count",
			"ln(connectivity index 0) -> connectivity index 0", "ln(connectivity index 1) -> connectivity index 1",
			"ln(connectivity index 2) -> connectivity index 2", "ln(shape index order 1) -> shape index order 1",
			"ln(shape index order 2) -> shape index order 2", "ln(Csp^3 bonded to 4 C) -> Csp^3 bonded to 4 C",
			"ln(Csp^3 bonded to 3 C) -> Csp^3 bonded to 3 C", "ln(Csp^3 bonded to 2 C) -> Csp^3 bonded to 2 C",
			"ln(Csp^3 bonded to 1 C) -> Csp^3 bonded to 1 C", "ln(Csp^2 bonded to 3 C) -> Csp^2 bonded to 3 C",
			"ln(Csp^2 bonded to 2 C) -> Csp^2 bonded to 2 C", "ln(Csp^2 bonded to 1 C) -> Csp^2 bonded to 1 C",
			"ln(Csp bonded to 2 C) -> Csp bonded to 2 C", "ln(Csp bonded to 1 C) -> Csp bonded to 1 C",
			"ln(aldehyde count) -> aldehyde count", "ln(alkene count) -> alkene count",
			"ln(alkyne count) -> alkyne count", "ln(alkene_cyclic count) -> alkene_cyclic count",
			"ln(amide count) -> amide count", "ln(amine count) -> amine count",
			"ln(sec-amine count) -> sec-amine count", "ln(tertiary-amine count) -> tertiary-amine count",
			"ln(carbonyl count) -> carbonyl count", "ln(carboxyl count) -> carboxyl count",
			"ln(carboxylate count) -> carboxylate count", "ln(cyano count) -> cyano count",
			"ln(ester count) -> ester count", "ln(ether count) -> ether count",
			"ln(hydroxyl count) -> hydroxyl count", "ln(ketone count) -> ketone count",
			"ln(methyl count) -> methyl count", "ln(methylene count) -> methylene count",
			"ln(nitro count) -> nitro count", "ln(azo count) -> azo count", "ln(nitroso count) -> nitroso count",
			"ln(guanidine count) -> guanidine count", "ln(phenol count) -> phenol count",
			"ln(cyclic_alcohol count) -> cyclic_alcohol count", "ln(sulfide count) -> sulfide count",
			"ln(peroxy count) -> peroxy count", "ln(disulfide count) -> disulfide count",
			"ln(sulfone count) -> sulfone count", "ln(thiol count) -> thiol count",
			"ln(water count) -> water count", "ln(ring count all) -> ring count all",
			"ln(ring count all aromatic) -> ring count all aromatic",
			"ln(ring count all nonaromatic) -> ring count all nonaromatic",
			"ln(ring count 3 member) -> ring count 3 member", "ln(ring count 4 member) -> ring count 4 member",
			"ln(ring count 5 member) -> ring count 5 member",
			"ln(ring count aromatic 5) -> ring count aromatic 5",
			"ln(ring count nonaromatic 5) -> ring count nonaromatic 5",
			"ln(ring count 6 member) -> ring count 6 member",
			"ln(ring count aromatic 6) -> ring count aromatic 6",
			"ln(ring count nonaromatic 6) -> ring count nonaromatic 6",
			"ln(ring count large) -> ring count large",
			"ln(ring count large aromatic) -> ring count large aromatic",
			"ln(ring size smallest) -> ring size smallest", "ln(ring size largest) -> ring size largest",
			"ln(energy dielectric) -> energy dielectric", "ln(heat of formation) -> heat of formation",
			"ln(highest partial charge on H) -> highest partial charge on H",
			"ln(highest partial charge on donatable H) -> highest partial charge on donatable H",
			"ln(lowest partial charge on free H acceptor) -> lowest partial charge on free H acceptor",
			"ln(lowest partial charge on H) -> lowest partial charge on H",
			"ln(lowest partial charge on O) -> lowest partial charge on O",
			"ln(lowest partial charge on N) -> lowest partial charge on N",
			"ln(highest partial charge on C) -> highest partial charge on C",
			"ln(lowest partial charge on C) -> lowest partial charge on C",
			"ln(second highest partial charge on H) -> second highest partial charge on H",
			"ln(third highest partial charge on H) -> third highest partial charge on H",
			"ln(highest partial charge on N) -> highest partial charge on N",
			"ln(dipole moment from partial charges) -> dipole moment from partial charges",
			"ln(highest electrophilic susceptibility) -> highest electrophilic susceptibility",
			"ln(highest nucleophilic susceptibility) -> highest nucleophilic susceptibility",
			"ln(highest radical susceptibility) -> highest radical susceptibility",
			"ln(highest electrophilic susceptibility on C) -> highest electrophilic susceptibility on C",
			"ln(highest nucleophilic susceptibility on C) -> highest nucleophilic susceptibility on C",
			"ln(highest radical susceptibility on C) -> highest radical susceptibility on C",
			"ln(highest electrophilic susceptibility on N) -> highest electrophilic susceptibility on N",
			"ln(highest nucleophilic susceptibility on N) -> highest nucleophilic susceptibility on N",
			"ln(highest radical susceptibility on N) -> highest radical susceptibility on N",
			"ln(highest electrophilic susceptibility on O) -> highest electrophilic susceptibility on O",
			"ln(highest nucleophilic susceptibility on O) -> highest nucleophilic susceptibility on O",
			"ln(highest radical susceptibility on O) -> highest radical susceptibility on O",
			"ln(highest electrophilic susceptibility on H) -> highest electrophilic susceptibility on H",
			"ln(highest nucleophilic susceptibility on H) -> highest nucleophilic susceptibility on H",
			"ln(highest radical susceptibility on H) -> highest radical susceptibility on H",
			"ln(HOMO energy) -> HOMO energy", "ln(LUMO energy) -> LUMO energy", "ln(HOMO-LUMO gap) -> HOMO-LUMO gap",
			"ln(dipole moment) -> dipole moment", "ln(solvent accessible surf area) -> solvent accessible surf area",
			"ln(polarizability) -> polarizability",

			"1.0/molecular weight -> molecular weight", "1.0/charge -> charge",
			"1.0/total positive charges -> total positive charges",
			"1.0/total negative charges -> total negative charges", "1.0/log P -> log P", "1.0/length -> length",
			"1.0/width -> width", "1.0/length/width -> width, length", "1.0/depth -> depth",
			"1.0/width/depth -> depth, width", "1.0/log P/width/depth -> depth, width, log P",
			"1.0/box volume -> box volume", "1.0/log P/box volume -> box volume, log P",
			"1.0/box area -> box area", "1.0/log P/box area -> box area, log P",
			"1.0/box cross section -> box cross section", "1.0/log P/box cross section -> box cross section, log P",
			"1.0/H-bond donor count -> H-bond donor count", "1.0/H-bond acceptor count -> H-bond acceptor count",
			"1.0/total accessible surface area -> total accessible surface area", "1.0/polar area -> polar area",
			"1.0/nonpolar area -> nonpolar area", "1.0/rotatable bond count -> rotatable bond count",
			"1.0/rotatable bond count nonterminal -> rotatable bond count nonterminal", "1.0/all count -> all count",
			"1.0/Hydrogen count -> Hydrogen count", "1.0/Carbon count -> Carbon count",
			"1.0/Nitrogen count -> Nitrogen count", "1.0/Oxygen count -> Oxygen count",
			"1.0/Fluorine count -> Fluorine count", "1.0/Phosphorus count -> Phosphorus count",
			"1.0/Sulfur count -> Sulfur count", "1.0/Chlorine count -> Chlorine count",
			"1.0/Calcium count -> Calcium count", "1.0/Bromine count -> Bromine count",
			"1.0/all bond count -> all bond count", "1.0/single bond count -> single bond count",
			"1.0/double bond count -> double bond count", "1.0/triple bond count -> triple bond count",
			"1.0/connectivity index 0 -> connectivity index 0", "1.0/connectivity index 1 -> connectivity index 1",
			"1.0/connectivity index 2 -> connectivity index 2", "1.0/shape index order 1 -> shape index order 1",
			"1.0/shape index order 2 -> shape index order 2", "1.0/Csp^3 bonded to 4 C -> Csp^3 bonded to 4 C",
			"1.0/Csp^3 bonded to 3 C -> Csp^3 bonded to 3 C", "1.0/Csp^3 bonded to 2 C -> Csp^3 bonded to 2 C",
			"1.0/Csp^3 bonded to 1 C -> Csp^3 bonded to 1 C", "1.0/Csp^2 bonded to 3 C -> Csp^2 bonded to 3 C",
			"1.0/Csp^2 bonded to 2 C -> Csp^2 bonded to 2 C", "1.0/Csp^2 bonded to 1 C -> Csp^2 bonded to 1 C",
			"1.0/Csp bonded to 2 C -> Csp bonded to 2 C", "1.0/Csp bonded to 1 C -> Csp bonded to 1 C",
			"1.0/aldehyde count -> aldehyde count", "1.0/alkene count -> alkene count",
			"1.0/alkyne count -> alkyne count", "1.0/alkene_cyclic count -> alkene_cyclic count",
			"1.0/amide count -> amide count", "1.0/amine count -> amine count",
			"1.0/sec-amine count -> sec-amine count", "1.0/tertiary-amine count -> tertiary-amine count",
			"1.0/carbonyl count -> carbonyl count", "1.0/carboxyl count -> carboxyl count",
			"1.0/carboxylate count -> carboxylate count", "1.0/cyano count -> cyano count",
			"1.0/ester count -> ester count", "1.0/ether count -> ether count", "1.0/hydroxyl count -> hydroxyl count",
			"1.0/ketone count -> ketone count", "1.0/methyl count -> methyl count",
			"1.0/methylene count -> methylene count", "1.0/nitro count -> nitro count", "1.0/azo count -> azo count",
			"1.0/nitroso count -> nitroso count", "1.0/guanidine count -> guanidine count",
			"1.0/phenol count -> phenol count", "1.0/cyclic_alcohol count -> cyclic_alcohol count",
			"1.0/sulfide count -> sulfide count", "1.0/peroxy count -> peroxy count",
			"1.0/disulfide count -> disulfide count", "1.0/sulfone count -> sulfone count",
			"1.0/thiol count -> thiol count", "1.0/water count -> water count",
			"1.0/ring count all -> ring count all", "1.0/ring count all aromatic -> ring count all aromatic",
			"1.0/ring count all nonaromatic -> ring count all nonaromatic",
			"1.0/ring count 3 member -> ring count 3 member", "1.0/ring count 4 member -> ring count 4 member",
			"1.0/ring count 5 member -> ring count 5 member",
			"1.0/ring count aromatic 5 -> ring count aromatic 5",
			"1.0/ring count nonaromatic 5 -> ring count nonaromatic 5",
			"1.0/ring count 6 member -> ring count 6 member",
			"1.0/ring count aromatic 6 -> ring count aromatic 6",
			"1.0/ring count nonaromatic 6 -> ring count nonaromatic 6",
			"1.0/ring count large -> ring count large",
			"1.0/ring count large aromatic -> ring count large aromatic",
			"1.0/ring size smallest -> ring size smallest", "1.0/ring size largest -> ring size largest",
			"1.0/energy dielectric -> energy dielectric", "1.0/heat of formation -> heat of formation",
			"1.0/highest partial charge on H -> highest partial charge on H",
			"1.0/highest partial charge on donatable H -> highest partial charge on donatable H",
			"1.0/lowest partial charge on free H acceptor -> lowest partial charge on free H acceptor",
			"1.0/lowest partial charge on H -> lowest partial charge on H",
			"1.0/lowest partial charge on O -> lowest partial charge on O",
			"1.0/lowest partial charge on N -> lowest partial charge on N",
			"1.0/highest partial charge on C -> highest partial charge on C",
			"1.0/lowest partial charge on C -> lowest partial charge on C",
			"1.0/second highest partial charge on H -> second highest partial charge on H",
			"1.0/third highest partial charge on H -> third highest partial charge on H",
			"1.0/highest partial charge on N -> highest partial charge on N",
			"1.0/dipole moment from partial charges -> dipole moment from partial charges",
			"1.0/highest electrophilic susceptibility -> highest electrophilic susceptibility",
			"1.0/highest nucleophilic susceptibility -> highest nucleophilic susceptibility",
			"1.0/highest radical susceptibility -> highest radical susceptibility",
			"1.0/highest electrophilic susceptibility on C -> highest electrophilic susceptibility on C",
			"1.0/highest nucleophilic susceptibility on C -> highest nucleophilic susceptibility on C",
			"1.0/highest radical susceptibility on C -> highest radical susceptibility on C",
			"1.0/highest electrophilic susceptibility on N -> highest electrophilic susceptibility on N",
			"1.0/highest nucleophilic susceptibility on N -> highest nucleophilic susceptibility on N",
			"1.0/highest radical susceptibility on N -> highest radical susceptibility on N",
			"1.0/highest electrophilic susceptibility on O -> highest electrophilic susceptibility on O",
			"1.0/highest nucleophilic susceptibility on O -> highest nucleophilic susceptibility on O",
			"1.0/highest radical susceptibility on O -> highest radical susceptibility on O",
			"1.0/highest electrophilic susceptibility on H -> highest electrophilic susceptibility on H",
			"1.0/highest nucleophilic susceptibility on H -> highest nucleophilic susceptibility on H",
			"1.0/highest radical susceptibility on H -> highest radical susceptibility on H",
			"1.0/HOMO energy -> HOMO energy", "1.0/LUMO energy -> LUMO energy",
			"1.0/HOMO-LUMO gap -> HOMO-LUMO gap", "1.0/dipole moment -> dipole moment",
			"1.0/solvent accessible surf area -> solvent accessible surf area",
			"1.0/polarizability -> polarizability",

			"sqrt(molecular weight) -> molecular weight", "sqrt(charge) -> charge",
			"sqrt(total positive charges) -> total positive charges",
			"sqrt(total negative charges) -> total negative charges", "sqrt(log P) -> log P", "sqrt(length) -> length",
			"sqrt(width) -> width", "sqrt(length/width) -> width, length", "sqrt(depth) -> depth",
			"sqrt(width/depth) -> depth, width", "sqrt(log P/width/depth) -> depth, width, log P",
			"sqrt(box volume) -> box volume", "sqrt(log P/box volume) -> box volume, log P",
			"sqrt(box area) -> box area", "sqrt(log P/box area) -> box area, log P",
			"sqrt(box cross section) -> box cross section", "sqrt(log P/box cross section) -> box cross section, log P",
			"sqrt(H-bond donor count) -> H-bond donor count", "sqrt(H-bond acceptor count) -> H-bond acceptor count",
			"sqrt(total accessible surface area) -> total accessible surface area", "sqrt(polar area) -> polar area",
			"sqrt(nonpolar area) -> nonpolar area", "sqrt(rotatable bond count) -> rotatable bond count",
			"sqrt(rotatable bond count nonterminal) -> rotatable bond count nonterminal",
			"sqrt(all count) -> all count", "sqrt(Hydrogen count) -> Hydrogen count",
			"sqrt(Carbon count) -> Carbon count", "sqrt(Nitrogen count) -> Nitrogen count",
			"sqrt(Oxygen count) -> Oxygen count", "sqrt(Fluorine count) -> Fluorine count",
			"sqrt(Phosphorus count) -> Phosphorus count", "sqrt(Sulfur count) -> Sulfur count",
			"sqrt(Chlorine count) -> Chlorine count", "sqrt(Calcium count) -> Calcium count",
			"sqrt(Bromine count) -> Bromine count", "sqrt(all bond count) -> all bond count",
			"sqrt(single bond count) -> single bond count", "sqrt(double bond count) -> double bond count",
			"sqrt(triple bond count) -> triple bond count", "sqrt(connectivity index 0) -> connectivity index 0",
			"sqrt(connectivity index 1) -> connectivity index 1", "sqrt(connectivity index 2) -> connectivity index 2",
			"sqrt(shape index order 1) -> shape index order 1", "sqrt(shape index order 2) -> shape index order 2",
			"sqrt(Csp^3 bonded to 4 C) -> Csp^3 bonded to 4 C", "sqrt(Csp^3 bonded to 3 C) -> Csp^3 bonded to 3 C",
			"sqrt(Csp^3 bonded to 2 C) -> Csp^3 bonded to 2 C", "sqrt(Csp^3 bonded to 1 C) -> Csp^3 bonded to 1 C",
			"sqrt(Csp^2 bonded to 3 C) -> Csp^2 bonded to 3 C", "sqrt(Csp^2 bonded to 2 C) -> Csp^2 bonded to 2 C",
			"sqrt(Csp^2 bonded to 1 C) -> Csp^2 bonded to 1 C", "sqrt(Csp bonded to 2 C) -> Csp bonded to 2 C",
			"sqrt(Csp bonded to 1 C) -> Csp bonded to 1 C", "sqrt(aldehyde count) -> aldehyde count",
			"sqrt(alkene count) -> alkene count", "sqrt(alkyne count) -> alkyne count",
			"sqrt(alkene_cyclic count) -> alkene_cyclic count", "sqrt(amide count) -> amide count",
			"sqrt(amine count) -> amine count", "sqrt(sec-amine count) -> sec-amine count",
			"sqrt(tertiary-amine count) -> tertiary-amine count", "sqrt(carbonyl count) -> carbonyl count",
			"sqrt(carboxyl count) -> carboxyl count", "sqrt(carboxylate count) -> carboxylate count",
			"sqrt(cyano count) -> cyano count", "sqrt(ester count) -> ester count",
			"sqrt(ether count) -> ether count", "sqrt(hydroxyl count) -> hydroxyl count",
			"sqrt(ketone count) -> ketone count", "sqrt(methyl count) -> methyl count",
			"sqrt(methylene count) -> methylene count", "sqrt(nitro count) -> nitro count",
			"sqrt(azo count) -> azo count", "sqrt(nitroso count) -> nitroso count",
			"sqrt(guanidine count) -> guanidine count", "sqrt(phenol count) -> phenol count",
			"sqrt(cyclic_alcohol count) -> cyclic_alcohol count", "sqrt(sulfide count) -> sulfide count",
			"sqrt(peroxy count) -> peroxy count", "sqrt(disulfide count) -> disulfide count",
			"sqrt(sulfone count) -> sulfone count", "sqrt(thiol count) -> thiol count",
			"sqrt(water count) -> water count", "sqrt(ring count all) -> ring count all",
			"sqrt(ring count all aromatic) -> ring count all aromatic",
			"sqrt(ring count all nonaromatic) -> ring count all nonaromatic",
			"sqrt(ring count 3 member) -> ring count 3 member", "sqrt(ring count 4 member) -> ring count 4 member",
			"sqrt(ring count 5 member) -> ring count 5 member",
			"sqrt(ring count aromatic 5) -> ring count aromatic 5",
			"sqrt(ring count nonaromatic 5) -> ring count nonaromatic 5",
			"sqrt(ring count 6 member) -> ring count 6 member",
			"sqrt(ring count aromatic 6) -> ring count aromatic 6",
			"sqrt(ring count nonaromatic 6) -> ring count nonaromatic 6",
			"sqrt(ring count large) -> ring count large",
			"sqrt(ring count large aromatic) -> ring count large aromatic",
			"sqrt(ring size smallest) -> ring size smallest", "sqrt(ring size largest) -> ring size largest",
			"sqrt(energy dielectric) -> energy dielectric", "sqrt(heat of formation) -> heat of formation",
			"sqrt(highest partial charge on H) -> highest partial charge on H",
			"sqrt(highest partial charge on donatable H) -> highest partial charge on donatable H",
			"sqrt(lowest partial charge on free H acceptor) -> lowest partial charge on free H acceptor",
			"sqrt(lowest partial charge on H) -> lowest partial charge on H",
			"sqrt(lowest partial charge on O) -> lowest partial charge on O",
			"sqrt(lowest partial charge on N) -> lowest partial charge on N",
			"sqrt(highest partial charge on C) -> highest partial charge on C",
			"sqrt(lowest partial charge on C) -> lowest partial charge on C",
			"sqrt(second highest partial charge on H) -> second highest partial charge on H",
			"sqrt(third highest partial charge on H) -> third highest partial charge on H",
			"sqrt(highest partial charge on N) -> highest partial charge on N",
			"sqrt(dipole moment from partial charges) -> dipole moment from partial charges",
			"sqrt(highest electrophilic susceptibility) -> highest electrophilic susceptibility",
			"sqrt(highest nucleophilic susceptibility) -> highest nucleophilic susceptibility",
			"sqrt(highest radical susceptibility) -> highest radical susceptibility",
			"sqrt(highest electrophilic susceptibility on C) -> highest electrophilic susceptibility on C",
			"sqrt(highest nucleophilic susceptibility on C) -> highest nucleophilic susceptibility on C",
			"sqrt(highest radical susceptibility on C) -> highest radical susceptibility on C",
			"sqrt(highest electrophilic susceptibility on N) -> highest electrophilic susceptibility on N",
			"sqrt(highest nucleophilic susceptibility on N) -> highest nucleophilic susceptibility on N",
			"sqrt(highest radical susceptibility on N) -> highest radical susceptibility on N",
			"sqrt(highest electrophilic susceptibility on O) -> highest electrophilic susceptibility on O",
			"sqrt(highest nucleophilic susceptibility on O) -> highest nucleophilic susceptibility on O",
			"sqrt(highest radical susceptibility on O) -> highest radical susceptibility on O",
			"sqrt(highest electrophilic susceptibility on H) -> highest electrophilic susceptibility on H",
			"sqrt(highest nucleophilic susceptibility on H) -> highest nucleophilic susceptibility on H",
			"sqrt(highest radical susceptibility on H) -> highest radical susceptibility on H",
			"sqrt(HOMO energy) -> HOMO energy", "sqrt(LUMO energy) -> LUMO energy",
			"sqrt(HOMO-LUMO gap) -> HOMO-LUMO gap", "sqrt(dipole moment) -> dipole moment",
			"sqrt(solvent accessible surf area) -> solvent accessible surf area",
			"sqrt(polarizability) -> polarizability"

	};

	static {
		/* parse source data on class loading and fill in the raw descriptor map */
		rawDescriptorData = new LinkedHashMap<>();
		// Runs once, when the class is initialised, before any instance exists. Static
		// initialisers run in source order, so this block must come after SOURCE_DATA is declared.
		// rawDescriptorData is a LinkedHashMap, so keys keep the array order.
		for (String entry : SOURCE_DATA) {
			// split takes a regular expression, but -> has no special meaning in one, so this
			// splits on the literal arrow. Example: log P/box volume -> box volume, log P gives
			// log P/box volume with a trailing space and box volume, log P with a leading space;
			// both are trimmed below.
			String[] entryTokens = entry.split("->");

			// This format check throws only when WELVITIXPreferences reports a development
			// environment. Elsewhere parsing continues with the tokens as split.
			if (entryTokens.length != 2) {
				if (WELVITIXPreferences.isDevelopmentEnvironment()) {
					throw new IllegalArgumentException("Wrong format of raw descriptor data: " + entry);
				}
			}
			// split the value side into parts
			String[] memberTokens = entryTokens[1].trim().split(",");
			if (memberTokens.length < 1) {
				if (WELVITIXPreferences.isDevelopmentEnvironment()) {
					throw new IllegalArgumentException("Wrong format of raw descriptor data: " + entry);
				}
			}
			// Trimming removes the spaces around the arrow, so the key is log P/box volume without
			// a trailing space. Lookups through isKnownDescriptor and isDescriptorRequired must
			// match this trimmed text exactly.
			String key = entryTokens[0].trim();
			HashSet<String> members = new HashSet<>();
			// Continuing the example, the value side splits into box volume and log P with a
			// leading space. Trimming each gives the member set {box volume, log P}, and the
			// HashSet drops any name repeated within one entry.
			for (String memberToken : memberTokens) {
				members.add(memberToken.trim());
			}
			// put replaces the member set if the same key occurs again later in SOURCE_DATA, while
			// the LinkedHashMap keeps that key at its first position.
			rawDescriptorData.put(key, members);
		}
		/* check the validity of data source */
		for (String key : rawDescriptorData.keySet()) {
			// Validation runs after every entry is parsed, so an entry may reference a key defined
			// further down the array. Unlike the format checks above, this check throws in every
			// environment. An exception from a static initialiser fails class initialisation, so
			// no instance can be created and no static call can succeed afterwards.
			for (String member : rawDescriptorData.get(key)) {
				// Example: length/width lists width and length, both keys, so it passes. A
				// misspelt member such as widht would stop class loading with the message widht is
				// referenced by length/width but is not known.
				if (!rawDescriptorData.keySet().contains(member)) {
					// String.format puts the missing member first and the key that references it
					// second.
					throw new IllegalArgumentException(
							String.format("%s is referenced by %s but is not known", member, key));
				}
			}
		}

	}
}
