package com.welvitix.modelbuilders.cellbuilder.intface;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
 * it along c, a gap apart (and a gap before the periodic image of the first cell). The second
 * cell's molecules keep their shape; their centres keep their fractional a and b positions (so
 * the second cell is fitted to the first one's cross-section) and their place within the second
 * cell's thickness along c. The sample is changed in place; {@link #isCellUpdated()} tells whether
 * it was.
 */
public class InterfaceBuilderWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(InterfaceBuilderWizard.class);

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
		double c1 = box1.getC();
		double cNew = c1 + gap + box2.getC() + gap;
		MDBox box = new MDBox(box1.getOrigin(true), true, box1.getA(), box1.getB(), cNew, box1.getAlpha(),
				box1.getBeta(), box1.getGamma());
		Atoms oa = other.getAtomsTable();
		PartRef[] atoms = oa.getAllPartRefs();
		Map<PartRef, PartRef> map = other.copyAtomsAndBondsInto(atoms, cs, null, null);
		double[] o2 = box2.getOrigin(true);
		double[] o = box.getOrigin(true);
		Groups groups = other.getGroups();
		Set<PartRef> moved = new HashSet<PartRef>();
		Map<PartRef, PartRef> groupMap = new HashMap<PartRef, PartRef>();
		for (PartRef g : groups.getAllGroups()) {
			PartRef[] members = groups.getGroupAtoms(g);
			PartRefList copies = new PartRefList();
			double[] centre = oa.getCenter(members);
			double[] shift = ModelBuilder.sub(newPlace(centre, box2, o2, box, o, c1, gap), centre);
			for (PartRef a : members) {
				if (moved.add(a)) {
					double[] p = oa.getAtomXYZ(a);
					cs.getAtomsTable().setAtomXYZ(map.get(a), new double[] { p[0] + shift[0], p[1] + shift[1], p[2] + shift[2] });
				}
				copies.add(map.get(a));
			}
			groupMap.put(g, cs.getGroups().groupAtoms(groups.getGroupName(g), groups.getGroupType(g), copies));
		}
		for (PartRef a : atoms) {
			if (!moved.contains(a)) {
				cs.getAtomsTable().setAtomXYZ(map.get(a), newPlace(oa.getAtomXYZ(a), box2, o2, box, o, c1, gap));
			}
		}
		Supergroups sgs = other.getSupergroups();
		for (PartRef sg : sgs.getAllSupergroups()) {
			PartRefList members = new PartRefList();
			for (PartRef g : sgs.getMembersInConnectorOrder(sg)) {
				if (groupMap.get(g) != null) {
					members.add(groupMap.get(g));
				}
			}
			cs.getSupergroups().groupGroups(sgs.getName(sg), members);
		}
		cs.getMDBoxPart().setBox(box);
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		cs.setIsModified(true);
		cs.fireAllTablesDataChanged();
	}

	/** Where a point of the second cell goes in the stacked cell. */
	private static double[] newPlace(double[] p, MDBox box2, double[] o2, MDBox box, double[] o, double c1, double gap) {
		double[] f = box2.toLattice(ModelBuilder.sub(p, o2));
		double[] g = { f[0], f[1], (c1 + gap + f[2] * box2.getC()) / box.getC() };
		double[] c = box.toCartesian(g);
		return new double[] { c[0] + o[0], c[1] + o[1], c[2] + o[2] };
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
