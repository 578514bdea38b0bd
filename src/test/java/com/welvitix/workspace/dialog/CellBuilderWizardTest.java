package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;

/**
 * File &gt; New &gt; Unit cell, random cell. The wizard is made as the New Document dialog
 * makes it and answered as a user answers it: 12 copies of the project's water, Next, density
 * 0.5 g/cm3, Finish. The cell is saved in the project with its box at that density and no two
 * atoms of different molecules closer than the minimum distance.
 */
public class CellBuilderWizardTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static ChemicalSample water() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef h1 = atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null);
		PartRef h2 = atoms.addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null);
		cs.connectAtoms(o, h1, BondType.Single);
		cs.connectAtoms(o, h2, BondType.Single);
		return cs;
	}

	private static List<Component> all(Container c, List<Component> out) {
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof Container) {
				all((Container) k, out);
			}
		}
		return out;
	}

	private static JDialog wizardDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				return (JDialog) w;
			}
		}
		return null;
	}

	private static void click(JDialog d, String text) {
		for (Component k : all(d.getContentPane(), new ArrayList<Component>())) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
				((AbstractButton) k).doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test(timeout = 120000)
	public void randomWaterCellAtDensity() throws Exception {
		File folder = m_temp.newFolder("Cells");
		ModelBuilder.saveSample(water(), Project.createFromPath(folder.getPath(), false), "water");
		Project project = Project.open(folder.getPath(), null);
		final List<ModelBuilderEvent> built = new ArrayList<ModelBuilderEvent>();
		// as NewDocumentDialog.run() makes it for UC_MODEL_RANDOM; show() is modal
		SwingUtilities.invokeLater(() -> {
			RandomBuilderWizard wizard = new RandomBuilderWizard(null, project, project, "water_cell");
			wizard.addListener(built::add);
			wizard.show();
		});
		JDialog dialog = null;
		while ((dialog = wizardDialog()) == null) {
			Thread.sleep(100);
		}
		final JDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			for (Component k : all(d.getContentPane(), new ArrayList<Component>())) {
				if (k instanceof JTable) {
					((JTable) k).getModel().setValueAt(12, 0, 1);
				}
			}
			click(d, "Next >");
		});
		SwingUtilities.invokeAndWait(() -> {
			for (Component k : all(d.getContentPane(), new ArrayList<Component>())) {
				if (k instanceof JSpinner && Double.valueOf(1.0).equals(((JSpinner) k).getValue())) {
					((JSpinner) k).setValue(0.5); // the density, first of the fields
					break;
				}
			}
			click(d, "Finish");
		});
		while (d.isShowing() || built.isEmpty()) {
			Thread.sleep(100);
		}

		File file = built.get(0).getNewItem();
		assertEquals(new File(folder, "water_cell.csf"), file);
		ChemicalSample cell = ModelBuilder.readSample(file);
		assertEquals(36, cell.getAtomsTable().size());
		MDBox box = cell.getMDBox();
		assertNotNull("the cell has its box", box);
		double density = ModelBuilder.getMass(cell) * ModelBuilder.DENSITY_FACTOR / box.getVolume();
		assertEquals(0.5, density, 0.01);
		// no atom closer than the minimum distance (2.0) to an atom of another molecule
		ModelBuilder.AtomGrid grid = new ModelBuilder.AtomGrid(box, 3.0);
		Atoms atoms = cell.getAtomsTable();
		for (int m = 0; m < 12; m++) {
			double[][] mol = new double[3][];
			for (int i = 0; i < 3; i++) {
				mol[i] = atoms.getAtomXYZ(atoms.getAllPartRefs()[3 * m + i]);
			}
			assertTrue("molecule " + m, grid.nearest(mol) >= 2.0 - 1e-6);
			grid.addAll(mol);
		}
	}
}
