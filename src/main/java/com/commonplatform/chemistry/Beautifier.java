package com.commonplatform.chemistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.AtomValence;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StructuralError;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The beautify operations of the model window and the builders: hydrogens from valences
 * (octet rule, or the element's hybrid configuration, as set per element in the periodic table
 * settings), hybridization from bonds and geometry, bonds (and bond orders) from coordinates,
 * planar rings, hydrogen-bond orientation of polar hydrogens, geometry clean-up, 2D to 3D, and the
 * automatic beautify after pencil edits. Operations that take no flag work on the user's
 * selection, or on every atom when nothing is selected.
 */
public class Beautifier {

	private static final Logger logger = LogManager.getLogger(Beautifier.class);

	/** Relaxation steps of a full geometry clean-up. */
	private static final int GEOMETRY_ITERATIONS = 500;
	/** Relaxation steps after a pencil edit. */
	private static final int AUTO_ITERATIONS = 60;
	/** Longest hydrogen bond considered (angstrom, hydrogen to acceptor). */
	private static final double HBOND_CUTOFF = 3.2;

	/** Makes a beautifier (all operations are static). */
	public Beautifier() {
	}

	// ---------------------------------------------------------------------------------------
	// scope helpers

	/** @return a graph of the whole sample */
	private static MolecularGraph graph(ChemicalSample cs) {
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(cs, SelFlag.NULL);
		return g;
	}

	/**
	 * @return the atoms carrying a flag; when none does (or the flag is NULL) and allIfNone is set,
	 *         every atom
	 */
	private static boolean[] scope(ChemicalSample cs, MolecularGraph g, SelFlag flag, boolean allIfNone) {
		boolean[] in = new boolean[g.atomCount()];
		boolean any = false;
		if (flag != null && flag != SelFlag.NULL) {
			Atoms atoms = cs.getAtomsTable();
			DFlagProperty dflag = atoms.getDFlagProperty();
			for (int i = 0; i < in.length; i++) {
				in[i] = dflag.flagIsSet(atoms.IDtoIndex(g.m_atoms[i]), flag);
				any |= in[i];
			}
		}
		if (!any && (allIfNone || flag == null || flag == SelFlag.NULL)) {
			Arrays.fill(in, true);
		}
		return in;
	}

	private static boolean[] selectionOrAll(ChemicalSample cs, MolecularGraph g) {
		return scope(cs, g, SelFlag.USELECT, true);
	}

	private static boolean canEdit(ChemicalSample cs) {
		return cs != null && cs.getAtomsTable() != null && cs.getAtomsTable().size() > 0;
	}

	// ---------------------------------------------------------------------------------------
	// valence

	/**
	 * Adds the hydrogens missing from the valences of atoms, and removes hydrogens in excess.
	 * @param cs the sample
	 * @param selectedOnly only the selected atoms (every atom when none is selected)
	 */
	public static void beautifyValence(ChemicalSample cs, boolean selectedOnly) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		boolean[] in = selectedOnly ? selectionOrAll(cs, g) : scope(cs, g, SelFlag.NULL, true);
		List<PartRef> added = fillValence(cs, g, in);
		setHybridization(cs, graph(cs), null, false);
		logger.debug("beautifyValence: " + added.size() + " hydrogens added");
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		cs.setIsModified(true);
	}

	/**
	 * Number of hydrogens an atom should carry.
	 * @return the count, or -1 when the atom is left alone (element not beautified, metal, or
	 *         coordinate bonds)
	 */
	static int wantedHydrogens(MolecularGraph g, int a) {
		int z = g.m_anum[a];
		if (z <= 1) {
			return -1;
		}
		int options = PeriodicTable.getElementOptions(z);
		if ((options & PeriodicTable.ELEMENTOPTIONBEAUTIFYVALENCE) == 0) {
			return -1;
		}
		double heavy = 0;
		int heavyNeighbors = 0;
		boolean aromatic = false;
		for (int j = 0; j < g.m_neighbors[a].length; j++) {
			int k = g.m_neighborBonds[a][j];
			NameID t = g.m_bondType[k];
			if (t == BondType.Coord || t == BondType.Weak) {
				return -1;
			}
			aromatic |= t == BondType.Aromatic;
			if (g.m_anum[g.m_neighbors[a][j]] != 1) {
				heavy += g.m_bondOrder[k];
				heavyNeighbors++;
			}
		}
		if ((options & PeriodicTable.ELEMENTOPTIONFILLCONF) != 0) {
			NameID h = g.hybridFromBonds(a);
			int orbitals = h == AtomHybrid.SP_Hybrid ? 2 : h == AtomHybrid.SP2_Hybrid ? 3
					: h == AtomHybrid.DSP3_Hybrid ? 5 : h == AtomHybrid.D2SP3_Hybrid ? 6 : 4;
			AtomValence v = new AtomValence(z, g.m_charge[a]);
			int lonePairs = Math.max(0, (v.getValenceElectrons() - v.getBondValence()) / 2);
			if (h == AtomHybrid.SP2_Hybrid && z == 7 && heavyNeighbors == 3) {
				lonePairs = 0;
			}
			return Math.max(0, orbitals - lonePairs - heavyNeighbors);
		}
		int valence = MolecularGraph.standardValence(z, g.m_charge[a], heavy);
		if (valence < 0) {
			return -1;
		}
		int want = (int) Math.max(0, Math.round(valence - heavy - 0.01));
		if (aromatic && z == 7) {
			// pyrrole or pyridine nitrogen: keep what is there
			return Math.max(want, g.hydrogenCount(a));
		}
		return want;
	}

	/**
	 * Adds and removes hydrogens on the atoms in scope.
	 * @return the hydrogens added
	 */
	static List<PartRef> fillValence(ChemicalSample cs, MolecularGraph g, boolean[] in) {
		Atoms atoms = cs.getAtomsTable();
		List<PartRef> dead = new ArrayList<>();
		for (int a = 0; a < g.atomCount(); a++) {
			if (!in[a]) {
				continue;
			}
			int want = wantedHydrogens(g, a);
			int have = g.hydrogenCount(a);
			if (want >= 0 && have > want) {
				int extra = have - want;
				for (int b : g.m_neighbors[a]) {
					if (extra > 0 && g.m_anum[b] == 1 && g.m_neighbors[b].length == 1) {
						dead.add(g.m_atoms[b]);
						extra--;
					}
				}
			}
		}
		for (PartRef h : dead) {
			cs.delete(h);
		}
		if (!dead.isEmpty()) {
			// the rows moved: rebuild the graph and the scope by reference
			Set<PartRef> keep = new HashSet<>();
			for (int a = 0; a < in.length; a++) {
				if (in[a]) {
					keep.add(g.m_atoms[a]);
				}
			}
			g.setUpStructure(cs, SelFlag.NULL);
			in = new boolean[g.atomCount()];
			for (int a = 0; a < in.length; a++) {
				in[a] = keep.contains(g.m_atoms[a]);
			}
		}
		List<PartRef> added = new ArrayList<>();
		Connectors connectors = cs.getConnectorsTable();
		Groups groups = cs.getGroups();
		for (int a = 0; a < g.atomCount(); a++) {
			if (!in[a]) {
				continue;
			}
			int want = wantedHydrogens(g, a);
			int missing = want - g.hydrogenCount(a);
			if (want < 0 || missing <= 0) {
				continue;
			}
			List<double[]> existing = new ArrayList<>();
			for (int b : g.m_neighbors[a]) {
				existing.add(g.m_xyz[b]);
			}
			NameID hybrid = g.hybridFromBonds(a);
			double[] reference = null;
			if (g.m_neighbors[a].length > 0) {
				int b = g.m_neighbors[a][0];
				for (int c : g.m_neighbors[b]) {
					if (c != a) {
						reference = g.m_xyz[c];
						break;
					}
				}
			}
			List<double[]> dirs = BeautifyGeometryEngine.substituentDirections(g.m_xyz[a], existing, hybrid, missing,
					reference);
			double len = PeriodicTable.standardBondLength(cs, BondType.Single, g.m_anum[a], 1, hybrid, AtomHybrid.S_Hybrid,
					g.m_charge[a], 0);
			PartRef[] memberOf = connectors.getConnectedObjects(g.m_atoms[a], DataDictionary.MOLGROUPID);
			for (double[] d : dirs) {
				double[] p = MolecularGraph.add(g.m_xyz[a], MolecularGraph.scale(d, len));
				PartRef h = atoms.addAtom(1, p, null, 0, AtomHybrid.S_Hybrid);
				cs.connectAtoms(g.m_atoms[a], h, BondType.Single);
				for (PartRef grp : memberOf) {
					groups.putPartRefInGroup(grp, h);
				}
				added.add(h);
			}
		}
		if (!added.isEmpty()) {
			connectors.needsHashing();
		}
		return added;
	}

	/**
	 * Checks the valences without changing anything; atoms with a wrong valence become the
	 * selection and are recorded as bad-valence errors.
	 * @param cs the sample
	 * @return true when every valence is satisfied
	 */
	public static boolean beautifyCheckValence(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return true;
		}
		MolecularGraph g = graph(cs);
		PartRefList bad = new PartRefList();
		for (int a = 0; a < g.atomCount(); a++) {
			int want = wantedHydrogens(g, a);
			if (want >= 0 && want != g.hydrogenCount(a)) {
				bad.add(g.m_atoms[a]);
			}
		}
		if (bad.size() == 0) {
			return true;
		}
		StructuralError.deleteErrors(cs, new StructuralError.Type[] { StructuralError.Type.BAD_VALENCE });
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		for (int i = 0; i < bad.size(); i++) {
			PartRefList one = new PartRefList();
			one.add(bad.get(i));
			StructuralError.createError(cs, StructuralError.Type.BAD_VALENCE.getPrettyName() + " "
					+ cs.getAtomsTable().getAtomName(bad.get(i)), one);
			cs.selectPartRef(bad.get(i));
		}
		cs.fireSelectionChanged();
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// electrons and hybridization

	/** Rebuilds the hybridization (electron configuration) of every atom from its bonds. */
	public static void beautifyElectrons(ChemicalSample cs) {
		if (canEdit(cs)) {
			setHybridization(cs, graph(cs), null, false);
		}
	}

	/** As {@link #beautifyElectrons(ChemicalSample)}, for the atoms flagged TSELECT1 only. */
	public static void beautifyElectrons1(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		setHybridization(cs, g, scope(cs, g, SelFlag.TSELECT1, false), false);
	}

	/**
	 * Sets the hybridization of the selected atoms (every atom when none is selected) from their
	 * bonds, and, where the bonds leave it open (single bonds only), from the geometry: a planar
	 * centre with three neighbours is sp2, a linear one sp.
	 */
	public static void beautifyHybridConfiguration(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		setHybridization(cs, g, selectionOrAll(cs, g), true);
	}

	/**
	 * Checks the stored hybridizations against the bonds and geometry without changing them;
	 * atoms that differ become the selection.
	 * @param cs the sample
	 * @return true when every hybridization agrees
	 */
	public static boolean beautifyCheckHybridization(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return true;
		}
		MolecularGraph g = graph(cs);
		List<PartRef> bad = new ArrayList<>();
		for (int a = 0; a < g.atomCount(); a++) {
			NameID want = hybridFor(g, a, true);
			NameID have = g.m_hybrid[a];
			if (g.m_anum[a] > 1 && want != AtomHybrid.Unknown_Hybrid && have != want) {
				bad.add(g.m_atoms[a]);
			}
		}
		if (bad.isEmpty()) {
			return true;
		}
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		for (PartRef p : bad) {
			cs.selectPartRef(p);
		}
		cs.fireSelectionChanged();
		return false;
	}

	/** @return the hybridization an atom should have */
	private static NameID hybridFor(MolecularGraph g, int a, boolean useGeometry) {
		NameID h = g.hybridFromBonds(a);
		if (!useGeometry || h != AtomHybrid.SP3_Hybrid || g.m_anum[a] == 1) {
			return h;
		}
		int[] nb = g.m_neighbors[a];
		if (nb.length == 2 && MolecularGraph.angle(g.m_xyz[nb[0]], g.m_xyz[a], g.m_xyz[nb[1]]) > 170
				&& g.m_anum[a] != 8 && g.m_anum[a] != 16) {
			return AtomHybrid.SP_Hybrid;
		}
		if (nb.length == 3) {
			double sum = MolecularGraph.angle(g.m_xyz[nb[0]], g.m_xyz[a], g.m_xyz[nb[1]])
					+ MolecularGraph.angle(g.m_xyz[nb[1]], g.m_xyz[a], g.m_xyz[nb[2]])
					+ MolecularGraph.angle(g.m_xyz[nb[0]], g.m_xyz[a], g.m_xyz[nb[2]]);
			if (sum > 355 && (g.m_anum[a] == 7 || g.m_anum[a] == 5)) {
				return AtomHybrid.SP2_Hybrid;
			}
		}
		return h;
	}

	/** Writes hybridizations of the atoms in scope (null: all). */
	private static void setHybridization(ChemicalSample cs, MolecularGraph g, boolean[] in, boolean useGeometry) {
		Atoms atoms = cs.getAtomsTable();
		for (int a = 0; a < g.atomCount(); a++) {
			if (in == null || in[a]) {
				NameID h = hybridFor(g, a, useGeometry);
				if (h != g.m_hybrid[a]) {
					atoms.setHybridization(g.m_atoms[a], h);
					g.m_hybrid[a] = h;
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// bonds

	/**
	 * Makes the bonds from the coordinates (atoms closer than the sum of their covalent radii,
	 * with some tolerance), then raises bond orders where both ends still lack valence (shortest
	 * bonds first), and sets the hybridization.
	 */
	public static void beautifyBonds(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		bonds.formBonds(atoms, 0);
		cs.getConnectorsTable().needsHashing();
		assignBondOrders(cs);
		setHybridization(cs, graph(cs), null, false);
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Raises single bonds between atoms that both lack valence and are short enough (an O or N
	 * outside rings whose bonds are all long last); a nitro group or an amine oxide
	 * of single bonds first gets its charges (N+, O-).
	 */
	public static void assignBondOrders(ChemicalSample cs) {
		MolecularGraph g = graph(cs);
		int n = g.atomCount();
		double[] deficit = new double[n];
		for (int a = 0; a < n; a++) {
			// a neutral N with three single bonds, two of them to terminal oxygens, is a nitro
			// group: N+ and O-, so that the other oxygen takes the double bond; with one terminal
			// oxygen it is an amine oxide (N+, O-) when the N has four bonds (trimethylamine
			// N-oxide) or three with a short N-O bond (pyridine N-oxide, whose ring then alternates)
			int count = g.m_neighbors[a].length;
			if (g.m_anum[a] != 7 || g.m_charge[a] != 0 || count < 3 || count > 4 || g.bondOrderSum(a) != count) {
				continue;
			}
			int terminalO = 0;
			int oxygen = -1;
			for (int b : g.m_neighbors[a]) {
				if (g.m_anum[b] == 8 && g.m_neighbors[b].length == 1 && g.m_charge[b] == 0) {
					terminalO++;
					oxygen = b;
				}
			}
			if (count == 3 && terminalO >= 2 || terminalO == 1 && (count == 4 || MolecularGraph.dist(g.m_xyz[a], g.m_xyz[oxygen])
					<= 0.97 * PeriodicTable.standardBondLength(cs, BondType.Single, 7, 8, null, null))) {
				cs.getAtomsTable().setAtomCharge(g.m_atoms[a], g.m_charge[a] = 1);
				cs.getAtomsTable().setAtomCharge(g.m_atoms[oxygen], g.m_charge[oxygen] = -1);
			}
		}
		for (int a = 0; a < n; a++) {
			int v = MolecularGraph.standardValence(g.m_anum[a], g.m_charge[a], 0);
			deficit[a] = v < 0 || g.m_anum[a] == 1 ? 0 : v - g.bondOrderSum(a);
			if ((g.m_anum[a] == 16 || g.m_anum[a] == 15) && g.m_neighbors[a].length > 2) {
				// with more neighbours, S and P take double bonds only to terminal oxygens (S=O of
				// a sulfoxide or sulfone, P=O of a phosphate), up to valence 6 (S) or 5 (P)
				int terminalO = 0;
				for (int b : g.m_neighbors[a]) {
					terminalO += g.m_anum[b] == 8 && g.m_neighbors[b].length == 1 ? 1 : 0;
				}
				deficit[a] = Math.max(0, Math.min(terminalO, (g.m_anum[a] == 16 ? 6 : 5) - g.bondOrderSum(a)));
			}
		}
		double[] ratio = new double[g.m_bondEnds.length];
		for (int k = 0; k < ratio.length; k++) {
			int a = g.m_bondEnds[k][0];
			int b = g.m_bondEnds[k][1];
			double single = PeriodicTable.standardBondLength(cs, BondType.Single, g.m_anum[a], g.m_anum[b], null, null);
			ratio[k] = MolecularGraph.dist(g.m_xyz[a], g.m_xyz[b]) / Math.max(0.1, single);
		}
		// an O or N outside rings none of whose bonds is short enough to be double (phenol's C-O,
		// aniline's C-N, an acid's C-OH, an anilide's N) nor clearly shorter than a raisable bond of
		// its neighbour (a long C=O beside a ring stays) is paired only after the other atoms, so
		// that a ring alternates and the O or N keeps its hydrogen
		double[] held = new double[n];
		for (int a = 0; a < n; a++) {
			boolean single = deficit[a] >= 1 && (g.m_anum[a] == 7 || g.m_anum[a] == 8);
			for (int j = 0; j < g.m_neighbors[a].length; j++) {
				int k = g.m_neighborBonds[a][j];
				int x = g.m_neighbors[a][j];
				single &= ratio[k] > 0.90;
				for (int i = 0; i < g.m_neighbors[x].length; i++) {
					int y = g.m_neighbors[x][i];
					double other = ratio[g.m_neighborBonds[x][i]];
					single &= y == a || deficit[y] + held[y] < 1 || other > 0.97 || other < ratio[k] + 0.03;
				}
			}
			if (single && !g.isRingAtom(a)) {
				held[a] = deficit[a];
				deficit[a] = 0;
			}
		}
		// a neutral ring N of three single bonds and a terminal O whose bond is too long for the
		// rule above is an aromatic N-oxide too (N+, O-) when the atoms lacking valence that its
		// ring neighbours reach through raisable bonds are odd in number, so that the N must take a
		// double bond for the ring to alternate (an N whose ring cannot alternate, as in a
		// 1-hydroxy-2-pyridone, keeps its N-OH). The count leaves the N through raisable bonds too
		// (on a second pass, as Beautify > Bonds makes, a ring CH beside its double bond lacks only
		// its hydrogen), takes such an N not yet looked at as an N-oxide (pyrazine 1,4-dioxide; not
		// the N-OH of a 1,4-dihydroxyquinoxaline-2,3-dione) and stays off a bond between two rings
		// (4,4'-bipyridine N,N'-dioxide)
		for (int a = 0; a < n; a++) {
			int oxygen = ringNOxygen(g, a, deficit, ratio);
			if (oxygen < 0) {
				continue;
			}
			double[] lacking = deficit.clone();
			for (int c = a; c < n; c++) {
				int o = ringNOxygen(g, c, deficit, ratio);
				if (o >= 0) {
					lacking[c] = 1;
					lacking[o] = 0;
				}
			}
			Set<Integer> reached = new HashSet<>();
			java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
			reached.add(a);
			queue.add(a);
			while (!queue.isEmpty()) {
				int x = queue.poll();
				for (int j = 0; j < g.m_neighbors[x].length; j++) {
					int y = g.m_neighbors[x][j];
					int k = g.m_neighborBonds[x][j];
					if (raisable(g, k, lacking, ratio) && (g.isRingBond(k) || !g.isRingAtom(x) || !g.isRingAtom(y))
							&& reached.add(y)) {
						queue.add(y);
					}
				}
			}
			if (reached.size() % 2 == 0) {
				cs.getAtomsTable().setAtomCharge(g.m_atoms[a], g.m_charge[a] = 1);
				cs.getAtomsTable().setAtomCharge(g.m_atoms[oxygen], g.m_charge[oxygen] = -1);
				deficit[a] = 1;
				deficit[oxygen] = held[oxygen] = 0;
			}
		}
		Bonds bonds = cs.getBondsTable();
		// pair atoms lacking valence, the atom with the fewest candidate partners first (of those,
		// the one with the shortest raisable bond), so that chains and rings (benzene) pair up
		// completely and C#N wins over C=C=N
		while (true) {
			int best = -1;
			int bestCount = Integer.MAX_VALUE;
			for (int a = 0; a < n; a++) {
				if (deficit[a] >= 1) {
					int c = candidates(g, a, deficit, ratio);
					if (c > 0 && (c < bestCount
							|| c == bestCount && shortest(g, a, deficit, ratio) < shortest(g, best, deficit, ratio))) {
						best = a;
						bestCount = c;
					}
				}
			}
			if (best < 0) {
				boolean release = false;
				for (int a = 0; a < n; a++) {
					release |= held[a] > 0;
					deficit[a] += held[a];
					held[a] = 0;
				}
				if (release) {
					continue;
				}
				break;
			}
			int partnerBond = -1;
			int partnerCount = Integer.MAX_VALUE;
			for (int j = 0; j < g.m_neighbors[best].length; j++) {
				int b = g.m_neighbors[best][j];
				int k = g.m_neighborBonds[best][j];
				if (!raisable(g, k, deficit, ratio)) {
					continue;
				}
				int c = candidates(g, b, deficit, ratio);
				if (c < partnerCount || c == partnerCount && ratio[k] < ratio[partnerBond]) {
					partnerCount = c;
					partnerBond = k;
				}
			}
			int a = g.m_bondEnds[partnerBond][0];
			int b = g.m_bondEnds[partnerBond][1];
			NameID next = g.m_bondType[partnerBond] == BondType.Single ? BondType.Double : BondType.Triple;
			bonds.setBondType(g.m_bonds[partnerBond], next);
			g.m_bondType[partnerBond] = next;
			g.m_bondOrder[partnerBond] = BondType.btype_to_number(next);
			deficit[a]--;
			deficit[b]--;
		}
	}

	/**
	 * @return the terminal O of a neutral ring N of three single bonds (an N-oxide or an N-OH), or -1;
	 *         also -1 when a ring through the N cannot alternate, as one of its atoms must take the
	 *         double bond of a terminal atom (the C=O of a 1-hydroxy-2-pyridone, which keeps its N-OH)
	 */
	private static int ringNOxygen(MolecularGraph g, int a, double[] deficit, double[] ratio) {
		int oxygen = -1;
		for (int b : g.m_neighbors[a]) {
			oxygen = g.m_anum[b] == 8 && g.m_neighbors[b].length == 1 && g.m_charge[b] == 0 ? b : oxygen;
		}
		if (g.m_anum[a] != 7 || g.m_charge[a] != 0 || g.m_neighbors[a].length != 3 || g.bondOrderSum(a) != 3
				|| !g.isRingAtom(a)) {
			return -1;
		}
		for (int[] ring : g.getRings()) {
			boolean through = false;
			boolean taken = false;
			for (int x : ring) {
				through |= x == a;
				for (int j = 0; j < g.m_neighbors[x].length; j++) {
					taken |= g.m_neighbors[g.m_neighbors[x][j]].length == 1 && raisable(g, g.m_neighborBonds[x][j], deficit, ratio);
				}
			}
			oxygen = through && taken ? -1 : oxygen;
		}
		return oxygen;
	}

	/**
	 * @return true when a bond can take one more order: a single bond up to 0.97 of its single
	 *         length, or 0.88 next to a multiple bond (a ring without hydrogens stays alternating,
	 *         CO2 and allenes are cumulated); a double bond up to 0.83 (C#N, C#C; C=C stays double)
	 */
	private static boolean raisable(MolecularGraph g, int k, double[] deficit, double[] ratio) {
		int a = g.m_bondEnds[k][0];
		int b = g.m_bondEnds[k][1];
		NameID t = g.m_bondType[k];
		if (deficit[a] < 1 || deficit[b] < 1 || ratio[k] > 0.97) {
			return false;
		}
		if (t == BondType.Single) {
			return ratio[k] <= 0.88 || !hasMultipleBond(g, a) && !hasMultipleBond(g, b);
		}
		return t == BondType.Double && ratio[k] <= 0.83;
	}

	private static boolean hasMultipleBond(MolecularGraph g, int a) {
		for (int k : g.m_neighborBonds[a]) {
			if (g.effectiveOrder(k) > 1) {
				return true;
			}
		}
		return false;
	}

	/** @return the length ratio of an atom's shortest raisable bond */
	private static double shortest(MolecularGraph g, int a, double[] deficit, double[] ratio) {
		double r = Double.MAX_VALUE;
		for (int k : g.m_neighborBonds[a]) {
			if (raisable(g, k, deficit, ratio)) {
				r = Math.min(r, ratio[k]);
			}
		}
		return r;
	}

	/** @return the number of bonds of an atom that can still be raised */
	private static int candidates(MolecularGraph g, int a, double[] deficit, double[] ratio) {
		int c = 0;
		for (int k : g.m_neighborBonds[a]) {
			if (raisable(g, k, deficit, ratio)) {
				c++;
			}
		}
		return c;
	}

	// ---------------------------------------------------------------------------------------
	// geometry

	/** Cleans up bond lengths, angles and close contacts of the selected atoms (or all). */
	public static void beautifyGeometry(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		relax(cs, g, selectionOrAll(cs, g), GEOMETRY_ITERATIONS);
	}

	/** Relaxes the atoms in scope and writes their coordinates back. */
	private static void relax(ChemicalSample cs, MolecularGraph g, boolean[] movable, int iterations) {
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < movable.length; i++) {
			movable[i] &= !atoms.isLocked(g.m_atoms[i]);
		}
		new BeautifyGeometryEngine().relax(cs, g, movable, iterations, true, true);
		for (int i = 0; i < movable.length; i++) {
			if (movable[i]) {
				atoms.setAtomXYZ(g.m_atoms[i], g.m_xyz[i]);
			}
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Makes rings flat where they should be: every aromatic ring, and rings whose atoms are all
	 * sp2, among the selected atoms (or all), are projected onto their best plane (substituents
	 * move with their ring atom); their atoms become sp2.
	 */
	public static void beautifyRings(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		boolean[] in = selectionOrAll(cs, g);
		Atoms atoms = cs.getAtomsTable();
		List<int[]> rings = g.getRings();
		boolean[] moved = new boolean[g.atomCount()];
		for (int r = 0; r < rings.size(); r++) {
			int[] ring = rings.get(r);
			boolean inScope = true;
			boolean flat = g.isRingAromatic(r);
			boolean allSp2 = true;
			for (int a : ring) {
				inScope &= in[a];
				NameID h = g.hybridFromBonds(a);
				allSp2 &= h == AtomHybrid.SP2_Hybrid;
			}
			if (!inScope || !(flat || allSp2)) {
				continue;
			}
			// a ring with at least three atoms that cannot move is fitted to those atoms alone (an
			// atom added to close a ring goes to its place between them)
			List<Integer> fit = new ArrayList<>();
			for (int i = 0; i < ring.length; i++) {
				if (atoms.isLocked(g.m_atoms[ring[i]])) {
					fit.add(i);
				}
			}
			if (fit.size() < 3) {
				fit.clear();
				for (int i = 0; i < ring.length; i++) {
					fit.add(i);
				}
			}
			double[] c = new double[3];
			for (int i : fit) {
				c = MolecularGraph.add(c, g.m_xyz[ring[i]]);
			}
			c = MolecularGraph.scale(c, 1.0 / fit.size());
			// Newell's normal
			double[] normal = new double[3];
			for (int i = 0; i < fit.size(); i++) {
				double[] p = MolecularGraph.sub(g.m_xyz[ring[fit.get(i)]], c);
				double[] q = MolecularGraph.sub(g.m_xyz[ring[fit.get((i + 1) % fit.size())]], c);
				normal = MolecularGraph.add(normal, MolecularGraph.cross(p, q));
			}
			normal = MolecularGraph.unit(normal);
			if (normal == null) {
				continue;
			}
			Set<Integer> ringSet = new HashSet<>();
			for (int a : ring) {
				ringSet.add(a);
			}
			// the ring becomes a regular polygon in its best plane, with 1.39 A bonds; each
			// substituent branch moves with its ring atom, outward along the ring's radius
			double[] u = MolecularGraph.sub(g.m_xyz[ring[fit.get(0)]], c);
			u = MolecularGraph.unit(MolecularGraph.sub(u, MolecularGraph.scale(normal, MolecularGraph.dot(u, normal))));
			if (u == null) {
				continue;
			}
			double[] v = MolecularGraph.cross(normal, u);
			double radius = RING_BOND / (2 * Math.sin(Math.PI / ring.length));
			// the polygon is turned in the plane and its centre shifted to fit the fitted atoms best
			double[] mean = new double[2];
			for (int i : fit) {
				double phi = 2 * Math.PI * i / ring.length;
				mean[0] += radius * Math.cos(phi) / fit.size();
				mean[1] += radius * Math.sin(phi) / fit.size();
			}
			double sin = 0;
			double cos = 0;
			for (int i : fit) {
				double phi = 2 * Math.PI * i / ring.length;
				double qx = radius * Math.cos(phi) - mean[0];
				double qy = radius * Math.sin(phi) - mean[1];
				double[] p = MolecularGraph.sub(g.m_xyz[ring[i]], c);
				sin += qx * MolecularGraph.dot(p, v) - qy * MolecularGraph.dot(p, u);
				cos += qx * MolecularGraph.dot(p, u) + qy * MolecularGraph.dot(p, v);
			}
			double turn = Math.atan2(sin, cos);
			double[] turned = MolecularGraph.add(MolecularGraph.scale(u, Math.cos(turn)), MolecularGraph.scale(v, Math.sin(turn)));
			v = MolecularGraph.add(MolecularGraph.scale(v, Math.cos(turn)), MolecularGraph.scale(u, -Math.sin(turn)));
			u = turned;
			c = MolecularGraph.sub(c, MolecularGraph.add(MolecularGraph.scale(u, mean[0]), MolecularGraph.scale(v, mean[1])));
			for (int i = 0; i < ring.length; i++) {
				int a = ring[i];
				double phi = 2 * Math.PI * i / ring.length;
				double[] radial = MolecularGraph.add(MolecularGraph.scale(u, Math.cos(phi)), MolecularGraph.scale(v, Math.sin(phi)));
				double[] old = g.m_xyz[a];
				g.m_xyz[a] = MolecularGraph.add(c, MolecularGraph.scale(radial, radius));
				moved[a] = true;
				for (int b : g.m_neighbors[a]) {
					if (ringSet.contains(b) || g.isRingAtom(b) || !in[b]) {
						continue;
					}
					double length = MolecularGraph.dist(g.m_xyz[b], old);
					double[] target = MolecularGraph.add(g.m_xyz[a], MolecularGraph.scale(radial, length));
					double[] shift = MolecularGraph.sub(target, g.m_xyz[b]);
					for (int k : branch(g, b, a)) {
						if (in[k] && !ringSet.contains(k)) {
							g.m_xyz[k] = MolecularGraph.add(g.m_xyz[k], shift);
							moved[k] = true;
						}
					}
				}
				atoms.setHybridization(g.m_atoms[a], AtomHybrid.SP2_Hybrid);
			}
		}
		for (int a = 0; a < moved.length; a++) {
			if (moved[a] && !atoms.isLocked(g.m_atoms[a])) {
				atoms.setAtomXYZ(g.m_atoms[a], g.m_xyz[a]);
			}
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/** Ring bond length of flattened rings (angstrom). */
	private static final double RING_BOND = 1.39;

	/** @return the atoms reached from start without passing the atom it is bonded to (none when a ring leads back) */
	private static Set<Integer> branch(MolecularGraph g, int start, int from) {
		Set<Integer> seen = new HashSet<>();
		seen.add(start);
		java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
		queue.add(start);
		while (!queue.isEmpty()) {
			int a = queue.poll();
			for (int b : g.m_neighbors[a]) {
				if (b == from && a != start) {
					return new HashSet<>();
				}
				if (b != from && seen.add(b)) {
					queue.add(b);
				}
			}
		}
		return seen;
	}

	/**
	 * Turns polar hydrogens (on O, N and S atoms with one heavy neighbour) about their rotor bond
	 * so that they point at the nearest hydrogen-bond acceptor (N, O, F not bonded to them).
	 */
	public static void beautifyHBonds(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		boolean[] in = selectionOrAll(cs, g);
		Atoms atoms = cs.getAtomsTable();
		int n = g.atomCount();
		int turned = 0;
		// donor -> the acceptor one of its hydrogens was turned to
		java.util.Map<Integer, Integer> donated = new java.util.HashMap<>();
		// donors with a heavy neighbour (methanol) first, so that a donor with hydrogens only
		// (water) turns none of its hydrogens back at one that already gives it a hydrogen
		for (int hh = 0; hh < 2 * n; hh++) {
			int h = hh % n;
			if (g.m_anum[h] != 1 || !in[h] || g.m_neighbors[h].length != 1 || atoms.isLocked(g.m_atoms[h])) {
				continue;
			}
			int p = g.m_neighbors[h][0];
			int zp = g.m_anum[p];
			if (zp != 7 && zp != 8 && zp != 16) {
				continue;
			}
			int axisAtom = -1;
			int heavy = 0;
			for (int b : g.m_neighbors[p]) {
				if (g.m_anum[b] != 1) {
					heavy++;
					axisAtom = b;
				}
			}
			if ((heavy == 0) != (hh >= n) || donated.containsKey(p)) {
				continue;
			}
			if (heavy > 1 || (heavy == 1 && g.effectiveOrder(g.bondIndex(p, axisAtom)) > 1.1)) {
				continue;
			}
			// best acceptor near the donor (not one that already gives a hydrogen to it)
			int best = -1;
			double bestD = HBOND_CUTOFF + 1.0;
			for (int a = 0; a < n; a++) {
				int za = g.m_anum[a];
				if ((za == 7 || za == 8 || za == 9) && a != p && !BeautifyGeometryEngine.withinTwoBonds(g, p, a)
						&& !Integer.valueOf(p).equals(donated.get(a))) {
					double d = MolecularGraph.dist(g.m_xyz[p], g.m_xyz[a]);
					if (d < bestD) {
						bestD = d;
						best = a;
					}
				}
			}
			if (best < 0) {
				continue;
			}
			if (heavy == 0) {
				// a donor with hydrogens only (water): its hydrogens turn together about it until
				// this one points at the acceptor
				double[] from = MolecularGraph.unit(MolecularGraph.sub(g.m_xyz[h], g.m_xyz[p]));
				double[] to = MolecularGraph.unit(MolecularGraph.sub(g.m_xyz[best], g.m_xyz[p]));
				double[] axis = from == null || to == null ? null : MolecularGraph.unit(MolecularGraph.cross(from, to));
				if (axis == null) {
					continue;
				}
				double angle = Math.acos(Math.max(-1, Math.min(1, MolecularGraph.dot(from, to))));
				double[][] old = new double[n][];
				for (int k : g.m_neighbors[p]) {
					old[k] = g.m_xyz[k];
					g.m_xyz[k] = rotate(g.m_xyz[k], g.m_xyz[p], axis, angle);
				}
				// the others then spin about that hydrogen's bond until all are clear
				double[][] pos = null;
				for (int step = 0; step < 72 && pos == null; step++) {
					pos = turned(g, p, to, Math.toRadians(5.0 * step));
				}
				for (int k : g.m_neighbors[p]) {
					g.m_xyz[k] = pos == null || atoms.isLocked(g.m_atoms[k]) ? old[k] : pos[k];
					atoms.setAtomXYZ(g.m_atoms[k], g.m_xyz[k]);
				}
				if (pos == null) {
					continue;
				}
				donated.put(p, best);
				turned++;
				continue;
			}
			double[] axis = MolecularGraph.unit(MolecularGraph.sub(g.m_xyz[p], g.m_xyz[axisAtom]));
			if (axis == null) {
				continue;
			}
			double bestAngle = 0;
			double bestDist = MolecularGraph.dist(g.m_xyz[h], g.m_xyz[best]);
			for (int step = 1; step < 72; step++) {
				double[] pos = rotate(g.m_xyz[h], g.m_xyz[p], axis, Math.toRadians(5.0 * step));
				double d = MolecularGraph.dist(pos, g.m_xyz[best]);
				if (d < bestDist - 1e-3 && turned(g, p, axis, Math.toRadians(5.0 * step)) != null) {
					bestDist = d;
					bestAngle = Math.toRadians(5.0 * step);
				}
			}
			if (bestDist < HBOND_CUTOFF) {
				// this donor now gives a hydrogen to best, which therefore gives none back to it
				donated.put(p, best);
				if (bestAngle != 0) {
					// the donor's hydrogens (both of an NH2) turn together, keeping their angles
					double[][] pos = turned(g, p, axis, bestAngle);
					for (int k : g.m_neighbors[p]) {
						if (g.m_anum[k] == 1 && !atoms.isLocked(g.m_atoms[k])) {
							g.m_xyz[k] = pos[k];
							atoms.setAtomXYZ(g.m_atoms[k], g.m_xyz[k]);
						}
					}
					turned++;
				}
			}
		}
		logger.debug("beautifyHBonds: " + turned + " hydrogens turned");
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * @return the hydrogens of a donor turned about an axis through it (indexed by atom), or null
	 *         when one of them would come closer than 1.6 A to an atom not within two bonds of it
	 */
	private static double[][] turned(MolecularGraph g, int p, double[] axis, double angle) {
		double[][] pos = new double[g.atomCount()][];
		for (int k : g.m_neighbors[p]) {
			if (g.m_anum[k] != 1) {
				continue;
			}
			pos[k] = rotate(g.m_xyz[k], g.m_xyz[p], axis, angle);
			for (int a = 0; a < pos.length; a++) {
				if (a != k && !BeautifyGeometryEngine.withinTwoBonds(g, k, a) && MolecularGraph.dist(pos[k], g.m_xyz[a]) < 1.6) {
					return null;
				}
			}
		}
		return pos;
	}

	/** Rotates a point about an axis through a centre (Rodrigues). */
	private static double[] rotate(double[] p, double[] centre, double[] axis, double angle) {
		double[] v = MolecularGraph.sub(p, centre);
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		double[] r = MolecularGraph.add(MolecularGraph.scale(v, c), MolecularGraph.scale(MolecularGraph.cross(axis, v), s));
		r = MolecularGraph.add(r, MolecularGraph.scale(axis, MolecularGraph.dot(axis, v) * (1 - c)));
		return MolecularGraph.add(centre, r);
	}

	/**
	 * Does everything on the selected atoms (or all): hybridization, hydrogens, flat rings, and
	 * a clean-up of the geometry.
	 */
	public static void beautifyComprehensive(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		boolean[] in = selectionOrAll(cs, g);
		Set<PartRef> scope = new HashSet<>();
		for (int a = 0; a < in.length; a++) {
			if (in[a]) {
				scope.add(g.m_atoms[a]);
			}
		}
		setHybridization(cs, g, in, false);
		if (flat(g, in) && g.atomCount() > 2) {
			// a flat drawing: give the relaxation a third dimension before hydrogens are placed
			liftOutOfPlane(g, in);
			for (int a = 0; a < in.length; a++) {
				if (in[a] && !cs.getAtomsTable().isLocked(g.m_atoms[a])) {
					cs.getAtomsTable().setAtomXYZ(g.m_atoms[a], g.m_xyz[a]);
				}
			}
		}
		List<PartRef> added = fillValence(cs, g, in);
		scope.addAll(added);
		g = graph(cs);
		in = new boolean[g.atomCount()];
		for (int a = 0; a < in.length; a++) {
			in[a] = scope.contains(g.m_atoms[a]);
		}
		setHybridization(cs, g, in, true);
		relaxInRounds(cs, g, in);
		beautifyRingsOf(cs, scope);
		cs.setIsModified(true);
	}

	/** Runs {@link #beautifyRings(ChemicalSample)} on a set of atoms, keeping the selection. */
	private static void beautifyRingsOf(ChemicalSample cs, Set<PartRef> scope) {
		Atoms atoms = cs.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		List<PartRef> selected = Arrays.asList(dflag.getSelectedPartRefs(SelFlag.USELECT));
		dflag.clearAllSelectionFlag(SelFlag.USELECT);
		for (PartRef p : scope) {
			if (atoms.isValid(p)) {
				dflag.setSelectionFlag(p, SelFlag.USELECT);
			}
		}
		beautifyRings(cs);
		dflag.clearAllSelectionFlag(SelFlag.USELECT);
		for (PartRef p : selected) {
			if (atoms.isValid(p)) {
				dflag.setSelectionFlag(p, SelFlag.USELECT);
			}
		}
	}

	/**
	 * Turns a 2D drawing into a 3D structure: scales the drawing to standard bond lengths, lifts
	 * atoms out of the plane and relaxes bond lengths, angles and contacts in 3D. A structure that
	 * is already 3D only gets the clean-up.
	 */
	public static void extendGeometry(ChemicalSample cs) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		int n = g.atomCount();
		boolean[] all = new boolean[n];
		Arrays.fill(all, true);
		if (!flat(g, all)) {
			// already 3D: only the clean-up
			relax(cs, g, all, GEOMETRY_ITERATIONS);
			return;
		}
		if (g.m_bondEnds.length > 0) {
			double sum = 0;
			double std = 0;
			for (int k = 0; k < g.m_bondEnds.length; k++) {
				int a = g.m_bondEnds[k][0];
				int b = g.m_bondEnds[k][1];
				sum += MolecularGraph.dist(g.m_xyz[a], g.m_xyz[b]);
				std += PeriodicTable.standardBondLength(cs, g.m_bondType[k], g.m_anum[a], g.m_anum[b], null, null);
			}
			double f = sum > 1e-6 ? std / sum : 1.0;
			for (int i = 0; i < n; i++) {
				g.m_xyz[i] = MolecularGraph.scale(g.m_xyz[i], f);
			}
		}
		liftOutOfPlane(g, all);
		setHybridization(cs, g, null, false);
		relaxInRounds(cs, g, all);
		cs.setIsModified(true);
	}

	/**
	 * Relaxes a drawing lifted out of its plane. A relaxation repels only atoms that are near when
	 * it starts, and the atoms move far from the drawing: it relaxes in rounds, each taking the
	 * contacts from where the atoms are then.
	 */
	private static void relaxInRounds(ChemicalSample cs, MolecularGraph g, boolean[] movable) {
		for (int round = 0; round < 4; round++) {
			relax(cs, g, movable, GEOMETRY_ITERATIONS / 2);
		}
	}

	/**
	 * Lifts the sp3 atoms of a flat drawing out of its plane, alternately up and down along the
	 * bond graph, so that a relaxation can make them tetrahedral.
	 */
	private static void liftOutOfPlane(MolecularGraph g, boolean[] in) {
		int n = g.atomCount();
		int[] depth = new int[n];
		Arrays.fill(depth, -1);
		for (int s = 0; s < n; s++) {
			if (depth[s] >= 0) {
				continue;
			}
			depth[s] = 0;
			java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<>();
			q.add(s);
			while (!q.isEmpty()) {
				int a = q.poll();
				for (int b : g.m_neighbors[a]) {
					if (depth[b] < 0) {
						depth[b] = depth[a] + 1;
						q.add(b);
					}
				}
			}
		}
		java.util.Random random = new java.util.Random(17);
		for (int i = 0; i < n; i++) {
			if (!in[i]) {
				continue;
			}
			boolean flat = g.hybridFromBonds(i) != AtomHybrid.SP3_Hybrid || g.isAromaticAtom(i);
			double dz = flat ? 0.05 * (random.nextDouble() - 0.5) : (depth[i] % 2 == 0 ? 0.35 : -0.35);
			g.m_xyz[i][2] += dz + 0.02 * (random.nextDouble() - 0.5);
		}
	}

	/** @return true when the heavy atoms in scope all lie in one z plane */
	private static boolean flat(MolecularGraph g, boolean[] in) {
		double z = Double.NaN;
		for (int i = 0; i < in.length; i++) {
			if (in[i] && g.m_anum[i] != 1) {
				if (Double.isNaN(z)) {
					z = g.m_xyz[i][2];
				} else if (Math.abs(g.m_xyz[i][2] - z) > 1e-3) {
					return false;
				}
			}
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// builder

	/**
	 * After the pencil added an atom (bonded to the previous atom): sets the electron
	 * configuration of both atoms from their bonds.
	 * @param cs the sample
	 * @param newAtom the new atom
	 * @param previousAtom the atom it was bonded to, or null
	 */
	public static void addAtom(ChemicalSample cs, PartRef newAtom, PartRef previousAtom) {
		if (!canEdit(cs)) {
			return;
		}
		MolecularGraph g = graph(cs);
		boolean[] in = new boolean[g.atomCount()];
		mark(g, in, newAtom);
		mark(g, in, previousAtom);
		setHybridization(cs, g, in, false);
	}

	/**
	 * After a pencil edit (an atom added next to the previous one, or a bond made or raised
	 * between two atoms): fixes the hybridization of both atoms, removes hydrogens the previous
	 * atom no longer has room for, puts the new atom at the standard bond length and angle, adds
	 * the hydrogens both atoms miss, and relaxes the new atoms.
	 * @param cs the sample
	 * @param newAtom the new (or first) atom
	 * @param previousAtom the previous (or second) atom, or null
	 */
	public static void autoBeautify(ChemicalSample cs, PartRef newAtom, PartRef previousAtom) {
		if (!canEdit(cs) || newAtom == null || !MolecularGraph.isAtom(newAtom)) {
			return;
		}
		if (previousAtom != null && !MolecularGraph.isAtom(previousAtom)) {
			previousAtom = null;
		}
		cs.setBeautifying(true);
		try {
			MolecularGraph g = graph(cs);
			boolean[] in = new boolean[g.atomCount()];
			mark(g, in, newAtom);
			mark(g, in, previousAtom);
			setHybridization(cs, g, in, false);
			Integer ni = g.m_index.get(newAtom);
			Integer pi = previousAtom == null ? null : g.m_index.get(previousAtom);
			boolean bonded = ni != null && pi != null && g.bondIndex(ni, pi) >= 0;
			// hydrogens the previous atom has no room for go first
			if (pi != null) {
				boolean[] only = new boolean[g.atomCount()];
				only[pi] = true;
				removeExcessHydrogens(cs, g, only);
				g = graph(cs);
				ni = g.m_index.get(newAtom);
				pi = g.m_index.get(previousAtom);
			}
			Set<PartRef> moving = new HashSet<>();
			if (ni != null && pi != null && bonded && g.m_neighbors[ni].length == 1) {
				// a fresh terminal atom: place it next to the previous atom
				boolean[] movable = new boolean[g.atomCount()];
				movable[ni] = true;
				new BeautifyGeometryEngine().placeAtoms(cs, g, movable);
				cs.getAtomsTable().setAtomXYZ(newAtom, g.m_xyz[ni]);
				moving.add(newAtom);
			}
			in = new boolean[g.atomCount()];
			mark(g, in, newAtom);
			mark(g, in, previousAtom);
			moving.addAll(fillValence(cs, g, in));
			g = graph(cs);
			in = new boolean[g.atomCount()];
			mark(g, in, newAtom);
			mark(g, in, previousAtom);
			setHybridization(cs, g, in, false);
			// the hydrogens of both atoms follow the new bond angles; a new bond of unusual
			// length also moves its two atoms
			Integer n2 = g.m_index.get(newAtom);
			Integer p2 = previousAtom == null ? null : g.m_index.get(previousAtom);
			if (n2 != null && p2 != null && g.bondIndex(n2, p2) >= 0) {
				int k = g.bondIndex(n2, p2);
				double std = PeriodicTable.standardBondLength(cs, g.m_bondType[k], g.m_anum[n2], g.m_anum[p2],
						g.hybridFromBonds(n2), g.hybridFromBonds(p2));
				if (Math.abs(MolecularGraph.dist(g.m_xyz[n2], g.m_xyz[p2]) - std) > 0.1 * std) {
					moving.add(newAtom);
					moving.add(previousAtom);
				}
			}
			for (int i = 0; i < in.length; i++) {
				if (in[i]) {
					for (int b : g.m_neighbors[i]) {
						if (g.m_anum[b] == 1 && g.m_neighbors[b].length == 1) {
							moving.add(g.m_atoms[b]);
						}
					}
				}
			}
			if (!moving.isEmpty()) {
				boolean[] movable = new boolean[g.atomCount()];
				for (int i = 0; i < movable.length; i++) {
					movable[i] = moving.contains(g.m_atoms[i]);
				}
				relax(cs, g, movable, AUTO_ITERATIONS);
			}
		} finally {
			cs.setBeautifying(false);
		}
		cs.getConnectorsTable().needsHashing();
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/** Deletes hydrogens beyond the valence of the atoms in scope. */
	private static void removeExcessHydrogens(ChemicalSample cs, MolecularGraph g, boolean[] in) {
		List<PartRef> dead = new ArrayList<>();
		for (int a = 0; a < g.atomCount(); a++) {
			if (!in[a]) {
				continue;
			}
			int want = wantedHydrogens(g, a);
			int extra = g.hydrogenCount(a) - want;
			if (want < 0) {
				continue;
			}
			for (int b : g.m_neighbors[a]) {
				if (extra > 0 && g.m_anum[b] == 1 && g.m_neighbors[b].length == 1) {
					dead.add(g.m_atoms[b]);
					extra--;
				}
			}
		}
		for (PartRef h : dead) {
			cs.delete(h);
		}
	}

	private static void mark(MolecularGraph g, boolean[] in, PartRef atom) {
		if (atom != null) {
			Integer i = g.m_index.get(atom);
			if (i != null) {
				in[i] = true;
			}
		}
	}
}
