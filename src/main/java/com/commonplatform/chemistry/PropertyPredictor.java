package com.commonplatform.chemistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Computed molecular properties of a sample for the spreadsheet and docking: solvent-accessible
 * areas (whole, polar, non-polar, per atom, hydrogen-bond donor and acceptor areas) and the areas
 * weighted by atom charges, hydrophobicity or frontier densities (charged partial surface areas);
 * the charge dipole; Kier-Hall connectivity indices and Kier shape indices (also for polymer
 * repeat units); Ghose-Crippen log P and molar refractivity; Lipinski's rule of five; and the
 * wavelength of maximum UV-visible absorption from computed electronic transitions.
 */
public class PropertyPredictor {

	private static final Logger logger = LogManager.getLogger(PropertyPredictor.class);

	/** Solvent probe radius (angstrom). */
	private static final double PROBE = 1.4;
	/** Dots per atom of the surface. */
	private static final int DOTS = 200;
	/** e times angstrom in debye. */
	private static final double DEBYE_PER_E_ANGSTROM = 4.80320;
	/** Radius of an sp3 carbon for the Kier alpha correction. */
	private static final double R_CSP3 = 0.77;
	/** Default width of an electronic band (cm-1). */
	private static final double BAND_WIDTH = 3000.0;

	private final ChemicalSample m_sample;
	private MolecularGraph m_graph;
	private double[] m_area;

	/**
	 * @param cs the sample
	 */
	public PropertyPredictor(ChemicalSample cs) {
		m_sample = cs;
	}

	private MolecularGraph graph() {
		if (m_graph == null) {
			m_graph = new MolecularGraph();
			m_graph.setUpStructure(m_sample, SelFlag.NULL);
		}
		return m_graph;
	}

	// ---------------------------------------------------------------------------------------
	// areas

	/** @return for each atom of the graph, whether it carries the flag (NULL: all) */
	private boolean[] flagged(SelFlag flag) {
		MolecularGraph g = graph();
		boolean[] in = new boolean[g.atomCount()];
		Atoms atoms = m_sample.getAtomsTable();
		for (int i = 0; i < in.length; i++) {
			in[i] = flag == null || flag == SelFlag.NULL
					|| atoms.getDFlagProperty().flagIsSet(atoms.IDtoIndex(g.m_atoms[i]), flag);
		}
		return in;
	}

	/**
	 * Accessible area of each atom: read from an atom column when it is named and present,
	 * otherwise computed (probe 1.4 A, van der Waals radii).
	 */
	private double[] areas(String property) {
		MolecularGraph g = graph();
		if (property != null) {
			SampleProperty p = m_sample.getAtomsTable().getProperty(property);
			if (p != null) {
				double[] out = new double[g.atomCount()];
				for (int i = 0; i < out.length; i++) {
					out[i] = number(p, g.m_atoms[i]);
				}
				return out;
			}
		}
		if (m_area == null) {
			m_area = computeAreas(g, 1.0);
		}
		return m_area;
	}

	private static double number(SampleProperty p, PartRef ref) {
		if (p instanceof DoubleProperty) {
			Double d = ((DoubleProperty) p).getAsDouble(ref);
			return d == null || d.isNaN() ? 0 : d;
		}
		try {
			String s = p.getAsString(ref);
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Shrake-Rupley accessible area of every atom. */
	static double[] computeAreas(MolecularGraph g, double radiusScale) {
		int n = g.atomCount();
		double[] radius = new double[n];
		for (int i = 0; i < n; i++) {
			radius[i] = PeriodicTable.getVDWRadius(g.m_anum[i], g.m_charge[i]) * radiusScale + PROBE;
		}
		double[][] sphere = new double[DOTS][];
		double inc = Math.PI * (3 - Math.sqrt(5));
		for (int k = 0; k < DOTS; k++) {
			double y = 1 - (k + 0.5) * 2.0 / DOTS;
			double r = Math.sqrt(1 - y * y);
			double phi = k * inc;
			sphere[k] = new double[] { Math.cos(phi) * r, y, Math.sin(phi) * r };
		}
		double[] area = new double[n];
		for (int i = 0; i < n; i++) {
			List<Integer> near = new ArrayList<>();
			for (int j = 0; j < n; j++) {
				if (j != i && MolecularGraph.dist(g.m_xyz[i], g.m_xyz[j]) < radius[i] + radius[j]) {
					near.add(j);
				}
			}
			int free = 0;
			for (double[] s : sphere) {
				double[] p = MolecularGraph.add(g.m_xyz[i], MolecularGraph.scale(s, radius[i]));
				boolean buried = false;
				for (int j : near) {
					double[] d = MolecularGraph.sub(p, g.m_xyz[j]);
					if (MolecularGraph.dot(d, d) < radius[j] * radius[j]) {
						buried = true;
						break;
					}
				}
				if (!buried) {
					free++;
				}
			}
			area[i] = 4 * Math.PI * radius[i] * radius[i] * free / DOTS;
		}
		return area;
	}

	/** @return true for N, O and the hydrogens bonded to them (the polar surface) */
	private boolean isPolar(int i) {
		MolecularGraph g = graph();
		int z = g.m_anum[i];
		if (z == 7 || z == 8) {
			return true;
		}
		if (z == 1) {
			for (int b : g.m_neighbors[i]) {
				if (g.m_anum[b] == 7 || g.m_anum[b] == 8) {
					return true;
				}
			}
		}
		return false;
	}

	/** @return the values of an atom column for the atoms of the graph (NaN where missing) */
	private double[] values(String property) {
		MolecularGraph g = graph();
		double[] out = new double[g.atomCount()];
		SampleProperty p = property == null ? null : m_sample.getAtomsTable().getProperty(property);
		if (p == null && ("gchrg".equals(property) || "pchrg".equals(property))) {
			// no charges yet: Gasteiger charges
			return new PartialChargeEngine(m_sample).compute(g);
		}
		for (int i = 0; i < out.length; i++) {
			out[i] = p == null ? Double.NaN : number(p, g.m_atoms[i]);
		}
		return out;
	}

	private static boolean signMatches(double v, int sign) {
		return sign == 0 || (sign > 0 && v > 0) || (sign < 0 && v < 0);
	}

	/** @param flag atoms counted @return the solvent-accessible area, A^2 */
	public Double getAccessibleArea(SelFlag flag) {
		double[] a = areas(null);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += in[i] ? a[i] : 0;
		}
		return sum;
	}

	/**
	 * @param atoms the atom table
	 * @param atom an atom
	 * @return its solvent-accessible area, A^2 (0 for an atom not in the sample)
	 */
	public double getAtomAccessibleSurfaceArea(Atoms atoms, PartRef atom) {
		Integer i = graph().m_index.get(atom);
		return i == null ? 0 : areas(null)[i];
	}

	/** @param flag atoms counted @return the accessible area of N, O and their hydrogens */
	public Double getPolarArea(SelFlag flag) {
		return getPolarArea(flag, null);
	}

	/**
	 * @param flag atoms counted
	 * @param areaProperty the atom column holding the atom areas
	 * @return the accessible area of N, O and their hydrogens
	 */
	public Double getPolarArea(SelFlag flag, String areaProperty) {
		return sumArea(flag, areaProperty, true);
	}

	/** @param flag atoms counted @return the accessible area of the non-polar atoms */
	public Double getNonPolarArea(SelFlag flag) {
		return sumArea(flag, null, false);
	}

	private Double sumArea(SelFlag flag, String areaProperty, boolean polar) {
		double[] a = areas(areaProperty);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			if (in[i] && isPolar(i) == polar) {
				sum += a[i];
			}
		}
		return sum;
	}

	/**
	 * @param flag atoms counted
	 * @param areaProperty the atom column holding the atom areas
	 * @return the accessible area of hydrogens that can be donated (on N and O)
	 */
	public Double getHydrogenDonorPartialArea(SelFlag flag, String areaProperty) {
		MolecularGraph g = graph();
		double[] a = areas(areaProperty);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			if (in[i] && g.m_anum[i] == 1 && isPolar(i)) {
				sum += a[i];
			}
		}
		return sum;
	}

	/**
	 * @param flag atoms counted
	 * @param areaProperty the atom column holding the atom areas
	 * @return the accessible area of acceptor atoms (N and O without positive charge)
	 */
	public Double getHydrogenAcceptorPartialArea(SelFlag flag, String areaProperty) {
		MolecularGraph g = graph();
		double[] a = areas(areaProperty);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			int z = g.m_anum[i];
			if (in[i] && (z == 7 || z == 8) && g.m_charge[i] <= 0) {
				sum += a[i];
			}
		}
		return sum;
	}

	/**
	 * @param flag atoms counted
	 * @param property an atom column (charges)
	 * @return the sum over polar atoms of value times accessible area
	 */
	public Double getPropertyWeightedPolarArea(SelFlag flag, String property) {
		return weighted(flag, property, 0, Boolean.TRUE, false);
	}

	/**
	 * @param flag atoms counted
	 * @param property an atom column (charges)
	 * @return the sum over non-polar atoms of value times accessible area
	 */
	public Double getPropertyWeightedNonPolarArea(SelFlag flag, String property) {
		return weighted(flag, property, 0, Boolean.FALSE, false);
	}

	/**
	 * @param flag atoms counted
	 * @param sign +1 atoms with positive values, -1 negative, 0 all
	 * @param property an atom column (charges)
	 * @return the sum of value times accessible area
	 */
	public Double getPropertyWeightedTotalArea(SelFlag flag, int sign, String property) {
		return weighted(flag, property, sign, null, false);
	}

	/**
	 * @param flag atoms counted
	 * @param sign +1 atoms with positive values, -1 negative, 0 all
	 * @param property an atom column (charges)
	 * @return the sum of the absolute value times accessible area
	 */
	public Double getAbsPropertyWeightedTotalArea(SelFlag flag, int sign, String property) {
		return weighted(flag, property, sign, null, true);
	}

	/**
	 * @param flag atoms counted
	 * @param sign +1 atoms with positive values, -1 negative, 0 all
	 * @param property an atom column (charges)
	 * @return the accessible area of the atoms whose value has that sign
	 */
	public Double getPartialArea(SelFlag flag, int sign, String property) {
		double[] v = values(property);
		double[] a = areas(null);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			if (in[i] && !Double.isNaN(v[i]) && signMatches(v[i], sign)) {
				sum += a[i];
			}
		}
		return sum;
	}

	/**
	 * @param flag atoms counted
	 * @param sign +1 values above threshold, -1 values below -threshold, 0 absolute values above it
	 * @param threshold the threshold
	 * @param property an atom column (charges)
	 * @return the accessible area of the atoms with a high value
	 */
	public Double getHighPropertyPartialArea(SelFlag flag, int sign, double threshold, String property) {
		double[] v = values(property);
		double[] a = areas(null);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			if (!in[i] || Double.isNaN(v[i])) {
				continue;
			}
			boolean high = sign > 0 ? v[i] > threshold : sign < 0 ? v[i] < -threshold : Math.abs(v[i]) > threshold;
			if (high) {
				sum += a[i];
			}
		}
		return sum;
	}

	private Double weighted(SelFlag flag, String property, int sign, Boolean polar, boolean abs) {
		double[] v = values(property);
		double[] a = areas(null);
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			if (!in[i] || Double.isNaN(v[i]) || !signMatches(v[i], sign) || (polar != null && isPolar(i) != polar)) {
				continue;
			}
			sum += (abs ? Math.abs(v[i]) : v[i]) * a[i];
		}
		return sum;
	}

	/**
	 * @param flag atoms counted
	 * @param sign +1 hydrophobic atoms (positive log P contribution), -1 hydrophilic, 0 all
	 * @return the sum of Ghose-Crippen log P contribution times accessible area
	 */
	public Double getHydrophobicityWeightedTotalArea(SelFlag flag, int sign) {
		GhoseCrippenEngine gc = new GhoseCrippenEngine(m_sample);
		gc.setUpStructure(m_sample);
		double[] lp = gc.getAtomLogP();
		double[] a = computeAreasFor(gc.getGraph());
		boolean[] in = flagged(flag);
		double sum = 0;
		for (int i = 0; i < a.length && i < lp.length && i < in.length; i++) {
			if (in[i] && signMatches(lp[i], sign)) {
				sum += lp[i] * a[i];
			}
		}
		return sum;
	}

	private double[] computeAreasFor(MolecularGraph g) {
		return g.atomCount() == graph().atomCount() ? areas(null) : computeAreas(g, 1.0);
	}

	/**
	 * @param flag atoms counted
	 * @param type 1 electrophilic, 2 nucleophilic, 3 radical frontier density
	 * @return the sum of frontier density times accessible area (null without densities)
	 */
	public Double plEvalFrontierDensityWeightedTotalArea(SelFlag flag, int type) {
		String property = frontierProperty(type);
		if (m_sample.getAtomsTable().getProperty(property) == null) {
			return null;
		}
		return weighted(flag, property, 0, null, false);
	}

	/**
	 * @param flag atoms counted
	 * @param type 1 electrophilic, 2 nucleophilic, 3 radical frontier density
	 * @param threshold the density above which an atom counts
	 * @return the accessible area of atoms with a high frontier density (null without densities)
	 */
	public Double plEvalHighFrontierDensityPartialArea(SelFlag flag, int type, double threshold) {
		String property = frontierProperty(type);
		if (m_sample.getAtomsTable().getProperty(property) == null) {
			return null;
		}
		return getHighPropertyPartialArea(flag, 1, threshold, property);
	}

	private static String frontierProperty(int type) {
		return type == 1 ? "E-FrontierDensity" : type == 2 ? "N-FrontierDensity" : "R-FrontierDensity";
	}

	/**
	 * @param flag atoms counted
	 * @param property the charge column
	 * @return the dipole of the point charges about their centre, debye
	 */
	public Double getChargeDipoleInDebye(SelFlag flag, String property) {
		MolecularGraph g = graph();
		double[] q = values(property);
		boolean[] in = flagged(flag);
		double[] centre = new double[3];
		int n = 0;
		double total = 0;
		for (int i = 0; i < q.length; i++) {
			if (in[i] && !Double.isNaN(q[i])) {
				centre = MolecularGraph.add(centre, g.m_xyz[i]);
				total += q[i];
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		centre = MolecularGraph.scale(centre, 1.0 / n);
		double[] mu = new double[3];
		for (int i = 0; i < q.length; i++) {
			if (in[i] && !Double.isNaN(q[i])) {
				// charged samples: about the centre, with the net charge spread evenly
				mu = MolecularGraph.add(mu, MolecularGraph.scale(MolecularGraph.sub(g.m_xyz[i], centre), q[i] - total / n));
			}
		}
		return MolecularGraph.norm(mu) * DEBYE_PER_E_ANGSTROM;
	}

	// ---------------------------------------------------------------------------------------
	// topology: Kier-Hall connectivity and Kier shape

	/** The hydrogen-suppressed graph; for polymers the two link atoms are bonded to each other. */
	private static final class HeavyGraph {
		int[][] nb;
		double[] delta;
		double[] deltaV;
		double[] radius;
	}

	private HeavyGraph heavyGraph(boolean polymer) {
		MolecularGraph g = graph();
		int n = g.atomCount();
		int[] map = new int[n];
		int count = 0;
		for (int i = 0; i < n; i++) {
			map[i] = g.m_anum[i] > 1 ? count++ : -1;
		}
		List<List<Integer>> adj = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			adj.add(new ArrayList<>());
		}
		HeavyGraph h = new HeavyGraph();
		h.delta = new double[count];
		h.deltaV = new double[count];
		h.radius = new double[count];
		for (int i = 0; i < n; i++) {
			if (map[i] < 0) {
				continue;
			}
			for (int b : g.m_neighbors[i]) {
				if (map[b] >= 0) {
					adj.get(map[i]).add(map[b]);
				}
			}
		}
		int[] links = polymer ? PolymerCalculator.linkAtoms(g, m_sample.getAtomsTable()) : null;
		if (links != null && map[links[0]] >= 0 && map[links[1]] >= 0 && links[0] != links[1]) {
			adj.get(map[links[0]]).add(map[links[1]]);
			adj.get(map[links[1]]).add(map[links[0]]);
		}
		h.nb = new int[count][];
		for (int i = 0; i < n; i++) {
			if (map[i] < 0) {
				continue;
			}
			int m = map[i];
			h.nb[m] = adj.get(m).stream().mapToInt(Integer::intValue).toArray();
			int hcount = g.hydrogenCount(i);
			if (links != null && (i == links[0] || i == links[1]) && hcount > 0) {
				hcount--;
			}
			int z = g.m_anum[i];
			int zv = valenceElectrons(z) - g.m_charge[i];
			h.delta[m] = h.nb[m].length;
			h.deltaV[m] = z <= 10 ? zv - hcount : (double) (zv - hcount) / (z - zv - 1);
			if (h.deltaV[m] <= 0) {
				h.deltaV[m] = h.delta[m];
			}
			h.radius[m] = PeriodicTable.getCovalentRadius(z);
		}
		return h;
	}

	private static int valenceElectrons(int z) {
		if (z <= 2) {
			return z;
		}
		int[] nobles = { 2, 10, 18, 36, 54, 86 };
		for (int i = 1; i < nobles.length; i++) {
			if (z <= nobles[i]) {
				int e = z - nobles[i - 1];
				return i >= 3 && e > 10 ? e - 10 : e;
			}
		}
		return 0;
	}

	/** @return all simple paths of a length (as atom arrays), each counted once */
	private static List<int[]> paths(HeavyGraph h, int length) {
		List<int[]> out = new ArrayList<>();
		int n = h.nb.length;
		if (length == 0) {
			for (int i = 0; i < n; i++) {
				out.add(new int[] { i });
			}
			return out;
		}
		int[] path = new int[length + 1];
		for (int s = 0; s < n; s++) {
			path[0] = s;
			extend(h, path, 1, length, out);
		}
		return out;
	}

	private static void extend(HeavyGraph h, int[] path, int pos, int length, List<int[]> out) {
		int last = path[pos - 1];
		for (int b : h.nb[last]) {
			boolean used = false;
			for (int k = 0; k < pos; k++) {
				used |= path[k] == b;
			}
			if (used) {
				continue;
			}
			path[pos] = b;
			if (pos == length) {
				if (path[0] < path[length]) {
					out.add(path.clone());
				}
			} else {
				extend(h, path, pos + 1, length, out);
			}
		}
	}

	private static double chi(HeavyGraph h, int order, boolean valence) {
		double sum = 0;
		for (int[] p : paths(h, order)) {
			double prod = 1;
			for (int a : p) {
				double d = valence ? h.deltaV[a] : h.delta[a];
				prod *= d > 0 ? d : 1;
			}
			sum += 1.0 / Math.sqrt(prod);
		}
		return sum;
	}

	/** @param order path length 0-9 @return the simple connectivity index chi */
	public Double molChi(int order) {
		return chi(heavyGraph(false), order, false);
	}

	/** @param order path length 0-9 @return the valence connectivity index chi-v */
	public Double molChiV(int order) {
		return chi(heavyGraph(false), order, true);
	}

	/** @param order path length @return chi of the polymer repeat unit (ends joined) */
	public Double molPolyChi(int order) {
		return chi(heavyGraph(true), order, false);
	}

	/** @param order path length @return chi-v of the polymer repeat unit (ends joined) */
	public Double molPolyChiV(int order) {
		return chi(heavyGraph(true), order, true);
	}

	private static double kappa(HeavyGraph h, int order, double alpha) {
		double a = h.nb.length + alpha;
		double p = paths(h, order).size() + alpha;
		if (p <= 0) {
			return 0;
		}
		switch (order) {
		case 1:
			return a * (a - 1) * (a - 1) / (p * p);
		case 2:
			return (a - 1) * (a - 2) * (a - 2) / (p * p);
		case 3:
			return h.nb.length % 2 == 1 ? (a - 1) * (a - 3) * (a - 3) / (p * p) : (a - 3) * (a - 2) * (a - 2) / (p * p);
		default:
			return 0;
		}
	}

	private static double alpha(HeavyGraph h) {
		double alpha = 0;
		for (double r : h.radius) {
			alpha += r / R_CSP3 - 1;
		}
		return alpha;
	}

	/** @param order 1-3 @return Kier's shape index kappa */
	public Double KierKappa(int order) {
		return kappa(heavyGraph(false), order, 0);
	}

	/** @param order 1-3 @return Kier's shape index corrected for atom size (kappa-alpha) */
	public Double KierKappaAlpha(int order) {
		HeavyGraph h = heavyGraph(false);
		return kappa(h, order, alpha(h));
	}

	/** @param order 1-3 @return kappa-alpha of the polymer repeat unit (ends joined) */
	public Double KierPolyKappa(int order) {
		HeavyGraph h = heavyGraph(true);
		return kappa(h, order, alpha(h));
	}

	/** @return Kier's flexibility index kappa-alpha1 kappa-alpha2 / heavy atoms */
	public double KierFlexibilityIndex() {
		HeavyGraph h = heavyGraph(false);
		if (h.nb.length == 0) {
			return 0;
		}
		double alpha = alpha(h);
		return kappa(h, 1, alpha) * kappa(h, 2, alpha) / h.nb.length;
	}

	// ---------------------------------------------------------------------------------------
	// log P, MR, rule of five

	/**
	 * @param allParameterized set to false when some atom has no Ghose-Crippen type
	 * @return the Ghose-Crippen log P
	 */
	public Double getLogPGC(boolean[] allParameterized) {
		GhoseCrippenEngine gc = new GhoseCrippenEngine(m_sample);
		gc.setUpStructure(m_sample);
		if (!gc.allParameterized() && allParameterized != null && allParameterized.length > 0) {
			allParameterized[0] = false;
		}
		double v = gc.getLogP();
		return Double.isNaN(v) ? null : v;
	}

	/**
	 * @param allParameterized set to false when some atom has no Ghose-Crippen type
	 * @return the Ghose-Crippen molar refractivity
	 */
	public Double getMRGC(boolean[] allParameterized) {
		GhoseCrippenEngine gc = new GhoseCrippenEngine(m_sample);
		gc.setUpStructure(m_sample);
		if (!gc.allParameterized() && allParameterized != null && allParameterized.length > 0) {
			allParameterized[0] = false;
		}
		double v = gc.getMR();
		return Double.isNaN(v) ? null : v;
	}

	/**
	 * Lipinski's rule of five: molecular weight over 500, log P over 5, more than 5 hydrogen-bond
	 * donors, more than 10 acceptors.
	 * @param mode how donors and acceptors are counted (passed to the sample's counts)
	 * @param allParameterized set to false when the log P is not fully parameterized
	 * @return the number of rules broken
	 */
	public Integer countRuleOf5Violations(String mode, boolean[] allParameterized) {
		int violations = 0;
		if (m_sample.getMolecularWeight() > 500) {
			violations++;
		}
		Double logP = getLogPGC(allParameterized);
		if (logP != null && logP > 5) {
			violations++;
		}
		Integer donors = m_sample.countHBondDonors(mode);
		if (donors != null && donors > 5) {
			violations++;
		}
		Integer acceptors = m_sample.countHBondAcceptors(mode);
		if (acceptors != null && acceptors > 10) {
			violations++;
		}
		return violations;
	}

	// ---------------------------------------------------------------------------------------
	// UV-visible

	/** @return the electronic transitions {energy cm-1, intensity, width} */
	private List<double[]> transitions() {
		List<double[]> out = new ArrayList<>();
		SamplePart es = m_sample.getSamplePart(DataDictionary.ELECTRONICSTATEID);
		if (es == null) {
			return out;
		}
		SampleProperty energy = es.getProperty("Energy");
		SampleProperty dipole = es.getProperty("transitionDipole");
		SampleProperty width = es.getProperty("lineWidth");
		if (energy == null) {
			return out;
		}
		for (int r = 0; r < es.size(); r++) {
			PartRef ref = es.getPartRef(r);
			double e = number(energy, ref);
			if (e <= 0) {
				continue;
			}
			double mu = dipole == null ? 1.0 : number(dipole, ref);
			double w = width == null ? 0 : number(width, ref);
			out.add(new double[] { e, mu * mu * e * 108.8583, w > 0 ? w : BAND_WIDTH });
		}
		return out;
	}

	/**
	 * @param low lowest transition energy, cm-1
	 * @param high highest transition energy, cm-1
	 * @return the wavelength (nm) of the strongest transition in the range, or a message when
	 *         there is none
	 */
	public Object getLambdaMax(double low, double high) {
		List<double[]> t = transitions();
		if (t.isEmpty()) {
			return "No transitions";
		}
		double[] best = null;
		for (double[] x : t) {
			if (x[0] >= low && x[0] <= high && (best == null || x[1] > best[1])) {
				best = x;
			}
		}
		return best == null ? "None in range" : (Object) (1.0e7 / best[0]);
	}

	/**
	 * @param low lowest energy, cm-1
	 * @param high highest energy, cm-1
	 * @return the wavelength (nm) where the spectrum (Gaussian bands) peaks in the range, or a
	 *         message when there are no transitions
	 */
	public Object findLambdaMax(double low, double high) {
		List<double[]> t = transitions();
		if (t.isEmpty()) {
			return "No transitions";
		}
		double bestE = Double.NaN;
		double bestI = 0;
		double step = Math.max(1.0, (high - low) / 5000.0);
		for (double e = low; e <= high; e += step) {
			double intensity = 0;
			for (double[] x : t) {
				double s = x[2] / 2.3548;
				double d = (e - x[0]) / s;
				intensity += x[1] * Math.exp(-0.5 * d * d);
			}
			if (intensity > bestI) {
				bestI = intensity;
				bestE = e;
			}
		}
		if (Double.isNaN(bestE)) {
			return "None in range";
		}
		logger.debug("spectrum peak at " + bestE + " cm-1");
		return 1.0e7 / bestE;
	}
}
