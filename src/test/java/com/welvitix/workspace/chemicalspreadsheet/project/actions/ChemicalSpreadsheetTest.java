package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * A chemical spreadsheet of the project's samples gets a property column (MM3 optimized
 * geometry); the cells selected for evaluation are those the Evaluate menu hands to the
 * evaluation queue (demo mode stops the run itself before it starts). Evaluate &gt; Check
 * geometry marks the sample whose atoms are too close with a footnote, and undo removes it.
 */
public class ChemicalSpreadsheetTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static File sample(File folder, String name, double separation) {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null), BondType.Single);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { -0.24, 0.83, 0.4 }, null, 0, null), BondType.Single); // not flat
		// a second water, near or far
		PartRef o2 = atoms.addAtom(8, new double[] { separation, 0, 0 }, null, 0, null);
		cs.connectAtoms(o2, atoms.addAtom(1, new double[] { separation + 0.96, 0, 0 }, null, 0, null), BondType.Single);
		cs.connectAtoms(o2, atoms.addAtom(1, new double[] { separation - 0.24, 0.93, 0 }, null, 0, null), BondType.Single);
		File f = ModelBuilder.saveSample(cs, null, name);
		File target = new File(folder, name + ".csf");
		f.renameTo(target);
		return target;
	}

	@Test(timeout = 60000)
	public void propertyColumnSelectionAndGeometryCheck() throws Exception {
		File folder = m_temp.newFolder("Sheet");
		File good = sample(folder, "dimer", 3.0);
		File bad = sample(folder, "clash", 0.5);
		ProjectWindow window = TestWorkspace.newSheet(new File(folder, "Chemical Spreadsheet.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> {
			assertSame(window, Workspace.getInstance().getActiveProjectWindow());
			PLWorksheet sheet = window.getAllWorksheets().get(0);
			sheet.addChemicalSample(Arrays.asList(good.getAbsolutePath(), bad.getAbsolutePath()), null);
			Column mm3 = sheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF,
					"//PropertyIndex/category/property/procedure[@name='MM3']", 1, null);
			assertNotNull("the MM3 column", mm3);
			assertEquals(bad.getAbsolutePath(), sheet.getChemicalSampleReferencePathAt(1));

			// both rows of the property column and the sample column selected
			for (int row = 0; row < 2; row++) {
				sheet.getSelection().addCell(row, 0);
				sheet.getSelection().addCell(row, 1);
			}
			Map<Column, int[]> data = sheet.getDataForEvaluation();
			assertTrue(data.containsKey(mm3));
			assertArrayEquals(new int[] { 0, 1 }, data.get(mm3));

			// Evaluate > Check geometry, then undo
			new WBEvaluateCheckGeometryAction(Workspace.getInstance().getMainFrame(), window, "WBEVALUATECHECKGEOMETRY", "WBEVALUATECHECKGEOMETRY")
					.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "check"));
			Column samples = sheet.getColumnByViewIndex(0);
			assertNull("a good sample has no footnote", samples.getCellAt(0).getFootnote());
			assertNotNull("atoms too close", samples.getCellAt(1).getFootnote());
			Workspace.getInstance().getUndoManager().undo();
			assertNull(sheet.getColumnByViewIndex(0).getCellAt(1).getFootnote());
		});
	}
}
