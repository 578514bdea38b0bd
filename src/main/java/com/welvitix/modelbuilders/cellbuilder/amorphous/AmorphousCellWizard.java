package com.welvitix.modelbuilders.cellbuilder.amorphous;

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

import javax.swing.JCheckBox;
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
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder.Unit;
import com.welvitix.modelbuilders.polymerbuilder.random.RandompolymerBuilder;

/**
 * Builds an amorphous polymer cell: polymer chains are grown unit by unit inside a periodic cell
 * of the target density. Each chain starts with its first monomer at a free random place and
 * orientation; the chains then grow a unit each in turn, every further unit joined head to tail
 * with the torsion that keeps it clear of all atoms already in the cell (periodic images
 * included), the wanted torsion when it is free. Where no unit can be placed clear the cell is
 * refused as too dense.
 * The monomers of each chain are drawn in proportion to their ratios (one monomer: a
 * homopolymer). The cell is saved into the project and announced.
 */
public class AmorphousCellWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(AmorphousCellWizard.class);

	private final Project m_project;
	private final ProjectObject m_location;
	private final String m_name;
	private RandomBuilderWizard.MoleculesPage m_monomersPage;
	private ChainPage m_chainPage;
	private RandomBuilderWizard.CellPage m_cellPage;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 */
	public AmorphousCellWizard(JFrame owner, Project project, ProjectObject location, String name) {
		m_project = project;
		m_location = location;
		m_name = name;
	}

	/** Shows the wizard; on Finish the cell is built, saved and announced. */
	public void show() {
		addWorkspaceListener();
		m_monomersPage = new RandomBuilderWizard.MoleculesPage(m_project, ResourceManager.getString("RATIO"));
		m_chainPage = new ChainPage();
		m_cellPage = new RandomBuilderWizard.CellPage(true);
		Wizard wizard = WizardPage.createWizard(new WizardPage[] { m_monomersPage, m_chainPage, m_cellPage },
				new WizardPage.WizardResultProducer() {
					public Object finish(Map wizardData) throws WizardException {
						return new DeferredWizardResult(true) {
							private volatile boolean m_abort;

							@Override
							public void start(Map settings, ResultProgressHandle progress) {
								try {
									ChemicalSample cell = build(progress, () -> m_abort);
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

	private ChemicalSample build(ResultProgressHandle progress, BooleanSupplier aborted) {
		Random rnd = new Random(m_cellPage.getSeed());
		List<ChemicalSample> monomers = new ArrayList<ChemicalSample>();
		List<Double> ratios = new ArrayList<Double>();
		for (Map.Entry<File, Number> e : m_monomersPage.getChosen().entrySet()) {
			monomers.add(ModelBuilder.readSample(e.getKey()));
			ratios.add(e.getValue().doubleValue());
		}
		double[] w = new double[ratios.size()];
		for (int i = 0; i < w.length; i++) {
			w[i] = ratios.get(i);
		}
		List<List<ChemicalSample>> chains = new ArrayList<List<ChemicalSample>>();
		for (int c = 0; c < m_chainPage.getChains(); c++) {
			chains.add(RandompolymerBuilder.randomSequence(monomers, w, m_chainPage.getUnits(), rnd));
		}
		MDBox box = m_cellPage.getBox(chainsMass(chains));
		return buildAmorphousCell(chains, box, m_cellPage.getMinDistance(), m_cellPage.getMaxTries(),
				m_chainPage.getTorsion(), m_chainPage.isRandomTorsion(), rnd, m_name, progress, aborted);
	}

	/** Returns the mass (amu) of chains: their monomers less the two hydrogens of each join. */
	public static double chainsMass(List<List<ChemicalSample>> chains) {
		double mass = 0;
		for (List<ChemicalSample> chain : chains) {
			for (ChemicalSample m : chain) {
				mass += ModelBuilder.getMass(m);
			}
			mass -= 2 * (chain.size() - 1) * PeriodicTable.getAtomicWeight(1);
		}
		return mass;
	}

	/**
	 * Grows polymer chains in a periodic cell.
	 * @param chains the monomer sequence of each chain
	 * @param box the cell
	 * @param minDistance smallest distance allowed between an atom of a unit and atoms placed before
	 *            (bonded 1-2 and 1-3 pairs left out; hydrogens see HomopolymerBuilder.HYDROGEN_ALLOWANCE)
	 * @param maxTries placements tried for each chain's first unit (the chain is started again
	 *            when a later unit finds no clear place)
	 * @param torsion the wanted backbone torsion, degrees
	 * @param randomTorsion true for random wanted torsions
	 * @param rnd random numbers
	 * @param name the name of the cell
	 * @param progress progress (may be null)
	 * @param aborted tells when to stop (may be null)
	 * @return the cell, or null when stopped
	 */
	public static ChemicalSample buildAmorphousCell(List<List<ChemicalSample>> chains, MDBox box, double minDistance,
			int maxTries, double torsion, boolean randomTorsion, Random rnd, String name, ResultProgressHandle progress,
			BooleanSupplier aborted) {
		ChemicalSample cell = new ChemicalSample(name, null);
		cell.getMDBoxPart().setBox(box);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, minDistance);
		double[] origin = box.getOrigin(true);
		List<PartRefList> grown = growChains(cell, units(chains), grid, minDistance, maxTries, torsion, randomTorsion, rnd,
				() -> {
					double[] p = box.toCartesian(new double[] { rnd.nextDouble(), rnd.nextDouble(), rnd.nextDouble() });
					return new double[] { p[0] + origin[0], p[1] + origin[1], p[2] + origin[2] };
				}, progress, aborted);
		if (grown == null) {
			return null;
		}
		PartRefList groups = new PartRefList();
		for (int c = 0; c < grown.size(); c++) {
			groups.add(cell.getGroups().groupAtoms(name + "_" + (c + 1), GroupType.MOLECULE, grown.get(c)));
		}
		cell.getSupergroups().groupGroups(name, groups);
		cell.setName(name);
		return cell;
	}

	/** Returns the units of monomer sequences (one unit per monomer sample). */
	public static List<List<Unit>> units(List<List<ChemicalSample>> chains) {
		java.util.Map<ChemicalSample, Unit> units = new java.util.HashMap<ChemicalSample, Unit>();
		List<List<Unit>> out = new ArrayList<List<Unit>>();
		for (List<ChemicalSample> chain : chains) {
			List<Unit> seq = new ArrayList<Unit>();
			for (ChemicalSample m : chain) {
				seq.add(units.computeIfAbsent(m, Unit::monomer));
			}
			out.add(seq);
		}
		return out;
	}

	/**
	 * Grows chains in a cell side by side, one unit of each in turn, so that the last chain finds
	 * as much room as the first. Each chain starts at a random place and orientation where its
	 * first unit is free; a chain whose growth is given up (see HomopolymerBuilder.Growth) starts
	 * again elsewhere.
	 * @param seqs the units of each chain
	 * @param grid atoms already placed (the chains' atoms are added)
	 * @param minDistance the clearance of every unit (see HomopolymerBuilder.Growth)
	 * @param maxTries starts tried for each chain
	 * @param where draws a starting place
	 * @return the atoms of each chain, or null when stopped
	 * @throws IllegalStateException (the cell is too dense) when a chain finds no room
	 */
	public static List<PartRefList> growChains(ChemicalSample cell, List<List<Unit>> seqs, ModelBuilder.AtomGrid grid,
			double minDistance, int maxTries, double torsion, boolean randomTorsion, Random rnd,
			java.util.function.Supplier<double[]> where, ResultProgressHandle progress, BooleanSupplier aborted) {
		List<HomopolymerBuilder.Growth> growths = new ArrayList<HomopolymerBuilder.Growth>();
		int[] tries = new int[seqs.size()];
		for (List<Unit> seq : seqs) {
			growths.add(new HomopolymerBuilder.Growth(cell, seq, grid, torsion, randomTorsion, false, minDistance, rnd));
		}
		boolean[] started = new boolean[seqs.size()];
		int done = 0;
		while (done < seqs.size()) {
			if (aborted != null && aborted.getAsBoolean()) {
				return null;
			}
			int before = done;
			done = 0;
			for (int c = 0; c < seqs.size(); c++) {
				HomopolymerBuilder.Growth g = growths.get(c);
				while (!started[c]) {
					if (tries[c]++ >= maxTries) {
						throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CELL_TOO_DENSE"), before,
								seqs.size()));
					}
					started[c] = g.start(where.get(), ModelBuilder.randomRotation(rnd));
				}
				if (!g.isDone() && !g.step()) {
					started[c] = false;
				}
				done += g.isDone() ? 1 : 0;
			}
			if (done > before && progress != null) {
				progress.setProgress(MessageFormat.format(ResourceManager.getString("GROWN_CHAINS"), done, seqs.size()), done,
						seqs.size());
			}
		}
		List<PartRefList> out = new ArrayList<PartRefList>();
		for (HomopolymerBuilder.Growth g : growths) {
			out.add(g.getAtoms());
		}
		return out;
	}

	/** The page of the chains: units per chain, number of chains and torsions. */
	static class ChainPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final SpinnerNumberModel m_units = new SpinnerNumberModel(20, 1, 100000, 1);
		private final SpinnerNumberModel m_chains = new SpinnerNumberModel(5, 1, 10000, 1);
		private final SpinnerNumberModel m_torsion = new SpinnerNumberModel(180.0, -180.0, 180.0, 5.0);
		private final JCheckBox m_random = new JCheckBox(ResourceManager.getString("RANDOM_TORSIONS"), true);

		ChainPage() {
			super("chains", ResourceManager.getString("STEP_CHAINS"));
			setLayout(new BorderLayout());
			JPanel form = new JPanel(new GridBagLayout());
			int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("NUMBER_OF_UNITS"), new JSpinner(m_units));
			row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("NUMBER_OF_CHAINS"), new JSpinner(m_chains));
			row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("BACKBONE_TORSION"), new JSpinner(m_torsion));
			HomopolymerBuilder.addRow(form, row, "", m_random);
			add(form, BorderLayout.NORTH);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			return null;
		}

		int getUnits() {
			return m_units.getNumber().intValue();
		}

		int getChains() {
			return m_chains.getNumber().intValue();
		}

		double getTorsion() {
			return m_torsion.getNumber().doubleValue();
		}

		boolean isRandomTorsion() {
			return m_random.isSelected();
		}
	}
}
