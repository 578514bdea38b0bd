package com.welvitix.chemicalsample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The catalogue of space and plane groups used by the crystal builder (read from the
 * spacegroups.txt resource), with the full symmetry operations of a group in a chosen setting,
 * and the builder's settings ({@link BuildSettings}).
 */
public final class SpaceGroupUtils {

	private static final Logger logger = LogManager.getLogger(SpaceGroupUtils.class);

	private static SpaceGroupUtils s_instance;

	private final Map<Integer, SpaceGroupFamily> m_byId = new LinkedHashMap<>();
	private final Map<String, SpaceGroupFamily> m_byName = new HashMap<>();

	/** Settings of one crystal build: group, cell, lattice range, asymmetric unit, transforms. */
	public static class BuildSettings {
		/** Space group symbol. */
		public String m_SpaceGroup = "P1";
		/** Setting (descriptor), "" for the standard one. */
		public String m_Descriptor = "";
		/** Hermann-Mauguin symbol chosen in the builder. */
		public String m_HermannMauguinSymbol = "P1";
		/** Cell length a. */
		public double m_dCellA = 10.0;
		/** Cell length b. */
		public double m_dCellB = 10.0;
		/** Cell length c. */
		public double m_dCellC = 10.0;
		/** Cell angle alpha. */
		public double m_dCellAlpha = 90.0;
		/** Cell angle beta. */
		public double m_dCellBeta = 90.0;
		/** Cell angle gamma. */
		public double m_dCellGamma = 90.0;
		/** Lattice range start along a. */
		public double m_dFromAxisA = 0.0;
		/** Lattice range start along b. */
		public double m_dFromAxisB = 0.0;
		/** Lattice range start along c. */
		public double m_dFromAxisC = 0.0;
		/** Lattice range end along a. */
		public double m_dToAxisA = 1.0;
		/** Lattice range end along b. */
		public double m_dToAxisB = 1.0;
		/** Lattice range end along c. */
		public double m_dToAxisC = 1.0;
		/** Factor applied to the fractional coordinates shown. */
		public double m_dMultiplier = 1.0;
		/** Format pattern of shown fractional coordinates. */
		public String m_strFloatingPointPrecision = "00000000";

		private boolean m_anglesInDegrees = true;
		private final double[][] m_tc = identity();
		private final double[][] m_tf = identity();
		private ArrayList<CFracCoordAtom> m_fracAtoms = new ArrayList<>();

		private static double[][] identity() {
			double[][] m = new double[4][4];
			for (int i = 0; i < 4; i++) {
				m[i][i] = 1.0;
			}
			return m;
		}

		/**
		 * @param tc fractional-to-cartesian transform (4x4)
		 * @param tf cartesian-to-fractional transform (4x4)
		 */
		public void setTransforms(double[][] tc, double[][] tf) {
			for (int i = 0; i < 4; i++) {
				System.arraycopy(tc[i], 0, m_tc[i], 0, 4);
				System.arraycopy(tf[i], 0, m_tf[i], 0, 4);
			}
		}

		/**
		 * @param tc receives the fractional-to-cartesian transform
		 * @param tf receives the cartesian-to-fractional transform
		 */
		public void getTransforms(double[][] tc, double[][] tf) {
			for (int i = 0; i < 4; i++) {
				System.arraycopy(m_tc[i], 0, tc[i], 0, 4);
				System.arraycopy(m_tf[i], 0, tf[i], 0, 4);
			}
		}

		/** @param degrees true when the cell angles are in degrees, false for radians */
		public void setAngleUnitsInDegrees(boolean degrees) {
			m_anglesInDegrees = degrees;
		}

		/** @return true when the cell angles are in degrees */
		public boolean isAngleUnitsInDegrees() {
			return m_anglesInDegrees;
		}

		/** @param n the number of asymmetric-unit atoms to expect (the list is emptied) */
		public void resetFracCoordArray(int n) {
			m_fracAtoms = new ArrayList<>(Math.max(n, 0));
		}

		/**
		 * @param atom an asymmetric-unit atom
		 * @param index its position in the list (the atom table row)
		 */
		public void addAtom(CFracCoordAtom atom, int index) {
			while (m_fracAtoms.size() <= index) {
				m_fracAtoms.add(null);
			}
			m_fracAtoms.set(index, atom);
		}

		/** @return the asymmetric-unit atoms (entries may be null) */
		public ArrayList<CFracCoordAtom> getFractionalCoordinateAtomArray() {
			return m_fracAtoms;
		}

		/** @return the cell angles in degrees */
		double[] getAnglesInDegrees() {
			double f = m_anglesInDegrees ? 1.0 : 180.0 / Math.PI;
			return new double[] { m_dCellAlpha * f, m_dCellBeta * f, m_dCellGamma * f };
		}
	}

	private SpaceGroupUtils() {
		load();
	}

	/** @return the one catalogue */
	public static synchronized SpaceGroupUtils getInstance() {
		if (s_instance == null) {
			s_instance = new SpaceGroupUtils();
		}
		return s_instance;
	}

	private void load() {
		try (InputStream in = SpaceGroupUtils.class.getResourceAsStream("spacegroups.txt")) {
			if (in == null) {
				logger.error("spacegroups.txt resource is missing");
				return;
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				int id = Integer.parseInt(f[0].trim());
				// the settings as the crystal dialog names them ("UNIQUE AXIS c"); Crystals stores them with underscores
				List<String> desc = f[3].isEmpty() ? new ArrayList<>() : Arrays.asList(f[3].replace('_', ' ').split(","));
				List<double[][]> ops = parseOperations(f.length > 4 ? f[4].trim() : "");
				SpaceGroupFamily fam = new SpaceGroupFamily(id, f[1].trim(), f[2], desc, ops);
				m_byId.put(id, fam);
				m_byName.put(fam.getName(), fam);
			}
		} catch (IOException | RuntimeException e) {
			logger.error("Cannot read the space groups", e);
		}
	}

	/**
	 * Parses operations written as "x,y,z;-x+1/2,y,-z" or a cubic point group "@T", "@Th", "@O",
	 * "@Td", "@Oh".
	 * @param text the operations
	 * @return 3x4 matrices
	 */
	static List<double[][]> parseOperations(String text) {
		List<double[][]> ops = new ArrayList<>();
		if (text.isEmpty()) {
			return ops;
		}
		if (text.startsWith("@")) {
			return cubicPointGroup(text.substring(1));
		}
		for (String op : text.split(";")) {
			String[] parts = op.split(",");
			double[][] m = new double[3][4];
			for (int i = 0; i < 3; i++) {
				parseComponent(parts[i].trim(), m[i]);
			}
			ops.add(m);
		}
		return ops;
	}

	private static void parseComponent(String s, double[] row) {
		int i = 0;
		while (i < s.length()) {
			double sign = 1;
			char c = s.charAt(i);
			if (c == '+' || c == '-') {
				sign = c == '-' ? -1 : 1;
				i++;
			}
			c = s.charAt(i);
			if (c == 'x' || c == 'y' || c == 'z') {
				row[c - 'x'] += sign;
				i++;
			} else {
				int j = i;
				while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '/' || s.charAt(j) == '.')) {
					j++;
				}
				String num = s.substring(i, j);
				int slash = num.indexOf('/');
				double v = slash > 0 ? Double.parseDouble(num.substring(0, slash)) / Double.parseDouble(num.substring(slash + 1))
						: Double.parseDouble(num);
				row[3] += sign * v;
				i = j;
			}
		}
	}

	private static List<double[][]> cubicPointGroup(String name) {
		int[][] perms = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 1, 0, 2 }, { 0, 2, 1 }, { 2, 1, 0 } };
		List<double[][]> ops = new ArrayList<>();
		for (int p = 0; p < perms.length; p++) {
			boolean evenPerm = p < 3;
			for (int s = 0; s < 8; s++) {
				int minus = Integer.bitCount(s);
				boolean evenSigns = minus % 2 == 0;
				boolean keep;
				switch (name) {
				case "T":
					keep = evenPerm && evenSigns;
					break;
				case "Th":
					keep = evenPerm;
					break;
				case "O":
					keep = evenPerm == evenSigns;
					break;
				case "Td":
					keep = evenSigns;
					break;
				default:
					keep = true;
				}
				if (keep) {
					double[][] m = new double[3][4];
					for (int i = 0; i < 3; i++) {
						m[i][perms[p][i]] = ((s >> i) & 1) == 1 ? -1 : 1;
					}
					ops.add(m);
				}
			}
		}
		return ops;
	}

	/** @return the groups by number (values are SpaceGroupFamily) */
	public HashMap<Integer, SpaceGroupFamily> cpu_GetSpaceGroupNameList() {
		return new HashMap<>(m_byId);
	}

	/**
	 * @param id a group number
	 * @return its crystal system, "" when unknown
	 */
	public String cpu_GetCrystalSystem(int id) {
		SpaceGroupFamily f = m_byId.get(id);
		return f != null ? f.getCrystalSystem() : "";
	}

	/**
	 * @param spaceGroup a group symbol
	 * @param descriptor a setting
	 * @return the builder name of the group, or null when the symbol or setting is unknown
	 */
	public String cpu_GetSpecificName(String spaceGroup, String descriptor) {
		SpaceGroupFamily f = findFamily(spaceGroup);
		if (f == null) {
			return null;
		}
		String d = descriptor == null ? "" : descriptor.trim().replace('_', ' ');
		if (!d.isEmpty() && !f.getDescriptors().isEmpty() && !f.getDescriptors().contains(d)) {
			return null;
		}
		return f.getSpecificName();
	}

	/**
	 * @param specificName a builder name
	 * @return its group, or null
	 */
	public SpaceGroupFamily getSpaceGroup(String specificName) {
		return findFamily(specificName);
	}

	/**
	 * @param symbol a Hermann-Mauguin symbol, with or without spaces and underscores
	 * @return the group or null
	 */
	public SpaceGroupFamily findFamily(String symbol) {
		if (symbol == null) {
			return null;
		}
		SpaceGroupFamily f = m_byName.get(symbol.trim());
		if (f != null) {
			return f;
		}
		String key = normalize(symbol);
		for (SpaceGroupFamily g : m_byId.values()) {
			if (normalize(g.getName()).equals(key)) {
				return g;
			}
		}
		return null;
	}

	private static String normalize(String s) {
		return s.replace(" ", "").replace("_", "").trim();
	}

	/**
	 * The full operations of a group in a setting, lattice centering included.
	 * @param family the group
	 * @param descriptor the setting ("" or null for the standard one)
	 * @return 3x4 matrices acting on fractional coordinates
	 */
	public List<double[][]> getOperations(SpaceGroupFamily family, String descriptor) {
		List<double[][]> base = new ArrayList<>(family.getOperations());
		if (base.isEmpty()) {
			logger.warn("No symmetry operations stored for " + family.getName() + "; only its lattice centering is applied");
			base.add(new double[][] { { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 } });
		}
		List<double[][]> ops = new ArrayList<>();
		for (double[] t : centering(family.getName().charAt(0))) {
			for (double[][] op : base) {
				double[][] m = new double[3][];
				for (int i = 0; i < 3; i++) {
					m[i] = op[i].clone();
					m[i][3] += t[i];
				}
				ops.add(m);
			}
		}
		String d = descriptor == null ? "" : descriptor.trim().replace(' ', '_');
		if (d.equals("UNIQUE_AXIS_c")) {
			// c-setting coordinates v_c relate to b-setting ones by v_b = Q v_c, Q cycling (y, z, x).
			double[][] q = { { 0, 1, 0 }, { 0, 0, 1 }, { 1, 0, 0 } };
			ops = transformBasis(ops, transpose(q), q);
		} else if (d.equals("RHOMBOHEDRAL_AXES")) {
			// x_r = N x_h for the obverse setting.
			double[][] n = { { 1, 0, 1 }, { -1, 1, 1 }, { 0, -1, 1 } };
			ops = transformBasis(ops, n, invert(n));
		}
		return unique(ops);
	}

	/** @return op' = A op B (rotation) and t' = A t, for each op */
	private static List<double[][]> transformBasis(List<double[][]> ops, double[][] a, double[][] b) {
		List<double[][]> out = new ArrayList<>();
		for (double[][] op : ops) {
			double[][] r = new double[3][3];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					r[i][j] = op[i][j];
				}
			}
			double[][] rr = mul(mul(a, r), b);
			double[][] m = new double[3][4];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					m[i][j] = Math.round(rr[i][j] * 1e6) / 1e6;
				}
				m[i][3] = a[i][0] * op[0][3] + a[i][1] * op[1][3] + a[i][2] * op[2][3];
			}
			out.add(m);
		}
		return out;
	}

	private static double[][] mul(double[][] x, double[][] y) {
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					r[i][j] += x[i][k] * y[k][j];
				}
			}
		}
		return r;
	}

	private static double[][] transpose(double[][] m) {
		double[][] t = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				t[i][j] = m[j][i];
			}
		}
		return t;
	}

	private static double[][] invert(double[][] m) {
		double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
				r[i][j] = (m[i1][j1] * m[i2][j2] - m[i1][j2] * m[i2][j1]) / det;
			}
		}
		return r;
	}

	private static List<double[][]> unique(List<double[][]> ops) {
		List<double[][]> out = new ArrayList<>();
		for (double[][] op : ops) {
			for (int i = 0; i < 3; i++) {
				op[i][3] -= Math.floor(op[i][3] + 1e-9);
			}
			boolean dup = false;
			for (double[][] o : out) {
				boolean same = true;
				for (int i = 0; i < 3 && same; i++) {
					for (int j = 0; j < 4 && same; j++) {
						same = Math.abs(o[i][j] - op[i][j]) < 1e-6;
					}
				}
				if (same) {
					dup = true;
					break;
				}
			}
			if (!dup) {
				out.add(op);
			}
		}
		return out;
	}

	/**
	 * @param lattice the first letter of a symbol
	 * @return the centering translations (always including zero)
	 */
	static List<double[]> centering(char lattice) {
		List<double[]> t = new ArrayList<>();
		t.add(new double[3]);
		switch (Character.toUpperCase(lattice)) {
		case 'A':
			t.add(new double[] { 0, 0.5, 0.5 });
			break;
		case 'B':
			t.add(new double[] { 0.5, 0, 0.5 });
			break;
		case 'C':
			t.add(new double[] { 0.5, 0.5, 0 });
			break;
		case 'I':
			t.add(new double[] { 0.5, 0.5, 0.5 });
			break;
		case 'F':
			t.add(new double[] { 0, 0.5, 0.5 });
			t.add(new double[] { 0.5, 0, 0.5 });
			t.add(new double[] { 0.5, 0.5, 0 });
			break;
		case 'R':
			t.add(new double[] { 2.0 / 3, 1.0 / 3, 1.0 / 3 });
			t.add(new double[] { 1.0 / 3, 2.0 / 3, 2.0 / 3 });
			break;
		default:
			break;
		}
		return t;
	}
}
