package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;

/**
 * Job 41 behind the licence gate: a quantum calculation on the open sample (the repository's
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
		Thread.sleep(1000);
	}

	@Test(timeout = 180000)
	public void calculatedChargesDipoleAndDensityAreShown() throws Exception {
		Workspace ws = StartedWorkspace.get();
		Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Electronic"), "aspirin.csf");
		StandInInstall install = new StandInInstall(new String[] { "QuantumStandIn", "TabulatorStandIn" }, "SP_Quantum",
				"QuantumStandIn", "DENSITY_Tab", "TabulatorStandIn");
		try {
			runsStandIn(install, "QuantumStandIn", "MO-G", "task = energy");
			runsStandIn(install, "TabulatorStandIn", "Tabulator", "task = surface");

			run(window, "SP_Quantum");
			ChemicalSample cs = window.getChemicalSample();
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
			assertTrue("the orbitals the Tabulator items ask for",
					cs.getSamplePart(com.welvitix.chemicalsample.datadictionary.DataDictionary.MOLECULARORBITALID).size() > 0);

			int before = DepictionControlTest.litPixels(window.getGLPanel());
			run(window, "DENSITY_Tab");
			cs = window.getChemicalSample();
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
	}
}
