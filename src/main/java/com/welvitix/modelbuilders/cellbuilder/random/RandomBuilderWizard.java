package com.welvitix.modelbuilders.cellbuilder.random;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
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
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a periodic cell filled at random: the chosen molecules, each the chosen number of times,
 * are put at random positions and orientations into a cell whose size gives the target density,
 * and a copy is only accepted when none of its atoms comes closer than the minimum distance to an
 * atom already placed (periodic images included). Each copy is a molecule group, and the copies
 * of one sample form a supergroup. The cell is saved into the project and announced.
 */
public class RandomBuilderWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(RandomBuilderWizard.class);

	/** The frame the wizard belongs to. */
	protected final JFrame m_owner;
	/** The project whose samples are offered. */
	protected final Project m_project;
	/** Where the cell is saved. */
	protected final ProjectObject m_location;
	/** The name of the cell. */
	protected final String m_name;
	/** The page of the molecules. */
	protected MoleculesPage m_moleculesPage;
	/** The page of the cell. */
	protected CellPage m_cellPage;

	/** Turns each copy of a molecule as it is placed. */
	public interface Orienter {
		/**
		 * @param molecule the molecule placed
		 * @param rnd random numbers
		 * @return the rotation of the copy about its centre
		 */
		double[][] rotation(ChemicalSample molecule, Random rnd);
	}

	/** Uniform random orientations. */
	public static final Orienter RANDOM_ORIENTATION = (m, rnd) -> ModelBuilder.randomRotation(rnd);

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 */
	public RandomBuilderWizard(JFrame owner, Project project, ProjectObject location, String name) {
		m_owner = owner;
		m_project = project;
		m_location = location;
		m_name = name;
	}

	/** Returns the pages of the wizard, in order. */
	protected WizardPage[] createPages() {
		m_moleculesPage = new MoleculesPage(m_project, ResourceManager.getString("NUMBER_OF_MOLECULES"));
		m_cellPage = new CellPage(true);
		return new WizardPage[] { m_moleculesPage, m_cellPage };
	}

	/** Shows the wizard; on Finish the cell is built, saved and announced. */
	public void show() {
		addWorkspaceListener();
		Wizard wizard = WizardPage.createWizard(createPages(), new WizardPage.WizardResultProducer() {
			public Object finish(Map wizardData) throws WizardException {
				return new DeferredWizardResult(true) {
					private volatile boolean m_abort;

					@Override
					public void start(Map settings, ResultProgressHandle progress) {
						try {
							ChemicalSample cell = build(new Random(m_cellPage.getSeed()), progress, () -> m_abort);
							if (cell == null) {
								progress.failed(ResourceManager.getString("BUILD_CANCELLED"), true);
								return;
							}
							File file = ModelBuilder.saveSample(cell, m_location, m_name);
							fireBuiltEvent(new ModelBuilderEvent(m_location, file, cell, true));
							progress.finished(file);
						} catch (RuntimeException e) {
							logger.error("build", e);
							progress.failed(e.getMessage() == null ? e.toString() : e.getMessage(), true);
						}
					}

					@Override
					public void abort() {
						m_abort = true;
					}
				};
			}

			public boolean cancel(Map settings) {
				return true;
			}
		});
		ModelBuilder.showWizard(wizard);
	}

	/**
	 * Builds the cell from the pages' choices.
	 * @param rnd random numbers
	 * @param progress progress (may be null)
	 * @param aborted tells when the user cancelled
	 * @return the cell, or null when cancelled
	 */
	protected ChemicalSample build(Random rnd, ResultProgressHandle progress, java.util.function.BooleanSupplier aborted) {
		List<ChemicalSample> kinds = new ArrayList<ChemicalSample>();
		List<Integer> counts = new ArrayList<Integer>();
		for (Map.Entry<File, Number> e : m_moleculesPage.getChosen().entrySet()) {
			kinds.add(ModelBuilder.readSample(e.getKey()));
			counts.add(e.getValue().intValue());
		}
		double mass = 0;
		for (int i = 0; i < kinds.size(); i++) {
			mass += counts.get(i) * ModelBuilder.getMass(kinds.get(i));
		}
		MDBox box = m_cellPage.getBox(mass);
		return packCell(kinds, counts, box, m_cellPage.getMinDistance(), m_cellPage.getMaxTries(), rnd,
				RANDOM_ORIENTATION, m_name, progress, aborted);
	}

	/**
	 * Fills a new periodic cell with molecules.
	 * @param kinds the molecules
	 * @param counts how many copies of each
	 * @param box the cell
	 * @param minDistance the smallest distance allowed between atoms of different copies
	 * @param maxTries the placements tried per copy before giving up
	 * @param rnd random numbers
	 * @param orienter the orientation of each copy
	 * @param name the name of the cell
	 * @param progress progress (may be null)
	 * @param aborted tells when to stop (may be null)
	 * @return the cell, or null when stopped
	 * @throws IllegalStateException when a copy finds no free place
	 */
	public static ChemicalSample packCell(List<ChemicalSample> kinds, List<Integer> counts, MDBox box,
			double minDistance, int maxTries, Random rnd, Orienter orienter, String name, ResultProgressHandle progress,
			java.util.function.BooleanSupplier aborted) {
		ChemicalSample cell = new ChemicalSample(name, null);
		cell.getMDBoxPart().setBox(box);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, minDistance);
		List<Integer> order = new ArrayList<Integer>();
		int total = 0;
		for (int i = 0; i < kinds.size(); i++) {
			order.add(i);
			total += counts.get(i);
		}
		// big molecules first: they are the hardest to fit
		order.sort(Comparator.comparingInt((Integer i) -> -kinds.get(i).getAtomCount()));
		int done = 0;
		for (int i : order) {
			PartRefList groups = new PartRefList();
			for (int n = 0; n < counts.get(i); n++) {
				if (aborted != null && aborted.getAsBoolean()) {
					return null;
				}
				PartRef g = placeMolecule(cell, grid, kinds.get(i), box, new double[3], new double[] { 1, 1, 1 },
						minDistance, maxTries, rnd, orienter);
				if (g == null) {
					throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CELL_TOO_DENSE"), done, total));
				}
				groups.add(g);
				done++;
				if (progress != null) {
					progress.setProgress(MessageFormat.format(ResourceManager.getString("PLACED_MOLECULES"), done, total), done, total);
				}
			}
			if (groups.size() > 0) {
				cell.getSupergroups().groupGroups(kinds.get(i).getName(), groups);
			}
		}
		cell.setName(name);
		return cell;
	}

	/**
	 * Puts one copy of a molecule at a free random place of a region of the cell.
	 * @param cell the cell sample
	 * @param grid the atoms already placed (the copy's atoms are added)
	 * @param molecule the molecule
	 * @param box the cell
	 * @param low lower fractional corner of the region where the centre may go
	 * @param high upper fractional corner of the region
	 * @param minDistance the smallest distance allowed to atoms already placed
	 * @param maxTries placements tried
	 * @param rnd random numbers
	 * @param orienter the orientation of the copy
	 * @return the copy's molecule group, or null when no free place was found
	 */
	public static PartRef placeMolecule(ChemicalSample cell, ModelBuilder.AtomGrid grid, ChemicalSample molecule,
			MDBox box, double[] low, double[] high, double minDistance, int maxTries, Random rnd, Orienter orienter) {
		Atoms src = molecule.getAtomsTable();
		PartRef[] atoms = src.getAllPartRefs();
		double[][] xyz = new double[atoms.length][];
		for (int i = 0; i < atoms.length; i++) {
			xyz[i] = src.getAtomXYZ(atoms[i]);
		}
		double[] center = src.getCenter(atoms);
		double[] origin = box.getOrigin(true);
		for (int t = 0; t < maxTries; t++) {
			double[] f = new double[3];
			for (int k = 0; k < 3; k++) {
				f[k] = low[k] + (high[k] - low[k]) * rnd.nextDouble();
			}
			double[] c = box.toCartesian(f);
			double[] location = { c[0] + origin[0], c[1] + origin[1], c[2] + origin[2] };
			double[][] placed = ModelBuilder.place(xyz, center, orienter.rotation(molecule, rnd), location);
			boolean free = true;
			for (double[] p : placed) {
				if (grid.nearest(p) < minDistance) {
					free = false;
					break;
				}
			}
			if (!free) {
				continue;
			}
			Map<PartRef, PartRef> map = molecule.copyAtomsAndBondsInto(atoms, cell, null, null);
			PartRefList copy = new PartRefList();
			for (int i = 0; i < atoms.length; i++) {
				PartRef n = map.get(atoms[i]);
				cell.getAtomsTable().setAtomXYZ(n, placed[i]);
				copy.add(n);
				grid.add(placed[i]);
			}
			return cell.getGroups().groupAtoms(molecule.getName(), GroupType.MOLECULE, copy);
		}
		return null;
	}

	/** The page where the molecules and their numbers of copies are chosen. */
	public static class MoleculesPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final ModelBuilder.SampleTablePanel m_table;

		/**
		 * @param project the project whose samples are offered
		 * @param valueName the title of the number column
		 */
		public MoleculesPage(Project project, String valueName) {
			super("molecules", ResourceManager.getString("STEP_MOLECULES"));
			setLayout(new BorderLayout());
			m_table = new ModelBuilder.SampleTablePanel(project, valueName, true);
			add(m_table, BorderLayout.CENTER);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			return getChosen().isEmpty() ? ResourceManager.getString("SELECT_MOLECULES") : null;
		}

		/** Returns the chosen samples and their numbers. */
		public Map<File, Number> getChosen() {
			return m_table.getChosen();
		}
	}

	/** The page of the cell: density, shape, minimum distance, tries and seed. */
	public static class CellPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final SpinnerNumberModel m_density = new SpinnerNumberModel(1.0, 0.01, 25.0, 0.05);
		private final SpinnerNumberModel m_bRatio = new SpinnerNumberModel(1.0, 0.1, 10.0, 0.1);
		private final SpinnerNumberModel m_cRatio = new SpinnerNumberModel(1.0, 0.1, 10.0, 0.1);
		private final SpinnerNumberModel m_alpha = new SpinnerNumberModel(90.0, 30.0, 150.0, 1.0);
		private final SpinnerNumberModel m_beta = new SpinnerNumberModel(90.0, 30.0, 150.0, 1.0);
		private final SpinnerNumberModel m_gamma = new SpinnerNumberModel(90.0, 30.0, 150.0, 1.0);
		private final SpinnerNumberModel m_minDistance = new SpinnerNumberModel(2.0, 0.5, 10.0, 0.1);
		private final SpinnerNumberModel m_tries = new SpinnerNumberModel(2000, 1, 1000000, 100);
		private final SpinnerNumberModel m_seed = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);
		private final JPanel m_form = new JPanel(new GridBagLayout());
		private int m_row = 0;

		/** @param shape true to offer the cell's ratios and angles */
		public CellPage(boolean shape) {
			super("cell", ResourceManager.getString("STEP_CELL"));
			setLayout(new BorderLayout());
			add(m_form, BorderLayout.NORTH);
			addField("DENSITY", new JSpinner(m_density));
			if (shape) {
				addField("B_TO_A_RATIO", new JSpinner(m_bRatio));
				addField("C_TO_A_RATIO", new JSpinner(m_cRatio));
				addField("ALPHA", new JSpinner(m_alpha));
				addField("BETA", new JSpinner(m_beta));
				addField("GAMMA", new JSpinner(m_gamma));
			}
			addField("MIN_DISTANCE", new JSpinner(m_minDistance));
			addField("MAX_TRIES", new JSpinner(m_tries));
			addField("RANDOM_SEED", new JSpinner(m_seed));
		}

		/** Adds a labelled field (label by resource key). */
		public void addField(String key, java.awt.Component field) {
			m_row = HomopolymerBuilder.addRow(m_form, m_row, ResourceManager.getString(key), (javax.swing.JComponent) field);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			MDBox box = getBox(1.0);
			return box.isBoxValid() ? null : ResourceManager.getString("INVALID_CELL_ANGLES");
		}

		/** Returns the cell that gives the density for a mass (amu). */
		public MDBox getBox(double mass) {
			return ModelBuilder.boxForDensity(mass, getDensity(), m_bRatio.getNumber().doubleValue(),
					m_cRatio.getNumber().doubleValue(), m_alpha.getNumber().doubleValue(),
					m_beta.getNumber().doubleValue(), m_gamma.getNumber().doubleValue());
		}

		/** Returns the target density in g/cm3. */
		public double getDensity() {
			return m_density.getNumber().doubleValue();
		}

		/** Returns the smallest distance allowed between atoms of different molecules. */
		public double getMinDistance() {
			return m_minDistance.getNumber().doubleValue();
		}

		/** Returns the placements tried per molecule. */
		public int getMaxTries() {
			return m_tries.getNumber().intValue();
		}

		/** Returns the random seed. */
		public long getSeed() {
			return m_seed.getNumber().longValue();
		}
	}
}
