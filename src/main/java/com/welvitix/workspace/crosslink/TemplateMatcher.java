/*
 * Checks that a cross-link template sample is well formed, and finds a template's substructure in
 * a polymer sample from the command line. isValidTemplate checks the template in stages: it finds
 * exactly one group for each of Substructure A, B, A*, B* and Bridge and one ordered selection per
 * side, checks each group's bonds, then checks that each selection lies inside its group and
 * compares atom counts. Problems are collected as messages, not thrown. main loads both files,
 * searches the polymer for Substructure A, keeps one match per distinct polymer atom set, prints
 * the matches and saves the polymer sample.
 */
package com.welvitix.workspace.crosslink;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.AtomValence;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class TemplateMatcher {

	/**
	 * Each side carries three labels: the name of its plain ordered selection, the name of its
	 * starred selection, and the name of its starred cross-link group.
	 */
	public static enum Side {
		A("fitting atoms A", "fitting atoms A*", "Substructure A*"), B("fitting atoms B", "fitting atoms B*",
				"Substructure B*");

		private String selectionName;
		private String selectionNameStar;
		private String starGroupName;

		Side(String selectionName, String selectionNameStar, String starGroupName) {
			this.selectionName = selectionName;
			this.selectionNameStar = selectionNameStar;
			this.starGroupName = starGroupName;
		}

		public String getSelectionName() {
			return selectionName;
		}

		public String getSelectionNameStar() {
			return selectionNameStar;
		}

		public String getStarGroupName() {
			return starGroupName;
		}

	}

	/**
	 * Returns every problem found as a message, so an empty list means all checks passed. A
	 * missing or duplicated group yields a null ref, and every later check that needs that ref is
	 * skipped, so one absence produces one message rather than a cascade.
	 */
	public static List<String> isValidTemplate(ChemicalSample templateSample) {
		List<String> log = new ArrayList<>();

		PartRef aRef = isSingleGroup(templateSample, GroupType.CROSS_LINK, "Substructure A", log);
		PartRef aSelectionRef = isSingleOrderedSelection(templateSample, Side.A.getSelectionName(), log);

		PartRef bRef = isSingleGroup(templateSample, GroupType.CROSS_LINK, "Substructure B", log);
		PartRef bSelectionRef = isSingleOrderedSelection(templateSample, Side.B.getSelectionName(), log);

		PartRef aStarRef = isSingleGroup(templateSample, GroupType.CROSS_LINK, "Substructure A*", log);
		PartRef aStarSelectionRef = isSingleOrderedSelection(templateSample, Side.A.getSelectionNameStar(), log);

		PartRef bStarRef = isSingleGroup(templateSample, GroupType.CROSS_LINK, "Substructure B*", log);
		PartRef bStarSelectionRef = isSingleOrderedSelection(templateSample, Side.B.getSelectionNameStar(), log);

		PartRef bridgeRef = isSingleGroup(templateSample, GroupType.CROSS_LINK, "Bridge", log);

		if (aRef != null) {
			isGroupValid(templateSample, aRef, "Substructure A", log);
		}
		if (bRef != null) {
			isGroupValid(templateSample, bRef, "Substructure B", log);
		}
		// The starred groups must each share a dangling bond with Bridge, so they are only checked
		// when Bridge exists.
		if (aStarRef != null && bridgeRef != null) {
			isGroupValid(templateSample, aStarRef, "Substructure A*", log, bridgeRef);
		}
		if (bStarRef != null && bridgeRef != null) {
			isGroupValid(templateSample, bStarRef, "Substructure B*", log, bridgeRef);
		}
		// Bridge must share one leaving bond with A* and another with B*, so it needs both starred
		// groups.
		if (bridgeRef != null && aStarRef != null && bStarRef != null) {
			isGroupValid(templateSample, bridgeRef, "Bridge", log, aStarRef, bStarRef);
		}

		int aAtomCount = 0;
		if (aRef != null && aSelectionRef != null) {
			aAtomCount = isOrderedSelectionValid(templateSample, aRef, aSelectionRef, Side.A.getSelectionName(), log);
		}

		int bAtomCount = 0;
		if (bRef != null && bSelectionRef != null) {
			bAtomCount = isOrderedSelectionValid(templateSample, bRef, bSelectionRef, Side.B.getSelectionName(), log);
		}

		int aStarAtomCount = 0;
		if (aStarRef != null && aStarSelectionRef != null) {
			aStarAtomCount = isOrderedSelectionValid(templateSample, aStarRef, aStarSelectionRef,
					Side.A.getSelectionNameStar(), log);
		}

		int bStarAtomCount = 0;
		if (bStarRef != null && bStarSelectionRef != null) {
			bStarAtomCount = isOrderedSelectionValid(templateSample, bStarRef, bStarSelectionRef,
					Side.B.getSelectionNameStar(), log);
		}

		// Only compared when both counts are positive, because a count of 0 means a problem was
		// already logged for that selection.
		if (aAtomCount > 0 && aStarAtomCount > 0 && aAtomCount != aStarAtomCount) {
			log.add(String.format("Different atom count in selections '%s' and '%s'.", Side.A.getSelectionName(),
					Side.A.getSelectionNameStar()));
		}
		if (bAtomCount > 0 && bStarAtomCount > 0 && bAtomCount != bStarAtomCount) {
			log.add(String.format("Different atom count in selections '%s' and '%s'.", Side.B.getSelectionName(),
					Side.B.getSelectionNameStar()));
		}

		// A count of 0 is left out here because isOrderedSelectionValid already logged a message
		// for it, either for an empty selection or for an atom outside the group.
		if (aAtomCount == 1 || aAtomCount == 2) {
			log.add(String.format("There must be at least 3 atoms in selection '%s'.", Side.A.getSelectionName()));
		}
		if (bAtomCount == 1 || bAtomCount == 2) {
			log.add(String.format("There must be at least 3 atoms in selection '%s'.", Side.B.getSelectionName()));
		}
		if (aStarAtomCount == 1 || aStarAtomCount == 2) {
			log.add(String.format("There must be at least 3 atoms in selection '%s'.", Side.A.getSelectionNameStar()));
		}
		if (bStarAtomCount == 1 || bStarAtomCount == 2) {
			log.add(String.format("There must be at least 3 atoms in selection '%s'.", Side.B.getSelectionNameStar()));
		}

		return log;
	}

	/**
	 * Returns the group only when exactly one matches type and name. With zero or several matches
	 * it logs the problem and returns null.
	 */
	private static PartRef isSingleGroup(ChemicalSample templateSample, NameID groupType, String groupName,
			List<String> log) {
		List<PartRef> groupRefs = getGroups(templateSample, groupType, groupName);
		if (groupRefs.size() == 0) {
			log.add(String.format("Template sample does not contain a group of %s type.", groupName));
		} else if (groupRefs.size() > 1) {
			log.add(String.format("Template sample contains multiple groups of %s type.", groupName));
		}
		if (groupRefs.size() == 1) {
			return groupRefs.get(0);
		}
		return null;
	}

	/**
	 * Unlike isSingleGroup, finding duplicates logs a message but still returns the first match,
	 * so the selection's own checks still run.
	 */
	private static PartRef isSingleOrderedSelection(ChemicalSample templateSample, String groupName, List<String> log) {
		List<PartRef> groupRefs = getGroups(templateSample, GroupType.ORDERED_SELECTION, groupName);

		PartRef groupRef = null;
		for (PartRef candidate : groupRefs) {
			if (!templateSample.getGroups().getGroupName(candidate).equals(groupName)) {
				continue;
			}
			if (groupRef != null) {
				log.add(String.format("Template sample contains multiple '%s' selections.", groupName));
				break;
			}
			groupRef = candidate;
		}
		if (groupRef == null) {
			log.add(String.format("Template sample does not contain a '%s' selections.", groupName));
		}
		return groupRef;
	}

	/**
	 * A group is valid when every bond touching its atoms is one of its bonds, and every bond
	 * leading to an atom outside the group also belongs to one of the shared groups. Each shared
	 * group must take up exactly one such leaving bond. Returns false and logs one message
	 * otherwise.
	 */
	private static boolean isGroupValid(ChemicalSample templateSample, PartRef groupRef, String groupName,
			List<String> log, PartRef... sharedBondGroupRefs) {
		String errorMessage = null;

		PartRef[] atomRefs = templateSample.getGroups().getGroupAtoms(groupRef);
		Set<PartRef> atomSet = new HashSet<>();
		for (PartRef atomRef : atomRefs) {
			atomSet.add(atomRef);
		}

		PartRef[] bondRefs = templateSample.getGroups().getGroupBonds(groupRef);
		Set<PartRef> bondSet = new HashSet<>();
		for (PartRef bondRef : bondRefs) {
			bondSet.add(bondRef);
		}

		// Each shared group gets its own bond set so it can be removed from the list once a
		// leaving bond is found in it.
		List<Set<PartRef>> otherGroupsBondRefs = new ArrayList<>();
		for (PartRef sharedBondGroupRef : sharedBondGroupRefs) {
			HashSet<PartRef> otherGroupBondSet = new HashSet<>();
			PartRef[] otherGroupBondRefs = templateSample.getGroups().getGroupBonds(sharedBondGroupRef);
			for (PartRef otherGroupBondRef : otherGroupBondRefs) {
				otherGroupBondSet.add(otherGroupBondRef);
			}
			otherGroupsBondRefs.add(otherGroupBondSet);
		}

		for (PartRef atomRef : atomRefs) {
			// Bonds attached to the atom in the connectors table, including bonds that lead out of
			// the group.
			PartRef[] connectedBondRefs = templateSample.getConnectorsTable().getConnectedObjects(atomRef,
					DataDictionary.BONDID);
			for (PartRef connectedBondRef : connectedBondRefs) {
				if (!bondSet.contains(connectedBondRef)) {
					errorMessage = String.format("At least one bond missed between the selected atoms "
							+ "of '%s' group.", groupName);
					break;
				}

				// The atom at the other end of the bond. If it lies outside the group, the bond is
				// a dangling bond.
				PartRef bondedAtomRef = templateSample.getBondsTable().getBondedAtom(connectedBondRef, atomRef);
				if (!atomSet.contains(bondedAtomRef)) {
					// A bond leaving the group must be shared with one of the other groups
					boolean shared = false;
					ListIterator<Set<PartRef>> otherGroupsIter = otherGroupsBondRefs.listIterator();
					while (otherGroupsIter.hasNext()) {
						Set<PartRef> otherGroupBondSet = otherGroupsIter.next();
						if (otherGroupBondSet.contains(connectedBondRef)) {
							// Removing the matched set means one shared group can account for only
							// one leaving bond. For example, when Bridge is checked against A* and
							// B*, a second leaving bond that is only in A*'s bond set finds no set
							// left and fails.
							otherGroupsIter.remove();
							shared = true;
							break;
						}
					}
					if (!shared) {
						errorMessage = String.format("At least one of the selected bonds is "
								+ "not connected to a selected atom in '%s' group, and "
								+ "is not shared with another group.", groupName);
						break;
					}
				}
			}
			if (errorMessage != null) {
				break;
			}
		}

		// Any shared group still in the list never received a leaving bond. With no shared groups,
		// as for Substructure A and B, this check always passes.
		if (otherGroupsBondRefs.size() > 0) {
			errorMessage = String.format("A dandling and shared bond in '%s' group is required but not detected.",
					groupName);
		}

		if (errorMessage != null) {
			log.add(errorMessage);
		}

		return errorMessage == null;
	}

	/**
	 * Returns how many selection atoms there are when all of them belong to the pattern group, and
	 * 0 otherwise, so the caller skips its count comparisons.
	 */
	private static int isOrderedSelectionValid(ChemicalSample templateSample, PartRef patternGroupRef,
			PartRef selectionGroupRef, String selectionGroupName, List<String> log) {
		int selectedAtomsCount = 0;
		PartRef[] patternAtomRefs = templateSample.getGroups().getGroupAtoms(patternGroupRef);
		Set<PartRef> patternAtomSet = new HashSet<>();
		for (PartRef patternAtomRef : patternAtomRefs) {
			patternAtomSet.add(patternAtomRef);
		}

		PartRef[] selectionAtomRefs = templateSample.getGroups().getGroupAtoms(selectionGroupRef);
		if (selectionAtomRefs.length == 0) {
			log.add(String.format("There must be at least 3 atoms in selection '%s'.", selectionGroupName));
		}
		for (PartRef selectionAtomRef : selectionAtomRefs) {
			if (!patternAtomSet.contains(selectionAtomRef)) {
				log.add(String.format("At least one atom of '%s' selection does not belong to a corresponding group.",
						selectionGroupName));
				// Reset because a partial count would otherwise be compared against the starred
				// selection.
				selectedAtomsCount = 0;
				break;
			} else {
				selectedAtomsCount++;
			}
		}
		return selectedAtomsCount;
	}

	/**
	 * Expects the polymer file first and the template file second. Every failure prints to
	 * standard error and exits with status 1.
	 */
	public static void main(String[] argv) throws IOException {
		if (argv.length < 2) {
			System.err.println("There must be 2 files specified: polymer " + "sample and a template sample.");
			System.exit(1);
		}

		File polymerFile = new File(argv[0]);
		if (!polymerFile.exists()) {
			System.err.println(String.format("Polymer file %s does not exist.", polymerFile));
			System.exit(1);
		}

		File templateFile = new File(argv[1]);
		if (!templateFile.exists()) {
			System.err.println(String.format("Template file %s does not exist.", templateFile));
			System.exit(1);
		}

		ChemicalSample templateSample = MoleculeIO.createChemicalSample(templateFile.getAbsolutePath());
		// Only Substructure A is searched here. isValidTemplate is not called, so the other
		// template groups are not checked.
		List<PartRef> aRefList = getGroups(templateSample, GroupType.CROSS_LINK, "Substructure A");
		if (aRefList.size() != 1) {
			System.err.println(
					String.format("Template sample does not contain " + "a group of %s type.", "Substructure A"));
			System.exit(1);
		}
		ArrayList<String> errorList = new ArrayList<>();
		// Builds the search structure from the single Substructure A group. It returns null on
		// failure and fills errorList with the reasons.
		Molecule aTemplate = ChemicalSampleSubsearchTools.buildMolecule(templateSample, errorList, aRefList.get(0));
		if (aTemplate == null) {
			System.err.println(String.format("Failed to create a substructure for " + "the %s type.",
					"Substructure A"));
			for (String error : errorList) {
				System.err.println(error);
			}
			System.exit(1);
		}

		ChemicalSample polymerSample = MoleculeIO.createChemicalSample(polymerFile.getAbsolutePath());
		// Cleared so that template messages are not printed again for the polymer.
		errorList.clear();
		// The whole polymer, every atom and bond, becomes the search target.
		Molecule polymer = createSearchMolecule(polymerSample, errorList);

		if (polymer == null) {
			System.err.println("Failed to convert the polymer sample " + "to a subsearch structure.");
			for (String error : errorList) {
				System.err.println(error);
			}
			System.exit(1);
		}

		Groups polymerGroups = polymerSample.getGroups();
		// Delete all existing groups
		polymerGroups.deleteAll();

		// SAVE_RESULTS keeps the hits on aTemplate, which getMatches then reads through
		// getAtomResults, so this search must run first. IGNORE_FORMAL_CHARGE lets atoms match
		// regardless of charge.
		aTemplate.searchIn(polymer, null, Molecule.SearchMode.ATOMS_ORDERED,
				new Molecule.SearchFlags[] { Molecule.SearchFlags.SAVE_RESULTS,
						Molecule.SearchFlags.IGNORE_FORMAL_CHARGE });

		TemplateBridge templateBridge = new TemplateBridge(templateSample);

		List<TemplateMatch> aMatches = getMatches(polymer, aTemplate, Side.A, polymerSample, templateSample,
				templateBridge);
		// The count is taken after duplicates are removed, not from the raw search hits.
		System.out.println(String.format("Detected %d unique matches.", aMatches.size()));
		for (TemplateMatch match : aMatches) {
			// The cast passes the array itself as the varargs, so each Integer fills one %d.
			System.out.println(String.format(getFormatString(match), (Object[]) getFormatArgs(match)));
		}

		// Update CS
		MoleculeIO.save(polymerSample);
	}

	/**
	 * Group types are read by table index, while names are read by PartRef, so both lookups go
	 * through getPartRef(i). An empty list means no group matched.
	 */
	public static List<PartRef> getGroups(ChemicalSample sample, NameID groupType, String groupName) {
		ArrayList<PartRef> groupRefList = new ArrayList<>();
		Groups sampleGroups = sample.getGroups();
		for (int i = 0; i < sampleGroups.size(); i++) {
			if (sampleGroups.getGroupType(i).equals(groupType)) {
				if (sampleGroups.getGroupName(sampleGroups.getPartRef(i)).equals(groupName)) {
					groupRefList.add(sampleGroups.getPartRef(i));
				}
			}
		}
		return groupRefList;
	}

	/**
	 * Scans every group and keeps overwriting the result, so the last match in table order wins.
	 * Returns null when nothing matches.
	 */
	public static PartRef getGroup(ChemicalSample sample, NameID groupType, String groupName) {
		Groups sampleGroups = sample.getGroups();
		PartRef indexToReturn = null;
		for (int i = 0; i < sampleGroups.size(); i++) {
			PartRef partRef = sampleGroups.getPartRef(i);
			if (sampleGroups.getGroupType(i).equals(groupType)) {
				if (sampleGroups.getGroupName(partRef).equals(groupName)) {
					indexToReturn = partRef;
				}
			}
		}
		return indexToReturn;
	}

	/**
	 * Collects every atom and bond PartRef in the sample so that buildMolecule covers the entire
	 * structure. Returns null on failure, with reasons in errorList.
	 */
	public static Molecule createSearchMolecule(ChemicalSample chemicalSample, List<String> errorList) {
		HashSet<PartRef> polymerAtoms = new HashSet<>();
		for (int i = 0; i < chemicalSample.getAtomsTable().size(); i++) {
			polymerAtoms.add(chemicalSample.getAtomsTable().getPartRef(i));
		}

		HashSet<PartRef> polymerBonds = new HashSet<>();
		for (int i = 0; i < chemicalSample.getBondsTable().size(); i++) {
			polymerBonds.add(chemicalSample.getBondsTable().getPartRef(i));
		}

		Molecule polymer = ChemicalSampleSubsearchTools.buildMolecule(chemicalSample, polymerAtoms, polymerBonds,
				errorList);
		return polymer;
	}

	/**
	 * A symmetric template can match the same polymer atoms in several orders. Results are keyed
	 * by the set of polymer atoms, so only the first ordering of each set becomes a TemplateMatch,
	 * and result order decides which one survives.
	 */
	public static List<TemplateMatch> getMatches(Molecule polymerMolecule, Molecule templateMolecule, Side side,
			ChemicalSample polymerSample, ChemicalSample templateSample, TemplateBridge templateBridge) {
		List<int[]> atomResults = templateMolecule.getAtomResults();
		// Nested HashSets compare by content, so two mappings onto the same atoms count as one.
		HashSet<HashSet<PartRef>> uniqueSets = new HashSet<>();
		List<TemplateMatch> matches = new ArrayList<>();
		for (int result = 0; result < atomResults.size(); result++) {
			Map<PartRef, PartRef> atomMapping = getAtomMapping(atomResults.get(result), templateMolecule,
					polymerMolecule);
			HashSet<PartRef> polymerAtomSet = new HashSet<>(atomMapping.values());
			if (!uniqueSets.contains(polymerAtomSet)) {
				uniqueSets.add(polymerAtomSet);
				matches.add(new TemplateMatch(atomMapping, side, templateSample, polymerSample, templateBridge));
			}
		}
		return matches;
	}

	/**
	 * TSELECT1 is used as a temporary marker. It is cleared on the whole sample first, so that
	 * deleteSelectedObjects removes only the groups of this type. Nothing changes when there are
	 * none.
	 */
	public static void deleteGroups(ChemicalSample chemicalSample, NameID groupType) {
		Groups polymerGroups = chemicalSample.getGroups();
		PartRef[] existingGroups = polymerGroups.getAllGroupsOfType(groupType);
		if (existingGroups.length > 0) {
			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT1);
			for (PartRef groupRef : existingGroups) {
				polymerGroups.getDFlagProperty().setSelectionFlag(groupRef, SelFlag.TSELECT1);
			}
			chemicalSample.deleteSelectedObjects(SelFlag.TSELECT1);
		}
	}

	/**
	 * Puts the starred atoms and bonds of both matches, plus the bridge and by-product parts, into
	 * one new group. The group is created under pair.toString() and then renamed to groupName.
	 */
	public static void groupMatch(TemplateMatchPair pair, ChemicalSample chemicalSample, NameID groupType,
			String groupName) {
		PartRefList members = new PartRefList();
		for (PartRef atomRef : pair.getMatchA().getMatchStarAtoms()) {
			members.add(atomRef);
		}
		for (PartRef bondRef : pair.getMatchA().getMatchStarBonds()) {
			members.add(bondRef);
		}
		for (PartRef atomRef : pair.getMatchB().getMatchStarAtoms()) {
			members.add(atomRef);
		}
		for (PartRef bondRef : pair.getMatchB().getMatchStarBonds()) {
			members.add(bondRef);
		}
		for (PartRef atomRef : pair.getBridgeAtoms()) {
			members.add(atomRef);
		}
		for (PartRef bondRef : pair.getBridgeBonds()) {
			members.add(bondRef);
		}
		for (PartRef atomRef : pair.getByProductAtoms()) {
			members.add(atomRef);
		}
		for (PartRef bondRef : pair.getByProductBonds()) {
			members.add(bondRef);
		}
		Groups polymerGroups = chemicalSample.getGroups();
		PartRef groupRef = polymerGroups.groupAtoms(pair.toString(), groupType, members);
		polymerGroups.setGroupName(groupRef, groupName);
	}

	/**
	 * The required bond order is full valence minus valence electrons, compared with the sum of
	 * the orders of the attached bonds. For example, if AtomValence gives 8 and 4, the atom needs
	 * 4, and bond orders adding to 3 return true.
	 */
	public static boolean hasUnsatisfiedValence(PartRef atomRef, ChemicalSample chemicalSample) {
		Atoms atomTable = chemicalSample.getAtomsTable();
		AtomValence valence = new AtomValence(atomTable.getAtomicNumber(atomRef), atomTable.getFormalCharge(atomRef));
		int requiredBondOrder = valence.getFullValence() - valence.getValenceElectrons();
		int actualBondOrder = 0;
		PartRef[] bondRefs = chemicalSample.getConnectorsTable().getConnectedObjects(atomRef, DataDictionary.BONDID);
		for (PartRef bondRef : bondRefs) {
			actualBondOrder += BondType.btype_to_number(chemicalSample.getBondsTable().getBondType(bondRef));
		}
		return actualBondOrder < requiredBondOrder;
	}

	/**
	 * atomIDs is indexed by template atom id and holds the matched atom id, so template atom i
	 * maps to matched atom atomIDs[i].
	 */
	private static Map<PartRef, PartRef> getAtomMapping(int atomIDs[], Molecule templateMolecule,
			Molecule matchedMolecule) {
		Map<PartRef, PartRef> mapping = new HashMap<>();
		for (int i = 0; i < atomIDs.length; i++) {
			// A negative entry means no atom matched that template atom, so it is left out of the
			// mapping.
			if (atomIDs[i] >= 0) {
				mapping.put(templateMolecule.getAtomById(i).getPartRef(),
						matchedMolecule.getAtomById(atomIDs[i]).getPartRef());
			}
		}
		return mapping;
	}

	/**
	 * One %d per matched atom, so this string matches the array from getFormatArgs, which is sized
	 * from the same collection.
	 */
	private static String getFormatString(TemplateMatch match) {
		// For a match with three atoms this builds "Matched following atoms: %d, %d, %d".
		StringBuffer buffer = new StringBuffer("Matched following atoms: ");
		for (int i = 0; i < match.getMatchAtoms().size(); i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append("%d");
		}
		return buffer.toString();
	}

	private static Integer[] getFormatArgs(TemplateMatch match) {
		Integer[] args = new Integer[match.getMatchAtoms().size()];
		Iterator<PartRef> atomRefIter = match.getMatchAtoms().iterator();
		for (int i = 0; i < args.length; i++) {
			// Part IDs are printed in the collection's iteration order. There is one next() call
			// per slot because the array has the collection's size.
			args[i] = atomRefIter.next().getPartIDasInt();
		}
		return args;
	}

}
