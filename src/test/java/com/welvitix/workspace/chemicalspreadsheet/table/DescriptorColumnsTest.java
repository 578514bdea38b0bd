package com.welvitix.workspace.chemicalspreadsheet.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.SelectServer;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * Several of the spreadsheet's own descriptor columns evaluated together
 * all fill, and an engine column whose run fails leaves no work folder; the Analysis and QSAR kinds
 * offer regression and QSAR columns; a QSAR sheet is made of an SDF's molecules and data; colour
 * by value colours the cells of a column; an aromatic ring stays aromatic in MDL export.
 */
public class DescriptorColumnsTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static Column insert(PLWorksheet sheet, String procedureID, int viewIndex) {
		Column column = sheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF,
				"//PropertyIndex/category/property/procedure[@id='" + procedureID + "']", viewIndex, null);
		assertNotNull(procedureID, column);
		return column;
	}

	@Test(timeout = 90000)
	public void descriptorColumnsEvaluatedTogether() throws Exception {
		File folder = m_temp.newFolder("Sheet");
		List<String> samples = new ArrayList<String>();
		for (String name : new String[] { "aspirin", "ethanol" }) {
			File f = new File(folder, name + ".csf");
			Files.copy(new File("install/StartupProject/" + name + ".csf").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			samples.add(f.getAbsolutePath());
		}
		ProjectWindow window = TestWorkspace.newSheet(new File(folder, "Sheet.css"), ProjectLeaderDocument.SubType.SPREADSHEET);
		PLWorksheet sheet = window.getAllWorksheets().get(0);
		final Column[] columns = new Column[4];
		final Map<Column, int[]>[] data = new Map[1];
		SwingUtilities.invokeAndWait(() -> {
			sheet.addChemicalSample(samples, null);
			String[] ids = { "PLevalMolecularWeight", "PLevalatomCount_6", "PLevalHBondDonors", "MM3_PLGeo" };
			for (int i = 0; i < ids.length; i++) {
				columns[i] = insert(sheet, ids[i], i + 1);
			}
			for (int row = 0; row < 2; row++) {
				for (int c = 1; c <= 4; c++) {
					sheet.getSelection().addCell(row, c);
				}
			}
			data[0] = sheet.getDataForEvaluation();
		});
		// what Evaluate > Selected cells hands on behind its licence check
		ColumnEvaluationQueue.getInstance().addColumns(data[0], null, false, SelectServer.getAvailableLocalEngines(), "localhost");
		assertEquals(180.16, Double.parseDouble(columns[0].getCellAt(0).toString()), 0.01);
		assertEquals(46.07, Double.parseDouble(columns[0].getCellAt(1).toString()), 0.01);
		assertEquals("9", columns[1].getCellAt(0).toString());
		assertEquals("2", columns[1].getCellAt(1).toString());
		assertEquals("1", columns[2].getCellAt(1).toString());
		// the MM3 runs fail in demo mode; their work folders go with them
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (columns[3].getCellAt(1) == null
				|| !columns[3].getCellAt(1).toString().contains("licensed") || folder.list((d, n) -> n.endsWith(".tmp")).length > 0)) {
			Thread.sleep(300);
		}
		assertEquals(Arrays.toString(folder.list()), 0, folder.list((d, n) -> n.endsWith(".tmp")).length);

		// Format > Color by value: red, then none
		SwingUtilities.invokeAndWait(() -> {
			sheet.clearAllSelection();
			sheet.selectColumnHeader(1, false);
			sheet.setByValueColor(Color.RED);
			assertEquals(Color.RED, sheet.getByValueColor());
			sheet.clearAllSelection();
			JTable table = sheet.getRightTableView();
			int view = table.convertColumnIndexToView(columns[0].getModelIndex());
			if (view < 0) {
				table = sheet.getLeftTableView();
				view = table.convertColumnIndexToView(columns[0].getModelIndex());
			}
			Color heavy = table.prepareRenderer(table.getCellRenderer(0, view), 0, view).getBackground();
			Color light = table.prepareRenderer(table.getCellRenderer(1, view), 1, view).getBackground();
			assertEquals(Color.RED.getRGB(), heavy.getRGB());
			assertNotEquals(heavy.getRGB(), light.getRGB());
			sheet.selectColumnHeader(1, false);
			sheet.setByValueColor(null);
			assertNull(sheet.getByValueColor());
			assertEquals(Column.COLOR_NONE, columns[0].getColorOption());
		});
	}

	@Test(timeout = 90000)
	public void logPFootnoteOnlyOnTheSampleWithUnparameterizedAtoms() throws Exception {
		File folder = m_temp.newFolder("LogP");
		List<String> samples = new ArrayList<String>();
		// the sodium and chloride ions have no Ghose-Crippen type; every atom of ethanol has one
		for (String name : new String[] { "NaCl cell", "ethanol" }) {
			File f = new File(folder, name + ".csf");
			Files.copy(new File("install/StartupProject/" + name + ".csf").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			samples.add(f.getAbsolutePath());
		}
		PLWorksheet sheet = TestWorkspace.newSheet(new File(folder, "Sheet.css"), ProjectLeaderDocument.SubType.SPREADSHEET)
				.getAllWorksheets().get(0);
		final Column[] logP = new Column[1];
		final Map<Column, int[]>[] data = new Map[1];
		SwingUtilities.invokeAndWait(() -> {
			sheet.addChemicalSample(samples, null);
			logP[0] = insert(sheet, "PLevalLogPGC", 1);
			sheet.getSelection().addCell(0, 1);
			sheet.getSelection().addCell(1, 1);
			data[0] = sheet.getDataForEvaluation();
		});
		ColumnEvaluationQueue.getInstance().addColumns(data[0], null, false, SelectServer.getAvailableLocalEngines(), "localhost");
		assertNotNull("NaCl", logP[0].getCellAt(0).getFootnote());
		assertNull("ethanol", logP[0].getCellAt(1).getFootnote());
	}

	@Test(timeout = 60000)
	public void regressionAndQSARKindsAndQSARSheetFromSDF() throws Exception {
		// the Analysis kind has the regressions, the QSAR kind the QSAR methods
		assertNotNull(ProcedureLibrary.getCopy(7, true).getIndexElement("Multiple-Linear"));
		assertNotNull(ProcedureLibrary.getCopy(8, true).getIndexElement("Best-Single-QSAR"));

		File sdf = m_temp.newFile("logp.sdf");
		try (FileWriter out = new FileWriter(sdf)) {
			for (String name : new String[] { "ethanol", "aspirin" }) {
				ChemicalSample cs = MoleculeIO.createChemicalSample("install/StartupProject/" + name + ".csf");
				new com.commonplatform.dataio.MDLWriter().writeSDFRecord(cs,
						Map.of("NAME", name, "logPexp", name.equals("ethanol") ? "-0.31" : "1.19"), out, 1);
			}
		}
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "QSAR.qsar"), ProjectLeaderDocument.SubType.QSAR);
		PLWorksheet sheet = window.getAllWorksheets().get(0);
		List<String> comments = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// what File > New > QSAR from SDF does with the dialog's choices (named by NAME)
			assertEquals(2, sheet.getLeftTableView().readSDF(sdf, "NAME", false, false, comments).size());
			assertTrue(new File(sheet.getChemicalSampleReferencePathAt(1)).getName().startsWith("aspirin"));
			Column logP = null;
			for (int c = 1; c < sheet.getColumnCount(); c++) {
				Column column = sheet.getColumnByViewIndex(c);
				if (column != null && column.getHeading(false).startsWith("logPexp")) {
					logP = column;
				}
			}
			assertNotNull("the property column", logP);
			assertEquals(1.19, Double.parseDouble(logP.getCellAt(1).toString()), 1e-6);
		});
		assertTrue(comments.toString(), comments.isEmpty());

		// aspirin's ring is written as alternating bonds: read back it is C9H8O4, not C9H14O4
		ChemicalSample aspirin = MoleculeIO.createChemicalSample("install/StartupProject/aspirin.csf");
		java.io.StringWriter block = new java.io.StringWriter();
		new com.commonplatform.dataio.MDLWriter().CACheToMol(aspirin, block, 1);
		IAtomContainer mol = new MDLV2000Reader(new StringReader(block.toString()))
				.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
		assertEquals("C9H8O4", MolecularFormulaManipulator.getString(MolecularFormulaManipulator.getMolecularFormula(mol)));
		assertFalse(block.toString().contains("  4  0  0  0  0"));
	}

	@Test(timeout = 60000)
	public void cellSavedWhilePendingCanBeEvaluatedAgain() throws Exception {
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "Pending.css"), ProjectLeaderDocument.SubType.SPREADSHEET);
		PLWorksheet sheet = window.getAllWorksheets().get(0);
		SwingUtilities.invokeAndWait(() -> {
			Column column = insert(sheet, "PLevalMolecularWeight", 1);
			// the cell as the evaluation queue marks it when its procedure is submitted
			Cell cell = column.createNewCell(null, null);
			column.setCellAt(cell, 0);
			cell.procedureSubmitted(null);
			assertTrue(cell.isEvaluating());
			File file = new File(window.getProjectPath());
			try {
				window.writeProject(file.getAbsolutePath());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			window.loadProject(file);
			Cell reread = window.getAllWorksheets().get(0).getColumnByViewIndex(1).getCellAt(0);
			assertEquals(Cell.CANCELLED_BY_USER, reread.toString());
			assertFalse(reread.isEvaluating());
			assertTrue(reread.canEvaluate());
		});
	}

	@Test(timeout = 60000)
	public void sdfWithABrokenRecordKeepsTheRecordsAfterIt() throws Exception {
		File sdf = m_temp.newFile("broken.sdf");
		try (FileWriter out = new FileWriter(sdf)) {
			for (String name : new String[] { "ethanol", null, "aspirin" }) {
				if (name == null) {
					// a record whose counts line is not a number
					out.write("broken\n\n\nnot a counts line\nM  END\n$$$$\n");
					continue;
				}
				ChemicalSample cs = MoleculeIO.createChemicalSample("install/StartupProject/" + name + ".csf");
				new com.commonplatform.dataio.MDLWriter().writeSDFRecord(cs, Map.of("NAME", name), out, 1);
			}
		}
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "broken.qsar"), ProjectLeaderDocument.SubType.QSAR);
		PLWorksheet sheet = window.getAllWorksheets().get(0);
		List<String> comments = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			sheet.getLeftTableView().readSDF(sdf, "NAME", false, false, comments);
			// the broken second record is reported and its row left empty; aspirin still comes in
			assertNull(sheet.getChemicalSampleReferencePathAt(1));
			assertNotNull("the third record", sheet.getChemicalSampleReferencePathAt(2));
			assertTrue(new File(sheet.getChemicalSampleReferencePathAt(2)).getName().startsWith("aspirin"));
		});
		assertEquals(comments.toString(), 1, comments.size());
	}
}
