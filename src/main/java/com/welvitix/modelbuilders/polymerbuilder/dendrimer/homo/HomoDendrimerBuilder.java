package com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo;

import java.text.MessageFormat;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ModelBuilderListener;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder.Unit;

/**
 * Builds a dendrimer of one kind of branch unit. The core's hydrogens marked as core connection
 * points each get a branch unit, joined by the unit's hydrogen marked dendrimer head; the unit's
 * hydrogens marked dendrimer tail are the connection points of the next generation. After the
 * last generation the open points may be capped with a surface group (joined by its hydrogen
 * marked surface connection point). The dendrimer is saved into the project and announced.
 */
public class HomoDendrimerBuilder extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(HomoDendrimerBuilder.class);

	/** The project whose samples are offered. */
	protected final Project m_project;
	private final ProjectObject m_location;
	private final String m_name;
	private final ModelBuilder m_builder = new ModelBuilder() {
	};
	private JComboBox<Object> m_coreCombo;
	private JComboBox<Object> m_unitCombo;
	private JComboBox<Object> m_capCombo;
	private final SpinnerNumberModel m_generationsModel = new SpinnerNumberModel(3, 1, 12, 1);
	private final SpinnerNumberModel m_seedModel = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the dendrimer is saved (a project or folder)
	 * @param name the name of the dendrimer
	 */
	public HomoDendrimerBuilder(JFrame owner, Project project, ProjectObject location, String name) {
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
		return "HOMODENDRIMER_BUILDER";
	}

	/** Adds a listener told about the dendrimer built. */
	public void addListener(ModelBuilderListener listener) {
		m_builder.addListener(listener);
	}

	/** Returns a combo of the project's samples (with a first "none" entry when optional). */
	protected JComboBox<Object> sampleCombo(boolean optional) {
		List<Object> items = new ArrayList<Object>();
		if (optional) {
			items.add(ResourceManager.getString("NONE"));
		}
		items.addAll(ModelBuilder.listSamples(m_project));
		JComboBox<Object> combo = new JComboBox<Object>(items.toArray());
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value instanceof File ? ((File) value).getName() : value,
						index, isSelected, cellHasFocus);
			}
		});
		return combo;
	}

	private void initGUI() {
		JPanel main = new JPanel(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("DENDRIMER_PARTS")));
		m_coreCombo = sampleCombo(false);
		m_capCombo = sampleCombo(true);
		int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("DENDRIMER_CORE"), m_coreCombo);
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("DENDRIMER_SURFACE_GROUP"), m_capCombo);
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("GENERATIONS"), new JSpinner(m_generationsModel));
		HomopolymerBuilder.addRow(form, row, ResourceManager.getString("RANDOM_SEED"), new JSpinner(m_seedModel));
		main.add(form, BorderLayout.NORTH);
		main.add(createUnitPanel(), BorderLayout.CENTER);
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

	/** Creates the panel where the branch units are chosen. */
	protected JComponent createUnitPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("DENDRIMER_UNIT")));
		m_unitCombo = sampleCombo(false);
		HomopolymerBuilder.addRow(p, 0, ResourceManager.getString("DENDRIMER_UNIT"), m_unitCombo);
		return p;
	}

	/** Returns the chosen branch units with their ratios. */
	protected Map<ChemicalSample, Double> chooseUnits() {
		Object f = m_unitCombo.getSelectedItem();
		if (!(f instanceof File)) {
			throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
		}
		Map<ChemicalSample, Double> units = new LinkedHashMap<ChemicalSample, Double>();
		units.put(ModelBuilder.readSample((File) f), 1.0);
		return units;
	}

	/** Returns the probability that an open point grows (1 for a regular dendrimer). */
	protected double getGrowthProbability() {
		return 1.0;
	}

	private void build() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Object core = m_coreCombo.getSelectedItem();
			if (!(core instanceof File)) {
				throw new IllegalArgumentException(ResourceManager.getString("SELECT_CORE"));
			}
			Object cap = m_capCombo.getSelectedItem();
			ChemicalSample dendrimer = buildDendrimer(ModelBuilder.readSample((File) core), chooseUnits(),
					m_generationsModel.getNumber().intValue(),
					cap instanceof File ? ModelBuilder.readSample((File) cap) : null, getGrowthProbability(),
					new Random(m_seedModel.getNumber().longValue()), m_name);
			File file = ModelBuilder.saveSample(dendrimer, m_location, m_name);
			m_builder.addWorkspaceListener();
			dispose();
			m_builder.fireBuiltEvent(new ModelBuilderEvent(m_location, file, dendrimer, true));
		} catch (RuntimeException e) {
			logger.error("build()", e);
			JOptionPane.showMessageDialog(this, e.getMessage() == null ? e.toString() : e.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Builds a dendrimer.
	 * @param core the core (hydrogens marked as core connection points)
	 * @param units the branch units (one dendrimer head, dendrimer tails) with their ratios
	 * @param generations the number of generations
	 * @param cap the surface group (one surface connection point), or null
	 * @param growth the probability that an open point grows; a tail's chance is this times its
	 *            dendrimer weight over the largest tail weight of its unit
	 * @param rnd random numbers
	 * @param name the name of the dendrimer
	 * @return the dendrimer, one molecule group
	 * @throws IllegalArgumentException when a branch unit or surface group finds no turn about its
	 *             bond that keeps it {@link HomopolymerBuilder#MIN_CLEARANCE} from the other atoms
	 *             (a pair with a hydrogen {@link HomopolymerBuilder#HYDROGEN_ALLOWANCE} less)
	 */
	public static ChemicalSample buildDendrimer(ChemicalSample core, Map<ChemicalSample, Double> units, int generations,
			ChemicalSample cap, double growth, Random rnd, String name) {
		PartRef[] corePoints = Unit.marked(core, MonomerType.DENDRIMER_CORE_CONNECTION_POINT);
		if (corePoints.length == 0) {
			throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("CORE_NOT_MARKED"), core.getName()));
		}
		List<Unit> branch = new ArrayList<Unit>();
		double[] ratios = new double[units.size()];
		for (Map.Entry<ChemicalSample, Double> e : units.entrySet()) {
			ChemicalSample u = e.getKey();
			PartRef[] head = Unit.marked(u, MonomerType.DENDRIMER_HEAD);
			PartRef[] tails = Unit.marked(u, MonomerType.DENDRIMER_TAIL);
			if (head.length != 1 || tails.length == 0) {
				throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("DENDRIMER_UNIT_NOT_MARKED"), u.getName()));
			}
			ratios[branch.size()] = e.getValue();
			branch.add(new Unit(u, head[0], tails));
		}
		Unit capUnit = null;
		if (cap != null) {
			PartRef[] head = Unit.marked(cap, MonomerType.DENDRIMER_SURFACE_CONNECTION_POINT);
			if (head.length != 1) {
				throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("SURFACE_GROUP_NOT_MARKED"), cap.getName()));
			}
			capUnit = new Unit(cap, head[0], new PartRef[0]);
		}
		ChemicalSample product = new ChemicalSample(name, null);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(null, 4.0);
		Map<PartRef, PartRef> map = core.copyAtomsAndBondsInto(core.getAtomsTable().getAllPartRefs(), product, null, null);
		for (PartRef a : map.values()) {
			if (a.isTable(com.welvitix.chemicalsample.datadictionary.DataDictionary.ATOMID)) {
				grid.add(product.getAtomsTable().getAtomXYZ(a), product.getAtomsTable().getAtomicNumber(a) == 1);
			}
		}
		// open points with their growth chance
		Map<PartRef, Double> open = new LinkedHashMap<PartRef, Double>();
		for (PartRef p : corePoints) {
			open.put(map.get(p), 1.0);
		}
		for (int g = 0; g < generations && !open.isEmpty(); g++) {
			Map<PartRef, Double> next = new LinkedHashMap<PartRef, Double>();
			for (Map.Entry<PartRef, Double> p : open.entrySet()) {
				if (g > 0 && rnd.nextDouble() >= growth * p.getValue()) {
					// stays open for the surface group and grows no more
					next.put(p.getKey(), -1.0);
					continue;
				}
				Unit u = pick(branch, ratios, rnd);
				// where nothing is joined to the tails, their hydrogens stay and need no room kept for a next atom
				Unit last = g + 1 < generations || capUnit != null ? u : new Unit(u.m_sample, u.m_head, new PartRef[0]);
				Map<PartRef, PartRef> m = HomopolymerBuilder.attach(product, p.getKey(), null, last, u.m_head, 180.0, false,
						HomopolymerBuilder.MIN_CLEARANCE, grid, null);
				if (m == null) {
					throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("DENDRIMER_NO_ROOM"), g + 1,
							HomopolymerBuilder.MIN_CLEARANCE, HomopolymerBuilder.MIN_CLEARANCE - HomopolymerBuilder.HYDROGEN_ALLOWANCE));
				}
				Atoms ua = u.m_sample.getAtomsTable();
				int maxW = 1;
				for (PartRef t : u.m_tails) {
					maxW = Math.max(maxW, ua.getDendrimerWeight(t));
				}
				for (PartRef t : u.m_tails) {
					next.put(m.get(t), (double) ua.getDendrimerWeight(t) / maxW);
				}
			}
			open = next;
		}
		if (capUnit != null) {
			for (PartRef p : open.keySet()) {
				if (HomopolymerBuilder.attach(product, p, null, capUnit, capUnit.m_head, 180.0, false, HomopolymerBuilder.MIN_CLEARANCE,
						grid, null) == null) {
					throw new IllegalArgumentException(MessageFormat.format(ResourceManager.getString("DENDRIMER_SURFACE_NO_ROOM"),
							cap.getName(), HomopolymerBuilder.MIN_CLEARANCE, HomopolymerBuilder.MIN_CLEARANCE - HomopolymerBuilder.HYDROGEN_ALLOWANCE));
				}
			}
		}
		PartRefList all = new PartRefList();
		for (PartRef a : product.getAtomsTable().getAllPartRefs()) {
			all.add(a);
		}
		product.getGroups().groupAtoms(name, GroupType.MOLECULE, all);
		product.setName(name);
		logger.debug("Dendrimer " + name + ": " + product.getAtomCount() + " atoms");
		return product;
	}

	private static Unit pick(List<Unit> units, double[] ratios, Random rnd) {
		double total = 0;
		for (double r : ratios) {
			total += r;
		}
		double x = rnd.nextDouble() * total;
		for (int i = 0; i < units.size(); i++) {
			x -= ratios[i];
			if (x < 0) {
				return units.get(i);
			}
		}
		return units.get(units.size() - 1);
	}
}
