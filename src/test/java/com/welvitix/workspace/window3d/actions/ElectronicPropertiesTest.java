package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnEvaluationQueue;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * Behind the licence gate: a quantum calculation on the open sample (the repository's
 * engine stand-in under an engine name without an interface licence) leaves partial charges,
 * calculated bond orders and a dipole that Analyze &gt; Tabulator &gt; Partial Charges and Bond
 * Orders and Analyze &gt; Dipole show; the electron density tabulation then adds a grid surface
 * that the 3D window draws.
 */
public class ElectronicPropertiesTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** Makes a plug-in of the stand-in install start the repository's stand-in as an engine. */
	private static void runsStandIn(StandInInstall install, String plugin, String engine, String task) throws Exception {
		StandInInstall.write(new File(install.install, "Plugins/" + plugin + "/standin.sh"), "#!/bin/sh\n"
				+ "echo '" + task + "' >> \"$1\"\n"
				+ "exec sh '" + new File("stubs/engines/engine-standin.sh").getAbsolutePath() + "' " + engine + " \"$1\" \"$2\" \"$3\"\n");
	}

	/**
	 * Adds the installed Tabulator index to the stand-in procedure library: the sample window's
	 * Analyze menu, rebuilt when a result replaces the sample, lists its procedures.
	 */
	private static void addTabulatorIndex(StandInInstall install) throws Exception {
		File zip = new File(install.install, "Procedure Library/Procedures.zip");
		File extended = new File(install.root, "Procedures.zip");
		try (ZipFile standIn = new ZipFile(zip); ZipFile installed = new ZipFile("install/Procedure Library/Procedures.zip");
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(extended))) {
			for (ZipEntry entry : Collections.list(standIn.entries())) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				standIn.getInputStream(entry).transferTo(out);
			}
			out.putNextEntry(new ZipEntry("index_tab.xml"));
			installed.getInputStream(installed.getEntry("index_tab.xml")).transferTo(out);
		}
		Files.move(extended.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Waits (at most 60 s) until the window shows a sample that meets the condition. */
	private static ChemicalSample waitFor(Workspace3DChildWindow window, Predicate<ChemicalSample> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.test(window.getChemicalSample()); i++) {
			Thread.sleep(100);
		}
		return window.getChemicalSample();
	}

	/** Runs a procedure on the window's sample (without a status window: the sample window stays the active one). */
	private static void run(Workspace3DChildWindow window, String procedureID) throws Exception {
		ChemicalSample cs = window.getChemicalSample();
		ProcedureParams params = new ProcedureParams(new String[] { cs.getPath() },
				ProcedureLibrary.getCopy(0).getIndexElement(procedureID), "localhost");
		CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
		proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);
		ProcedureTableModel.getInstance().registerProcedure(proc);
		ProcedureDispatcher.getInstance().runProcedure(proc, true);
		StandInInstall.waitDone(proc);
		assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
	}

	/** @return the value of a spreadsheet column "dipole moment" (extract from sample) of the sample, evaluated */
	@SuppressWarnings("unchecked")
	private Object dipoleColumn(String path) throws Exception {
		PLWorksheet sheet = TestWorkspace.newSheet(m_temp.newFile("Dipole.css"), ProjectLeaderDocument.SubType.SPREADSHEET)
				.getAllWorksheets().get(0);
		final Column[] column = new Column[1];
		final Map<Column, int[]>[] data = new Map[1];
		SwingUtilities.invokeAndWait(() -> {
			sheet.addChemicalSample(Collections.singletonList(path), null);
			column[0] = sheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF,
					"//PropertyIndex/category/property[@id='dipole']/procedure[@id='ExtractFromSample']", 1, null);
			sheet.getSelection().addCell(0, 1);
			data[0] = sheet.getDataForEvaluation();
		});
		ColumnEvaluationQueue.getInstance().addColumns(data[0], null, false, SelectServer.getAvailableLocalEngines(), "localhost");
		// extractions are made on the queue's clean-up thread
		for (int i = 0; i < 300 && !(column[0].getCellAt(0).getValue() instanceof Double)
				&& !ResourceManager.getResource("NOT_FOUND").equals(column[0].getCellAt(0).getValue()); i++) {
			Thread.sleep(100);
		}
		return column[0].getCellAt(0).getValue();
	}

	@Test(timeout = 180000)
	public void calculatedChargesDipoleAndDensityAreShown() throws Exception {
		Workspace ws = StartedWorkspace.get();
		Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Electronic"), "aspirin.csf");
		Double dipole = null;
		StandInInstall install = new StandInInstall(new String[] { "QuantumStandIn", "TabulatorStandIn" }, "SP_Quantum",
				"QuantumStandIn", "DENSITY_Tab", "TabulatorStandIn");
		try {
			runsStandIn(install, "QuantumStandIn", "MO-G", "task = energy");
			runsStandIn(install, "TabulatorStandIn", "Tabulator", "task = surface");
			addTabulatorIndex(install);

			run(window, "SP_Quantum");
			ChemicalSample cs = waitFor(window, c -> c.getQuantumBonds() != null && c.getQuantumBonds().size() > 0);
			Atoms atoms = cs.getAtomsTable();
			double total = 0;
			for (int i = 0; i < atoms.size(); i++) {
				Double q = atoms.getPartialCharge(atoms.getPartRef(i));
				assertNotNull("atom " + i + " has a charge", q);
				total += q;
			}
			assertEquals("the charges of a neutral sample add up to 0", 0, total, 1e-3);
			assertTrue(ChemicalSampleDisplayTypeSetter.canDisplayAsPartialChargeAndBondOrder(cs));
			DepictionControlTest.act(new W3DViewPartialChgCalcBondOrderAction(ws.getMainFrame(), "VIEW_PARTIALCHARGES",
					"PartialChargesAndBondOrder.png", null, "VIEW_PARTIALCHARGES_TOOLTIP"));
			assertEquals(ChemicalSampleDisplayTypeSetter.COLOR_BY_CHARGE, cs.getAtomAttributes(window.getWindowPartRef()).getColorAtomsBy());
			DepictionControlTest.act(new W3DViewShowDipoleAction(ws.getMainFrame(), "ANALYZE_DIPOLE", "ANALYZE_DIPOLE"));
			assertTrue("the calculated dipole is shown", cs.getViewSettings(window.getWindowPartRef()).getShowDipole());
			CalculationHistory history = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
			dipole = history.getDipoleMoment(history.getMostRecent());
			assertTrue("the orbitals the Tabulator items ask for",
					cs.getSamplePart(com.welvitix.chemicalsample.datadictionary.DataDictionary.MOLECULARORBITALID).size() > 0);

			int before = DepictionControlTest.litPixels(window.getGLPanel());
			run(window, "DENSITY_Tab");
			cs = waitFor(window, c -> c.getGraphicsFilesTable() != null && c.getGraphicsFilesTable().size() > 0);
			Thread.sleep(500);
			GraphicsFiles gf = cs.getGraphicsFilesTable();
			assertNotNull(gf);
			assertEquals("Electron Density", gf.getName(gf.getPartRef(0), true));
			assertTrue("the grid is in the sample's io folder",
					new File(Util.getIODir(new File(cs.getPath()), false), "Electron_Density.grd").isFile());
			assertTrue("the density surface hides the black background around the atoms",
					DepictionControlTest.litPixels(window.getGLPanel()) > before * 3 / 2);
		} finally {
			install.close();
		}
		// a spreadsheet column of the dipole moment reads the dipole Analyze > Dipole shows
		Object column = dipoleColumn(window.getChemicalSample().getPath());
		assertTrue("the column's value: " + column, column instanceof Double);
		assertEquals(dipole, (Double) column, 1e-4);
	}
}
