package com.welvitix.modelbuilders.cellbuilder.liqcry;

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

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.WizardPage;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Builds a liquid crystal cell: like the random cell builder, but each molecule's long axis (its
 * principal axis of largest extent) is turned along the director (a cell axis), tilted from it by
 * at most the chosen angle, spun at random about it and pointing either way. With smectic layers,
 * the molecules' centres are put in equally spaced layers across the director; otherwise
 * (nematic) anywhere.
 */
public class LiquidCrystalBuilderWizard extends RandomBuilderWizard {

	private OrderPage m_orderPage;

	/**
	 * @param owner the main frame
	 * @param project the project whose samples are offered
	 * @param location where the cell is saved (a project or folder)
	 * @param name the name of the cell
	 */
	public LiquidCrystalBuilderWizard(JFrame owner, Project project, ProjectObject location, String name) {
		super(owner, project, location, name);
	}

	@Override
	protected WizardPage[] createPages() {
		WizardPage[] base = super.createPages();
		m_orderPage = new OrderPage();
		return new WizardPage[] { base[0], base[1], m_orderPage };
	}

	@Override
	protected ChemicalSample build(Random rnd, ResultProgressHandle progress, BooleanSupplier aborted) {
		List<ChemicalSample> kinds = new ArrayList<ChemicalSample>();
		List<Integer> counts = new ArrayList<Integer>();
		double mass = 0;
		for (Map.Entry<File, Number> e : m_moleculesPage.getChosen().entrySet()) {
			ChemicalSample k = ModelBuilder.readSample(e.getKey());
			kinds.add(k);
			counts.add(e.getValue().intValue());
			mass += e.getValue().intValue() * ModelBuilder.getMass(k);
		}
		MDBox box = m_cellPage.getBox(mass);
		return buildLiquidCrystal(kinds, counts, box, m_orderPage.getDirectorAxis(), m_orderPage.getMaxTilt(),
				m_orderPage.getLayers(), m_cellPage.getMinDistance(), m_cellPage.getMaxTries(), rnd, m_name, progress,
				aborted);
	}

	/**
	 * Builds a liquid crystal cell.
	 * @param kinds the mesogens
	 * @param counts how many of each
	 * @param box the cell
	 * @param axis the director: 0 for a, 1 for b, 2 for c
	 * @param maxTilt the largest angle between a long axis and the director, degrees
	 * @param layers smectic layers across the director (0: nematic)
	 * @param minDistance smallest distance between atoms of different molecules
	 * @param maxTries placements tried per molecule
	 * @param rnd random numbers
	 * @param name the name of the cell
	 * @param progress progress (may be null)
	 * @param aborted tells when to stop (may be null)
	 * @return the cell, or null when stopped
	 */
	public static ChemicalSample buildLiquidCrystal(List<ChemicalSample> kinds, List<Integer> counts, MDBox box,
			int axis, double maxTilt, int layers, double minDistance, int maxTries, Random rnd, String name,
			ResultProgressHandle progress, BooleanSupplier aborted) {
		double[][] h = box.getHMatrix();
		double[] director = ModelBuilder.unit(new double[] { h[0][axis], h[1][axis], h[2][axis] });
		Orienter orienter = (m, r) -> alongDirector(m, director, Math.toRadians(maxTilt), r);
		ChemicalSample cell = new ChemicalSample(name, null);
		cell.getMDBoxPart().setBox(box);
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, minDistance);
		int total = 0;
		for (int c : counts) {
			total += c;
		}
		int done = 0;
		for (int i = 0; i < kinds.size(); i++) {
			PartRefList groups = new PartRefList();
			for (int n = 0; n < counts.get(i); n++) {
				if (aborted != null && aborted.getAsBoolean()) {
					return null;
				}
				double[] low = { 0, 0, 0 }, high = { 1, 1, 1 };
				if (layers > 0) {
					int layer = done % layers;
					low[axis] = (layer + 0.45) / layers;
					high[axis] = (layer + 0.55) / layers;
				}
				PartRef g = placeMolecule(cell, grid, kinds.get(i), box, low, high, minDistance, maxTries, rnd, orienter);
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

	/** Returns the long axis of a molecule: the direction of largest spread of its atoms. */
	public static double[] longAxis(ChemicalSample molecule) {
		Atoms atoms = molecule.getAtomsTable();
		PartRef[] refs = atoms.getAllPartRefs();
		double[] c = atoms.getCenter(refs);
		double[][] cov = new double[3][3];
		for (PartRef r : refs) {
			double[] d = ModelBuilder.sub(atoms.getAtomXYZ(r), c);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cov[i][j] += d[i] * d[j];
				}
			}
		}
		double[] v = { 1, 0.7, 0.3 };
		for (int it = 0; it < 100; it++) {
			double[] w = ModelBuilder.apply(cov, v);
			if (ModelBuilder.norm(w) < 1e-12) {
				return new double[] { 0, 0, 1 };
			}
			v = ModelBuilder.unit(w);
		}
		return v;
	}

	/** Returns a rotation that turns the molecule's long axis near the director. */
	static double[][] alongDirector(ChemicalSample molecule, double[] director, double maxTilt, Random rnd) {
		double[] axis = longAxis(molecule);
		if (rnd.nextBoolean()) {
			axis = new double[] { -axis[0], -axis[1], -axis[2] };
		}
		double[][] align = ModelBuilder.rotationAligning(axis, director);
		double[][] spin = ModelBuilder.rotationAbout(director, 2 * Math.PI * rnd.nextDouble());
		// tilt about a random axis perpendicular to the director, uniform over the cap
		double[] any = Math.abs(director[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
		double[] perp = ModelBuilder.unit(ModelBuilder.cross(director, any));
		double[] tiltAxis = ModelBuilder.apply(ModelBuilder.rotationAbout(director, 2 * Math.PI * rnd.nextDouble()), perp);
		double cosMax = Math.cos(maxTilt);
		double tilt = Math.acos(1 - rnd.nextDouble() * (1 - cosMax));
		double[][] tiltRot = ModelBuilder.rotationAbout(tiltAxis, tilt);
		return ModelBuilder.mult(tiltRot, ModelBuilder.mult(spin, align));
	}

	/** The page of the order: director, tilt and smectic layers. */
	static class OrderPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		private final JComboBox<String> m_axis = new JComboBox<String>(new String[] { "a", "b", "c" });
		private final SpinnerNumberModel m_tilt = new SpinnerNumberModel(15.0, 0.0, 90.0, 1.0);
		private final SpinnerNumberModel m_layers = new SpinnerNumberModel(0, 0, 100, 1);

		OrderPage() {
			super("order", ResourceManager.getString("STEP_ORDER"));
			setLayout(new BorderLayout());
			JPanel form = new JPanel(new GridBagLayout());
			m_axis.setSelectedIndex(2);
			int row = HomopolymerBuilder.addRow(form, 0, ResourceManager.getString("DIRECTOR_AXIS"), m_axis);
			row = HomopolymerBuilder.addRow(form, row, ResourceManager.getString("MAX_TILT"), new JSpinner(m_tilt));
			HomopolymerBuilder.addRow(form, row, ResourceManager.getString("SMECTIC_LAYERS"), new JSpinner(m_layers));
			add(form, BorderLayout.NORTH);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			return null;
		}

		int getDirectorAxis() {
			return m_axis.getSelectedIndex();
		}

		double getMaxTilt() {
			return m_tilt.getNumber().doubleValue();
		}

		int getLayers() {
			return m_layers.getNumber().intValue();
		}
	}
}
