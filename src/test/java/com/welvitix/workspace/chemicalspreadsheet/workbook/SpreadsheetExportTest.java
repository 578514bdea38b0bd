package com.welvitix.workspace.chemicalspreadsheet.workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MDLReader;
import com.commonplatform.dataio.SDFField;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

/**
 * A chemical spreadsheet with two samples and a column of values exports as SDF (one
 * record a sample, the values as data fields), as CSV and as an HTML table.
 */
public class SpreadsheetExportTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test
	public void sheetExportsAsSdfCsvAndHtml() throws Exception {
		File ethanol = new File(m_folder.getRoot(), "ethanol.csf");
		File aspirin = new File(m_folder.getRoot(), "aspirin.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), ethanol.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("install/StartupProject/aspirin.csf").toPath(), aspirin.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File project = m_folder.newFile("sheet.css");
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new ProjectWindow(new ProjectLeaderView(new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET)), null);
			made[0].setTitleAndPath(project.getAbsolutePath(), project.getAbsolutePath());
		});
		PLWorksheet sheet = made[0].getAllWorksheets().get(0);
		sheet.addChemicalSample(Arrays.asList(ethanol.getAbsolutePath(), aspirin.getAbsolutePath()), null);
		String clip = "46.07\n180.16\n";
		sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 }, new int[] { 1 },
				new java.util.ArrayList<Integer>());
		assertEquals(ethanol.getAbsolutePath(), new File(sheet.getChemicalSampleReferencePathAt(0)).getAbsolutePath());

		// SDF: both samples with their value
		File sdf = new File(m_folder.getRoot(), "sheet.sdf");
		assertEquals(2, sheet.writeSDF(sdf, null));
		String text = new String(Files.readAllBytes(sdf.toPath()), StandardCharsets.US_ASCII);
		assertEquals(2, text.split("\\$\\$\\$\\$").length - 1);
		assertTrue(text, text.contains("46.07") && text.contains("180.16"));
		LinkedHashMap<String, SDFField> fields = new LinkedHashMap<String, SDFField>();
		MDLReader.getListOfDataFieldsFromSDF(sdf, fields);
		SDFField value = null;
		for (SDFField f : fields.values()) {
			if (f.isNumeric() && Math.abs(Double.parseDouble(f.getFirstValue()) - 46.07) < 1e-9) {
				value = f;
			}
		}
		assertNotNull("the value column is a data field: " + fields.keySet(), value);
		assertEquals(2, value.getCount());
		assertTrue(value.isNumeric());
		// the first record reads back as ethanol
		assertEquals(9, new MDLReader().read(sdf.getPath(), null).getAtomsTable().size());

		// CSV and HTML
		File csv = new File(m_folder.getRoot(), "sheet.csv");
		new ExportCsvWorker(null, csv, sheet.getDataModel()).doInBackground();
		String csvText = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(csvText, csvText.contains("180.16"));
		sheet.exportHTML(m_folder.getRoot());
		File[] html = m_folder.getRoot().listFiles((d, n) -> n.endsWith(".htm"));
		assertEquals(1, html.length);
		String htmlText = new String(Files.readAllBytes(html[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(htmlText, htmlText.contains("<td>46.07"));

		// a value column whose heading is cleared keeps its place in the CSV header, over its values
		sheet.getDataModel().getColumnByModelIndex(1).setUserDefinedHeading("");
		new ExportCsvWorker(null, csv, sheet.getDataModel()).doInBackground();
		java.util.List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(lines.toString(), lines.get(1).split(",", -1).length, lines.get(0).split(",", -1).length);
	}

	@Test
	public void csvKeepsTheColumnsAfterAnEmptyOne() throws Exception {
		File project = m_folder.newFile("gap.css");
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new ProjectWindow(new ProjectLeaderView(new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET)), null);
			made[0].setTitleAndPath(project.getAbsolutePath(), project.getAbsolutePath());
		});
		PLWorksheet sheet = made[0].getAllWorksheets().get(0);
		// values in the first and the third data column, the second one left empty
		for (int column : new int[] { 1, 3 }) {
			String clip = column + ".25\n";
			sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
					new int[] { column }, new java.util.ArrayList<Integer>());
		}
		File csv = new File(m_folder.getRoot(), "gap.csv");
		new ExportCsvWorker(null, csv, sheet.getDataModel()).doInBackground();
		String csvText = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(csvText, csvText.contains("1.25") && csvText.contains("3.25"));
	}
}
