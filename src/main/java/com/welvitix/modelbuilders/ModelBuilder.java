package com.welvitix.modelbuilders;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;

import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxPart;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.proxy.WorkspaceProxyContainer;

/**
 * Base of the model builders (polymer, dendrimer and cell builders, spreadsheet generators): keeps
 * the listeners and tells them about each item built. It also holds what the builders share:
 * reading the samples the user picks, saving the result into the project, rigid-body geometry and
 * an atom grid for overlap tests (periodic or not).
 */
public abstract class ModelBuilder {
	private static final Logger logger = LogManager.getLogger(ModelBuilder.class);

	/** g/cm3 per amu/angstrom3. */
	public static final double DENSITY_FACTOR = 1.66053906660;

	private final List<ModelBuilderListener> m_listeners = new ArrayList<ModelBuilderListener>();

	/** Adds a listener that is told about each item built (added once). */
	public void addListener(ModelBuilderListener listener) {
		synchronized (m_listeners) {
			if (listener != null && !m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}

	/**
	 * Adds the running workspace (when there is one and it listens to builders) as the last
	 * listener, so that it opens what is built after the project explorer has shown it.
	 */
	public void addWorkspaceListener() {
		// The running workspace is registered in WorkspaceProxyContainer (null in scripts and tests).
		Object ws = WorkspaceProxyContainer.instance;
		if (ws instanceof ModelBuilderListener) {
			synchronized (m_listeners) {
				m_listeners.remove(ws);
			}
			addListener((ModelBuilderListener) ws);
		}
	}

	/**
	 * Tells every listener that an item was built. Listeners are called on the event dispatch
	 * thread (directly if this is it, otherwise it waits for them).
	 */
	public void fireBuiltEvent(final ModelBuilderEvent event) {
		final List<ModelBuilderListener> copy;
		synchronized (m_listeners) {
			copy = new ArrayList<ModelBuilderListener>(m_listeners);
		}
		Runnable r = () -> {
			for (ModelBuilderListener l : copy) {
				try {
					l.modelBuilt(event);
				} catch (RuntimeException e) {
					logger.error("fireBuiltEvent() --> " + l, e);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (java.lang.reflect.InvocationTargetException e) {
				logger.error("fireBuiltEvent()", e);
			}
		}
	}

	/**
	 * Shows a builder's wizard (with the builders' side image) and returns its result.
	 */
	public static Object showWizard(Wizard wizard) {
		if (UIManager.get(WizardDisplayer.SIDEBAR_IMAGE_KEY) == null) {
			java.net.URL url = ModelBuilder.class.getResource("/com/welvitix/modelbuilders/images/wizard_image.png");
			try {
				if (url != null) {
					UIManager.put(WizardDisplayer.SIDEBAR_IMAGE_KEY, ImageIO.read(url));
				}
			} catch (IOException e) {
				logger.error("Cannot load wizard sidebar image", e);
			}
		}
		return WizardDisplayer.showWizard(wizard);
	}

	// ------------------------------------------------------------------ samples and project

	/** Returns the folder that a project location stands for (a file's folder for a file). */
	public static File folderOf(ProjectObject location) {
		if (location == null) {
			return null;
		}
		return location.isFolder() ? location.getFile() : location.getFile().getParentFile();
	}

	/** Returns the sample files (.csf) of a project, at any depth, sorted by path. */
	public static List<File> listSamples(Project project) {
		List<File> files = new ArrayList<File>();
		if (project == null) {
			return files;
		}
		for (ProjectObject o : project.getAllItems()) {
			if (!o.isFolder() && o.getName().toLowerCase().endsWith(CACheFileType.CSFsuffix)) {
				files.add(o.getFile());
			}
		}
		return files;
	}

	/** Reads a sample file (CSF, the projects' sample format). */
	public static ChemicalSample readSample(File file) {
		ChemicalSample cs = new CSFReader().read(file.getAbsolutePath(), null);
		cs.setPath(file.getAbsolutePath(), CACheFileType.CSF);
		readBox(cs);
		return cs;
	}

	/**
	 * Makes sure a cell read from a file has its box: the box columns come back from the file as
	 * text, which the box part does not read, so they are parsed here and the box set again.
	 */
	private static void readBox(ChemicalSample cs) {
		if (!cs.hasSamplePart("md_box") || cs.getMDBox() != null) {
			return;
		}
		MDBoxPart part = cs.getMDBoxPart();
		if (part.size() == 0) {
			return;
		}
		double[] lengths = doubles(part, "BoxLengths");
		double[] angles = doubles(part, "BoxAngles");
		double[] origin = doubles(part, "BoxOrigin");
		if (lengths == null) {
			return;
		}
		if (angles == null) {
			angles = new double[] { 90, 90, 90 };
		}
		part.setBox(new MDBox(origin == null ? new double[3] : origin, true, lengths[0], lengths[1], lengths[2],
				angles[0], angles[1], angles[2]));
	}

	private static double[] doubles(SamplePart part, String column) {
		SampleProperty p = part.getProperty(column);
		if (p == null || !p.isValid(0)) {
			return null;
		}
		String[] words = p.getAsString(0).trim().split("[\\s,]+");
		if (words.length < 3) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(words[0]), Double.parseDouble(words[1]), Double.parseDouble(words[2]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Saves a built sample as a new CSF file in the folder of a project location, under the name
	 * (made unique with _1, _2 ...), and returns the file.
	 */
	public static File saveSample(ChemicalSample cs, ProjectObject location, String name) {
		File folder = folderOf(location);
		if (folder == null) {
			folder = new File(System.getProperty("java.io.tmpdir"));
		}
		String base = CACheFileType.trimCSFType(name == null || name.trim().isEmpty() ? "model" : name.trim());
		File file = new File(folder, base + CACheFileType.CSFsuffix);
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, base + "_" + i + CACheFileType.CSFsuffix);
		}
		cs.setPath(file.getAbsolutePath(), CACheFileType.CSF);
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			CSFReader.write(cs, out);
		} catch (IOException e) {
			throw new CACheException(MessageFormat.format(ResourceManager.getString("CANNOT_SAVE"), file, e.getMessage()), e);
		}
		cs.setIsModified(false);
		if (location != null) {
			location.setModified(true);
		}
		logger.info("Built " + file + " (" + cs.getAtomCount() + " atoms)");
		return file;
	}

	/** Returns the total mass of a sample's atoms in amu. */
	public static double getMass(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		double mass = 0;
		for (int i = 0; i < atoms.size(); i++) {
			Double m = atoms.getMass(i, true);
			mass += m != null ? m : PeriodicTable.getAtomicWeight(atoms.getAtomicNumber(i));
		}
		return mass;
	}

	/**
	 * Returns the cell (angles in degrees, b/a and c/a ratios) whose volume gives the density
	 * (g/cm3) for a mass (amu).
	 */
	public static MDBox boxForDensity(double mass, double density, double bRatio, double cRatio, double alpha,
			double beta, double gamma) {
		MDBox unit = new MDBox(new double[3], true, 1.0, bRatio, cRatio, alpha, beta, gamma);
		double volume = mass * DENSITY_FACTOR / density;
		double a = Math.cbrt(volume / unit.getVolume());
		return new MDBox(new double[3], true, a, a * bRatio, a * cRatio, alpha, beta, gamma);
	}

	// ------------------------------------------------------------------ geometry

	/** Returns a - b. */
	public static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	/** Returns the length of v. */
	public static double norm(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}

	/** Returns v scaled to length 1 (v itself when it is zero). */
	public static double[] unit(double[] v) {
		double n = norm(v);
		return n < 1e-12 ? v.clone() : new double[] { v[0] / n, v[1] / n, v[2] / n };
	}

	/** Returns the cross product. */
	public static double[] cross(double[] u, double[] v) {
		return new double[] { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
	}

	/** Returns m * v. */
	public static double[] apply(double[][] m, double[] v) {
		return new double[] { m[0][0] * v[0] + m[0][1] * v[1] + m[0][2] * v[2],
				m[1][0] * v[0] + m[1][1] * v[1] + m[1][2] * v[2], m[2][0] * v[0] + m[2][1] * v[1] + m[2][2] * v[2] };
	}

	/** Returns a * b. */
	public static double[][] mult(double[][] a, double[][] b) {
		double[][] m = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				m[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
			}
		}
		return m;
	}

	/** Returns the rotation by an angle (radians) about an axis through the origin. */
	public static double[][] rotationAbout(double[] axis, double angle) {
		double[] k = unit(axis);
		double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		return new double[][] { { t * k[0] * k[0] + c, t * k[0] * k[1] - s * k[2], t * k[0] * k[2] + s * k[1] },
				{ t * k[0] * k[1] + s * k[2], t * k[1] * k[1] + c, t * k[1] * k[2] - s * k[0] },
				{ t * k[0] * k[2] - s * k[1], t * k[1] * k[2] + s * k[0], t * k[2] * k[2] + c } };
	}

	/** Returns the rotation that turns the direction from onto the direction to. */
	public static double[][] rotationAligning(double[] from, double[] to) {
		double[] f = unit(from), t = unit(to);
		double[] axis = cross(f, t);
		double s = norm(axis);
		double c = f[0] * t[0] + f[1] * t[1] + f[2] * t[2];
		if (s < 1e-9) {
			if (c > 0) {
				return new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
			}
			// opposite: turn half a turn about any perpendicular axis
			double[] p = Math.abs(f[0]) < 0.9 ? cross(f, new double[] { 1, 0, 0 }) : cross(f, new double[] { 0, 1, 0 });
			return rotationAbout(p, Math.PI);
		}
		return rotationAbout(axis, Math.atan2(s, c));
	}

	/** Returns a uniformly distributed random rotation. */
	public static double[][] randomRotation(Random rnd) {
		double u1 = rnd.nextDouble(), u2 = rnd.nextDouble(), u3 = rnd.nextDouble();
		double q0 = Math.sqrt(1 - u1) * Math.sin(2 * Math.PI * u2), q1 = Math.sqrt(1 - u1) * Math.cos(2 * Math.PI * u2);
		double q2 = Math.sqrt(u1) * Math.sin(2 * Math.PI * u3), q3 = Math.sqrt(u1) * Math.cos(2 * Math.PI * u3);
		return new double[][] { { 1 - 2 * (q2 * q2 + q3 * q3), 2 * (q1 * q2 - q0 * q3), 2 * (q1 * q3 + q0 * q2) },
				{ 2 * (q1 * q2 + q0 * q3), 1 - 2 * (q1 * q1 + q3 * q3), 2 * (q2 * q3 - q0 * q1) },
				{ 2 * (q1 * q3 - q0 * q2), 2 * (q2 * q3 + q0 * q1), 1 - 2 * (q1 * q1 + q2 * q2) } };
	}

	/**
	 * Places the atoms of a sample rigidly: each point p goes to rotation * (p - pivot) + location.
	 */
	public static double[][] place(double[][] xyz, double[] pivot, double[][] rotation, double[] location) {
		double[][] out = new double[xyz.length][];
		for (int i = 0; i < xyz.length; i++) {
			double[] d = apply(rotation, sub(xyz[i], pivot));
			out[i] = new double[] { d[0] + location[0], d[1] + location[1], d[2] + location[2] };
		}
		return out;
	}

	/**
	 * A grid of placed atoms for overlap tests: with a cell, distances follow the minimum image
	 * convention; without one, plain distances.
	 */
	public static class AtomGrid {
		private final MDBox m_box;
		private final double m_cell;
		private final int[] m_n = new int[3];
		private final Map<Long, List<double[]>> m_bins = new HashMap<Long, List<double[]>>();
		private int m_count;

		/**
		 * @param box the periodic cell (null: no periodicity)
		 * @param cutoff the largest distance that will be asked about
		 */
		public AtomGrid(MDBox box, double cutoff) {
			m_box = box;
			m_cell = Math.max(cutoff, 0.5);
			if (box != null) {
				double[][] h = box.getHMatrix();
				double v = box.getVolume();
				double[] a = { h[0][0], h[1][0], h[2][0] }, b = { h[0][1], h[1][1], h[2][1] }, c = { h[0][2], h[1][2], h[2][2] };
				double[] widths = { v / norm(cross(b, c)), v / norm(cross(a, c)), v / norm(cross(a, b)) };
				for (int k = 0; k < 3; k++) {
					m_n[k] = Math.max(1, (int) Math.floor(widths[k] / m_cell));
				}
			}
		}

		/** Returns the number of atoms in the grid. */
		public int size() {
			return m_count;
		}

		private double[] frac(double[] p) {
			double[] f = m_box.toLattice(sub(p, m_box.getOrigin(true)));
			for (int k = 0; k < 3; k++) {
				f[k] -= Math.floor(f[k]);
			}
			return f;
		}

		private int[] binOf(double[] p) {
			if (m_box == null) {
				return new int[] { (int) Math.floor(p[0] / m_cell), (int) Math.floor(p[1] / m_cell),
						(int) Math.floor(p[2] / m_cell) };
			}
			double[] f = frac(p);
			int[] b = new int[3];
			for (int k = 0; k < 3; k++) {
				b[k] = Math.min(m_n[k] - 1, (int) Math.floor(f[k] * m_n[k]));
			}
			return b;
		}

		private static long key(int i, int j, int k) {
			return ((long) (i & 0x1FFFFF) << 42) | ((long) (j & 0x1FFFFF) << 21) | (k & 0x1FFFFF);
		}

		/** Adds an atom position. */
		public void add(double[] p) {
			add(p, false);
		}

		/** Adds an atom position, marked when it is a hydrogen's (see {@link #nearestHeavy(double[])}). */
		public void add(double[] p, boolean hydrogen) {
			int[] b = binOf(p);
			m_bins.computeIfAbsent(key(b[0], b[1], b[2]), x -> new ArrayList<double[]>())
					.add(hydrogen ? new double[] { p[0], p[1], p[2], 1 } : new double[] { p[0], p[1], p[2] });
			m_count++;
		}

		/** Removes an atom position added before (an atom that was deleted). */
		public void remove(double[] p) {
			int[] b = binOf(p);
			List<double[]> bin = m_bins.get(key(b[0], b[1], b[2]));
			if (bin == null) {
				return;
			}
			for (int i = 0; i < bin.size(); i++) {
				if (bin.get(i)[0] == p[0] && bin.get(i)[1] == p[1] && bin.get(i)[2] == p[2]) {
					bin.remove(i);
					m_count--;
					return;
				}
			}
		}

		/** Returns the cutoff: the largest distance that {@link #nearest(double[])} reports. */
		public double getCutoff() {
			return m_cell;
		}

		/** Adds several atom positions. */
		public void addAll(double[][] ps) {
			for (double[] p : ps) {
				add(p);
			}
		}

		/** Returns the distance between two points (minimum image with a cell). */
		public double distance(double[] p, double[] q) {
			if (m_box == null) {
				return norm(sub(p, q));
			}
			double[] d = m_box.toLattice(sub(p, q));
			for (int k = 0; k < 3; k++) {
				d[k] -= Math.rint(d[k]);
			}
			return norm(m_box.toCartesian(d));
		}

		/**
		 * Returns the distance from a point to the nearest atom in the grid, or the cutoff when none
		 * is nearer.
		 */
		public double nearest(double[] p) {
			return nearest(p, false);
		}

		/** Returns the distance from a point to the nearest atom that is not a hydrogen's, as above. */
		public double nearestHeavy(double[] p) {
			return nearest(p, true);
		}

		private double nearest(double[] p, boolean heavy) {
			int[] b = binOf(p);
			double best = m_cell;
			java.util.Set<Long> seen = new java.util.HashSet<Long>();
			for (int i = -1; i <= 1; i++) {
				for (int j = -1; j <= 1; j++) {
					for (int k = -1; k <= 1; k++) {
						int bi = b[0] + i, bj = b[1] + j, bk = b[2] + k;
						if (m_box != null) {
							bi = Math.floorMod(bi, m_n[0]);
							bj = Math.floorMod(bj, m_n[1]);
							bk = Math.floorMod(bk, m_n[2]);
						}
						long key = key(bi, bj, bk);
						if (!seen.add(key)) {
							continue;
						}
						List<double[]> bin = m_bins.get(key);
						if (bin == null) {
							continue;
						}
						for (double[] q : bin) {
							double d = heavy && q.length > 3 ? best : distance(p, q);
							if (d < best) {
								best = d;
							}
						}
					}
				}
			}
			return best;
		}

		/** Returns the smallest distance from any of the points to the grid's atoms (up to the cutoff). */
		public double nearest(double[][] ps) {
			double best = m_cell;
			for (double[] p : ps) {
				best = Math.min(best, nearest(p));
			}
			return best;
		}
	}

	// ------------------------------------------------------------------ sample table

	/**
	 * A table of the project's samples with one number per sample (a count, a ratio or a block
	 * length; 0 leaves the sample out), with a button that adds a sample file from elsewhere.
	 */
	public static class SampleTablePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final List<File> m_files = new ArrayList<File>();
		private final List<Number> m_values = new ArrayList<Number>();
		private final String m_valueName;
		private final boolean m_integer;
		private final AbstractTableModel m_model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return m_files.size();
			}

			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int c) {
				return c == 0 ? ResourceManager.getString("SAMPLE") : m_valueName;
			}

			@Override
			public Class<?> getColumnClass(int c) {
				return c == 0 ? String.class : (m_integer ? Integer.class : Double.class);
			}

			@Override
			public boolean isCellEditable(int r, int c) {
				return c == 1;
			}

			public Object getValueAt(int r, int c) {
				return c == 0 ? m_files.get(r).getName() : m_values.get(r);
			}

			@Override
			public void setValueAt(Object v, int r, int c) {
				if (c == 1 && v instanceof Number && ((Number) v).doubleValue() >= 0) {
					m_values.set(r, (Number) v);
					fireTableCellUpdated(r, c);
				}
			}
		};
		private final JTable m_table = new JTable(m_model);

		/**
		 * @param project the project whose samples are listed
		 * @param valueName the title of the number column
		 * @param integer true for whole numbers
		 */
		public SampleTablePanel(Project project, String valueName, boolean integer) {
			super(new BorderLayout());
			m_valueName = valueName;
			m_integer = integer;
			for (File f : listSamples(project)) {
				addFile(f);
			}
			m_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			add(new JScrollPane(m_table), BorderLayout.CENTER);
			JButton browse = new JButton(ResourceManager.getString("ADD_SAMPLE_FILE"));
			browse.addActionListener(e -> {
				JFileChooser fc = new JFileChooser(project == null ? null : project.getFile());
				if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					addFile(fc.getSelectedFile());
					m_model.fireTableDataChanged();
				}
			});
			JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
			south.add(browse);
			add(south, BorderLayout.SOUTH);
		}

		private void addFile(File f) {
			m_files.add(f);
			m_values.add(m_integer ? (Number) Integer.valueOf(0) : (Number) Double.valueOf(0.0));
		}

		/** Returns the samples with a number above zero and their numbers, in table order. */
		public Map<File, Number> getChosen() {
			if (m_table.isEditing()) {
				m_table.getCellEditor().stopCellEditing();
			}
			Map<File, Number> out = new LinkedHashMap<File, Number>();
			for (int i = 0; i < m_files.size(); i++) {
				if (m_values.get(i).doubleValue() > 0) {
					out.put(m_files.get(i), m_values.get(i));
				}
			}
			return out;
		}
	}
}
