package com.welvitix.modelbuilders.polymerbuilder.homo;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ModelBuilderListener;
import com.welvitix.modelbuilders.ResourceManager;

/**
 * Builds a linear homopolymer: the monomer (a sample whose head and tail hydrogens are marked with
 * the Monomer menu) is repeated the requested number of times, each unit joined head to tail in
 * place of the two hydrogens, with the chosen backbone torsion (or random torsions turned away
 * from overlaps). The polymer is saved into the project and announced to the
 * listeners. Subclasses (random and block copolymers) change only how the sequence of monomers is
 * chosen. The chain growth is also used by the dendrimer and cell builders.
 */
public class HomopolymerBuilder extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(HomopolymerBuilder.class);

	/** Atoms closer than this (angstrom) to atoms of other units count as an overlap. */
	public static final double MIN_CLEARANCE = 1.6;
	/** The torsions of side groups tried, in turn, in a monomer whose bonds are turned (degrees). */
	public static final double[] SIDE_TORSIONS = { 180.0, 60.0, -60.0 };
	/** How much nearer than the clearance asked a hydrogen may come to other atoms (angstrom). */
	public static final double HYDROGEN_ALLOWANCE = 0.5;
	/** Torsion trials when the chosen torsion makes an overlap. */
	private static final int TORSION_TRIALS = 24;

	/** The project whose samples are offered. */
	protected final Project m_project;
	/** Where the result goes. */
	protected final ProjectObject m_location;
	/** The name of the result. */
	protected final String m_name;
	private final ModelBuilder m_builder = new ModelBuilder() {
	};

	private JComboBox<File> m_monomerCombo;
	private final SpinnerNumberModel m_unitsModel = new SpinnerNumberModel(10, 1, 10000, 1);
	private final SpinnerNumberModel m_torsionModel = new SpinnerNumberModel(180.0, -180.0, 180.0, 5.0);
	private final JCheckBox m_randomTorsion = new JCheckBox(ResourceManager.getString("RANDOM_TORSIONS"));
	private final SpinnerNumberModel m_seedModel = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);

	/**
	 * A monomer: its sample, its head and tail hydrogens (or dendrimer head and tails) and the
	 * atoms they sit on.
	 */
	public static class Unit {
		/** The monomer sample. */
		public final ChemicalSample m_sample;
		/** The head hydrogen (replaced by the bond to the previous unit). */
		public final PartRef m_head;
		/** The tail hydrogens (each may be replaced by a bond to a next unit). */
		public final PartRef[] m_tails;

		/**
		 * @param sample the monomer sample
		 * @param head its head hydrogen
		 * @param tails its tail hydrogens
		 */
		public Unit(ChemicalSample sample, PartRef head, PartRef[] tails) {
			m_sample = sample;
			m_head = head;
			m_tails = tails;
		}

		/** Reads a polymer monomer: exactly one head and one tail mark. */
		public static Unit monomer(ChemicalSample cs) {
			PartRef[] head = marked(cs, MonomerType.MONOMER_HEAD);
			PartRef[] tail = marked(cs, MonomerType.MONOMER_TAIL);
			if (head.length != 1 || tail.length != 1) {
				throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("MONOMER_NOT_MARKED"), cs.getName()));
			}
			return new Unit(cs, head[0], tail);
		}

		/** Returns the atoms of a sample marked with a monomer role, each checked to have a neighbour. */
		public static PartRef[] marked(ChemicalSample cs, MonomerType type) {
			Atoms atoms = cs.getAtomsTable();
			List<PartRef> out = new ArrayList<PartRef>();
			for (PartRef a : atoms.getAllPartRefs()) {
				if (atoms.getMonomerAtomType(a) == type) {
					if (atoms.getBondedAtoms(a).length != 1) {
						throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("MONOMER_MARK_NOT_TERMINAL"),
								cs.getName()));
					}
					out.add(a);
				}
			}
			return out.toArray(new PartRef[0]);
		}
	}

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the polymer is saved (a project or folder)
	 * @param name the name of the polymer
	 */
	public HomopolymerBuilder(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, true);
		m_project = project;
		m_location = location;
		m_name = name;
		setTitle(ResourceManager.getString(getTitleKey()));
		initGUI();
		pack();
		setLocationRelativeTo(owner);
	}

	/** Returns the key of the title. */
	protected String getTitleKey() {
		return "HOMOPOLYMER_BUILDER";
	}

	/** Adds a listener told about the polymer built. */
	public void addListener(ModelBuilderListener listener) {
		m_builder.addListener(listener);
	}

	private void initGUI() {
		JPanel main = new JPanel(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.add(createMonomerPanel(), BorderLayout.CENTER);
		JPanel options = new JPanel(new GridBagLayout());
		options.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("CHAIN_OPTIONS")));
		int row = 0;
		row = addRow(options, row, ResourceManager.getString(getUnitsKey()), new JSpinner(m_unitsModel));
		row = addRow(options, row, ResourceManager.getString("BACKBONE_TORSION"), new JSpinner(m_torsionModel));
		row = addRow(options, row, "", m_randomTorsion);
		addRow(options, row, ResourceManager.getString("RANDOM_SEED"), new JSpinner(m_seedModel));
		main.add(options, BorderLayout.SOUTH);
		JButton ok = new JButton(ResourceManager.getString("BUILD"));
		JButton cancel = new JButton(ResourceManager.getString("CANCEL"));
		ok.addActionListener(e -> build());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
	}

	/** Adds a labelled row to a form panel and returns the next row. */
	public static int addRow(JPanel panel, int row, String label, JComponent field) {
		panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		return row + 1;
	}

	/** Returns the key of the label of the unit count. */
	protected String getUnitsKey() {
		return "NUMBER_OF_UNITS";
	}

	/** Creates the panel where the monomers are chosen. */
	protected JComponent createMonomerPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("MONOMER")));
		m_monomerCombo = new JComboBox<File>(ModelBuilder.listSamples(m_project).toArray(new File[0]));
		m_monomerCombo.setRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value instanceof File ? ((File) value).getName() : value,
						index, isSelected, cellHasFocus);
			}
		});
		addRow(p, 0, ResourceManager.getString("MONOMER"), m_monomerCombo);
		return p;
	}

	/** Returns the number of units asked for. */
	protected int getUnitCount() {
		return m_unitsModel.getNumber().intValue();
	}

	/**
	 * Makes the sequence of monomers of the chain.
	 * @param rnd the random numbers of this build
	 * @return the monomer of each unit, in chain order
	 */
	protected List<ChemicalSample> makeSequence(Random rnd) {
		File f = (File) m_monomerCombo.getSelectedItem();
		if (f == null) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		ChemicalSample monomer = ModelBuilder.readSample(f);
		List<ChemicalSample> seq = new ArrayList<ChemicalSample>();
		for (int i = 0; i < getUnitCount(); i++) {
			seq.add(monomer);
		}
		return seq;
	}

	private void build() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Random rnd = new Random(m_seedModel.getNumber().longValue());
			List<ChemicalSample> seq = makeSequence(rnd);
			List<String> notes = new ArrayList<String>();
			ChemicalSample polymer = buildPolymer(seq, m_torsionModel.getNumber().doubleValue(),
					m_randomTorsion.isSelected(), rnd, m_name, notes);
			File file = ModelBuilder.saveSample(polymer, m_location, m_name);
			if (!notes.isEmpty()) {
				JOptionPane.showMessageDialog(this, String.join("\n", notes), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			m_builder.addWorkspaceListener();
			dispose();
			m_builder.fireBuiltEvent(new ModelBuilderEvent(m_location, file, polymer, true));
		} catch (RuntimeException e) {
			logger.error("build()", e);
			JOptionPane.showMessageDialog(this, e.getMessage() == null ? e.toString() : e.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// ------------------------------------------------------------------ chain growth

	/**
	 * Builds a linear polymer of monomers joined head to tail.
	 * @param sequence the monomer of each unit, in order (each with one head and one tail mark)
	 * @param torsion the backbone torsion across each new bond, in degrees
	 * @param randomTorsion true to choose each torsion at random
	 * @param rnd random numbers
	 * @param name the name of the polymer
	 * @return the polymer, one molecule group
	 */
	public static ChemicalSample buildPolymer(List<ChemicalSample> sequence, double torsion, boolean randomTorsion,
			Random rnd, String name) {
		return buildPolymer(sequence, torsion, randomTorsion, rnd, name, null);
	}

	/**
	 * Builds a linear polymer, as above. Where the torsion given brings atoms that are not bonded
	 * closer than {@link #MIN_CLEARANCE}, the monomers' backbone bonds are turned trans and their
	 * side groups staggered (see {@link #extended(ChemicalSample, double)}), and where that does
	 * not clear them either, the torsions are turned away from the overlaps; the user is told which.
	 * @param notes receives, for the user, what was built otherwise than asked (may be null)
	 */
	public static ChemicalSample buildPolymer(List<ChemicalSample> sequence, double torsion, boolean randomTorsion,
			Random rnd, String name, List<String> notes) {
		if (sequence.isEmpty()) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		ChemicalSample polymer = grow(sequence, torsion, randomTorsion, !randomTorsion, rnd, name, null);
		double contact = randomTorsion ? MIN_CLEARANCE : closestContact(polymer);
		if (contact < MIN_CLEARANCE) {
			ChemicalSample extended = null;
			for (double side : SIDE_TORSIONS) {
				if (extended == null || closestContact(extended) < MIN_CLEARANCE) {
					extended = grow(sequence, torsion, false, true, rnd, name, side);
				}
			}
			String note;
			if (closestContact(extended) >= MIN_CLEARANCE) {
				polymer = extended;
				note = MessageFormat.format(ResourceManager.getString("POLYMER_MONOMER_EXTENDED"), String.format("%.2f", contact));
			} else {
				polymer = grow(sequence, torsion, false, false, rnd, name, null);
				note = MessageFormat.format(ResourceManager.getString("POLYMER_TORSION_CHANGED"), String.format("%.2f", contact));
			}
			logger.info("buildPolymer(): " + note);
			if (notes != null) {
				notes.add(note);
			}
		}
		return polymer;
	}

	/** Grows the polymer of a sequence of monomers (extended, with their side groups at side degrees, unless side is null). */
	private static ChemicalSample grow(List<ChemicalSample> sequence, double torsion, boolean randomTorsion,
			boolean keepTorsion, Random rnd, String name, Double side) {
		Map<ChemicalSample, Unit> units = new LinkedHashMap<ChemicalSample, Unit>();
		List<Unit> seq = new ArrayList<Unit>();
		for (ChemicalSample cs : sequence) {
			seq.add(units.computeIfAbsent(cs, m -> Unit.monomer(side != null ? extended(m, side) : m)));
		}
		ChemicalSample polymer = new ChemicalSample(name, null);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(null, 4.0);
		PartRefList all = growChain(polymer, seq, grid, null, null, torsion, randomTorsion, keepTorsion, rnd);
		polymer.getGroups().groupAtoms(name, GroupType.MOLECULE, all);
		polymer.setName(name);
		return polymer;
	}

	/** Returns the closest approach (angstrom) of two atoms of a sample that are not bonded (up to 2 A). */
	public static double closestContact(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		Map<List<Integer>, List<PartRef>> bins = new java.util.HashMap<List<Integer>, List<PartRef>>();
		for (PartRef a : atoms.getAllPartRefs()) {
			double[] p = atoms.getAtomXYZ(a);
			bins.computeIfAbsent(java.util.Arrays.asList((int) Math.floor(p[0] / 2), (int) Math.floor(p[1] / 2),
					(int) Math.floor(p[2] / 2)), k -> new ArrayList<PartRef>()).add(a);
		}
		double closest = 2;
		for (Map.Entry<List<Integer>, List<PartRef>> e : bins.entrySet()) {
			for (PartRef a : e.getValue()) {
				List<PartRef> bonded = java.util.Arrays.asList(atoms.getBondedAtoms(a));
				for (int k = 0; k < 27; k++) {
					List<Integer> key = java.util.Arrays.asList(e.getKey().get(0) + k % 3 - 1, e.getKey().get(1) + k / 3 % 3 - 1,
							e.getKey().get(2) + k / 9 - 1);
					for (PartRef b : bins.getOrDefault(key, java.util.Collections.<PartRef>emptyList())) {
						if (b != a && !bonded.contains(b)) {
							closest = Math.min(closest, ModelBuilder.norm(ModelBuilder.sub(atoms.getAtomXYZ(a), atoms.getAtomXYZ(b))));
						}
					}
				}
			}
		}
		return closest;
	}

	/**
	 * Returns a copy of a monomer with the open-chain single bonds of its backbone (from head to
	 * tail) turned trans, and those of its side groups turned so that the group's heaviest atom
	 * beyond the bond makes a torsion of side degrees (180: trans) with the atom before it,
	 * toward the backbone.
	 */
	public static ChemicalSample extended(ChemicalSample monomer, double side) {
		return extended(monomer, side, 180.0);
	}

	/** Returns a copy of a monomer as above, its backbone bonds turned to a torsion of backbone degrees. */
	public static ChemicalSample extended(ChemicalSample monomer, double side, double backbone) {
		ChemicalSample cs = monomer.copyAll();
		List<PartRef> path = backbone(Unit.monomer(cs));
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		// each atom's neighbour toward the backbone (a backbone atom's: the one before it on the path)
		Map<PartRef, PartRef> parent = new LinkedHashMap<PartRef, PartRef>();
		for (int i = 0; i < path.size(); i++) {
			parent.put(path.get(i), i > 0 ? path.get(i - 1) : null);
		}
		List<PartRef> order = new ArrayList<PartRef>(path);
		for (int k = 0; k < order.size(); k++) {
			PartRef b = order.get(k);
			for (PartRef c : atoms.getBondedAtoms(b)) {
				if (parent.containsKey(c)) {
					continue;
				}
				parent.put(c, b);
				order.add(c);
				PartRef d = null;
				for (PartRef n : atoms.getBondedAtoms(c)) {
					if (n != b && (d == null || atoms.getAtomicNumber(n) > atoms.getAtomicNumber(d))) {
						d = n;
					}
				}
				PartRef bond = bonds.getBondBetween(b, c);
				if (parent.get(b) != null && d != null && bonds.getBondType(bond) == BondType.Single && !bonds.isRingBond(bond)) {
					cs.setDihedral(parent.get(b), b, c, d, Math.toRadians(side));
				}
			}
		}
		for (int i = 1; i + 2 < path.size(); i++) {
			PartRef bond = bonds.getBondBetween(path.get(i), path.get(i + 1));
			if (bonds.getBondType(bond) == BondType.Single && !bonds.isRingBond(bond)) {
				cs.setDihedral(path.get(i - 1), path.get(i), path.get(i + 1), path.get(i + 2), Math.toRadians(backbone));
			}
		}
		return cs;
	}

	/**
	 * Grows a chain of units into a sample. The first unit keeps its coordinates (or is turned
	 * and moved so that its centre lands on start); every further unit replaces the open tail
	 * hydrogen of the chain with its head atom.
	 * @param target the sample the chain is added to
	 * @param seq the units in order
	 * @param grid atoms already placed (the chain's atoms are added to it)
	 * @param start where the first unit's centre goes (null: where it is)
	 * @param rotation rotation of the first unit about its centre (null: none)
	 * @param torsion the wanted backbone torsion, degrees
	 * @param randomTorsion true for random torsions
	 * @param rnd random numbers
	 * @return the atoms of the chain
	 */
	public static PartRefList growChain(ChemicalSample target, List<Unit> seq, ModelBuilder.AtomGrid grid,
			double[] start, double[][] rotation, double torsion, boolean randomTorsion, Random rnd) {
		return growChain(target, seq, grid, start, rotation, torsion, randomTorsion, false, rnd);
	}

	/**
	 * Grows a chain of units into a sample, as above (see {@link Growth}, no unit refused).
	 * @param keepTorsion true to build each torsion as it is chosen, even where it makes an overlap
	 */
	public static PartRefList growChain(ChemicalSample target, List<Unit> seq, ModelBuilder.AtomGrid grid,
			double[] start, double[][] rotation, double torsion, boolean randomTorsion, boolean keepTorsion, Random rnd) {
		Growth g = new Growth(target, seq, grid, torsion, randomTorsion, keepTorsion, 0, rnd);
		g.start(start, rotation);
		while (!g.isDone()) {
			g.step();
		}
		return g.getAtoms();
	}

	/**
	 * A chain grown into a sample unit by unit, so that several chains can grow in turn. A unit
	 * that no torsion puts clearance away from all other atoms is tried again with its side groups
	 * turned (see {@link #SIDE_TORSIONS}); when none of these fits either, the units before it are
	 * taken out and placed again (as many times in all as the chain has units), and after that the
	 * whole chain is taken out.
	 */
	public static class Growth {
		private final ChemicalSample m_target;
		private final List<Unit> m_seq;
		private final ModelBuilder.AtomGrid m_grid;
		private final double m_torsion;
		private final boolean m_randomTorsion;
		private final boolean m_keepTorsion;
		private final double m_clearance;
		private final Random m_rnd;
		private PartRefList m_chain;
		private final Map<Unit, List<Unit>> m_turned = new java.util.HashMap<Unit, List<Unit>>();
		/** The joins made, latest first. */
		private final java.util.Deque<Joint> m_joints = new java.util.ArrayDeque<Joint>();
		private PartRef m_open;
		private PartRef m_back;
		private Unit m_owner;
		private int m_next;
		private int m_stepsBack;

		/**
		 * @param target the sample the chain is added to
		 * @param seq the units in order
		 * @param grid atoms already placed (the chain's atoms are added to it)
		 * @param torsion the wanted backbone torsion, degrees
		 * @param randomTorsion true for random torsions
		 * @param keepTorsion true to build each torsion as it is chosen, even where it makes an overlap
		 * @param clearance the distance each unit keeps from the other atoms, a pair with a hydrogen
		 *            {@link #HYDROGEN_ALLOWANCE} less (0: none)
		 * @param rnd random numbers
		 */
		public Growth(ChemicalSample target, List<Unit> seq, ModelBuilder.AtomGrid grid, double torsion,
				boolean randomTorsion, boolean keepTorsion, double clearance, Random rnd) {
			m_target = target;
			m_seq = seq;
			m_grid = grid;
			m_torsion = torsion;
			m_randomTorsion = randomTorsion;
			m_keepTorsion = keepTorsion;
			m_clearance = clearance;
			m_rnd = rnd;
		}

		/**
		 * Places the first unit (see growChain).
		 * @return false when it is not clear (nothing added then)
		 */
		public boolean start(double[] start, double[][] rotation) {
			m_chain = new PartRefList();
			m_joints.clear();
			m_stepsBack = 0;
			Unit first = m_seq.get(0);
			for (int s = 1; s <= SIDE_TORSIONS.length && !tailsClear(first, withTails(first), m_clearance); s++) {
				first = turned(m_turned, m_seq.get(0), s);
			}
			Map<PartRef, PartRef> map = copyUnit(first, m_target, start, rotation);
			for (PartRef a : first.m_sample.getAtomsTable().getAllPartRefs()) {
				m_chain.add(map.get(a));
			}
			double[][] placed = new double[m_chain.size()][];
			boolean[] hydrogen = new boolean[placed.length];
			for (int i = 0; i < placed.length; i++) {
				placed[i] = m_target.getAtomsTable().getAtomXYZ(m_chain.get(i));
				hydrogen[i] = m_target.getAtomsTable().getAtomicNumber(m_chain.get(i)) == 1;
				if (clearance(m_grid, placed[i], hydrogen[i]) < m_clearance) {
					remove();
					return false;
				}
			}
			for (int i = 0; i < placed.length; i++) {
				m_grid.add(placed[i], hydrogen[i]);
			}
			m_open = map.get(first.m_tails[0]);
			m_back = behindTail(first, map, null);
			m_owner = first;
			m_next = 1;
			return true;
		}

		/** Tells whether all units are placed. */
		public boolean isDone() {
			return m_next >= m_seq.size();
		}

		/**
		 * Joins the next unit, or takes the unit before out when it finds no clear place.
		 * @return false when the chain was given up and taken out
		 */
		public boolean step() {
			double t = m_randomTorsion ? -180.0 + 360.0 * m_rnd.nextDouble() : m_torsion;
			Atoms ta = m_target.getAtomsTable();
			Joint joint = new Joint(ta.getBondedAtoms(m_open)[0], ta.getAtomXYZ(m_open), m_back, m_owner);
			Unit u = null;
			Map<PartRef, PartRef> m = null;
			for (int s = 0; m == null && s <= SIDE_TORSIONS.length; s++) {
				u = turned(m_turned, m_seq.get(m_next), s);
				m = attach(m_target, m_open, m_back, u, u.m_head, t, m_keepTorsion, m_clearance, m_grid, joint.m_added);
			}
			if (m != null) {
				m_joints.push(joint);
				for (PartRef a : joint.m_added) {
					m_chain.add(a);
				}
				m_open = m.get(u.m_tails[0]);
				m_back = behindTail(u, m, joint.m_anchor);
				m_owner = u;
				m_next++;
				return true;
			}
			if (m_joints.isEmpty() || m_stepsBack++ >= m_seq.size()) {
				remove();
				return false;
			}
			// the unit before goes, its open hydrogen back, to be placed again with other torsions
			Joint last = m_joints.pop();
			PartRefList gone = new PartRefList();
			for (PartRef a : last.m_added) {
				gone.add(a);
			}
			HomopolymerBuilder.remove(m_target, gone, m_grid);
			PartRef tail = last.m_owner.m_tails[0];
			m_open = last.m_owner.m_sample.copyAtomsAndBondsInto(new PartRef[] { tail }, m_target, null, null).get(tail);
			ta.setAtomXYZ(m_open, last.m_open);
			m_target.connectAtoms(last.m_anchor, m_open, BondType.Single);
			m_grid.add(last.m_open, true);
			m_chain.add(m_open);
			if (!m_joints.isEmpty()) {
				m_joints.peek().m_added.add(m_open);
			}
			m_back = last.m_back;
			m_owner = last.m_owner;
			m_next--;
			return true;
		}

		/** Returns the atoms of the chain. */
		public PartRefList getAtoms() {
			PartRefList alive = new PartRefList();
			for (int i = 0; i < m_chain.size(); i++) {
				if (m_target.partExists(m_chain.get(i))) {
					alive.add(m_chain.get(i));
				}
			}
			return alive;
		}

		/** Takes the chain out of the sample and the grid. */
		public void remove() {
			HomopolymerBuilder.remove(m_target, m_chain, m_grid);
		}
	}

	/** A join made while growing a chain: what the unit brought and what was there before it. */
	private static class Joint {
		final List<PartRef> m_added = new ArrayList<PartRef>();
		final PartRef m_anchor;
		final double[] m_open;
		final PartRef m_back;
		final Unit m_owner;

		Joint(PartRef anchor, double[] open, PartRef back, Unit owner) {
			m_anchor = anchor;
			m_open = open;
			m_back = back;
			m_owner = owner;
		}
	}

	/** Returns a unit (s = 0) or its copy with the side groups turned to SIDE_TORSIONS[s - 1], kept in a cache. */
	private static Unit turned(Map<Unit, List<Unit>> cache, Unit u, int s) {
		List<Unit> variants = cache.computeIfAbsent(u, x -> new ArrayList<Unit>(java.util.Arrays.asList(x)));
		while (variants.size() <= s) {
			variants.add(Unit.monomer(extended(u.m_sample, SIDE_TORSIONS[variants.size() - 1])));
		}
		return variants.get(s);
	}

	/** Takes a chain's atoms that are left out of a sample and out of the grid. */
	private static void remove(ChemicalSample target, PartRefList chain, ModelBuilder.AtomGrid grid) {
		for (int k = 0; k < chain.size(); k++) {
			if (target.partExists(chain.get(k))) {
				grid.remove(target.getAtomsTable().getAtomXYZ(chain.get(k)));
				target.delete(chain.get(k));
			}
		}
	}

	/**
	 * Returns the backbone of a unit: the atoms on the path from its head hydrogen to its (first)
	 * tail hydrogen, both included.
	 */
	public static List<PartRef> backbone(Unit u) {
		Atoms atoms = u.m_sample.getAtomsTable();
		Map<PartRef, PartRef> previous = new LinkedHashMap<PartRef, PartRef>();
		java.util.ArrayDeque<PartRef> queue = new java.util.ArrayDeque<PartRef>();
		previous.put(u.m_head, null);
		queue.add(u.m_head);
		while (!queue.isEmpty()) {
			PartRef a = queue.poll();
			for (PartRef n : atoms.getBondedAtoms(a)) {
				if (!previous.containsKey(n)) {
					previous.put(n, a);
					queue.add(n);
				}
			}
		}
		List<PartRef> path = new ArrayList<PartRef>();
		for (PartRef a = u.m_tails[0]; a != null; a = previous.get(a)) {
			path.add(0, a);
		}
		return path;
	}

	/**
	 * Returns the backbone atom before a copied unit's tail atom: its copy, or where the unit's
	 * backbone is one atom, the atom it was joined to (its head hydrogen's copy in a first unit).
	 * @param map the unit's atoms to their copies
	 * @param joined the atom the unit's head atom was bonded to (null for a first unit)
	 */
	public static PartRef behindTail(Unit u, Map<PartRef, PartRef> map, PartRef joined) {
		List<PartRef> path = backbone(u);
		PartRef b = path.get(path.size() - 3);
		return b == u.m_head && joined != null ? joined : map.get(b);
	}

	/** Copies a unit into a sample (atoms and bonds), optionally turned and centred on a point. */
	private static Map<PartRef, PartRef> copyUnit(Unit u, ChemicalSample target, double[] center, double[][] rotation) {
		Atoms src = u.m_sample.getAtomsTable();
		PartRef[] atoms = src.getAllPartRefs();
		Map<PartRef, PartRef> map = u.m_sample.copyAtomsAndBondsInto(atoms, target, null, null);
		if (center != null || rotation != null) {
			double[] c = src.getCenter(atoms);
			double[][] r = rotation != null ? rotation : new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
			for (PartRef a : atoms) {
				double[] p = ModelBuilder.apply(r, ModelBuilder.sub(src.getAtomXYZ(a), c));
				double[] l = center != null ? center : c;
				target.getAtomsTable().setAtomXYZ(map.get(a), new double[] { p[0] + l[0], p[1] + l[1], p[2] + l[2] });
			}
		}
		return map;
	}

	/**
	 * Joins a unit to a sample in place of an open hydrogen: the unit's head hydrogen and the open
	 * hydrogen are removed and their atoms bonded, at the standard bond length along the open
	 * hydrogen's direction. The torsion across the new bond is the wanted one when that makes no
	 * overlap with the grid's atoms, otherwise the clearest of a full turn of trials.
	 * @param target the sample
	 * @param open the open hydrogen of the sample
	 * @param unit the unit
	 * @param head the unit's hydrogen that is replaced
	 * @param torsion the wanted torsion in degrees
	 * @param grid atoms already placed (the unit's atoms are added)
	 * @param added receives the new atoms of the sample (may be null)
	 * @return the unit's atoms to their copies (the removed head maps to a deleted atom)
	 */
	public static Map<PartRef, PartRef> attach(ChemicalSample target, PartRef open, Unit unit, PartRef head,
			double torsion, ModelBuilder.AtomGrid grid, List<PartRef> added) {
		return attach(target, open, unit, head, torsion, false, grid, added);
	}

	/**
	 * Joins a unit to a sample in place of an open hydrogen, as above.
	 * @param keepTorsion true to build the wanted torsion even where it makes an overlap
	 */
	public static Map<PartRef, PartRef> attach(ChemicalSample target, PartRef open, Unit unit, PartRef head,
			double torsion, boolean keepTorsion, ModelBuilder.AtomGrid grid, List<PartRef> added) {
		return attach(target, open, null, unit, head, torsion, keepTorsion, grid, added);
	}

	/**
	 * Joins a unit to a sample in place of an open hydrogen, as above, the torsion taken on the
	 * backbone: from back (the backbone atom before the open hydrogen's atom) to the atom after
	 * the head atom on the unit's path from head to tail.
	 * @param back the backbone atom before the open hydrogen's atom (null: its heaviest neighbour,
	 *            and the head atom's heaviest neighbour in the unit)
	 */
	public static Map<PartRef, PartRef> attach(ChemicalSample target, PartRef open, PartRef back, Unit unit, PartRef head,
			double torsion, boolean keepTorsion, ModelBuilder.AtomGrid grid, List<PartRef> added) {
		return attach(target, open, back, unit, head, torsion, keepTorsion, 0, grid, added);
	}

	/**
	 * Joins a unit to a sample in place of an open hydrogen, as above. Every atom of the unit is
	 * scored against the grid's atoms, leaving out only the pairs that the new bond makes 1-2 or
	 * 1-3 (the anchor and its neighbours with the head atom, the anchor with the head atom's
	 * neighbours).
	 * @param clearance the unit is refused when no torsion tried puts all its atoms this far from
	 *            the others, a pair with a hydrogen {@link #HYDROGEN_ALLOWANCE} less (0: never refused)
	 * @return the unit's atoms to their copies, or null when refused (nothing changed then)
	 */
	public static Map<PartRef, PartRef> attach(ChemicalSample target, PartRef open, PartRef back, Unit unit, PartRef head,
			double torsion, boolean keepTorsion, double clearance, ModelBuilder.AtomGrid grid, List<PartRef> added) {
		Atoms ta = target.getAtomsTable();
		Atoms ua = unit.m_sample.getAtomsTable();
		PartRef anchor = ta.getBondedAtoms(open)[0];
		PartRef headAtom = ua.getBondedAtoms(head)[0];
		double[] pT = ta.getAtomXYZ(anchor);
		double[] dir = ModelBuilder.unit(ModelBuilder.sub(ta.getAtomXYZ(open), pT));
		double d = bondLength(ta.getAtomicNumber(anchor), ua.getAtomicNumber(headAtom));
		double[] location = { pT[0] + d * dir[0], pT[1] + d * dir[1], pT[2] + d * dir[2] };
		double[] pivot = ua.getAtomXYZ(headAtom);
		double[][] r0 = ModelBuilder.rotationAligning(ModelBuilder.sub(ua.getAtomXYZ(head), pivot),
				new double[] { -dir[0], -dir[1], -dir[2] });
		PartRef[] atoms = ua.getAllPartRefs();
		double[][] xyz = withTails(unit);
		if (!tailsClear(unit, xyz, clearance)) {
			return null;
		}
		PartRef[] headNeighbours = ua.getBondedAtoms(headAtom);
		int headIndex = -1;
		// per atom of the unit, how many of the anchor side's atoms (anchor, then its neighbours)
		// are 1-2 or 1-3 to it: the head atom all of them, its neighbours the anchor
		int[] skip = new int[xyz.length];
		for (int i = 0; i < atoms.length; i++) {
			if (atoms[i] == head) {
				headIndex = i;
			}
			skip[i] = atoms[i] == headAtom ? Integer.MAX_VALUE : java.util.Arrays.asList(headNeighbours).contains(atoms[i]) ? 1 : 0;
		}
		List<double[]> anchorSide = new ArrayList<double[]>();
		List<Boolean> anchorSideH = new ArrayList<Boolean>();
		anchorSide.add(pT);
		anchorSideH.add(ta.getAtomicNumber(anchor) == 1);
		for (PartRef n : ta.getBondedAtoms(anchor)) {
			if (n != open) {
				anchorSide.add(ta.getAtomXYZ(n));
				anchorSideH.add(ta.getAtomicNumber(n) == 1);
			}
		}
		boolean[] hydrogen = new boolean[xyz.length];
		for (int i = 0; i < atoms.length; i++) {
			hydrogen[i] = ua.getAtomicNumber(atoms[i]) == 1;
		}
		// reference atoms of the torsion: the backbone atoms on either side of the new bond, else
		// the heaviest other neighbours of the anchor and of the head atom
		PartRef refT = null;
		for (PartRef n : ta.getBondedAtoms(anchor)) {
			if (n != open && (refT == null || ta.getAtomicNumber(n) > ta.getAtomicNumber(refT))) {
				refT = n;
			}
		}
		int refU = -1;
		for (int i = 0; i < atoms.length; i++) {
			for (PartRef n : headNeighbours) {
				if (n == atoms[i] && n != head
						&& (refU < 0 || ua.getAtomicNumber(n) > ua.getAtomicNumber(atoms[refU]))) {
					refU = i;
				}
			}
		}
		if (back != null) {
			refT = back;
			refU = java.util.Arrays.asList(atoms).indexOf(backbone(unit).get(2));
		}
		double[][] base = ModelBuilder.place(xyz, pivot, r0, location);
		double offset = 0;
		if (refT != null && refU >= 0) {
			double d0 = dihedral(ta.getAtomXYZ(refT), pT, location, base[refU]);
			offset = Math.toRadians(torsion - d0);
			double[][] test = turn(base, dir, location, offset);
			if (Math.abs(angleDiff(dihedral(ta.getAtomXYZ(refT), pT, location, test[refU]), torsion)) > 1.0) {
				offset = -offset;
			}
		}
		// the open hydrogen goes: it no longer counts as an obstacle; the anchor side is scored apart
		grid.remove(ta.getAtomXYZ(open));
		for (double[] p : anchorSide) {
			grid.remove(p);
		}
		double enough = Math.max(clearance, Math.min(MIN_CLEARANCE * 1.25, grid.getCutoff()));
		double[][] best = null;
		double bestClear = -1;
		for (int k = 0; k < (keepTorsion ? 1 : TORSION_TRIALS); k++) {
			double step = (k + 1) / 2 * (2 * Math.PI / TORSION_TRIALS) * (k % 2 == 0 ? 1 : -1);
			double[][] trial = turn(base, dir, location, offset + (k == 0 ? 0 : step));
			double clear = Double.MAX_VALUE;
			for (int i = 0; i < xyz.length; i++) {
				if (i != headIndex) {
					// where the next unit's head atom goes is kept clear of hydrogens too: its own need room
					clear = Math.min(clear, i < atoms.length ? clearance(grid, trial[i], hydrogen[i]) : grid.nearest(trial[i]));
					for (int j = skip[i]; j < anchorSide.size(); j++) {
						double allowance = hydrogen[i] || anchorSideH.get(j) ? HYDROGEN_ALLOWANCE : 0;
						clear = Math.min(clear, grid.distance(trial[i], anchorSide.get(j)) + allowance);
					}
				}
			}
			if (clear > bestClear) {
				bestClear = clear;
				best = trial;
			}
			if (clear >= enough) {
				break;
			}
		}
		for (int j = 0; j < anchorSide.size(); j++) {
			grid.add(anchorSide.get(j), anchorSideH.get(j));
		}
		if (bestClear < clearance) {
			grid.add(ta.getAtomXYZ(open), ta.getAtomicNumber(open) == 1);
			return null;
		}
		if (bestClear < MIN_CLEARANCE) {
			logger.debug("attach(): closest contact " + bestClear);
		}
		Map<PartRef, PartRef> map = unit.m_sample.copyAtomsAndBondsInto(atoms, target, null, null);
		for (int i = 0; i < atoms.length; i++) {
			PartRef n = map.get(atoms[i]);
			ta.setAtomXYZ(n, best[i]);
			if (i != headIndex) {
				grid.add(best[i], hydrogen[i]);
				if (added != null) {
					added.add(n);
				}
			}
		}
		PartRef newHead = map.get(head);
		PartRef newHeadAtom = map.get(headAtom);
		target.delete(open);
		target.delete(newHead);
		target.connectAtoms(anchor, newHeadAtom, BondType.Single);
		if (added != null) {
			added.remove(open);
		}
		return map;
	}

	/**
	 * Returns how far an atom at a point is from the grid's atoms (up to the grid's cutoff), a pair
	 * with a hydrogen counted {@link #HYDROGEN_ALLOWANCE} farther than it is.
	 * @param hydrogen true when the atom is a hydrogen
	 */
	public static double clearance(ModelBuilder.AtomGrid grid, double[] p, boolean hydrogen) {
		double any = grid.nearest(p) + HYDROGEN_ALLOWANCE;
		return hydrogen ? any : Math.min(any, grid.nearestHeavy(p));
	}

	/**
	 * Returns the coordinates of a unit's atoms and after them where the next units' head atoms
	 * will go: its tail hydrogens moved out to a bond length, so that no tail is left where
	 * nothing can be joined.
	 */
	private static double[][] withTails(Unit unit) {
		Atoms ua = unit.m_sample.getAtomsTable();
		PartRef[] atoms = ua.getAllPartRefs();
		double[][] xyz = new double[atoms.length + unit.m_tails.length][];
		for (int i = 0; i < atoms.length; i++) {
			xyz[i] = ua.getAtomXYZ(atoms[i]);
		}
		for (int k = 0; k < unit.m_tails.length; k++) {
			PartRef tailAtom = ua.getBondedAtoms(unit.m_tails[k])[0];
			double[] p = ua.getAtomXYZ(tailAtom);
			double[] v = ModelBuilder.unit(ModelBuilder.sub(ua.getAtomXYZ(unit.m_tails[k]), p));
			double l = bondLength(ua.getAtomicNumber(tailAtom), ua.getAtomicNumber(tailAtom));
			xyz[atoms.length + k] = new double[] { p[0] + l * v[0], p[1] + l * v[1], p[2] + l * v[2] };
		}
		return xyz;
	}

	/**
	 * Tells whether a unit's own atoms (but its tail atoms, their neighbours and its head) keep
	 * clearance from its tails moved out (a hydroxyl hydrogen turned back does not).
	 */
	private static boolean tailsClear(Unit unit, double[][] xyz, double clearance) {
		Atoms ua = unit.m_sample.getAtomsTable();
		PartRef[] atoms = ua.getAllPartRefs();
		for (int k = 0; k < unit.m_tails.length; k++) {
			PartRef tailAtom = ua.getBondedAtoms(unit.m_tails[k])[0];
			List<PartRef> near = new ArrayList<PartRef>(java.util.Arrays.asList(ua.getBondedAtoms(tailAtom)));
			near.add(tailAtom);
			near.add(unit.m_head);
			for (int i = 0; i < atoms.length; i++) {
				if (!near.contains(atoms[i]) && ModelBuilder.norm(ModelBuilder.sub(xyz[i], xyz[atoms.length + k])) < clearance) {
					return false;
				}
			}
		}
		return true;
	}

	private static double[][] turn(double[][] xyz, double[] axis, double[] through, double angle) {
		return ModelBuilder.place(xyz, through, ModelBuilder.rotationAbout(axis, angle), through);
	}

	/** Returns the standard single-bond length between two elements. */
	public static double bondLength(int anum0, int anum1) {
		double r = PeriodicTable.getCovalentRadius(anum0) + PeriodicTable.getCovalentRadius(anum1);
		return r > 0.5 ? r : 1.54;
	}

	/** Returns the dihedral a-b-c-d in degrees, in the sign of ChemicalSample.measureDihedral. */
	public static double dihedral(double[] a, double[] b, double[] c, double[] d) {
		double[] b1 = ModelBuilder.sub(b, a), b2 = ModelBuilder.sub(c, b), b3 = ModelBuilder.sub(d, c);
		double[] n1 = ModelBuilder.cross(b1, b2), n2 = ModelBuilder.cross(b2, b3);
		double[] m1 = ModelBuilder.cross(n1, ModelBuilder.unit(b2));
		double x = n1[0] * n2[0] + n1[1] * n2[1] + n1[2] * n2[2];
		double y = m1[0] * n2[0] + m1[1] * n2[1] + m1[2] * n2[2];
		return -Math.toDegrees(Math.atan2(y, x));
	}

	private static double angleDiff(double a, double b) {
		double d = (a - b) % 360.0;
		if (d > 180) {
			d -= 360;
		} else if (d < -180) {
			d += 360;
		}
		return d;
	}
}
