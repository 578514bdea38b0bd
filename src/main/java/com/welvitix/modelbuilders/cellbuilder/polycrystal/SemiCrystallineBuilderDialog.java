package com.welvitix.modelbuilders.cellbuilder.polycrystal;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
import com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a semicrystalline polymer cell: a crystalline lamella of extended (all-trans) chains
 * side by side on a rectangular lattice, their axes along c, and on top of it an amorphous layer
 * of chains grown at random at the amorphous density, in one periodic cell. The cell is saved
 * into the project and announced.
 */
public class SemiCrystallineBuilderDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(SemiCrystallineBuilderDialog.class);

	/** Space left between chain ends and the amorphous layer, angstrom. */
	private static final double LAMELLA_GAP = 2.0;

	private final Project m_project;
	private final ProjectObject m_location;
	private final String m_name;
	private final ModelBuilder m_builder = new ModelBuilder() {
	};
	private final JComboBox<File> m_monomer;
	private final SpinnerNumberModel m_units = new SpinnerNumberModel(10, 1, 10000, 1);
	private final SpinnerNumberModel m_na = new SpinnerNumberModel(3, 1, 50, 1);
	private final SpinnerNumberModel m_nb = new SpinnerNumberModel(3, 1, 50, 1);
	private final SpinnerNumberModel m_spacing = new SpinnerNumberModel(4.8, 2.0, 30.0, 0.1);
	private final SpinnerNumberModel m_amorphousChains = new SpinnerNumberModel(6, 0, 10000, 1);
	private final SpinnerNumberModel m_density = new SpinnerNumberModel(0.85, 0.05, 25.0, 0.05);
	private final SpinnerNumberModel m_minDistance = new SpinnerNumberModel(2.0, 0.5, 10.0, 0.1);
	private final SpinnerNumberModel m_seed = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 * @param listener told about the cell built (the project explorer)
	 */
	public SemiCrystallineBuilderDialog(JFrame owner, Project project, ProjectObject location, String name,
			ModelBuilderListener listener) {
		super(owner, ResourceManager.getString("SEMICRYSTALLINE_CELL_BUILDER"), true);
		m_project = project;
		m_location = location;
		m_name = name;
		m_builder.addListener(listener);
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
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("MONOMER"), m_monomer);
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("NUMBER_OF_UNITS"), new JSpinner(m_units));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("CRYSTAL_CHAINS_A"), new JSpinner(m_na));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("CRYSTAL_CHAINS_B"), new JSpinner(m_nb));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("CHAIN_SPACING"), new JSpinner(m_spacing));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("AMORPHOUS_CHAINS"), new JSpinner(m_amorphousChains));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("AMORPHOUS_DENSITY"), new JSpinner(m_density));
		row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("MIN_DISTANCE"), new JSpinner(m_minDistance));
		HomopolymerBuilder.addRow(form, row, ResourceManager.getString("RANDOM_SEED"), new JSpinner(m_seed));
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

	private void build() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			File f = (File) m_monomer.getSelectedItem();
			if (f == null) {
				throw new IllegalArgumentException(ResourceManager.getString("SELECT_MONOMER"));
			}
			ChemicalSample cell = buildSemiCrystalline(ModelBuilder.readSample(f), m_units.getNumber().intValue(),
					m_na.getNumber().intValue(), m_nb.getNumber().intValue(), m_spacing.getNumber().doubleValue(),
					m_amorphousChains.getNumber().intValue(), m_density.getNumber().doubleValue(),
					m_minDistance.getNumber().doubleValue(), new Random(m_seed.getNumber().longValue()), m_name);
			File file = ModelBuilder.saveSample(cell, m_location, m_name);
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
	 * Builds a semicrystalline cell.
	 * @param monomer the monomer (head and tail marked)
	 * @param units units per chain
	 * @param na crystalline chains along a
	 * @param nb crystalline chains along b
	 * @param spacing distance between neighbouring crystalline chains, angstrom (widened where their
	 *            side groups would come nearer than minDistance)
	 * @param amorphousChains chains of the amorphous layer
	 * @param density density of the amorphous layer, g/cm3
	 * @param minDistance smallest distance between atoms of different chains when placing, and between
	 *            the atoms of a crystalline chain that are not 1-2 or 1-3
	 * @param rnd random numbers
	 * @param name the name of the cell
	 * @return the cell
	 */
	public static ChemicalSample buildSemiCrystalline(ChemicalSample monomer, int units, int na, int nb, double spacing,
			int amorphousChains, double density, double minDistance, Random rnd, String name) {
		List<ChemicalSample> seq = new ArrayList<ChemicalSample>();
		for (int i = 0; i < units; i++) {
			seq.add(monomer);
		}
		// one extended chain, its axis turned along z and centred on the origin
		ChemicalSample straight = HomopolymerBuilder.buildPolymer(seq, 180.0, false, rnd, name);
		Atoms sa = straight.getAtomsTable();
		PartRef[] atoms = sa.getAllPartRefs();
		double[] center = sa.getCenter(atoms);
		// its atoms moved apart to minDistance where the chain comes nearer to itself, in a box wider than it
		double reach = 0;
		PartRefList all = new PartRefList();
		for (PartRef r : atoms) {
			reach = Math.max(reach, ModelBuilder.norm(ModelBuilder.sub(sa.getAtomXYZ(r), center)));
			all.add(r);
		}
		straight.getMDBoxPart().setBox(new MDBox(new double[3], true, 4 * reach + 10, 4 * reach + 10, 4 * reach + 10, 90.0, 90.0, 90.0));
		if (AmorphousCellWizard.relieve(straight, java.util.Arrays.asList(all), minDistance, null) < 1) {
			throw new IllegalStateException(MessageFormat.format(ResourceManager.getString("CELL_TOO_DENSE"), 0, na * nb));
		}
		center = sa.getCenter(atoms);
		double[][] align = ModelBuilder.rotationAligning(LiquidCrystalBuilderWizard.longAxis(straight),
				new double[] { 0, 0, 1 });
		double[][] xyz = new double[atoms.length][];
		for (int i = 0; i < atoms.length; i++) {
			xyz[i] = sa.getAtomXYZ(atoms[i]);
		}
		double[][] chain = ModelBuilder.place(xyz, center, align, new double[3]);
		double zMin = Double.MAX_VALUE, zMax = -Double.MAX_VALUE;
		for (double[] p : chain) {
			zMin = Math.min(zMin, p[2]);
			zMax = Math.max(zMax, p[2]);
		}
		double lamella = zMax - zMin + LAMELLA_GAP;
		spacing = clearSpacing(chain, sa, atoms, spacing, minDistance);
		double a = na * spacing, b = nb * spacing;
		List<List<ChemicalSample>> amorphous = new ArrayList<List<ChemicalSample>>();
		for (int c = 0; c < amorphousChains; c++) {
			amorphous.add(seq);
		}
		double thickness = amorphousChains == 0 ? LAMELLA_GAP
				: AmorphousCellWizard.chainsMass(amorphous) * ModelBuilder.DENSITY_FACTOR / density / (a * b);
		MDBox box = new MDBox(new double[3], true, a, b, lamella + thickness, 90.0, 90.0, 90.0);
		ChemicalSample cell = new ChemicalSample(name, null);
		cell.getMDBoxPart().setBox(box);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, minDistance);
		PartRefList crystalline = new PartRefList();
		double zCenter = lamella / 2;
		for (int i = 0; i < na; i++) {
			for (int j = 0; j < nb; j++) {
				Map<PartRef, PartRef> map = straight.copyAtomsAndBondsInto(atoms, cell, null, null);
				PartRefList copy = new PartRefList();
				for (int k = 0; k < atoms.length; k++) {
					double[] p = { chain[k][0] + (i + 0.5) * spacing, chain[k][1] + (j + 0.5) * spacing,
							chain[k][2] + zCenter };
					PartRef n = map.get(atoms[k]);
					cell.getAtomsTable().setAtomXYZ(n, p);
					grid.add(p, sa.getAtomicNumber(atoms[k]) == 1);
					copy.add(n);
				}
				crystalline.add(cell.getGroups().groupAtoms(name + "_crystal_" + (crystalline.size() + 1),
						GroupType.MOLECULE, copy));
			}
		}
		cell.getSupergroups().groupGroups(ResourceManager.getString("CRYSTALLINE"), crystalline);
		// the amorphous layer: chains started above the lamella and grown clear of all atoms
		List<List<ChemicalSample>> layer = new ArrayList<List<ChemicalSample>>();
		for (int c = 0; c < amorphousChains; c++) {
			layer.add(seq);
		}
		double top = lamella, depth = thickness;
		List<PartRefList> grown = AmorphousCellWizard.growChains(cell, AmorphousCellWizard.units(layer), grid, minDistance, 400,
				180.0, true, rnd, () -> new double[] { a * rnd.nextDouble(), b * rnd.nextDouble(), top + depth * rnd.nextDouble() },
				null, null);
		PartRefList amorphousGroups = new PartRefList();
		for (int c = 0; c < grown.size(); c++) {
			amorphousGroups.add(cell.getGroups().groupAtoms(name + "_amorphous_" + (c + 1), GroupType.MOLECULE, grown.get(c)));
		}
		if (amorphousGroups.size() > 0) {
			cell.getSupergroups().groupGroups(ResourceManager.getString("AMORPHOUS"), amorphousGroups);
		}
		cell.setName(name);
		return cell;
	}

	/**
	 * Returns the smallest spacing, from the one asked up in steps of 0.1 angstrom, at which a
	 * crystalline chain keeps minDistance from its neighbours on the lattice (a pair with a hydrogen
	 * HomopolymerBuilder.HYDROGEN_ALLOWANCE less), side groups included.
	 * @param chain the chain's coordinates, its axis along z
	 * @param atoms the chain's atoms table and refs its atoms, in the order of chain
	 */
	static double clearSpacing(double[][] chain, Atoms atoms, PartRef[] refs, double spacing, double minDistance) {
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(null, minDistance);
		for (int k = 0; k < chain.length; k++) {
			grid.add(chain[k], atoms.getAtomicNumber(refs[k]) == 1);
		}
		for (double s = spacing;; s += 0.1) {
			boolean clear = true;
			for (double[] t : new double[][] { { s, 0 }, { 0, s }, { s, s }, { s, -s } }) {
				for (int k = 0; k < chain.length && clear; k++) {
					clear = HomopolymerBuilder.clearance(grid, new double[] { chain[k][0] + t[0], chain[k][1] + t[1], chain[k][2] },
							atoms.getAtomicNumber(refs[k]) == 1) >= minDistance;
				}
			}
			if (clear) {
				return s;
			}
		}
	}
}
