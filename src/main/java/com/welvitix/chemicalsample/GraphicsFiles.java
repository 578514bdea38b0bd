package com.welvitix.chemicalsample;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ProgressMonitor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import vtk.vtkPolyData;

/**
 * The surface table: one row per surface or grid file of the sample (file name, display name,
 * surface type, colour table and thresholds), with the surfaces the program computes itself:
 * solvent-accessible, crevice and adjacent (pocket) surfaces as dot surfaces written to a file
 * next to the sample, and per-atom accessible areas.
 * <p>
 * A dot surface file is text: a first line "WELVITIX_DOT_SURFACE n", then n lines "x y z atomID".
 */
public class GraphicsFiles extends SamplePart {

	private static final Logger logger = LogManager.getLogger(GraphicsFiles.class);

	/** Column of the surface file. */
	public static final String FILENAME = "GF_Filename";
	/** Column of the display name. */
	public static final String NAME = "name";
	/** Column of the surface type. */
	public static final String SURFACE_TYPE = "SurfaceType";
	private static final String TABLE_COLORS = "TableColors";
	private static final String TABLE_THRESHOLDS = "TableThresholds";

	/** Dots per square angstrom of a dot surface. */
	private static final double DOT_DENSITY = 2.0;

	/** The kinds of surfaces. */
	public enum SurfaceType {
		/** Electrostatic potential. */
		ELECTROSTATIC(false, 3, 1, "esp", "electrostatic", "potential"),
		/** Molecular orbital. */
		MOLECULAR_ORBITAL(true, 3, 1, "mo", "orbital", "homo", "lumo"),
		/** Transition amplitude. */
		TRANSITION_AMPLITUDE(true, 3, 1, "transition", "ta_"),
		/** Spin density. */
		SPIN_DENSITY(true, 3, 1, "spin"),
		/** Electron density. */
		ELECTRON_DENSITY(false, 3, 1, "density", "ed_"),
		/** Solvent-accessible surface. */
		ACCESSIBLE(false, 3, 1, "accessible"),
		/** Crevice surface. */
		CREVICE(false, 3, 1, "crevice"),
		/** Surface adjacent to the selection (pocket). */
		ADJACENT(false, 3, 1, "adjacent", "pocket"),
		/** Slice through a grid. */
		SLICE(false, 3, 1, "slice");

		private final boolean m_twoColors;
		private final int m_negativeColor;
		private final int m_positiveColor;
		private final String[] m_keys;

		SurfaceType(boolean twoColors, int negative, int positive, String... keys) {
			m_twoColors = twoColors;
			m_negativeColor = negative;
			m_positiveColor = positive;
			m_keys = keys;
		}

		/** @return true when the surface is drawn in two colours by sign */
		public boolean isTwoColorsStyle() {
			return m_twoColors;
		}

		/** @return the palette index of negative values */
		public int getNegativeColorIndex() {
			return m_negativeColor;
		}

		/** @return the palette index of positive values */
		public int getPositiveColorIndex() {
			return m_positiveColor;
		}

		static SurfaceType guess(String text) {
			if (text == null) {
				return null;
			}
			String t = text.toLowerCase(Locale.ROOT);
			for (SurfaceType s : values()) {
				if (s.name().equalsIgnoreCase(text.trim())) {
					return s;
				}
			}
			for (SurfaceType s : values()) {
				for (String k : s.m_keys) {
					if (t.startsWith(k) || t.contains(k)) {
						return s;
					}
				}
			}
			return null;
		}
	}

	private ProgressMonitor m_progressMonitor;
	private final Map<PartRef, vtkPolyData[]> m_polyData = new HashMap<>();
	private final Set<PartRef> m_reload = new HashSet<>();

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public GraphicsFiles(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @param monitor progress of the next surface computation, or null */
	public void setProgressMonitor(ProgressMonitor monitor) {
		m_progressMonitor = monitor;
	}

	private String text(PartRef ref, String column) {
		SampleProperty p = getProperty(column);
		int row = IDtoIndex(ref);
		if (p == null || row < 0 || !p.isValid(row)) {
			return null;
		}
		return p.getAsString(row);
	}

	/**
	 * @param ref a surface
	 * @param pretty true to make a readable name from the file name when the surface has no name
	 * @return the display name
	 */
	public String getName(PartRef ref, boolean pretty) {
		String n = text(ref, NAME);
		if (n != null && !n.trim().isEmpty()) {
			return n.trim();
		}
		String f = text(ref, FILENAME);
		if (f == null || f.isEmpty()) {
			return getPartRefLabel(ref);
		}
		String file = new File(f).getName();
		return pretty ? getPrettyGridName(file) : file;
	}

	/**
	 * @param ref a surface
	 * @param name its display name
	 */
	public void setName(PartRef ref, String name) {
		getOrMakeProperty(NAME).put(ref, name);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		String n = text(ref, NAME);
		return n != null && !n.trim().isEmpty() ? n.trim() : super.getPartRefLabel(ref);
	}

	/**
	 * @param fileName a grid or surface file name
	 * @return a readable name: extension dropped, underscores as spaces, first letter upper case
	 */
	public String getPrettyGridName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String n = new File(fileName).getName();
		int dot = n.lastIndexOf('.');
		if (dot > 0) {
			n = n.substring(0, dot);
		}
		n = n.replace('_', ' ').trim();
		return n.isEmpty() ? n : Character.toUpperCase(n.charAt(0)) + n.substring(1);
	}

	/** @return the name column, filled with names made from the file names */
	public StringProperty makeNames() {
		SampleProperty p = getOrMakeProperty(NAME);
		for (int r = 0; r < size(); r++) {
			if (!p.isValid(r) || p.getAsString(r).trim().isEmpty()) {
				p.put(r, getName(getPartRef(r), true));
			}
		}
		return p instanceof StringProperty ? (StringProperty) p : null;
	}

	/** @return the surfaces sorted by display name */
	public PartRef[] getNameSortedPartRefs() {
		PartRef[] refs = getAllPartRefs();
		Arrays.sort(refs, (a, b) -> getName(a, true).compareToIgnoreCase(getName(b, true)));
		return refs;
	}

	/**
	 * @param ref a surface
	 * @return its surface type name, "" when unknown
	 */
	public String getSurfaceType(PartRef ref) {
		SurfaceType t = getKnownSurfaceType(ref);
		if (t != null) {
			return t.name();
		}
		String s = text(ref, SURFACE_TYPE);
		return s == null ? "" : s;
	}

	/**
	 * @param ref a surface
	 * @return its type from the type column or the file name, or null
	 */
	public SurfaceType getKnownSurfaceType(PartRef ref) {
		SurfaceType t = SurfaceType.guess(text(ref, SURFACE_TYPE));
		if (t == null) {
			String f = text(ref, FILENAME);
			t = f == null ? null : SurfaceType.guess(new File(f).getName());
		}
		return t;
	}

	/**
	 * @param surfaceRef a surface
	 * @param windowRef a window
	 * @return the surface's view row in the window, made when missing
	 */
	public PartRef getSurfaceView(PartRef surfaceRef, PartRef windowRef) {
		return getChemicalSample().getSurfaceViewTable().getView(surfaceRef, windowRef, true);
	}

	/**
	 * @param windowRef a window
	 * @return each surface's view row in the window
	 */
	public HashMap<PartRef, PartRef> getSurfaceToViewMap(PartRef windowRef) {
		HashMap<PartRef, PartRef> map = new HashMap<>();
		for (int r = 0; r < size(); r++) {
			PartRef s = getPartRef(r);
			map.put(s, getSurfaceView(s, windowRef));
		}
		return map;
	}

	/**
	 * Flags the surfaces visible in a window.
	 * @param view the surface view table
	 * @param flag the flag set
	 * @param viewSettings the window
	 */
	public void selectVisible(SurfaceView view, SelFlag flag, ViewSettings viewSettings) {
		SurfaceView v = view != null ? view : getChemicalSample().getSurfaceViewTable();
		for (int r = 0; r < size(); r++) {
			PartRef s = getPartRef(r);
			if (v.isVisible(getSurfaceView(s, viewSettings.getWindowView()))) {
				getDFlagProperty().setSelectionFlag(r, flag);
			}
		}
	}

	/** @param ref a surface whose file the renderer reads again */
	public void forceSurfaceReload(PartRef ref) {
		m_reload.add(ref);
		getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * @param ref a surface
	 * @return true once when the surface's file must be read again (the request is consumed)
	 */
	public boolean takeReloadRequest(PartRef ref) {
		return m_reload.remove(ref);
	}

	/** @return the colours of the continuous scale, low to high (RGB 0..1) */
	public float[][] getContinuousColors() {
		float[][] c = new float[16][];
		for (int i = 0; i < c.length; i++) {
			java.awt.Color col = java.awt.Color.getHSBColor(0.66f * (1f - i / 15f), 0.9f, 1f);
			c[i] = col.getRGBColorComponents(null);
		}
		return c;
	}

	/**
	 * @param ref a surface
	 * @return its colour table (RGB 0..1), by default seven colours from blue to red
	 */
	public float[][] getTableColors(PartRef ref) {
		double[] v = WindowView.Columns.getDoubles(this, TABLE_COLORS, ref);
		if (v != null && v.length >= 3 && v.length % 3 == 0) {
			float[][] c = new float[v.length / 3][3];
			for (int i = 0; i < c.length; i++) {
				for (int k = 0; k < 3; k++) {
					c[i][k] = (float) v[i * 3 + k];
				}
			}
			return c;
		}
		float[][] c = new float[7][];
		for (int i = 0; i < c.length; i++) {
			c[i] = java.awt.Color.getHSBColor(0.66f * (1f - i / 6f), 0.9f, 1f).getRGBColorComponents(null);
		}
		return c;
	}

	/**
	 * @param ref a surface
	 * @param rgb its new colour table (RGB 0..255)
	 */
	public void setTableRGBColors(PartRef ref, int[][] rgb) {
		double[] v = new double[rgb.length * 3];
		for (int i = 0; i < rgb.length; i++) {
			for (int k = 0; k < 3; k++) {
				v[i * 3 + k] = rgb[i][k] / 255.0;
			}
		}
		SampleProperty p = getProperty(TABLE_COLORS);
		if (p != null && p.getNumberOfColumns() != v.length) {
			removeProperty(TABLE_COLORS);
		}
		WindowView.Columns.setDoubles(this, TABLE_COLORS, ref, v);
	}

	/**
	 * @param ref a surface
	 * @return the values bounding its colour bands, low to high
	 */
	public double[] getTableThreshold(PartRef ref) {
		double[] v = WindowView.Columns.getDoubles(this, TABLE_THRESHOLDS, ref);
		if (v != null && v.length >= 2) {
			return v;
		}
		int n = getTableColors(ref).length;
		double[] t = new double[n + 1];
		SurfaceType type = getKnownSurfaceType(ref);
		double lo = type == SurfaceType.ELECTROSTATIC ? -0.1 : (type == SurfaceType.ELECTRON_DENSITY ? 0.0 : -0.05);
		double hi = -lo == 0 ? 1.0 : -lo;
		for (int i = 0; i <= n; i++) {
			t[i] = lo + (hi - lo) * i / n;
		}
		return t;
	}

	/** @return true when a surface carries the user selection */
	@Override
	public boolean hasUserSelectedObjects() {
		return getDFlagProperty().countSelected(SelFlag.USELECT) > 0;
	}

	/**
	 * Adds a surface computed elsewhere (a grid slice and its mirror), visible in a window.
	 * @param surface the surface
	 * @param mirror the mirrored surface (negative values), may be null
	 * @param isoValues the values drawn
	 * @param name the display name
	 * @param windowRef the window
	 * @return the new surface
	 */
	public PartRef addSurface(vtkPolyData surface, vtkPolyData mirror, double[] isoValues, String name, PartRef windowRef) {
		PartRef ref = addNewPart();
		setName(ref, name);
		getOrMakeProperty(SURFACE_TYPE).put(ref, SurfaceType.SLICE.name());
		if (isoValues != null && isoValues.length >= 2) {
			WindowView.Columns.setDoubles(this, TABLE_THRESHOLDS, ref, isoValues.clone());
		}
		m_polyData.put(ref, new vtkPolyData[] { surface, mirror });
		makeVisible(ref, windowRef);
		return ref;
	}

	/**
	 * @param ref a surface added with {@link #addSurface}
	 * @return its surface and mirror, or null
	 */
	public vtkPolyData[] getPolyData(PartRef ref) {
		return m_polyData.get(ref);
	}

	private void makeVisible(PartRef surface, PartRef windowRef) {
		if (windowRef == null) {
			return;
		}
		SurfaceView view = getChemicalSample().getSurfaceViewTable();
		view.setVisible(getSurfaceView(surface, windowRef), true);
	}

	// ---- dot surfaces

	private static double[][] spherePoints(int n) {
		double[][] p = new double[n][3];
		double inc = Math.PI * (3 - Math.sqrt(5));
		for (int i = 0; i < n; i++) {
			double y = 1 - 2.0 * (i + 0.5) / n;
			double r = Math.sqrt(1 - y * y);
			double phi = i * inc;
			p[i][0] = Math.cos(phi) * r;
			p[i][1] = y;
			p[i][2] = Math.sin(phi) * r;
		}
		return p;
	}

	private static final class AtomSet {
		final List<PartRef> refs = new ArrayList<>();
		final List<double[]> xyz = new ArrayList<>();
		final List<Double> radius = new ArrayList<>();
	}

	private AtomSet collectAtoms(boolean suppressHydrogens, double radiusScale, SelFlag onlyFlag) {
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		AtomSet set = new AtomSet();
		for (int r = 0; r < atoms.size(); r++) {
			int anum = atoms.getAtomicNumber(r);
			if (suppressHydrogens && anum == 1) {
				continue;
			}
			PartRef a = atoms.getPartRef(r);
			if (onlyFlag != null && !atoms.partIsSelected(a, onlyFlag)) {
				continue;
			}
			set.refs.add(a);
			set.xyz.add(atoms.getAtomXYZ(r));
			set.radius.add(PeriodicTable.getVDWRadius(anum, atoms.getFormalCharge(a)) * radiusScale);
		}
		return set;
	}

	/**
	 * Shrake-Rupley dots of the surface of a set of spheres (radius + probe) not buried in
	 * another sphere of the set.
	 * @return per dot x, y, z, atom index
	 */
	private List<double[]> dots(AtomSet set, double probe, double[] box) throws InterruptedException {
		List<double[]> out = new ArrayList<>();
		int n = set.refs.size();
		double maxR = 0;
		for (double r : set.radius) {
			maxR = Math.max(maxR, r + probe);
		}
		Map<Long, List<Integer>> grid = new HashMap<>();
		double cell = Math.max(1.0, 2 * maxR);
		for (int i = 0; i < n; i++) {
			double[] p = set.xyz.get(i);
			grid.computeIfAbsent(key(p, cell, 0, 0, 0), k -> new ArrayList<>()).add(i);
		}
		for (int i = 0; i < n; i++) {
			if (m_progressMonitor != null) {
				if (m_progressMonitor.isCanceled()) {
					throw new InterruptedException("Surface calculation cancelled");
				}
				m_progressMonitor.setProgress(m_progressMonitor.getMinimum()
						+ (int) ((long) (m_progressMonitor.getMaximum() - m_progressMonitor.getMinimum()) * i / Math.max(1, n)));
			}
			double[] c = set.xyz.get(i);
			double ri = set.radius.get(i) + probe;
			int nDots = Math.max(12, (int) (4 * Math.PI * ri * ri * DOT_DENSITY));
			List<Integer> neighbours = new ArrayList<>();
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						List<Integer> l = grid.get(key(c, cell, dx, dy, dz));
						if (l != null) {
							neighbours.addAll(l);
						}
					}
				}
			}
			for (double[] u : spherePoints(nDots)) {
				double x = c[0] + u[0] * ri, y = c[1] + u[1] * ri, z = c[2] + u[2] * ri;
				if (box != null && !inBox(box, x, y, z)) {
					continue;
				}
				boolean buried = false;
				for (int j : neighbours) {
					if (j == i) {
						continue;
					}
					double[] q = set.xyz.get(j);
					double rj = set.radius.get(j) + probe;
					double d2 = (x - q[0]) * (x - q[0]) + (y - q[1]) * (y - q[1]) + (z - q[2]) * (z - q[2]);
					if (d2 < rj * rj) {
						buried = true;
						break;
					}
				}
				if (!buried) {
					out.add(new double[] { x, y, z, i });
				}
			}
		}
		return out;
	}

	private static boolean inBox(double[] box, double x, double y, double z) {
		if (box.length >= 6) {
			return x >= box[0] && x <= box[3] && y >= box[1] && y <= box[4] && z >= box[2] && z <= box[5];
		}
		return true;
	}

	private static long key(double[] p, double cell, int dx, int dy, int dz) {
		long i = (long) Math.floor(p[0] / cell) + dx, j = (long) Math.floor(p[1] / cell) + dy, k = (long) Math.floor(p[2] / cell) + dz;
		return ((i & 0x1fffff) << 42) | ((j & 0x1fffff) << 21) | (k & 0x1fffff);
	}

	private File surfaceFile(String kind) {
		ChemicalSample cs = getChemicalSample();
		File dir = null;
		String path = cs.getPath();
		if (path != null && !path.isEmpty()) {
			dir = new File(path).getAbsoluteFile().getParentFile();
		}
		if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		String base = cs.getName() == null || cs.getName().isEmpty() ? "sample" : cs.getName().replaceAll("[^A-Za-z0-9_.-]", "_");
		File f = new File(dir, base + "_" + kind + ".srf");
		for (int i = 2; f.exists(); i++) {
			f = new File(dir, base + "_" + kind + i + ".srf");
		}
		return f;
	}

	private PartRef writeDotSurface(List<double[]> dots, AtomSet set, SurfaceType type, String name, PartRef windowRef)
			throws IOException {
		File f = surfaceFile(type.name().toLowerCase(Locale.ROOT));
		try (PrintWriter w = new PrintWriter(f, StandardCharsets.UTF_8.name())) {
			w.println("WELVITIX_DOT_SURFACE " + dots.size());
			for (double[] d : dots) {
				w.printf(Locale.ROOT, "%.4f %.4f %.4f %d%n", d[0], d[1], d[2], set.refs.get((int) d[3]).getPartIDasInt());
			}
		}
		if (m_progressMonitor != null) {
			// reaching the maximum closes the monitor's dialog
			m_progressMonitor.setProgress(m_progressMonitor.getMaximum());
		}
		PartRef ref = addNewPart();
		getOrMakeProperty(FILENAME).put(ref, f.getAbsolutePath());
		setName(ref, name);
		getOrMakeProperty(SURFACE_TYPE).put(ref, type.name());
		makeVisible(ref, windowRef);
		getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true);
		logger.info("Wrote " + dots.size() + " surface dots to " + f);
		return ref;
	}

	/**
	 * Computes the solvent-accessible surface of the selected atoms (all atoms when none is
	 * selected), writes it as a dot surface file and shows it in a window.
	 * @param windowRef the window
	 * @param suppressHydrogens true to leave out hydrogens
	 * @param selectedOnly unused: the selection decides (kept for the callers' form)
	 * @param probeRadius the probe radius in angstrom
	 * @param box x,y,z minimum then maximum limiting the dots, or null
	 * @return the new surface
	 * @throws IOException when the file cannot be written
	 */
	public PartRef viewAccessibleSurface(PartRef windowRef, boolean suppressHydrogens, boolean selectedOnly,
			double probeRadius, double[] box) throws IOException {
		boolean anySelected = getChemicalSample().getAtomsTable().getDFlagProperty().countSelected(SelFlag.USELECT) > 0;
		AtomSet set = collectAtoms(suppressHydrogens, 1.0, anySelected ? SelFlag.USELECT : null);
		try {
			return writeDotSurface(dots(set, probeRadius, box), set, SurfaceType.ACCESSIBLE, "Accessible Surface", windowRef);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Computes the crevice surface of the selected atoms: the dots of the 1.4 A probe's surface
	 * where a 3 A probe cannot touch the atom (the 3 A probe placed on the same normal of the atom
	 * overlaps another atom).
	 * @param windowRef the window
	 * @param suppressHydrogens true to leave out hydrogens
	 * @param selectedOnly unused (the selection decides)
	 * @return the new surface
	 * @throws IOException when the file cannot be written
	 */
	public PartRef viewCreviceSurface(PartRef windowRef, boolean suppressHydrogens, boolean selectedOnly) throws IOException {
		boolean anySelected = getChemicalSample().getAtomsTable().getDFlagProperty().countSelected(SelFlag.USELECT) > 0;
		AtomSet set = collectAtoms(suppressHydrogens, 1.0, anySelected ? SelFlag.USELECT : null);
		final double small = 1.4;
		final double large = 3.0;
		try {
			List<double[]> crevice = new ArrayList<>();
			for (double[] d : dots(set, small, null)) {
				int i = (int) d[3];
				double[] c = set.xyz.get(i);
				double f = (set.radius.get(i) + large) / (set.radius.get(i) + small);
				double qx = c[0] + (d[0] - c[0]) * f, qy = c[1] + (d[1] - c[1]) * f, qz = c[2] + (d[2] - c[2]) * f;
				for (int j = 0; j < set.xyz.size(); j++) {
					double[] a = set.xyz.get(j);
					double rj = set.radius.get(j) + large;
					double ex = qx - a[0], ey = qy - a[1], ez = qz - a[2];
					if (j != i && ex * ex + ey * ey + ez * ez < rj * rj) {
						crevice.add(d);
						break;
					}
				}
			}
			return writeDotSurface(crevice, set, SurfaceType.CREVICE, "Crevice Surface", windowRef);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Computes the accessible surface of the unselected atoms within 8 A of the selection (the
	 * pocket around a ligand).
	 * @param windowRef the window
	 * @param suppressHydrogens true to leave out hydrogens
	 * @param selectedOnly unused
	 * @return the new surface
	 * @throws IOException when the file cannot be written
	 */
	public PartRef viewAdjacentSurface(PartRef windowRef, boolean suppressHydrogens, boolean selectedOnly) throws IOException {
		AtomSet selected = collectAtoms(suppressHydrogens, 1.0, SelFlag.USELECT);
		AtomSet all = collectAtoms(suppressHydrogens, 1.0, null);
		AtomSet pocket = new AtomSet();
		Set<PartRef> sel = new HashSet<>(selected.refs);
		for (int i = 0; i < all.refs.size(); i++) {
			if (sel.contains(all.refs.get(i))) {
				continue;
			}
			double[] p = all.xyz.get(i);
			for (double[] q : selected.xyz) {
				double d2 = (p[0] - q[0]) * (p[0] - q[0]) + (p[1] - q[1]) * (p[1] - q[1]) + (p[2] - q[2]) * (p[2] - q[2]);
				if (d2 < 64.0) {
					pocket.refs.add(all.refs.get(i));
					pocket.xyz.add(p);
					pocket.radius.add(all.radius.get(i));
					break;
				}
			}
		}
		try {
			return writeDotSurface(dots(pocket, 1.4, null), pocket, SurfaceType.ADJACENT, "Adjacent Surface", windowRef);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Measures each atom's solvent-accessible area and stores it in an atom property.
	 * @param probeRadius the probe radius
	 * @param radiusScale factor applied to the van der Waals radii
	 * @param propertyName the atom property receiving the areas (square angstrom)
	 */
	public void measureAccessibleAtomSurfaceAreas(double probeRadius, double radiusScale, String propertyName) {
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		if (DataDictionary.getInstance().getSamplePropertyHeader(propertyName) == null) {
			DataDictionary.getInstance().addProperty(new SamplePropertyHeader(propertyName, "angstrom^2", 3, 1, DataType.FLOAT));
		}
		SampleProperty prop = atoms.getOrMakeProperty(propertyName);
		AtomSet set = collectAtoms(false, radiusScale, null);
		double[] area = new double[set.refs.size()];
		try {
			int[] count = new int[set.refs.size()];
			for (double[] d : dots(set, probeRadius, null)) {
				count[(int) d[3]]++;
			}
			for (int i = 0; i < area.length; i++) {
				double r = set.radius.get(i) + probeRadius;
				int nDots = Math.max(12, (int) (4 * Math.PI * r * r * DOT_DENSITY));
				area[i] = 4 * Math.PI * r * r * count[i] / nDots;
				prop.put(set.refs.get(i), Double.toString(area[i]));
			}
		} catch (InterruptedException e) {
			logger.warn("Surface area measurement cancelled");
		}
	}

	@Override
	protected void copyExtraInto(SamplePart copy) {
		((GraphicsFiles) copy).m_polyData.putAll(m_polyData);
	}
}
