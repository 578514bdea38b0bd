package com.welvitix.workspace.workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.View;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.actions.WBAdjustUnlockAction;
import com.welvitix.workspace.workbook.actions.WBEditDeleteAction;

/**
 * Analyze &gt; Chemical properties spreadsheet opens the workbook view of the active
 * sample (what the action does: a WorkbookView of the sample's document); its first sheet is the
 * atoms sheet, a row an atom with the atom's element, and an empty row for a new atom; its rows
 * export as CSV after the sample's weight and an atom were shown and its MD charges were set.
 */
public class ChemicalPropertiesWorkbookTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test(timeout = 60000)
	public void workbookOfTheSample() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid), BondType.Single);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { -0.24, 0.93, 0.1 }, null, 0, AtomHybrid.Unknown_Hybrid), BondType.Single);
		// the Model Explorer shows the weight of a sample whose atoms are all selected
		assertEquals(18.015, cs.getMolecularWeight(), 0.01);
		// Procedure > LAMMPS > Charges gives the atoms MD charges and lists each with its MD type
		assertTrue(atoms.setMDCharge());
		assertEquals(MDAtomType.EMPTY, atoms.getMEMDAtomType(o));
		File file = ModelBuilder.saveSample(cs, null, "water_wb");
		file.deleteOnExit();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// the Model Explorer shows a picked atom (its charges, name, MD type, lock)
				atoms.getDFlagProperty().setSelectionFlag(o, com.welvitix.chemicalsample.SelFlag.USELECT);
				com.welvitix.workspace.Explorers.ui.ModelExplorer.getInstance().setChemicalSample(cs);
				ChemicalSampleDocument document = new ChemicalSampleDocument();
				document.setChemicalSample(new com.welvitix.window.ChemSampSharedContainer(cs));
				document.setName(file.getAbsolutePath());
				Workspace.getInstance().addDocument(document);
				// W3DAnalyzeChemicalPropertiesSpreadsheetAction.performAction
				View view = Workspace.getInstance().createNewDocumentView(document, WorkbookView.class);
				assertTrue(view instanceof WorkbookView);
				WorkbookWindow window = ((WorkbookView) view).getWindow();
				assertNotNull(window);
				JTable atomsTable = window.getActiveTable();
				assertNotNull(atomsTable);
				assertEquals("atom", atomsTable.getName());
				// a row an atom, and an empty row to type a new atom into
				assertEquals(4, atomsTable.getRowCount());
				int sym = -1;
				for (int c = 0; c < atomsTable.getColumnCount(); c++) {
					sym = "sym".equals(atomsTable.getColumnName(c)) ? c : sym;
				}
				assertEquals("O", String.valueOf(atomsTable.getValueAt(0, sym)));
				assertEquals("H", String.valueOf(atomsTable.getValueAt(2, sym)));
				assertEquals(null, atomsTable.getValueAt(3, sym));
				// File > Export as CSV writes every column of the atoms (W3DFileExportAsCsvAction)
				String rows = ((SamplePartSheet) atomsTable).rowsToString(new int[] { 0, 1, 2 }, null, 1.0).toString();
				assertTrue(rows, rows.startsWith("8\tO\t0.0000 0.0000 0.0000\t") && rows.split("\n").length == 3);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test(timeout = 60000)
	public void csvExportKeepsEmptyCellsInTheirColumns() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		PartRef o = cs.getAtomsTable().addAtom(8, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		// an atom with an empty name: the name column's cell is empty
		cs.getAtomsTable().getOrMakeProperty("name").put(o, "");
		// and a name holding a comma, quotes and a line break
		PartRef n = cs.getAtomsTable().addAtom(7, new double[] { 1, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.getAtomsTable().getOrMakeProperty("name").put(n, "N,1\n\"x\"");
		File csv = m_temp.newFile("atoms.csv");
		SwingUtilities.invokeAndWait(() -> {
			try {
				ChemicalSampleDocument document = new ChemicalSampleDocument();
				document.setChemicalSample(new com.welvitix.window.ChemSampSharedContainer(cs));
				document.setName(m_temp.newFile("o.csf").getAbsolutePath());
				Workspace.getInstance().addDocument(document);
				View view = Workspace.getInstance().createNewDocumentView(document, WorkbookView.class);
				JTable atomsTable = ((WorkbookView) view).getWindow().getActiveTable();
				// File > Export as CSV with nothing selected: every column of every atom
				java.lang.reflect.Method write = com.welvitix.workspace.window3d.actions.W3DFileExportAsCsvAction.class
						.getDeclaredMethod("writeToFile", File.class, SamplePartSheet.class);
				write.setAccessible(true);
				write.invoke(new com.welvitix.workspace.window3d.actions.W3DFileExportAsCsvAction(null, "CSV", "CSV"), csv, atomsTable);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String text = new String(java.nio.file.Files.readAllBytes(csv.toPath()));
		String[] lines = text.split("\\R");
		assertEquals(4, lines.length);
		assertEquals(lines[0].split(",", -1).length, lines[1].split(",", -1).length);
		assertTrue(lines[1], lines[1].contains(",8,O,0.0000 0.0000 0.0000,"));
		// one quoted field (RFC 4180)
		assertTrue(text, text.contains(",\"N,1\n\"\"x\"\"\","));
	}

	/**
	 * Edit &gt; Delete, Undo, then Delete again: the second delete takes the sheet that the undo
	 * rebuilt and deletes the selected atom from the restored sample.
	 */
	@Test(timeout = 60000)
	public void deleteAfterUndoDeletesFromTheRestoredSample() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		for (int i = 0; i < 3; i++) {
			cs.getAtomsTable().addAtom(6, new double[] { 1.5 * i, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				ChemicalSampleDocument document = new ChemicalSampleDocument();
				document.setChemicalSample(new com.welvitix.window.ChemSampSharedContainer(cs));
				document.setName(m_temp.newFile("c3.csf").getAbsolutePath());
				Workspace.getInstance().addDocument(document);
				View view = Workspace.getInstance().createNewDocumentView(document, WorkbookView.class);
				WorkbookWindow window = ((WorkbookView) view).getWindow();
				WBEditDeleteAction delete = new WBEditDeleteAction(window, "EDIT_CLEAR", "EDIT_CLEAR_TOOLTIP");
				java.awt.event.ActionEvent press = new java.awt.event.ActionEvent(window, java.awt.event.ActionEvent.ACTION_PERFORMED, "Delete");
				Atoms atoms = window.getChemicalSample().getAtomsTable();
				atoms.getDFlagProperty().setSelectionFlag(atoms.getPartRef(0), com.welvitix.chemicalsample.SelFlag.USELECT);
				delete.actionPerformed(press);
				assertEquals(2, window.getChemicalSample().getAtomsTable().size());
				// Edit > Undo puts the sample back and the workbook rebuilds its sheets
				Workspace.getInstance().getUndoManager().undo();
				atoms = window.getChemicalSample().getAtomsTable();
				assertEquals(3, atoms.size());
				atoms.getDFlagProperty().setSelectionFlag(atoms.getPartRef(0), com.welvitix.chemicalsample.SelFlag.USELECT);
				delete.actionPerformed(press);
				assertEquals(2, window.getChemicalSample().getAtomsTable().size());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Adjust &gt; Unlock of a locked atom, then Undo, gives the atom its lock back. */
	@Test(timeout = 60000)
	public void undoOfUnlockLocksAgain() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		PartRef c = cs.getAtomsTable().addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.getAtomsTable().setLocked(c, true);
		cs.selectPartRef(c);
		SwingUtilities.invokeAndWait(() -> {
			try {
				ChemicalSampleDocument document = new ChemicalSampleDocument();
				document.setChemicalSample(new com.welvitix.window.ChemSampSharedContainer(cs));
				document.setName(m_temp.newFile("c1.csf").getAbsolutePath());
				Workspace.getInstance().addDocument(document);
				WorkbookWindow window = ((WorkbookView) Workspace.getInstance().createNewDocumentView(document, WorkbookView.class)).getWindow();
				new WBAdjustUnlockAction(window, "ADJUST_UNLOCK", "ADJUST_UNLOCK")
						.actionPerformed(new java.awt.event.ActionEvent(window, java.awt.event.ActionEvent.ACTION_PERFORMED, "Unlock"));
				assertTrue(!cs.getAtomsTable().isLocked(c));
				Workspace.getInstance().getUndoManager().undo();
				Atoms atoms = window.getChemicalSample().getAtomsTable();
				assertTrue(atoms.isLocked(atoms.getPartRef(0)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** A workbook window, once closed, leaves no key dispatcher with the focus manager. */
	@Test(timeout = 60000)
	public void closedWorkbookLeavesNoKeyDispatcher() throws Exception {
		java.util.List<KeyEventDispatcher> added = new java.util.ArrayList<>();
		KeyboardFocusManager before = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		SwingUtilities.invokeAndWait(() -> {
			try {
				KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
					public void addKeyEventDispatcher(KeyEventDispatcher d) { added.add(d); }
					public void removeKeyEventDispatcher(KeyEventDispatcher d) { added.remove(d); }
				});
				ChemicalSampleDocument document = new ChemicalSampleDocument();
				document.setChemicalSample(new com.welvitix.window.ChemSampSharedContainer(new ChemicalSample()));
				document.setName(m_temp.newFile("empty.csf").getAbsolutePath());
				Workspace.getInstance().addDocument(document);
				View view = Workspace.getInstance().createNewDocumentView(document, WorkbookView.class);
				assertEquals(1, added.size());
				((WorkbookView) view).getWindow().dispose();
				assertEquals(0, added.size());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				KeyboardFocusManager.setCurrentKeyboardFocusManager(before);
			}
		});
	}
}
