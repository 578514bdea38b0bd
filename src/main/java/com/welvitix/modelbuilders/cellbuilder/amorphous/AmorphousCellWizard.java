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
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.PartRef;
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
 * included), the wanted torsion when it is free. Units are placed a little nearer than the
 * minimum distance where nothing farther is free, and the chains are then moved apart (see
 * relieve). Where no unit can be placed or the chains cannot be moved apart the cell is refused
 * as too dense.
 * The monomers of each chain are drawn in proportion to their ratios (one monomer: a
 * homopolymer). The cell is saved into the project and announced.
 */
public class AmorphousCellWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(AmorphousCellWizard.class);

	/** The share of the minimum distance the chains are grown with; they are then moved apart (see relieve). */
	private static final double GROWN_AT = 0.7;
	/** Sweeps of relieve before the cell is given up as too dense. */
	private static final int RELIEF_SWEEPS = 1000;
	/** Times the chains are grown before the cell is given up as too dense because they cannot be moved apart. */
	private static final int GROWTHS = 3;
	/** How much farther than the minimum distance relieve pushes a pair apart, and how far an atom
	 * may move before relieve looks for its neighbours again (angstrom). */
	private static final double RELIEF_MARGIN = 0.15, RELIEF_SKIN = 1.0;
	/** How much a 1-2 or 1-3 distance may be off its grown length when relieve is done (angstrom). */
	private static final double RELIEF_TOLERANCE = 0.005;
	/** Rounds over the 1-2 and 1-3 pairs in each sweep of relieve. */
	private static final int RELIEF_ROUNDS = 20;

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

	/**
	 * Returns the units of monomer sequences (one unit per monomer sample), their backbone bonds
	 * turned trans and side groups staggered: a monomer drawn coiled (a methacrylate embedded with
	 * its backbone eclipsed) grows chains that crowd each other out of the cell.
	 */
	public static List<List<Unit>> units(List<List<ChemicalSample>> chains) {
		java.util.Map<ChemicalSample, Unit> units = new java.util.HashMap<ChemicalSample, Unit>();
		List<List<Unit>> out = new ArrayList<List<Unit>>();
		for (List<ChemicalSample> chain : chains) {
			List<Unit> seq = new ArrayList<Unit>();
			for (ChemicalSample m : chain) {
				seq.add(units.computeIfAbsent(m, x -> Unit.monomer(HomopolymerBuilder.extended(x, HomopolymerBuilder.SIDE_TORSIONS[0]))));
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
	 * @param minDistance the distance every atom of the chains keeps from the others (hydrogens
	 *            HomopolymerBuilder.HYDROGEN_ALLOWANCE less); the units are grown with GROWN_AT of
	 *            it and then moved apart (see relieve)
	 * @param maxTries starts tried for each chain
	 * @param where draws a starting place
	 * @return the atoms of each chain, or null when stopped
	 * @throws IllegalStateException (the cell is too dense) when a chain finds no room or the chains
	 *             cannot be moved apart
	 */
	public static List<PartRefList> growChains(ChemicalSample cell, List<List<Unit>> seqs, ModelBuilder.AtomGrid grid,
			double minDistance, int maxTries, double torsion, boolean randomTorsion, Random rnd,
			java.util.function.Supplier<double[]> where, ResultProgressHandle progress, BooleanSupplier aborted) {
		List<HomopolymerBuilder.Growth> growths = new ArrayList<HomopolymerBuilder.Growth>();
		int[] tries = new int[seqs.size()];
		for (List<Unit> seq : seqs) {
			growths.add(new HomopolymerBuilder.Growth(cell, seq, grid, torsion, randomTorsion, false, GROWN_AT * minDistance, rnd));
		}
		boolean[] started = new boolean[seqs.size()];
		List<PartRefList> out = new ArrayList<PartRefList>();
		int done = 0, clear = 0, grown = 0;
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
			if (done == seqs.size()) {
				out.clear();
				for (HomopolymerBuilder.Growth g : growths) {
					out.add(g.getAtoms());
				}
				clear = relieve(cell, out, minDistance, aborted);
				// chains that cannot be moved apart are taken out (relieve moved none) and grown again
				if (clear >= 0 && clear < out.size() && ++grown < GROWTHS) {
					for (HomopolymerBuilder.Growth g : growths) {
						g.remove();
					}
					java.util.Arrays.fill(started, false);
					done = 0;
				}
			}
		}
		if (clear < 0) {
			return null;
		}
		if (clear < out.size()) {
			// the progress line told the chains grown: it tells those clear, as the refusal does
			if (progress != null) {
				progress.setProgress(MessageFormat.format(ResourceManager.getString("GROWN_CHAINS"), clear, out.size()), clear, out.size());
			}
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CELL_TOO_DENSE"), clear, out.size()));
		}
		return out;
	}

	/**
	 * Moves the atoms of chains apart until none is nearer than the minimum distance to another
	 * (a pair with a hydrogen HomopolymerBuilder.HYDROGEN_ALLOWANCE nearer, bonded 1-2 and 1-3 pairs
	 * left out, periodic images included). Sweep after sweep each pair too near is pushed a little
	 * beyond the distance and each 1-2 and 1-3 pair of the chains is brought back to its length, so
	 * that bonds and angles keep their shape while torsions give way. Other atoms stay in place.
	 * @param chains the atoms that may move, by chain
	 * @return the chains with no atom too near another (all of them when relieved), or -1 when stopped
	 */
	public static int relieve(ChemicalSample cell, List<PartRefList> chains, double minDistance, BooleanSupplier aborted) {
		return relieve(cell, chains, minDistance, RELIEF_SWEEPS, aborted);
	}

	/** Moves the atoms of chains apart as above, in at most sweeps sweeps. */
	public static int relieve(ChemicalSample cell, List<PartRefList> chains, double minDistance, int sweeps, BooleanSupplier aborted) {
		Atoms atoms = cell.getAtomsTable();
		MDBox box = cell.getMDBox();
		int n = atoms.size();
		Map<PartRef, Integer> index = new java.util.HashMap<PartRef, Integer>();
		double[][] p = new double[n][];
		boolean[] hydrogen = new boolean[n];
		for (int i = 0; i < n; i++) {
			index.put(atoms.getPartRef(i), i);
			p[i] = atoms.getAtomXYZ(i);
			hydrogen[i] = atoms.getAtomicNumber(i) == 1;
		}
		int[] chain = new int[n]; // 1 + the chain of a movable atom, 0 for the others
		for (int c = 0; c < chains.size(); c++) {
			for (int k = 0; k < chains.get(c).size(); k++) {
				chain[index.get(chains.get(c).get(k))] = c + 1;
			}
		}
		// the 1-2 and 1-3 pairs (i * n + j, i < j) with a movable atom, and their lengths
		Map<Long, Double> lengths = new java.util.HashMap<Long, Double>();
		for (int i = 0; i < n; i++) {
			PartRef[] bonded = atoms.getBondedAtoms(atoms.getPartRef(i));
			for (int a = 0; a < bonded.length; a++) {
				int j = index.get(bonded[a]);
				lengths.put((long) Math.min(i, j) * n + Math.max(i, j), ModelBuilder.norm(image(box, p[i], p[j])));
				for (int b = a + 1; b < bonded.length; b++) {
					int k = index.get(bonded[b]);
					lengths.put((long) Math.min(j, k) * n + Math.max(j, k), ModelBuilder.norm(image(box, p[j], p[k])));
				}
			}
		}
		lengths.keySet().removeIf(key -> chain[(int) (key / n)] == 0 && chain[(int) (key % n)] == 0);
		List<int[]> pairs = new ArrayList<int[]>();
		double[][] listed = new double[n][];
		double off = Double.MAX_VALUE;
		int left = 0;
		for (int sweep = 0; sweep < sweeps; sweep++) {
			if (aborted != null && aborted.getAsBoolean()) {
				return -1;
			}
			boolean moved = sweep == 0;
			for (int i = 0; i < n && !moved; i++) {
				moved = chain[i] > 0 && ModelBuilder.norm(ModelBuilder.sub(p[i], listed[i])) > RELIEF_SKIN / 2;
			}
			if (moved) {
				// the pairs that may come too near before an atom moves RELIEF_SKIN / 2
				pairs.clear();
				for (int i = 0; i < n; i++) {
					listed[i] = p[i].clone();
					for (int j = chain[i] > 0 ? i + 1 : n; j < n; j++) {
						if (!lengths.containsKey((long) i * n + j)
								&& ModelBuilder.norm(image(box, p[i], p[j])) < minDistance + RELIEF_SKIN) {
							pairs.add(new int[] { i, j });
						}
					}
					for (int j = 0; chain[i] == 0 && j < n; j++) {
						if (chain[j] > 0 && ModelBuilder.norm(image(box, p[i], p[j])) < minDistance + RELIEF_SKIN) {
							pairs.add(new int[] { i, j });
						}
					}
				}
			}
			boolean[] near = new boolean[chains.size() + 1];
			for (int[] q : pairs) {
				double limit = minDistance - (hydrogen[q[0]] || hydrogen[q[1]] ? HomopolymerBuilder.HYDROGEN_ALLOWANCE : 0);
				double[] v = image(box, p[q[0]], p[q[1]]);
				if (ModelBuilder.norm(v) < limit) {
					near[chain[q[0]]] = near[chain[q[1]]] = true;
					pull(p, chain, q[0], q[1], v, limit + RELIEF_MARGIN);
				}
			}
			int clear = 0;
			for (int c = 1; c < near.length; c++) {
				clear += near[c] ? 0 : 1;
			}
			if (clear == chains.size() && off < RELIEF_TOLERANCE) {
				for (int i = 0; i < n; i++) {
					if (chain[i] > 0) {
						atoms.setAtomXYZ(i, p[i]);
					}
				}
				return clear;
			}
			left = Math.min(clear, chains.size() - 1);
			// the 1-2 and 1-3 pairs back to their lengths (in a few rounds, as each atom is in several)
			off = Double.MAX_VALUE;
			for (int round = 0; round < RELIEF_ROUNDS && off >= RELIEF_TOLERANCE; round++) {
				off = 0;
				for (Map.Entry<Long, Double> e : lengths.entrySet()) {
					int i = (int) (e.getKey() / n), j = (int) (e.getKey() % n);
					double[] v = image(box, p[i], p[j]);
					off = Math.max(off, Math.abs(ModelBuilder.norm(v) - e.getValue()));
					pull(p, chain, i, j, v, e.getValue());
				}
			}
		}
		return left;
	}

	/** Returns q - p by minimum image. */
	private static double[] image(MDBox box, double[] p, double[] q) {
		double[] f = box.toLattice(ModelBuilder.sub(q, p));
		for (int k = 0; k < 3; k++) {
			f[k] -= Math.rint(f[k]);
		}
		return box.toCartesian(f);
	}

	/** Moves atoms i and j (those in a chain) along v, from i to j, to the distance asked. */
	private static void pull(double[][] p, int[] chain, int i, int j, double[] v, double distance) {
		double d = ModelBuilder.norm(v);
		if (d < 1e-9 || chain[i] + chain[j] == 0) {
			return;
		}
		double s = (distance - d) / d / (chain[i] > 0 && chain[j] > 0 ? 2 : 1);
		for (int k = 0; k < 3; k++) {
			p[i][k] -= chain[i] > 0 ? s * v[k] : 0;
			p[j][k] += chain[j] > 0 ? s * v[k] : 0;
		}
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
