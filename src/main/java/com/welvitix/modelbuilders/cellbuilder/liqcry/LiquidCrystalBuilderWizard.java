package com.welvitix.modelbuilders.cellbuilder.liqcry;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.WizardPage;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a liquid crystal cell: like the random cell builder (but packed by shrinking a looser
 * cell, see {@link #buildLiquidCrystal}), each molecule's long axis (its
 * principal axis of largest extent) is turned along the director (a cell axis), tilted from it by
 * at most the chosen angle, spun at random about it and pointing either way. With smectic layers,
 * the molecules' centres are put in equally spaced layers across the director; otherwise
 * (nematic) anywhere; a cell too short along the director for its layers to hold the molecules
 * is made longer along it at the same volume.
 */
public class LiquidCrystalBuilderWizard extends RandomBuilderWizard {

	private OrderPage m_orderPage;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 */
	public LiquidCrystalBuilderWizard(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, project, location, name);
	}

	@Override
	protected WizardPage[] createPages() {
		WizardPage[] base = super.createPages();
		m_orderPage = new OrderPage();
		return new WizardPage[] { base[0], base[1], m_orderPage };
	}

	@Override
	protected ChemicalSample build(Random rnd, ResultProgressHandle progress, BooleanSupplier aborted) {
		List<ChemicalSample> kinds = new ArrayList<ChemicalSample>();
		List<Integer> counts = new ArrayList<Integer>();
		double mass = 0;
		for (Map.Entry<File, Number> e : m_moleculesPage.getChosen().entrySet()) {
			ChemicalSample k = ModelBuilder.readSample(e.getKey());
			kinds.add(k);
			counts.add(e.getValue().intValue());
			mass += e.getValue().intValue() * ModelBuilder.getMass(k);
		}
		MDBox box = m_cellPage.getBox(mass);
		return buildLiquidCrystal(kinds, counts, box, m_orderPage.getDirectorAxis(), m_orderPage.getMaxTilt(),
				m_orderPage.getLayers(), m_cellPage.getMinDistance(), m_cellPage.getMaxTries(), rnd, m_name, progress,
				aborted);
	}

	/**
	 * Builds a liquid crystal cell.
	 * @param kinds the mesogens
	 * @param counts how many of each
	 * @param box the cell (with layers, made longer along the director when they need it)
	 * @param axis the director: 0 for a, 1 for b, 2 for c
	 * @param maxTilt the largest angle between a long axis and the director, degrees
	 * @param layers smectic layers across the director (0: nematic)
	 * @param minDistance smallest distance between atoms of different molecules (a pair with a
	 *            hydrogen HomopolymerBuilder.HYDROGEN_ALLOWANCE less)
	 * @param maxTries placements tried per molecule
	 * @param rnd random numbers
	 * @param name the name of the cell
	 * @param progress progress (may be null)
	 * @param aborted tells when to stop (may be null)
	 * @return the cell, or null when stopped
	 */
	public static ChemicalSample buildLiquidCrystal(List<ChemicalSample> kinds, List<Integer> counts, MDBox box,
			int axis, double maxTilt, int layers, double minDistance, int maxTries, Random rnd, String name,
			ResultProgressHandle progress, BooleanSupplier aborted) {
		if (layers > 0) {
			// a layer is as thick as the longest mesogen and the minimum distance: a shorter cell
			// is stretched along the director to that, its other edges shortened alike (same volume)
			double length = 0;
			for (ChemicalSample k : kinds) {
				length = Math.max(length, length(k));
			}
			double[] e = { box.getA(), box.getB(), box.getC() };
			double s = layers * (length + minDistance) / e[axis];
			for (int k = 0; k < 3 && s > 1; k++) {
				e[k] *= k == axis ? s : 1 / Math.sqrt(s);
			}
			box = new MDBox(box.getOrigin(true), true, e[0], e[1], e[2], box.getAlpha(), box.getBeta(), box.getGamma());
		}
		double[][] h = box.getHMatrix();
		double[] director = ModelBuilder.unit(new double[] { h[0][axis], h[1][axis], h[2][axis] });
		double tilt = Math.toRadians(maxTilt);
		int total = 0;
		for (int c : counts) {
			total += c;
		}
		// Rods put one after another at random places jam long before the density asked for, so
		// they go into a cell LOOSE times as long each way, each copy to the freest of its tries
		// (it may still touch others); the cell is then shrunk step by step to the size asked, the
		// copies' centres keeping their fractional places, and after each step all copies are
		// moved in turn (a small shift and turn about the director, or now and then a new place),
		// a move kept when it takes the copy no nearer to the others, so copies clear of the
		// others stay clear and make room, until no copy is too close; a step not cleared within
		// PATIENCE sweeps goes back a step and is shrunk again.
		MDBox cell = scaled(box, LOOSE);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(cell, minDistance);
		List<Mesogen> placed = new ArrayList<Mesogen>();
		for (int i = 0; i < kinds.size(); i++) {
			for (int n = 0; n < counts.get(i); n++) {
				if (aborted != null && aborted.getAsBoolean()) {
					return null;
				}
				double[] low = { 0, 0, 0 }, high = { 1, 1, 1 };
				if (layers > 0) {
					int layer = placed.size() % layers;
					low[axis] = (layer + 0.45) / layers;
					high[axis] = (layer + 0.55) / layers;
				}
				Mesogen m = new Mesogen(kinds.get(i), axis, low, high);
				double best = Double.MAX_VALUE;
				for (int t = 0; t < maxTries && best > 0; t++) {
					Mesogen.Pose pose = m.anywhere(cell, director, tilt, rnd);
					double p = overlap(grid, pose.xyz, m.hydrogen, minDistance);
					if (p < best) {
						best = p;
						m.pose = pose;
					}
				}
				m.add(grid);
				placed.add(m);
			}
		}
		int clear = 0, sweeps = 0, step, left = 0;
		for (step = 1; step <= STEPS && sweeps < maxTries; step++) {
			cell = scaled(box, LOOSE + (1 - LOOSE) * step / STEPS);
			grid = new ModelBuilder.AtomGrid(cell, minDistance);
			for (Mesogen m : placed) {
				m.pose = m.new Pose(cell, m.pose.f, m.pose.rel);
				m.add(grid);
			}
			for (int s = clear = 0; clear < total && s < PATIENCE && sweeps < maxTries; s++, sweeps++) {
				clear = 0;
				for (Mesogen m : placed) {
					if (aborted != null && aborted.getAsBoolean()) {
						return null;
					}
					m.remove(grid);
					double now = overlap(grid, m.pose.xyz, m.hydrogen, minDistance);
					Mesogen.Pose pose = rnd.nextInt(5) == 0 ? m.anywhere(cell, director, tilt, rnd)
							: m.nearby(cell, director, minDistance / 4, rnd);
					double moved = pose == null ? Double.MAX_VALUE : overlap(grid, pose.xyz, m.hydrogen, minDistance);
					if (moved <= now) {
						m.pose = pose;
						now = moved;
					}
					m.add(grid);
					if (now == 0) {
						clear++;
					}
				}
				if (progress != null) {
					progress.setProgress(MessageFormat.format(ResourceManager.getString("PLACED_MOLECULES"), clear, total), clear, total);
				}
			}
			if (clear < total) {
				left = clear;
				step = Math.max(0, step - 2);
			}
		}
		if (step <= STEPS) {
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CELL_TOO_DENSE"), left, total));
		}
		ChemicalSample cs = new ChemicalSample(name, null);
		cs.getMDBoxPart().setBox(box);
		for (int i = 0, k = 0; i < kinds.size(); i++) {
			PartRefList groups = new PartRefList();
			for (int n = 0; n < counts.get(i); n++, k++) {
				groups.add(placed.get(k).copyInto(cs));
			}
			if (groups.size() > 0) {
				cs.getSupergroups().groupGroups(kinds.get(i).getName(), groups);
			}
		}
		cs.setName(name);
		return cs;
	}

	/** How many times as long each way the cell is where the copies are first put. */
	private static final double LOOSE = 1.5;
	/** The steps in which that cell is shrunk to the size asked. */
	private static final int STEPS = 20;
	/** The sweeps after which a step whose copies are not yet clear goes back a step. */
	private static final int PATIENCE = 100;

	/** Returns the cell with its edges k times as long (same origin and angles). */
	private static MDBox scaled(MDBox box, double k) {
		return new MDBox(box.getOrigin(true), true, box.getA() * k, box.getB() * k, box.getC() * k, box.getAlpha(),
				box.getBeta(), box.getGamma());
	}

	/**
	 * Returns how far atoms come inside the minimum distance of the grid's atoms and of the copy's
	 * own periodic images (a pair with a hydrogen HomopolymerBuilder.HYDROGEN_ALLOWANCE less),
	 * summed over the atoms.
	 */
	private static double overlap(ModelBuilder.AtomGrid grid, double[][] xyz, boolean[] hydrogen, double minDistance) {
		double sum = 0;
		for (int i = 0; i < xyz.length; i++) {
			sum += Math.max(0, minDistance - HomopolymerBuilder.clearance(grid, xyz[i], hydrogen[i]));
			for (int j = 0; j < i; j++) {
				double d = grid.distance(xyz[i], xyz[j]);
				if (d < ModelBuilder.norm(ModelBuilder.sub(xyz[i], xyz[j])) - 1e-9) {
					sum += Math.max(0, minDistance - (hydrogen[i] || hydrogen[j] ? HomopolymerBuilder.HYDROGEN_ALLOWANCE : 0) - d);
				}
			}
		}
		return sum;
	}

	/** One copy of a mesogen while the cell is built: where it is and where its centre may go. */
	private static class Mesogen {
		final ChemicalSample molecule;
		final PartRef[] atoms;
		final double[][] source;
		final boolean[] hydrogen;
		final double[] center;
		final int axis;
		final double[] low, high;
		Pose pose;

		/** A place of the copy: its centre's fractional coordinates and its atoms about the centre. */
		class Pose {
			final double[] f;
			final double[][] rel;
			final double[][] xyz;

			Pose(MDBox box, double[] f, double[][] rel) {
				this.f = f;
				this.rel = rel;
				double[] c = box.toCartesian(f.clone());
				double[] o = box.getOrigin(true);
				xyz = ModelBuilder.place(rel, new double[3], new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } },
						new double[] { c[0] + o[0], c[1] + o[1], c[2] + o[2] });
			}
		}

		Mesogen(ChemicalSample molecule, int axis, double[] low, double[] high) {
			this.molecule = molecule;
			this.axis = axis;
			this.low = low;
			this.high = high;
			Atoms src = molecule.getAtomsTable();
			atoms = src.getAllPartRefs();
			source = new double[atoms.length][];
			hydrogen = new boolean[atoms.length];
			for (int i = 0; i < atoms.length; i++) {
				source[i] = src.getAtomXYZ(atoms[i]);
				hydrogen[i] = src.getAtomicNumber(atoms[i]) == 1;
			}
			center = src.getCenter(atoms);
		}

		/** Returns a random place of the region, the copy turned along the director. */
		Pose anywhere(MDBox box, double[] director, double maxTilt, Random rnd) {
			double[] f = new double[3];
			for (int k = 0; k < 3; k++) {
				f[k] = low[k] + (high[k] - low[k]) * rnd.nextDouble();
			}
			return new Pose(box, f, ModelBuilder.place(source, center, alongDirector(molecule, director, maxTilt, rnd), new double[3]));
		}

		/**
		 * Returns the place shifted by up to half the step each way and turned about the director
		 * by a few degrees (the tilt kept), the centre brought back into the cell; null when it
		 * leaves its layer.
		 */
		Pose nearby(MDBox box, double[] director, double step, Random rnd) {
			double[] d = box.toLattice(new double[] { step * (rnd.nextDouble() - 0.5), step * (rnd.nextDouble() - 0.5),
					step * (rnd.nextDouble() - 0.5) });
			double[] f = new double[3];
			for (int k = 0; k < 3; k++) {
				f[k] = pose.f[k] + d[k] - Math.floor(pose.f[k] + d[k]);
			}
			if (f[axis] < low[axis] || f[axis] > high[axis]) {
				return null;
			}
			double[][] turn = ModelBuilder.rotationAbout(director, (rnd.nextDouble() - 0.5) * Math.PI / 24);
			return new Pose(box, f, ModelBuilder.place(pose.rel, new double[3], turn, new double[3]));
		}

		/** Adds the copy's atoms to the grid, its hydrogens marked. */
		void add(ModelBuilder.AtomGrid grid) {
			for (int i = 0; i < atoms.length; i++) {
				grid.add(pose.xyz[i], hydrogen[i]);
			}
		}

		void remove(ModelBuilder.AtomGrid grid) {
			for (double[] p : pose.xyz) {
				grid.remove(p);
			}
		}

		/** Copies the molecule into the cell at its place and returns its molecule group. */
		PartRef copyInto(ChemicalSample cell) {
			Map<PartRef, PartRef> map = molecule.copyAtomsAndBondsInto(atoms, cell, null, null);
			PartRefList copy = new PartRefList();
			for (int i = 0; i < atoms.length; i++) {
				PartRef n = map.get(atoms[i]);
				cell.getAtomsTable().setAtomXYZ(n, pose.xyz[i]);
				copy.add(n);
			}
			return cell.getGroups().groupAtoms(molecule.getName(), GroupType.MOLECULE, copy);
		}
	}

	/** Returns the long axis of a molecule: the direction of largest spread of its atoms. */
	public static double[] longAxis(ChemicalSample molecule) {
		Atoms atoms = molecule.getAtomsTable();
		PartRef[] refs = atoms.getAllPartRefs();
		double[] c = atoms.getCenter(refs);
		double[][] cov = new double[3][3];
		for (PartRef r : refs) {
			double[] d = ModelBuilder.sub(atoms.getAtomXYZ(r), c);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cov[i][j] += d[i] * d[j];
				}
			}
		}
		double[] v = { 1, 0.7, 0.3 };
		for (int it = 0; it < 100; it++) {
			double[] w = ModelBuilder.apply(cov, v);
			if (ModelBuilder.norm(w) < 1e-12) {
				return new double[] { 0, 0, 1 };
			}
			v = ModelBuilder.unit(w);
		}
		return v;
	}

	/** Returns the extent of a molecule's atoms along its long axis. */
	static double length(ChemicalSample molecule) {
		double[] axis = longAxis(molecule);
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (PartRef r : molecule.getAtomsTable().getAllPartRefs()) {
			double[] p = molecule.getAtomsTable().getAtomXYZ(r);
			double l = p[0] * axis[0] + p[1] * axis[1] + p[2] * axis[2];
			lo = Math.min(lo, l);
			hi = Math.max(hi, l);
		}
		return hi - lo;
	}

	/** Returns a rotation that turns the molecule's long axis near the director. */
	static double[][] alongDirector(ChemicalSample molecule, double[] director, double maxTilt, Random rnd) {
		double[] axis = longAxis(molecule);
		if (rnd.nextBoolean()) {
			axis = new double[] { -axis[0], -axis[1], -axis[2] };
		}
		double[][] align = ModelBuilder.rotationAligning(axis, director);
		double[][] spin = ModelBuilder.rotationAbout(director, 2 * Math.PI * rnd.nextDouble());
		// tilt about a random axis perpendicular to the director, uniform over the cap
		double[] any = Math.abs(director[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
		double[] perp = ModelBuilder.unit(ModelBuilder.cross(director, any));
		double[] tiltAxis = ModelBuilder.apply(ModelBuilder.rotationAbout(director, 2 * Math.PI * rnd.nextDouble()), perp);
		double cosMax = Math.cos(maxTilt);
		double tilt = Math.acos(1 - rnd.nextDouble() * (1 - cosMax));
		double[][] tiltRot = ModelBuilder.rotationAbout(tiltAxis, tilt);
		return ModelBuilder.mult(tiltRot, ModelBuilder.mult(spin, align));
	}

	/** The page of the order: director, tilt and smectic layers. */
	static class OrderPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final JComboBox<String> m_axis = new JComboBox<String>(new String[] { "a", "b", "c" });
		private final SpinnerNumberModel m_tilt = new SpinnerNumberModel(15.0, 0.0, 90.0, 1.0);
		private final SpinnerNumberModel m_layers = new SpinnerNumberModel(0, 0, 100, 1);

		OrderPage() {
			super("order", ResourceManager.getString("STEP_ORDER"));
			setLayout(new BorderLayout());
			JPanel form = new JPanel(new GridBagLayout());
			m_axis.setSelectedIndex(2);
			int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("DIRECTOR_AXIS"), m_axis);
			row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("MAX_TILT"), new JSpinner(m_tilt));
			HomopolymerBuilder.addRow(form, row, ResourceManager.getString("SMECTIC_LAYERS"), new JSpinner(m_layers));
			add(form, BorderLayout.NORTH);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			return null;
		}

		int getDirectorAxis() {
			return m_axis.getSelectedIndex();
		}

		double getMaxTilt() {
			return m_tilt.getNumber().doubleValue();
		}

		int getLayers() {
			return m_layers.getNumber().intValue();
		}
	}
}
