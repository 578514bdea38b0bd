package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnEvaluationQueue;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * A spreadsheet docking column with LocalSCF rescoring over two ligand rows (one run
 * for all ligands, its results in sequence) completes each row's cell with the ligand sample the
 * run returned and the binding energy that sample holds, and the column's evaluation ends; the
 * FastDock docking column of a File &gt; New &gt; Docking sheet (one run a ligand row, the target
 * sent beside the ligand) completes each cell with the docked ligand sample and the docking score
 * it holds, so a rescoring column rooted on it has its source samples.
 */
public class QuantumDockingColumnTest {

	private static final String PROCEDURES = "LocalSCF_Dock2_RL_RT_GETTARGET|FastDock_Dock2_FL_RT_GETTARGET";

	private StandInInstall m_install;

	@Before
	public void setUp() throws Exception {
		TestWorkspace.setUp();
		// the spreadsheet's library lists a procedure when the engines it names are loaded (demo mode);
		// the installed procedure's steps run the shipped engine stand-in as FastDock and LocalSCF on
		// plug-ins of their own names (the engines' interface licences stay refused)
		m_install = new StandInInstall(new String[] { "FastDockStandIn", "LocalSCFStandIn", "FastDock", "LocalSCF" });
		// the spreadsheet's library (index_pl.xml), the procedures and their parameters of the installed one
		File zip = new File(m_install.install, "Procedure Library/Procedures.zip");
		File extended = new File(m_install.root, "Procedures.zip");
		try (ZipFile standIn = new ZipFile(zip); ZipFile installed = new ZipFile("install/Procedure Library/Procedures.zip");
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(extended))) {
			for (ZipEntry entry : Collections.list(standIn.entries())) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				standIn.getInputStream(entry).transferTo(out);
			}
			for (ZipEntry entry : Collections.list(installed.entries())) {
				if (entry.getName().matches("index_pl.xml|Parameters/pmf.prm|Procedures/(" + PROCEDURES + ")/.+")) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					out.write(new String(installed.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)
							.replaceAll("engine=\"(\\w+)\"", "engine=\"$1StandIn\"").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		Files.move(extended.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String engine : new String[] { "FastDock", "LocalSCF" }) {
			StandInInstall.write(new File(m_install.install, "Plugins/" + engine + "StandIn/standin.sh"), "#!/bin/sh\nexec sh '"
					+ new File("stubs/engines/engine-standin.sh").getAbsolutePath() + "' " + engine + " \"$1\" \"$2\" \"$3\"\n");
		}
	}

	@After
	public void tearDown() throws Exception {
		m_install.close();
	}

	private static File molecule(File folder, String name, int element, double[][] hydrogens) throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef heavy = atoms.addAtom(element, new double[] { 0, 0, 0 }, null, 0, null);
		for (double[] h : hydrogens) {
			cs.connectAtoms(heavy, atoms.addAtom(1, h, null, 0, null), BondType.Single);
		}
		File file = new File(folder, name);
		Files.move(ModelBuilder.saveSample(cs, null, name).toPath(), file.toPath());
		return file;
	}

	@Test(timeout = 120000)
	public void everyLigandCellIsCompleted() throws Exception {
		evaluateDockingColumn("LocalSCF rescoring", "lscf_dock_binding_energy");
	}

	@Test(timeout = 120000)
	public void everyFastDockCellHoldsItsDockedSampleAndScore() throws Exception {
		evaluateDockingColumn("flexible ligand, rigid target (FastDock)", "dock_score");
	}

	private void evaluateDockingColumn(String procedureName, String property) throws Exception {
		File folder = new File(m_install.root, "Dock");
		folder.mkdirs();
		File water = molecule(folder, "water.csf", 8, new double[][] { { 0.96, 0, 0 }, { -0.24, 0.93, 0 } });
		File ammonia = molecule(folder, "ammonia.csf", 7, new double[][] { { 1.0, 0, 0 }, { -0.33, 0.94, 0 }, { -0.33, -0.47, 0.82 } });
		File protein = molecule(folder, "protein.csf", 6, new double[][] { { 1.09, 0, 0 } });
		PLWorksheet sheet = TestWorkspace.newSheet(new File(folder, "Docking.css"), ProjectLeaderDocument.SubType.SPREADSHEET)
				.getAllWorksheets().get(0);
		final Column[] docking = new Column[1];
		@SuppressWarnings("unchecked")
		final Map<Column, int[]>[] data = new Map[1];
		SwingUtilities.invokeAndWait(() -> {
			// as NewDocumentDialog.createDockingSpreadsheet fills a docking sheet
			sheet.addChemicalSample(water.getAbsolutePath(), null);
			sheet.addChemicalSample(ammonia.getAbsolutePath(), null);
			sheet.getProcedureBrowser().setDependent(protein);
			docking[0] = sheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF,
					"//PropertyIndex/category/property/procedure[@name='" + procedureName + "']", 1, null);
			sheet.getSelection().addCell(0, 1);
			sheet.getSelection().addCell(1, 1);
			data[0] = sheet.getDataForEvaluation();
		});
		Thread evaluation = new Thread(() -> ColumnEvaluationQueue.getInstance().addColumns(data[0], null, false,
				SelectServer.getAvailableLocalEngines(), "localhost"));
		evaluation.setDaemon(true);
		evaluation.start();
		evaluation.join(30000);
		assertFalse("the evaluation still waits after 30 s", evaluation.isAlive());
		String[] ligands = { "water", "ammonia" };
		for (int row = 0; row < 2; row++) {
			long end = System.currentTimeMillis() + 30000;
			while (docking[0].getCellAt(row).getChemicalSampleReference() == null && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// the cell holds the ligand sample the run returned
			ChemicalSampleReference ref = docking[0].getCellAt(row).getChemicalSampleReference();
			assertTrue("row " + row + ": " + docking[0].getCellAt(row).getValue(), ref != null && ref.getName().startsWith(ligands[row]));
			// its value is the one the run wrote into the sample's calculation history
			SamplePart history = MoleculeIO.createChemicalSample(ref.getAbsolutePath()).getSamplePart(DataDictionary.CALCULATIONID);
			assertEquals(((DoubleProperty) history.getProperty(property)).getAsDouble(history.size() - 1),
					docking[0].getCellAt(row).getValue());
		}
	}
}
