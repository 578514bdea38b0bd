package com.welvitix.modelbuilders.cellbuilder.infinite;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ModelBuilderListener;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder.Unit;

/**
 * Builds an infinite periodic chain: the monomer (head and tail marked) is repeated the chosen
 * number of times with a regular backbone torsion; the repeat of the chain (from the first unit's
 * head atom to where the next unit's head atom would go) becomes the cell edge along the chosen
 * axis, and the last unit's tail atom is bonded to the first unit's head atom across the cell
 * boundary (the two atoms are marked as an infinite-chain pair). The cell is saved into the
 * project and announced.
 */
public class InfiniteChainBuilder extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(InfiniteChainBuilder.class);

	/** Largest misfit (angstrom) of the bond across the boundary. */
	public static final double MAX_MISFIT = 0.5;
	/** Largest difference (degrees) of the backbone torsion about the bond across the boundary from the one about the bonds inside the chain. */
	public static final double MAX_TWIST = 0.5;
	/** Largest difference (degrees) of the bond angles at the bond across the boundary from those inside the chain. */
	public static final double MAX_BEND = 8.0;
	/** Closest approach (angstrom) allowed between atoms of the chain and its images that are neither bonded nor bonded to a common atom. */
	public static final double MIN_CONTACT = 1.8;
	/** Sweeps of AmorphousCellWizard.relieve a chain of mirrored units is given to come clear. */
	private static final int RELIEF_SWEEPS = 10000;

	private final ProjectObject m_location;
	private final String m_name;
	private final ModelBuilder m_builder = new ModelBuilder() {
	};
	private final JComboBox<File> m_monomer;
	private final SpinnerNumberModel m_units = new SpinnerNumberModel(2, 1, 1000, 1);
	private final JComboBox<String> m_axis = new JComboBox<String>(new String[] { "a", "b", "c" });
	private final SpinnerNumberModel m_torsion = new SpinnerNumberModel(180.0, -180.0, 180.0, 5.0);
	private final SpinnerNumberModel m_lateral = new SpinnerNumberModel(10.0, 2.0, 1000.0, 0.5);

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 */
	public InfiniteChainBuilder(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, ResourceManager.getString("INFINITE_CHAIN_BUILDER"), true);
		m_location = location;
		m_name = name;
		m_monomer = new JComboBox<File>(ModelBuilder.listSamples(project).toArray(new File[0]));
		m_monomer.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value instanceof File ? ((File) value).getName() : value,
						index, isSelected, cellHasFocus);
			}
		});
		m_axis.setSelectedIndex(2);
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("MONOMER"), m_monomer);
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("UNITS_PER_CELL"), new JSpinner(m_units));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("CHAIN_AXIS"), m_axis);
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("BACKBONE_TORSION"), new JSpinner(m_torsion));
		HomopolymerBuilder.addRow(form, row, ResourceManager.getString("LATERAL_CELL_SIZE"), new JSpinner(m_lateral));
		JButton ok = new JButton(ResourceManager.getString("BUILD"));
		JButton cancel = new JButton(ResourceManager.getString("CANCEL"));
		ok.addActionListener(e -> build());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Adds a listener told about the cell built. */
	public void addListener(ModelBuilderListener listener) {
		m_builder.addListener(listener);
	}

	private void build() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			File f = (File) m_monomer.getSelectedItem();
			if (f == null) {
				throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
			}
			List<String> notes = new ArrayList<String>();
			ChemicalSample cell = buildInfiniteChain(ModelBuilder.readSample(f), m_units.getNumber().intValue(),
					m_axis.getSelectedIndex(), m_torsion.getNumber().doubleValue(), m_lateral.getNumber().doubleValue(),
					m_name, notes);
			File file = ModelBuilder.saveSample(cell, m_location, m_name);
			if (!notes.isEmpty()) {
				JOptionPane.showMessageDialog(this, String.join("\n", notes), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			m_builder.addWorkspaceListener();
			dispose();
			m_builder.fireBuiltEvent(new ModelBuilderEvent(m_location, file, cell, true));
		} catch (RuntimeException e) {
			logger.error("build()", e);
			JOptionPane.showMessageDialog(this, e.getMessage() == null ? e.toString() : e.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Builds an infinite chain in an orthogonal cell.
	 * @param monomer the monomer (head and tail marked)
	 * @param units units in one cell
	 * @param axis the chain axis: 0 for a, 1 for b, 2 for c
	 * @param torsion the backbone torsion, degrees
	 * @param lateral the two other cell edges, angstrom
	 * @param name the name of the cell
	 * @param notes receives, for the user, what was built otherwise than asked (may be null)
	 * @return the cell
	 * @throws IllegalStateException when the chain does not repeat onto itself (a helix that does
	 *             not close after the number of units) or touches itself at every torsion that repeats
	 */
	public static ChemicalSample buildInfiniteChain(ChemicalSample monomer, int units, int axis, double torsion,
			double lateral, String name, List<String> notes) {
		Chain chain = search(t -> monomer, units, torsion, false, name);
		// a monomer drawn coiled (its backbone bonds eclipsed) may touch itself at every torsion
		// that repeats: its backbone turned all trans, with its side groups staggered, is tried next
		for (double side : HomopolymerBuilder.SIDE_TORSIONS) {
			if (!chain.fits()) {
				ChemicalSample turned = HomopolymerBuilder.extended(monomer, side);
				Chain extended = search(t -> turned, units, torsion, false, name);
				if (extended.fits()) {
					chain = extended;
					logger.info("buildInfiniteChain(): monomer backbone turned trans");
					if (notes != null) {
						notes.add(ResourceManager.getString("MONOMER_EXTENDED"));
					}
				}
			}
		}
		// a unit too short to repeat along the axis with its backbone trans (propane, one a cell) may
		// as a helix: its backbone bonds turned, with the bond between units, to one common torsion
		for (double side : HomopolymerBuilder.SIDE_TORSIONS) {
			if (!chain.fits()) {
				chain = better(chain, search(t -> HomopolymerBuilder.extended(monomer, side, t), units, torsion, false, name), torsion);
			}
		}
		// units alike make an isotactic chain, which two side groups on one carbon (a methacrylate)
		// crowd at every torsion that repeats: an even number may alternate with their mirror image;
		// where none of these is clear either, the one at the torsion asked is moved apart (see below)
		boolean relieve = false;
		for (double side : HomopolymerBuilder.SIDE_TORSIONS) {
			if (!chain.fits() && units % 2 == 0) {
				ChemicalSample turned = HomopolymerBuilder.extended(monomer, side);
				Chain mirrored = search(t -> turned, units, torsion, true, name);
				relieve = !mirrored.fits() && side == HomopolymerBuilder.SIDE_TORSIONS[HomopolymerBuilder.SIDE_TORSIONS.length - 1];
				if (mirrored.fits() || relieve) {
					chain = mirrored.fits() ? mirrored : new Chain(HomopolymerBuilder.extended(monomer, HomopolymerBuilder.SIDE_TORSIONS[0]), 2, torsion, true, name);
					if (notes != null) {
						notes.add(ResourceManager.getString("UNITS_MIRRORED"));
					}
				}
			}
		}
		if (chain.misfit() > 1) {
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CHAIN_NOT_PERIODIC"), String.format("%.2f", chain.m_misfit)));
		}
		if (!chain.fits() && !relieve) {
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CHAIN_CONTACTS"), String.format("%.2f", chain.m_contact)));
		}
		if (chain.m_torsion != torsion) {
			logger.info("buildInfiniteChain(): backbone torsion " + chain.m_torsion + " instead of " + torsion);
			if (notes != null) {
				notes.add(MessageFormat.format(ResourceManager.getString("TORSION_CHANGED"), String.format("%.1f", angleDiff(chain.m_torsion, 0)),
						String.format("%.1f", torsion)));
			}
		}
		ChemicalSample cs = chain.m_cs;
		Atoms atoms = cs.getAtomsTable();
		PartRef head0 = chain.m_head;
		PartRef headAtom0 = chain.m_headAtom;
		PartRef tailAtom = chain.m_tailAtom;
		double[] repeat = chain.m_repeat;
		double length = ModelBuilder.norm(repeat);
		double[] e = new double[3];
		e[axis] = 1;
		double[][] r = ModelBuilder.rotationAligning(repeat, e);
		double[] edges = { lateral, lateral, lateral };
		edges[axis] = length;
		cs.delete(head0);
		PartRef[] all = atoms.getAllPartRefs();
		double[][] xyz = new double[all.length][];
		for (int i = 0; i < all.length; i++) {
			xyz[i] = atoms.getAtomXYZ(all[i]);
		}
		double[] center = atoms.getCenter(all);
		double[][] placed = ModelBuilder.place(xyz, center, r, new double[] { edges[0] / 2, edges[1] / 2, edges[2] / 2 });
		PartRefList group = new PartRefList();
		for (int i = 0; i < all.length; i++) {
			atoms.setAtomXYZ(all[i], placed[i]);
			group.add(all[i]);
		}
		cs.connectAtoms(tailAtom, headAtom0, BondType.Single);
		cs.getMDBoxPart().setBox(new MDBox(new double[3], true, edges[0], edges[1], edges[2], 90.0, 90.0, 90.0));
		// its torsions give way, its bonds and angles kept, till a hydrogen is MIN_CONTACT from the others
		if (relieve && AmorphousCellWizard.relieve(cs, java.util.Collections.singletonList(group),
				MIN_CONTACT + HomopolymerBuilder.HYDROGEN_ALLOWANCE, RELIEF_SWEEPS, null) < 1) {
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CHAIN_CONTACTS"), String.format("%.2f", chain.m_contact)));
		}
		// the chain moved apart is two units (more jam where the pairs pushed apart fall out of step),
		// repeated along the axis to the units asked
		for (int k = 1; relieve && k < units / 2; k++) {
			cs.delete(cs.getBondsTable().getBondBetween(tailAtom, headAtom0));
			double[] shift = new double[3];
			shift[axis] = k * length;
			Map<PartRef, PartRef> copy = cs.copyAtomsAndBondsInto(all, cs, shift, null);
			cs.connectAtoms(tailAtom, copy.get(headAtom0), BondType.Single);
			tailAtom = copy.get(chain.m_tailAtom);
			cs.connectAtoms(tailAtom, headAtom0, BondType.Single);
			for (PartRef a : all) {
				group.add(copy.get(a));
			}
			edges[axis] = (k + 1) * length;
			cs.getMDBoxPart().setBox(new MDBox(new double[3], true, edges[0], edges[1], edges[2], 90.0, 90.0, 90.0));
		}
		atoms.setMonomerAtomPair(tailAtom, headAtom0);
		cs.getGroups().groupAtoms(name, GroupType.MOLECULE, group);
		cs.setName(name);
		return cs;
	}

	/**
	 * Joins the units of one cell with the torsion asked for when the chain repeats with it without
	 * close contacts, else with the nearest torsion that does. A chain of rigid units turns about a
	 * screw axis; it repeats along the axis only at the backbone torsions where the units of one
	 * cell make whole turns.
	 * @param monomer the monomer joined at each torsion tried
	 * @param mirrored true for every second unit the monomer's mirror image (see Chain)
	 * @return that chain, or the one with the least misfit when none fits
	 */
	private static Chain search(DoubleFunction<ChemicalSample> monomer, int units, double torsion, boolean mirrored, String name) {
		Chain best = new Chain(monomer.apply(torsion), units, torsion, mirrored, name);
		if (!best.fits()) {
			for (double t = -180; t < 180; t += 0.5) {
				best = better(best, new Chain(monomer.apply(t), units, t, mirrored, name), torsion);
			}
			// about the torsion found, the one where the chain repeats best
			double around = best.m_torsion;
			for (double t = around - 0.5; t <= around + 0.5; t += 0.02) {
				Chain c = new Chain(monomer.apply(t), units, t, mirrored, name);
				best = c.fits() && best.fits() ? (c.misfit() < best.misfit() ? c : best) : better(best, c, torsion);
			}
		}
		return best;
	}

	/** Of two chains, the one that repeats (misfit and contacts within the limits) nearest the torsion asked for, else the one with less misfit. */
	private static Chain better(Chain a, Chain b, double torsion) {
		boolean aFits = a.fits(), bFits = b.fits();
		if (aFits != bFits) {
			return aFits ? a : b;
		}
		if (aFits) {
			double da = Math.abs(angleDiff(a.m_torsion, torsion));
			double db = Math.abs(angleDiff(b.m_torsion, torsion));
			return db < da - 1e-9 || (Math.abs(db - da) < 1e-9 && b.misfit() < a.misfit()) ? b : a;
		}
		return b.misfit() < a.misfit() ? b : a;
	}

	/** @return a - b in degrees, within -180 to 180 */
	private static double angleDiff(double a, double b) {
		double d = (a - b) % 360;
		return d > 180 ? d - 360 : d < -180 ? d + 360 : d;
	}

	/** The units of one cell joined with a backbone torsion, and how far the chain is from repeating. */
	private static final class Chain {
		final double m_torsion;
		final ChemicalSample m_cs;
		final PartRef m_head;
		final PartRef m_headAtom;
		final PartRef m_tailAtom;
		/** From the first unit's head atom to where the next cell's head atom goes. */
		final double[] m_repeat;
		/** Farthest a neighbour of the head atom of the unit that would follow the cell lies from its image in the first unit (angstrom). */
		final double m_misfit;
		/** Difference of the backbone torsion about the bond across the boundary from the one about the bonds inside (degrees). */
		final double m_twist;
		/** Largest difference of a bond angle at the bond across the boundary from the same angle inside (degrees). */
		final double m_bend;
		/** Closest approach of atoms of the cell and of its neighbours along the repeat that are neither bonded nor bonded to a common atom (angstrom). */
		final double m_contact;

		/**
		 * @param mirrored true for every second unit the monomer's mirror image, joined with the
		 *            torsion's opposite after it (a syndiotactic chain; units even)
		 */
		Chain(ChemicalSample monomer, int units, double torsion, boolean mirrored, String name) {
			Unit unit = Unit.monomer(monomer);
			Unit mirror = unit;
			if (mirrored) {
				ChemicalSample m = monomer.copyAll();
				// all its atoms: a monomer saved with an atom selected (its head or tail marked) keeps it
				m.emptySelection();
				m.mirrorGeometry(null);
				mirror = Unit.monomer(m);
			}
			m_torsion = torsion;
			m_cs = new ChemicalSample(name, null);
			Atoms atoms = m_cs.getAtomsTable();
			ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(null, 1.0);
			Map<PartRef, PartRef> first = monomer.copyAtomsAndBondsInto(monomer.getAtomsTable().getAllPartRefs(), m_cs,
					null, null);
			m_head = first.get(unit.m_head);
			m_headAtom = atoms.getBondedAtoms(m_head)[0];
			PartRef open = first.get(unit.m_tails[0]);
			PartRef back = HomopolymerBuilder.behindTail(unit, first, null);
			PartRef anchor = null;
			PartRef before = null;
			Map<PartRef, PartRef> m = null;
			// one unit more than the cell holds: the unit that follows must join as the first one's image would
			for (int i = 1; i <= units; i++) {
				anchor = atoms.getBondedAtoms(open)[0];
				before = back;
				Unit u = i % 2 == 1 ? mirror : unit;
				m = HomopolymerBuilder.attach(m_cs, open, back, u, u.m_head, u == unit && mirrored ? -torsion : torsion, true, grid, null);
				back = HomopolymerBuilder.behindTail(u, m, anchor);
				open = m.get(u.m_tails[0]);
			}
			m_tailAtom = anchor;
			PartRef headAtom = unit.m_sample.getAtomsTable().getBondedAtoms(unit.m_head)[0];
			double[] h = atoms.getAtomXYZ(m.get(headAtom));
			m_repeat = ModelBuilder.sub(h, atoms.getAtomXYZ(m_headAtom));
			double[] t = atoms.getAtomXYZ(m_tailAtom);
			double misfit = 0, twist = 0, bend = 0;
			PartRef next = HomopolymerBuilder.backbone(unit).get(2);
			for (PartRef y : unit.m_sample.getAtomsTable().getBondedAtoms(headAtom)) {
				if (y != unit.m_head && m_cs.partExists(first.get(y))) {
					double[] p = atoms.getAtomXYZ(first.get(y));
					double[] image = { p[0] + m_repeat[0], p[1] + m_repeat[1], p[2] + m_repeat[2] };
					double[] q = atoms.getAtomXYZ(m.get(y));
					misfit = Math.max(misfit, ModelBuilder.norm(ModelBuilder.sub(q, image)));
					bend = Math.max(bend, Math.abs(angle(t, h, image) - angle(t, h, q)));
					if (before != null && y == next) {
						double[] b = atoms.getAtomXYZ(before);
						twist = Math.max(twist, Math.abs(angleDiff(HomopolymerBuilder.dihedral(b, t, h, image),
								HomopolymerBuilder.dihedral(b, t, h, q))));
					}
				}
			}
			for (PartRef a : unit.m_sample.getAtomsTable().getAllPartRefs()) {
				if (a != unit.m_head) {
					m_cs.delete(m.get(a));
				}
			}
			m_misfit = misfit;
			m_twist = twist;
			m_bend = bend;
			m_contact = closestContact();
		}

		boolean fits() {
			return misfit() <= 1 && m_contact >= MIN_CONTACT;
		}

		/** Returns how far the bond across the boundary is from the bonds inside, 1 at the limits. */
		double misfit() {
			return Math.max(m_misfit / MAX_MISFIT, Math.max(m_twist / MAX_TWIST, m_bend / MAX_BEND));
		}

		/** Returns the angle a-b-c in degrees. */
		private static double angle(double[] a, double[] b, double[] c) {
			double[] u = ModelBuilder.unit(ModelBuilder.sub(a, b)), v = ModelBuilder.unit(ModelBuilder.sub(c, b));
			return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, u[0] * v[0] + u[1] * v[1] + u[2] * v[2]))));
		}

		/** Returns the closest approach of atoms of three cells in a row (the head marker left out) to the middle cell's atoms. */
		private double closestContact() {
			Atoms atoms = m_cs.getAtomsTable();
			List<PartRef> kept = new ArrayList<PartRef>();
			for (PartRef a : atoms.getAllPartRefs()) {
				if (a != m_head) {
					kept.add(a);
				}
			}
			int n = kept.size();
			// atom i of cell k (0 to 2) is node k * n + i; the tail atom of a cell is bonded to the head atom of the next
			List<List<Integer>> bonded = new ArrayList<List<Integer>>();
			for (int node = 0; node < 3 * n; node++) {
				List<Integer> list = new ArrayList<Integer>();
				for (PartRef b : atoms.getBondedAtoms(kept.get(node % n))) {
					if (kept.contains(b)) {
						list.add(node / n * n + kept.indexOf(b));
					}
				}
				bonded.add(list);
			}
			for (int k = 0; k < 2; k++) {
				bonded.get(k * n + kept.indexOf(m_tailAtom)).add((k + 1) * n + kept.indexOf(m_headAtom));
				bonded.get((k + 1) * n + kept.indexOf(m_headAtom)).add(k * n + kept.indexOf(m_tailAtom));
			}
			double closest = Double.MAX_VALUE;
			for (int i = n; i < 2 * n; i++) {
				List<Integer> near = new ArrayList<Integer>(bonded.get(i));
				for (int j : bonded.get(i)) {
					near.addAll(bonded.get(j));
				}
				double[] p = atoms.getAtomXYZ(kept.get(i - n));
				for (int j = 0; j < 3 * n; j++) {
					if (j != i && !near.contains(j)) {
						double[] q = atoms.getAtomXYZ(kept.get(j % n));
						int shift = j / n - 1;
						closest = Math.min(closest, ModelBuilder.norm(ModelBuilder.sub(p, new double[] { q[0] + shift * m_repeat[0],
								q[1] + shift * m_repeat[1], q[2] + shift * m_repeat[2] })));
					}
				}
			}
			return closest;
		}
	}
}
