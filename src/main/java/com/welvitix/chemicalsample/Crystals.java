package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.ModalProgressMonitor;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The crystal table: the space group, setting and cell of the sample (row 0) and the crystal
 * builder that applies the group's symmetry to the asymmetric unit.
 */
public class Crystals extends SamplePart {

	private static final Logger logger = LogManager.getLogger(Crystals.class);

	/** Build only the asymmetric unit. */
	public static final int BUILD_ASYMMETRIC = 0;
	/** Build the symmetry images inside one unit cell. */
	public static final int BUILD_MOLECULE = 1;
	/** Build whole molecules over the lattice range. */
	public static final int BUILD_MOLECULAR_CRYSTALS = 2;
	/** Build the lattice over the lattice range, each molecule wrapped into the cells by its centre. */
	public static final int BUILD_INFINITE_LATTICE = 3;
	/** Store the settings only. */
	public static final int BUILD_NONE = 4;

	/** Images closer than this (angstrom) are the same atom. */
	private static final double SAME_ATOM = 0.2;

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public Crystals(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return the crystal row, or null when the sample has none */
	public PartRef getCrystal() {
		return size() > 0 ? getPartRef(0) : null;
	}

	/**
	 * Computes the 4x4 transforms between fractional and cartesian coordinates (column vectors,
	 * translation in the last column): cartesian = Tc * fractional, fractional = Tf * cartesian.
	 * a lies along x and b in the xy plane.
	 * @param a length a
	 * @param b length b
	 * @param c length c
	 * @param alpha angle alpha in degrees
	 * @param beta angle beta in degrees
	 * @param gamma angle gamma in degrees
	 * @param tc receives the fractional-to-cartesian transform
	 * @param tf receives the cartesian-to-fractional transform
	 * @return 0 on success, -1 for an impossible cell
	 */
	public static int cpu_ComputeCrystalTransform(double a, double b, double c, double alpha, double beta, double gamma,
			double[][] tc, double[][] tf) {
		MDBox box = new MDBox(new double[3], true, a, b, c, alpha, beta, gamma);
		if (!box.isBoxValid()) {
			return -1;
		}
		double[][] h = box.getHMatrix();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				tc[i][j] = i < 3 && j < 3 ? h[i][j] : (i == j ? 1.0 : 0.0);
				tf[i][j] = i == j && i == 3 ? 1.0 : 0.0;
			}
		}
		for (int j = 0; j < 3; j++) {
			double[] e = new double[3];
			e[j] = 1.0;
			box.toLattice(e);
			for (int i = 0; i < 3; i++) {
				tf[i][j] = e[i];
			}
		}
		return 0;
	}

	/**
	 * @param crystalRef a crystal row
	 * @return its cell as a box at the origin, or null when the cell is not set
	 */
	public MDBox getCell(PartRef crystalRef) {
		double a = value(crystalRef, "a"), b = value(crystalRef, "b"), c = value(crystalRef, "c");
		double al = value(crystalRef, "alpha"), be = value(crystalRef, "beta"), ga = value(crystalRef, "gamma");
		if (Double.isNaN(a) || Double.isNaN(b) || Double.isNaN(c)) {
			return null;
		}
		MDBox box = new MDBox(new double[3], true, a, b, c, Double.isNaN(al) ? 90 : al, Double.isNaN(be) ? 90 : be,
				Double.isNaN(ga) ? 90 : ga);
		return box.isBoxValid() ? box : null;
	}

	private double value(PartRef ref, String name) {
		SampleProperty p = getProperty(name);
		int row = IDtoIndex(ref);
		if (p == null || row < 0 || !p.isValid(row)) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(p.getAsString(row).trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private void storeSettings(PartRef ref, SpaceGroupUtils.BuildSettings s, double[] angles) {
		getOrMakeProperty("Space-Group").put(ref, s.m_SpaceGroup);
		getOrMakeProperty("Descriptor").put(ref, s.m_Descriptor == null ? "" : s.m_Descriptor.replace(' ', '_'));
		getOrMakeProperty("a").put(ref, Double.toString(s.m_dCellA));
		getOrMakeProperty("b").put(ref, Double.toString(s.m_dCellB));
		getOrMakeProperty("c").put(ref, Double.toString(s.m_dCellC));
		getOrMakeProperty("alpha").put(ref, Double.toString(angles[0]));
		getOrMakeProperty("beta").put(ref, Double.toString(angles[1]));
		getOrMakeProperty("gamma").put(ref, Double.toString(angles[2]));
		WindowView.Columns.setDoubles(this, "LatticeRange", ref, new double[] { s.m_dFromAxisA, s.m_dFromAxisB,
				s.m_dFromAxisC, s.m_dToAxisA, s.m_dToAxisB, s.m_dToAxisC });
		double[] cell = { s.m_dCellA, s.m_dCellB, s.m_dCellC };
		putEdges(ref, "unit_cell_edges", cell);
		putEdges(ref, "asymmetric_edges", cell);
		putEdges(ref, "lattice_box_edges", new double[] { s.m_dCellA * (s.m_dToAxisA - s.m_dFromAxisA),
				s.m_dCellB * (s.m_dToAxisB - s.m_dFromAxisB), s.m_dCellC * (s.m_dToAxisC - s.m_dFromAxisC) });
	}

	private void putEdges(PartRef ref, String name, double[] v) {
		SampleProperty p = getOrMakeProperty(name);
		if (p instanceof DoubleProperty && p.getNumberOfColumns() == 3) {
			((DoubleProperty) p).set(ref, v);
		} else {
			WindowView.Columns.setDoubles(this, name, ref, v);
		}
	}

	/**
	 * Builds the crystal: stores the settings in row 0 and, depending on the option, adds the
	 * symmetry images of the sample's atoms (the asymmetric unit) and bonds them.
	 * @param s the build settings
	 * @param option BUILD_ASYMMETRIC, BUILD_MOLECULE, BUILD_MOLECULAR_CRYSTALS,
	 *            BUILD_INFINITE_LATTICE or BUILD_NONE
	 * @param createMDBox true to give the sample a periodic box of the lattice range (lattice
	 *            option)
	 * @param monitor progress (may be null); cancelling ends the build with false
	 * @return true when the build completed
	 */
	public boolean DoCrystalBuild(SpaceGroupUtils.BuildSettings s, int option, boolean createMDBox,
			ModalProgressMonitor monitor) {
		ChemicalSample cs = getChemicalSample();
		PartRef crystal = size() > 0 ? getPartRef(0) : addNewPart();
		double[] angles = s.getAnglesInDegrees();
		storeSettings(crystal, s, angles);
		SpaceGroupUtils sgu = SpaceGroupUtils.getInstance();
		SpaceGroupFamily family = sgu.findFamily(s.m_SpaceGroup);
		if (family == null) {
			family = sgu.findFamily(s.m_HermannMauguinSymbol);
		}
		if (family != null) {
			// the operations stay with the crystal for "generate symmetric atoms"
			List<double[][]> ops = sgu.getOperations(family, s.m_Descriptor);
			getOrMakeProperty("symops").put(crystal, symopsText(ops));
			double[] f = asymmetricFractions(ops);
			putEdges(crystal, "asymmetric_edges", new double[] { s.m_dCellA * f[0], s.m_dCellB * f[1], s.m_dCellC * f[2] });
		}
		if (option == BUILD_NONE || option == BUILD_ASYMMETRIC || cs == null) {
			return true;
		}
		if (family == null) {
			logger.error("Unknown space group " + s.m_SpaceGroup);
			return false;
		}
		MDBox cell = new MDBox(new double[3], true, s.m_dCellA, s.m_dCellB, s.m_dCellC, angles[0], angles[1], angles[2]);
		if (!cell.isBoxValid()) {
			logger.error("Invalid cell " + cell);
			return false;
		}
		List<double[][]> ops = sgu.getOperations(family, s.m_Descriptor);
		Atoms atoms = cs.getAtomsTable();
		int nAsym = atoms.size();
		double[] from = { s.m_dFromAxisA, s.m_dFromAxisB, s.m_dFromAxisC };
		double[] to = { s.m_dToAxisA, s.m_dToAxisB, s.m_dToAxisC };
		boolean replicate = option == BUILD_MOLECULAR_CRYSTALS || option == BUILD_INFINITE_LATTICE;

		SpatialIndex index = new SpatialIndex();
		List<PartRef> asym = new ArrayList<>();
		List<double[]> f0 = new ArrayList<>();
		for (int r = 0; r < nAsym; r++) {
			asym.add(atoms.getPartRef(r));
			f0.add(cell.toLattice(atoms.getAtomXYZ(r).clone()));
		}
		// the lattice moves each molecule into the cell by its centre, the molecule option the
		// asymmetric unit as a whole, so that molecules stay whole
		int[] mol = molecules(cs, asym);
		placeUnit(f0, option, mol);
		List<double[]> units = new ArrayList<>(f0);
		for (double[][] op : ops) {
			List<double[]> image = new ArrayList<>();
			for (double[] f : f0) {
				image.add(apply(op, f));
			}
			placeUnit(image, option, mol);
			units.addAll(image);
		}
		// molecules on special positions are joined from several images and moved whole
		PartRef[] bonds = cs.getBondsTable().getAllPartRefs();
		int[] elements = new int[nAsym];
		for (int r = 0; r < nAsym; r++) {
			elements[r] = atoms.getAtomicNumber(asym.get(r));
		}
		Joined joined = join(units, nAsym, cell, elements, pairs(cs, asym, bonds), option != BUILD_MOLECULAR_CRYSTALS);
		for (int r = 0; r < nAsym; r++) {
			double[] xyz = cell.toCartesian(units.get(r).clone());
			atoms.setAtomXYZ(asym.get(r), xyz);
			index.add(asym.get(r), xyz);
		}
		List<PartRef> added = new ArrayList<>();
		List<double[]> shifts = shifts(replicate, from, to);
		PartRef[][] copies = new PartRef[shifts.size()][units.size()];
		int done = 0;
		for (int o = 0; o * nAsym < units.size(); o++) {
			for (int t = 0; t < shifts.size(); t++) {
				double[] shift = shifts.get(t);
				for (int r = o * nAsym; r < (o + 1) * nAsym; r++) {
					if (joined.site[r] != r) {
						continue;
					}
					double[] f = units.get(r), c = joined.centre[r];
					double[] g = { f[0] + shift[0], f[1] + shift[1], f[2] + shift[2] };
					double[] m = { c[0] + shift[0], c[1] + shift[1], c[2] + shift[2] };
					if (replicate && option == BUILD_INFINITE_LATTICE && !inRange(m, from, to)) {
						continue;
					}
					double[] xyz = cell.toCartesian(g.clone());
					PartRef a = asym.get(r % nAsym);
					PartRef n = index.find(xyz);
					if (n == null) {
						n = atoms.addAtom(atoms.getAtomicNumber(a), xyz, null, atoms.getFormalCharge(a), atoms.getHybridization(a));
						index.add(n, xyz);
						added.add(n);
					}
					copies[t][r] = n;
				}
			}
			done++;
			if (monitor != null) {
				if (monitor.isCanceled()) {
					return false;
				}
				monitor.setProgress(80 * done / (ops.size() + 1));
			}
		}
		for (PartRef[] c : copies) {
			for (int[] e : joined.bonds) {
				if (c[e[0]] != null && c[e[1]] != null && c[e[0]] != c[e[1]]) {
					cs.bondAtoms(c[e[0]], c[e[1]], e[2] < 0 ? BondType.Single : cs.getBondsTable().getBondType(bonds[e[2]]));
				}
			}
		}
		bondNewAtoms(cs, added, index);
		if (createMDBox && option == BUILD_INFINITE_LATTICE) {
			double[] origin = cell.toCartesian(from.clone());
			cs.getMDBoxPart().setBox(new MDBox(origin, true, s.m_dCellA * (to[0] - from[0]), s.m_dCellB * (to[1] - from[1]),
					s.m_dCellC * (to[2] - from[2]), angles[0], angles[1], angles[2]));
		}
		if (monitor != null) {
			monitor.setProgress(100);
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		logger.info("Crystal build added " + added.size() + " atoms (" + ops.size() + " operations, " + family.getName() + ")");
		return true;
	}

	private static double[] apply(double[][] op, double[] f) {
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			r[i] = op[i][0] * f[0] + op[i][1] * f[1] + op[i][2] * f[2] + op[i][3];
		}
		return r;
	}

	/**
	 * Moves a unit (fractional coordinates) into the first cell: the whole unit by its centre for
	 * the molecule option; molecular crystals keep the positions the operations give.
	 */
	static void placeUnit(List<double[]> unit, int option) {
		placeUnit(unit, option, new int[unit.size()]);
	}

	/**
	 * Moves a unit (fractional coordinates) into the first cell: each molecule by its centre for
	 * the lattice option, the whole unit by its centre for the molecule option; molecular crystals
	 * keep the positions the operations give.
	 * @param mol the molecule of each atom of the unit
	 */
	static void placeUnit(List<double[]> unit, int option, int[] mol) {
		if (option == BUILD_INFINITE_LATTICE || option == BUILD_MOLECULE) {
			double[][] c = centres(unit, option == BUILD_MOLECULE ? new int[unit.size()] : mol);
			for (int r = 0; r < c.length; r++) {
				for (int i = 0; i < 3; i++) {
					unit.get(r)[i] -= Math.floor(c[r][i] + 1e-7);
				}
			}
		}
	}

	/** @return for each atom of the unit, the centre of its molecule (mol: the molecule of each atom) */
	private static double[][] centres(List<double[]> unit, int[] mol) {
		double[][] c = new double[unit.size()][];
		for (int r = 0; r < c.length; r++) {
			if (c[r] == null) {
				double[] s = new double[3];
				int n = 0;
				for (int q = r; q < c.length; q++) {
					if (mol[q] == mol[r]) {
						for (int i = 0; i < 3; i++) {
							s[i] += unit.get(q)[i];
						}
						n++;
					}
				}
				for (int q = r; q < c.length; q++) {
					if (mol[q] == mol[r]) {
						c[q] = new double[] { s[0] / n, s[1] / n, s[2] / n };
					}
				}
			}
		}
		return c;
	}

	/** @return for each atom of the unit, the index of its molecule (the atoms its bonds join) */
	private static int[] molecules(ChemicalSample cs, List<PartRef> unit) {
		int[] mol = new int[unit.size()];
		for (int r = 0; r < mol.length; r++) {
			mol[r] = r;
		}
		Bonds b = cs.getBondsTable();
		for (PartRef bond : b.getAllPartRefs()) {
			PartRef[] e = b.getBondEnds(bond);
			int x = e.length == 2 ? unit.indexOf(e[0]) : -1, y = e.length == 2 ? unit.indexOf(e[1]) : -1;
			if (x >= 0 && y >= 0 && mol[x] != mol[y]) {
				int old = mol[y];
				for (int r = 0; r < mol.length; r++) {
					if (mol[r] == old) {
						mol[r] = mol[x];
					}
				}
			}
		}
		return mol;
	}

	/** The atoms of a cell joined from the images of an asymmetric unit (see join). */
	static class Joined {
		/** For each image atom, the first image atom it equals modulo a lattice vector (its site). */
		int[] site;
		/** For each site, the centre of its molecule (fractional). */
		double[][] centre;
		/** The bonded sites: the two sites and the unit's bond (-1: bonded by distance). */
		final List<int[]> bonds = new ArrayList<>();
	}

	/**
	 * Joins the images of an asymmetric unit into the atoms of a cell: an image atom that equals an
	 * earlier one modulo a lattice vector is that atom (its site); each image has the unit's bonds,
	 * and atoms of different images that have bonds in the unit are bonded within bonding distance
	 * (a molecule on a special position), but for hydrogen, which has its bond in the unit; each
	 * molecule, the sites these bonds join, is laid out whole from its first site, and one joined
	 * from several images is moved into the cell by its centre when asked.
	 * @param units fractional coordinates of the images, n atoms each, the first the unit itself;
	 *            the sites are laid out in place
	 * @param n the atoms of the unit
	 * @param cell the cell
	 * @param elements the atomic numbers of the unit's atoms
	 * @param bonds the unit's bonds as pairs of atom indices (-1 for an end outside the unit)
	 * @param centre true to move a molecule of several images into the cell by its centre
	 * @return the sites, their molecules' centres and bonds
	 */
	static Joined join(List<double[]> units, int n, MDBox cell, int[] elements, int[][] bonds, boolean centre) {
		int k = units.size();
		Joined j = new Joined();
		j.site = new int[k];
		for (int p = 0; p < k; p++) {
			j.site[p] = p;
			for (int q = 0; q < p && j.site[p] == p; q++) {
				if (j.site[q] == q && length(cell, nearest(units.get(p), units.get(q))) < SAME_ATOM) {
					j.site[p] = q;
				}
			}
		}
		// the links between sites, {site, site, unit bond}, and their fractional vectors
		List<int[]> links = new ArrayList<>();
		List<double[]> vectors = new ArrayList<>();
		boolean[] bonded = new boolean[n];
		for (int p = 0; p < k; p += n) {
			for (int b = 0; b < bonds.length; b++) {
				if (bonds[b][0] >= 0 && bonds[b][1] >= 0) {
					int x = p + bonds[b][0], y = p + bonds[b][1];
					bonded[bonds[b][0]] = bonded[bonds[b][1]] = true;
					links.add(new int[] { j.site[x], j.site[y], b });
					vectors.add(new double[] { units.get(y)[0] - units.get(x)[0], units.get(y)[1] - units.get(x)[1],
							units.get(y)[2] - units.get(x)[2] });
				}
			}
		}
		for (int p = 0; p < k; p++) {
			for (int q = p + 1; q < k; q++) {
				if (j.site[p] == p && j.site[q] == q && p / n != q / n && bonded[p % n] && bonded[q % n] && elements[p % n] != 1
						&& elements[q % n] != 1) {
					double[] v = nearest(units.get(q), units.get(p));
					double d = length(cell, v);
					if (d > 0.4 && d < 1.15 * (PeriodicTable.getCovalentRadius(elements[p % n])
							+ PeriodicTable.getCovalentRadius(elements[q % n]))) {
						links.add(new int[] { p, q, -1 });
						vectors.add(v);
					}
				}
			}
		}
		List<List<Integer>> at = new ArrayList<>();
		for (int p = 0; p < k; p++) {
			at.add(new ArrayList<>());
		}
		for (int l = 0; l < links.size(); l++) {
			at.get(links.get(l)[0]).add(l);
			at.get(links.get(l)[1]).add(l);
		}
		j.centre = new double[k][];
		for (int s = 0; s < k; s++) {
			if (j.site[s] != s || j.centre[s] != null) {
				continue;
			}
			// lay the molecule out along its links from its first site
			List<Integer> mol = new ArrayList<>();
			mol.add(s);
			double[] c = new double[3];
			j.centre[s] = c;
			boolean images = false;
			for (int m = 0; m < mol.size(); m++) {
				int a = mol.get(m);
				for (int l : at.get(a)) {
					int[] e = links.get(l);
					int b = e[0] == a ? e[1] : e[0], sign = e[0] == a ? 1 : -1;
					if (j.centre[b] == null) {
						for (int i = 0; i < 3; i++) {
							units.get(b)[i] = units.get(a)[i] + sign * vectors.get(l)[i];
						}
						j.centre[b] = c;
						mol.add(b);
						images |= b / n != s / n;
					}
				}
			}
			for (int a : mol) {
				for (int i = 0; i < 3; i++) {
					c[i] += units.get(a)[i] / mol.size();
				}
			}
			for (int i = 0; i < 3 && centre && images; i++) {
				double shift = Math.floor(c[i] + 1e-7);
				c[i] -= shift;
				for (int a : mol) {
					units.get(a)[i] -= shift;
				}
			}
		}
		// a link across the cell (a chain through the lattice) makes no bond
		for (int l = 0; l < links.size(); l++) {
			int[] e = links.get(l);
			boolean same = e[0] != e[1];
			for (int i = 0; i < 3; i++) {
				same &= Math.abs(units.get(e[1])[i] - units.get(e[0])[i] - vectors.get(l)[i]) < 1e-6;
			}
			if (same) {
				j.bonds.add(e);
			}
		}
		return j;
	}

	/** @return the bonds as pairs of indices of their ends in the unit (-1 for an end outside it) */
	static int[][] pairs(ChemicalSample cs, List<PartRef> unit, PartRef[] bonds) {
		int[][] p = new int[bonds.length][];
		for (int b = 0; b < p.length; b++) {
			PartRef[] e = cs.getBondsTable().getBondEnds(bonds[b]);
			p[b] = e.length == 2 ? new int[] { unit.indexOf(e[0]), unit.indexOf(e[1]) } : new int[] { -1, -1 };
		}
		return p;
	}

	/** @return the fractional vector from b to the nearest lattice image of a */
	private static double[] nearest(double[] a, double[] b) {
		double[] d = new double[3];
		for (int i = 0; i < 3; i++) {
			d[i] = a[i] - b[i] - Math.rint(a[i] - b[i]);
		}
		return d;
	}

	private static double length(MDBox cell, double[] f) {
		double[] v = cell.toCartesian(f.clone());
		return Math.sqrt(sq(v[0]) + sq(v[1]) + sq(v[2]));
	}

	/**
	 * @param ops operations on fractional coordinates (3x4)
	 * @return them as text: "x,y,z;-x,y+1/2,-z+1/2;..."
	 */
	static String symopsText(List<double[][]> ops) {
		StringBuilder sb = new StringBuilder();
		String[] axes = { "x", "y", "z" };
		for (double[][] op : ops) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			for (int i = 0; i < 3; i++) {
				StringBuilder c = new StringBuilder();
				for (int j = 0; j < 3; j++) {
					if (Math.abs(op[i][j]) > 1e-9) {
						String k = Math.abs(Math.abs(op[i][j]) - 1) < 1e-9 ? "" : fraction(Math.abs(op[i][j])) + "*";
						c.append(op[i][j] < 0 ? "-" : c.length() > 0 ? "+" : "").append(k).append(axes[j]);
					}
				}
				double t = op[i][3] - Math.floor(op[i][3] + 1e-9);
				if (t > 1e-9) {
					c.append(c.length() > 0 ? "+" : "").append(fraction(t));
				}
				sb.append(i > 0 ? "," : "").append(c.length() == 0 ? "0" : c);
			}
		}
		return sb.toString();
	}

	private static String fraction(double v) {
		for (int d = 1; d <= 12; d++) {
			long n = Math.round(v * d);
			if (Math.abs(v * d - n) < 1e-6) {
				return d == 1 ? Long.toString(n) : n + "/" + d;
			}
		}
		return Double.toString(v);
	}

	/**
	 * @param ops the group's operations on fractional coordinates (3x4)
	 * @return the fractions of the cell edges that bound the asymmetric unit: the smallest box at
	 *         the origin, each edge the cell's over 1, 2, 3, 4, 6 or 8, that holds an image of every
	 *         point of the cell (tried on points spread over the cell)
	 */
	static double[] asymmetricFractions(List<double[][]> ops) {
		int[] parts = { 1, 2, 3, 4, 6, 8 };
		java.util.Random random = new java.util.Random(17);
		double[][] points = new double[400][];
		for (int k = 0; k < points.length; k++) {
			points[k] = new double[] { random.nextDouble(), random.nextDouble(), random.nextDouble() };
		}
		double[] best = { 1, 1, 1 };
		for (int i : parts) {
			for (int j : parts) {
				for (int k : parts) {
					double[] f = { 1.0 / i, 1.0 / j, 1.0 / k };
					double v = f[0] * f[1] * f[2];
					if (v < best[0] * best[1] * best[2] - 1e-9 && v * ops.size() > 1 - 1e-9 && covers(ops, points, f)) {
						best = f;
					}
				}
			}
		}
		return best;
	}

	/** @return true when every point has an image (within the cell) in the box 0..f */
	private static boolean covers(List<double[][]> ops, double[][] points, double[] f) {
		for (double[] p : points) {
			boolean in = false;
			for (int o = 0; o < ops.size() && !in; o++) {
				double[] g = apply(ops.get(o), p);
				in = true;
				for (int i = 0; i < 3; i++) {
					in &= g[i] - Math.floor(g[i]) <= f[i];
				}
			}
			if (!in) {
				return false;
			}
		}
		return true;
	}

	private static boolean inRange(double[] g, double[] from, double[] to) {
		for (int i = 0; i < 3; i++) {
			if (g[i] < from[i] - 1e-6 || g[i] > to[i] + 1e-6) {
				return false;
			}
		}
		return true;
	}

	private static List<double[]> shifts(boolean replicate, double[] from, double[] to) {
		List<double[]> list = new ArrayList<>();
		if (!replicate) {
			list.add(new double[3]);
			return list;
		}
		int[] lo = new int[3], hi = new int[3];
		for (int i = 0; i < 3; i++) {
			lo[i] = (int) Math.floor(from[i]);
			hi[i] = Math.max(lo[i], (int) Math.ceil(to[i]) - 1);
		}
		for (int i = lo[0]; i <= hi[0]; i++) {
			for (int j = lo[1]; j <= hi[1]; j++) {
				for (int k = lo[2]; k <= hi[2]; k++) {
					list.add(new double[] { i, j, k });
				}
			}
		}
		return list;
	}

	private static void bondNewAtoms(ChemicalSample cs, List<PartRef> added, SpatialIndex index) {
		Atoms atoms = cs.getAtomsTable();
		Connectors con = cs.getConnectorsTable();
		for (PartRef a : added) {
			double[] xa = atoms.getAtomXYZ(a);
			double ra = PeriodicTable.getCovalentRadius(atoms.getAtomicNumber(a));
			for (PartRef b : index.near(xa, 3.5)) {
				if (b == a) {
					continue;
				}
				double[] xb = atoms.getAtomXYZ(b);
				double d = Math.sqrt(sq(xa[0] - xb[0]) + sq(xa[1] - xb[1]) + sq(xa[2] - xb[2]));
				double max = 1.15 * (ra + PeriodicTable.getCovalentRadius(atoms.getAtomicNumber(b)));
				if (d > 0.4 && d < max && con.getBond(a, b) == null) {
					cs.bondAtoms(a, b, BondType.Single);
				}
			}
		}
	}

	private static double sq(double v) {
		return v * v;
	}

	/** A grid of atoms for neighbour and duplicate searches. */
	private static class SpatialIndex {
		private static final double CELL = 3.5;
		private final Map<Long, List<Object[]>> m_cells = new HashMap<>();

		private static long key(int i, int j, int k) {
			return ((long) (i & 0x1fffff) << 42) | ((long) (j & 0x1fffff) << 21) | (k & 0x1fffff);
		}

		void add(PartRef ref, double[] xyz) {
			long k = key((int) Math.floor(xyz[0] / CELL), (int) Math.floor(xyz[1] / CELL), (int) Math.floor(xyz[2] / CELL));
			m_cells.computeIfAbsent(k, x -> new ArrayList<>()).add(new Object[] { ref, xyz.clone() });
		}

		List<PartRef> near(double[] xyz, double radius) {
			List<PartRef> out = new ArrayList<>();
			int ci = (int) Math.floor(xyz[0] / CELL), cj = (int) Math.floor(xyz[1] / CELL), ck = (int) Math.floor(xyz[2] / CELL);
			for (int i = ci - 1; i <= ci + 1; i++) {
				for (int j = cj - 1; j <= cj + 1; j++) {
					for (int k = ck - 1; k <= ck + 1; k++) {
						List<Object[]> l = m_cells.get(key(i, j, k));
						if (l == null) {
							continue;
						}
						for (Object[] e : l) {
							double[] p = (double[]) e[1];
							if (sq(p[0] - xyz[0]) + sq(p[1] - xyz[1]) + sq(p[2] - xyz[2]) <= radius * radius) {
								out.add((PartRef) e[0]);
							}
						}
					}
				}
			}
			return out;
		}

		/** @return an atom at this place (closer than SAME_ATOM), or null */
		PartRef find(double[] xyz) {
			List<PartRef> l = near(xyz, SAME_ATOM);
			return l.isEmpty() ? null : l.get(0);
		}
	}
}
