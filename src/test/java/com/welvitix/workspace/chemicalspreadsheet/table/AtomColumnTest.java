package com.welvitix.workspace.chemicalspreadsheet.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.procedure.SelectServer;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.dialog.AtomQuery;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * A column of the procedure library's "atom" category: its atom query lists the atoms of a
 * sample whose partial charge is above a value.
 */
public class AtomColumnTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@SuppressWarnings("unchecked")
	@Test(timeout = 90000)
	public void atomColumnListsTheAtomsOfTheQuery() throws Exception {
		File folder = m_temp.newFolder("Sheet");
		// ethanol with partial charges: C2 (0.15) and the hydroxyl H (0.42) are above 0.1
		String[] charges = { "-0.18", "0.15", "-0.68", "0.06", "0.06", "0.06", "0.05", "0.05", "0.42" };
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File("install/StartupProject/ethanol.csf").toPath()));
		int columns = lines.indexOf("part\tatom\t9") + 1;
		lines.set(columns, lines.get(columns) + "\tpchrg");
		for (int i = 0; i < 9; i++) {
			lines.set(columns + 1 + i, lines.get(columns + 1 + i) + "\t" + charges[i]);
		}
		File sample = new File(folder, "ethanol.csf");
		Files.write(sample.toPath(), lines);
		PLWorksheet sheet = TestWorkspace.newSheet(new File(folder, "Sheet.css"), ProjectLeaderDocument.SubType.SPREADSHEET)
				.getAllWorksheets().get(0);
		final Column[] column = new Column[1];
		SwingUtilities.invokeAndWait(() -> sheet.addChemicalSample(Collections.singletonList(sample.getAbsolutePath()), null));
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeLater(() -> {
			column[0] = sheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF,
					"//PropertyIndex/category[@id='atom']/property[@id='pchrg']/procedure", 1, null);
			done[0] = true;
		});
		AtomQuery[] query = new AtomQuery[1];
		while (query[0] == null) {
			assertNotNull("no atom column", done[0] ? column[0] : "");
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof AtomQuery && w.isShowing()) {
						query[0] = (AtomQuery) w;
					}
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			List<Component> parts = new ArrayList<Component>();
			collect(query[0].getContentPane(), parts);
			((JComboBox<?>) parts.get(0)).setSelectedIndex(0); // any element
			((JComboBox<?>) parts.get(1)).setSelectedIndex(0); // partial charge
			((JComboBox<?>) parts.get(2)).setSelectedIndex(3); // more than
			((JTextField) parts.get(3)).setText("0.1");
			((AbstractButton) parts.get(parts.size() - 1)).doClick(); // OK
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertNotNull("no atom column", column[0]);
		final Object[] data = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			sheet.getSelection().addCell(0, 1);
			sheet.getSelection().addCell(0, 2);
			data[0] = sheet.getDataForEvaluation();
		});
		ColumnEvaluationQueue.getInstance().addColumns((java.util.Map<Column, int[]>) data[0], null, false,
				SelectServer.getAvailableLocalEngines(), "localhost");
		Column atoms = column[0].getParentColumn();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& (column[0].getCellAt(1) == null || column[0].getCellAt(1).toString().contains("..."));) {
			Thread.sleep(200);
		}
		assertEquals("C2", atoms.getCellAt(0).toString());
		assertEquals(0.15, Double.parseDouble(column[0].getCellAt(0).toString()), 1e-9);
		assertEquals(0.42, Double.parseDouble(column[0].getCellAt(1).toString()), 1e-9);
		assertEquals(null, atoms.getCellAt(2));
	}

	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox || child instanceof JTextField || child instanceof AbstractButton) {
				found.add(child);
			} else if (child instanceof Container) {
				collect((Container) child, found);
			}
		}
	}
}
