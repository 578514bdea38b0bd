package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.RootColumnProvider;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * File &gt; New &gt; Docking, FastDock without conformers, with LocalSCF rescoring. Behind
 * the spreadsheet licence (demo mode has none) the New Document dialog fills the new sheet as
 * createDockingSpreadsheet does: the chosen ligands in the sample column, the protein as the
 * procedure's target, a docking column of the chosen FastDock procedure and the LocalSCF
 * rescoring column rooted on it; the sheet is written and read back.
 */
public class DockingSpreadsheetTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static ChemicalSample molecule(int element, double[][] hydrogens) {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef heavy = atoms.addAtom(element, new double[] { 0, 0, 0 }, null, 0, null);
		for (double[] h : hydrogens) {
			cs.connectAtoms(heavy, atoms.addAtom(1, h, null, 0, null), BondType.Single);
		}
		return cs;
	}

	@Test(timeout = 60000)
	public void dockingSheetOfTwoLigandsWithLocalSCFRescoring() throws Exception {
		File folder = m_temp.newFolder("Dock");
		File water = ModelBuilder.saveSample(molecule(8, new double[][] { { 0.96, 0, 0 }, { -0.24, 0.93, 0 } }), null, "x");
		File ligand1 = new File(folder, "water.csf");
		Files.move(water.toPath(), ligand1.toPath());
		File ammonia = ModelBuilder.saveSample(molecule(7, new double[][] { { 1.0, 0, 0 }, { -0.33, 0.94, 0 }, { -0.33, -0.47, 0.82 } }), null, "y");
		File ligand2 = new File(folder, "ammonia.csf");
		Files.move(ammonia.toPath(), ligand2.toPath());
		File protein = new File(folder, "protein.csf");
		Files.move(ModelBuilder.saveSample(molecule(6, new double[0][]), null, "z").toPath(), protein.toPath());
		File sheetFile = new File(folder, "Docking.css");

		final ProjectWindow[] window = { TestWorkspace.newSheet(sheetFile, ProjectLeaderDocument.SubType.SPREADSHEET) };
		final Column[] docking = new Column[2];
		SwingUtilities.invokeAndWait(() -> {
			PLWorksheet worksheet = window[0].getAllWorksheets().get(0);
			// as NewDocumentDialog.createDockingSpreadsheet(dialog, false, false, name)
			worksheet.addChemicalSample(ligand1.getAbsolutePath(), null);
			worksheet.addChemicalSample(ligand2.getAbsolutePath(), null);
			worksheet.getProcedureBrowser().setDependent(protein);
			String xpath = "//PropertyIndex/category/property/procedure[@name='flexible ligand, rigid target (FastDock)']";
			docking[0] = worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, xpath, 1, null);
			xpath = "//PropertyIndex/category/property[@id='lscf_dock_binding_energy']/procedure[@name='LocalSCF rescoring']";
			docking[1] = worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, xpath, 2, new RootColumnProvider(docking[0]));
			try {
				window[0].writeProject(sheetFile.getAbsolutePath());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		});
		assertNotNull("the docking column", docking[0]);
		assertNotNull("the LocalSCF rescoring column", docking[1]);
		assertTrue(sheetFile.isFile());
		String saved = new String(Files.readAllBytes(sheetFile.toPath()), "UTF-8");
		assertTrue("the procedure is stored", saved.contains("FastDock_Dock2_FL_RT_GETTARGET"));
		assertTrue("the rescoring procedure is stored", saved.contains("LocalSCF_Dock2_RL_RT_GETTARGET"));
		assertTrue("the target is stored", saved.contains("protein.csf"));

		// read back into a new window
		SwingUtilities.invokeAndWait(() -> {
			ProjectLeaderDocument document = new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET);
			ProjectWindow again = new ProjectWindow(new ProjectLeaderView(document), null);
			again.loadProject(sheetFile);
			PLWorksheet sheet = again.getAllWorksheets().get(0);
			List<Column> samples = sheet.getDataModel().getSampleColumns();
			assertEquals(1, samples.size());
			assertTrue(samples.get(0).getCellAt(0) instanceof SampleCell);
			assertTrue(samples.get(0).getCellAt(1) instanceof SampleCell);
			assertEquals(docking[0].getHeaderValue(), sheet.getDataModel().getColumnByModelIndex(docking[0].getModelIndex()).getHeaderValue());
		});
	}
}
