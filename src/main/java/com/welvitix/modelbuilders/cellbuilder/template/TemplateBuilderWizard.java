package com.welvitix.modelbuilders.cellbuilder.template;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ResourceManager;

/**
 * Builds a cell from a template: a sample with a periodic cell (or a crystal cell) is repeated
 * along a, b and c as many times as chosen, giving a supercell with every atom, bond, group and
 * supergroup of the template copied into each unit cell. The cell is saved into the project and
 * announced.
 */
public class TemplateBuilderWizard extends ModelBuilder {
	private static final Logger logger = LogManager.getLogger(TemplateBuilderWizard.class);

	private final Project m_project;
	private final ProjectObject m_location;
	private final String m_name;
	private TemplatePage m_templatePage;
	private MultiplyCellPanel m_multiplyPage;

	/**
	 * Builds into the project, naming the cell after the template.
	 * @param owner the main frame
	 * @param project the project
	 */
	public TemplateBuilderWizard(JFrame owner, Project project) {
		this(owner, project, project, null);
	}

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell (null: the template's name with the multipliers)
	 */
	public TemplateBuilderWizard(JFrame owner, Project project, ProjectObject location, String name) {
		m_project = project;
		m_location = location;
		m_name = name;
	}

	/** Shows the wizard; on Finish the supercell is built, saved and announced. */
	public void show() {
		addWorkspaceListener();
		m_templatePage = new TemplatePage(m_project);
		m_multiplyPage = new MultiplyCellPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void renderingPage() {
				setSourceBox(m_templatePage.getBox());
			}
		};
		Wizard wizard = WizardPage.createWizard(new WizardPage[] { m_templatePage, m_multiplyPage },
				new WizardPage.WizardResultProducer() {
					public Object finish(Map wizardData) throws WizardException {
						try {
							ChemicalSample template = m_templatePage.getTemplate();
							int[] n = m_multiplyPage.getMultipliers();
							String name = m_name != null && !m_name.trim().isEmpty() ? m_name
									: CACheFileType.trimCSFType(new File(template.getPath()).getName()) + "_" + n[0] + "x"
											+ n[1] + "x" + n[2];
							ChemicalSample cell = multiply(template, n[0], n[1], n[2], name);
							File file = ModelBuilder.saveSample(cell, m_location, name);
							fireBuiltEvent(new ModelBuilderEvent(m_location, file, cell, true));
							return file;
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

	/** Returns the periodic cell of a sample: its box, else its crystal cell, else null. */
	public static MDBox cellOf(ChemicalSample cs) {
		MDBox box = cs.getMDBox();
		if (box != null && box.isBoxValid()) {
			return box;
		}
		Crystals crystals = cs.getCrystalTable();
		return crystals.size() > 0 ? crystals.getCell(crystals.getPartRef(0)) : null;
	}

	/**
	 * Makes a supercell of a template.
	 * @param template a sample with a cell
	 * @param na cells along a
	 * @param nb cells along b
	 * @param nc cells along c
	 * @param name the name of the supercell
	 * @return the supercell, with its box
	 */
	public static ChemicalSample multiply(ChemicalSample template, int na, int nb, int nc, String name) {
		MDBox box = cellOf(template);
		if (box == null) {
			throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("TEMPLATE_HAS_NO_CELL"), template.getName()));
		}
		ChemicalSample cell = new ChemicalSample(name, null);
		cell.getMDBoxPart().setBox(new MDBox(box.getOrigin(true), true, na * box.getA(), nb * box.getB(),
				nc * box.getC(), box.getAlpha(), box.getBeta(), box.getGamma()));
		PartRef[] atoms = template.getAtomsTable().getAllPartRefs();
		Groups groups = template.getGroups();
		Supergroups supergroups = template.getSupergroups();
		Map<PartRef, PartRefList> superMembers = new LinkedHashMap<PartRef, PartRefList>();
		for (int ka = 0; ka < na; ka++) {
			for (int kb = 0; kb < nb; kb++) {
				for (int kc = 0; kc < nc; kc++) {
					double[] shift = box.toCartesian(new double[] { ka, kb, kc });
					Map<PartRef, PartRef> map = template.copyAtomsAndBondsInto(atoms, cell, shift, null);
					Map<PartRef, PartRef> groupMap = new HashMap<PartRef, PartRef>();
					for (PartRef g : groups.getAllGroups()) {
						PartRefList members = new PartRefList();
						for (PartRef a : groups.getGroupAtoms(g)) {
							if (map.get(a) != null) {
								members.add(map.get(a));
							}
						}
						PartRef ng = cell.getGroups().groupAtoms(groups.getGroupName(g), groups.getGroupType(g), members);
						groupMap.put(g, ng);
					}
					for (PartRef sg : supergroups.getAllSupergroups()) {
						PartRefList list = superMembers.computeIfAbsent(sg, k -> new PartRefList());
						for (PartRef g : supergroups.getMembersInConnectorOrder(sg)) {
							if (groupMap.get(g) != null) {
								list.add(groupMap.get(g));
							}
						}
					}
				}
			}
		}
		for (Map.Entry<PartRef, PartRefList> e : superMembers.entrySet()) {
			cell.getSupergroups().groupGroups(supergroups.getName(e.getKey()), e.getValue());
		}
		cell.setName(name);
		return cell;
	}

	/** The page where the template sample is chosen. */
	static class TemplatePage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final JList<File> m_list;
		private File m_loadedFile;
		private ChemicalSample m_loaded;

		TemplatePage(Project project) {
			super("template", ResourceManager.getString("STEP_TEMPLATE"));
			setLayout(new BorderLayout());
			List<File> files = new ArrayList<File>(ModelBuilder.listSamples(project));
			m_list = new JList<File>(files.toArray(new File[0]));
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
				return ResourceManager.getString("SELECT_TEMPLATE");
			}
			try {
				return getBox() == null ? MessageFormat.format(ResourceManager.getString("TEMPLATE_HAS_NO_CELL"), f.getName()) : null;
			} catch (RuntimeException e) {
				return e.getMessage();
			}
		}

		/** Returns the chosen template (read once per choice). */
		ChemicalSample getTemplate() {
			File f = m_list.getSelectedValue();
			if (f == null) {
				return null;
			}
			if (!f.equals(m_loadedFile)) {
				m_loaded = ModelBuilder.readSample(f);
				m_loadedFile = f;
			}
			return m_loaded;
		}

		/** Returns the template's cell, or null. */
		MDBox getBox() {
			ChemicalSample t = getTemplate();
			return t == null ? null : cellOf(t);
		}
	}
}
