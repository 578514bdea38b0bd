package com.welvitix.workspace.Explorers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.actions.DeletePartRefAction;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.NewAction;
import com.welvitix.workspace.actions.SurfaceViewSettingsAction;
import com.welvitix.workspace.dialog.SurfaceAttributesDialog;

/**
 * The Model Explorer. Its tree model shows a sample's atoms, bonds and groups (by type);
 * the property table's edits of the selected atom (name, mass) are undoable edits handed to the
 * undo manager, and undo puts the old values back. On a sample made by File > New (saved once,
 * so its path changes after its window opened) an element edit can be undone, and the explorer
 * hears the undo swaps of the sample's container. With View > Suppress Hydrogens on, Delete of an
 * atom or of a group of heavy atoms takes their hidden hydrogens too, and undo brings them back.
 */
public class ModelExplorerEditTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void treeShowsPartsAndAtomEditsUndo() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.52, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.35, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		new Groupper(cs).groupAtoms();
		cs.setPath(new File(m_temp.getRoot(), "ethanol.csf").getPath());
		new ChemSampSharedContainer(cs);

		ModelExplorerTreeModel model = new ModelExplorerTreeModel(cs);
		Object root = model.getRoot();
		java.util.List<Object> tables = new java.util.ArrayList<Object>();
		for (int i = 0; i < model.getChildCount(root); i++) {
			tables.add(model.getChild(root, i));
		}
		assertSame(atoms, tables.get(0));
		assertSame(cs.getBondsTable(), tables.get(1));
		assertSame(tables.toString(), cs.getGroups(), tables.get(2));
		assertEquals(3, model.getChildCount(atoms));
		assertEquals(o, model.getChild(atoms, 2));
		assertEquals(2, model.getChildCount(cs.getBondsTable()));
		Object groups = cs.getGroups();
		Object molecules = null;
		for (int i = 0; i < model.getChildCount(groups); i++) {
			if (((GroupType.Enumeration) model.getChild(groups, i)).getNameID().equals(GroupType.MOLECULE)) {
				molecules = model.getChild(groups, i);
			}
		}
		assertEquals(1, model.getChildCount(molecules));

		// the oxygen selected in the tree, edited in the property table
		cs.selectPartRefs(new PartRef[] { o });
		UndoManager um = new UndoManager();
		String oldName = atoms.getAtomName(o);
		um.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomName(cs, "O1")));
		um.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomMass(cs, 18.0)));
		assertEquals("O1", atoms.getAtomName(o));
		assertEquals(18.0, atoms.getMass(o, false), 1e-12);
		um.undo();
		assertEquals("standard weight again", 15.999, atoms.getMass(o, true), 0.01);
		um.undo();
		assertEquals(oldName, atoms.getAtomName(o));
		um.redo();
		assertEquals("O1", atoms.getAtomName(o));
	}

	/** Redo renames the atom renamed first, though another is selected now. */
	@Test
	public void redoRenamesTheFirstAtom() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 1.43, 0, 0 }, null, 0, null);
		String cName = atoms.getAtomName(c);
		cs.setPath(new File(m_temp.getRoot(), "co.csf").getPath());
		new ChemSampSharedContainer(cs);
		cs.selectPartRefs(new PartRef[] { o });
		UndoManager um = new UndoManager();
		um.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomName(cs, "O1")));
		um.undo();
		cs.emptySelection();
		cs.selectPartRefs(new PartRef[] { c });
		um.redo();
		assertEquals("O1", atoms.getAtomName(o));
		assertEquals(cName, atoms.getAtomName(c));
	}

	/** Redo sets the mass of the atom changed first, though another is selected now. */
	@Test
	public void redoSetsTheFirstAtomsMass() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 1.43, 0, 0 }, null, 0, null);
		cs.setPath(new File(m_temp.getRoot(), "co.csf").getPath());
		new ChemSampSharedContainer(cs);
		cs.selectPartRefs(new PartRef[] { o });
		UndoManager um = new UndoManager();
		um.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomMass(cs, 18.0)));
		um.undo();
		cs.emptySelection();
		cs.selectPartRefs(new PartRef[] { c });
		um.redo();
		assertEquals(18.0, atoms.getMass(o, false), 1e-12);
		assertEquals(12.011, atoms.getMass(c, true), 0.01);
	}

	@Test
	public void newSampleSavedOnceUndoesElementEdit() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		// what OK in File > New runs for a blank sample
		SwingUtilities.invokeAndWait(() -> {
			try {
				NewAction.openNewDocument(ProjectExplorer.getInstance().getActiveProjectNode(), "blankSample");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final ChemicalSampleDocument doc = ((ChemicalSampleChildWindow) ws.getMainFrame().getActiveChildWindow()).getDocument();
		final ChemicalSample cs = doc.getChemicalSample();
		final PartRef c = cs.getAtomsTable().addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		cs.selectPartRef(c);
		final ModelExplorer me = ModelExplorer.getInstance();
		final UndoableEdit[] edit = new UndoableEdit[1];
		SwingUtilities.invokeAndWait(() -> edit[0] = me.new UndoableChangeElement(cs, 7, "N"));
		assertEquals(7, cs.getAtomsTable().getAtomicNumber(c));
		assertTrue(cs.getPath(), edit[0].canUndo());
		edit[0].undo();
		assertEquals(6, cs.getAtomsTable().getAtomicNumber(c));
		assertTrue("explorer hears the swaps", Arrays.asList(doc.getChemSampSharedContainer().getChemSampSharedContainerListeners()).contains(me));
	}

	/**
	 * A surface's View Settings (the explorer's popup) with Display Surfaces turned off, then
	 * Undo, shows the surface again.
	 */
	@Test(timeout = 240000)
	public void undoOfSurfaceViewSettingsRestoresTheSurface() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		SwingUtilities.invokeAndWait(() -> {
			try {
				NewAction.openNewDocument(ProjectExplorer.getInstance().getActiveProjectNode(), "surfaceSample");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final ChemicalSampleChildWindow window = ((ChemicalSampleChildWindow) ws.getMainFrame().getActiveChildWindow()).getMainWindow();
		final ChemicalSampleDocument doc = window.getDocument();
		final ChemicalSample cs = doc.getChemicalSample();
		final PartRef[] surface = new PartRef[1];
		SwingUtilities.invokeAndWait(() -> {
			GraphicsFiles gf = cs.getGraphicsFilesTable();
			surface[0] = gf.addNewPart();
			cs.getSurfaceViewTable().setVisible(gf.getSurfaceView(surface[0], window.getWindowPartRef()), true);
			// the explorer's popup acts on the surface selected in its tree
			cs.selectPartRef(surface[0]);
		});
		SurfaceViewSettingsAction action = new SurfaceViewSettingsAction(cs, new java.util.ArrayList<PartRef>(Arrays.asList(surface[0])),
				"View Settings", null, window);
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		Window dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (w instanceof SurfaceAttributesDialog && w.isShowing()) {
					dialog = w;
				}
			}
		}
		assertNotNull("no settings dialog", dialog);
		final Window shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			click(shown, "Display Surfaces");
			click(shown, "OK");
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		assertFalse(cs.getSurfaceViewTable().isVisible(cs.getGraphicsFilesTable().getSurfaceView(surface[0], window.getWindowPartRef())));
		SwingUtilities.invokeAndWait(() -> ws.getUndoManager().undo());
		ChemicalSample undone = doc.getChemicalSample();
		assertTrue(undone.getSurfaceViewTable().isVisible(undone.getGraphicsFilesTable().getSurfaceView(surface[0], window.getWindowPartRef())));
	}

	private static void click(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
			} else if (child instanceof Container) {
				click((Container) child, text);
			}
		}
	}

	@Test
	public void deleteWithHydrogensSuppressedTakesThem() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 1.43, 0, 0 }, null, 0, null);
		cs.connectAtoms(c, o, BondType.Single);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { 1.75, 0.9, 0 }, null, 0, null), BondType.Single);
		cs.connectAtoms(c, atoms.addAtom(1, new double[] { -0.4, 1.0, 0 }, null, 0, null), BondType.Single);
		cs.connectAtoms(c, atoms.addAtom(1, new double[] { -0.4, -0.5, 0.9 }, null, 0, null), BondType.Single);
		cs.selectPartRef(c);
		PartRef group = cs.getGroups().groupAtomsAndBondsFromSelection("C", GroupType.HET, SelFlag.USELECT);
		cs.setPath(new File(m_temp.getRoot(), "methanol.csf").getPath());
		ChemSampSharedContainer container = new ChemSampSharedContainer(cs);
		UndoManager um = new UndoManager();
		boolean suppressed = WELVITIXPreferences.isSuppressHydrogens();
		try {
			WELVITIXPreferences.setSuppressHydrogens(true);
			new DeletePartRefAction(cs, new java.util.ArrayList<PartRef>(Arrays.asList(o)), um, "Delete", null).actionPerformed(null);
			assertEquals("the O and its H go", 3, atoms.size());
			new DeletePartRefAction(cs, new java.util.ArrayList<PartRef>(Arrays.asList(group)), um, "Delete", null).actionPerformed(null);
			assertEquals("the grouped C and its H go", 0, atoms.size());
		} finally {
			WELVITIXPreferences.setSuppressHydrogens(suppressed);
		}
		um.undo();
		um.undo();
		assertEquals(5, container.getChemicalSample().getAtomsTable().size());
		assertEquals(4, container.getChemicalSample().getBondsTable().size());
	}
}
