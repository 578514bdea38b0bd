package com.welvitix.modelbuilders.cellbuilder.intface;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.template.TemplateBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds an interface in the open cell: a second cell chosen from the project is stacked on top of
 * it along c, a gap apart (and a gap before the periodic image of the first cell), on the first
 * cell's cross-section. The second cell's molecules keep their shape and Cartesian places: its
 * images side by side fill the cross-section (a wider cell is cut to it), each whole molecule
 * taken where its centre falls. The sample is changed in place; {@link #isCellUpdated()} tells
 * whether it was.
 */
public class InterfaceBuilderWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(InterfaceBuilderWizard.class);

	/** The smallest distance between atoms of the two cells across the interface, angstrom. */
	public static final double CLEARANCE = 2.0;

	private final ChemicalSample m_sample;
	private final Project m_project;
	private boolean m_cellUpdated = false;

	/**
	 * @param owner the main frame
	 * @param sample the open cell that gets the interface
	 * @param project the project whose cells are offered for the other side
	 */
	public InterfaceBuilderWizard(JFrame owner, ChemicalSample sample, Project project) {
		m_sample = sample;
		m_project = project;
	}

	/** Returns true when the wizard changed the cell. */
	public boolean isCellUpdated() {
		return m_cellUpdated;
	}

	/** Shows the wizard (modal); on Finish the cell is changed. */
	public void show() {
		final SecondCellPage cellPage = new SecondCellPage(m_project);
		final OptionsPage optionsPage = new OptionsPage();
		Wizard wizard = WizardPage.createWizard(new WizardPage[] { cellPage, optionsPage },
				new WizardPage.WizardResultProducer() {
					public Object finish(Map wizardData) throws WizardException {
						try {
							stack(m_sample, ModelBuilder.readSample(cellPage.getSelected()), optionsPage.getGap());
							m_cellUpdated = true;
							return Boolean.TRUE;
						} catch (RuntimeException e) {
							logger.error("finish()", e);
							throw new WizardException(e.getMessage() == null ? e.toString() : e.getMessage());
						}
					}

					public boolean cancel(Map settings) {
						return true;
					}
				});
		ModelBuilder.showWizard(wizard);
	}

	/**
	 * Stacks a second cell on a cell along c.
	 * @param cs the cell that is changed
	 * @param other the cell put on top
	 * @param gap the space between the two cells (on both sides), angstrom
	 * @throws IllegalArgumentException when a cell has no box, or atoms of the two cells come nearer
	 *         than {@link #CLEARANCE} across the interface (the cell is then left as it was)
	 */
	public static void stack(ChemicalSample cs, ChemicalSample other, double gap) {
		MDBox box1 = cs.getMDBox();
		MDBox box2 = TemplateBuilderWizard.cellOf(other);
		if (box1 == null) {
			throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("TEMPLATE_HAS_NO_CELL"), cs.getName()));
		}
		if (box2 == null) {
			throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("TEMPLATE_HAS_NO_CELL"), other.getName()));
		}
		// Lengths along c: a gap across the a-b plane is this much longer along a slanted c axis.
		double[][] h = box1.getHMatrix();
		double c1 = box1.getC();
		double along = box1.getVolume() / c1 / ModelBuilder.norm(ModelBuilder.cross(new double[] { h[0][0], h[1][0], h[2][0] },
				new double[] { h[0][1], h[1][1], h[2][1] }));
		double gapC = gap / along, clearC = CLEARANCE / along;
		double[] o = box1.getOrigin(true);
		double[] cUnit = ModelBuilder.unit(new double[] { h[0][2], h[1][2], h[2][2] });
		// the first cell's atoms stay: how far they reach along c
		double lowMin = Double.MAX_VALUE, lowMax = -Double.MAX_VALUE;
		for (int i = 0; i < cs.getAtomsTable().size(); i++) {
			double l = box1.toLattice(ModelBuilder.sub(cs.getAtomsTable().getAtomXYZ(i), o))[2] * c1;
			lowMin = Math.min(lowMin, l);
			lowMax = Math.max(lowMax, l);
		}
		if (lowMin > lowMax) {
			lowMin = lowMax = 0;
		}
		// the images of the second cell side by side (its origin on the first one's) that reach
		// over the first cell's cross-section
		double[] base = ModelBuilder.sub(o, box2.getOrigin(true));
		int[] lo = { Integer.MAX_VALUE, Integer.MAX_VALUE }, hi = { Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int corner = 0; corner < 8; corner++) {
			double[] f = box2.toLattice(box1.toCartesian(new double[] { corner & 1, (corner >> 1) & 1,
					((corner >> 2) & 1) * box2.getC() / c1 }));
			for (int k = 0; k < 2; k++) {
				lo[k] = Math.min(lo[k], (int) Math.floor(f[k]) - 1);
				hi[k] = Math.max(hi[k], (int) Math.ceil(f[k]) + 1);
			}
		}
		// Whole molecules of the second cell keep their shape and their Cartesian places (wrapped
		// into the second cell by their centres): each copy whose centre falls on the first cell's
		// cross-section is taken, unless it comes nearer to a copy already taken than any two
		// molecules come in the second cell (where the cross-sections differ, its images meet at
		// new seams).
		Atoms oa = other.getAtomsTable();
		List<PartRef[]> molecules = molecules(other);
		List<double[][]> copies = new ArrayList<double[][]>();
		List<Integer> copied = new ArrayList<Integer>();
		double upMin = Double.MAX_VALUE, upMax = -Double.MAX_VALUE;
		for (int m = 0; m < molecules.size(); m++) {
			double[] centre = oa.getCenter(molecules.get(m));
			double[] f = box2.toLattice(ModelBuilder.sub(centre, box2.getOrigin(true)));
			for (int i = lo[0]; i <= hi[0]; i++) {
				for (int j = lo[1]; j <= hi[1]; j++) {
					double[] d = box2.toCartesian(new double[] { i - Math.floor(f[0]), j - Math.floor(f[1]), -Math.floor(f[2]) });
					double[] shift = { base[0] + d[0], base[1] + d[1], base[2] + d[2] };
					double[] g = box1.toLattice(ModelBuilder.sub(new double[] { centre[0] + shift[0], centre[1] + shift[1], centre[2] + shift[2] }, o));
					if (g[0] < 0 || g[0] >= 1 || g[1] < 0 || g[1] >= 1) {
						continue;
					}
					double[][] xyz = new double[molecules.get(m).length][];
					for (int k = 0; k < xyz.length; k++) {
						double[] p = oa.getAtomXYZ(molecules.get(m)[k]);
						xyz[k] = new double[] { p[0] + shift[0], p[1] + shift[1], p[2] + shift[2] };
						double l = box1.toLattice(ModelBuilder.sub(xyz[k], o))[2] * c1;
						upMin = Math.min(upMin, l);
						upMax = Math.max(upMax, l);
					}
					copies.add(xyz);
					copied.add(m);
				}
			}
		}
		MDBox wide = new MDBox(o, true, box1.getA(), box1.getB(), (upMax - upMin) + 2 * Math.max(gapC, clearC) + (lowMax - lowMin),
				box1.getAlpha(), box1.getBeta(), box1.getGamma());
		ModelBuilder.AtomGrid upper = new ModelBuilder.AtomGrid(wide, CLEARANCE);
		double seam = Math.min(CLEARANCE, closestContact(other, molecules, box2));
		List<double[][]> placed = new ArrayList<double[][]>();
		List<Integer> taken = new ArrayList<Integer>();
		upMin = Double.MAX_VALUE;
		upMax = -Double.MAX_VALUE;
		for (int t = 0; t < copies.size(); t++) {
			if (upper.nearest(copies.get(t)) < seam) {
				continue;
			}
			upper.addAll(copies.get(t));
			placed.add(copies.get(t));
			taken.add(copied.get(t));
			for (double[] p : copies.get(t)) {
				double l = box1.toLattice(ModelBuilder.sub(p, o))[2] * c1;
				upMin = Math.min(upMin, l);
				upMax = Math.max(upMax, l);
			}
		}
		if (copies.size() > placed.size()) {
			logger.info("stack(): " + (copies.size() - placed.size()) + " molecule copies of " + other.getName()
					+ " left out at the seams of the cross-section");
		}
		// The second cell's atoms go a gap above the first cell's, and the cell closes a gap above
		// them (before the periodic image of the first cell).
		if (placed.isEmpty()) {
			upMin = upMax = lowMax;
		}
		double lift = lowMax + gapC - upMin;
		double cNew = (lowMax - lowMin) + gapC + (upMax - upMin) + gapC;
		MDBox box = new MDBox(o, true, box1.getA(), box1.getB(), cNew, box1.getAlpha(), box1.getBeta(), box1.getGamma());
		ModelBuilder.AtomGrid lower = new ModelBuilder.AtomGrid(box, CLEARANCE);
		for (int i = 0; i < cs.getAtomsTable().size(); i++) {
			lower.add(cs.getAtomsTable().getAtomXYZ(i));
		}
		double across = CLEARANCE;
		for (double[][] xyz : placed) {
			for (double[] p : xyz) {
				for (int k = 0; k < 3; k++) {
					p[k] += lift * cUnit[k];
				}
			}
			across = Math.min(across, lower.nearest(xyz));
		}
		if (across < CLEARANCE) {
			throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("INTERFACE_TOO_CLOSE"),
					String.format("%.2f", across)));
		}
		// copies of the atoms with their bonds, groups and supergroups
		Map<PartRef, Integer> moleculeOf = new HashMap<PartRef, Integer>();
		for (int m = 0; m < molecules.size(); m++) {
			for (PartRef a : molecules.get(m)) {
				moleculeOf.put(a, m);
			}
		}
		Map<Integer, List<Map<PartRef, PartRef>>> instances = new HashMap<Integer, List<Map<PartRef, PartRef>>>();
		for (int t = 0; t < taken.size(); t++) {
			int m = taken.get(t);
			Map<PartRef, PartRef> map = other.copyAtomsAndBondsInto(molecules.get(m), cs, null, null);
			for (int k = 0; k < molecules.get(m).length; k++) {
				cs.getAtomsTable().setAtomXYZ(map.get(molecules.get(m)[k]), placed.get(t)[k]);
			}
			instances.computeIfAbsent(m, x -> new ArrayList<Map<PartRef, PartRef>>()).add(map);
		}
		Groups groups = other.getGroups();
		Map<PartRef, PartRefList> groupMap = new HashMap<PartRef, PartRefList>();
		for (PartRef g : groups.getAllGroups()) {
			PartRef[] members = groups.getGroupAtoms(g);
			Set<Integer> in = new TreeSet<Integer>();
			for (PartRef a : members) {
				in.add(moleculeOf.get(a));
			}
			PartRefList made = new PartRefList();
			for (int m : in) {
				for (Map<PartRef, PartRef> map : instances.getOrDefault(m, new ArrayList<Map<PartRef, PartRef>>())) {
					PartRefList atoms = new PartRefList();
					for (PartRef a : members) {
						if (map.get(a) != null) {
							atoms.add(map.get(a));
						}
					}
					made.add(cs.getGroups().groupAtoms(groups.getGroupName(g), groups.getGroupType(g), atoms));
				}
			}
			groupMap.put(g, made);
		}
		Supergroups sgs = other.getSupergroups();
		for (PartRef sg : sgs.getAllSupergroups()) {
			PartRefList members = new PartRefList();
			for (PartRef g : sgs.getMembersInConnectorOrder(sg)) {
				if (groupMap.get(g) != null) {
					members.addAll(groupMap.get(g).toArray());
				}
			}
			cs.getSupergroups().groupGroups(sgs.getName(sg), members);
		}
		cs.getMDBoxPart().setBox(box);
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		cs.setIsModified(true);
		cs.fireAllTablesDataChanged();
	}

	/** Returns the sets of bonded atoms of a sample. */
	private static List<PartRef[]> molecules(ChemicalSample cs) {
		List<PartRef[]> out = new ArrayList<PartRef[]>();
		for (List<PartRef> mol : cs.molecules(cs.getAtomsTable().getAllPartRefs())) {
			out.add(mol.toArray(new PartRef[0]));
		}
		return out;
	}

	/** Returns the smallest distance (up to the clearance) between atoms of different molecules in a cell. */
	private static double closestContact(ChemicalSample cs, List<PartRef[]> molecules, MDBox box) {
		Atoms atoms = cs.getAtomsTable();
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, CLEARANCE);
		double closest = CLEARANCE;
		for (PartRef[] mol : molecules) {
			double[][] xyz = new double[mol.length][];
			for (int k = 0; k < mol.length; k++) {
				xyz[k] = atoms.getAtomXYZ(mol[k]);
			}
			closest = Math.min(closest, grid.nearest(xyz));
			grid.addAll(xyz);
		}
		return closest;
	}

	/** The page where the cell put on top is chosen. */
	static class SecondCellPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final JList<File> m_list;

		SecondCellPage(Project project) {
			super("secondCell", ResourceManager.getString("STEP_SECOND_CELL"));
			setLayout(new BorderLayout());
			m_list = new JList<File>(ModelBuilder.listSamples(project).toArray(new File[0]));
			m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_list.setCellRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel,
						boolean focus) {
					return super.getListCellRendererComponent(list, ((File) value).getName(), index, sel, focus);
				}
			});
			add(new JScrollPane(m_list), BorderLayout.CENTER);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			File f = m_list.getSelectedValue();
			if (f == null) {
				return ResourceManager.getString("SELECT_SECOND_CELL");
			}
			try {
				return TemplateBuilderWizard.cellOf(ModelBuilder.readSample(f)) == null
						? MessageFormat.format(ResourceManager.getString("TEMPLATE_HAS_NO_CELL"), f.getName())
						: null;
			} catch (RuntimeException e) {
				return e.getMessage();
			}
		}

		File getSelected() {
			return m_list.getSelectedValue();
		}
	}

	/** The page of the gap between the cells. */
	static class OptionsPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final SpinnerNumberModel m_gap = new SpinnerNumberModel(2.0, 0.0, 100.0, 0.5);

		OptionsPage() {
			super("interface", ResourceManager.getString("STEP_INTERFACE"));
			setLayout(new BorderLayout());
			JPanel form = new JPanel(new GridBagLayout());
			HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("INTERFACE_GAP"), new JSpinner(m_gap));
			add(form, BorderLayout.NORTH);
		}

		double getGap() {
			return m_gap.getNumber().doubleValue();
		}
	}
}
