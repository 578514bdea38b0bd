package com.welvitix.chemicalsample;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** Sample-wide helpers: content digests, symmetry expansion, clearing results. */
public final class ChemicalSampleUtil {

	private ChemicalSampleUtil() {
	}

	/**
	 * A digest of the chemistry of a sample (elements, charges, coordinates, bonds), to detect
	 * changes.
	 * @param cs the sample
	 * @return hexadecimal SHA-256 of the contents
	 */
	public static String getDigest(ChemicalSample cs) {
		List<PartRef> atoms = new ArrayList<>();
		for (int r = 0; r < cs.getAtomsTable().size(); r++) {
			atoms.add(cs.getAtomsTable().getPartRef(r));
		}
		return getDigest(cs, atoms);
	}

	/**
	 * A digest of some atoms of a sample and the bonds between them.
	 * @param cs the sample
	 * @param atoms the atoms (their order counts)
	 * @return hexadecimal SHA-256
	 */
	public static String getDigest(ChemicalSample cs, List<PartRef> atoms) {
		StringBuilder sb = new StringBuilder();
		Atoms a = cs.getAtomsTable();
		for (PartRef x : atoms) {
			sb.append(a.getAtomicNumber(x)).append(':').append(a.getFormalCharge(x)).append(':');
			double[] p = a.getAtomXYZ(x);
			if (p != null) {
				sb.append(String.format(java.util.Locale.ENGLISH, "%.4f,%.4f,%.4f", p[0], p[1], p[2]));
			}
			sb.append(';');
		}
		Bonds b = cs.getBondsTable();
		for (int r = 0; r < b.size(); r++) {
			PartRef[] e = b.getBondEnds(b.getPartRef(r));
			if (e.length == 2 && atoms.contains(e[0]) && atoms.contains(e[1])) {
				sb.append(atoms.indexOf(e[0])).append('-').append(atoms.indexOf(e[1])).append(':')
						.append(b.getBondType(b.getPartRef(r))).append(';');
			}
		}
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte x : h) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(sb.toString().hashCode());
		}
	}

	/**
	 * Fills the unit cell from the asymmetric unit using the crystal's symmetry operations
	 * (the "symops" column of the crystal table: "x,y,z;-x,-y,z;..." in fractional
	 * coordinates), with the sample's periodic box or else the crystal's cell.
	 * @param cs the sample
	 * @param crystal the crystal row (null, or a row of another table: the first crystal)
	 * @return an error message, or null on success
	 */
	public static String generateSymmetricAtoms(ChemicalSample cs, PartRef crystal) {
		SamplePart cr = cs.getSamplePart(DataDictionary.CRYSTALID);
		if (cr == null || cr.size() == 0) {
			return "The sample has no crystal information.";
		}
		// the QE action passes its view's molecule-view row: only a crystal row picks the crystal
		PartRef row = crystal != null && crystal.isTable(DataDictionary.CRYSTALID) && cr.IDtoIndex(crystal) >= 0 ? crystal
				: cr.getPartRef(0);
		SampleProperty ops = cr.getProperty("symops");
		String text = ops == null ? null : ops.getAsString(row);
		if (text == null || text.trim().isEmpty()) {
			return "The crystal has no symmetry operations.";
		}
		// the periodic box, else the cell of the crystal (a crystal shape made without a box)
		MDBox box = cs.getMDBox();
		if (box == null && cr instanceof Crystals) {
			box = ((Crystals) cr).getCell(row);
		}
		if (box == null) {
			return "The sample has no cell.";
		}
		Atoms a = cs.getAtomsTable();
		PartRef[] asym = a.getAllPartRefs();
		Bonds b = cs.getBondsTable();
		PartRef[] bonds = b.getAllPartRefs();
		List<double[]> units = new ArrayList<>();
		int[] elements = new int[asym.length];
		for (int r = 0; r < asym.length; r++) {
			units.add(box.toLattice(a.getAtomXYZ(asym[r])));
			elements[r] = a.getAtomicNumber(asym[r]);
		}
		for (String op : text.split(";")) {
			String[] comp = op.trim().split(",");
			if (comp.length != 3) {
				continue;
			}
			// the image of the unit moves into the cell as a whole (by its centre), as Crystal
			// Shape's molecule build places it, so that its molecules stay whole
			List<double[]> unit = new ArrayList<>();
			for (PartRef x : asym) {
				double[] f = a.getAtomXYZ(x);
				box.toLattice(f);
				unit.add(new double[] { eval(comp[0], f), eval(comp[1], f), eval(comp[2], f) });
			}
			Crystals.placeUnit(unit, Crystals.BUILD_MOLECULE);
			units.addAll(unit);
		}
		// an image atom that equals one already there is that atom; a molecule on a special
		// position is joined from several images and moved into the cell whole
		Crystals.Joined joined = Crystals.join(units, asym.length, box, elements,
				Crystals.pairs(cs, Arrays.asList(asym), bonds), true);
		PartRef[] images = new PartRef[units.size()];
		for (int r = 0; r < units.size(); r++) {
			if (joined.site[r] == r) {
				images[r] = r < asym.length ? asym[r] : a.copyPart(asym[r % asym.length], a);
				a.setAtomXYZ(images[r], box.toCartesian(units.get(r).clone()));
			}
		}
		for (int[] e : joined.bonds) {
			cs.bondAtoms(images[e[0]], images[e[1]], e[2] < 0 ? BondType.Single : b.getBondType(bonds[e[2]]));
		}
		cs.setIsModified(true);
		cs.fireAllTablesDataChanged();
		return null;
	}

	/** Evaluates one symmetry expression such as "-x+1/2" at a fractional point. */
	private static double eval(String expr, double[] f) {
		String e = expr.replace(" ", "").toLowerCase();
		double sum = 0;
		int i = 0;
		while (i < e.length()) {
			int sign = 1;
			if (e.charAt(i) == '+' || e.charAt(i) == '-') {
				sign = e.charAt(i) == '-' ? -1 : 1;
				i++;
			}
			int j = i;
			while (j < e.length() && e.charAt(j) != '+' && e.charAt(j) != '-') {
				j++;
			}
			String term = e.substring(i, j);
			if (term.equals("x")) {
				sum += sign * f[0];
			} else if (term.equals("y")) {
				sum += sign * f[1];
			} else if (term.equals("z")) {
				sum += sign * f[2];
			} else if (term.contains("/")) {
				String[] q = term.split("/");
				sum += sign * Double.parseDouble(q[0]) / Double.parseDouble(q[1]);
			} else if (!term.isEmpty()) {
				sum += sign * Double.parseDouble(term);
			}
			i = j;
		}
		return sum;
	}

	/**
	 * Offset of a dependent quantity in the value vector of a map frame: the values of the
	 * dependents before it (objects times values per object) come first.
	 * @param name the dependent's variable name
	 * @param dependents the map's dependents in order
	 * @return the offset, or -1 when no dependent has that name
	 */
	public static int getOffsetToElement(String name, java.util.Vector<MapDependent> dependents) {
		int offset = 0;
		for (MapDependent d : dependents) {
			if (name != null && name.equals(d.getDependentVariableName())) {
				return offset;
			}
			offset += Math.max(1, d.getDependentCount()) * d.getVecLen();
		}
		return -1;
	}

	/**
	 * Removes calculated results: calculation history, surfaces, spectra, orbitals, maps and
	 * calculated atom charges.
	 * @param cs the sample
	 */
	public static void clearCalculationResults(ChemicalSample cs) {
		for (String t : new String[] { "calculation_history", "vibrational_level", "electronic_state", "mol_orbital",
				"sto_basis_fxn", "gto_basis_fxn", "thermodynamic_info", "energy_hessian", "quantum_bond",
				"superposition" }) {
			if (cs.hasSamplePart(t)) {
				cs.getSamplePart(t).deleteAll();
			}
		}
		SamplePart gf = cs.getSamplePart(DataDictionary.GRAPHICSFILESID);
		if (gf != null) {
			gf.deleteAll();
		}
		cs.removeMaps();
		Atoms a = cs.getAtomsTable();
		for (String p : new String[] { "pchrg", "gchrg" }) {
			a.removeProperty(p);
		}
		cs.setIsModified(true);
		cs.fireAllTablesDataChanged();
	}
}
