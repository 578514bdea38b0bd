package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.TestWorkspace;

/**
 * Action &gt; Protein &gt; Docking wizard. The action keeps a copy of the sample for
 * undo, then the wizard selects every atom to size the first docking box around the user's
 * selection: the box holds the selected atoms, and the copy kept for undo still has the user's
 * selection and coordinates. With "Use existing ligand-target complex", the box that Select
 * ligand makes and Finish saves holds the ligand and the active site around it.
 */
public class DockingWizardTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test(timeout = 60000)
	public void initialBoxAroundTheSelection() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] site = new PartRef[4];
		for (int i = 0; i < 20; i++) {
			PartRef a = atoms.addAtom(6, new double[] { 1.5 * (i % 5), 1.5 * (i / 5), 0.3 * i }, null, 0, null);
			if (i < 4) {
				site[i] = a;
			}
		}
		cs.selectPartRefs(site);
		// W3DActionDockingWizardAction.performAction
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
		final DockingWizardDialog[] wizard = new DockingWizardDialog[1];
		SwingUtilities.invokeAndWait(() -> wizard[0] = new DockingWizardDialog(null, cs));
		assertEquals("the wizard works on every atom", 20, cs.getSelectedAtoms().size());
		assertEquals("the copy keeps the user's selection", 4, copyForUndo.getSelectedAtoms().size());
		double[] center = new double[3];
		double[] size = new double[3];
		// the box the wizard's complex page makes around selected atoms
		assertTrue(new DefineComplexPanel(wizard[0], null, cs).calculateDockingBox(atoms, site, center, size));
		assertEquals(2.25, center[0], 0.01);
		assertTrue(size[0] >= 4.5);
	}

	@Test(timeout = 60000)
	public void existingComplexBoxHoldsLigandAndSite() throws Exception {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		ChemicalSampleChildWindow window = new ChemicalSampleChildWindow(new ChemicalSampleView(document), null);
		ChemicalSample cs = window.getChemicalSample();
		cs.setPath(new File(m_folder.getRoot(), "complex.csf").getPath());
		Atoms atoms = cs.getAtomsTable();
		// a ligand and a residue on one side of it (within 4 A)
		PartRefList ligand = new PartRefList();
		PartRefList site = new PartRefList();
		for (double[] xyz : new double[][] { { -1.2, 0, 0 }, { 0, 0, 0.7 }, { 1.2, 0, 0 } }) {
			ligand.add(atoms.addAtom(6, xyz, null, 0, null));
		}
		for (double[] xyz : new double[][] { { -1.2, -3.6, 0 }, { 0, -3.6, 0 }, { 1.2, -3.6, 0 }, { 0, -5, 0 } }) {
			site.add(atoms.addAtom(6, xyz, null, 0, null));
		}
		cs.getGroups().groupAtoms("ALA1", GroupType.AA, site);
		cs.getGroups().groupAtoms("LIG1", GroupType.HET, ligand);

		final DockingWizardDialog[] wizard = new DockingWizardDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new DockingWizardDialog(window, cs);
			button(wizard[0], "Using existing ligand-target complex").doClick();
			button(wizard[0], " Next ").doClick();
			button(wizard[0], " Next ").doClick();
			JTree tree = (JTree) find(wizard[0], JTree.class);
			for (int r = 0; r < tree.getRowCount(); r++) {
				if (!(((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject() instanceof String)) {
					tree.setSelectionRow(r);
				}
			}
			button(wizard[0], "  Select ligand  ").doClick();
		});
		// the ligand file's name, typed as the user does
		SwingUtilities.invokeLater(() -> button(wizard[0], "Set ligand name").doClick());
		JDialog input = null;
		while (input == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Set ligand name".equals(((JDialog) w).getTitle())) {
					input = (JDialog) w;
				}
			}
		}
		final JDialog nameDialog = input;
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(nameDialog, JTextField.class)).setText("lig");
			button(nameDialog, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			button(wizard[0], " Next ").doClick();
			button(wizard[0], " Next ").doClick();
			button(wizard[0], "Finish").doClick();
		});
		assertFalse("finished", wizard[0].wasCancelled());
		// the box saved for the docking run: fitted to the site and the ligand (taken off by then),
		// 0.1 A around x -1.2..1.2, y -5..0, z 0..0.7; the site alone gives y -5.1..-3.5
		double[][] box = cs.getAutoDockBox();
		assertArrayEquals(new double[] { 0, -2.5, 0.35 }, box[0], 1e-9);
		assertArrayEquals(new double[] { 2.6, 5.2, 0.9 }, box[1], 1e-9);
	}

	@Test(timeout = 60000)
	public void nodeWithoutGroupBeforeAnyLigandLeavesSelectOff() throws Exception {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		ChemicalSampleChildWindow window = new ChemicalSampleChildWindow(new ChemicalSampleView(document), null);
		ChemicalSample cs = window.getChemicalSample();
		PartRefList ligand = new PartRefList();
		for (double[] xyz : new double[][] { { -1.2, 0, 0 }, { 0, 0, 0.7 }, { 1.2, 0, 0 } }) {
			ligand.add(cs.getAtomsTable().addAtom(6, xyz, null, 0, null));
		}
		cs.getGroups().groupAtoms("LIG1", GroupType.HET, ligand);

		final DockingWizardDialog[] wizard = new DockingWizardDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new DockingWizardDialog(window, cs);
			button(wizard[0], "Using existing ligand-target complex").doClick();
			button(wizard[0], " Next ").doClick();
			button(wizard[0], " Next ").doClick();
			// a row without a user object, chosen before any group
			JTree tree = (JTree) find(wizard[0], JTree.class);
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			DefaultMutableTreeNode empty = new DefaultMutableTreeNode();
			model.insertNodeInto(empty, (DefaultMutableTreeNode) model.getRoot(), 0);
			tree.setSelectionPath(new TreePath(empty.getPath()));
			AbstractButton select = button(wizard[0], "  Select ligand  ");
			assertFalse("no ligand chosen yet", select.isEnabled());
			select.doClick();
			wizard[0].dispose();
		});
	}

	private static Component find(Container c, Class<?> type) {
		for (Component ch : c.getComponents()) {
			if (type.isInstance(ch)) {
				return ch;
			}
			if (ch instanceof Container) {
				Component in = find((Container) ch, type);
				if (in != null) {
					return in;
				}
			}
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component ch : c.getComponents()) {
			if (ch instanceof AbstractButton && text.equals(((AbstractButton) ch).getText())) {
				return (AbstractButton) ch;
			}
			if (ch instanceof Container) {
				AbstractButton in = button((Container) ch, text);
				if (in != null) {
					return in;
				}
			}
		}
		return null;
	}
}
